/*
 * Keeps a started flag. Turning it from off to on installs a default uncaught-exception handler,
 * which appends a crash event, flushes the stream to disk, and then hands the exception to the
 * handler that was current before.
 */
package app.capture;

import android.util.Log;

import pro.userx.streaming.events.CrashStreamEvent;

/**
 * Marks the recorder started. The first start hooks the crash handler: an uncaught exception is
 * written into the stream before the handler the app had runs.
 */
public class Initializer {
    private static boolean initialized;

    public static synchronized void setInitialized(boolean value) {
        // Only a change from false to true installs a handler, and the handler in place at that
        // moment becomes the one called after the crash event.
        if (value && !initialized) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    try {
                        EventTracker.track(new CrashStreamEvent(e.toString(), Log.getStackTraceString(e), ApiConfig.getExternalId()));
                        // The flush runs at once because the process is about to end and held
                        // lines would otherwise be lost.
                        EventTracker.flush();
                    } catch (Throwable ignored) {
                    }
                    // Any failure while recording the crash has been swallowed above, so the
                    // earlier handler always gets the exception when there is one.
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        initialized = value;
    }
}
