/*
 * Finds AppProblemsFragment's seven views in the given layout by id, each required and all but
 * imgThreatsBg cast to their declared types, and assigns them to its fields.
 */
package system.optimizer.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import system.optimizer.R;

public class AppProblemsFragment_ViewBinding implements Unbinder {
  private AppProblemsFragment target;

  public AppProblemsFragment_ViewBinding(AppProblemsFragment target, View source) {
    this.target = target;
    target.imgThreatsBg = Utils.findRequiredView(source, R.id.broom_bg, "field 'imgThreatsBg'");
    target.btScan = Utils.findRequiredViewAsType(source, R.id.btScan, "field 'btScan'", Button.class);
    target.tv_scan_status = Utils.findRequiredViewAsType(source, R.id.tv_scan_status, "field 'tv_scan_status'", TextView.class);
    target.monitorBar = Utils.findRequiredViewAsType(source, R.id.monitorBar, "field 'monitorBar'", LinearLayout.class);
    target.tv_monitor_title = Utils.findRequiredViewAsType(source, R.id.tv_monitor_title, "field 'tv_monitor_title'", TextView.class);
    target.btMonitorEnable = Utils.findRequiredViewAsType(source, R.id.btMonitorEnable, "field 'btMonitorEnable'", Button.class);
    target.btMonitorDisable = Utils.findRequiredViewAsType(source, R.id.btMonitorDisable, "field 'btMonitorDisable'", Button.class);
  }

  @Override
  public void unbind() {
    // Unbinding only drops the reference to the fragment: its view fields stay set, and a second
    // call does not throw.
    target = null;
  }
}
