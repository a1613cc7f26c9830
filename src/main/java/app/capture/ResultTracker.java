/*
 * Keeps the last result per location, keyed by the location's string form, and writes a result
 * system event only when it changes.
 */
package app.capture;

import java.util.HashMap;
import java.util.Map;

import pro.userx.streaming.events.SystemStreamEvent;

/**
 * The results the app reports for a location, as system events: a location's result is written
 * when it differs from the last one written for it; reset forgets them.
 */
public class ResultTracker {
    private static final Map<String, Integer> results = new HashMap<>();

    public static synchronized void onResult(Object location, int resultCode) {
        // Locations with the same string share one entry, and a null location becomes the key
        // null.
        Integer last = results.put(String.valueOf(location), resultCode);
        // last is unboxed for the compare; for example, codes 0, 0, 1 for one location write 0 and
        // then 1 only.
        if (last == null || last != resultCode) {
            Map<String, String> params = new HashMap<>();
            params.put("location", String.valueOf(location));
            params.put("resultCode", String.valueOf(resultCode));
            EventTracker.track(new SystemStreamEvent(0, "result", params));
        }
    }

    public static synchronized void reset() {
        results.clear();
    }
}
