/*
 * Passes Google Mobile Ads load results to one AdSlot. Both success and failure mark the slot
 * loaded and notify the controller. Success also gives the ad to the slot, which wires its paid
 * and full-screen callbacks.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialController controller;
    final InterstitialController.AdSlot slot;

    public InterstitialLoadCallback (InterstitialController controller, InterstitialController.AdSlot slot) {
        this.controller = controller;
        this.slot = slot;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // loaded is set before setAd and the controller notice, so hasReadyAd sees the slot as
        // ready when onAdLoadFinished runs.
        slot.loaded = true;
        slot.setAd(interstitialAd);
        // Success passes the ad's own unit ID, while failure passes the slot key.
        controller.onAdLoadFinished(interstitialAd.getAdUnitId(), true, "");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failure still counts as loaded, so hasReadyAd stops waiting on this slot and moves to
        // the next.
        slot.loaded = true;
        // ResponseInfo can be null, in which case the reason falls back to an empty string.
        String responseId = loadAdError.getResponseInfo() != null ?  loadAdError.getResponseInfo().getResponseId() : "";
        controller.onAdLoadFinished(slot.adUnitKey, false, responseId);
    }

}
