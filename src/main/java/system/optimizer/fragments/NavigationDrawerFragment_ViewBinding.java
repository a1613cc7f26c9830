package system.optimizer.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import system.optimizer.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment navigationDrawerFragment, View view) {
        navigationDrawerFragment.navMenuRemoveAds = Utils.c(view, R.id.nav_menu_remove_ads, "field 'navMenuRemoveAds'", LinearLayout.class);
        navigationDrawerFragment.navMenuActivate = Utils.c(view, R.id.nav_menu_activate, "field 'navMenuActivate'", LinearLayout.class);
        navigationDrawerFragment.btnActivate = Utils.c(view, R.id.btn_activate, "field 'btnActivate'", Button.class);
        // imageRemoveApps binds to iv_menu_remove_ads. Several field names here differ from their
        // ids, so match them by id.
        navigationDrawerFragment.imageRemoveApps = Utils.c(view, R.id.iv_menu_remove_ads, "field 'imageRemoveApps'", ImageView.class);
        navigationDrawerFragment.switchActiveMonitoring = Utils.c(view, R.id.nav_switch_active_monitoring, "field 'switchActiveMonitoring'", Switch.class);
        navigationDrawerFragment.imageActiveMonitoring = Utils.c(view, R.id.iv_menu_active_monitoring, "field 'imageActiveMonitoring'", ImageView.class);
        navigationDrawerFragment.switchFavoritesBar = Utils.c(view, R.id.nav_switch_favorite_bar, "field 'switchFavoritesBar'", Switch.class);
        navigationDrawerFragment.menuRateApp = Utils.c(view, R.id.nav_menu_rate_app, "field 'menuRateApp'", LinearLayout.class);
    }
}
