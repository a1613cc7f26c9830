/*
 * Schedules screen starts and timed metrics on a main-looper Handler, so every posted step, and
 * every access to metrics inside one, runs on that one thread. startMetric records a start time
 * per screen and metric id. endScreen removes a screen's metrics and tracks each one as a
 * CustomStreamEvent with its duration. A delayed end acts only on metrics already started when it
 * fires, so it must be queued to fire after the matching start.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.userx.streaming.events.CustomStreamEvent;

/**
 * Delayed screen starts, and metrics timed on a screen: when the screen ends, each of its open
 * metrics goes into the stream as an event with its screen and duration. All on the main looper.
 */
public class ScreenTimers {
    /** endScreen's default: only the named screen's metrics end, not every screen's. */
    public static final boolean END_ALL_BY_DEFAULT = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each screen key to its metric ids' start times from Clock.now(); a repeated start of
     * the same id restarts its time.
     */
    private static final Map<Object, Map<Object, Long>> metrics = new HashMap<>();

    public static void startScreen(final Object name, long pauseMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenRegistry.register(String.valueOf(name));
            }
        }, pauseMs);
    }

    public static void startMetric(final Object screen, final Object metricId, long delayStart) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!metrics.containsKey(screen)) {
                    metrics.put(screen, new HashMap<Object, Long>());
                }
                metrics.get(screen).put(metricId, Clock.now());
            }
        }, delayStart);
    }

    public static void startIdMetric(int id, Object name, long pauseMs) {
        // The int is boxed to an Integer key, so screen 5 and screen "5" keep separate metrics.
        startMetric(id, name, pauseMs);
    }

    public static void endScreen(final Object screen, long delayStart, final boolean endAll) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With endAll the keys are copied first, since the loop removes entries from
                // metrics while walking them.
                List<Object> screens = endAll ? new ArrayList<>(metrics.keySet()) : Collections.singletonList(screen);
                for (Object ended : screens) {
                    // Removal means a second end for the same screen finds null and sends nothing.
                    Map<Object, Long> open = metrics.remove(ended);
                    if (open == null) {
                        continue;
                    }
                    for (Map.Entry<Object, Long> metric : open.entrySet()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("screen", String.valueOf(ended));
                        // Example: a metric started at 1000 and ended at 4500 gives duration
                        // "3500", while the event itself carries the start time.
                        params.put("duration", String.valueOf(Clock.now() - metric.getValue()));
                        EventTracker.track(new CustomStreamEvent(metric.getValue(), String.valueOf(metric.getKey()), params));
                    }
                }
            }
        }, delayStart);
    }

    public static void cancelAll() {
        handler.removeCallbacksAndMessages(null);
        metrics.clear();
    }
}
