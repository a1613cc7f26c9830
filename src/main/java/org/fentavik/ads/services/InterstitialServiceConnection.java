package org.fentavik.ads.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.fentavik.SmartManager;
import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.tracking.EventTracker;

import unnamed.AdRequestFactory;
import unnamed.InterstitialController;
import unnamed.InterstitialLoadCallback;

/**
 * Queues load and show requests until the service connects, then forwards them to the shared
 * controller.
 */
public class InterstitialServiceConnection implements ServiceConnection {

    /**
     * Timeout in milliseconds, used by showAd and showAdAt.
     */
    public static int defaultTimeout = 7000; // 7 seconds

    private Activity activity;
    private SmartInterstitialInternalService service;

    private boolean bound = false; // Whether the service is currently bound
    private boolean loadWhenBound = false; // Loads ads once bound
    private boolean showPending = false; // Is some ad to be shown when ready
    private boolean bindFailed = false;

    private String pendingFeature;
    private String pendingSource;
    private String pendingPlacement;
    private int pendingDelayMs = 0;
    private int pendingTimeout = 0;

    private AdShowCallback listener;

    public InterstitialServiceConnection(Activity activity, boolean loadWhenBound) {
        // The activity must implement AdShowCallback; otherwise this cast throws.
        this(activity, loadWhenBound, ((AdShowCallback) activity));
    }

    public InterstitialServiceConnection(Activity activity, boolean loadWhenBound, AdShowCallback listener) {
        this.activity = activity;
        this.loadWhenBound = loadWhenBound;
        this.listener = listener;

        // Bind failure is permanent for this connection. Later shows report false at once instead
        // of queueing.
        if (!SmartInterstitialInternalService.startAndBind(this, activity)) {
            Log.e("SmartIntAd", "SmartInterstitialServiceConnection bind failed");
            bindFailed = true;
        }
    }

    /**
     * Releases a binding that succeeded, connected yet or not. After unbinding, activity is null,
     * so later shows report false.
     */
    public void unbind() {
        if (!bindFailed) {
            // Service has been bound, so stop now
            if (activity != null) {
                // We have activity and service has been bound --> unbind now
                activity.unbindService(this);
                activity = null;
            }

            bound = false;
        }
    }

    public void loadAds() {
        if (service != null) {
            InterstitialController interstitial = service.interstitial;
            // isWaiting stops a second load round from starting while one is running.
            if (!interstitial.isWaiting) {
                interstitial.loadFinished = false;
                boolean load = true;
                // With trackingEnabled, no requests are made and all slots are marked done. A
                // pending show request is finished with false, and the load is skipped.
                if (SmartManager.trackingEnabled) {
                    // Ads disabled - mark all slots as done
                    InterstitialController.AdSlot[] slots = interstitial.ads;
                    if (slots != null) {
                        for (InterstitialController.AdSlot slot : slots) {
                            slot.loaded = true;
                        }
                    }
                    if (interstitial.showCalled) {
                        interstitial.reportOutcome(false);
                    }
                    load = false;
                }

                if (load) {
                    interstitial.isWaiting = true;

                    // Decide which slots have to be loaded
                    for (InterstitialController.AdSlot slot : interstitial.ads) {
                        // Ready slots are kept. Shown slots are reloaded and their shown flag is
                        // cleared. Slots that finished without fill are retried. Slots still
                        // loading are left alone.
                        if (slot.isReady()) {
                            // Ready to show
                            slot.loaded = true;
                        } else if (slot.shown) {
                            // Shown, will load now
                            slot.loaded = false;
                            slot.pendingLoad = true;
                            slot.shown = false;
                        } else if (slot.loaded && !slot.isAdAvailable()) {
                            // No fill, will load now
                            slot.loaded = false;
                            slot.pendingLoad = true;
                        }
                    }

                    // All flags are set in the first pass before any request is issued in this
                    // one.
                    for (InterstitialController.AdSlot slot : interstitial.ads) {
                        if (slot.pendingLoad) {
                            // The previous ad is dropped before the new request.
                            slot.setAd(null);
                            slot.pendingLoad = false;
                            // A request that throws is reported as a failed load, so the
                            // controller still sees every slot finish.
                            try {
                                AdRequest adRequest = AdRequestFactory.createAdRequest(interstitial.context);
                                InterstitialAd.load(interstitial.context, slot.adUnitKey, adRequest, new InterstitialLoadCallback(interstitial, slot));
                            } catch (Exception e) {
                                slot.loaded = true;
                                interstitial.onAdLoadFinished(slot.adUnitKey, false, "");
                            }
                        }
                    }
                    EventTracker.trackEvent(interstitial.context, "AdLoading");
                }
            }

            // A queued show runs even when a load round was already in progress.
            if (showPending) {
                // Show pending ad - previously requested
                showPending = false;

                service.showAd(pendingFeature, pendingSource, pendingPlacement, pendingDelayMs, listener, pendingTimeout);
            }
        } else {
            // Not bound yet: remember to load once onServiceConnected runs.
            loadWhenBound = true;
        }
    }

    /**
     * Returns the controller's loadFinished flag, and false before the service is bound.
     */
    public boolean isLoaded() {
        if (service != null) {
            return service.interstitial.loadFinished;
        }

        return false;
    }

    public void showAd(String feature, String source, String placement) {
        showAdInternal(feature, source, placement, 0, defaultTimeout);
    }

    public void showAdAt(String feature, String source, String placement, int delayMs) {
        showAdInternal(feature, source, placement, delayMs, defaultTimeout);
    }

    public void showAdInternal(String  feature, String  source, String  placement, int  delayMs, int  timeoutMs) {
        if (service != null) {
            if (activity != null && !activity.isFinishing()) {
                service.showAd(feature, source, placement, delayMs, listener, timeoutMs);
            } else {
                listener.onResult(new AdShowResult(feature, source, placement, false));
            }
        } else {
            // Only one pending show is kept. A second call before binding overwrites the first
            // one's parameters.
            if (!bindFailed) {
                // Service is not yet bound --> show when bound
                pendingFeature = feature;
                pendingSource = source;
                pendingPlacement = placement;
                pendingDelayMs = delayMs;
                pendingTimeout = timeoutMs;

                loadWhenBound = true;
                showPending = true;
            } else {
                // Bind failed --> ad is no way to be shown
                listener.onResult(new AdShowResult(feature, source, placement, false));
            }
        }
    }


    @Override
    public void onServiceConnected(ComponentName className, IBinder _service) {

        bound = true;

        // Cast the IBinder and get the service instance
        SmartInterstitialInternalService.LocalBinder binder = (SmartInterstitialInternalService.LocalBinder) _service;
        // getService returns the process-wide instance, which may belong to an earlier binding.
        service = binder.getService();

        if (loadWhenBound) {
            loadAds();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The service reference is kept, so later calls still go to it.
        bound = false;
        Log.d("SmartIntAd", "SmartInterstitial service finished");
    }
}
