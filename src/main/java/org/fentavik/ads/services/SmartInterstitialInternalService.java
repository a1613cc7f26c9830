/*
 * Holds one InterstitialController inside a bound service so connections from different activities
 * share it. startAndBind starts the service when no instance exists, stores the activity in a
 * static field and binds. The first getService() registers the instance and creates the
 * controller. showAd passes requests to the controller with the stored activity, and the
 * controller reports back through onResult to the latest listener. onDestroy clears the static
 * activity and instance.
 */
package org.fentavik.ads.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;

import unnamed.InterstitialController;

public class SmartInterstitialInternalService extends Service implements AdShowCallback {

    /**
     * The last activity given to startAndBind, shared by every connection; showAd shows on it.
     */
    private static Activity activity;

    private static SmartInterstitialInternalService instance;
    private final IBinder binder = new LocalBinder();

    InterstitialController interstitial;

    private AdShowCallback listener;

    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    final class LocalBinder extends Binder {
        /**
         * The first call stores this service as the process-wide instance and creates its
         * controller. Later calls return that same instance until it is destroyed, so the
         * controller is created once per service.
         */
        final SmartInterstitialInternalService getService() {
            if (instance == null) {
                synchronized (SmartInterstitialInternalService.class) {
                    if (instance == null) {
                        instance = SmartInterstitialInternalService.this;
                        // The service passes itself as the controller's callback, so the
                        // controller's results arrive in onResult.
                        interstitial = new InterstitialController(instance, "SmartIntAdService", instance);
                    }
                }
            }
            Log.d("SmartIntAdService", "getInstance, current = " + instance.hashCode());
            return instance;
        }
    }

    static boolean startAndBind(InterstitialServiceConnection connection, Activity activity) {

        Intent intent = new Intent(activity, SmartInterstitialInternalService.class);
        // A started service keeps running after every client unbinds, so the controller survives
        // activity changes; binding alone would not keep it.
        if (instance == null) {
            activity.startService(intent);
        }

        SmartInterstitialInternalService.activity = activity;
        // A false result makes the connection record a failed bind and answer later shows with
        // false.
        return activity.bindService(intent, connection, BIND_AUTO_CREATE);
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
        Log.d("SmartIntAdService", "Service unBind");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SmartIntAdService", "SmartInterstitialService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("SmartIntAdService", "service destroy");
        activity = null;
        instance = null;
    }

    public final void showAd(String feature, String source, String placement, int delayMs, AdShowCallback listener, int timeoutMs) {
        Log.d("SmartIntAdService", "service show ad: instance=" + this.hashCode() + " interstitial instance=" + interstitial.hashCode());

        // Each call replaces the listener, so only the most recent caller receives the result.
        this.listener = listener;
        // After onDestroy, or while the stored activity is finishing, the controller is not used
        // and false is reported at once.
        if (activity != null && !activity.isFinishing()) {
            interstitial.show(activity, feature, source, placement, delayMs, timeoutMs);
        } else {
            listener.onResult(new AdShowResult(feature, source, placement, false));
        }
    }

    @Override
    public void onResult(AdShowResult result) {
        Log.d("SmartIntAdService", "Finish showing ad");

        // listener stays null until the first showAd, so results arriving before that are dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
