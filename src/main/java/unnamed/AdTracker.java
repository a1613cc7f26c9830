/*
 * Sends install attribution and ad-unit settings to analytics. setUserProperties looks up config
 * and install info through InstallReferrerTracker, then tags the user in Firebase Analytics and
 * AppMetrica, keyed by the advertising ID. reportAttribution flattens a given InstallInfo into one
 * "Attribution" event. reportAdSettings logs an MD5 fingerprint of each comma-joined ad-unit list
 * as "AdSettingsApplied".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.security.MessageDigest;
import java.util.HashMap;

import org.fentavik.tracking.EventTracker;

public final class AdTracker extends EventTracker {

    /**
     * Hashes the default-charset bytes of s with MD5 and renders the digest through
     * AdParamsDecryptor.toHex. If hashing throws, the input itself is returned, so callers may
     * receive the raw string instead of a hash.
     */
    private static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            return AdParamsDecryptor.toHex(messageDigest);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    public static void setUserProperties(Context context) {
        // The advertising ID becomes the user ID in both SDKs, so nothing is written until it has
        // loaded and is non-empty.
        if (!AdvIdLoader.advIdLoaded || AdvIdLoader.advertisingId == null || AdvIdLoader.advertisingId.length() == 0) {
            // "<null>" exists only so the log line can show a missing ID.
            String aid = AdvIdLoader.advertisingId != null ? AdvIdLoader.advertisingId : "<null>";
            Log.d("TR@CK_Events", "Skip setting user properties, Ad ID loaded " + AdvIdLoader.advIdLoaded + " = " + aid);
            return;
        }
        InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(context, false);
        AdUnitConfig config = tracker.loadAdParams();
        InstallInfo installInfo = tracker.loadInstallInfo(true);

        // Properties are written only when this check passes. Otherwise the method logs that
        // revenue tracking is unavailable and stops.
        boolean multipleInterstitialIds = config.hasMultipleInterstitialIds(context);
        if (!multipleInterstitialIds) {
            Log.d("TR@CK_Events", "Abort setting user properties - revenue tracking unavailable");
            return;
        }
        Log.d("TR@CK_Events", "setting user properties, Ad ID " + AdvIdLoader.advertisingId);

        // Firebase and AppMetrica each have their own try block. A failure in one is logged, and
        // the other still runs.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserId(AdvIdLoader.advertisingId);
            firebaseAnalytics.setUserProperty("currency", installInfo.getCurrency());
            firebaseAnalytics.setUserProperty("country", installInfo.getCountry());
            firebaseAnalytics.setUserProperty("network", installInfo.getNetwork());
            firebaseAnalytics.setUserProperty("source", installInfo.getSource());
            firebaseAnalytics.setUserProperty("sub", installInfo.sub);
        }
        catch(Exception e) {
            Log.d("TR@CK_Events", "Error write user properties to Firebase: " + e.getMessage());
        }

        try {

            YandexMetrica.setUserProfileID(AdvIdLoader.advertisingId);
            // Builds one profile with the same five custom strings sent to Firebase, after the
            // profile ID has been set.
            UserProfile userProfile = UserProfile.newBuilder()
                    .apply(Attribute.customString("currency").withValue(installInfo.getCurrency()))
                    .apply(Attribute.customString("country").withValue(installInfo.getCountry()))
                    .apply(Attribute.customString("network").withValue(installInfo.getNetwork()))
                    .apply(Attribute.customString("source").withValue(installInfo.getSource()))
                    .apply(Attribute.customString("sub").withValue(installInfo.sub))
                    .build();
            YandexMetrica.reportUserProfile(userProfile);
        }
        catch(Exception e) {
            Log.d("TR@CK_Events", "Error write user properties to Yandex: " + e.getMessage());
        }
    }

    public static void reportAttribution (Context context, InstallInfo installInfo) {
        // The current version code is stored as a decimal string under "version", next to
        // "install_version" from the install record. The event therefore carries both the
        // install-time version and the running version.
        final String version = Long.valueOf(InstallReferrerTracker.getVersionCode(context)).toString();

        // Double-brace initialisation creates an anonymous HashMap subclass that captures
        // installInfo and version. "smart_ver" is always the integer 33.
        HashMap<String, Object> infoArgs = new HashMap<String, Object>() {
            {
                put("install_date_LA", installInfo.installDate);
                put("install_time_UTC", installInfo.installTime);
                put("install_version", installInfo.appVersion);
                put("version", version);
                put("smart_ver", 33);
            }};

        // Order decides which value wins. Payment and attribution params go in first, so the
        // explicit puts below overwrite any equal keys. The UTM params go in last and overwrite
        // everything before them.
        installInfo.addPaymentParams (infoArgs);
        installInfo.addAttributionParams(infoArgs);
        infoArgs.put("ISP", installInfo.isp);
        infoArgs.put("landerId", installInfo.landerId);
        infoArgs.put("browser", installInfo.browser);
        infoArgs.put("browserVersion", installInfo.browserVersion);
        infoArgs.put("OS", installInfo.os);
        infoArgs.put("osVersion", installInfo.osVersion);
        infoArgs.put("language", installInfo.language);
        infoArgs.put("deviceType", installInfo.deviceType);
        infoArgs.put("deviceBrand", installInfo.deviceBrand);
        infoArgs.put("deviceModel", installInfo.deviceModel);
        infoArgs.put("screenResolution", installInfo.screenResolution);
        infoArgs.put("screenDiagonal", installInfo.screenDiagonal);
        infoArgs.put("param1", installInfo.param1);
        infoArgs.put("param2", installInfo.param2);
        installInfo.addUtmParams(infoArgs);

        // Every key collected above goes out in a single "Attribution" event.
        EventTracker.logEvent(context, "Attribution", infoArgs);
    }

    public static void reportAdSettings (Context context, AdUnitConfig config) {
        // Each unit list is joined with commas. For example, {"a/1", "b/2"} becomes "a/1,b/2", so
        // changing any ID or their order changes the fingerprint.
        final String interstitials = TextUtils.join(",", config.getInterstitials (context));
        final String rewardeds = TextUtils.join(",", config.getRewardeds (context));
        final String banners = TextUtils.join(",", config.getBanners (context));
        final String bigBanners = TextUtils.join(",", config.getBannersBig(context));
        final String nativeAds = TextUtils.join(",", config.getNativeUnits(context));

        Log.d ("TR@CK_Events", "Parsed interstitials " + interstitials);
        Log.d ("TR@CK_Events", "Parsed rewardeds " + rewardeds);
        Log.d ("TR@CK_Events", "Parsed banners " + banners);
        Log.d ("TR@CK_Events", "Parsed big banners " + bigBanners);
        Log.d ("TR@CK_Events", "Parsed native ads " + nativeAds);

        // Each list is sent as its hex MD5 rather than as the IDs themselves, giving a
        // fixed-length value per ad type.
        final String intr = interstitials != null ? md5(interstitials) : "default";
        final String rewa = rewardeds != null ? md5(rewardeds) : "default";
        final String bsma = banners != null ? md5(banners) : "default";
        final String bmed = bigBanners != null ? md5(bigBanners) : "default";
        final String nati = nativeAds != null ? md5(nativeAds) : "default";

        // The keys are four-letter ad-type codes. INTR is the same code the interstitial
        // controller uses as its ad_type.
        EventTracker.logEvent(context, "AdSettingsApplied", new HashMap<String, Object>() {
            {
                put("INTR", intr);
                put("REWA", rewa);
                put("BSMA", bsma);
                put("BMED", bmed);
                put("NATI", nati);
            }});

        // The log line prints only three of the five hashes, but the event carries all five.
        Log.d ("TR@CK_Events", "AdSettingsApplied"
                + " intr=" + intr
                + ", bsma=" + bsma
                + ", bmed=" + bmed);
    }

}
