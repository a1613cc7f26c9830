/*
 * Binds AppManagerFragment's progressBar field to the R.id.progressBar view in the given layout,
 * failing if it is missing, and clears that field on unbind.
 */
package system.optimizer.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import system.optimizer.R;

public class AppManagerFragment_ViewBinding implements Unbinder {
  private AppManagerFragment target;

  public AppManagerFragment_ViewBinding(AppManagerFragment target, View source) {
    this.target = target;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AppManagerFragment target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.progressBar = null;
  }
}
