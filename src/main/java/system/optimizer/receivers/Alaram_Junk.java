/*
 * Each broadcast stores junk = true through AppSettings. Nothing is shown; the flag takes effect
 * only when it is read next.
 */
package system.optimizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import system.optimizer.helpers.AppSettings;

/**
 * The one-off alarm JunkCleaner sets after a clean: junk is back, so the page offers Clean again.
 */
public class Alaram_Junk extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AppSettings(context).setJunk(true);
    }
}
