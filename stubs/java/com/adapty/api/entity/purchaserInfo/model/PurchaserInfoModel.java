// Stand-in for Adapty's PurchaserInfoModel: a purchaser's access levels by id.
package com.adapty.api.entity.purchaserInfo.model;

import java.util.Map;

public class PurchaserInfoModel {
    /**
     * Only access levels here; the real model also holds subscriptions.
     */
    private final Map<String, AccessLevelInfoModel> accessLevels;

    public PurchaserInfoModel(Map<String, AccessLevelInfoModel> accessLevels) {
        this.accessLevels = accessLevels;
    }

    public Map<String, AccessLevelInfoModel> getAccessLevels() {
        return accessLevels;
    }
}
