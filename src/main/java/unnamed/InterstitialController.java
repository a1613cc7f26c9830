/*
 * Builds one AdSlot per interstitial unit string from AdUnitConfig. Load callbacks mark slots
 * loaded and call onAdLoadFinished. show records the placement and activity, optionally waits a
 * delay, and then scheduleShow either shows at once or waits until loads finish or a timer fires.
 * showAd logs an AdShowTry event, tries a loaded slot and then the in-house page, and
 * reportOutcome clears showCalled so the next attempt can start. Impression and try counters
 * persist in the "INTR" preferences file.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;

import org.fentavik.SmartManager;
import org.fentavik.StringIds;
import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.tracking.EventTracker;
import org.fentavik.ui.SmartInterstitialActivity;

/**
 * Runs one interstitial show attempt at a time. It waits for the configured slots to load,
 * shows the first usable one and reports the outcome to the listener. It registers itself for
 * activity callbacks only when it opens the in-house ad.
 */
public final class InterstitialController implements Application.ActivityLifecycleCallbacks {

    /**
     * The slot is an inner class, so its callbacks read the controller's feature, source and
     * placement at event time. That means they carry the values of the show call that is currently
     * running.
     */
    public final class AdSlot {
        public String adUnitKey;
        String network;
        /**
         * Set true after both a successful and a failed load. It means the load attempt has
         * finished, not that an ad is held.
         */
        public boolean loaded = false;
        public boolean enabled = true;
        /**
         * Set by showLoadedAd just before the ad is shown, which also makes isReady false.
         */
        public boolean shown = false;
        // A new slot waits for its first request.
        public boolean pendingLoad = true;
        /**
         * Parsed from the text after "|" in the configured ID. It is passed to logAdOpened and
         * printed by describeState.
         */
        public double revenuePerMille = 0.0;
        public long unitNumber = 0L;

        public boolean isAdAvailable () {
            return interstitialAd != null;
        }

        public boolean isReady () {
            // All three conditions are needed. A failed load is loaded but holds no ad, so it is
            // not ready.
            return loaded && !shown && isAdAvailable();
        }

        InterstitialController controller () {
            return InterstitialController.this;
        }

        /**
         * Passing null clears the ad and registers no listeners.
         */
        public void setAd (InterstitialAd ad) {
            this.interstitialAd = ad;
            if (ad == null) return;

            interstitialAd.setOnPaidEventListener (new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // Each paid event logs revenue under ad type "INTR", with the controller's
                    // feature, source and placement from the current show.
                    AdRevenueTracker.logPaidEvent(context, adUnitKey, adValue, "INTR", controller().feature, controller().featureSource, controller().placement);
                }
            });

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {
                    // Reads config and install info when the ad opens, so the log line and the
                    // opened event use what the tracker returns at that moment.
                    InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(controller().context, false);
                    AdUnitConfig config = tracker.loadAdParams();
                    InstallInfo installInfo = tracker.loadInstallInfo(true);
                    String currency = installInfo.getCurrency();
                    String ctry = installInfo.getCountry();
                    String nw = installInfo.getNetwork();
                    String source = installInfo.getSource();
                    String sub = installInfo.sub;
                    boolean multipleInterstitialIds = config.hasMultipleInterstitialIds(context);
                    log("Ad opened " + adUnitKey + " from " + ctry + " ["+ nw + ", " + source + ", " + sub + "]");

                    // The opened event is logged only when the config reports multiple
                    // interstitial IDs. Otherwise the debug log line is the only trace.
                    if (multipleInterstitialIds) {
                        AdRevenueTracker.logAdOpened(context, adUnitKey, network, unitNumber, revenuePerMille,"INTR", feature, featureSource, placement, installInfo);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad makes isAdAvailable false for this slot. reportOutcome(true)
                    // then clears showCalled so a new show can start.
                    interstitialAd = null;
                    onAdStateChanged();
                    reportOutcome(true);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // The ad stays set here, but shown is already true, so showLoadedAd skips this
                    // slot later. The outcome is reported as a failure.
                    EventTracker.logEventWithParam(context, "AdShowFailed", "ad_unit", adUnitKey);
                    onAdStateChanged();
                    reportOutcome(false);
                }

            });
        }

        InterstitialAd interstitialAd;

        /**
         * The key must be "network/unitNumber" with a numeric second part, e.g. "abc/500" gives
         * network "abc" and unitNumber 500. A key without "/" throws ArrayIndexOutOfBoundsException,
         * and a non-numeric unit number throws NumberFormatException.
         */
        AdSlot (String adUnitKey) {
            // Segments after the second "/" are ignored. For example, "a/1/x" gives network "a"
            // and unit 1.
            String[] parts = adUnitKey.split("/");
            this.adUnitKey = adUnitKey;
            this.network = parts[0];
            this.unitNumber = Long.parseLong(parts[1]);
        }
    }

    public Context context;
    /**
     * Time of the latest load finish, whether it succeeded or failed. showAd uses it as the ready
     * time when no wait happened.
     */
    private long lastLoadTime;
    public AdSlot[] ads;
    public boolean isWaiting = false;
    /**
     * Guards show(). It stays true from show until reportOutcome runs or the out-of-context branch
     * of showAd clears it.
     */
    public boolean showCalled = false;
    /**
     * Holds hasReadyAd's result after the latest load, and is cleared by showAd.
     */
    public boolean loadFinished = false;
    /**
     * True only while scheduleShow is waiting for loads. timeoutRunnable and onAdLoadFinished both
     * check it, and showAd clears it, so whichever runs first ends the wait.
     */
    public boolean waitingForAd = false;
    private String tag;
    /**
     * Created on the constructing thread's looper, so the timeout runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set when a wait starts and reset to zero after each showAd.
     */
    private long waitStartTime;
    /**
     * The "INTR" preferences file holds the persistent "impressions" and "showTries" counts.
     */
    private SharedPreferences prefs;
    /**
     * feature, featureSource and placement are set by each show call. showAd and the slot
     * callbacks read them when they log.
     */
    private String feature;
    private String featureSource;
    private String placement;
    private AdShowCallback listener;
    private String installDate;
    private Activity activity;
    /**
     * Label written by showLoadedAd and showInhouseAd and sent as "status". Its values are
     * disabled, cooldown, admob, inhouse or missing.
     */
    private String status = null;
    private String installVersion;

    public InterstitialController(Context context, String logTag, AdShowCallback listener) {
        this.context = context;
        this.tag = logTag;
        this.listener = listener;
        prefs = context.getSharedPreferences("INTR", Context.MODE_PRIVATE);

        // When tracking is enabled, the constructor stops here and leaves ads, installDate and
        // installVersion null. hasReadyAd then returns true, and showLoadedAd reports "disabled"
        // before it reads ads.
        if (SmartManager.trackingEnabled) {
            return;
        }

        InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(context, false);
        AdUnitConfig config = tracker.loadAdParams();
        InstallInfo installInfo = tracker.loadInstallInfo(true);
        String currency = installInfo.getCurrency();
        String ctry = installInfo.getCountry();
        String nw = installInfo.getNetwork();
        String source = installInfo.getSource();
        String sub = installInfo.sub;
        installDate = installInfo.installDate;
        installVersion = installInfo.appVersion;
        log("Common ad settings: " + currency + ", " + ctry + ", " + nw + " / " + source + " / " + sub);

        // Each ID is "network/number", optionally followed by "|rpm". For example, "abc/500|1.25"
        // gives a slot for "abc/500" with revenuePerMille 1.25.
        String[] ids = config.getInterstitials(context);
        ads = new AdSlot[ids.length];
        for (int i = 0; i < ads.length; i++) {

            // split takes a regular expression, so the pipe must be escaped. An unescaped "|"
            // would match the empty string.
            String[] parts = ids[i].split("\\|");

            AdSlot slot = new AdSlot(parts[0]);

            if (parts.length > 1) {
                try {
                    slot.revenuePerMille = Double.parseDouble(parts[1]);
                    log(parts[0]);
                }
                catch (NumberFormatException ex) {
                    // An unparsable value keeps the default of zero.
                }
            }
            ads[i] = slot;
        }
    }

    private void incrementShowTries() {
        // Read-modify-write on the stored count, starting from 0 when the key is absent.
        prefs.edit().putInt("showTries", getShowTries() + 1).apply();
    }

    /**
     * timeoutMs 0 shows at once even if nothing is ready, flagged as a timeout. A negative value
     * waits with no timer, so only onAdLoadFinished can end the wait. A positive value also arms
     * timeoutRunnable.
     */
    private void scheduleShow(int timeoutMs) {
        // If loads have finished or a slot is ready, the show runs at once and is not flagged as a
        // wait.
        if (hasReadyAd()) {
            showAd(false, false);
        } else if (timeoutMs == 0) {
            showAd(false, true);
        } else {
            // Wait for the loads to finish, up to the timeout.
            waitingForAd = true;
            waitStartTime = System.currentTimeMillis();
            if (timeoutMs > 0) {
                handler.postDelayed(timeoutRunnable, timeoutMs);
            }
        }
    }

    private void log(String msg) {
        Log.d(tag, msg);
    }

    /**
     * When the timer fires during a wait, the show runs flagged as both waited and timed out. If
     * the wait already ended, only onAdStateChanged is called.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingForAd) {
                showAd(true, true);
            } else {
                onAdStateChanged();
            }
        }
    };

    static void onAdStateChanged() {
    }

    private void showAd(boolean wasWaiting, boolean isTimeout) {
        // Clearing the flags and removing the timer first stops a late timer or load callback from
        // starting a second show.
        isWaiting = false;
        loadFinished = false;
        waitingForAd = false;
        handler.removeCallbacks(timeoutRunnable);

        String version = Long.valueOf(InstallReferrerTracker.getVersionCode(this.context)).toString();
        // After a wait, waitMs runs from waitStartTime to now. Without a wait it is lastLoadTime
        // minus now, which is zero or negative. For example, loads that finished 2000 ms before
        // show give -2000.
        final long adReadyTime = wasWaiting ? System.currentTimeMillis() : lastLoadTime;
        final long adNeedTime = wasWaiting ? waitStartTime : System.currentTimeMillis();
        final long waitMs = adReadyTime - adNeedTime;

        HashMap<String, Object> infoArgs = new HashMap<String, Object>() {
            {
                put("install_date_LA", installDate);
                put("install_version", installVersion);
                put("version", version);
                put("ad_type", "INTR");
                put("feature", feature);
                put("feature_source", featureSource);
                put("placement", placement);
                put("smart_ver", 33);
                put("was_waiting_for_ad", wasWaiting);
                put("wait_duration_ms", waitMs);
                put("wait_duration_group", AdRevenueTracker.formatLatency(waitMs));
                put("timeout", isTimeout);
            }};

        Log.d (tag, "InstallDateLA try " + installDate + " wait " + wasWaiting + " time " + System.currentTimeMillis() + " wst " + waitStartTime + " lct " + lastLoadTime + " dur " + waitMs);

        waitStartTime = 0L;

        final boolean backgroundAd = SmartManager.isLifecycleCreated();
        boolean finishing = activity == null || activity.isFinishing();

        // Without a live activity, or with the app in the background, the ad is not shown.
        if (finishing || backgroundAd) {
            log("Out of context - skip ad show, is background " + backgroundAd);
            infoArgs.put("success", false);
            infoArgs.put("out_of_context", true);
            infoArgs.put("is_background", backgroundAd);
            infoArgs.put("status", "invalid_ui");
            // This branch clears showCalled but does not call reportOutcome, so the listener gets
            // no result for the attempt.
            showCalled = false;
            EventTracker.logEvent(this.context, "AdShowTry", infoArgs);
            EventTracker.flush();
            return;
        }

        // A loaded slot is tried first, and the in-house page only if no slot was shown.
        boolean isAdShown = showLoadedAd();
        if (!isAdShown) isAdShown = showInhouseAd();
        if (!isAdShown) {
            // NoAd is logged before the success and status keys are added to the map.
            EventTracker.logEvent(this.context, "NoAd", infoArgs);
            infoArgs.put("success", false);
            infoArgs.put("out_of_context", false);
            infoArgs.put("is_background", false);
            infoArgs.put("status", status);

            EventTracker.logEvent(this.context, "AdShowTry", infoArgs);
            EventTracker.flush();
            // Nothing was shown, so no ad callback will follow, and the failure is reported
            // straight away.
            reportTryShow(infoArgs, false);
            reportOutcome(false);
        } else {
            infoArgs.put("success", true);
            infoArgs.put("out_of_context", false);
            infoArgs.put("is_background", false);
            infoArgs.put("status", status);
            EventTracker.logEvent(this.context, "AdShowTry", infoArgs);
            // On success, the outcome arrives later from the slot's dismiss or fail callback, or
            // from onActivityDestroyed.
            reportTryShow(infoArgs, true);
        }
    }

    private void reportTryShow(HashMap<String, Object> infoArgs, boolean success) {
        // The listener call and the counters each have their own try block. A listener exception
        // is logged as AdLifecycleError and does not stop the counting below.
        try {
            if (SmartManager.adLifecycleListener != null) {
                SmartManager.adLifecycleListener.onInterstitialTryShow(infoArgs);
            }
        }
        catch (final Exception e) {
            log("Error during InterstitialTryShow event write: " + e.getMessage());
            EventTracker.logEvent(
                this.context,
                "AdLifecycleError",
                new HashMap<String, Object>() {{
                    put("event", "InterstitialTryShow");
                    put("message", e.getMessage());
                    put("stackTrace", Arrays.toString(e.getStackTrace()));
                }}
            );
        }

        try
        {
            // A failed attempt gives 0, so no milestone fires. On success the stored count plus
            // one is used. For example, a stored 1 gives 2, which fires INTR_impression_2 and
            // INTR_impression with no=2, and then stores 2.
            int currImpressions = success ? getImpressions() + 1 : 0;
            switch (currImpressions) {
                case 1:
                    EventTracker.logSimpleEvent(this.context, "INTR_impression_1");
                    break;
                case 2:
                    EventTracker.logSimpleEvent(this.context, "INTR_impression_2");
                    break;
            }

            if (success) {
                EventTracker.logEventWithParam(this.context, "INTR_impression", "no", currImpressions);
                incrementImpressions();
            }

            // Every attempt that reaches here is counted, whether or not it succeeded.
            // Out-of-context attempts never call this method, so they are not counted.
            int currTries = getShowTries() + 1;
            switch (currTries) {
                case 1:
                    EventTracker.logSimpleEvent(this.context, "INTR_showTry_1");
                    break;
                case 2:
                    EventTracker.logSimpleEvent(this.context, "INTR_showTry_2");
                    break;
            }
            EventTracker.logEventWithParam(this.context, "INTR_showTry", "no", currTries);
            incrementShowTries();
        }
        catch (Exception e) {
            log("onTryShow error: " + e.getMessage());
            return;
        }
    }

    private boolean showLoadedAd() {
        if (SmartManager.trackingEnabled) {
            status = "disabled";
            return false;
        }
        // A 3000 ms cooldown follows each slot show. For example, after a show at t=10000, calls
        // before t=13000 get "cooldown".
        if (System.currentTimeMillis() - lastShowTime < 3000) {
            status = "cooldown";
            return false;
        }
        boolean shown = false;
        for (AdSlot slot : ads) {
            // Takes the first slot in array order that is not shown and holds an ad. The loaded
            // flag is not checked, and a non-null activity is required.
            if (!slot.shown && slot.isAdAvailable() && activity != null) {
                slot.shown = true;
                slot.interstitialAd.show(activity);
                shown = true;
            }
            if (shown) {
                break;
            }
        }

        if (shown) {
            lastShowTime = System.currentTimeMillis();
            status = "admob";
            return true;
        } else {
            status = "missing";
            return false;
        }
    }

    /**
     * Only slot shows set this value, so in-house shows do not start the cooldown.
     */
    private long lastShowTime = 0L;

    private boolean showInhouseAd() {
        // The in-house page opens only when debugMode is on and tracking is off.
        if (SmartManager.trackingEnabled || !SmartManager.debugMode) {
            status = "disabled";
            return false;
        }
        String url = context.getString(StringIds.fentavik_default_interstitial_offer_url);
        if (!url.isEmpty()) {
            Log.d(tag, "Opening inhouse ad for " + url);
            status = "inhouse";
            // The callbacks let onActivityDestroyed see SmartInterstitialActivity close, and that
            // close reports the outcome.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            Intent intent = new Intent(activity, SmartInterstitialActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            return true;
        } else {
            Log.d(tag, "Missing inhouse ad");
            status = "missing";
            return false;
        }
    }

    // Loading counts as finished once a slot is ready or every slot before it has finished loading.
    private boolean hasReadyAd() {
        // With no slot array, loading counts as finished, so a show proceeds at once.
        if (ads == null) return true;
        boolean finished = true;
        // For example, slots [loaded without ad, not loaded, ready] stop at the second slot and
        // return false. Slots [ready, not loaded] return true.
        for (AdSlot slot : ads) {
            if (slot.isReady()) {
                finished = true;
                break;
            }
            else if (!slot.loaded) {
                finished = false;
                break;
            }
            else {
                finished = true;
            }
        }
        return finished;
    }


    private int getImpressions() {
        // Count of successful shows, starting at 0.
        return prefs.getInt("impressions", 0);
    }

    private void incrementImpressions() {
        prefs.edit().putInt("impressions", getImpressions() + 1).apply();
    }

    private int getShowTries() {
        return prefs.getInt("showTries", 0);
    }

    /**
     * Called for both successful and failed loads. Only the timestamp, the finished flag and the
     * pending wait are used here, and the other arguments are ignored.
     */
    public void onAdLoadFinished(String adKey, boolean isSuccess, String reason) {
        lastLoadTime = System.currentTimeMillis();
        loadFinished = hasReadyAd();

        // If a wait is pending and loads are now finished or a slot is ready, showAd ends the wait
        // early and cancels the timer. Otherwise the wait goes on.
        if (waitingForAd) {
            if (hasReadyAd()) {
                showAd(true, false);
            }
        }
    }

    /**
     * One entry per slot: revenuePerMille, then a marker: "." not loaded, "*" shown, "+" holding
     * an ad, "-" loaded without one. E.g. "{1.25+ 0.0.}". With no slot array it is "{}".
     */
    public final String describeState() {
        StringBuilder sb = new StringBuilder("{");
        for(int i=0; ads != null && i<ads.length; i++) {
            AdSlot slot = ads[i];
            if (i > 0) sb.append(" ");
            sb.append(slot.revenuePerMille);
            // The checks run in order, so a shown slot prints "*" whether or not it still holds an
            // ad.
            sb.append(!slot.loaded ? "." : slot.shown ? "*" : slot.isAdAvailable() ? "+" : "-");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Calls made while an attempt runs are logged and dropped. Once the attempt has finished (its
     * outcome reported, or skipped out of context), the next call runs.
     */
    public synchronized void show(final Activity activity, String feature, String featureSource, String placement, final int delayMs, final int timeoutMs) {
        // synchronized makes the check-and-set of showCalled atomic among concurrent show calls.
        if (showCalled) {
            log("Show called multiple times - ignoring");
            return;
        }
        showCalled = true;
        this.feature = feature;
        this.featureSource = featureSource;
        this.placement = placement;
        this.activity = activity;

        if (delayMs > 0) {
            (new Handler()).postDelayed (new Runnable () {

                @Override
                public void run() {
                    // The timeout counts from the show call, so the delay is subtracted. Timeout
                    // 5000 with delay 2000 waits 3000 more. A delay at or above the timeout gives
                    // 0, which shows at once. Only -1 keeps an untimed wait; any other negative
                    // value becomes 0.
                    int tm = timeoutMs != -1 ? (timeoutMs > delayMs ? timeoutMs - delayMs : 0) : -1;
                    scheduleShow(tm);
                }

            }, delayMs);
        } else {
            scheduleShow(timeoutMs);
        }
    }

    public void reportOutcome(boolean success) {
        // showCalled is cleared before the listener runs, so the listener may start another show
        // from onResult.
        showCalled = false;
        if (listener != null) {
            listener.onResult(new AdShowResult(feature, featureSource, placement, success));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the in-house activity's destruction counts, and it always reports success.
        // Unregistering keeps later activities from triggering this again.
        if (activity instanceof SmartInterstitialActivity) {
            if (this.activity != null) {
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            reportOutcome(true);
        }
    }
}
