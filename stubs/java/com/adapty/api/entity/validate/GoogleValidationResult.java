// Stand-in for Adapty's GoogleValidationResult: the purchase state of a validated Play purchase.
package com.adapty.api.entity.validate;

public class GoogleValidationResult {
    private final Integer purchaseState;

    public GoogleValidationResult(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }
}
