/*
 * Forwards each paid event from one banner AdView to AdRevenueTracker with the unit id fixed at
 * construction, while the ad type and feature fields are read from the owning BannerAd at event
 * time.
 */
package org.fentavik.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import unnamed.AdRevenueTracker;

final class BannerPaidListener implements OnPaidEventListener {
    final BannerAd.BannerSlot slot;
    final String adUnitId;

    BannerPaidListener(BannerAd.BannerSlot slot, String adUnitId) {
        this.slot = slot;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        String adType = slot.owner.getAdType();
        AdRevenueTracker.logPaidEvent(slot.owner.context, adUnitId, adValue, adType, slot.owner.feature, slot.owner.featureSource, slot.owner.placement);
    }
}
