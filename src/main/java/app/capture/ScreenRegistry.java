/*
 * Writes screen entries into the stream: onActivityResumed for each resumed activity under its
 * title, and register for names the app gives. Both go through write, which skips excluded classes
 * and tracks a ScreenStreamEvent. The synchronized methods share one class lock, so held is read
 * and cleared consistently.
 */
package app.capture;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.streaming.events.ScreenStreamEvent;

/**
 * The screens of the stream: each resumed activity's, and the names the app gives. A name given
 * before init or without a current activity is held and given to the next activity resumed.
 * Excluded activity classes write no screens.
 */
public class ScreenRegistry {
    private static String held;
    private static boolean useAsIs;
    private static boolean incoming;
    private static Set<Class<?>> exclusions = new HashSet<>();

    public static synchronized void hold(String title) {
        held = title;
    }

    public static synchronized void register(String title) {
        Activity activity = ActivityHolder.getCurrentActivity();
        if (activity == null) {
            held = title;
            return;
        }
        // Cleared before writing so the name goes out once and a later resume does not repeat it.
        held = null;
        write(activity, title, true);
    }

    /** The tracker's call for each resumed activity: its own screen, then a held name on it. */
    static synchronized void onActivityResumed(Activity activity) {
        // String.valueOf writes a null title as "null" instead of failing.
        write(activity, String.valueOf(activity.getTitle()), false);
        if (held != null) {
            register(held);
        }
    }

    public static synchronized void reset() {
        held = null;
    }

    public static void setIncoming(boolean value) {
        incoming = value;
    }

    /** Class names as they are, with their package, rather than simple names. */
    public static void setUseAsIs(boolean value) {
        useAsIs = value;
    }

    /**
     * Replaces the whole set; a call with no classes clears every exclusion.
     */
    public static synchronized void setExclusions(Class<?>... classes) {
        exclusions = new HashSet<>(Arrays.asList(classes));
    }

    private static void write(Activity activity, String title, boolean manual) {
        // An exact class match: a subclass of an excluded activity is still written.
        if (exclusions.contains(activity.getClass())) {
            return;
        }
        String className = useAsIs ? activity.getClass().getName() : activity.getClass().getSimpleName();
        EventTracker.track(new ScreenStreamEvent(className, title, DeviceScreenType.ACTIVITY, manual));
    }
}
