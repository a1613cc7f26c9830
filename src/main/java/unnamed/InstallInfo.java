package unnamed;

import h.c.d.x.c_2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class InstallInfo {

    @c_2("installTime") public String installTime;
    @c_2("installDateLA") public String installDate;
    @c_2("packageName") public String packageName;
    @c_2("appVersion") public String appVersion;
    @c_2("tid") public String tid;
    @c_2("clickID") public String clickId;
    @c_2("currency") public String currency;
    @c_2("payout") public String payout;

    // Attribution params
    @c_2("country") public String country;
    @c_2("city") public String city;
    @c_2("network") public String network;
    @c_2("source") public String source;
    @c_2("sub") public String sub;

    @c_2("isp") public String isp;
    @c_2("landerID") public String landerId;
    @c_2("browser") public String browser;
    @c_2("browserVersion") public String browserVersion;
    @c_2("os") public String os;
    @c_2("osVersion") public String osVersion;
    @c_2("language") public String language;
    @c_2("deviceType") public String deviceType;
    @c_2("deviceBrand") public String deviceBrand;
    @c_2("deviceModel") public String deviceModel;
    @c_2("screenResolution") public String screenResolution;
    @c_2("screenDiagonal") public String screenDiagonal;

    @c_2("param1") public String param1;
    @c_2("param2") public String param2;

    @c_2("utm_source") public String utmSource;
    @c_2("utm_medium") public String utmMedium;
    @c_2("utm_campaign") public String utmCampaign;
    @c_2("utm_term") public String utmTerm;
    @c_2("utm_content") public String utmContent;

    /**
     * Returns null or empty input unchanged. "a%20b" and "a+b" both become "a b".
     */
    static String decodeParam(String val)
    {
        String ret = null;
        if (val != null &&  val.length() != 0)
            try {
                ret = URLDecoder.decode(val, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                ret = val;
            }
        else {
            ret = val;
        }
        return ret;
    }

    /**
     * Country falls back to "YY", and network and source fall back to "Default", before decoding.
     * City, network, source and sub were already decoded once in saveReferrer, so "a%2520b"
     * arrives here as "a%20b" and ends up as "a b".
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

    public final HashMap<String, Object> addPaymentParams(HashMap<String, Object> params) {
        // Add payment parameters
        params.put("clickId", clickId);
        params.put("currency", getCurrency());
        params.put("payout", payout);
        return params;
    }

    /**
     * A non-empty tid is what makes an install registered and its app actions sent.
     */
    public final boolean hasTid() {
        return tid != null && !tid.isEmpty();
    }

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
