package org.fentavik.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager manager;
  
  AppOpenManager_LifecycleAdapter(AppOpenManager paramAppOpenManager) {
    this.manager = paramAppOpenManager;
  }
  
  @Override
  public void callMethods(LifecycleOwner paramOwner, Lifecycle.Event paramEvent, boolean paramBoolean, MethodCallsLogger paramLogger) {
    boolean bool;
    if (paramLogger != null) {
      bool = true;
    } else {
      bool = false;
    } 
    if (paramBoolean)
      return; 
    if (paramEvent == Lifecycle.Event.ON_START && (!bool || paramLogger.approveCall("onStart", 1)))
      this.manager.onStart(); 
  }
}
