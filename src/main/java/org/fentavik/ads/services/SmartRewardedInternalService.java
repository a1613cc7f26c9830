package org.fentavik.ads.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Internal service for rewarded ads
 */

public class SmartRewardedInternalService extends Service {

    /**
     * The binder exposes nothing. Binding only keeps this service alive alongside its clients.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    final class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        Log.d("SmartRewAdService", "Service unBind");
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SmartRewAdService", "SmartRewardedInternalService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("SmartRewAdService", "service destroy");
    }
}
