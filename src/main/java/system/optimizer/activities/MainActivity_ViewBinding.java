/*
 * Assigns MainActivity's bound view fields by resource id when ButterKnife.bind(this) runs in its
 * onCreate. Each lookup is required and cast-checked, and the field name string labels the error
 * if a view is missing or has the wrong type. unbind only drops the activity reference and leaves
 * the assigned views in place.
 */
package system.optimizer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import system.optimizer.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity activity;

  public MainActivity_ViewBinding(MainActivity activity, View view) {
    this.activity = activity;

    activity.rootLayout = Utils.findRequiredViewAsType(view, R.id.rootLayout, "field 'rootLayout'", DrawerLayout.class);
    activity.mainLayout = Utils.findRequiredViewAsType(view, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    activity.mName = Utils.findRequiredViewAsType(view, R.id.name, "field 'mName'", TextView.class);
    activity.noAds = Utils.findRequiredViewAsType(view, R.id.btn_noAds, "field 'noAds'", ImageView.class);
    activity.noAdsDialog = Utils.findRequiredViewAsType(view, R.id.no_ads_dialog, "field 'noAdsDialog'", LinearLayout.class);
    activity.noAdsPointer = Utils.findRequiredViewAsType(view, R.id.no_ads_pointer, "field 'noAdsPointer'", LottieAnimationView.class);
    activity.btnKeepFreeVersion = Utils.findRequiredViewAsType(view, R.id.btnKeepFreeVersion, "field 'btnKeepFreeVersion'", Button.class);
    activity.btnUpgrade = Utils.findRequiredViewAsType(view, R.id.btnUpgrade, "field 'btnUpgrade'", TextView.class);
    activity.upgradeMessage = Utils.findRequiredViewAsType(view, R.id.btnUpgrade2, "field 'upgradeMessage'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    activity = null;
  }
}
