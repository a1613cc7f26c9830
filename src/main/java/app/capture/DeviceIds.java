/*
 * Loads or creates the recorder's device id once init runs after RecordingController has an app
 * context; getDeviceId returns null until then.
 */
package app.capture;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's id for the recorder: random, made once and kept in preferences.
 */
public class DeviceIds {
    private static String deviceId;

    public static void init() {
        Context context = RecordingController.getAppContext();
        // Without a context, init does nothing and can be called again later.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("userx_device", Context.MODE_PRIVATE);
        deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply makes the id readable at once in this process while the disk write follows, so
            // later inits find the same id.
            prefs.edit().putString("deviceId", deviceId).apply();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
