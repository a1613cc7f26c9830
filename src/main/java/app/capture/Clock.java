/*
 * Wall time stamps events and names stream folders; elapsed time since boot does not jump when the
 * clock is changed, which suits intervals.
 */
package app.capture;

import android.os.SystemClock;

/**
 * The recorder's times: wall time for what it stamps, elapsed time for intervals.
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
