/*
 * Runs the app's main screen. It binds the layout's views, shows an animated reminder that offers
 * an ad-free upgrade, and schedules a repeating notification alarm. It adds a banner ad, installs
 * a default uncaught-exception handler, and builds seven tabs that stay in sync with a ViewPager
 * of feature fragments. A battery broadcast receiver feeds temperature readings into shared static
 * state and into the cooler page at index 2, except while a timed override set by
 * resetTemperatureOverride holds its value. The receiver is registered in onCreate and onResume
 * and unregistered in onStop.
 */
package system.optimizer.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import system.optimizer.ActionsDialog;
import system.optimizer.R;
import system.optimizer.adapters.MainPagerAdapter;
import system.optimizer.billing.AdFreePrefs;
import system.optimizer.billing.SubscriptionManager;
import system.optimizer.fragments.CPUCooler;
import system.optimizer.fragments.JunkCleaner;
import system.optimizer.fragments.NavigationDrawerFragment;
import system.optimizer.fragments.PhoneBooster;
import system.optimizer.helpers.AppRateHelper;
import system.optimizer.helpers.AppSettings;
import system.optimizer.receivers.AlarmReceiver;
import org.fentavik.ads.BannerAd;
import org.fentavik.tracking.EventTracker;

public class MainActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Static handle to the bound name label, set in onCreate and set back to null in onDestroy;
     * other code reading it must expect null whenever no instance has assigned it.
     */
    public static TextView nameView = null;
    /**
     * Battery temperature in degrees Celsius, shared across instances; it stays 0 until the first
     * battery broadcast or override sets it.
     */
    private static float batteryTemperature;
    /**
     * Wall-clock time in milliseconds until which the battery receiver must not overwrite
     * batteryTemperature; 0 means no lock has been set.
     */
    private static long temperatureLockUntil = 0;

    /**
     * Pins the temperature to 25.3 and locks it for 1000 * 60 * 2 = 120000 ms, so isOverheating
     * returns false for two minutes whatever the battery reports. The receiver also skips cooler
     * page updates during that time.
     */
    public static void resetTemperatureOverride() {
        batteryTemperature = 25.3f;
        temperatureLockUntil = System.currentTimeMillis() + 1000 * 60 * 2;
    }

    @BindView(R.id.no_ads_pointer)
    LottieAnimationView noAdsPointer;

    @BindView(R.id.no_ads_dialog)
    LinearLayout noAdsDialog;

    @BindView(R.id.rootLayout)
    androidx.drawerlayout.widget.DrawerLayout rootLayout;

    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;

    @BindView(R.id.btn_noAds)
    ImageView noAds;

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.btnUpgrade2)
    LinearLayout upgradeMessage;

    @BindView(R.id.btnKeepFreeVersion)
    Button btnKeepFreeVersion;

    @BindView(R.id.btnUpgrade)
    TextView btnUpgrade;


    private AppSettings noAdsPreferences;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private BroadcastReceiver batteryReceiver;

    private SubscriptionManager billingManager;

    /**
     * Records the dismissal first, so shouldShowNoAdsReminder can see it on later launches. It
     * then fades the reminder out over 300 ms and sets it GONE after the same 300 ms, so the view
     * is not removed in the middle of the fade. Finally it re-enables the no-ads button that
     * showNoAdsReminder disabled.
     */
    private void hideNoAdsDialog() {
        noAdsPreferences.dismissNoAdsReminder();

        ObjectAnimator out = ObjectAnimator.ofFloat(noAdsDialog, View.ALPHA, 1f, 0f);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        out.setDuration(300);
        out.start();
        final View dialog = noAdsDialog;
        noAdsDialog.postDelayed(() -> dialog.setVisibility(View.GONE), 300);
        noAds.setEnabled(true);
    }

    /**
     * Needs the layout to contain the drawer fragment and toolbar, because a missing fragment
     * would throw on the setupDrawer call. It runs last in onCreate, after the content view is
     * set.
     */
    private void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_action_bar);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        androidx.drawerlayout.widget.DrawerLayout drawerLayout = findViewById(R.id.rootLayout);
        drawerLayout.setDrawerShadow(R.drawable.shadow_right, GravityCompat.START);
        drawerFragment.setupDrawer(findViewById(R.id.rootLayout), toolbar);
    }

    /**
     * The threshold is inclusive: a raw battery extra of 300 becomes 30.0 and returns true, while
     * 299 becomes 29.9 and returns false.
     */
    public static boolean isOverheating() {
        return batteryTemperature >= 30.0f;
    }

    /**
     * Disables the no-ads button while the reminder is up; hideNoAdsDialog turns it back on. The
     * setup is posted so that it runs after layout, when getWidth returns the measured width
     * needed for the pivot.
     */
    private void showNoAdsReminder() {
        noAds.setEnabled(false);
        final View dialog = noAdsDialog;
        noAdsDialog.post(() -> {

            noAdsPointer.setVisibility(View.GONE);

            // The scales are set to zero before the view becomes visible, so the reminder does not
            // flash at full size during the 1500 ms start delay.
            dialog.setScaleY(0);
            dialog.setScaleX(1);
            dialog.setVisibility(View.VISIBLE);
            // A pivot at the top-right corner makes the reminder grow out from the right edge,
            // leftward and downward.
            dialog.setPivotY(0);
            dialog.setPivotX(dialog.getWidth());
            dialog.setScaleX(0);

            ObjectAnimator horizontal = ObjectAnimator.ofFloat(dialog, View.SCALE_X, 0f, 1f);
            horizontal.setInterpolator(new AccelerateDecelerateInterpolator());
            horizontal.setDuration(500);
            ObjectAnimator vertical = ObjectAnimator.ofFloat(dialog, View.SCALE_Y, 0f, 1f);
            vertical.setInterpolator(new AccelerateDecelerateInterpolator());
            vertical.setDuration(500);
            ObjectAnimator fading = ObjectAnimator.ofFloat(dialog, View.ALPHA, 0f, 1f);
            fading.setInterpolator(new AccelerateDecelerateInterpolator());
            fading.setDuration(500);

            AnimatorSet set = new AnimatorSet();
            set.play(horizontal).with(vertical).with(fading);
            // 500 * 3 = 1500 ms passes before the grow-and-fade-in begins.
            set.setStartDelay(500 * 3);
            set.start();

        });

        // The pointer animation starts at the same 1500 ms mark as the reminder, after being
        // hidden at the start of the posted block.
        noAdsDialog.postDelayed(() -> {
            noAdsPointer.setVisibility(View.VISIBLE);
            noAdsPointer.playAnimation();
                },
                500 * 3);
        btnKeepFreeVersion.setOnClickListener(view -> hideNoAdsDialog());
    // The paywall opens 300 ms after hiding, which matches hideNoAdsDialog's fade, so it appears
    // once the reminder is gone; both upgrade targets pass the "reminder" source.
    btnUpgrade.setOnClickListener(view -> {
            hideNoAdsDialog();
            btnUpgrade.postDelayed(
                    () -> billingManager.showPaywall("reminder"),
                    300);
        });
    upgradeMessage.setOnClickListener(view -> {
            hideNoAdsDialog();
            btnUpgrade.postDelayed(
                    () -> billingManager.showPaywall("reminder"),
                    300);
        });
    }


    /**
     * Each fix listener switches the pager to a page and then calls that page's action. Pages 0, 2
     * and 3 match the booster, cooler and cleaner tabs added in onCreate. If the adapter has no
     * fragment at that index, only a log line is written and no action starts.
     */
    public void showActionsDialog() {
        ActionsDialog dialog = new ActionsDialog(this);
        dialog.setBoostListener(new ActionsDialog.BoostListener() {
            @Override
            public void onFixRequested() {
                Log.d("Optimizer-Main", "Boost click handler called");
                EventTracker.logEvent(MainActivity.this, "ActionsDialog_Boost");
                pager.setCurrentItem(0);
                PhoneBooster fragment = (PhoneBooster) pagerAdapter.getFragment(0);
                if (fragment != null)
                    fragment.startBoost();
                else
                    Log.d("Optimizer-Main", "PhoneBooster fragment is null");
            }
        });
        dialog.setCooldownListener(new ActionsDialog.CooldownListener() {
            @Override
            public void onFixRequested() {
                Log.d("Optimizer-Main", "Cooldown click handler called");
                EventTracker.logEvent(MainActivity.this, "ActionsDialog_Cooldown");
                pager.setCurrentItem(2);
                CPUCooler fragment = (CPUCooler) pagerAdapter.getFragment(2);
                if (fragment != null)
                    fragment.startScanAndCool();
                else
                    Log.d("Optimizer-Main", "CPUCooler fragment is null");
            }
        });
        dialog.setJunkListener(new ActionsDialog.JunkListener() {
            @Override
            public void onFixRequested() {
                Log.d("Optimizer-Main", "Junk clean click handler called");
                EventTracker.logEvent(MainActivity.this, "ActionsDialog_Junk");
                pager.setCurrentItem(3);
                JunkCleaner fragment = (JunkCleaner) pagerAdapter.getFragment(3);
                if (fragment != null)
                    fragment.startCleaning();
                else
                    Log.d("Optimizer-Main", "JunkCleaner fragment is null");
            }
        });
        dialog.show();
    }


    /**
     * The null guard lets this run from the billing-ready callback, onCreate and onResume without
     * depending on binding state.
     */
    private void updateNoAdsVisibility()
    {
        if (noAds != null) {
            noAds.setVisibility(AdFreePrefs.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        noAdsPreferences = new AppSettings(this);

        // Publishes the bound label through the static field, so it must run after
        // ButterKnife.bind.
        nameView = mName;

        billingManager = SubscriptionManager.getInstance(this);
        // The callback refreshes the button once billing is ready, and the direct call below
        // covers the state known at creation.
        billingManager.whenInitialized(() -> updateNoAdsVisibility());

        noAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingManager.showPaywall("no_ads_button");
            }
        });
        updateNoAdsVisibility();

        if (noAdsPreferences.shouldShowNoAdsReminder()) {
            Log.d("Optimizer-Main", "No ads reminder required");
            showNoAdsReminder();
        } else {
            Log.d("Optimizer-Main", "No ads reminder skip");
            noAdsDialog.setVisibility(View.GONE);
        }

        // setup alarm for notifications
        Intent alarmintent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Request code 0 and the same explicit intent give the same PendingIntent on every
        // creation. setRepeating with it replaces the earlier alarm instead of adding another one.
        PendingIntent startCommand = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmintent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // random hour between 6 and 23
        int hours = (int) (6 + Math.random() * 18);
        // Math.random() * 59 truncates to 0 through 58, and the hour line above gives 6 through
        // 23.
        int minutes = (int) (Math.random() * 59);

        // cal keeps today's date, so the target time can already be in the past.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);

        long time = cal.getTimeInMillis();

        // Any target earlier than two hours from now moves the first alarm to three hours from
        // now. For example, at 21:00 a pick of 22:30 is before 23:00, so the first alarm fires at
        // 00:00; a pick of 08:00 at 10:00 does the same. Both branches repeat every 1000 * 60 * 60
        // * 3 = 10800000 ms. RTC alarms do not wake a sleeping device.
        if (time < (now.getTimeInMillis() + 2 * 60 * 60 * 1000)) {
            Calendar futureCal = Calendar.getInstance();
            futureCal.add(Calendar.HOUR_OF_DAY, 3);
            alarm.setRepeating(AlarmManager.RTC,
                    futureCal.getTimeInMillis(),
                    1000 * 60 * 60 * 3, startCommand);
        } else {
            alarm.setRepeating(AlarmManager.RTC,
                    time, 1000 * 60 * 60 * 3, startCommand);
        }


        // setup banner
        new BannerAd(this,
                "Optimizer-Main",
                getResources().getColor(R.color.colorPrimary),
                AdSize.SMART_BANNER,
                "home",
                "MainScreen",
                "Main",
                adView -> {
                    // A null adView means there is no banner to show, and the layout is left
                    // unchanged.
                    if (adView == null) {
                        return;
                    }

                    LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Index 0 puts the banner above every other child of mainLayout.
                    mainLayout.addView(adView, 0, layParams);
                    adView.setVisibility(View.VISIBLE);
                });

        //region Exception handler

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Passes every uncaught exception to the previous default handler. When there was none,
        // the process exits with status 2. A lambda holds no activity, and a later activity keeps
        // the handler an earlier one set rather than wrapping it again.
        Thread.UncaughtExceptionHandler myHandler = (t, e) -> {
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(t, e);
                else
                    System.exit(2);
                return;
        };

        if (defaultHandler == null || defaultHandler.getClass() != myHandler.getClass())
            Thread.setDefaultUncaughtExceptionHandler(myHandler);

        //endregion


        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Add the tabs
        TabLayout.Tab tab1 = tabLayout.newTab();
        // Tab order sets the page indices used elsewhere: 0 booster, 2 cooler, 3 cleaner. The
        // adapter is sized from this count of seven.
        tab1.setIcon(R.drawable.phonebooster);
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setIcon(R.drawable.battery_saver);
        tabLayout.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setIcon(R.drawable.cooler);
        tabLayout.addTab(tab3);

        TabLayout.Tab tab4 = tabLayout.newTab();
        tab4.setIcon(R.drawable.cleaner);
        tabLayout.addTab(tab4);

        TabLayout.Tab tab5 = tabLayout.newTab();
        tab5.setIcon(R.mipmap.ic_threat_ac);
        tabLayout.addTab(tab5);

        TabLayout.Tab tab6 = tabLayout.newTab();
        tab6.setIcon(R.drawable.app_manager);
        tabLayout.addTab(tab6);

        TabLayout.Tab tab7 = tabLayout.newTab();
        tab7.setIcon(R.mipmap.icon_info);
        tabLayout.addTab(tab7);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Initialize the ViewPager and set an adapter
        pager = findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        pager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one attached, so more fragments stay
        // alive for getFragment lookups.
        pager.setOffscreenPageLimit(4);

        // Pager swipes move the tab indicator, and the tab listener below moves the pager, so the
        // two stay in sync in both directions.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The temperature extra is in tenths of a degree, so 315 becomes 31.5; a missing extra
        // gives 0.0. Readings are applied only when no lock was set or the lock has expired. Any
        // exception thrown inside is dropped without logging.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    float last = (float) intent.getIntExtra("temperature", 0) / 10;
                    if (temperatureLockUntil <= 0 || temperatureLockUntil <= System.currentTimeMillis()) {
                        batteryTemperature = last;

                        CPUCooler fragment = (CPUCooler) pagerAdapter.getFragment(2);
                        if (fragment != null)
                            fragment.updateTemperature(batteryTemperature);
                    }
                } catch (Exception e) {
                }
            }
        };

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest battery state at
        // once and fills batteryTemperature without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        setupNavigationDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the static reference to this instance's view.
        nameView = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the new extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNoAdsVisibility();

        // Registered again on each resume because onStop unregisters it.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // each extra is consumed by replacing the intent with an empty one
        Intent intent = getIntent();
        // ShowRateApp takes precedence over ShowActionsDialog. The CurrentFragment check reads the
        // local intent captured before any reset, so it still applies; an intent with
        // ShowActionsDialog=1 and CurrentFragment=3 shows the dialog and also selects page 3.
        if (intent.getIntExtra("ShowRateApp", 0) == 1) {
            setIntent(new Intent());
            EventTracker.logEventWithParam(this, "Launch", "action", "notification");
            AppRateHelper.maybeShowRate(this);
        } else if (intent.getIntExtra("ShowActionsDialog", 0) == 1) {
            setIntent(new Intent());
            showActionsDialog();
        }

        int fragmentIndex = intent.getIntExtra("CurrentFragment", -1);
        if (fragmentIndex != -1) {
            setIntent(new Intent());
            pager.setCurrentItem(fragmentIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering can throw if the receiver is not registered; the failure is only logged,
        // so stopping continues.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception exception) {
            Log.d("Optimizer-Main", "Error during unregisterReceiver(batteryReceiver): " + exception.getMessage());
        }
    }
}
