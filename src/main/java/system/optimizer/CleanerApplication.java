/*
 * On start it initializes SmartManager and the recorder with the key from resources, then binds
 * MonitorShieldService with auto-create. Once connected, it takes the service from the static
 * MonitorShieldService.instance instead of from the binder, registers itself as the service's
 * client, and from then on every menace found and every finished scan posts one pass over the
 * listeners to the main thread. Pages register as ShieldListeners and can also read the service
 * through getMonitorService, which is null before the connection and after a disconnect.
 */
package system.optimizer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.fentavik.SmartManager;

import app.capture.RecordingController;

import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.contract.ShieldListener;
import system.optimizer.problems.services.MonitorShieldService;

/**
 * The app's Application: starts the ads and tracking and the session recorder, binds MonitorShieldService for the pages and relays its updates to the
 * ShieldListeners on the main thread.
 */
public class CleanerApplication extends Application implements ServiceConnection, MonitorShieldService.ClientCallback {

    private MonitorShieldService monitorService = null;
    private final List<ShieldListener> serviceListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread the service
     * calls back from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        SmartManager.init(this);
        RecordingController.getApi().init(this, getString(R.string.recorder_key));
        bindService(new Intent(this, MonitorShieldService.class), this, BIND_AUTO_CREATE);
    }

    /**
     * Null until the service is bound.
     */
    public MonitorShieldService getMonitorService() {
        return monitorService;
    }

    public void addServiceListener(ShieldListener listener) {
        serviceListeners.add(listener);
    }

    public void removeServiceListener(ShieldListener listener) {
        serviceListeners.remove(listener);
    }

    private void notifyListeners() {
        handler.post(() -> {
            // Iterates over a copy, so a listener can add or remove listeners during the update
            // without a ConcurrentModificationException.
            for (ShieldListener listener : new ArrayList<>(serviceListeners))
                listener.onShieldUpdate(monitorService);
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A host that hands over no service (a test without one) leaves it null.
        monitorService = MonitorShieldService.instance;
        if (monitorService == null)
            return;
        monitorService.registerClient(this);
        notifyListeners();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        monitorService = null;
    }

    @Override
    public void onMenaceFound(Problem appProblem) {
        notifyListeners();
    }

    @Override
    public void onScanFinished(List<PackageInfo> packages, Set<Problem> menaces) {
        notifyListeners();
    }
}
