// Stand-in for Yandex Metrica's Revenue: one revenue report.
package com.yandex.metrica;

import java.util.Currency;

/**
 * Unlike Yandex Metrica's Revenue, this stub has no receipt and no withReceipt builder method.
 */
public class Revenue {
    public final long priceMicros;
    public final Currency currency;
    public final Integer quantity;
    public final String productID;
    public final String payload;

    private Revenue(Builder b) {
        priceMicros = b.priceMicros;
        currency = b.currency;
        quantity = b.quantity;
        productID = b.productID;
        payload = b.payload;
    }

    public static Builder newBuilderWithMicros(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    @Override
    public String toString() {
        return priceMicros + " micros " + currency + " x" + quantity + " " + productID + " " + payload;
    }

    public static class Builder {
        private final long priceMicros;
        private final Currency currency;
        private Integer quantity;
        private String productID;
        private String payload;

        Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withQuantity(Integer quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
