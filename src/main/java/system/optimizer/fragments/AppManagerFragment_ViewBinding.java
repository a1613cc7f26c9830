package system.optimizer.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import system.optimizer.R;

/**
 * Sets progressBar from the inflated view. The lookup throws if the id is missing or has another
 * type.
 */
public class AppManagerFragment_ViewBinding implements Unbinder {
  public AppManagerFragment_ViewBinding(AppManagerFragment target, View source) {
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }
}
