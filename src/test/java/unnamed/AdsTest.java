/*
 * Exercises the org.fentavik ad layer through AdsTestBase. connect binds a screen to the
 * interstitial service and collects each finished show in results. events(name) reads recorded
 * analytics, and showTries extracts one key from every AdShowTry event. The tests cover using up a
 * loaded interstitial, the in-house WebView offer in debug mode, banner delivery, ads turned off
 * by trackingEnabled, a recreated service and the controller's per-slot cooldown as shown by
 * describeState.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.idle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.fentavik.SmartManager;
import org.fentavik.StringIds;
import org.fentavik.ViewIds;
import org.fentavik.ads.AdShowResult;
import org.fentavik.ads.BannerAd;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.ui.SmartInterstitialActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AdsTestBase {
    /**
     * One entry per completed show attempt; tests assert its size.
     */
    final List<AdShowResult> results = new ArrayList<>();

    static List<Object> showTries(String key) {
        // Values are in recorded order, null where an event lacks the key.
        return events("AdShowTry").stream().map(e -> e.get(key)).collect(Collectors.toList());
    }

    @Test
    public void serviceShowsAnAdAndTheNextScreensShowReportsToo() {
        InterstitialServiceConnection splash = connect(screen(), false, results::add);
        splash.loadAds();
        assertFalse(splash.isLoaded()); // still loading
        idle();
        assertTrue(splash.isLoaded());
        splash.showAd("launch", "SplashScreen", "Splash");
        idle();
        assertFalse(splash.isLoaded()); // the ad is used up: the next Splash loads again
        assertEquals(1, results.size());
        // The paid event reports a cost of 0.0.
        assertEquals(0.0, events("AdPaid").get(0).get("cost"));

        InterstitialServiceConnection scanner = connect(screen(), true, results::add);
        // Advances the clock three seconds before the second screen shows its ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scanner.showAd("cooldown", "HomeIcon", "Cooldown");
        idle();
        assertEquals(2, results.size());
        // Both show tries report success.
        assertEquals(List.of(true, true), showTries("success"));
    }

    @Test
    public void debugModeOpensTheInHouseOfferPage() {
        SmartManager.debugMode = true;
        Activity screen = screen();
        // In debug mode the show opens SmartInterstitialActivity with the offer URL as the "url"
        // extra.
        connect(screen, false, results::add).showAdInternal("f", "s", "p", 0, 0);
        Intent offer = shadowOf(screen).getNextStartedActivity();
        ActivityController<SmartInterstitialActivity> ad = Robolectric.buildActivity(SmartInterstitialActivity.class, offer).setup();
        WebView web = ad.get().findViewById(ViewIds.fullscreen_content);
        String url = app.getString(StringIds.fentavik_default_interstitial_offer_url);
        assertEquals(url, offer.getStringExtra("url"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The activity itself is registered as the page's "AdContainer" JavaScript interface.
        assertSame(ad.get(), shadowOf(web).getJavascriptInterface("AdContainer"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Once the page finishes, the activity loads a javascript: URL into it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        ad.get().closeAd();
        idle();
        assertTrue(ad.get().isFinishing());
        ad.destroy();
        // Closing yields exactly one result, with the try logged as "inhouse".
        assertEquals(1, results.size());
        assertEquals(List.of("inhouse"), showTries("status"));
    }

    @Test
    public void bannerHandsOverTheFirstReadyView() {
        AdView[] ready = new AdView[1];
        // The callback receives the AdView once it is ready, after idle().
        new BannerAd(screen(), "t", Color.WHITE, AdSize.SMART_BANNER, "cooldown", "HomeIcon", "Cooldown", v -> ready[0] = v);
        idle();
        assertEquals("ca-app-pub-3940256099942544/6300978111", ready[0].getAdUnitId());
    }

    @Test
    public void withAdsOffALoadRoundEndsThePendingShowAndLoadsNothing() {
        SmartManager.trackingEnabled = true;
        // With trackingEnabled true, the pending show is ended by the next connection's load
        // round. That gives one result, and a controller built afterwards reports no slots as
        // "{}".
        connect(screen(), false, results::add).showAdAt("f", "s", "p", 1000);
        connect(screen(), true, results::add);
        assertEquals(1, results.size());
        assertEquals("{}", new InterstitialController(screen(), "t", results::add).describeState());
    }

    @Test
    public void aServiceTheSystemDestroyedGivesWayToTheNextOne() {
        connect(screen(), true, results::add).showAd("f", "s", "p");
        idle();
        // Destroys the service as the system would; clearing the field makes the next connect bind
        // a new one.
        service.onDestroy();
        service = null;
        // The next screen binds the new service, whose controller has no cooldown running.
        connect(screen(), true, results::add).showAd("f", "s", "p");
        idle();
        // The new service has no cooldown running, so both shows report "admob".
        assertEquals(List.of("admob", "admob"), showTries("status"));
    }

    @Test
    public void controllerReportsStatusAndKeepsTheCooldown() {
        // Two slots are configured; the first shows as 1.5 and the second, given "x", as 0.0 in
        // describeState.
        prefs().edit().putString("AdParams", "{\"interstitials\":\"1|1.5,2|x\"}").commit();
        Activity screen = screen();
        InterstitialController controller = new InterstitialController(screen, "t", results::add);
        // Loads each slot through its callback so the controller marks both loaded ("+").
        for (InterstitialController.AdSlot slot : controller.ads) {
            InterstitialAd.load(screen, slot.adUnitKey, null, new InterstitialLoadCallback(controller, slot));
        }
        idle();
        assertEquals("{1.5+ 0.0+}", controller.describeState());
        Activity gone = screen();
        gone.finish();
        // A finished activity is rejected as "invalid_ui". The loop then shows slot one ("*",
        // "admob"), and the second show reports "disabled" during the cooldown.
        controller.show(gone, "f", "s", "p", 0, 0); // out of context: skipped, the next show runs
        for (int i = 0; i < 2; i++) {
            controller.show(screen, "f", "s", "p", 0, 0);
            idle();
        }
        assertEquals("{1.5* 0.0+}", controller.describeState());
        // After three seconds the next show uses the second slot, so four tries produce three
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.show(screen, "f", "s", "p", 0, 0);
        idle();
        assertEquals("{1.5* 0.0*}", controller.describeState());
        assertEquals(List.of("invalid_ui", "admob", "disabled", "admob"), showTries("status"));
        assertEquals(3, results.size());
    }
}
