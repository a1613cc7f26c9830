/*
 * Keeps the ad-free flag and a country code in the app-private "billing" shared preferences,
 * through static helpers that each open that same preferences file from the given context.
 */
package system.optimizer.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.fentavik.SmartManager;

public class AdFreePrefs {
    private static String prefsName = "billing";

    public static boolean isAdFree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = "ad_free";
        Log.d("SubsManager", "isAdFree " + prefs.getBoolean(key, false));
        return prefs.getBoolean(key, false);
    }

    /**
     * Writes with apply(), so the disk write happens in the background, and copies the same value
     * into SmartManager.trackingEnabled.
     */
    public static void setAdFree(Context context, boolean value) {
        Log.d("SubsManager", "setAdFree");
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("ad_free", value).apply();
        Log.d("SubsManager", "setAdFree isAdFree " + isAdFree(context));
        SmartManager.trackingEnabled = value;
    }

    /**
     * A null, empty or "YY" code is stored as "WW".
     */
    public static void setCountry(Context context, String country) {
        if (country == null || country.isEmpty() || country.equals("YY"))
            country = "WW";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putString("country", country).apply();
    }
}
