/*
 * Static helpers that read the app's package info, the current activity from ActivityHolder and
 * the device id from DeviceIds; none of them keeps state of its own.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Small helpers of the recorder: the key's format, the app version, names and ids.
 */
public class AppUtils {

    /** The key's format: 16 to 64 letters and digits. It says nothing of the account. */
    public static boolean isValidKey(String key) {
        // The whole key must match, so a 15-character key or one containing a dash fails; null
        // gives false rather than an error.
        return key != null && key.matches("[A-Za-z0-9]{16,64}");
    }

    public static int getAppVersion(Context context) {
        try {
            // Any failure, such as the package not being found, yields 0, which is also
            // ApiConfig.getSavedAppVersion's default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The current activity's class name; the package name while there is none. */
    public static String getActivityName(Context context) {
        Activity activity = ActivityHolder.getCurrentActivity();
        if (activity != null) {
            return activity.getClass().getName();
        }
        return context == null ? null : context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        // The context is not read; the id is whatever DeviceIds.init stored, and null before that
        // has run.
        return DeviceIds.getDeviceId();
    }

    public static String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
