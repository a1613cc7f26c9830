/*
 * Loads and shows a Google Mobile Ads app-open ad on the foreground activity. The constructor
 * registers it for activity lifecycle callbacks, to track the last started or resumed activity,
 * and with the process lifecycle. loadAd runs one load at a time, and when a load succeeds or
 * fails while isWaitingForAd is set, its callback calls showAd with the stored callback. showAd
 * clears the wait flag and the pending timeout. It then reports a not-shown result at once if no
 * ad is held, or shows the ad and reports on dismissal or failure, each of which drops the ad and
 * starts a new load. timeoutRunnable also calls showAd while still waiting, so the load result and
 * the timeout reach showAd at most once between them.
 */
package org.fentavik.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import unnamed.AdRequestFactory;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
  
  /**
   * Replaced each time loadAd starts a new load.
   */
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  
  private final Application application;
  
  private Activity currentActivity;
  
  /**
   * Public and read at the moment each AdShowResult is built, so a change affects every later
   * result; the three fallback fields are passed as its three strings, in this order.
   */
  public String fallbackUrl;
  
  public String fallbackTitle;
  
  public String fallbackMessage;
  
  private AppOpenAd appOpenAd = null;
  
  /**
   * Stays 0 until the first successful load, and is then reset on each later success for
   * isAdFresh.
   */
  private long loadTimeMillis = 0L;
  
  /**
   * Prevents overlapping loads; set in loadAd and cleared in both load callbacks.
   */
  private boolean isLoadingAd = false;
  
  /**
   * Cleared only by showAd here; while true, a finished load or the timeout goes straight to
   * showAd.
   */
  public boolean isWaitingForAd = false;
  
  public AdShowCallback callback;
  
  /**
   * A Handler built without a Looper binds to the constructing thread's Looper, so timeoutRunnable
   * runs on that thread.
   */
  public Handler timeoutHandler = new Handler();
  
  public Runnable timeoutRunnable = new Runnable() {
      public final void run() {
        if (AppOpenManager.this.isWaitingForAd) {
          AppOpenManager.this.showAd(AppOpenManager.this.callback);
        } else {
          Log.d("AppOpenManager", "Timeout triggered, but not waiting for ad anymore");
        } 
      }
    };
  
  public AppOpenManager(Application application) {
    this.application = application;
    application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }
  
  // A loaded ad is treated as stale after four hours.
  private boolean isAdFresh() {
    // 14400000 is 4 × 60 × 60 × 1000 ms, so an ad loaded at time T is fresh at T + 14399999 ms and
    // stale at T + 14400000 ms.
    return ((new Date()).getTime() - this.loadTimeMillis < 14400000L);
  }
  
  public final void showAd(final AdShowCallback callback) {
    // Clearing both first means a load callback or timeout arriving later does not call showAd a
    // second time.
    this.isWaitingForAd = false;
    this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
    if (this.appOpenAd == null) {
      if (callback != null)
        callback.onResult(new AdShowResult(this.fallbackUrl, this.fallbackTitle, this.fallbackMessage, false)); 
      return;
    } 
    this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
          public final void onAdDismissedFullScreenContent() {
            // The ad must be nulled before loadAd, which returns false without loading while
            // isAdAvailable is still true.
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.loadAd();
            if (callback != null)
              callback.onResult(new AdShowResult(AppOpenManager.this.fallbackUrl, AppOpenManager.this.fallbackTitle, AppOpenManager.this.fallbackMessage, true)); 
          }
          
          // The ad that failed to show is dropped and a new one loaded, as after a dismissal.
          public final void onAdFailedToShowFullScreenContent(AdError adError) {
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.loadAd();
            if (callback != null)
              callback.onResult(new AdShowResult(AppOpenManager.this.fallbackUrl, AppOpenManager.this.fallbackTitle, AppOpenManager.this.fallbackMessage, false)); 
          }
          
          // Nothing is reported here; the callback fires only on dismissal or failure.
          public final void onAdShowedFullScreenContent() {}
        });
    // Uses the activity last started or resumed. Its own onActivityDestroyed sets it to null.
    this.appOpenAd.show(this.currentActivity);
  }
  
  /**
   * Returns false when a fresh ad is held or a load is in flight, and true when a load starts. A
   * held ad older than four hours does not block a new load, and a successful load replaces it.
   */
  public final boolean loadAd() {
    if (isAdAvailable() || isLoadingAd)
      return false; 
    isLoadingAd = true;
    this.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        public final void onAdFailedToLoad(LoadAdError loadAdError) {
          AppOpenManager.this.isLoadingAd = false;
          // With no one waiting, the failure just ends here; a later loadAd call retries.
          if (!AppOpenManager.this.isWaitingForAd) {
            Log.d("AppOpenManager", "onAdLoaded(false), not waiting, finished ");
            return;
          } 
          Log.d("AppOpenManager", "onAdLoaded(false) [" + loadAdError.getResponseInfo() + "], is waiting for ad, finished ");
          // showAd then reports not-shown if no ad is held, or shows whatever ad is still held.
          AppOpenManager.this.showAd(AppOpenManager.this.callback);
        }
        
        public final void onAdLoaded(AppOpenAd ad) {
          AppOpenManager.this.appOpenAd = ad;
          AppOpenManager.this.loadTimeMillis = (new Date()).getTime();
          AppOpenManager.this.isLoadingAd = false;
          if (!AppOpenManager.this.isWaitingForAd) {
            Log.d("AppOpenManager", "onAdLoaded(true), not waiting, finished ");
            return;
          } 
          Log.d("AppOpenManager", "onAdLoaded(true), is waiting for ad, finished ");
          AppOpenManager.this.showAd(AppOpenManager.this.callback);
        }
      };
    // Both the request and the load use the application rather than an activity, so loading does
    // not depend on currentActivity.
    AdRequest appRequest = AdRequestFactory.createAdRequest(this.application);
    AppOpenAd.load(this.application, "ca-app-pub-0000000000000000/0000000000", appRequest, 1, this.loadCallback);
    return true;
  }
  
  public void onActivityCreated(Activity activity, Bundle bundle) {}
  
  public void onActivityDestroyed(Activity activity) {
    // Cleared only when the stored activity itself is destroyed.
    if (this.currentActivity == activity)
      this.currentActivity = null;
  }
  
  public void onActivityPaused(Activity activity) {}
  
  /**
   * Both this and onActivityStarted overwrite currentActivity, so whichever of the two ran last
   * decides where showAd shows the ad.
   */
  public void onActivityResumed(Activity activity) {
    this.currentActivity = activity;
  }
  
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  public void onActivityStarted(Activity activity) {
    this.currentActivity = activity;
  }
  
  public void onActivityStopped(Activity activity) {}
  
  /**
   * Only logs; it is reached through AppOpenManager_LifecycleAdapter on the process ON_START
   * event.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    Log.d("AppOpenManager", "onStart");
  }
  
  /**
   * True only when an ad is held and was loaded less than four hours ago.
   */
  public final boolean isAdAvailable() {
    return (this.appOpenAd != null && isAdFresh());
  }
}
