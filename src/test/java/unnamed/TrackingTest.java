/*
 * Checks the attribution and ad revenue paths end to end against the local tracker server and the
 * recorded Metrica events: SDK start-up, referrers from the Play client and from broadcasts, the
 * saved InstallInfo, revenue actions and their queue, ad params decryption and ad unit lists.
 * Tests mostly feed InstallReferrerTracker a referrer and run the main looper with idle. Where a
 * send to the server finishes off the main looper, they use waitFor.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.idle;
import static system.optimizer.Fixtures.waitFor;

import android.content.Intent;

import com.android.installreferrer.api.InstallReferrerClient;
import com.facebook.j;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;

import org.fentavik.SmartManager;
import org.fentavik.ads.BannerAd;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingTest extends AdsTestBase {

    @Test
    public void initSetsUpMetricaAdsAttributionAndScreenEvents() {
        // The Application's onCreate has run SmartManager.init.
        Robolectric.buildActivity(android.app.Activity.class).setup().pause().stop();
        idle();
        assertTrue(YandexMetrica.events.stream().noneMatch(e -> e.getKey().startsWith("FentaVik_init_failed")));
        InstallReferrerTracker.getInstance(app, false).handleInstall(app); // tells what the start stored
        idle();
        assertEquals("organic", referrerParams.get("utm_medium"));
        assertEquals(1, events("SCR_Activity_start").get(0).get("usage"));
        assertEquals(1, events("SCR_Activity_stop").get(0).get("usage"));
        // The test expects init to have turned j's E flag on and its F flag off.
        assertTrue(j.flagE && !j.flagF);
        // The referrer receiver is registered: a broadcast referrer is taken in.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "tid%3DT9"));
        idle();
        assertEquals("T9", InstallReferrerTracker.getInstance(app, false).loadInstallInfo(false).tid);
        // One that does not decode is saved as it came.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "tid=T8&promo=50%"));
        idle();
        // The lone '%' is no valid escape, yet tid=T8 still parses from the raw text and replaces
        // T9.
        assertEquals("T8", InstallReferrerTracker.getInstance(app, false).loadInstallInfo(false).tid);
    }

    @Test
    public void installWithTidIsRegisteredWithTheTracker() throws Exception {
        InstallReferrerClient.setInstallReferrer("tid=T1&country=DE&network=Net%20A");
        InstallReferrerTracker.getInstance(app, false).handleInstall(app);
        idle();
        // Registration finishes off the main looper, and InstallRegistered is only expected once
        // the server holds the install read below.
        waitFor(0, () -> prefs().getBoolean("InstallRegistered", false));
        JsonObject sent = server.installs.get(0);
        assertEquals("T1", sent.get("tid").getAsString());
        assertEquals(app.getPackageName(), sent.get("packageName").getAsString());
        assertEquals(1, sent.get("appVersion").getAsInt()); // the manifest's versionCode
        assertEquals("Net A", events("Attribution").get(0).get("network"));
        assertEquals("T1", referrerParams.get("tid"));
    }

    @Test
    public void openedAndPaidAdsReportRevenueAndSendTheirActions() throws Exception {
        // Written straight into preferences; the banner entry 7|2.5 carries the 2.5 rpm that the
        // action reports.
        prefs().edit().putString("AdParams", "{\"banners\":\"7|2.5\",\"interstitials\":\"1|1,2|1\"}").commit();
        InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(app, false);
        tracker.saveReferrer(app, "tid=T1", DateTime.now());
        // Building the banner alone is expected to log AdOpened_USD and queue one BSMA action.
        new BannerAd(screen(), "t", 0, AdSize.SMART_BANNER, "f", "s", "p", view -> { });
        idle();
        waitFor(0, () -> server.actions.size() == 1 && tracker.loadAppActions().actions.isEmpty());
        JsonObject action = server.actions.get(0).getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("BSMA", action.get("actionType").getAsString());
        assertEquals(2.5, action.get("rpm").getAsDouble(), 0);
        // An rpm of 2.5 is per thousand ads, so one ad is 2.5 / 1000 = 0.0025, which is 2500
        // micros in the revenue.
        assertEquals(0.0025, events("AdOpened_USD").get(0).get("cost"));
        assertEquals(2500, YandexMetrica.revenues.get(0).priceMicros);

        SmartManager.attributionEnabled = true;
        // The 1500 becomes 1500 / 1,000,000 = 0.0015 as AdPaid's cost and stays 1500 micros in the
        // revenue; the currency leaves these numbers unchanged.
        AdRevenueTracker.logPaidEvent(app, "pub/9", new AdValue(3, "EUR", 1500), "INTR", "f", "s", "p");
        waitFor(0, () -> server.actions.size() == 2);
        assertEquals(0.0015, events("AdPaid").get(0).get("cost"));
        assertEquals(1500, YandexMetrica.revenues.get(1).priceMicros);
    }

    @Test
    public void saveReferrerParsesPairsAndDatesTheInstall() {
        InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(app, false);
        // tid comes twice and the later T2 wins; sub=a=b splits at its first '='; junk has no '='
        // and is dropped; %2B turns to '+' but no further, so values are decoded once.
        tracker.saveReferrer(app, "tid=T1&city=New%20York&sub=a=b&junk&utm_source=x%2By&extra=1&tid=T2",
                new DateTime(2020, 1, 1, 3, 0, DateTimeZone.UTC));
        InstallInfo info = tracker.loadInstallInfo(false);
        assertEquals("T2", info.tid);
        assertEquals("New York", info.city);
        assertEquals("a=b", info.sub);
        assertEquals("x+y", info.utmSource);
        assertEquals("2020-01-01 03:00:00", info.installTime);
        // An install at 03:00 UTC is dated the day before, so installDate is not the date part of
        // installTime.
        assertEquals("2019-12-31", info.installDate);
        // The listener gets values still encoded, as they came in the referrer.
        assertEquals("New%20York", referrerParams.get("city"));
        assertEquals("1", referrerParams.get("extra"));
        assertFalse(referrerParams.containsKey("junk"));
    }

    @Test
    public void installInfoDecodesParamsAndFallsBackToDefaults() {
        assertNull(InstallInfo.decodeParam(null));
        assertEquals("", InstallInfo.decodeParam(""));
        assertEquals("a b", InstallInfo.decodeParam("a%20b"));
        assertEquals("a b", InstallInfo.decodeParam("a+b"));
        InstallInfo info = new InstallInfo();
        assertEquals("USD YY Default Default", info.getCurrency() + " " + info.getCountry() + " "
                + info.getNetwork() + " " + info.getSource());
        assertFalse(info.hasTid());
        info.city = "a%20b";
        info.sub = "50%off"; // "50%25off" in the referrer, decoded once when saved
        HashMap<String, Object> params = info.addAttributionParams(new HashMap<>());
        assertEquals("a b", params.get("city"));
        // The %of in 50%off is no valid escape, so the value is kept instead of failing.
        assertEquals("50%off", params.get("sub"));
    }

    @Test
    public void actionQueueIsTrimmedOnlyWhenTheTrackerAccepts() throws Exception {
        InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(app, false);
        tracker.saveReferrer(app, "tid=T1", DateTime.now());
        ActionAdSettings queue = tracker.loadAppActions();
        queue.actions.add(new RevenueEvent("t1", "A", 1, 0.001, "n", 1));
        queue.actions.add(new RevenueEvent("t2", "B", 1, 0.001, "n", 1));
        tracker.saveAppActions(queue);
        ActionAdSettings batch = tracker.loadAppActions();
        // batch is a separate copy loaded from storage, so trimming it leaves the saved queue with
        // both actions.
        batch.actions.remove(1);
        // Without a package name the batch is not accepted, so the queue must still hold both
        // actions after the send ends.
        batch.packageName = null;
        tracker.sendAppActions(batch);
        waitFor(0, () -> !tracker.actionsSending);
        assertEquals(2, tracker.loadAppActions().actions.size());
        queue.actions.add(new RevenueEvent("t1", "A", 2, 0.002, "m", 2)); // another ad's, in the same second
        tracker.saveAppActions(queue);

        // Once this one-action batch is accepted, only its A leaves the queue; B and the newer A
        // with the same first two values follow as a second request of two.
        batch.packageName = app.getPackageName();
        tracker.sendAppActions(batch);
        waitFor(0, () -> server.actions.size() == 2 && tracker.loadAppActions().actions.isEmpty());
        assertEquals("A", server.actions.get(0).getAsJsonArray("actions").get(0).getAsJsonObject().get("actionType").getAsString());
        assertEquals("B", server.actions.get(1).getAsJsonArray("actions").get(0).getAsJsonObject().get("actionType").getAsString());
        assertEquals(2, server.actions.get(1).getAsJsonArray("actions").size());
    }

    @Test
    public void failedDecryptGivesNullAndNoAdParams() {
        assertNull(new AdParamsDecryptor("AD_PARAMS_PASSWORD").decryptString("AAAAAAAA"));
        assertNull(new AdParamsDecryptor("AD_PARAMS_PASSWORD").decryptString(null));
        // An ad_params value that does not decrypt leaves AdParams unset.
        InstallReferrerTracker.getInstance(app, false).saveReferrer(app, "tid=T1&ad_params=bm90LWVuY3J5cHRlZA", DateTime.now());
        assertFalse(prefs().contains("AdParams"));
    }

    @Test
    public void adUnitConfigTakesItsOwnUnitsElseTheSampleOnes() {
        AdUnitConfig none = new AdUnitConfig();
        assertArrayEquals(new String[] {"ca-app-pub-3940256099942544/1033173712"}, none.getInterstitials(app));
        assertFalse(none.hasMultipleInterstitialIds(app));
        AdUnitConfig own = new Gson().fromJson("{\"interstitials\":\"1|2,3\",\"native\":\"4\"}", AdUnitConfig.class);
        // Units split at commas and each gets a leading '/'; the '|2' stays part of the first.
        assertArrayEquals(new String[] {"/1|2", "/3"}, own.getInterstitials(app));
        assertArrayEquals(new String[] {"/4"}, own.getNativeUnits(app));
        assertTrue(own.hasMultipleInterstitialIds(app));
    }
}
