// Stand-in for Adapty's Adapty: answers unpaid and always calls back (posted to the main looper).
// getPurchaserInfo gives a purchaser with no access levels, unless a test's own call to
// setTestPurchaserInfo handed another; getPaywalls gives no paywalls and no products;
// makePurchase fails with BILLING_UNAVAILABLE.
package com.adapty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adapty.api.AdaptyError;
import com.adapty.api.AdaptyErrorCode;
import com.adapty.api.entity.paywalls.PaywallModel;
import com.adapty.api.entity.paywalls.ProductModel;
import com.adapty.api.entity.purchaserInfo.model.PurchaserInfoModel;
import com.adapty.api.entity.validate.GoogleValidationResult;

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
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(Collections.emptyList(), Collections.emptyList(), null));
    }

    public static void makePurchase(Activity activity, ProductModel product,
                                    Function5<PurchaserInfoModel, String, GoogleValidationResult, ProductModel, AdaptyError, Unit> callback) {
        AdaptyError error = new AdaptyError("Billing is unavailable", AdaptyErrorCode.BILLING_UNAVAILABLE);
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(null, null, null, product, error));
    }
}
