/*
 * The activity joins the application's service listeners and waits for a MonitorShieldService. The
 * first one it gets starts a worker thread that rescans installed packages and snapshots the
 * menace cache. The main thread then hands both to a ScanTask. ScanTask pauses and resumes with
 * the activity and reports back through notifyUpdate, which replaces this screen with
 * ThreatsActivity. onDestroy unregisters the listener and cancels the task.
 */
package system.optimizer.problems.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import system.optimizer.CleanerApplication;
import system.optimizer.R;
import system.optimizer.problem.contract.Notifier;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.contract.ShieldListener;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.problems.services.MonitorShieldService;
import system.optimizer.problems.services.ScanTask;

/**
 * Scans the installed packages off the main thread once the shield service is bound, plays the
 * result with ScanTask and then opens the threats list, passing on the OpenPackage extra.
 */
public class ScanningActivity extends AppCompatActivity implements Notifier, ShieldListener {
    /**
     * Null until the worker thread's result reaches the main thread, so every lifecycle method
     * checks it first.
     */
    private ScanTask scanTask = null;
    /**
     * Set by the first shield update, which may come from onCreate or from the listener; later
     * updates are ignored.
     */
    private boolean scanStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        CleanerApplication app = (CleanerApplication) getApplication();
        // Registers before asking for the service, so a service that binds between the two calls
        // still reaches onShieldUpdate.
        app.addServiceListener(this);
        if (app.getMonitorService() != null)
            onShieldUpdate(app.getMonitorService());
    }

    /**
     * The first update starts the scan; later ones change nothing.
     */
    @Override
    public void onShieldUpdate(MonitorShieldService service) {
        if (scanStarted)
            return;
        scanStarted = true;
        new Thread(() -> {
            // The blocking scan runs on this thread, and the package list and cache are read only
            // after it finishes so they include its results.
            service.scanInstalledPackages();
            List<PackageInfo> packages = AppLabels.getInstalledPackages(this, 0);
            // Copies the entries so ScanTask works on a fixed list even if the cache changes
            // later.
            List<Problem> menaces = new ArrayList<>(service.getMenaceCache().getEntries());
            // ScanTask is created, wired and started on the main thread.
            runOnUiThread(() -> {
                scanTask = new ScanTask(this, packages, menaces);
                scanTask.setCallback(this);
                scanTask.execute();
            });
        }).start();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Called when ScanTask is done. It passes on the OpenPackage extra, which may be null, and
     * finishes so Back doesn't return to the scan.
     */
    @Override
    public void notifyUpdate() {
        Intent intent = new Intent(this, ThreatsActivity.class);
        intent.putExtra("OpenPackage", getIntent().getStringExtra("OpenPackage"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanTask != null)
            scanTask.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the task while the activity is hidden; onResume resumes it.
        if (scanTask != null)
            scanTask.pause();
    }

    @Override
    protected void onDestroy() {
        ((CleanerApplication) getApplication()).removeServiceListener(this);
        if (scanTask != null)
            scanTask.cancel(true);
        super.onDestroy();
    }
}
