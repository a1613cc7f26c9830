/*
 * Drives MainActivity's pages end to end in Robolectric. Each test installs fake packages or sends
 * battery broadcasts, opens a page by index, clicks its buttons and checks the texts, started
 * activities, toasts, alarms and recorded ad events that follow. Time moves by idling the main
 * looper; background work either runs inline through the AsyncTask executor override or is waited
 * for with real sleeps. The page indexes used are 0 booster, 1 battery saver, 2 cooler, 3 junk
 * cleaner, 4 threats, 5 app manager and 6 device info.
 */
package system.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import system.optimizer.activities.Cpu_Scanner;
import system.optimizer.activities.PowerModeExtremeInfoActivity;
import system.optimizer.activities.PowerModeSavingApplyActivity;
import system.optimizer.activities.MainActivity;
import system.optimizer.activities.Sacnning_Junk;
import system.optimizer.billing.PaywallActivity;
import system.optimizer.fragments.AppProblemsFragment;
import system.optimizer.fragments.AppManagerFragment;
import system.optimizer.fragments.BatterySaver;
import system.optimizer.fragments.CPUCooler;
import system.optimizer.fragments.DeviceInfoFragment;
import system.optimizer.fragments.JunkCleaner;
import system.optimizer.fragments.PhoneBooster;
import system.optimizer.helpers.AppSettings;
import system.optimizer.helpers.PowerSettings;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.problem.utils.RootDetector;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.services.MonitorShieldService;

public class PagesTest extends PageTestBase {
    /**
     * The temperature is given in tenths of a degree, so 310 reads as 31.0°C; the sticky broadcast
     * replaces the previous one, and the 10 ms idle delivers it to registered receivers.
     */
    private void sendTemperature(int tenths) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenths));
        idle(10);
    }

    @Test
    public void coolerOverheatsAt31AndCoolsThroughTheScanner() throws Exception {
        // One user app, so the cooler's list is expected to hold exactly one row.
        Fixtures.install("com.example.game", "Game", 1, 10, new String[0]);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CPUCooler cooler = page(main, 2, CPUCooler.class);
        sendTemperature(310);
        assertEquals("Overheated", text(cooler, R.id.showmain));
        assertEquals("31.0°C", text(cooler, R.id.batterytemp));
        assertEquals(1, ((RecyclerView) cooler.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        cooler.getView().findViewById(R.id.coolbutton).performClick();
        // The click only starts Cpu_Scanner; the page itself changes during the 2000 ms idle, when
        // Normal and 25.3°C replace the overheated reading.
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Cpu_Scanner.class.getName(), scan.getComponent().getClassName());
        idle(2000);
        assertEquals("Normal", text(cooler, R.id.showmain));
        assertEquals("25.3°C", text(cooler, R.id.batterytemp));

        // The scanner is built from the captured intent and given 10000 ms of looper time; by then
        // it must be finishing, have recorded a successful Cooldown interstitial and have started
        // MainActivity.
        Cpu_Scanner scanner = Robolectric.buildActivity(Cpu_Scanner.class, scan).setup().get();
        idle(10000);
        assertTrue(scanner.isFinishing());
        assertTrue(interstitialShown("Cooldown"));
        assertEquals(MainActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coolerThresholdIsThirtyAndCoolingLocksTheReading() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CPUCooler cooler = page(main, 2, CPUCooler.class);
        // 299 tenths is 29.9°C, just under the threshold, so the cool button only shows a toast;
        // 300 is 30.0°C and already counts as overheating, so the limit is inclusive.
        sendTemperature(299);
        assertFalse(MainActivity.isOverheating());
        cooler.getView().findViewById(R.id.coolbutton).performClick();
        assertEquals("CPU temperature is already normal", toast());
        sendTemperature(300);
        assertTrue(MainActivity.isOverheating());
        assertEquals("Overheated", text(cooler, R.id.showmain));
        MainActivity.resetTemperatureOverride();
        sendTemperature(450);
        assertFalse(MainActivity.isOverheating());
    }

    @Test
    public void junkCleanClearsTheFlagAndTheAlarmBringsItBack() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        JunkCleaner junk = page(main, 3, JunkCleaner.class);
        // The shown total ends in " MB"; once that is stripped, it must equal the junk extra
        // handed to the scanner.
        String total = text(junk, R.id.maintext).replace(" MB", "");
        junk.getView().findViewById(R.id.mainbutton).performClick();
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Sacnning_Junk.class.getName(), scan.getComponent().getClassName());
        assertEquals(total, scan.getStringExtra("junk"));
        idle(2000);
        // After 2000 ms the page reads Crystal clear and the junk flag is off, even though the
        // scanning activity has not been run.
        assertEquals("Crystal clear", text(junk, R.id.maintext));
        assertFalse(new AppSettings(app).isJunkOn());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The re-arm alarm must be due 600000 ms (ten minutes) from now, give or take 3000 ms for
        // the time the test took; firing it turns the junk flag back on.
        assertEquals(600000, alarm.triggerAtTime - System.currentTimeMillis(), 3000);
        alarms.fireAlarm(alarm);
        idle(10);
        assertTrue(new AppSettings(app).isJunkOn());

        // Only now is the scanning activity itself run, and within 5000 ms it finishes.
        Sacnning_Junk cleaning = Robolectric.buildActivity(Sacnning_Junk.class, scan).setup().get();
        idle(5000);
        assertTrue(cleaning.isFinishing());
    }

    @Test
    public void boostEndsTheUserAppsAndClearsTheFlag() throws Exception {
        // A single user app gives the count of 1 in "1 apps to close".
        Fixtures.install("com.example.chat", "Chat", 1, 10, new String[0]);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PhoneBooster booster = page(main, 0, PhoneBooster.class);
        assertEquals("1 apps to close", text(booster, R.id.secondarytext));
        booster.getView().findViewById(R.id.boostbutton).performClick();
        // The shadow ActivityManager keeps the package last passed to killBackgroundProcesses, so
        // this shows that the boost ended the installed app.
        assertEquals("com.example.chat", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("Optimized", text(booster, R.id.maintext));
        assertFalse(new AppSettings(app).isBoosterOn());
        // Calling startBoost again once the flag is off only shows the already-boosted toast.
        booster.startBoost();
        assertEquals("Phone is already boosted", toast());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why the
     * tests that use this helper set a 1000dp screen height.
     */
    private static View row(Fragment f, int position) {
        RecyclerView list = f.getView().findViewById(R.id.my_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AppManagerFragment appManager(ActivityController<MainActivity> main) throws Exception {
        // AsyncTask background work now runs inline on the calling thread, so a load finishes
        // inside the click or call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The install times and sizes differ so that each sort has its own order: newest first is
        // Mid(3000) Able(2000) Zed(1000), largest first is Zed(30) Able(20) Mid(10), and by name
        // it is Able Mid Zed.
        Fixtures.install("com.example.zed", "Zed", 1000, 30, new String[0]);
        Fixtures.install("com.example.mid", "Mid", 3000, 10, new String[0]);
        Fixtures.install("com.example.able", "Able", 2000, 20, new String[0]);
        AppManagerFragment manager = page(main, 5, AppManagerFragment.class);
        idle(100);
        return manager;
    }

    private static String titles(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.my_recycler_view);
        // The titles are joined with spaces and the trailing space is trimmed, giving for example
        // "Mid Able Zed".
        String titles = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles += ((TextView) row(f, i).findViewById(R.id.title)).getText() + " ";
        }
        return titles.trim();
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row laid out
    public void appManagerUninstallsTheTwoCheckedApps() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppManagerFragment manager = appManager(main);
        assertEquals("Mid Able Zed", titles(manager));
        // Rows 0 and 1 are checked, and row 2 is checked and then unchecked, so the count is 2 and
        // a second click is shown to undo the first.
        row(manager, 0).findViewById(R.id.checkbox).performClick();
        row(manager, 1).findViewById(R.id.checkbox).performClick();
        row(manager, 2).findViewById(R.id.checkbox).performClick();
        row(manager, 2).findViewById(R.id.checkbox).performClick();
        assertEquals("Uninstall (2)", text(manager, R.id.uninstall));

        manager.getView().findViewById(R.id.uninstall).performClick();
        ShadowActivity shadowMain = shadowOf(main.get());
        Set<String> uninstalled = new HashSet<>();
        ShadowActivity.IntentForResult uninstall;
        // Each uninstall request is answered as the system would answer it: the package is removed
        // from the shadow package manager before RESULT_OK is returned, so a reload no longer
        // finds it. The loop ends when no request is left.
        while ((uninstall = shadowMain.getNextStartedActivityForResult()) != null) {
            assertEquals("android.intent.action.UNINSTALL_PACKAGE", uninstall.intent.getAction());
            uninstalled.add(uninstall.intent.getDataString());
            shadowOf(app.getPackageManager()).deletePackage(uninstall.intent.getData().getSchemeSpecificPart());
            shadowMain.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        }
        // Compared as a set, so the requests may arrive in any order.
        assertEquals(new HashSet<>(Arrays.asList("package:com.example.mid", "package:com.example.able")), uninstalled);
        idle(100);
        assertEquals("Zed", titles(manager));
        assertTrue(interstitialShown("AppManager"));
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row laid out
    public void appManagerSortsByDateSizeAndName() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppManagerFragment manager = appManager(main);
        ImageButton sort = manager.getView().findViewById(R.id.sort);
        // The sort button's icon shows the current order; each click moves from date to size to
        // name and back to date, and reloads the list.
        assertEquals(R.drawable.sort_date, shadowOf(sort.getDrawable()).getCreatedFromResId());
        sort.performClick();
        idle(100);
        assertEquals("Zed Able Mid", titles(manager));
        assertEquals(R.drawable.sort_size, shadowOf(sort.getDrawable()).getCreatedFromResId());
        sort.performClick();
        idle(100);
        assertEquals("Able Mid Zed", titles(manager));
        assertEquals(R.drawable.sort_name, shadowOf(sort.getDrawable()).getCreatedFromResId());
        sort.performClick();
        idle(100);
        assertEquals("Mid Able Zed", titles(manager));
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row laid out
    public void appManagerReloadsFollowTheInstalledApps() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppManagerFragment manager = appManager(main);
        // This is the first checkbox view in the page; the count of 3 shows that this click
        // checked every app.
        manager.getView().findViewById(R.id.checkbox).performClick();
        idle(100);
        assertEquals("Uninstall (3)", text(manager, R.id.uninstall));
        // Clicking a row itself asks at once to uninstall that one app, here Mid at position 0.
        row(manager, 0).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals("package:com.example.mid", uninstall.intent.getDataString());
        shadowOf(app.getPackageManager()).deletePackage("com.example.mid");
        shadowOf(main.get()).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("Able Zed", titles(manager));
        assertEquals("Uninstall (2)", text(manager, R.id.uninstall));

        // The shown list changes when the load binds the new one, not while it loads.
        List<Runnable> loads = new ArrayList<>();
        // Loads are now queued instead of run, so the test decides when the background part runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(app.getPackageManager()).deletePackage("com.example.able");
        manager.setUserVisibleHint(true);
        loads.get(0).run();
        RecyclerView list = manager.getView().findViewById(R.id.my_recycler_view);
        // The background part has run, yet the list still shows 2 rows; it drops to Zed only after
        // the idle, when the result is bound on the main looper.
        assertEquals(2, list.getAdapter().getItemCount());
        idle(100);
        assertEquals("Zed", titles(manager));

        // Left while loading, then back: the list is loaded again.
        manager.setUserVisibleHint(true);
        // The queued load is never run while the activity is stopped; because the executor is
        // switched back to inline before the restart, the load started on return completes, so the
        // progress bar must be gone and the list current.
        main.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.restart().resume();
        idle(100);
        assertEquals(View.GONE, manager.getView().findViewById(R.id.progressBar).getVisibility());
        assertEquals("Zed", titles(manager));
    }

    @Test
    public void deviceInfoShowsTheSystemAndRefreshesTheCpuWhileShown() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceInfoFragment info = page(main, 6, DeviceInfoFragment.class);
        // Each expected value is computed at test time from the same helpers and platform values,
        // so these checks do not depend on fixed numbers.
        assertEquals("Android " + Build.VERSION.RELEASE, text(info, R.id.tv_system_os_version));
        assertEquals(RootDetector.isRooted() ? "Rooted" : "Not rooted", text(info, R.id.tv_root_state));
        assertEquals(AppLabels.formatSize(AppLabels.getTotalStorage() - AppLabels.getFreeStorage()), text(info, R.id.tv_info_storage));
        assertEquals(AppLabels.formatSize(AppLabels.getTotalMemory(app) - AppLabels.getFreeMemory(app)), text(info, R.id.tv_info_ram));
        // The CPU is sampled (360 ms each time) on a thread of its own, not on the main thread.
        boolean sampledAside = false;
        // Up to 300 checks 10 ms apart, about 3 s; the test thread itself is asleep in
        // Thread.sleep, so a readCpuUsage frame found in any stack must belong to another thread.
        for (int i = 0; i < 300 && !sampledAside; i++) {
            Thread.sleep(10);
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                sampledAside |= Arrays.toString(stack).contains("readCpuUsage");
            }
        }
        assertTrue(sampledAside);
        // 1500 ms gives a sample time to finish and post its result, and the idle then applies it,
        // so the text is a whole percentage such as 37%.
        Thread.sleep(1500);
        idle(10);
        assertTrue(text(info, R.id.tv_info_cpu).matches("\\d+%"));

        // Shown again, then destroyed while shown: no timer refreshes the page after that.
        TextView cpu = info.getView().findViewById(R.id.tv_info_cpu);
        // The page is shown again while already shown and then destroyed, after which every
        // refresh timer that was started must have stopped.
        info.setUserVisibleHint(true);
        main.pause().stop().destroy();
        Thread.sleep(500); // a sample under way when the timers stop
        idle(10);
        // A marker text: if any timer still ran, the next sample would overwrite it within the
        // 1500 ms wait.
        cpu.setText("-");
        Thread.sleep(1500);
        idle(10);
        assertEquals("-", cpu.getText().toString());
    }

    @Test
    public void batterySaverShowsTheLevelAndOpensTheModes() {
        // Level 50 of scale 100 gives 50%; it is sent before the activity starts so that the
        // sticky value is already there when the page reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BatterySaver saver = page(main, 1, BatterySaver.class);
        assertEquals("50%", text(saver, R.id.batterylevel));
        // At 50% the page shows an estimate of 12 h 0 m, and the extreme mode screen later gets 30
        // h against 12 h for normal mode.
        assertEquals("12 h 0 m remaining", text(saver, R.id.timeremaining));
        assertEquals("Normal mode", text(saver, R.id.currentmode));
        saver.getView().findViewById(R.id.mode_saving).performClick();
        assertEquals(PowerModeSavingApplyActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        saver.getView().findViewById(R.id.mode_extreme).performClick();
        Intent extreme = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PowerModeExtremeInfoActivity.class.getName(), extreme.getComponent().getClassName());
        assertEquals("30 h", extreme.getStringExtra("hour"));
        assertEquals("12 h", extreme.getStringExtra("hournormal"));
        // After setMode(2) the label reads the extreme mode text, but only once the activity has
        // been paused and resumed.
        new PowerSettings(app).setMode(2);
        main.pause().resume();
        assertEquals("Extreme power saving mode", text(saver, R.id.currentmode));
    }

    @Test
    public void threatsPageShowsTheLastScanAndOpensTheScanAndThePaywall() throws Exception {
        // The shield is bound before MainActivity exists and with PersistentState cleared, so the
        // page starts with no scan recorded.
        MonitorShieldService shield = Fixtures.bindShield();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppProblemsFragment threats = page(main, 4, AppProblemsFragment.class);
        assertEquals("Run a first scan to check for threats", text(threats, R.id.tv_scan_status));
        // A package with no label and one activity named as an ad activity; scanning it makes the
        // status report exactly one issue.
        Fixtures.install("com.ads.game", null, 0, 0, new String[]{"com.google.android.gms.ads.AdActivity"});
        shield.scanInstalledPackages();
        idle(10);
        // The expected time puts a non-breaking space between the date and the time, matching the
        // status text exactly.
        String time = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm").format(new Date(shield.getLastScanTime()));
        assertEquals("Last scan: " + time + "\nIssues found: 1", text(threats, R.id.tv_scan_status));

        threats.getView().findViewById(R.id.btScan).performClick();
        assertEquals(ScanningActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Turning the monitor on opens the paywall instead, and the title still reads off.
        threats.getView().findViewById(R.id.btMonitorEnable).performClick();
        assertEquals(PaywallActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Threat monitoring is off", text(threats, R.id.tv_monitor_title));
    }
}
