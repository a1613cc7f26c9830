/*
 * Exercises SubscriptionManager through its singleton under Robolectric. Each test builds a
 * screen, gets the manager and calls idle() so the store's loading completes. It then checks the
 * ad-free flag in AdFreePrefs, the paywall texts and the analytics events recorded in
 * YandexMetrica.events. setUp resets the static singleton, the purchaser info, the recorded events
 * and SmartManager.trackingEnabled, so every test starts with an uninitialized manager. Private
 * callbacks such as onAccessLevelsLoaded and onPaywallsLoaded are invoked by reflection through
 * call(), which feeds store answers to the manager directly.
 */
package system.optimizer.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.adapty.Adapty;
import com.adapty.api.AdaptyError;
import com.adapty.api.AdaptyErrorCode;
import com.adapty.api.entity.paywalls.PaywallModel;
import com.adapty.api.entity.paywalls.PeriodUnit;
import com.adapty.api.entity.paywalls.ProductModel;
import com.adapty.api.entity.purchaserInfo.model.AccessLevelInfoModel;
import com.adapty.api.entity.purchaserInfo.model.PurchaserInfoModel;
import com.android.billingclient.api.SkuDetails;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.fentavik.SmartManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import system.optimizer.R;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void setUp() throws Exception {
        // Clears the private static singleton so getInstance builds a fresh manager. Without this,
        // a manager initialized by an earlier test would be reused and isInitialized would already
        // be true.
        Field instance = SubscriptionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Purchaser info with no access levels makes the default user a new, unpaid one.
        Adapty.setTestPurchaserInfo(new PurchaserInfoModel(Collections.emptyMap()));
        YandexMetrica.events.clear();
        // trackingEnabled is read back as the ads-off signal, so it must start false for the later
        // assertions to mean anything.
        SmartManager.trackingEnabled = false;
    }

    /** Calls a private method of the manager (or, with a null target, a static one). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Matches by name only and invokes the first declared method found, so overloads are not
        // told apart and the arguments must fit that method's parameters. A null target calls a
        // static method, and a missing name throws NoSuchMethodException.
        for (Method m : SubscriptionManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The subscription's events (not the screen starts, nor the tracking's that its start reports on its own thread). */
    private static List<String> events() {
        // Keeps only names starting with SUBS_ or billing_, in recorded order, so tests can
        // compare the exact sequence.
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : YandexMetrica.events)
            if (e.getKey().startsWith("SUBS_") || e.getKey().startsWith("billing_"))
                names.add(e.getKey());
        return names;
    }

    private static SubscriptionManager ready(Activity activity) {
        // getInstance only starts loading; after idle() the loading callbacks have run and the
        // manager is initialized.
        SubscriptionManager manager = SubscriptionManager.getInstance(activity);
        idle();
        return manager;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSeesTheStoresOfferAndContinueReachesBillingUnpaid() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SubscriptionManager manager = SubscriptionManager.getInstance(screen);
        // The manager is not initialized until the looper has run the store's answer.
        assertFalse(manager.isInitialized());
        idle();
        assertTrue(manager.isInitialized());
        assertFalse(AdFreePrefs.isAdFree(app()));

        // showPaywall starts PaywallActivity from the given screen; the test takes that intent and
        // builds the activity from it.
        manager.showPaywall("test");
        Intent next = shadowOf(screen).getNextStartedActivity();
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class, next).setup().get();
        // With no products loaded, the texts fall back to the default_price, default_period and
        // trialPeriod resources.
        String price = app().getString(R.string.default_price), period = app().getString(R.string.default_period);
        assertEquals(app().getString(R.string.subs_rules, app().getString(R.string.trialPeriod), price, period),
                text(paywall, R.id.agree));
        assertEquals(app().getString(R.string.subs_descr, price, period), text(paywall, R.id.policy));

        // Continue with billing unsupported leaves the flag unset and reports
        // billing_3_not_supported between continue and close.
        paywall.findViewById(R.id.StartBtn).performClick();
        idle();
        assertFalse(AdFreePrefs.isAdFree(app()));
        paywall.findViewById(R.id.close).performClick();
        assertTrue(paywall.isFinishing());
        assertEquals(List.of("SUBS_products_loaded", "SUBS_paywall_show", "SUBS_paywall_continue", "billing_3_not_supported",
                "SUBS_paywall_close"), events());
    }

    @Test
    public void standardLevelSetsOrClearsTheFlagAndAnErrorLeavesIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An active "standard" level makes the user ad-free and sets trackingEnabled.
        Adapty.setTestPurchaserInfo(new PurchaserInfoModel(Map.of("standard", new AccessLevelInfoModel(true))));
        SubscriptionManager manager = ready(screen);
        assertTrue(manager.isInitialized());
        assertTrue(AdFreePrefs.isAdFree(app()));
        assertTrue(SmartManager.trackingEnabled); // ads off

        // A null purchaser with an error leaves the previously stored flag unchanged.
        call(manager, "onAccessLevelsLoaded", null, new AdaptyError("network", AdaptyErrorCode.BILLING_UNAVAILABLE));
        idle();
        assertTrue(AdFreePrefs.isAdFree(app()));

        // setUp resets the singleton but not AdFreePrefs, so the flag is still true here; the
        // false that follows shows an inactive level clears it.
        setUp();
        Adapty.setTestPurchaserInfo(new PurchaserInfoModel(Map.of("standard", new AccessLevelInfoModel(false))));
        ready(screen);
        assertFalse(AdFreePrefs.isAdFree(app()));
        assertFalse(SmartManager.trackingEnabled);
    }

    @Test
    public void whenInitializedWaitsForTheStoreOrRunsAtOnce() {
        SubscriptionManager manager = SubscriptionManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> runs = new ArrayList<>();
        // Queued before initialization and run once the store answers. After initialization the
        // runnable runs at once, so "after" follows "before".
        manager.whenInitialized(() -> runs.add("before"));
        assertEquals(List.of(), runs);
        idle();
        manager.whenInitialized(() -> runs.add("after"));
        assertEquals(List.of("before", "after"), runs);
    }

    @Test
    public void offerTextFollowsTheProductsTrialAndAFailedPurchaseKeepsTheFlag() throws Exception {
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        SubscriptionManager manager = ready(paywall);
        List<PaywallModel> paywalls = List.of(new PaywallModel("default"));
        // PeriodUnit.W gives the "week" period text. The trial length and price come from the
        // SkuDetails JSON: freeTrialPeriod P7D becomes "7" and price "$2.99".
        ProductModel.ProductSubscriptionPeriodModel week = new ProductModel.ProductSubscriptionPeriodModel(PeriodUnit.W);
        call(manager, "onPaywallsLoaded", paywalls, List.of(new ProductModel("sku", "v", "2.99", week,
                new SkuDetails("{\"price\":\"$2.99\",\"freeTrialPeriod\":\"P7D\"}"))), null);
        assertEquals(app().getString(R.string.subs_rules, "7", "$2.99", "week"), text(paywall, R.id.agree));
        // Without freeTrialPeriod the paywall switches to the subs_rules_no_trial text, which has
        // no trial argument.
        call(manager, "onPaywallsLoaded", paywalls, List.of(new ProductModel("sku", "v", "2.99", week,
                new SkuDetails("{\"price\":\"$2.99\"}"))), null);
        assertEquals(app().getString(R.string.subs_rules_no_trial, "$2.99", "week"), text(paywall, R.id.agree));

        // The purchase fails because billing is not supported, so the flag stays false.
        paywall.findViewById(R.id.StartBtn).performClick();
        idle();
        assertTrue(events().contains("billing_3_not_supported"));
        assertFalse(AdFreePrefs.isAdFree(app()));
    }

    @Test
    public void loadTimeBucketsAreLowerInclusive() throws Exception {
        // Each ms value is paired with the bucket at the same index. Bounds are lower-inclusive:
        // 99 gives "<100ms", while 100 already gives "<300ms", 2000 gives "2-3s" and 5000 gives
        // ">5s"; 0 gives "No wait".
        long[] ms = {0, 99, 100, 450, 600, 1999, 2000, 4999, 5000};
        String[] buckets = {"No wait", "<100ms", "<300ms", "300-600ms", "0.6-1s", "1-2s", "2-3s", "3-5s", ">5s"};
        for (int i = 0; i < ms.length; i++)
            assertEquals(buckets[i], call(null, "formatLoadTime", ms[i]));
    }
}
