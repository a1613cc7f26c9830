/*
 * Prepares the package manager, WorkManager and the shield service's static field before the real
 * CleanerApplication start-up runs, so that start-up finds the same state in every test.
 */
package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import system.optimizer.problems.services.MonitorShieldService;

/**
 * The app's Application as Robolectric (the host) creates it for each test: a device gives the
 * installed package its signing signature and its manifest's icon before the app starts; Robolectric
 * gives neither. Nor does it run the manifest's providers, so WorkManager is made here as work-runtime's start-up provider
 * makes it before the Application starts: in memory, its work run on the calling thread. A new
 * process has no shield service yet, whatever an earlier test left in its static.
 */
public class TestCleanerApplication extends CleanerApplication {
    @Override
    public void onCreate() {
        // Every step here runs before super.onCreate, because the app reads the signature, its
        // icon and WorkManager while it starts.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        shadowOf(getPackageManager()).setApplicationIcon(getPackageName(), getDrawable(getApplicationInfo().icon));
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager's getInstance return this instance, and the final true
        // selects the in-memory database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // A static field outlives the Application, so without this a test would find the service
        // instance left by the test before it.
        MonitorShieldService.instance = null;
        super.onCreate();
    }
}
