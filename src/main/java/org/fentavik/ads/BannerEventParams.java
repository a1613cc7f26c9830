/*
 * Builds the shared banner event parameters from a BannerAd's feature, placement and install
 * fields plus the version and ad type; callers add "success" after construction.
 */
package org.fentavik.ads;

import java.util.HashMap;

final class BannerEventParams extends HashMap<String, Object> {

    final BannerAd ad;
    final String version;
    final String adType;

    BannerEventParams(BannerAd ad, String version, String adType) {
        this.ad = ad;
        this.version = version;
        this.adType = adType;

        put("install_date_LA", ad.installDate);
        put("install_version", ad.installVersion);
        put("version", version);
        put("ad_type", adType);
        put("feature", ad.feature);
        put("feature_source", ad.featureSource);
        put("placement", ad.placement);
        put("smart_ver", 33);
    }
}
