package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import system.optimizer.problem.impl.PersistentState;
import system.optimizer.problems.services.MonitorShieldService;

/** Installed packages and the host's part for the bound shield service. */
public class Fixtures {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install(String pkg, String[] activities, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = pkg;
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        info.requestedPermissions = permissions;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Creates the service and, as the host does, connects it to the Application's binding. */
    public static MonitorShieldService bindShield() throws Exception {
        Field state = PersistentState.class.getDeclaredField("instance");
        state.setAccessible(true);
        state.set(null, null);
        MonitorShieldService service = Robolectric.setupService(MonitorShieldService.class);
        ComponentName name = new ComponentName(app(), MonitorShieldService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), MonitorShieldService.class), name, service.onBind(null));
        ((CleanerApplication) app()).onServiceConnected(name, service.onBind(null));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
