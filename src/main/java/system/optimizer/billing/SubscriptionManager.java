/*
 * Single shared manager that checks the user's subscription through the Adapty SDK, loads the
 * product to sell, fills the paywall texts with store prices and runs purchases. Construction
 * starts an asynchronous chain. Purchaser info is fetched first; if the "standard" access level is
 * active, ad-free is set and initialization ends. Otherwise paywalls are loaded, the first product
 * is taken once a "default" paywall is found, and initialization ends. View binding and a purchase
 * request may come before or after the products arrive, and both paths call updateUi or
 * startPurchase again, so whichever comes later completes the work.
 */
package system.optimizer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.adapty.Adapty;
import com.adapty.api.AdaptyError;
import com.adapty.api.AdaptyErrorCode;
import com.adapty.api.entity.paywalls.PaywallModel;
import com.adapty.api.entity.paywalls.ProductModel;
import com.adapty.api.entity.purchaserInfo.model.AccessLevelInfoModel;
import com.adapty.api.entity.purchaserInfo.model.PurchaserInfoModel;
import com.adapty.api.entity.validate.GoogleValidationResult;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.fentavik.tracking.EventTracker;

import system.optimizer.R;

public class SubscriptionManager {

    /**
     * Created on the first getInstance call; later calls only swap in the new activity.
     */
    private static SubscriptionManager instance = null;


    /**
     * Most recent activity passed to getInstance. It is used to find views, read strings, start
     * activities and launch purchases.
     */
    private Activity activity;
    /**
     * Application context of the first activity, used for preferences and event logging.
     */
    private Context appContext;
    private TextView trialText = null;
    private TextView descriptionText = null;


    /**
     * Set by markInitialized when the load chain ends, whether or not a product was found.
     */
    private boolean initialized;

    private Runnable initCallback;

    /**
     * Set when startPurchase runs before a product is loaded, so that onPaywallsLoaded can start
     * the purchase then.
     */
    private boolean purchaseRequested = false;

    /**
     * First product Adapty returns once a "default" paywall is found; null until then.
     */
    private ProductModel product;

    /**
     * Paywall source set by showPaywall and read for event parameters; it may be null.
     */
    private static String source;


    // private constructor
    private SubscriptionManager(Activity activity) {
        Log.d("SubsManager", "Init from " + getStackTraceString());
        this.activity = activity;
        appContext = activity.getApplicationContext();
        Adapty.getPurchaserInfo(false,
                (purchaserInfoModel, adaptyError) -> this.onAccessLevelsLoaded(purchaserInfoModel, adaptyError));
    }


    /**
     * Returns the shared instance, creating it with the given activity on first use. Every call
     * after that replaces the stored activity with this one, so later view lookups and purchases
     * use the latest screen.
     */
    public static SubscriptionManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                // Double check because of possible multi threaded problem
                if (instance == null) {
                    /* create instance*/
                    instance = new SubscriptionManager(activity);
                }
                else{
                    instance.activity = activity;
                }
            }
        }
        else{
            instance.activity = activity;
        }

        return instance;
    }

    public static String getSource() {
        return source;
    }


    private String getStackTraceString() {
        return Arrays.toString(Thread.currentThread().getStackTrace());
    }

    /**
     * With no paywall list, this only ends initialization. For a paywall whose developer id is
     * "default", it takes the first entry of the product list, logs the load time, refreshes the
     * texts and runs any deferred purchase. An empty product list logs an error and ends
     * initialization at once. Initialization also ends after the loop when no paywall matched.
     */
    private Unit onPaywallsLoaded(List<PaywallModel> productContainers,
                                                   List<ProductModel> products, AdaptyError adaptyError) {
        int containersCount = productContainers != null ? productContainers.size() : 0;
        int productsCount = products != null ? products.size() : 0;
        Log.d("SubsManager", "Meta data loaded: " + (adaptyError != null ? adaptyError.getMessage() : "success")
                + ", " + containersCount + " paywalls, " + productsCount + " products");
        if (productContainers == null) {
            markInitialized();
            return Unit.INSTANCE;
        }
        for (PaywallModel container : productContainers) {
            if (!"default".equals(container.getDeveloperId()))
                continue;
            if (products == null || products.size() == 0) {
                Log.d("SubsManager", "No products found");
                EventTracker.logEventWithParam(appContext, "adapty_error", "message", "No products found");
                markInitialized();
                return Unit.INSTANCE;
            }
            product = products.get(0);
            Log.d("SubsManager", "Relevant product found");
            long currentTime = System.currentTimeMillis();
            // Launch time is -1 if the paywall never opened, and a clock earlier than it gives no
            // difference; both leave loadMs at 0, logged as "No wait". Example: launch at 10,000
            // and now 10,450 gives 450 ms, grouped as "300-600ms".
            long launchTime = PaywallActivity.getLaunchTimeMillis();
            long loadMs = 0;
            if (launchTime > 0 && currentTime > launchTime)
                loadMs = currentTime - launchTime;
            final long finalLoadMs = loadMs;
            EventTracker.logEventWithMap(appContext, "SUBS_products_loaded", new HashMap<String, Object>() {{
                put("source", SubscriptionManager.getSource());
                put("sku", product != null ? product.getVendorProductId() : "");
                put("variation", product != null ? product.getVariationId() : "");
                put("loadMs", finalLoadMs);
                put("loadMsGroup", formatLoadTime(finalLoadMs));
            }});
            updateUi();
            if (purchaseRequested)
                startPurchase();
        }
        markInitialized();
        return Unit.INSTANCE;
    }

    /**
     * Errors are logged by kind and leave the ad-free flag untouched. A success is logged by
     * purchase state and sets ad-free when the state is 1 or the "standard" level is active.
     */
    private Unit onPurchaseResult(PurchaserInfoModel purchaserInfo, String purchaseToken,
                                                   GoogleValidationResult googleValidationResult,
                                                   ProductModel product, AdaptyError adaptyError) {

        HashMap<String, Object> logParams = new HashMap<String, Object>() {{
            put("source", SubscriptionManager.getSource());
            put("sku", product != null ? product.getVendorProductId() : "");
            put("variation", product != null ? product.getVariationId() : "");
            put("error", adaptyError);
        }};

        if (adaptyError != null) {
            // A cancellation is recognised by its exact message text and billing unavailability by
            // its error code; anything else is logged as a billing issue.
            if ("Purchase: USER_CANCELED".equals(adaptyError.getMessage()))
                EventTracker.logEventWithMap(appContext, "SUBS_purchase_cancelled", logParams);
            else if (adaptyError.getAdaptyErrorCode() == AdaptyErrorCode.BILLING_UNAVAILABLE)
                EventTracker.logEventWithMap(appContext, "billing_3_not_supported", logParams);
            else
                EventTracker.logEventWithMap(appContext, "SUBS_billing_issue_detected", logParams);

            Log.d("SubsManager", "PurchaseListener onError: " + adaptyError);
            return Unit.INSTANCE;
        }

        Log.d("SubsManager", "PurchaseListener onSuccess " + new com.google.gson.Gson().toJson(purchaserInfo));

        // A missing validation result or state counts as 0. State 1 logs an initial purchase, 2
        // logs pending and 0 logs unknown; any other value logs nothing.
        int state = googleValidationResult == null || googleValidationResult.getPurchaseState() == null ?
                0 : googleValidationResult.getPurchaseState();
        switch (state) {
            case 1:
                EventTracker.logEventWithMap(appContext, "SUBS_initial_purchase", logParams);
                break;
            case 2:
                EventTracker.logEventWithMap(appContext, "SUBS_purchase_pending", logParams);
                break;
            case 0:
                EventTracker.logEventWithMap(appContext, "SUBS_unknown_state", logParams);
                break;
        }

        if (state == 1 || hasActiveStandardLevel(purchaserInfo))
            AdFreePrefs.setAdFree(appContext, true);

        try {
            // Rebuilds the options menu of the current activity so it can reflect the new ad-free
            // state; any exception is ignored so the result handling still returns.
            activity.invalidateOptionsMenu();
        } catch (Exception ignored) {
        }


        return Unit.INSTANCE;

    }

    /**
     * True only for a non-null "standard" level whose isActive is TRUE; a null info, map, level or
     * flag gives false.
     */
    private static boolean hasActiveStandardLevel(PurchaserInfoModel purchaserInfo) {
        if (purchaserInfo == null)
            return false;
        Map<String, AccessLevelInfoModel> levels = purchaserInfo.getAccessLevels();
        if (levels == null)
            return false;
        AccessLevelInfoModel level = levels.get("standard");
        return level != null && Boolean.TRUE.equals(level.isActive());
    }

    /**
     * Sets ad-free from the "standard" level, true or false, when both the level and its active
     * flag are present. Only an active level ends initialization here. An error, missing info, a
     * missing level or an inactive level loads the paywalls so a product can be offered.
     */
    private Unit onAccessLevelsLoaded(PurchaserInfoModel purchaserInfo,
                                                       AdaptyError adaptyError) {
        Log.d("SubsManager", "access levels info loaded: " + (adaptyError != null ? adaptyError.getMessage() : "success"));
        boolean loadingRequired = true;
        if (purchaserInfo != null && adaptyError == null) {
            Map<String, AccessLevelInfoModel> levels = purchaserInfo.getAccessLevels();
            if (levels != null && levels.containsKey("standard")) {
                AccessLevelInfoModel level = levels.get("standard");
                if (level != null && level.isActive() != null) {
                    boolean isStandard = level.isActive();
                    Log.d("SubsManager", "full access = " + isStandard);
                    AdFreePrefs.setAdFree(appContext, isStandard);
                    if (isStandard) {
                        loadingRequired = false;
                    }
                }
            }
        }
        if (loadingRequired) {
            Log.d("SubsManager", "Loading purchase containers...");
            Adapty.getPaywalls((productContainers, products, adaptyError1) -> onPaywallsLoaded(productContainers, products, adaptyError1));
        }
        else
            markInitialized();
        return Unit.INSTANCE;
    }


    /**
     * Runs the pending callback, if any, directly in the caller; the stored callback is kept
     * afterwards.
     */
    private void markInitialized() {
        Log.d("SubsManager", "Subs initialized");
        initialized = true;
        if (initCallback != null) {
            Log.d("SubsManager", "Run initialized callback async");
            initCallback.run();
        }
    }


    /**
     * Fills both bound texts from the store product. It needs a product, both views, a
     * subscription unit and SkuDetails, and returns without changes if any of them is missing.
     */
    private void updateUi() {
        if (product == null || trialText == null || descriptionText == null) {
            Log.d("SubsManager", "updateUi skip: sku " + (product != null ? "true" : "false") +
                    ", texts " + (trialText != null ? "true" : "false"));
            return;
        }

        Log.d("SubsManager", "updateUi started");
        ProductModel.ProductSubscriptionPeriodModel subsModel = product.getSubscriptionPeriod();
        if (subsModel == null || subsModel.getUnit() == null) {
            Log.d("SubsManager", "ABORT: subsModel " + (subsModel == null ? "false" : "true"));
            return;
        }

        String period = subsModel.getUnit().getPeriod();

        SkuDetails skuDetails = product.getSkuDetails();
        if (skuDetails == null) {
            Log.d("SubsManager", "ABORT: skuDetails is null");
            return;
        }
        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();

        if (freeTrialPeriod == null || freeTrialPeriod.length() == 0) {
            Log.d("SubsManager", "no free trial, product price " +
                    product.getPrice() + " details price "  + skuDetails.getPrice());
            trialText.setText(activity.getString(R.string.subs_rules_no_trial,
                    skuDetails.getPrice(), period));
        } else {
            Log.d("SubsManager", "freeTrialPeriod " + freeTrialPeriod + ", product price " +
                    product.getPrice() + " details price "  + skuDetails.getPrice());
            // Drop the first and last character of the trial period string
            String trialPeriodText = freeTrialPeriod.substring(1, freeTrialPeriod.length() - 1);
            // With an ISO 8601 trial period such as "P7D", the dropped characters are "P" and the
            // unit letter, which leaves "7" for the trial slot of subs_rules.
            trialText.setText(activity.getString(R.string.subs_rules, trialPeriodText,
                    skuDetails.getPrice(), period));
        }
        descriptionText.setText(activity.getString(R.string.subs_descr, skuDetails.getPrice(), period));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Purchases the loaded product and clears any deferred request. With no product yet, it only
     * records the request for onPaywallsLoaded.
     */
    public void startPurchase() {
        if (product != null) {
            purchaseRequested = false;
            Adapty.makePurchase(activity, product,
                    (purchaserInfoModel, s, googleValidationResult, productModel, adaptyError) ->
                            onPurchaseResult(purchaserInfoModel, s, googleValidationResult, productModel, adaptyError));
        } else {
            purchaseRequested = true;
        }
    }

    /**
     * Runs the callback at once if initialization has ended, and stores it otherwise. Only one
     * callback is kept, so a second call before initialization replaces the first.
     */
    public void whenInitialized(Runnable runnable) {
        if (initialized) {
            Log.d("SubsManager", "Run immediate initialized callback");
            runnable.run();
        } else
            initCallback = runnable;
    }

    /**
     * Looks the views up in the current activity, so that activity must already have set a content
     * view containing these ids.
     */
    public void bindViews(int trialId, int descriptionId) {
        trialText = activity.findViewById(trialId);
        descriptionText = activity.findViewById(descriptionId);

        updateUi();
    }


    /**
     * Stores the source before starting PaywallActivity so the paywall's events carry it; a null
     * source logs the show event without a parameter.
     */
    public void showPaywall(String source) {
        if (source != null)
            EventTracker.logEventWithParam(appContext, "SUBS_paywall_show", "source", source);
        else
            EventTracker.logEvent(appContext, "SUBS_paywall_show");
        SubscriptionManager.source = source;
        Intent intent = new Intent(activity, PaywallActivity.class);
        activity.startActivity(intent);

    }


    /**
     * Puts a load time into a group for event logging. Limits are checked from low to high, so 250
     * gives "<300ms" and 5000 gives ">5s".
     */
    private static String formatLoadTime(long ms)
    {
        if (ms <=0)
            return "No wait";
        if (ms < 100)
            return "<100ms";
        if (ms < 300)
            return "<300ms";
        if (ms < 600)
            return "300-600ms";
        if (ms < 1000)
            return "0.6-1s";
        if (ms < 2000)
            return "1-2s";
        if (ms < 3000)
            return "2-3s";
        if (ms < 5000)
            return "3-5s";
        return ">5s";
    }
}
