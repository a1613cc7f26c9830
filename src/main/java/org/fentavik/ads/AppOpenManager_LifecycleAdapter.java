/*
 * Routes process lifecycle events to AppOpenManager, calling onStart only for ON_START. It skips
 * the onAny pass, and when a logger is given, it calls onStart only if the logger approves.
 */
package org.fentavik.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager manager;
  
  AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
    this.manager = manager;
  }
  
  /**
   * hasLogger only records whether logger is non-null, so approveCall is never called on null;
   * with no logger, every ON_START outside the onAny pass reaches onStart.
   */
  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger;
    if (logger != null) {
      hasLogger = true;
    } else {
      hasLogger = false;
    } 
    if (onAny)
      return; 
    if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onStart", 1)))
      this.manager.onStart(); 
  }
}
