/*
 * Reports ad revenue to analytics from two callbacks: a paid-impression callback carrying an
 * AdValue in micros, and an ad-opened callback carrying a per-thousand revenue figure. Both build
 * the same core parameter map from install info, send a named event through EventTracker and then
 * flush. The static flag SmartManager.attributionEnabled decides which of the two callbacks also
 * sends PaidAction, registers the app action and forwards revenue to Yandex Metrica, so for a
 * fixed flag value each of these runs from only one path.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.Currency;
import java.util.HashMap;

import org.json.JSONObject;
import org.fentavik.SmartManager;
import org.fentavik.tracking.EventTracker;

/**
 * Single entry point for ad-revenue analytics.
 *
 * <p>Revenue is reported via {@link #logPaidEvent} or {@link #logAdOpened}. Events are
 * dispatched through {@link EventTracker} and forwarded to Yandex Metrica as revenue.
 */
public final class AdRevenueTracker extends EventTracker {

    /**
     * Maps a latency in milliseconds (negative = in advance, positive = waited)
     * to a human-readable bucket string.
     */
    static String formatLatency(long diff) {
        // Checks run in order with strict less-than, so a value on a boundary falls into the next
        // bucket up: -250 gives "adv 100-300ms", 100 gives "wait <300ms", and exactly 5000 gives
        // "wait >5s".
        if (diff < -5000) return "adv >5s";
        if (diff < -3000) return "adv 3-5s";
        if (diff < -2000) return "adv 2-3s";
        if (diff < -1000) return "adv 1-2s";
        if (diff < -600)  return "adv 0.6-1s";
        if (diff < -300)  return "adv 300-600ms";
        if (diff < -100)  return "adv 100-300ms";
        if (diff < 100)   return "-100 - 100ms";
        if (diff < 300)   return "wait <300ms";
        if (diff < 600)   return "wait 300-600ms";
        if (diff < 1000)  return "wait 0.6-1s";
        if (diff < 2000)  return "wait 1-2s";
        if (diff < 3000)  return "wait 2-3s";
        if (diff < 5000)  return "wait 3-5s";
        return "wait >5s";
    }

    /**
     * Core event params shared by {@link #logPaidEvent} and {@link #logAdOpened}.
     */
    private static HashMap<String, Object> buildEventParams(
            final Context context,
            final InstallInfo info,
            final String adType,
            final String adUnitBrief,
            final String feature,
            final String featureSource,
            final String placement,
            final double cost) {

        // Long.valueOf(...).toString() stores the version code in the map as a decimal string,
        // unlike the integer smart_ver.
        final String appVersion = Long.valueOf(InstallReferrerTracker.getVersionCode(context)).toString();
        // Double-brace initialization creates an anonymous HashMap subclass whose initializer
        // fills the core keys; cost here is revenue in currency units, not per thousand.
        final HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("install_date_LA", info.installDate);
            put("install_time_UTC", info.installTime);
            put("install_version", info.appVersion);
            put("version", appVersion);
            put("smart_ver", 33);
            put("ad_type", adType);
            put("ad_unit", adUnitBrief);
            put("feature", feature);
            put("feature_source", featureSource);
            put("placement", placement);
            put("cost", cost);
        }};
        // The install info adds its payment, attribution and UTM entries only after the core keys
        // are in place.
        info.addPaymentParams(params);
        info.addAttributionParams(params);
        info.addUtmParams(params);
        return params;
    }

    /**
     * Called when an ad impression's revenue is known (PAID callback).
     * Sends AdPaid (and PaidAction when attribution is enabled),
     * then forwards revenue to Yandex when attribution is enabled.
     */
    public static void logPaidEvent(
            final Context context,
            final String adUnitBrief,
            final AdValue adValue,
            final String adType,
            final String feature,
            final String featureSource,
            final String placement) {

        // Install info is fetched here on each call, whereas logAdOpened receives it as an
        // argument.
        InstallInfo info = InstallReferrerTracker.getInstance(context, false).loadInstallInfo(true);

        // AdValue reports micros, so 2500 micros gives a cost of 0.0025 and an rpm of 2.5, which
        // is the revenue per thousand impressions at this price.
        final double cost = adValue.getValueMicros() / 1000000.0;
        final double rpm = cost * 1000.0;
        final HashMap<String, Object> params = buildEventParams(
            context, info, adType, adUnitBrief, feature, featureSource, placement, cost);

        // In attribution mode adUnitBrief must split on "/" into at least two parts with a numeric
        // second part. Otherwise the index or Long.parseLong throws before AdPaid is sent.
        if (SmartManager.attributionEnabled) {
            // The ad unit brief has the form "<network>/<number>".
            final String[] parts = adUnitBrief.split("/");
            logPaidAction(context, params, adType, parts[0], Long.parseLong(parts[1]), rpm, cost);
        }

        // These two keys are put only after the optional PaidAction step has been handed the map.
        params.put("currency", adValue.getCurrencyCode());
        params.put("precisionType", adValue.getPrecisionType());
        EventTracker.reportEvent(context, "AdPaid", params, cost);

        // Forward revenue to Yandex if applicable.
        if (SmartManager.attributionEnabled) {
            forwardYandexRevenue(adUnitBrief, rpm, cost, adValue.getCurrencyCode(),
                info.getCountry(), info.getNetwork(), info.getSource(), info.sub);
        }
        EventTracker.flushEvents();
    }

    /**
     * Called when the ad is opened (shown to the user).
     * PaidAction and Yandex revenue are sent here only when attribution is disabled.
     */
    public static void logAdOpened(
            final Context context,
            final String adUnitBrief,
            final String adNetwork,
            final long unitNumber,
            final double adRevenue,
            final String adType,
            final String feature,
            final String featureSource,
            final String placement,
            final InstallInfo info) {

        // The incoming revenue is already per thousand, so 2.5 gives a cost of 0.0025, which
        // matches the cost scale used by logPaidEvent.
        final double cost = adRevenue / 1000.0;
        final HashMap<String, Object> params = buildEventParams(
            context, info, adType, adUnitBrief, feature, featureSource, placement, cost);

        // This mirrors the check in logPaidEvent with the opposite sense, so for a given flag
        // value PaidAction is logged from only one of the two callbacks.
        if (!SmartManager.attributionEnabled) {
            logPaidAction(context, params, adType, adNetwork, unitNumber, adRevenue, cost);
        }

        params.put("RPM", adRevenue);
        // The event name takes the install info's currency as a suffix, and the same currency is
        // sent to Yandex below.
        EventTracker.reportEvent(context, "AdOpened_" + info.getCurrency(), params, cost);

        // Forward revenue to Yandex if applicable (non-attribution mode).
        if (!SmartManager.attributionEnabled) {
            forwardYandexRevenue(adUnitBrief, adRevenue, cost, info.getCurrency(),
                info.getCountry(), info.getNetwork(), info.getSource(), info.sub);
        }
        EventTracker.flushEvents();
    }

    /**
     * Logs a PaidAction event and registers it with {@link InstallReferrerTracker}.
     */
    private static void logPaidAction(final Context context, final HashMap<String, Object> params,
            final String adType, final String network, final long unitNumber,
            final double adRevenue, final double cost) {
        // The event carries cost, while the app-action registration gets both the per-thousand
        // figure and cost, along with the network and unit number.
        EventTracker.reportEvent(context, "PaidAction", params, cost);
        InstallReferrerTracker.registerAppAction(context, adType, adRevenue, cost, network, unitNumber);
    }

    /** Reports ad revenue to Yandex Metrica. */
    private static void forwardYandexRevenue(final String adUnitBrief, final double adRevenue,
            final double cost, final String currencyCode, final String country,
            final String network, final String source, final String sub) {
        // Both callers reach Yandex only through this wrapper.
        reportYandexPurchase(adUnitBrief, adRevenue, cost, currencyCode,
            country, network, source, sub);
    }

    /**
     * Builds a JSON payload of the revenue details and reports a quantity of one, priced at cost
     * converted back to micros. Any exception is caught and logged at debug level, so a failed
     * report never propagates to the callers.
     */
    private static void reportYandexPurchase(
            final String adUnit,
            final double adRevenue,
            final double cost,
            final String currency,
            final String country,
            final String adNetwork,
            final String source,
            final String sub) {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("adUnit", adUnit);
            payload.put("RPM", adRevenue);
            payload.put("cost", cost);
            payload.put("currency", currency);
            payload.put("country", country);
            payload.put("network", adNetwork);
            payload.put("source", source);
            payload.put("sub", sub);
            // Currency.getInstance throws for a null code or one that is not ISO 4217, which skips
            // the revenue report entirely.
            final Currency adCurrency = Currency.getInstance(currency);
            // Rounding back to micros: a cost of 0.0025 becomes 2500.
            final long totalMicros = Math.round(cost * 1_000_000);
            YandexMetrica.reportRevenue(
                Revenue.newBuilderWithMicros(totalMicros, adCurrency)
                    .withQuantity(1)
                    .withProductID(adUnit)
                    .withPayload(payload.toString())
                    .build()
            );
        } catch (final Exception e) {
            Log.d("TR@CK_Events", "logYandexPurchase error: " + e.getMessage());
        }
    }
}
