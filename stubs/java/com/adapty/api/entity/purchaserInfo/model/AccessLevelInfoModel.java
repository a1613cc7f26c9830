// Stand-in for Adapty's AccessLevelInfoModel: whether an access level is active.
package com.adapty.api.entity.purchaserInfo.model;

public class AccessLevelInfoModel {
    private final Boolean isActive;

    public AccessLevelInfoModel(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean isActive() {
        return isActive;
    }
}
