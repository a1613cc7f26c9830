/*
 * Checks the power-mode screens end to end under Robolectric by running each screen, then reading
 * its effects back. The effects are read from system settings, the shadow Bluetooth and Wi-Fi
 * services, the mode PowerSettings stores and the next activity the screen started. Tests chain
 * screens as a user would: the intent one screen starts is asserted, then that screen is built
 * fresh. Values a mode saves before changing settings must outlast that screen, because the
 * normal-mode screen built later in the same test restores them.
 */
package system.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import system.optimizer.activities.MainActivity;
import system.optimizer.activities.PowerModeExtremeApplyActivity;
import system.optimizer.activities.PowerModeExtremeInfoActivity;
import system.optimizer.activities.PowerModeNormalApplyActivity;
import system.optimizer.activities.PowerModeSavingApplyActivity;
import system.optimizer.activities.PowerSaverExtremeHomeScreenActivity;
import system.optimizer.activities.SelectAppActivity;
import system.optimizer.helpers.ButtonPrefs;
import system.optimizer.helpers.PowerSettings;

public class PowerModesTest extends PageTestBase {
    /**
     * These fields are built when JUnit creates the test instance, from the application
     * PageTestBase provides. The Bluetooth and Wi-Fi objects read the same shadow state the
     * activities change.
     */
    private final ContentResolver resolver = app.getContentResolver();
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Builds the screen through create, start and resume with the given intent (null gives a
     * default one), then idles for ms so work the screen posted can run before the caller asserts.
     */
    private Activity run(Class<? extends Activity> screen, Intent intent, long ms) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(ms);
        return activity;
    }

    /**
     * Removes the next started intent from the activity's queue and returns its target class; if
     * nothing was started, getNextStartedActivity returns null and the test fails here.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savingModeAppliesItsSettingsAndNormalRestoresThem() throws Exception {
        // The starting values differ from what saving mode sets, so the later asserts show both
        // that saving changed them and that normal mode put back exactly these, such as rotation 1
        // and brightness 200.
        Settings.System.putInt(resolver, "accelerometer_rotation", 1);
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
        Settings.System.putInt(resolver, "screen_brightness", 200);
        ContentResolver.setMasterSyncAutomatically(true);
        bluetooth.enable();
        wifi.setWifiEnabled(true);

        Activity saving = run(PowerModeSavingApplyActivity.class, null, 8000);
        assertEquals(0, Settings.System.getInt(resolver, "accelerometer_rotation"));
        assertEquals(30, Settings.System.getInt(resolver, "screen_brightness"));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(bluetooth.isEnabled());
        // Saving mode leaves Wi-Fi on; in these tests only extreme mode turns it off.
        assertTrue(wifi.isWifiEnabled());
        // The stored mode is 1 after saving, 2 after extreme and back to 0 after normal.
        assertEquals(1, new PowerSettings(app).getMode());
        assertTrue(interstitialShown("PowerSaving"));
        assertEquals(MainActivity.class.getName(), next(saving));
        assertTrue(saving.isFinishing());

        // Runs against the settings saving left behind, so it passes only if the values from
        // before saving were kept.
        Activity normal = run(PowerModeNormalApplyActivity.class, null, 8000);
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation"));
        assertEquals(200, Settings.System.getInt(resolver, "screen_brightness"));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(bluetooth.isEnabled());
        assertEquals(0, new PowerSettings(app).getMode());
        assertEquals(MainActivity.class.getName(), next(normal));
    }

    @Test
    public void extremeModeTurnsWifiOffAndItsHomeScreenTakesAPickedApp() {
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
        Settings.System.putInt(resolver, "screen_brightness", 120);
        wifi.setWifiEnabled(true);
        // Worked gain: 30 h 5 m is 1805 minutes and 12 h 40 m is 760, so the difference of 1045
        // minutes is shown as +17 h 25 m.
        Activity info = run(PowerModeExtremeInfoActivity.class, new Intent().putExtra("hour", "30 h").putExtra("minutes", "5 m")
                .putExtra("hournormal", "12 h").putExtra("minutesnormal", "40 m"), 7000);
        assertEquals("(+17 h 25 m)", ((TextView) info.findViewById(R.id.addedtime)).getText().toString());
        // Applying must hand over to the extreme apply screen rather than change settings itself.
        info.findViewById(R.id.applied).performClick();
        assertEquals(PowerModeExtremeApplyActivity.class.getName(), next(info));

        Activity apply = run(PowerModeExtremeApplyActivity.class, null, 7000);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(20, Settings.System.getInt(resolver, "screen_brightness", -1));
        assertEquals(2, new PowerSettings(app).getMode());
        assertEquals(PowerSaverExtremeHomeScreenActivity.class.getName(), next(apply));

        // A sticky broadcast is also delivered to receivers registered later, so the home screen
        // built next reads level 50 when it is created.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        ActivityController<PowerSaverExtremeHomeScreenActivity> home = Robolectric.buildActivity(PowerSaverExtremeHomeScreenActivity.class).setup();
        assertEquals("About 30 h remaining", ((TextView) home.get().findViewById(R.id.timeremaning)).getText().toString());
        home.get().findViewById(R.id.add_map).performClick();
        Intent select = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SelectAppActivity.class.getName(), select.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectAppActivity.class, select).setup().get();
        ListView list = picker.findViewById(R.id.app_list);
        // Picks the list item at position 6; the later asserts require that add_map then launches
        // a dial intent.
        list.performItemClick(null, 6, 6);
        assertTrue(picker.isFinishing());
        // Pausing and resuming, then recreating, check that the pick is loaded again both on
        // resume and in a new activity instance.
        home.pause().resume();
        home.get().findViewById(R.id.add_map).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home.get()).getNextStartedActivity().getAction());
        home.recreate();
        home.get().findViewById(R.id.add_map).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home.get()).getNextStartedActivity().getAction());
        // With checkActivities(true) Robolectric throws ActivityNotFoundException for intents
        // nothing resolves, so the toast asserted next is how the home screen handles a button
        // whose app can't be started.
        new ButtonPrefs(app).edit().putInt("button5", 2).apply();
        shadowOf(app).checkActivities(true);
        home.get().findViewById(R.id.add_playstore).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textView1);
        assertEquals("Please install a calculator application", toast.getText().toString());

        // Disable, clicked after dots, must go through the normal apply screen, which turns Wi-Fi
        // back on and restores the automatic brightness mode set at the start.
        home.get().findViewById(R.id.dots).performClick();
        home.get().findViewById(R.id.disable).performClick();
        assertEquals(PowerModeNormalApplyActivity.class.getName(), next(home.get()));
        run(PowerModeNormalApplyActivity.class, null, 8000);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, Settings.System.getInt(resolver, "screen_brightness_mode", -1));
    }

    @Test
    public void writeSettingsIsAskedFirstAndRefusalGoesBackToMain() {
        // Denies the app the write-settings op, so the saving screen must ask before it touches
        // any setting.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Activity saving = run(PowerModeSavingApplyActivity.class, null, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent ask = shadowOf(saving).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // A cancelled result from the system settings page sends the user to the main screen and
        // leaves the stored mode at 0, so nothing was applied.
        shadowOf(saving).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), next(saving));
        assertEquals(0, new PowerSettings(app).getMode());
    }

    @Test
    public void extremeInfoFallsBackToFourHoursSevenMinutes() {
        // With no extras at all the info screen shows a fixed gain of 4 h 7 m.
        Activity noExtras = run(PowerModeExtremeInfoActivity.class, null, 0);
        assertEquals("(+4 h 7 m)", ((TextView) noExtras.findViewById(R.id.addedtime)).getText().toString());
        // Equal times give no gain, and the detail line then shows the same fallback instead of
        // zero.
        Activity noGain = run(PowerModeExtremeInfoActivity.class, new Intent().putExtra("hour", "3 h").putExtra("minutes", "0 m")
                .putExtra("hournormal", "3 h").putExtra("minutesnormal", "0 m"), 0);
        assertEquals("Extends battery life up to 4h 7m", ((TextView) noGain.findViewById(R.id.addedtimedetail)).getText().toString());
        // Worked loss: 180 minutes minus 325 is -145, shown with its sign as -2 h 25 m, so a
        // negative difference is not replaced by the fallback.
        Activity loss = run(PowerModeExtremeInfoActivity.class, new Intent().putExtra("hour", "3 h").putExtra("minutes", "0 m")
                .putExtra("hournormal", "5 h").putExtra("minutesnormal", "25 m"), 0);
        assertEquals("(-2 h 25 m)", ((TextView) loss.findViewById(R.id.addedtime)).getText().toString());
    }
}
