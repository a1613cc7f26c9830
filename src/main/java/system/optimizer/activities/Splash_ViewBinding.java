/*
 * ButterKnife binding for Splash. The constructor finds each view by id in the given root, casts
 * it to the field's type and assigns it to the package-visible field of Splash; unbind clears
 * those fields again.
 */
package system.optimizer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import system.optimizer.R;

import view.kbv.KenBurnsView;

public class Splash_ViewBinding
implements Unbinder {
    /**
     * Null after unbind, so a second unbind throws.
     */
    private Splash target;

    public Splash_ViewBinding(Splash splash, View view) {
        this.target = splash;
        // findRequiredViewAsType fails when the id is absent or the view has a different type; the
        // quoted field name goes into that error message.
        splash.mKenBurns = Utils.findRequiredViewAsType(view, R.id.ken_burns_images, "field 'mKenBurns'", KenBurnsView.class);
        splash.mLogo = Utils.findRequiredViewAsType(view, R.id.appIconSplash, "field 'mLogo'", ImageView.class);
        splash.tvAppTitle = Utils.findRequiredViewAsType(view, R.id.app_title, "field 'tvAppTitle'", TextView.class);
        splash.groupSplash = Utils.findRequiredViewAsType(view, R.id.groupSplash, "field 'groupSplash'", RelativeLayout.class);
        splash.groupConsent = Utils.findRequiredViewAsType(view, R.id.groupConsent, "field 'groupConsent'", LinearLayout.class);
        splash.groupPermissions = Utils.findRequiredViewAsType(view, R.id.groupPermissions, "field 'groupPermissions'", LinearLayout.class);
        splash.consentText = Utils.findRequiredViewAsType(view, R.id.consentText, "field 'consentText'", TextView.class);
        // Bound as a TextView, matching the declared field type even though the other continue
        // controls are Buttons.
        splash.btnContinueWithAds = Utils.findRequiredViewAsType(view, R.id.btnContinueWithAds, "field 'btnContinueWithAds'", TextView.class);
        splash.btnContinueWithPro = Utils.findRequiredViewAsType(view, R.id.btnContinueWithPro, "field 'btnContinueWithPro'", Button.class);
        splash.btnContinueWithPermissions = Utils.findRequiredViewAsType(view, R.id.btnContinueWithPermissions, "field 'btnContinueWithPermissions'", Button.class);
    }

    @Override
    public void unbind() {
        Splash splash = this.target;
        if (splash == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, then each view field is set to null so the activity no
        // longer holds the views.
        this.target = null;
        splash.mKenBurns = null;
        splash.mLogo = null;
        splash.tvAppTitle = null;
        splash.groupSplash = null;
        splash.groupConsent = null;
        splash.groupPermissions = null;
        splash.consentText = null;
        splash.btnContinueWithAds = null;
        splash.btnContinueWithPro = null;
        splash.btnContinueWithPermissions = null;
    }
}
