/*
 * Thin static facade: each call looks up RecordingController.getApi() anew and forwards to it.
 */
package pro.userx;

import java.util.HashMap;

import app.capture.RecordingController;

/**
 * The static calls the app makes; each hands its event or screen name to the recorder's SdkApi.
 */
public class UserX {

    public static void addEvent(String event) {
        // A bare event goes to logCategory, with no parameters.
        RecordingController.getApi().logCategory(event);
    }

    public static void addEvent(String event, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        // One pair becomes a one-entry map, since logEventMap takes a map.
        params.put(key, value);
        RecordingController.getApi().logEventMap(event, params);
    }

    public static void addScreenName(String screenName) {
        RecordingController.getApi().setScreenName(screenName);
    }
}
