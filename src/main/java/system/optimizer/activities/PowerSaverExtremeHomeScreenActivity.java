/*
 * Runs a stripped-down home screen with eight configurable shortcut slots, a battery readout and a
 * small overflow menu. Each slot holds an integer code in the ButtonPrefs store: -1 means empty,
 * and 0 to 9 select one of ten launch actions. performShortcutAction and refreshShortcutIcons must
 * map the same code to the same action and icon. onCreate wires the views, registers a battery
 * receiver that rewrites two text views on each update, and attaches the click handlers. Flows
 * that return later, the contact pick and the camera permission request, finish in
 * onActivityResult and onRequestPermissionsResult under request code 1.
 */
package system.optimizer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import system.optimizer.R;
import system.optimizer.helpers.ButtonPrefs;
import system.optimizer.helpers.ToastHelper;

public class PowerSaverExtremeHomeScreenActivity extends Activity {

    /**
     * Overflow panel holding the disable and reset entries. It is hidden again whenever a shortcut
     * is tapped or a reset runs.
     */
    LinearLayout contextMenu;
    /**
     * One view per shortcut slot, indexed 0 to 7 like the slots in shortcutStore. The loops below
     * hard-code 8 to match this length.
     */
    ImageView[] shortcutIcons = new ImageView[8];
    TextView resetText;
    /**
     * Persists the action code of each slot; created in onCreate, so nothing may read it before
     * then.
     */
    ButtonPrefs shortcutStore;
    TextView batteryRemainingText;
    ImageView menuDots;
    TextView timeRemainingText;
    TextView disableText;
    /**
     * Registered for the sticky BATTERY_CHANGED broadcast, so it fires once with the current state
     * right after registration and again on each change. Both text views must already be found,
     * because onCreate registers it after the findViewById calls.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint({"SetTextI18n"})
        public void onReceive(Context context, Intent intent) {
            // Treated as a percentage without reading the scale extra; a missing extra reads as 0
            // and lands in the lowest bucket.
            int level = intent.getIntExtra("level", 0);
            PowerSaverExtremeHomeScreenActivity.this.batteryRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.battery_remaining) + " " + level + "%");
            // Buckets are disjoint and cover everything up to 100, so at most one string is set:
            // 30 fails every test until 25 < 30 <= 35 and gets hhhhh_remaining. A value above 100
            // matches none and leaves the previous text.
            if (level <= 5) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.h_remaining));
            }
            if (level > 5 && level <= 10) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hh_remaining));
            }
            if (level > 10 && level <= 15) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhh_remaining));
            }
            if (level > 15 && level <= 25) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhh_remaining));
            }
            if (level > 25 && level <= 35) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhh_remaining));
            }
            if (level > 35 && level <= 50) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhhh_remaining));
            }
            if (level > 50 && level <= 65) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhhhh_remaining));
            }
            if (level > 65 && level <= 75) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhhhhh_remaining));
            }
            if (level > 75 && level <= 85) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhhhhhh_remaining));
            }
            if (level > 85 && level <= 100) {
                PowerSaverExtremeHomeScreenActivity.this.timeRemainingText.setText(PowerSaverExtremeHomeScreenActivity.this.getString(R.string.hhhhhhhhhh_remaining));
            }
        }
    };

    /**
     * Closes the menu, then dispatches on the code stored for slot i. Codes outside -1 to 9 do
     * nothing.
     */
    private void performShortcutAction(int i) {
        this.contextMenu.setVisibility(View.GONE);
        switch (this.shortcutStore.getButtonAt(i)) {
            // Empty slot: setButton(i) is called on the store before the selector opens. The
            // selector's choice shows up when onResume redraws the icons.
            case -1:
                this.shortcutStore.setButton(i);
                openAppSelector();
                return;
            case 0:
                openContacts();
                return;
            case 1:
                openCamera();
                return;
            case 2:
                openCalculator();
                return;
            case 3:
                openAlarm();
                return;
            case 4:
                openMaps();
                return;
            case 5:
                openPlayStore();
                return;
            case 6:
                openDialer();
                return;
            case 7:
                openSmsComposer();
                return;
            case 8:
                openBrowser();
                return;
            case 9:
                openSettings();
                return;
            default:
                return;
        }
    }

    private void openAlarm() {
        startActivity(new Intent("android.intent.action.SET_ALARM"));
    }

    private void openAppSelector() {
        startActivity(new Intent(this, SelectAppActivity.class));
    }

    /**
     * Tries one calculator component and, on any exception, a second one. When neither is
     * installed a toast asks for one.
     */
    private void openCalculator() {
        try {
            Intent launchIntent = new Intent();
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            // The component is explicit, so the intent resolves only if that exact package and
            // class are installed; otherwise startActivity throws and the catch tries the next
            // one.
            launchIntent.setComponent(new ComponentName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator"));
            startActivity(launchIntent);
        } catch (Exception e) {
            Intent fallbackIntent = new Intent();
            fallbackIntent.setAction("android.intent.action.MAIN");
            fallbackIntent.addCategory("android.intent.category.LAUNCHER");
            fallbackIntent.setComponent(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
            try {
                startActivity(fallbackIntent);
            } catch (ActivityNotFoundException ex) {
                ToastHelper.showToast(this, "Please install a calculator application", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * From API 23 the camera permission is checked at run time. Before that, the capture intent
     * starts directly.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is not handled in onActivityResult, so the photo result is
                // ignored.
                startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
                return;
            }
            // Code 1 routes the user's answer to onRequestPermissionsResult, which starts the
            // capture when it is granted.
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
            return;
        }
        startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
    }

    private void openContacts() {

        // Allows to fetch number when a user selects a contact
        Uri uri = Uri.parse("content://contacts");

        Intent contactIntent = new Intent(Intent.ACTION_PICK);
        contactIntent.setDataAndType(uri, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // Must stay equal to the code that onActivityResult checks, or the picked contact is never
        // dialled.
        final int PICK_CONTACT_REQUEST = 1;
        startActivityForResult(contactIntent, PICK_CONTACT_REQUEST);
    }

    private void openMaps() {
        // Locale.ENGLISH keeps a dot as the decimal mark, so %f gives "12.000000,2.000000 ()"; a
        // comma locale would turn it into four comma-separated numbers.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", new Object[]{Float.valueOf(12.0f), Float.valueOf(2.0f), ""}));
        Intent intent = new Intent("android.intent.action.VIEW", gmmIntentUri);
        // First tries the named maps activity; if it is absent, the catch resends the same URI
        // without a component, so any handler may take it.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", gmmIntentUri));
            } catch (ActivityNotFoundException ex) {
                ToastHelper.showToast(this, "Please install a maps application", Toast.LENGTH_LONG);
            }
        }
    }

    private void openDialer() {
        startActivity(new Intent("android.intent.action.DIAL"));
    }

    /**
     * Opens the store through the market scheme and falls back to the web page when no app handles
     * that scheme.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/")));
        }
    }

    private void openSettings() {
        startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
    }

    /**
     * Opens an SMS composer, pinned to the default SMS app where one can be found. A launch
     * failure is only logged, with no message to the user.
     */
    private void openSmsComposer() {
        Intent intent = new Intent();
        String myPackageName;
        // From API 19 the platform reports the default SMS app. Before that, the legacy mms-sms
        // MIME type is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("sms:"));
            myPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            // A null package leaves the intent implicit, so any app handling the sms: URI can
            // answer.
            if (myPackageName != null) {
                Log.d("ContentValues", "default sms package " + myPackageName);
                intent.setPackage(myPackageName);
            } else {
                Log.d("ContentValues", "can not find sms package");
            }
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("vnd.android-dir/mms-sms");
            Log.d("ContentValues", "using old sms package");
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("ContentValues", "can not open SMS composer: " + e.getMessage());
        }
    }

    /**
     * NEW_TASK starts the browser in its own task. The first attempt is pinned to one browser
     * package.
     */
    private void openBrowser() {
        Intent launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setPackage("com.android.chrome");
        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException ex) {
            // Clearing the package makes the same intent implicit, so any installed browser can
            // take the retry.
            launchIntent.setPackage(null);
            startActivity(launchIntent);
        }
    }

    /**
     * Sets each slot's icon from its stored code. A code outside -1 to 9 keeps whatever image the
     * view already shows.
     */
    private void refreshShortcutIcons() {
        for (int i = 0; i < 8; i++) {
            switch (this.shortcutStore.getButtonAt(i)) {
                case -1:
                    this.shortcutIcons[i].setImageResource(R.drawable.add);
                    break;
                case 0:
                    this.shortcutIcons[i].setImageResource(R.drawable.contacts);
                    break;
                case 1:
                    this.shortcutIcons[i].setImageResource(R.drawable.camera);
                    break;
                case 2:
                    this.shortcutIcons[i].setImageResource(R.drawable.calc);
                    break;
                case 3:
                    this.shortcutIcons[i].setImageResource(R.drawable.clock);
                    break;
                case 4:
                    this.shortcutIcons[i].setImageResource(R.drawable.map);
                    break;
                case 5:
                    this.shortcutIcons[i].setImageResource(R.drawable.gp);
                    break;
                case 6:
                    this.shortcutIcons[i].setImageResource(R.drawable.phone);
                    break;
                case 7:
                    this.shortcutIcons[i].setImageResource(R.drawable.message);
                    break;
                case 8:
                    this.shortcutIcons[i].setImageResource(R.drawable.internet);
                    break;
                case 9:
                    this.shortcutIcons[i].setImageResource(R.drawable.settings);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the default layout in one editor: slots 0 to 3 get codes 6, 7, 8, 9 (dialer, SMS,
     * browser, settings), and slots 4 to 7 become empty.
     */
    private void resetShortcuts() {
        SharedPreferences.Editor editor = this.shortcutStore.edit();

        this.shortcutStore.putButton(editor, 0, 6);
        this.shortcutStore.putButton(editor, 1, 7);
        this.shortcutStore.putButton(editor, 2, 8);
        this.shortcutStore.putButton(editor, 3, 9);
        for (int i = 4; i < 8; i++) {
            this.shortcutStore.putButton(editor, i, -1);
        }
        // apply() commits in the background. Callers redraw right after, and that relies on
        // SharedPreferences updating its in-memory values at once.
        editor.apply();
    }

    /**
     * Only request code 1, the contact pick, is handled; the camera and settings launches use 0
     * and fall through.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                // The picked URI points at a phone row, so the projection asks for its number and
                // display name.
                Cursor c = getContentResolver().query(contactData, projection, null, null, null);

                // The first row is used and the cursor is closed before the dialer opens with a
                // tel: URI built from the number.
                c.moveToFirst();
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                Log.d("ContentValues", "ZZZ number : " + number + " , name : " + name);
                c.close();

                // ACTION_DIAL only fills in the number; the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        }

    }

    /**
     * Loads the API 17+ layout where available, finds every view, and then sets up the store,
     * receiver and listeners. The order matters: the receiver and listeners use the views and the
     * store.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setContentView(R.layout.powersaving_maintextclock_v17);
        } else {
            setContentView(R.layout.powersaving_main);
        }
        // Slots 0 to 7 are bound to these view ids in this fixed order. The ids do not decide a
        // slot's action; the stored code does.
        this.shortcutIcons[0] = findViewById(R.id.add_contacts);
        this.shortcutIcons[1] = findViewById(R.id.add_camera);
        this.shortcutIcons[2] = findViewById(R.id.add_calculator);
        this.shortcutIcons[3] = findViewById(R.id.add_alarm);
        this.shortcutIcons[4] = findViewById(R.id.add_map);
        this.shortcutIcons[5] = findViewById(R.id.add_playstore);
        this.shortcutIcons[6] = findViewById(R.id.button6);
        this.shortcutIcons[7] = findViewById(R.id.button7);
        this.batteryRemainingText = findViewById(R.id.batteryremaning);
        this.timeRemainingText = findViewById(R.id.timeremaning);
        this.contextMenu = findViewById(R.id.context_menu);
        this.menuDots = findViewById(R.id.dots);
        this.disableText = findViewById(R.id.disable);
        this.resetText = findViewById(R.id.resetAppIcons);
        this.shortcutStore = new ButtonPrefs(this);
        // Registered here and unregistered in onDestroy, so both stay tied to this instance's
        // lifetime.
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

        // Toggles the menu. Each time it opens, the disable and reset listeners are attached
        // again, replacing the ones set before.
        this.menuDots.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PowerSaverExtremeHomeScreenActivity.this.contextMenu.getVisibility() == View.GONE) {
                    PowerSaverExtremeHomeScreenActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    PowerSaverExtremeHomeScreenActivity.this.disableText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Starts the normal-mode activity and finishes this screen, so the
                            // back stack does not return here.
                            Intent intent = new Intent(PowerSaverExtremeHomeScreenActivity.this, PowerModeNormalApplyActivity.class);
                            PowerSaverExtremeHomeScreenActivity.this.startActivity(intent);
                            PowerSaverExtremeHomeScreenActivity.this.finish();
                        }
                    });
                    PowerSaverExtremeHomeScreenActivity.this.resetText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Rewrites the defaults, redraws all eight icons at once and closes
                            // the menu.
                            PowerSaverExtremeHomeScreenActivity.this.resetShortcuts();
                            PowerSaverExtremeHomeScreenActivity.this.refreshShortcutIcons();
                            PowerSaverExtremeHomeScreenActivity.this.contextMenu.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                PowerSaverExtremeHomeScreenActivity.this.contextMenu.setVisibility(View.GONE);
            }
        });
        // The first creation writes the defaults before the icons are drawn (slot 0 is only
        // empty before them); later ones keep the choices stored earlier.
        if (this.shortcutStore.getButtonAt(0) == -1)
            resetShortcuts();
        refreshShortcutIcons();
        // index copies i so each listener keeps its own slot number.
        for (int i = 0; i < 8; i++) {
            final int index = i;
            this.shortcutIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PowerSaverExtremeHomeScreenActivity.this.performShortcutAction(index);
                }
            });
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.batteryReceiver);
    }

    /**
     * The body is empty and never calls super, so pressing back does nothing on this screen.
     */
    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was cancelled, and the method then returns
        // without acting.
        if (grantResults.length == 0) {
            return;
        }
        // Code 1 here is the camera request from openCamera. It is kept apart from the
        // activity-result code with the same number.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
            } else {
                ToastHelper.showToast(this, "Allow Permission To Use Camera App.", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Redraws from the store on every resume, so slot codes written while another activity was in
     * front, for example by the app selector, are shown.
     */
    protected void onResume() {
        super.onResume();
        refreshShortcutIcons();
    }
}
