/*
 * Stores button ids in the "extreme" preferences: a single id under "button", and numbered slots
 * under "button" plus the slot number. Slot writes go through an editor from edit(), so several
 * can be batched and saved once.
 */
package system.optimizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class ButtonPrefs {

    private SharedPreferences prefs;
    public ButtonPrefs(Context context) {
        prefs = context.getSharedPreferences("extreme",Context.MODE_PRIVATE);

    }

    public int getButton() {
        // Unset reads as 0.
        return prefs.getInt("button",0);
    }
    public int getButtonAt(int slot) {

        // Key for slot 2 is "button2"; an unset slot reads as -1, unlike getButton's 0.
        return prefs.getInt("button" + slot,-1);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
    public void setButton(int id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("button",id);
        editor.apply();

    }

    public void putButton(SharedPreferences.Editor editor,int slot,int buttonId) {
        // Only stages the value; nothing is saved until the caller commits or applies the editor.
        editor.putInt("button" + slot,buttonId);
    }
}
