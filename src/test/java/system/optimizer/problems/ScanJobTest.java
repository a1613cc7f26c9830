package system.optimizer.problems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import system.optimizer.R;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.activities.ThreatsActivity;
import system.optimizer.problems.services.MonitorShieldService;

@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    private static Set<String> packages(Set<Problem> problems) {
        Set<String> names = new HashSet<>();
        for (Problem p : problems)
            names.add(p.getPackageName());
        return names;
    }

    @Test
    public void scanFindsTheMenacesListsThemAndIgnoredOnesStayOut() throws Exception {
        install("com.ads.game", new String[]{"com.ads.game.Main", "com.google.android.gms.ads.AdActivity"});
        install("com.spy.torch", new String[]{"com.spy.torch.Main"}, "android.permission.READ_SMS");
        install("com.clean.notes", new String[]{"com.clean.notes.Main"}, "android.permission.INTERNET");
        install("com.whatsapp", new String[]{"com.google.android.gms.ads.AdActivity"}, "android.permission.READ_SMS");
        // Opened before the service is connected: the Application's relay starts the scan.
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        MonitorShieldService service = bindShield();
        waitFor(() -> scanning.isFinishing());
        Intent next = shadowOf(scanning).getNextStartedActivity();
        assertEquals(ThreatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Set.of("com.ads.game", "com.spy.torch"), packages(service.getMenaceCache().getEntries()));

        ThreatsActivity threats = Robolectric.buildActivity(ThreatsActivity.class, next).setup().get();
        RecyclerView list = threats.findViewById(R.id.threats_list);
        assertEquals(4, list.getAdapter().getItemCount()); // two headers, two apps
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, threats.findViewById(R.id.threat_details).getVisibility());
        threats.findViewById(R.id.bt_ignore).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        String ignored = packages(service.getUserWhiteList().getEntries()).iterator().next();
        service.scanInstalledPackages();
        Set<String> left = packages(service.getMenaceCache().getEntries());
        assertEquals(1, left.size());
        assertFalse(left.contains(ignored));
    }
}
