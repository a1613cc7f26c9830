/*
 * Base for the page tests. Before each test it resets process-wide statics, turns off the tracking
 * flag, empties the recorded events and makes the ad service bindable. It then offers helpers that
 * open a page of MainActivity and read its text, its latest toast and whether an interstitial was
 * recorded. The helpers that read views depend on the main looper having been idled first, because
 * the pages post their updates to it.
 */
package system.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.fentavik.SmartManager;
import org.fentavik.ads.services.SmartInterstitialInternalService;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import system.optimizer.activities.MainActivity;

/** The pages' tests: the host's part for the ad service and MainActivity's pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpHost() throws Exception {
        // Process-wide state that outlives a test: the ad service instance and the cooling lock.
        for (String[] f : new String[][]{{"org.fentavik.ads.services.SmartInterstitialInternalService", "instance"},
                {"system.optimizer.activities.MainActivity", "temperatureLockUntil"}}) {
            // Each static field is looked up by name through reflection; a long field such as
            // temperatureLockUntil goes back to 0L, and any other field goes back to null.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
        // A static flag, so it is set again for every test rather than once.
        SmartManager.trackingEnabled = false;
        // Emptied so that interstitialShown sees only events from the current test.
        YandexMetrica.events.clear();
        SmartInterstitialInternalService service = Robolectric.setupService(SmartInterstitialInternalService.class);
        // Binding the ad service's component now returns this service's binder without a real
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SmartInterstitialInternalService.class), service.onBind(null));
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then, including
     * delayed posts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** MainActivity showing the given page, and that page's fragment. */
    protected static <T extends Fragment> T page(ActivityController<MainActivity> main, int index, Class<T> type) {
        // CurrentFragment picks the page by index, for example 2 for CPUCooler in the tests;
        // resume lets the activity act on the new intent, and the 100 ms idle runs the work the
        // page posts.
        main.newIntent(new Intent().putExtra("CurrentFragment", index)).resume();
        idle(100);
        // The first fragment of the requested type is returned; if none matches, an AssertionError
        // is thrown, so a wrong index fails here and not at a later cast.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads textView1 in the custom view of the latest toast; if no toast was shown this throws
     * NullPointerException.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }

    /** Whether an interstitial was shown for the placement. */
    static boolean interstitialShown(String placement) {
        // A match needs the event name AdShowTry, ad_type INTR, the given placement and success
        // exactly TRUE; the constants sit on the left of equals, so a missing key gives false
        // instead of throwing.
        for (Map.Entry<String, Map<String, Object>> e : YandexMetrica.events) {
            Map<String, Object> p = e.getValue();
            if (e.getKey().equals("AdShowTry") && "INTR".equals(p.get("ad_type")) && placement.equals(p.get("placement"))
                    && Boolean.TRUE.equals(p.get("success"))) return true;
        }
        return false;
    }
}
