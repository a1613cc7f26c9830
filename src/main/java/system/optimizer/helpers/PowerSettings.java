/*
 * Keeps power-related settings in the "power" preferences: mode, brightness, auto rotation, and
 * Wi-Fi, Bluetooth and sync switches. Getters return a default when a key is unset, and the has
 * methods tell whether a value was ever saved. Every setter saves at once with apply.
 */
package system.optimizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerSettings {

    private SharedPreferences prefs;
    public PowerSettings(Context context) {
        prefs = context.getSharedPreferences("power",Context.MODE_PRIVATE);

    }

    public int getAutoRotation() {
        // Unset reads as 1.
        return prefs.getInt("autorotation",1);
    }

    public int getBrightness() {
        // Unset reads as 255.
        return prefs.getInt("brightness",255);
    }

    public int getMode() {
        // 0 normal, 1 saving, 2 extreme; 0 when unset.
        return prefs.getInt("mode",0);
    }

    public boolean hasAutoRotation()
    {
        // A getter alone can't tell a saved 1 from the default, so contains reports whether a
        // value was stored.
        return  prefs.contains("autorotation");
    }

    public boolean hasBluetooth() {
        // True once setBluetooth has saved any value, on or off.
        return prefs.contains("bluetooth");
    }
    public boolean hasBrightness()
    {
        return  prefs.contains("brightness");
    }
    public boolean hasSync() {
        return prefs.contains("sync");
    }
    public boolean hasWifi() {
        return prefs.contains("wifi");
    }
    public boolean isBrightnessAuto() {
        // Unset reads as true; no has method covers this key.
        return prefs.getBoolean("brightness_auto",true);
    }

    public boolean isBluetoothOn() {
        // Unset reads as true, so hasBluetooth is needed to tell whether it was saved.
        return  prefs.getBoolean("bluetooth",true);
    }
    public boolean isSyncOn() {
        return  prefs.getBoolean("sync",true);
    }
    public boolean isWifiOn() {
        return  prefs.getBoolean("wifi",true);
    }

    public void setBrightnessAuto(boolean isAuto) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("brightness_auto",isAuto);
        editor.apply();
    }
    public void setAutoRotation(int autorotation) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("autorotation",autorotation);
        editor.apply();
    }
    public void setBluetooth(boolean isOn) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("bluetooth",isOn);
        editor.apply();
    }

    public void setBrightness(int brightness) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("brightness",brightness);
        editor.apply();
    }
    public void setMode(int mode) {
        // Takes the values getMode describes; any int is saved without checking.
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("mode",mode);
        editor.apply();
    }

    public void setSync(boolean isOn)
    {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("sync",isOn);
        editor.apply();
    }
    public void setWifi(boolean isOn) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("wifi",isOn);
        editor.apply();
    }



}
