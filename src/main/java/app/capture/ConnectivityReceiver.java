/*
 * A broadcast receiver for connectivity changes that stores in RecorderState whether a network is
 * up, read from the intent's no-connectivity extra.
 */
package app.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Keeps the recorder's network flag as connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing it reads as false, so the network counts as available.
        RecorderState.getInstance().setNetworkAvailable(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }
}
