/*
 * A static facade over one private SharedPreferences file. init must run with a non-null context
 * before any other method, since the others use prefs without a check. Config downloads reach it
 * through setConfigs, which writes only the keys present, and resetSaved removes those same keys
 * so each getter falls back to its default. Every write uses apply, so readers in this process see
 * a value at once while the disk write follows later.
 */
package app.capture;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.VideoQuality;

/**
 * The recorder's settings, kept in the app's preferences: the key, the saved app version, what
 * the configs allow (tracking, recording, the block window), the session defaults, the manual
 * mode and the ids the app gives. A preference's name is its field in the config download.
 */
public class ApiConfig {
    private static final String TRACKING_ALLOWED = "trackingAllowed";
    private static final String RECORDING_ALLOWED = "recordingAllowed";
    private static final String BLOCK_START = "blockStart";
    private static final String BLOCK_DURATION = "blockDuration";
    private static final String SESSION_LENGTH = "sessionLength";
    private static final String RECORDING_PAUSE = "recordingPause";
    /**
     * These are the keys that setConfigs and resetSaved act on; after resetSaved, each one reads
     * as its getter's default.
     */
    private static final String[] DOWNLOADED_FLAGS = {TRACKING_ALLOWED, RECORDING_ALLOWED};
    private static final String[] DOWNLOADED_TIMES = {BLOCK_START, BLOCK_DURATION, SESSION_LENGTH, RECORDING_PAUSE};
    /** A session goes on in a new stream folder after this long, unless the configs say otherwise. */
    private static final long DEFAULT_SESSION_LENGTH = 30 * 60 * 1000;

    /**
     * Null until init is given a context; init with null leaves any earlier value in place.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("userx_config", Context.MODE_PRIVATE);
        }
    }

    public static void setKey(String key) {
        prefs.edit().putString("apiKey", key).apply();
    }

    public static String getApiKey() {
        return prefs.getString("apiKey", null);
    }

    public static int getSavedAppVersion() {
        return prefs.getInt("appVersion", 0);
    }

    public static void setSavedAppVersion(int version) {
        prefs.edit().putInt("appVersion", version).apply();
    }

    /** The settings a config download brings; those it leaves out keep their values. */
    public static void setConfigs(JSONObject configs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : DOWNLOADED_FLAGS) {
            // optBoolean gives false for a value that is neither a boolean nor a boolean string,
            // so a present but malformed flag turns the feature off. For example,
            // {trackingAllowed:false} writes only that key and leaves recordingAllowed as saved.
            if (configs.has(name)) {
                editor.putBoolean(name, configs.optBoolean(name));
            }
        }
        for (String name : DOWNLOADED_TIMES) {
            if (configs.has(name)) {
                // optLong likewise gives 0 for a non-number; a stored sessionLength of 0 makes any
                // folder older than a millisecond count as finished in EventTracker.
                editor.putLong(name, configs.optLong(name));
            }
        }
        editor.apply();
    }

    /** Forgets what config downloads set. */
    public static void resetSaved() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : DOWNLOADED_FLAGS) {
            editor.remove(name);
        }
        for (String name : DOWNLOADED_TIMES) {
            editor.remove(name);
        }
        editor.apply();
    }

    public static boolean isTrackingAllowed() {
        // Both flags default to true, so before any download, or after resetSaved, tracking and
        // recording are allowed.
        return prefs.getBoolean(TRACKING_ALLOWED, true);
    }

    public static boolean isRecordingEnabled() {
        return prefs.getBoolean(RECORDING_ALLOWED, true);
    }

    public static long getBlockStart() {
        // While neither block value has been downloaded, both read 0.
        return prefs.getLong(BLOCK_START, 0);
    }

    public static long getBlockDuration() {
        return prefs.getLong(BLOCK_DURATION, 0);
    }

    public static void setSessionLength(long sessionLength) {
        prefs.edit().putLong(SESSION_LENGTH, sessionLength).apply();
    }

    public static long getSessionLength() {
        // The default is 30 minutes, 1 800 000 ms, unless a download or setSessionLength stored
        // another value; EventTracker compares a folder's age to this on every write.
        return prefs.getLong(SESSION_LENGTH, DEFAULT_SESSION_LENGTH);
    }

    public static void setRecordingPause(long recordingPause) {
        prefs.edit().putLong(RECORDING_PAUSE, recordingPause).apply();
    }

    /** The session upload goes with the tracking the configs allow. */
    public static boolean isSessionUploadEnabled() {
        return isTrackingAllowed();
    }

    public static void setManualMode(boolean manualMode) {
        prefs.edit().putBoolean("manualMode", manualMode).apply();
    }

    /** The app starts and stops the video itself only outside manual mode, with recording allowed. */
    public static boolean isManualRecordingAllowed() {
        // Example: with manualMode and recordingAllowed both unset, this gives !false && true =
        // true; turning manual mode on, or a download with recordingAllowed false, gives false.
        return !prefs.getBoolean("manualMode", false) && isRecordingEnabled();
    }

    public static void setThirdPartyId(ThirdPartyId source, String id) {
        // Each source has its own key, formed from the enum constant's name after the prefix, so
        // renaming a constant leaves its stored id unread.
        prefs.edit().putString("thirdPartyId." + source.name(), id).apply();
    }

    public static Map<ThirdPartyId, String> getThirdPartyIds() {
        // Sources without a stored id are left out, so before any id is set the result is an empty
        // map, not null.
        Map<ThirdPartyId, String> ids = new EnumMap<>(ThirdPartyId.class);
        for (ThirdPartyId source : ThirdPartyId.values()) {
            String id = prefs.getString("thirdPartyId." + source.name(), null);
            if (id != null) {
                ids.put(source, id);
            }
        }
        return ids;
    }

    public static void setSessionSeconds(int seconds) {
        prefs.edit().putInt("sessionSeconds", seconds).apply();
    }

    public static void setExternalId(String externalId) {
        prefs.edit().putString("externalId", externalId).apply();
    }

    public static String getExternalId() {
        return prefs.getString("externalId", null);
    }

    public static void setVideoQuality(int quality) {
        prefs.edit().putInt("videoQuality", quality).apply();
    }

    public static int getVideoQuality() {
        // The quality is stored as the VideoQuality value's int; the default is MEDIUM's value.
        return prefs.getInt("videoQuality", VideoQuality.MEDIUM.getValue());
    }
}
