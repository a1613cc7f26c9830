/*
 * Runs the side drawer: the remove-ads entries, an active monitoring switch and a rate-app entry.
 * onCreateView binds the views, gets the SubscriptionManager, wires the listeners and registers as
 * a MonitoringService client, so onMonitoringStarted and onMonitoringStopped keep the switch in
 * step; onDestroyView unregisters it. The host must call setupDrawer with its DrawerLayout and
 * Toolbar, and each open or close then refreshes the ad-free state. Monitoring can be switched on
 * only when AdFreePrefs reports ad-free; otherwise the paywall opens.
 */
package system.optimizer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import system.optimizer.R;
import system.optimizer.billing.AdFreePrefs;
import system.optimizer.billing.SubscriptionManager;
import system.optimizer.helpers.AppRateHelper;
import system.optimizer.helpers.AppSettings;
import system.optimizer.problem.contract.LifecycleListener;
import system.optimizer.problems.services.MonitoringService;

public class NavigationDrawerFragment extends Fragment
        implements LifecycleListener {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private View rootView;

    @BindView(R.id.nav_menu_remove_ads)
    LinearLayout navMenuRemoveAds;
    @BindView(R.id.nav_menu_activate)
    LinearLayout navMenuActivate;
    @BindView(R.id.btn_activate)
    Button btnActivate;
    @BindView(R.id.iv_menu_remove_ads)
    ImageView imageRemoveAds;



    @BindView(R.id.nav_switch_active_monitoring)
    Switch switchActiveMonitoring;
    @BindView(R.id.iv_menu_active_monitoring)
    ImageView imageActiveMonitoring;

    @BindView(R.id.nav_switch_favorite_bar)
    Switch switchFavoritesBar;

    @BindView(R.id.nav_menu_rate_app)
    LinearLayout menuRateApp;

    private SubscriptionManager billingManager;

    /**
     * Needs rootView, so it works only after onCreateView. The activate entry is hidden once
     * ad-free and shown otherwise.
     */
    private void updateRemoveAdsState() {
      if (AdFreePrefs.isAdFree(rootView.getContext())) {
          imageRemoveAds.setImageResource(R.drawable.check_green);
          navMenuActivate.setVisibility(View.GONE);
      } else {
          imageRemoveAds.setImageResource(R.drawable.no_ads);
          navMenuActivate.setVisibility(View.VISIBLE);
      }
    }

    private void setupMonitoringSwitch() {
        // Without ad-free, the paywall opens and updateMonitoringSwitch resets the switch to the
        // service's real state. If the service is not running, that setChecked(false) fires this
        // listener again with false, which calls MonitoringService.stop().
        switchActiveMonitoring.setOnCheckedChangeListener((buttonView, isToggled) -> {
            if (isToggled) {
                if (AdFreePrefs.isAdFree(rootView.getContext())) {
                    MonitoringService.start(rootView.getContext());
                } else {
                    // The string names where the paywall was opened from, so each entry point
                    // passes its own.
                    billingManager.showPaywall("side_menu_monitoring");
                    updateMonitoringSwitch();
                }
            } else {
                MonitoringService.stop();
            }
        });
    }

    private void setupFavorites() {


    }

    private void setupRateApp() {

        menuRateApp.setOnClickListener(v -> {
            // Rate this app
            AppRateHelper.showRateDialog(rootView.getContext(), false);
        });



    }



    private void setupRemoveAds() {
        navMenuRemoveAds.setOnClickListener(view -> {
            billingManager.showPaywall("side_menu_remove_ads_menu");
        });

        btnActivate.setOnClickListener(v -> {
            billingManager.showPaywall("side_menu_remove_ads_activate");
        });
    }

    /**
     * setChecked fires the change listener only when the state actually changes, so syncing to the
     * current state does nothing when they already match.
     */
    private void updateMonitoringSwitch() {
        if (MonitoringService.isRunning()) {
            switchActiveMonitoring.setChecked(true);
        } else {
            switchActiveMonitoring.setChecked(false);
        }
    }

    public void setupDrawer(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;

        // The toggle ties the toolbar's drawer icon to the DrawerLayout.
        drawerToggle =
                new ActionBarDrawerToggle(
                        getActivity(), drawerLayout, toolbar, R.string.material_drawer_open, R.string.material_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                        refreshDrawer();
                        updateRemoveAdsState();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                        refreshDrawer();
                        updateRemoveAdsState();
                    }
                };

        // setDrawerListener keeps a single listener, replacing any one set before.
        drawerLayout.setDrawerListener(drawerToggle);

        // Posted so syncState runs after the current setup, matching the toolbar icon to the
        // drawer's actual open or closed state.
        drawerLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        drawerToggle.syncState();
                    }
                });
    }

    @Override
    public void onMonitoringStarted() {
        updateMonitoringSwitch();
    }

    @Override
    public void onMonitoringStopped() {
        updateMonitoringSwitch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         this.rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        ButterKnife.bind(this, rootView);

        billingManager = SubscriptionManager.getInstance(getActivity());


        AppSettings settings = new AppSettings(rootView.getContext());

        setupRemoveAds();
        setupMonitoringSwitch();

        setupFavorites();
        setupRateApp();

        // Registered after the switch listener is set, so monitoring callbacks can update the
        // switch. Removed in onDestroyView, so they reach only a drawer whose views exist.
        MonitoringService.addClient(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        MonitoringService.removeClient(this);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ad-free state and monitoring may have changed while the screen was away, for example
        // after a purchase, so both are re-read here.
        updateRemoveAdsState();
        updateMonitoringSwitch();
        refreshDrawer();
    }

    private void refreshDrawer() {

    }


}
