/*
 * Decides on app launch whether to show the rate dialog and builds it. maybeShowRate keeps a
 * launch counter and first-launch time in the "apprate" preferences and calls showRateDialog on
 * every third launch. That store also holds the "disabled" flag RateDialog sets after a
 * positive-button rating or the never-ask button, which stops all later attempts.
 */
package system.optimizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import system.optimizer.R;

/**
 * Helper class to show App rate dialog
 */
public class AppRateHelper {

    public static void showRateDialog(final Context context, boolean showPendingTask) {
        Log.d("OptimizerAppRate", "Show");
        RateDialog rateDialog = new RateDialog(context,context.getString(R.string.rate_support_email));
        // Ratings of 4 or more open the store; lower ones go to the feedback email.
        rateDialog.setMinStars(4);
        rateDialog.setOnRatedListener(new RateDialog.OnRatedListener() {
            @Override
            public void onRated(int rating, boolean directToStore) {
                // directToStore is true only when the user was sent to the store, so it separates
                // good from bad ratings.
                org.fentavik.tracking.EventTracker.logEvent(context, directToStore?"rated_ok":"rated_bad");
            }
        });

        // showPendingTask becomes the negative-button switch; a session count of 0 always passes,
        // since RateDialog's access counter is at least 1.
        rateDialog.showRate(showPendingTask,0);
    }

    /**
     * Call this method to attempt to show app rate dialog on app launch
     * The logic if it should be shown or not will be automatically decided.
     */
    public static void maybeShowRate(Context context) {
        Log.d("OptimizerAppRate","Try show");

        SharedPreferences prefs = context.getSharedPreferences("apprate", Context.MODE_PRIVATE);
        boolean disabled = prefs.getBoolean("disabled", false);
        if (disabled) {
            Log.d("OptimizerAppRate","Never ask again");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Counting from 0, the first launch stores 1, the second 2, and so on.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        Long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first-launch time is stored yet, so the current time becomes the stored
        // value.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
            Log.d("OptimizerAppRate","Is first try");
        }

        // Shows on launches 3, 6, 9 and so on; launches 1, 2, 4 and 5 only log and skip.
        if (launchCount % 3 == 0) {
            Log.d("OptimizerAppRate","Launch count OK, "+launchCount);
            // With an offset of 0 this passes whenever the clock is at or past the stored
            // first-launch time.
            if (System.currentTimeMillis() >= firstLaunch + 0) {
                Log.d("OptimizerAppRate","Call show");
                showRateDialog(context, true);
            }
        } else {
            Log.d("OptimizerAppRate","Skip show, count "+launchCount);
        }
        // Commit writes synchronously and runs on both paths, so the counter advances even when
        // the dialog is skipped.
        editor.commit();
    }
}
