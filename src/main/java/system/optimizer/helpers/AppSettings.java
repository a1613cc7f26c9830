/*
 * Reads and writes the app's stored settings in the "jdoe" preferences, one key per setting.
 * Switches are kept as the strings "1" and "0", and the getters compare against these strings with
 * a default for unset keys. Most writers commit synchronously; giveConsent and
 * dismissNoAdsReminder use apply.
 */
package system.optimizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private SharedPreferences prefs;
    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("jdoe",Context.MODE_PRIVATE);

    }

    /**
     * Builds its own instance so callers need only a Context.
     */
    public static int nextNotificationId(Context context) {
        AppSettings settings=new AppSettings(context);
        // Unset reads as 0, so the first call returns 1 and each call after returns one more.
        int notificationId=settings.prefs.getInt("notificationId",0)+1;
        SharedPreferences.Editor editor=settings.prefs.edit();
        editor.putInt("notificationId",notificationId);
        editor.commit();
        return notificationId;
    }
    public String getScanLimit() {
        // Stored as text such as the default "50MB"; callers parse it themselves.
        return prefs.getString("value","50MB");
    }
    public long getLastScan() {
        return prefs.getLong("lastscan",0);
    }
    public boolean isBoosterOn() {
        // On unless "0" is stored, since the default is "1".
        return prefs.getString("booster","1").equals("1");
    }
    public boolean isConsentPending() {
        // Pending until giveConsent stores "1"; any value other than "0" counts as given.
        return prefs.getString("consent","0").equals("0");
    }
    public boolean isJunkOn() {
        return prefs.getString("junk","1").equals("1");
    }
    /**
     * True until dismissNoAdsReminder stores "1".
     */
    public boolean shouldShowNoAdsReminder() { return prefs.getString("noAdsReminder", "0").equals("0"); }


    /**
     * Same stored result as setBooster(false).
     */
    public void disableBooster() {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("booster","0");
        editor.commit();
    }
    public void setBooster(boolean on) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("booster",on?"1":"0");
        editor.commit();
    }
    public void setScanLimit(String scanLimit) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("value",scanLimit);
        editor.commit();
    }
    public void giveConsent() {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("consent","1");
        // apply writes in the background, unlike the commit used by the other setters.
        editor.apply();
    }
    public void setJunk(boolean on) {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("junk",on?"1":"0");
        editor.commit();
    }
    public void setLastScan(long lastscan)
    {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putLong("lastscan",lastscan);
        editor.commit();
    }

    public void dismissNoAdsReminder() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("noAdsReminder", "1");
        editor.apply();
    }

}
