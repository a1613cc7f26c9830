/*
 * Sets up and tears down the shared state of the ad and attribution tests, and gives subclasses
 * helpers to read what the code under test logged to YandexMetrica, stored in the attribution
 * preferences or reported to the referrer listener. The listener installed in setUp is how
 * referrer results reach the tests, through referrerParams and referrerError. connect builds one
 * SmartInterstitialInternalService per test and lets every later connection bind to it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.idle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.android.installreferrer.api.InstallReferrerClient;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.fentavik.SmartManager;
import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.ads.services.SmartInterstitialInternalService;
import org.fentavik.tracking.InstallReferrerListener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tracker.TrackerServer;

/** Each test gets a fresh process state, the tracker replacement on a free loopback port and the store's organic referrer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed") // its System.currentTimeMillis follows the looper clock
public abstract class AdsTestBase {
    Application app;
    TrackerServer server;
    /**
     * Filled by the listener's success callback; null until a referrer has been reported.
     */
    Hashtable<String, String> referrerParams;
    Integer referrerError;
    /**
     * Null until the first connect; JUnit makes a new instance for every test, so each test starts
     * without one.
     */
    SmartInterstitialInternalService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets Robolectric's clock to the real time, so code that stamps dates sees today.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // today, as on a device
        server = new TrackerServer(0);
        // Set after the server starts, since url() reports the port that 0 let it pick.
        InstallReferrerTracker.trackerUrl = server.url();
        InstallReferrerClient.setInstallReferrer("utm_source=google-play&utm_medium=organic");
        // Static fields keep their values across tests here, so without nulling instance,
        // getInstance would return an object built for an earlier test's Application and tracker
        // url.
        for (Class<?> c : new Class<?>[] {InstallReferrerTracker.class, SmartInterstitialInternalService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        YandexMetrica.events.clear();
        YandexMetrica.revenues.clear();
        SmartManager.trackingEnabled = SmartManager.debugMode = SmartManager.attributionEnabled = false;
        SmartManager.installReferrerListener = new InstallReferrerListener() {
            @Override
            public void onReferrerReady(String referrer, Hashtable<String, String> params) {
                referrerParams = params;
            }

            @Override
            public void onReferrerFailed(int errorCode) {
                referrerError = errorCode;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Attribute maps of the events so named, in logged order; an empty list when there are none,
     * so get(0) then throws.
     */
    static List<Map<String, Object>> events(String name) {
        return YandexMetrica.events.stream().filter(e -> e.getKey().equals(name)).map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read the tracker's InstallRegistered and AdParams keys
        // here.
        return app.getSharedPreferences("attribution", 0);
    }

    static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Does the host's part of binding: the service built once, its binder handed to every bind. */
    InterstitialServiceConnection connect(Activity activity, boolean loadWhenBound, AdShowCallback callback) {
        if (service == null) {
            // Built on the first call only; the shadow then gives this binder to every bindService
            // for that component.
            service = Robolectric.setupService(SmartInterstitialInternalService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SmartInterstitialInternalService.class), service.onBind(null));
        }
        InterstitialServiceConnection connection = new InterstitialServiceConnection(activity, loadWhenBound, callback);
        // Runs the binding work the constructor queued before the connection is handed back.
        idle();
        return connection;
    }
}
