/*
 * Runs a foreground service that, while alive, registers receivers for package add and full
 * removal broadcasts and for a "Monitor_Disable" broadcast, and unregisters them in onDestroy. The
 * static start and stop methods control it through a static instance that exists only between
 * onCreate and onDestroy. A static list of LifecycleListener objects is told when monitoring
 * starts and stops.
 */
package system.optimizer.problems.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import system.optimizer.problem.contract.LifecycleListener;
import system.optimizer.problem.receivers.MonitorDisableReceiver;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.receivers.PackageEventReceiver;

public class MonitoringService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver disableReceiver;

    private static MonitoringService instance = null;
    /**
     * The list is static, so it outlives the service; listeners stay referenced until removeClient
     * is called. A listener added after onCreate misses onMonitoringStarted for that run.
     */
    private static ArrayList<LifecycleListener> clients = new ArrayList<>();

    public static MonitoringService getInstance()  {
        return instance;
    }
    public static boolean isRunning() {
        return instance != null;
    }
    public static void addClient(LifecycleListener listener) { clients.add(listener); }

    /**
     * Uses the application context, so the caller's context is not held. startForegroundService
     * requires the service to call startForeground soon after starting, which onCreate does.
     */
    public static void start(Context context) {
        if (instance == null) {
            Log.d( MonitorShieldService.TAG,"start called");
            Context appContext = context.getApplicationContext();
            ContextCompat.startForegroundService( appContext, new Intent( appContext, MonitoringService.class) );
        } else {
            Log.d( MonitorShieldService.TAG,"start called, already running");
        }

    }

    public static void stop() {
        if (instance != null) {
            Log.d( MonitorShieldService.TAG,"stop called");
            // The notification is removed before stopSelf ends the service.
            ServiceCompat.stopForeground(MonitoringService.getInstance(), ServiceCompat.STOP_FOREGROUND_REMOVE);
            instance.stopSelf();
        } else {
            Log.d( MonitorShieldService.TAG,"stop called, not running");
        }

    }

    public static void removeClient(LifecycleListener fragment) {
        clients.remove(fragment);
    }

    public MonitoringService(){
    }

    @Override
    public void onCreate() {
        instance = this;
        Log.d( MonitorShieldService.TAG,"onCreate, clients " + clients.size());

        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry package: URI data, and a filter without that data scheme would
        // match none of them.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED); filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED); filter.addDataScheme("package");
        packageReceiver = new PackageEventReceiver();
        this.registerReceiver(packageReceiver, filter);

        disableReceiver = new MonitorDisableReceiver();
        this.registerReceiver(disableReceiver, new IntentFilter("Monitor_Disable"));

        Log.d( MonitorShieldService.TAG,"before startForeground");
        // The service enters the foreground with notification id 1.
        startForeground(1, AppLabels.buildMonitorNotification(this));

        // Listeners get onMonitoringStarted when monitoring starts and onMonitoringStopped when it stops.
        for (LifecycleListener client : clients) {
            client.onMonitoringStarted();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isRunning already reports false while the teardown runs.
        instance = null;
        Log.d( MonitorShieldService.TAG,"onDestroy, clients " + clients.size());

        this.unregisterReceiver(packageReceiver);
        this.unregisterReceiver(disableReceiver);

        for (LifecycleListener client : clients) {
            client.onMonitoringStopped();
        }
    }
}
