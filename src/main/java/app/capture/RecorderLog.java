/*
 * Thin wrappers over android.util.Log: methods without a tag argument use the fixed tag, and the
 * others take the caller's tag.
 */
package app.capture;

import android.util.Log;

/**
 * The recorder's log, under SdkCore unless the caller names its tag.
 */
public class RecorderLog {
    private static final String TAG = "SdkCore";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, Throwable e) {
        // String.valueOf turns a null exception message into the text null.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logException(String where, Throwable e) {
        Log.e(TAG, where, e);
    }
}
