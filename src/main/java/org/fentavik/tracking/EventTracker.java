/*
 * Every public form builds or passes a parameter map and calls report, the single place where
 * events reach YandexMetrica.reportEvent. flush and flushEvents ask the library to send what it
 * has buffered. The event, screen and log forms differ only in name, so the same arguments report
 * the same event through any of them.
 */
package org.fentavik.tracking;

import android.content.Context;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's analytics events to Yandex Metrica. The track and log forms only gather the
 * parameters; every event goes out through report.
 */
public class EventTracker {

    /**
     * The one call to YandexMetrica for events, so every form shares its behaviour.
     */
    private static void report(String event, Map<String, Object> params) {
        YandexMetrica.reportEvent(event, params);
    }

    // Pairs of key and value, e.g. ("a", 1, "b", 2) gives {a=1, b=2}.
    private static HashMap<String, Object> params(Object... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static void trackEvent(Context context, String event) {
        // The forms without parameters send an empty map rather than null.
        report(event, params());
    }

    public static void trackEvent(Context context, String event, String key, Object value) {
        // One pair becomes a one-entry map, e.g. ("level", 3) gives {level=3}.
        report(event, params(key, value));
    }

    public static void trackEvent(Context context, String event, String key1, Object value1, String key2, Object value2) {
        report(event, params(key1, value1, key2, value2));
    }

    public static void trackEvent(Context context, String event, HashMap<String, Object> params) {
        // Passes the caller's map itself, without copying it.
        report(event, params);
    }

    public static void trackEventWithParam(Context context, String event, String key, Object value) {
        report(event, params(key, value));
    }

    public static void trackEventWithParams(Context context, String event, HashMap<String, Object> params) {
        report(event, params);
    }

    public static void trackScreen(Context context, String screen) {
        // The screen name is sent as the event name itself, with no parameters.
        report(screen, params());
    }

    public static void logEvent(Context context, String event) {
        report(event, params());
    }

    public static void logEvent(Context context, String event, HashMap<String, Object> params) {
        report(event, params);
    }

    public static void logEvent(Context context, String event, String key, Object value) {
        report(event, params(key, value));
    }

    public static void logEventWithParam(Context context, String event, String key, Object value) {
        report(event, params(key, value));
    }

    public static void logEventWithParams(Context context, String event, String key1, Object value1, String key2, Object value2) {
        report(event, params(key1, value1, key2, value2));
    }

    /**
     * Takes any Map, not only a HashMap, and passes it on as it is.
     */
    public static void logEventWithMap(Context context, String event, Map<String, Object> params) {
        report(event, params);
    }

    public static void logSimpleEvent(Context context, String event) {
        report(event, params());
    }

    /**
     * The cost goes with the parameters; the caller's map is left as it was.
     */
    public static void reportEvent(Context context, String event, HashMap<String, Object> params, double cost) {
        HashMap<String, Object> withCost = new HashMap<>(params);
        // A "cost" key already in the params is replaced in the copy: {cost=1} with 2.5 sends
        // {cost=2.5}.
        withCost.put("cost", cost);
        report(event, withCost);
    }

    // Both send the buffered events at once.
    public static void flush() {
        YandexMetrica.sendEventsBuffer();
    }

    public static void flushEvents() {
        YandexMetrica.sendEventsBuffer();
    }
}
