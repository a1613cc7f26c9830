/*
 * Writes session and video starts and stops as named system events through EventTracker, and
 * reports whether a stream folder exists.
 */
package app.capture;

import pro.userx.streaming.events.SystemStreamEvent;

/**
 * The recording's own changes, as system events of the stream.
 */
public class RecordingEvents {

    /** Whether the session has a stream to upload; the trim level does not change that. */
    public static boolean hasStream(int level) {
        return EventTracker.hasStream();
    }

    public static void onVideoStarted() {
        system("videoStarted");
    }

    public static void onVideoStopped() {
        system("videoStopped");
    }

    public static void onSessionStarted() {
        system("sessionStarted");
    }

    public static void onSessionStopped() {
        system("sessionStopped");
    }

    private static void system(String name) {
        // No parameters are attached; the event goes to the current folder, and one is opened if
        // there is none.
        EventTracker.track(new SystemStreamEvent(0, name, null));
    }
}
