/*
 * Forwards analytics calls to two tracking libraries: events go only to UserX, while logScreen
 * reports the screen to both UserFlow and UserX.
 */
package system.optimizer.helpers;

import android.app.Activity;

import org.fentavik.tracking.UserFlow;

import pro.userx.UserX;

public class AnalyticsLogger {

    public static void logEvent(String event) {
        UserX.addEvent(event);
    }

    public static void logEventWithParams(String event, String key, String value) {
        UserX.addEvent(event, key, value);
    }

    public static void logScreen(Activity activity, String screenName, boolean startFlow) {
        // startFlow is passed through unchanged to UserFlow and is not sent to UserX.
        UserFlow.logAction(activity, screenName, startFlow);
        UserX.addScreenName(screenName);
    }
}
