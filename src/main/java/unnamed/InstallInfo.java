/*
 * Holds the attribution data read from an install referrer, which Gson maps to and from JSON under
 * the names in each SerializedName. Callers fill request maps through the three add methods. These
 * URL-decode most text values, and they replace an empty country, network, source or currency with
 * a fixed default through the getters. hasTid tells whether the install carries a tracking id,
 * which the tracker checks before registering the install or queueing actions.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class InstallInfo {

    /**
     * Install moment written by the tracker in UTC as yyyy-MM-dd HH:mm:ss.
     */
    @SerializedName("installTime") public String installTime;
    /**
     * Calendar day of the install in the America/Los_Angeles zone, as yyyy-MM-dd.
     */
    @SerializedName("installDateLA") public String installDate;
    @SerializedName("packageName") public String packageName;
    @SerializedName("appVersion") public String appVersion;
    @SerializedName("tid") public String tid;
    @SerializedName("clickID") public String clickId;
    @SerializedName("currency") public String currency;
    @SerializedName("payout") public String payout;

    // Attribution params
    @SerializedName("country") public String country;
    @SerializedName("city") public String city;
    @SerializedName("network") public String network;
    @SerializedName("source") public String source;
    @SerializedName("sub") public String sub;

    @SerializedName("isp") public String isp;
    @SerializedName("landerID") public String landerId;
    @SerializedName("browser") public String browser;
    @SerializedName("browserVersion") public String browserVersion;
    @SerializedName("os") public String os;
    @SerializedName("osVersion") public String osVersion;
    @SerializedName("language") public String language;
    @SerializedName("deviceType") public String deviceType;
    @SerializedName("deviceBrand") public String deviceBrand;
    @SerializedName("deviceModel") public String deviceModel;
    @SerializedName("screenResolution") public String screenResolution;
    @SerializedName("screenDiagonal") public String screenDiagonal;

    @SerializedName("param1") public String param1;
    @SerializedName("param2") public String param2;

    @SerializedName("utm_source") public String utmSource;
    @SerializedName("utm_medium") public String utmMedium;
    @SerializedName("utm_campaign") public String utmCampaign;
    @SerializedName("utm_term") public String utmTerm;
    @SerializedName("utm_content") public String utmContent;

    /**
     * Returns null or empty input unchanged. "a%20b" and "a+b" both become "a b". A value that
     * does not decode, such as "50%", is returned unchanged.
     */
    static String decodeParam(String val)
    {
        String ret = null;
        if (val != null &&  val.length() != 0)
            try {
                // UTF-8 is a required charset on every Java platform, so in practice only an
                // IllegalArgumentException from a malformed escape reaches the catch.
                ret = URLDecoder.decode(val, "UTF-8");
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e) {
                ret = val;
            }
        else {
            ret = val;
        }
        return ret;
    }

    /**
     * Writes into the caller's map and returns that same map, so calls can be chained; any
     * existing entries under these keys are overwritten.
     */
    public final HashMap<String, Object> addAttributionParams(HashMap<String, Object> params) {
        // Add attribution parameters
        params.put("country", getCountry());
        params.put("city", decodeParam(city));
        params.put("network", decodeParam(getNetwork()));
        params.put("source", decodeParam(getSource()));
        params.put("sub", decodeParam(sub));
        return params;
    }

    public final HashMap<String, Object> addUtmParams(HashMap<String, Object> params) {
        // Add UTM parameters
        params.put("utm_source", decodeParam(utmSource));
        params.put("utm_medium", decodeParam(utmMedium));
        params.put("utm_campaign", decodeParam(utmCampaign));
        params.put("utm_term", decodeParam(utmTerm));
        params.put("utm_content", decodeParam(utmContent));
        return params;
    }

    /**
     * Unlike the other groups, these values are not URL-decoded. Currency falls back to "USD",
     * while clickId and payout may go in as null.
     */
    public final HashMap<String, Object> addPaymentParams(HashMap<String, Object> params) {
        // Add payment parameters
        params.put("clickId", clickId);
        params.put("currency", getCurrency());
        params.put("payout", payout);
        return params;
    }

    /**
     * Null and empty both count as having no tracking id.
     */
    public final boolean hasTid() {
        return tid != null && !tid.isEmpty();
    }

    /**
     * This getter and the three below all map null or empty to a fixed default ("USD", "YY",
     * "Default", "Default") and otherwise return the stored value unchanged.
     */
    public final String getCurrency() {
        return currency == null || currency.length() == 0 ? "USD" : currency;
    }

    public final String getCountry() {
        return country == null || country.length() == 0 ? "YY" : country;
    }

    public final String getNetwork() {
        return  network == null || network.length() == 0 ? "Default" : network;
    }

    public final String getSource() {
        return source == null || source.length() == 0 ? "Default" : source;
    }
}
