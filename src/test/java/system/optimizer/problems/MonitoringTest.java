/*
 * Follows threat monitoring end to end. The drawer switch starts MonitoringService, and package
 * broadcasts reach MonitorShieldService as started-service intents, which packageEvent passes to
 * onStartCommand because Robolectric only records started services. Notifications are found by the
 * package's hashCode as id, and the ongoing notification's Monitor_Disable action stops the
 * service. The threats page's title reflects the running state throughout.
 */
package system.optimizer.problems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import system.optimizer.Fixtures;
import system.optimizer.PageTestBase;
import system.optimizer.R;
import system.optimizer.activities.MainActivity;
import system.optimizer.billing.AdFreePrefs;
import system.optimizer.fragments.AppProblemsFragment;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.PackageId;
import system.optimizer.problem.impl.ProblemUtils;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.activities.ThreatsActivity;
import system.optimizer.problems.services.MonitorShieldService;
import system.optimizer.problems.services.MonitoringService;

public class MonitoringTest extends PageTestBase {

    /** Broadcasts a package event and does the host's part of handing it to the shield service. */
    private void packageEvent(MonitorShieldService shield, String action, String pkg) {
        // The package: data URI is the form the system uses for package broadcasts. After idle()
        // the receiver has started the shield service with the intent taken next.
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        Fixtures.idle();
        shield.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
    }

    private Notification notification(String pkg) {
        // Notifications use the package name's hashCode as id, so each package keeps its own
        // notification.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(pkg.hashCode());
    }

    private String openedActivity(Notification notification) {
        // Resolves which activity a notification's tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void monitoringChecksAddedAndRemovedPackagesUntilDisabled() throws Exception {
        MonitorShieldService shield = bindShield();
        // An ad-free user starts it from the drawer's switch; the threats page shows the state.
        AdFreePrefs.setAdFree(app(), true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Switch drawerBefore = main.get().findViewById(R.id.nav_switch_active_monitoring);
        // Recreation makes drawerBefore belong to a destroyed activity; later updates must reach
        // only the new one.
        main.recreate();
        AppProblemsFragment page = page(main, 4, AppProblemsFragment.class);
        // Clears earlier starts so the next started service is the one the switch launches.
        shadowOf(app()).clearStartedServices();
        ((Switch) page.getActivity().findViewById(R.id.nav_switch_active_monitoring)).setChecked(true);
        Fixtures.idle();
        // The started intent is used to build and create MonitoringService by hand.
        ServiceController<MonitoringService> monitor = Robolectric.buildService(MonitoringService.class,
                shadowOf(app()).getNextStartedService()).create();
        shadowOf(app()).clearStartedServices();
        assertTrue(MonitoringService.isRunning());
        assertEquals("Threat monitoring is on", text(page, R.id.tv_monitor_title));
        // The drawer of the screen before the rotation is no longer told.
        assertFalse(drawerBefore.isChecked());
        Notification ongoing = shadowOf(monitor.get()).getLastForegroundNotification();
        // The ongoing notification's first action carries Monitor_Disable, the broadcast sent near
        // the end.
        assertEquals("Monitor_Disable", shadowOf(ongoing.actions[0].actionIntent).getSavedIntent().getAction());

        install("com.bad.app", null, 0, 0, new String[]{"com.startapp.sdk.AdsActivity", "com.startapp.sdk.FullActivity"});
        // Before the first scan a menace is only reported, and its notification leads to a scan.
        packageEvent(shield, Intent.ACTION_PACKAGE_ADDED, "com.bad.app");
        assertEquals(ScanningActivity.class.getName(), openedActivity(notification("com.bad.app")));
        // Before the first scan nothing is cached; the menace is only notified.
        assertEquals(0, shield.getMenaceCache().size());

        // After a full scan, and with the cache emptied, a new package is checked and cached as a
        // menace.
        shield.scanInstalledPackages();
        shield.getMenaceCache().clear();
        packageEvent(shield, Intent.ACTION_PACKAGE_ADDED, "com.bad.app");
        Notification menace = notification("com.bad.app");
        assertEquals("com.bad.app may be a threat", menace.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ThreatsActivity.class.getName(), openedActivity(menace));
        AppProblem cached = ProblemUtils.findAppProblem(shield.getMenaceCache().getEntries(), "com.bad.app");
        // Both startapp activities are recorded as ads.
        assertEquals(2, cached.getAds().size());
        assertTrue(cached.getAds().contains(new PackageId("com.startapp.sdk.AdsActivity")));
        // A later threat's notification leaves the earlier one opening its own package.
        install("com.bad.two", null, 0, 0, new String[]{"com.startapp.sdk.AdsActivity"});
        packageEvent(shield, Intent.ACTION_PACKAGE_ADDED, "com.bad.two");
        assertEquals("com.bad.app", shadowOf(menace.contentIntent).getSavedIntent().getStringExtra("OpenPackage"));

        install("com.good.app", null, 0, 0, new String[]{"com.good.app.Main"});
        packageEvent(shield, Intent.ACTION_PACKAGE_ADDED, "com.good.app");
        assertEquals("com.good.app is safe", notification("com.good.app").extras.getString(Notification.EXTRA_TITLE));

        // The package is removed from the package manager before the event, so the shield sees it
        // gone and drops it from the cache.
        shadowOf(app().getPackageManager()).deletePackage("com.bad.app");
        packageEvent(shield, Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.bad.app");
        assertNull(ProblemUtils.findAppProblem(shield.getMenaceCache().getEntries(), "com.bad.app"));

        app().sendBroadcast(new Intent("Monitor_Disable"));
        Fixtures.idle();
        // Disable makes the service stop itself; destroy() is then called by hand, after which
        // isRunning is false and the page shows monitoring off.
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        monitor.destroy();
        assertFalse(MonitoringService.isRunning());
        assertEquals("Threat monitoring is off", text(page, R.id.tv_monitor_title));
    }
}
