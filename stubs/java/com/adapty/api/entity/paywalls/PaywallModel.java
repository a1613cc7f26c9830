// Stand-in for Adapty's PaywallModel: a paywall and the developer id it is known by.
package com.adapty.api.entity.paywalls;

public class PaywallModel {
    /**
     * The only field here; the real model also holds its products.
     */
    private final String developerId;

    public PaywallModel(String developerId) {
        this.developerId = developerId;
    }

    public String getDeveloperId() {
        return developerId;
    }
}
