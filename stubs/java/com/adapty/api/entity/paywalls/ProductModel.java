// Stand-in for Adapty's ProductModel: a product on sale, its subscription period and its Play
// Billing details.
package com.adapty.api.entity.paywalls;

import com.android.billingclient.api.SkuDetails;

/**
 * Only five fields here; the real model also carries titles, currency and offer details.
 */
public class ProductModel {
    private final String vendorProductId;
    private final String variationId;
    private final String price;
    private final ProductSubscriptionPeriodModel subscriptionPeriod;
    private final SkuDetails skuDetails;

    public ProductModel(String vendorProductId, String variationId, String price,
                        ProductSubscriptionPeriodModel subscriptionPeriod, SkuDetails skuDetails) {
        this.vendorProductId = vendorProductId;
        this.variationId = variationId;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
        this.skuDetails = skuDetails;
    }

    public String getVendorProductId() {
        return vendorProductId;
    }

    public String getVariationId() {
        return variationId;
    }

    public String getPrice() {
        return price;
    }

    public ProductSubscriptionPeriodModel getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class ProductSubscriptionPeriodModel {
        private final PeriodUnit unit;

        public ProductSubscriptionPeriodModel(PeriodUnit unit) {
            this.unit = unit;
        }

        public PeriodUnit getUnit() {
            return unit;
        }
    }
}
