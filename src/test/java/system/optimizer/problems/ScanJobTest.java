/*
 * Runs a full scan from ScanningActivity through to ThreatsActivity, then acts on the listed
 * threats. Fix opens development settings for USB debugging, ignore moves an app to the user
 * whitelist and clear empties the menace cache. Later rescans skip the whitelisted entries. The
 * second test checks that a paused ScanTask still finishes when cancelled.
 */
package system.optimizer.problems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.*;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import system.optimizer.R;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.activities.ThreatsActivity;
import system.optimizer.problems.services.MonitorShieldService;
import system.optimizer.problems.services.ScanTask;

@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    private static Set<String> packages(Set<Problem> problems) {
        // Collects package names; a problem without a package, such as USB debugging, adds null.
        Set<String> names = new HashSet<>();
        for (Problem p : problems)
            names.add(p.getPackageName());
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates child views only after measure and layout; with no scrolling, the
        // child index equals the adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void scanFindsTheMenacesListsThemAndIgnoredOnesStayOut() throws Exception {
        install("com.ads.game", null, 0, 0, new String[]{"com.ads.game.Main", "com.google.android.gms.ads.AdActivity"});
        install("com.spy.torch", null, 0, 0, new String[]{"com.spy.torch.Main"}, "android.permission.READ_SMS");
        install("com.clean.notes", null, 0, 0, new String[]{"com.clean.notes.Main"}, "android.permission.INTERNET");
        // This app has both an ad activity and READ_SMS, yet it is left out of the expected
        // results.
        install("com.whatsapp", null, 0, 0, new String[]{"com.google.android.gms.ads.AdActivity"}, "android.permission.READ_SMS");
        // ADB enabled adds a USB debugging problem with a null package.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Opened before the service is connected: the Application's relay starts the scan.
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        MonitorShieldService service = bindShield();
        // The scanning screen finishes by starting ThreatsActivity once the scan is done.
        waitFor(10, () -> scanning.isFinishing());
        Intent next = shadowOf(scanning).getNextStartedActivity();
        assertEquals(ThreatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList("com.ads.game", "com.spy.torch", null)),
                packages(service.getMenaceCache().getEntries()));

        ActivityController<ThreatsActivity> controller = Robolectric.buildActivity(ThreatsActivity.class, next).setup();
        ThreatsActivity threats = controller.get();
        RecyclerView list = threats.findViewById(R.id.threats_list);
        assertEquals(5, list.getAdapter().getItemCount()); // two headers, two apps, USB debugging
        // Position 4 is the USB debugging row, and fix opens development settings.
        row(list, 4).performClick();
        threats.findViewById(R.id.bt_fix).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(threats).getNextStartedActivity().getAction());
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // With ADB off, pause and resume refresh the list and the USB row disappears, leaving 4
        // rows.
        controller.pause().resume();
        assertEquals(4, list.getAdapter().getItemCount());

        // Position 1 is the first app under its header; ignoring it removes one row, leaving 3.
        row(list, 1).performClick();
        assertEquals(View.VISIBLE, threats.findViewById(R.id.threat_details).getVisibility());
        threats.findViewById(R.id.bt_ignore).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        // The whitelist holds only the ignored app at this point.
        String ignored = packages(service.getUserWhiteList().getEntries()).iterator().next();
        service.scanInstalledPackages();
        Set<String> left = packages(service.getMenaceCache().getEntries());
        assertEquals(1, left.size());
        // The rescan finds the other app but not the ignored one.
        assertFalse(left.contains(ignored));

        idle();
        threats.findViewById(R.id.bt_clear).performClick();
        assertEquals(0, service.getMenaceCache().size());
        // Clear empties the cache while the whitelist goes from one entry to two.
        assertEquals(2, service.getUserWhiteList().size());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPausedScanEndsWhenCancelled() throws Exception {
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // A single empty PackageInfo and no whitelist entries give the task minimal work.
        ScanTask task = new ScanTask(scanning, List.of(new PackageInfo()), List.of());
        // Paused, as when the page is left, and cancelled without an interrupt.
        task.pause();
        task.execute();
        task.cancel(false);
        // Finishes only if the paused task notices the cancel without an interrupt.
        waitFor(10, () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }
}
