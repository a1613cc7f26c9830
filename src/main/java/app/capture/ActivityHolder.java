/*
 * Holds the followed activity weakly, so a destroyed activity can still be collected, along with a
 * random id that changes only when a different activity is set; clear drops both until the next
 * set.
 */
package app.capture;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The activity the recorder follows, and an id that is new for each activity that becomes current.
 */
public class ActivityHolder {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static String activityId;

    public static Activity getCurrentActivity() {
        return current.get();
    }

    public static String getActivityId() {
        return activityId;
    }

    /**
     * Setting the same activity again keeps its id, so repeated resumes of one activity share one
     * id.
     */
    static synchronized void setCurrentActivity(Activity activity) {
        if (activity != current.get()) {
            current = new WeakReference<>(activity);
            activityId = UUID.randomUUID().toString();
        }
    }

    public static synchronized void clear() {
        current = new WeakReference<>(null);
        activityId = null;
    }
}
