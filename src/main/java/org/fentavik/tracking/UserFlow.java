/*
 * Counts how often each activity starts and sends start, stop and custom component events to
 * EventTracker under the category "usage". Counts live in the private SharedPreferences file
 * "ActivityUsageStats", keyed by the activity's simple class name, so activities with the same
 * simple name share one counter. Only onActivityStarted raises a count. The stop callback and the
 * static logAction read the same stored count, so all three events of one visit carry the same
 * visit number.
 */
package org.fentavik.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;

/**
 * Computes user flow stats out of app activity lifecycle events and tracks them as events.
 * Generates the following stats events:
 * SCR_[ActivityName]_start
 * SCR_[ActivityName]_stop
 * SCR_[ActivityName]__[ComponentName]
 * Those are tracked with category "usage".
 */
public class UserFlow implements Application.ActivityLifecycleCallbacks {
    private SharedPreferences statsPrefs;

    public UserFlow(Application app) {
        statsPrefs = app.getSharedPreferences("ActivityUsageStats", Context.MODE_PRIVATE);
    }

    /**
     * Log custom user event
     * @param activity The activity that generated the event
     * @param componentName The name of the component that created the event (action or target).
     * @param flush Whether to flush the tracked events right away
     */
    @Keep
    public static void logAction(Activity activity, String componentName, boolean flush) {
        // Example: component "save" in a MainActivity started once gives "SCR_MainActivity__save"
        // with value 1, and the default 1 is also used when no start was ever counted.
        String name = activity.getClass().getSimpleName();
        SharedPreferences usagePref = activity.getSharedPreferences(
                "ActivityUsageStats", Context.MODE_PRIVATE);

        EventTracker.trackEvent(
                activity,
                "SCR_" + name + "__" + componentName,
                "usage",
                usagePref.getInt(name, 1));
        if (flush) {
            EventTracker.flush();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // This is handled in onActivityPreStopped, which Android calls from version 10 on only
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // On API 29 and later, forwarding here as well would report each stop twice.
            onActivityPreStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // count activity visits
        String name = activity.getClass().getSimpleName();
        String event = "SCR_" + name + "_start";
        // On the first start there is no key yet, so 0 + 1 = 1 is stored and tracked; apply()
        // writes to disk later, but the in-memory value is visible at once to the stop callback
        // and logAction.
        int visitCount = this.statsPrefs.getInt(name, 0) + 1;
        this.statsPrefs.edit().putInt(name, visitCount).apply();
        EventTracker.trackEvent(activity, event, "usage", visitCount);
        // Start events are flushed immediately, while stop events wait for a later flush.
        EventTracker.flush();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    /**
     * Tracks the stop event with the current visit count of the activity.
     * @param activity The activity being stopped
     */
    @Override
    public void onActivityPreStopped(Activity activity) {
        String name = activity.getClass().getSimpleName();
        String event = "SCR_" + name + "_stop";
        // There is no increment here, so a stop reports the same number as the matching start, and
        // 0 if the activity was never counted as started.
        int visitCount = this.statsPrefs.getInt(name, 0);
        EventTracker.trackEvent(activity, event, "usage", visitCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }
}
