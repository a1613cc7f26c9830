// Stand-in for Adapty's Adapty: answers unpaid and always calls back (posted to the main looper).
// getPurchaserInfo gives a purchaser with no access levels, unless a test's own call to
// setTestPurchaserInfo handed another; getPaywalls gives the app's "default" paywall with one
// weekly product at the paywall's default price and trial ($4.99, 3 days free), so Continue reaches
// makePurchase, which fails with BILLING_UNAVAILABLE.
package com.adapty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adapty.api.AdaptyError;
import com.adapty.api.AdaptyErrorCode;
import com.adapty.api.entity.paywalls.PaywallModel;
import com.adapty.api.entity.paywalls.PeriodUnit;
import com.adapty.api.entity.paywalls.ProductModel;
import com.adapty.api.entity.purchaserInfo.model.PurchaserInfoModel;
import com.adapty.api.entity.validate.GoogleValidationResult;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

public final class Adapty {
    private static volatile PurchaserInfoModel purchaserInfo = new PurchaserInfoModel(Collections.emptyMap());

    private Adapty() {
    }

    /** For tests only: the purchaser later getPurchaserInfo calls give. */
    public static void setTestPurchaserInfo(PurchaserInfoModel info) {
        purchaserInfo = info;
    }

    public static void getPurchaserInfo(boolean forceUpdate, Function2<PurchaserInfoModel, AdaptyError, Unit> callback) {
        PurchaserInfoModel info = purchaserInfo;
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(info, null));
    }

    public static void getPaywalls(Function3<List<PaywallModel>, List<ProductModel>, AdaptyError, Unit> callback) {
        ProductModel weekly;
        try {
            weekly = new ProductModel("weekly", "default", "$4.99", new ProductModel.ProductSubscriptionPeriodModel(PeriodUnit.W),
                    new SkuDetails("{\"price\":\"$4.99\",\"freeTrialPeriod\":\"P3D\"}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(List.of(new PaywallModel("default")), List.of(weekly), null));
    }

    /**
     * Ignores the activity and opens no purchase flow, unlike the real makePurchase, which
     * launches Google Play's billing dialog.
     */
    public static void makePurchase(Activity activity, ProductModel product,
                                    Function5<PurchaserInfoModel, String, GoogleValidationResult, ProductModel, AdaptyError, Unit> callback) {
        AdaptyError error = new AdaptyError("Billing is unavailable", AdaptyErrorCode.BILLING_UNAVAILABLE);
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(null, null, null, product, error));
    }
}
