/*
 * Builds one AdView per configured banner unit, loads them all, and once every slot has finished
 * loading, whether it succeeded or failed, shows the first slot that holds an ad. The constructor
 * reads the unit list and creates the slots. Each slot's AdListener marks it finished and, when
 * allLoaded() holds, runs showBanner(). showBanner() hands the chosen AdView, or null when none
 * loaded, to the callback. Events go to EventTracker with parameters from BannerEventParams, and
 * paid events go through BannerPaidListener. With SmartManager.trackingEnabled set, the
 * constructor returns before any slot exists and the callbacks stop after their first tracking
 * event.
 */
package org.fentavik.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;

import org.fentavik.SmartManager;
import org.fentavik.tracking.EventTracker;

import unnamed.AdRequestFactory;
import unnamed.AdRevenueTracker;
import unnamed.AdUnitConfig;
import unnamed.InstallInfo;
import unnamed.InstallReferrerTracker;

/**
 * Represents a banner ad.
 */
public class BannerAd {

    /**
     * Receives the shown AdView, or null when no slot loaded; notifyListener skips it while
     * trackingEnabled is set.
     */
    private AdViewCallback listener;

    private String logTag;
    Context context;
    private BannerSlot[] banners;
    private AdSize adSize;

    /**
     * installDate and installVersion are set by showBanner from the install info and are read
     * whenever BannerEventParams is built.
     */
    String installDate;
    String installVersion;
    String feature;
    String featureSource;
    String placement;

    public BannerAd(Context context, String logTag, int backgroundColor, AdSize adSize, String feature, String featureSource, String placement, AdViewCallback listener) {
        this.context = context;
        this.adSize = adSize;
        this.logTag = logTag;
        this.feature = feature;
        this.featureSource = featureSource;
        this.placement = placement;

        this.listener = listener;

        // Returning here creates no slots and starts no load.
        if (SmartManager.trackingEnabled) {
            return;
        }

        // Init advertisement
        InstallReferrerTracker installReferrerTracker = InstallReferrerTracker.getInstance(context, false);
        AdUnitConfig config = installReferrerTracker.loadAdParams();
        // SMART_BANNER reads the getBanners list; any other size reads getBannersBig.
        String[] unitIds = adSize == AdSize.SMART_BANNER ? config.getBanners(context) : config.getBannersBig(context);

        // Array order is priority order: showBanner picks the first ready slot, so the first entry
        // wins when several load.
        banners = new BannerSlot[unitIds.length];
        for (int i = 0; i < unitIds.length; i++) {

            // Read priorities and allocate ad units
            BannerSlot slot = new BannerSlot(context);
            AdView view = slot.adView;

            // Each view starts GONE, and nothing in this class makes it visible; the callback gets
            // the view to display.
            view.setVisibility(View.GONE);
            view.setBackgroundColor(backgroundColor);
            view.setAdSize(adSize);

            // An entry is "unitId|factor", and the factor is optional. For example, "abc/42|1.5"
            // gives ad unit "abc/42", network "abc", unitNumber 42 and revenueFactor 1.5. A unit id
            // with no "/" or a non-numeric second segment throws here.
            String[] parts = unitIds[i].split("\\|");

            slot.adView.setAdUnitId(parts[0]);
            String[] slotParts = parts[0].split("/");
            slot.network = slotParts[0];
            slot.unitNumber = Long.parseLong(slotParts[1]);

            // Paid events are reported under the unit id without its "|factor" part.
            slot.adView.setOnPaidEventListener(new BannerPaidListener(slot, parts[0]));

            // With no factor, or an unparsable one, revenueFactor stays 0.
            if (parts.length > 1) {
                try {
                    slot.revenueFactor = Double.parseDouble(parts[1]);
                } catch (NumberFormatException e) {
                    // Invalid factor, keep the default
                }
            }

            // Set listener
            view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // loaded means the request has finished, and ready means an ad is available;
                    // the failure path sets only loaded.
                    slot.loaded = true;
                    slot.ready = true;
                    EventTracker.trackEventWithParam(context, "BannerLoaded", "ad_unit", view.getAdUnitId());

                    if (SmartManager.trackingEnabled) {
                        return; // Ads disabled - do nothing!!!
                    }

                    // The show runs only after every slot has finished. For example, with slots A
                    // and B, A loading first does nothing, and B's callback then shows A, or B if
                    // A failed.
                    if (allLoaded()) {
                        // Ok, time to show banner
                        String adType = getAdType();
                        String version = Long.valueOf(InstallReferrerTracker.getVersionCode(context)).toString();
                        // The map is built before showBanner, so it holds install fields from any
                        // earlier show, or null on the first.
                        HashMap<String, Object> params = new BannerEventParams(BannerAd.this, version, adType);

                        // Show banner
                        if (showBanner()) {
                            // Report shown ad if one was loaded
                            params.put("success", true);
                            EventTracker.trackEventWithParams(context, "AdShowTry", params);
                        } else {
                            // Report no ad to show
                            EventTracker.trackEventWithParams(context, "NoAd", params);
                            params.put("success", false);
                            EventTracker.trackEventWithParams(context, "AdShowTry", params);
                            // Flushed at once so the no-ad events are sent even if the caller
                            // drops this banner after getting null.
                            EventTracker.flush();

                            // Send null, no ad to show
                            notifyListener(null);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // A failed slot counts as finished but not ready, so it still lets allLoaded()
                    // pass while showBanner skips it.
                    slot.loaded = true;
                    EventTracker.trackEventWithParams(context, "BannerLoadFailed", new HashMap<String, Object>() {{
                        put("ad_unit", view.getAdUnitId());
                        put("error", adError.toString());
                    }});

                    if (SmartManager.trackingEnabled) {
                        return; // Ads disabled - do nothing!!!
                    }

                    if (allLoaded()) {
                        // Ok, time to show banner
                        String adType = getAdType();
                        String version = Long.valueOf(InstallReferrerTracker.getVersionCode(context)).toString();
                        HashMap<String, Object> params = new BannerEventParams(BannerAd.this, version, adType);

                        // Show banner
                        if (showBanner()) {
                            // Report shown ad if one was loaded
                            params.put("success", true);
                            EventTracker.trackEventWithParams(context, "AdShowTry", params);
                        } else {
                            // Report no ad to show
                            EventTracker.trackEventWithParams(context, "NoAd", params);
                            params.put("success", false);
                            EventTracker.trackEventWithParams(context, "AdShowTry", params);
                            EventTracker.flush();

                            // Send null, no ad to show
                            notifyListener(null);
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    reportClick();

                    // Code to be executed when the user clicks on an ad.
                    String adType = getAdType();
                    EventTracker.trackEventWithParams(context, "AdInteraction", new HashMap<String, Object>() {{
                        put("ad_type", adType);
                        put("ad_unit", view.getAdUnitId());
                        put("placement", placement);
                        // The RPM field carries the configured revenue factor, not a measured
                        // value.
                        put("RPM", slot.revenueFactor);
                    }});
                }
            });

            banners[i] = slot;
        }

        loadBanners();
    }

    /**
     * Per-unit state. owner lets BannerPaidListener read the BannerAd's context and feature
     * fields.
     */
    final class BannerSlot {
        final BannerAd owner = BannerAd.this;
        AdView adView;
        boolean loaded = false;
        boolean ready = false;
        double revenueFactor = 0;
        public String network;
        public long unitNumber = 0;

        BannerSlot(Context context) {
            adView = new AdView(context);
        }
    }

    static void reportClick() {

    }

    private void notifyListener(AdView view) {
        if (SmartManager.trackingEnabled) {
            return; // Ads disabled - do nothing!!!
        }

        if (listener != null) {
            listener.onAdViewReady(view);
        }
    }

    /**
     * Shows the first ready slot in array order. bannerNo is
     * 1-based and used only for the log. Returns false when no slot is ready, and also for an
     * empty array.
     */
    private boolean showBanner() {

        int bannerNo = 1;
        for (BannerSlot slot : banners) {
            if (slot.ready) {
                InstallReferrerTracker installReferrerTracker = InstallReferrerTracker.getInstance(context, false);
                AdUnitConfig config = installReferrerTracker.loadAdParams();
                // Install info is reloaded on every show; its date and app version are stored on
                // this ad for later BannerEventParams.
                InstallInfo installInfo = installReferrerTracker.loadInstallInfo(true);

                installInfo.getCurrency();
                String country = installInfo.getCountry();
                String network = installInfo.getNetwork();
                String source = installInfo.getSource();
                String sub = installInfo.sub;
                installDate = installInfo.installDate;
                installVersion = installInfo.appVersion;
                boolean interstitialMultipleEnabled = config.hasMultipleInterstitialIds(context);

                Log.d(logTag, "Show banner #" + bannerNo + " - " + slot.adView.getAdUnitId() + " from " + country + " [" + network + ", " + source + ", " + sub + "]");
                EventTracker.trackEventWithParam(context, "BannerShow", "ad_unit", slot.adView.getAdUnitId());

                // The opened-ad revenue log runs only when the config has multiple interstitial
                // ids.
                if (interstitialMultipleEnabled) {
                    String adType = getAdType();
                    AdRevenueTracker.logAdOpened(context, slot.adView.getAdUnitId(), slot.network, slot.unitNumber, slot.revenueFactor, adType, feature, featureSource, placement, installInfo);
                }
                notifyListener(slot.adView);
                return true;
            }
            bannerNo++;
        }

        return false;
    }

    final String getAdType() {
        // Returns "BSMA" for SMART_BANNER and "BMED" for any other size; the same code tags events
        // and revenue logs.
        return adSize == AdSize.SMART_BANNER ? "BSMA" : "BMED";
    }

    private boolean allLoaded() {
        // An empty array yields true. The loop stops at the first unfinished slot.
        boolean result = true;
        for (BannerSlot slot : banners) {
            if (!slot.loaded) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * A slot that already has an ad is marked finished without a new request. Every other slot is
     * reset to unfinished and requested again, so its listener decides when allLoaded() passes.
     */
    private void loadBanners() {
        for (BannerSlot slot : banners) {
            if (slot.ready) {
                slot.loaded = true;
            } else {
                slot.loaded = false;
                AdRequest adRequest = AdRequestFactory.createAdRequest(context);
                slot.adView.loadAd(adRequest);
            }
        }
    }
}
