/*
 * Calls MonitoringService.stop() on every broadcast it gets. The intent's action and extras are
 * never read.
 */
package system.optimizer.problem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import system.optimizer.problems.services.MonitoringService;

/**
 * Stops monitoring when the monitoring notification's action sends Monitor_Disable.
 */
public class MonitorDisableReceiver extends BroadcastReceiver {
    /**
     * Runs on the main thread, as every manifest receiver's onReceive does, so stop() is called
     * from there.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MonitoringService.stop();
    }
}
