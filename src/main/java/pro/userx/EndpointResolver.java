/*
 * Stores the server base URL and the downloaded configs in the "userx_endpoints" preferences. init
 * must run first, since every other method reads prefs. The per-key URL getters all resolve to the
 * one base URL.
 */
package pro.userx;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the recorder's server is, and the configs the last download saved. The base URL is a
 * setting: what the app ships unless a run sets another (a test points it at its own server).
 */
public class EndpointResolver {
    /** The app ships no server address of its own, so the default resolves nowhere. */
    public static final String DEFAULT_BASE_URL = "https://recorder.invalid/";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // A null context leaves any earlier preferences in place.
        if (context != null) {
            prefs = context.getSharedPreferences("userx_endpoints", Context.MODE_PRIVATE);
        }
    }

    public static void setBaseUrl(String url) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs.edit().putString("baseUrl", url).apply();
    }

    /** Ends in "/", as the callers append paths. */
    public static String getBaseUrl() {
        String url = prefs.getString("baseUrl", DEFAULT_BASE_URL);
        // A stored value without a trailing slash, such as "srv", comes back as "srv/"; a value
        // that has one is unchanged.
        return url.endsWith("/") ? url : url + "/";
    }

    /** One server serves every key, its cloud (uploads) and console parts alike. */
    public static String getBaseUrlFor(String key) {
        return getBaseUrl();
    }

    public static String getCloudUrl(String key) {
        return getBaseUrlFor(key);
    }

    public static String getConsoleUrl(String key) {
        return getBaseUrlFor(key);
    }

    public static void saveConfigs(JSONObject configs) {
        // Replaces the whole saved object, so keys not in the new configs are gone.
        prefs.edit().putString("configs", configs.toString()).apply();
    }

    public static boolean hasSavedConfigs() {
        return configs() != null;
    }

    /** The saved configs carry the session defaults: its length and the recording pause. */
    public static boolean hasDefaultConfigs() {
        JSONObject configs = configs();
        return configs != null && configs.has("sessionLength") && configs.has("recordingPause");
    }

    public static long getSessionLength() {
        // Call only after hasSavedConfigs is true, as configs() is null otherwise; a missing key
        // reads as 0.
        return configs().optLong("sessionLength");
    }

    public static long getRecordingPause() {
        return configs().optLong("recordingPause");
    }

    private static JSONObject configs() {
        // Parsed on every call; an unparsable string counts as no configs, the same as a missing
        // one.
        String configs = prefs.getString("configs", null);
        try {
            return configs == null ? null : new JSONObject(configs);
        } catch (JSONException e) {
            return null;
        }
    }
}
