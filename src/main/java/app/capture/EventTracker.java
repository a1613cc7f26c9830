/*
 * Every event goes through track to write, which first makes sure a folder is current and then
 * holds the JSON line. Held lines are appended to StreamStore under the folder's events path on
 * reaching a hundred, on a folder change, on newFolder, or on an explicit flush. The held lines
 * and the folder name are shared statics, guarded by the class lock in every method that touches
 * them. A folder's name is its start time in milliseconds, which is also the session id and the
 * video id, and a new folder begins with the device info.
 */
package app.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pro.userx.streaming.events.CustomStreamEvent;
import pro.userx.streaming.events.DeviceInfoStreamEvent;
import pro.userx.streaming.events.StreamEvent;
import pro.userx.streaming.events.UserIdStreamEvent;

/**
 * The session's stream: JSON lines held in memory until flush appends them to the current
 * folder's events file. A folder is named by the time it began and opens with the device info;
 * one whose session has run past ApiConfig's session length is followed by a new one.
 */
public class EventTracker {
    /**
     * At 100 held lines write flushes, so while appends succeed at most 99 lines wait in memory.
     */
    private static final int MAX_HELD_LINES = 100;
    private static final List<String> lines = new ArrayList<>();
    private static String folder;
    /**
     * Keeps folder names strictly increasing: two folders started in the same millisecond get t
     * and t+1.
     */
    private static long lastFolder;

    /** A custom event; its label, when there is one, is its one parameter. */
    public static void trackEvent(String category, String label) {
        track(new CustomStreamEvent(0, category, label == null ? null : Collections.singletonMap("label", label)));
    }

    public static void setExternalId(String externalId) {
        track(new UserIdStreamEvent(externalId));
    }

    public static void logStep(String step) {
        RecorderLog.info("EventTracker", step);
    }

    public static void track(StreamEvent event) {
        write(event.toJson());
    }

    static synchronized void write(String line) {
        // This runs before the line is added, so an expired folder is flushed and replaced first,
        // and the line lands in the new folder after its device info.
        currentFolder();
        lines.add(line);
        if (lines.size() >= MAX_HELD_LINES) {
            flush();
        }
    }

    /** The folder being written: a new one when there is none or its session has run its length. */
    static synchronized String currentFolder() {
        // Example: with the 30-minute default, a folder named 1000 is replaced on the first write
        // after 1 801 000 ms.
        if (folder == null || Clock.now() - Long.parseLong(folder) > ApiConfig.getSessionLength()) {
            // The old folder's held lines are appended before the name changes, so none of them
            // end up in the new folder.
            flush();
            lastFolder = Math.max(Clock.now(), lastFolder + 1);
            folder = String.valueOf(lastFolder);
            // The device info is held, not written yet; it reaches disk with the folder's first
            // flush.
            lines.add(deviceInfo().toJson());
        }
        return folder;
    }

    /** Ends the current folder and gives its name (null if nothing was written since the last). */
    public static synchronized String newFolder(Context context) {
        // Held lines are appended first, so the finished folder is complete on disk before its
        // name is handed back.
        flush();
        String finished = folder;
        folder = null;
        return finished;
    }

    public static synchronized void flush() {
        // Without a folder there is no path to append to, so held lines wait until a folder
        // exists.
        if (folder == null || lines.isEmpty()) {
            return;
        }
        try {
            StreamStore.append(folder + "/" + StreamStore.EVENTS, (TextUtils.join("\n", lines) + "\n").getBytes("UTF-8"));
            // Lines are cleared only after the append succeeds; on an IOException they stay held
            // and go out with the next flush.
            lines.clear();
        } catch (IOException e) {
            RecorderLog.error("EventTracker", e);
        }
    }

    public static void release() {
        flush();
    }

    public static synchronized boolean hasStream() {
        return folder != null;
    }

    public static synchronized String getSessionId() {
        return folder;
    }

    /** A video is its session's: its id is the folder's name, and its chunks are in this folder. */
    public static String getVideoName(String videoId) {
        // Example: a session with folder 1000 keeps its video chunks under 1000/video/.
        return videoId + "/video";
    }

    private static DeviceInfoStreamEvent deviceInfo() {
        Context context = RecordingController.getAppContext();
        // The app context must be set before the first event is tracked, since it is read here
        // without a check on the first write of each folder.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // The boolean after the version numbers tells whether an su binary exists at either path,
        // and the tablet flag means a smallest width of at least 600 dp.
        return new DeviceInfoStreamEvent(ApiConfig.getApiKey(), context.getPackageName(), "2.1.1", 211,
                new File("/system/xbin/su").exists() || new File("/system/bin/su").exists(),
                DeviceIds.getDeviceId(), Build.MANUFACTURER, Build.MODEL, versionName,
                String.valueOf(AppUtils.getAppVersion(context)), Build.VERSION.RELEASE,
                metrics.widthPixels, metrics.heightPixels, configuration.smallestScreenWidthDp >= 600,
                configuration.screenWidthDp, configuration.screenHeightDp, null,
                ApiConfig.getExternalId(), null, ApiConfig.getThirdPartyIds());
    }
}
