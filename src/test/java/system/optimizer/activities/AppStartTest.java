/*
 * Runs the app's start path under Robolectric: the splash consent choices, the main screen, the
 * reminder, the drawer monitoring switch, the alarm notification and the install deep link. Each
 * test builds its activities fresh after setUp has reset the static singletons and the recorded
 * analytics events, so results depend only on that test's steps. Outcomes are read from the shadow
 * application's queues of started activities and services, from the recorded YandexMetrica events
 * and from AppSettings. The helpers take entries off these queues as they read them, so each
 * assert sees only what happened since the last read.
 */
package system.optimizer.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.*;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.adapty.Adapty;
import com.adapty.api.entity.purchaserInfo.model.PurchaserInfoModel;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.fentavik.SmartManager;
import org.fentavik.ads.services.SmartInterstitialInternalService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import system.optimizer.R;
import system.optimizer.billing.AdFreePrefs;
import system.optimizer.billing.PaywallActivity;
import system.optimizer.billing.SubscriptionManager;
import system.optimizer.helpers.AppSettings;
import system.optimizer.problems.services.MonitoringService;
import system.optimizer.receivers.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** A fresh process's state, and the host's part for the app's bound services. */
    @Before
    public void setUp() throws Exception {
        // The instance fields are private, so reflection sets them to null; the app then creates
        // new singletons as a new process would.
        for (Class<?> c : new Class<?>[] {SubscriptionManager.class, SmartInterstitialInternalService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The billing code gets an empty purchaser info instead of whatever an earlier test set.
        Adapty.setTestPurchaserInfo(new PurchaserInfoModel(Collections.emptyMap()));
        SmartManager.trackingEnabled = false;
        // event reads this list, so clearing it keeps events from earlier tests out.
        YandexMetrica.events.clear();
        bindShield();
        // Registers the interstitial service's binder for its ComponentName, so the app's
        // bindService connects to it as the host would.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SmartInterstitialInternalService.class),
                Robolectric.setupService(SmartInterstitialInternalService.class).onBind(null));
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task due within that
     * time.
     */
    private static void waitLooper(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String nextActivity() {
        // Takes the next queued start off the queue; it returns null when nothing was started, so
        // tests can assert that nothing opened.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean monitoringStarted() {
        // Checks every service start recorded since the last clear, not only the latest one.
        return shadowOf(app()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(MonitoringService.class.getName()));
    }

    private static Map<String, Object> event(String name) {
        // Returns the attributes of the first event recorded with that name, or null if there is
        // none.
        for (Map.Entry<String, Map<String, Object>> e : YandexMetrica.events)
            if (e.getKey().equals(name))
                return e.getValue();
        return null;
    }

    private static Splash splash() {
        // Each call builds a new Splash through setup and then idles, so work posted during
        // creation has run.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        return splash;
    }

    private static ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    @Test
    public void newUserChoosingAdsGoesThroughTheInterstitialToTheMainScreen() {
        Splash splash = splash();
        assertTrue(splash.findViewById(R.id.groupConsent).isShown());
        splash.findViewById(R.id.btnContinueWithAds).performClick();
        // After one second the consent is stored and the splash content shows. The further nine
        // seconds, ten in all, let the launch interstitial attempt run and the splash move on.
        waitLooper(1);
        assertFalse(new AppSettings(app()).isConsentPending());
        assertTrue(splash.findViewById(R.id.groupSplash).isShown());
        waitLooper(9);
        assertEquals("launch", event("AdShowTry").get("feature"));
        assertEquals(Boolean.TRUE, event("AdShowTry").get("success"));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(splash.isFinishing());

        MainActivity main = main(new Intent()).get();
        // The seven tabs and seven pages must stay in step.
        assertEquals(7, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(7, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        // Building the main screen a second time must leave the same default handler in place, so
        // creating it again neither replaces nor wraps the handler installed the first time.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        main(new Intent());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void proChoiceOpensThePaywall() {
        Splash splash = splash();
        splash.findViewById(R.id.btnContinueWithPro).performClick();
        idle();
        assertEquals(PaywallActivity.class.getName(), nextActivity());
        // The paywall opened from the splash records its source as initial.
        assertEquals("initial", SubscriptionManager.getSource());
    }

    @Test
    public void adFreeUserAnswersTheMonitoringPromptAndReachesTheMainScreenWithoutAnAd() {
        // Ad-free is set before the splash is built, so it takes the path with the monitoring
        // prompt and no ad.
        AdFreePrefs.setAdFree(app(), true);
        Splash splash = splash();
        splash.findViewById(R.id.btnContinueWithAds).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(monitoringStarted());
        waitLooper(5);
        assertEquals(MainActivity.class.getName(), nextActivity());
        // No AdShowTry event means no interstitial was even attempted.
        assertNull(event("AdShowTry"));
    }

    @Test
    public void mainScreenShowsThePagesBannerTemperatureAndSetsTheReminderAlarm() {
        // The CurrentFragment extra selects page 3, and the tab and the title follow it.
        MainActivity main = main(new Intent().putExtra("CurrentFragment", 3)).get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(main.getString(R.string.junk_cleaner), ((TextView) main.findViewById(R.id.name)).getText().toString());
        // The banner ad must be the first child of the main layout.
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AdView);

        // The sticky battery broadcast reaches the receiver the main screen registered, and this
        // temperature must make it report overheating.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
        idle();
        assertTrue(MainActivity.isOverheating());

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 3 * 60 * 60 * 1000 is 10 800 000 ms, a repeat every three hours, and the alarm's saved
        // intent targets AlarmReceiver.
        assertEquals(3 * 60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderKeepsFreeOrOpensThePaywall() {
        for (int button : new int[] {R.id.btnKeepFreeVersion, R.id.btnUpgrade}) {
            // Clearing this preferences file resets the stored reminder choice, so the reminder
            // shows again on each pass.
            app().getSharedPreferences("jdoe", Context.MODE_PRIVATE).edit().clear().commit();
            MainActivity main = main(new Intent()).get();
            // The reminder appears only after the main screen has been up for a while; two seconds
            // are enough here.
            waitLooper(2);
            View reminder = main.findViewById(R.id.no_ads_dialog);
            assertTrue(reminder.isShown());
            main.findViewById(button).performClick();
            waitLooper(1);
            assertEquals(View.GONE, reminder.getVisibility());
            assertFalse(new AppSettings(app()).shouldShowNoAdsReminder());
            // Upgrade opens the paywall; keeping the free version opens nothing.
            assertEquals(button == R.id.btnUpgrade ? PaywallActivity.class.getName() : null, nextActivity());
        }
    }

    @Test
    public void drawerSwitchStartsMonitoringForAdFreeUsersAndOpensThePaywallForOthers() {
        for (boolean adFree : new boolean[] {false, true}) {
            AdFreePrefs.setAdFree(app(), adFree);
            MainActivity main = main(new Intent()).get();
            // Starts made while the main screen was created are cleared, so the asserts see only
            // what the switch caused.
            shadowOf(app()).clearNextStartedActivities();
            shadowOf(app()).clearStartedServices();
            Switch monitoring = main.findViewById(R.id.nav_switch_active_monitoring);
            monitoring.setChecked(true);
            idle();
            assertEquals(adFree, monitoringStarted());
            // For a user who isn't ad-free the switch goes back to off and the paywall opens
            // instead of monitoring.
            assertEquals(adFree, monitoring.isChecked());
            assertEquals(adFree ? null : PaywallActivity.class.getName(), nextActivity());
        }
    }

    @Test
    public void alarmNotificationOpensTheActionsDialogAndEachActionStartsItsPage() {
        new AlarmReceiver().onReceive(app(), new Intent());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<MainActivity> main = main(new Intent());
        ViewPager pager = main.get().findViewById(R.id.pager);
        int[] actions = {R.id.action_boost, R.id.action_cooldown, R.id.action_junk};
        int[] pages = {0, 2, 3};
        String[] screens = {null, Cpu_Scanner.class.getName(), Sacnning_Junk.class.getName()};
        for (int i = 0; i < 3; i++) {
            shadowOf(app()).clearNextStartedActivities();
            // The notification's intent is sent again to the running main screen through pause,
            // newIntent and resume, which opens the actions dialog on each pass.
            main.pause().newIntent(open).resume();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(actions[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(pages[i], pager.getCurrentItem());
            // Boost only selects page 0, while cool-down and junk also start Cpu_Scanner and
            // Sacnning_Junk on pages 2 and 3.
            assertEquals(screens[i], nextActivity());
        }
        // After the boost action has been used, the booster setting must still be off.
        assertFalse(new AppSettings(app()).isBoosterOn());
    }

    @Test
    public void deepLinkRedirectsWithItsParametersOrFallsBack() {
        Uri link = Uri.parse("system.optimizer://install?url=https%3A%2F%2Fland.example%2Fp%3Fa%3D1&source=fb&click=7");
        Robolectric.buildActivity(InstallHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent redirect = shadowOf(app()).getNextStartedActivity();
        // The url parameter is decoded and the link's other parameters are added to it with &,
        // since it already has a query.
        assertEquals("https://land.example/p?a=1&source=fb&click=7", redirect.getData().toString());
        assertEquals(Boolean.TRUE, event("UserRedirect").get("success"));

        // A link without url, or one whose url is a file URL, redirects to the fixed fallback host
        // instead and logs the redirect as failed.
        for (String fallback : new String[] {"system.optimizer://install", "system.optimizer://install?url=file%3A%2F%2F%2Fsdcard%2Fp.html"}) {
            YandexMetrica.events.clear();
            Robolectric.buildActivity(InstallHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback))).setup();
            assertEquals("redirect.example", shadowOf(app()).getNextStartedActivity().getData().getHost());
            assertEquals(Boolean.FALSE, event("UserRedirect").get("success"));
        }
    }
}
