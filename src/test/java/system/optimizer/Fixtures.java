/*
 * Sets up the Robolectric state the page tests share: fake installed packages in the shadow
 * package manager, the shield service bound to the application, and helpers that drive the main
 * looper. install writes a real temp file so that size lookups on sourceDir see exactly apkBytes
 * bytes. bindShield clears PersistentState's static instance before it creates the service, so it
 * has to run before anything in the test reads that state. idle and waitFor let results that
 * background work posts to the main looper reach the views.
 */
package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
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

    /** A user app: its label (null: its package name), install time, an APK file of apkBytes, activities and permissions. */
    public static void install(String pkg, String label, long installTime, int apkBytes, String[] activities, String... permissions) throws IOException {
        // versionName is fixed at 1.0 for every fake package, while firstInstallTime carries the
        // given time, which the tests use to order apps by date.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The file holds apkBytes zero bytes, so its length equals apkBytes, and with 0 it is an
        // empty file; deleteOnExit removes it when the test JVM ends.
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[apkBytes]);
        // Both source paths point at the same file, so either one gives the same size.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = pkg;
            // Every activity shares the package's one ApplicationInfo object.
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        // When no permissions are passed, varargs gives an empty array, not null.
        info.requestedPermissions = permissions;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The icon is set after installPackage, as a plain blue drawable, so an icon lookup for
        // the package finds one.
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
    }

    /** Creates the service and, as the host does, connects it to the Application's binding. */
    public static MonitorShieldService bindShield() throws Exception {
        // Clears PersistentState's static instance so that state left by an earlier test in the
        // same JVM is not reused; set(null, ...) works because the field is static.
        Field state = PersistentState.class.getDeclaredField("instance");
        state.setAccessible(true);
        state.set(null, null);
        MonitorShieldService service = Robolectric.setupService(MonitorShieldService.class);
        ComponentName name = new ComponentName(app(), MonitorShieldService.class);
        // A bindService with an intent for this service now gets the service's binder back through
        // the shadow application.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), MonitorShieldService.class), name, service.onBind(null));
        ((CleanerApplication) app()).onServiceConnected(name, service.onBind(null));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts to it), its clock moved on by stepMs a try. */
    public static void waitFor(long stepMs, BooleanSupplier condition) throws InterruptedException {
        // At most 2000 tries of 10 ms real sleep, about 20 s of wall time, while the looper clock
        // moves 2000 × stepMs; the sleep gives other threads time to work, and idleFor runs what
        // they posted.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        // Checked once more after the loop, because the loop also ends when the tries run out.
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
