/*
 * Binds NavigationDrawerFragment's annotated view fields by id. The constructor looks up each view
 * in the drawer root and assigns it to the matching field, and unbind nulls them all.
 * Utils.findRequiredViewAsType throws when an id is absent or a view has another type, naming the
 * field in its message. A binding can be cleared only once: a second unbind throws
 * IllegalStateException.
 */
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
    /**
     * Null after unbind, which marks the binding as cleared.
     */
    private NavigationDrawerFragment target;

    public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment navigationDrawerFragment, View view) {
        this.target = navigationDrawerFragment;
        // Every field here must match an @BindView in NavigationDrawerFragment, in both id and
        // view type, or the lookup throws while the drawer is created.
        navigationDrawerFragment.navMenuRemoveAds = Utils.findRequiredViewAsType(view, R.id.nav_menu_remove_ads, "field 'navMenuRemoveAds'", LinearLayout.class);
        navigationDrawerFragment.navMenuActivate = Utils.findRequiredViewAsType(view, R.id.nav_menu_activate, "field 'navMenuActivate'", LinearLayout.class);
        navigationDrawerFragment.btnActivate = Utils.findRequiredViewAsType(view, R.id.btn_activate, "field 'btnActivate'", Button.class);
        // imageRemoveAds binds to iv_menu_remove_ads. Several field names here differ from their
        // ids, so match them by id.
        navigationDrawerFragment.imageRemoveAds = Utils.findRequiredViewAsType(view, R.id.iv_menu_remove_ads, "field 'imageRemoveAds'", ImageView.class);
        navigationDrawerFragment.switchActiveMonitoring = Utils.findRequiredViewAsType(view, R.id.nav_switch_active_monitoring, "field 'switchActiveMonitoring'", Switch.class);
        navigationDrawerFragment.imageActiveMonitoring = Utils.findRequiredViewAsType(view, R.id.iv_menu_active_monitoring, "field 'imageActiveMonitoring'", ImageView.class);
        navigationDrawerFragment.switchFavoritesBar = Utils.findRequiredViewAsType(view, R.id.nav_switch_favorite_bar, "field 'switchFavoritesBar'", Switch.class);
        navigationDrawerFragment.menuRateApp = Utils.findRequiredViewAsType(view, R.id.nav_menu_rate_app, "field 'menuRateApp'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        NavigationDrawerFragment fragment = this.target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled before the fields, so any later unbind hits the exception branch.
        this.target = null;
        // Clearing these drops the fragment's references to the drawer views once they are
        // unbound.
        fragment.navMenuRemoveAds = null;
        fragment.navMenuActivate = null;
        fragment.btnActivate = null;
        fragment.imageRemoveAds = null;
        fragment.switchActiveMonitoring = null;
        fragment.imageActiveMonitoring = null;
        fragment.switchFavoritesBar = null;
        fragment.menuRateApp = null;
    }
}
