package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/*
 * Represents ad unit IDs for all formats and requested mediation IDs if needed
 */

public class AdUnitConfig {
    /**
     * Gson fills these from JSON. A non-empty value overrides the decrypted asset map for its
     * format and is prefixed with the publisher id.
     */
    @SerializedName("banners")
    @Expose
    private String banners;

    @SerializedName("bannersBig")
    @Expose
    private String bannersBig;

    @SerializedName("interstitials")
    @Expose
    private String interstitials;

    @SerializedName("rewardeds")
    @Expose
    private String rewardeds;

    @SerializedName("native")
    @Expose
    private String nativeUnits;

    // holds decrypted ad unit ids per format key
    private static HashMap<String, String[]> adUnitMap;

    // publisher id parsed from the first interstitial unit id
    private static String publisherId = "";

    // prefixes each comma-separated unit id with the publisher id
    private static String[] buildUnitPaths(String unitId) {
        // Example: publisherId "p" and unitId "a,b" give {"p/a", "p/b"}.
        String[] unitIds = unitId.split(",");
        String[] unitPaths = new String[unitIds.length];
        for (int i = 0; i < unitIds.length; i++)
            unitPaths[i] = publisherId.concat("/").concat(unitIds[i]);
        return unitPaths;
    }

    // read asset file with encrypted ad unit ID map and decrypt it
    private static void loadAdUnits(Context context) {
        // The map is static and loaded once per process. A failed read or parse leaves it null, so
        // every getter call retries the read and decrypt.
        if (adUnitMap != null) return;
        String jsonData = readAssetText(context);
        String decodeKey = "StringUtils.decodeHtml";
        AdParamsDecryptor decryptor = new AdParamsDecryptor(decodeKey);
        String adUnits = decryptor.decryptString(jsonData);

        Gson gson = new Gson();
        try {
            // Expected shape is an object mapping format keys ("b", "bb", "i", "r", "n") to string
            // arrays.
            adUnitMap = gson.fromJson(adUnits, new TypeToken<HashMap<String, String[]>>(){}.getType());

        } catch (JsonSyntaxException e) {
            Log.d("TR@CK_Settings", "Ad params parse exception: " +e.getMessage());
        }

        // Publisher id is the text before the first "/" of the first interstitial entry, so the
        // "i" array needs at least one element.
        if (adUnitMap != null && adUnitMap.containsKey("i"))
            // A trick to determine pub id, we have to parse it from unit id
            publisherId = adUnitMap.get("i")[0].split("/")[0];
        else Log.d("TR@CK_Settings", "Can not init pub id");
    }

    // read raw text asset file
    private static String readAssetText(Context context) {
        try {
            InputStream is = context.getAssets().open("as.txt");
            // The buffer is sized by available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Null on I/O failure, which goes straight to the decryptor.
            return null;
        }
    }

    // check if more than one interstitial unit id is provided
    public final boolean hasMultipleInterstitialIds(Context ctx) {
        // Only the first entry is checked, counting its "|"-separated ids: "a|b" gives true, "a"
        // gives false. The pipe is escaped because split takes a regex.
        String unitsString = getInterstitials(ctx)[0];
        String[] unitsSplited = unitsString.split("\\|");
        return unitsSplited.length > 1;
    }

    /**
     * Lookup order is own field, then map entry "b", then the fixed fallback id. Map entries are
     * returned as stored, without the publisher prefix.
     */
    public final String[] getBanners(Context ctx) {
        loadAdUnits(ctx);
        if (banners != null && banners.length() != 0)
            return buildUnitPaths(banners);

        String[] mediationBanners = null;
        if (adUnitMap != null) {
            // We have an array of strings for every format, let's get banners only
            mediationBanners = adUnitMap.get("b");
        }

        // Use mediation banners if available, otherwise the test unit id
        if (mediationBanners != null && mediationBanners.length > 0)
            return mediationBanners;

        return new String[] {"ca-app-pub-3940256099942544/6300978111"};
    }

    /**
     * Same order with map key "bb"; the fallback id is the same one getBanners uses.
     */
    public final String[] getBannersBig(Context ctx) {
        loadAdUnits(ctx);
        if (bannersBig != null && bannersBig.length() != 0)
            return buildUnitPaths(bannersBig);

        String[] mediationBannersBig = null;
        if (adUnitMap != null)
            // We have an array of strings for every format, let's get big banners only
            mediationBannersBig = adUnitMap.get("bb");

        // Use mediation big banners if available, otherwise the test unit id
        if (mediationBannersBig != null && mediationBannersBig.length > 0)
            return mediationBannersBig;

        return new String[] {"ca-app-pub-3940256099942544/6300978111"};
    }

    /**
     * Same order with map key "i". The first entry of that key also supplies publisherId.
     */
    public final String[] getInterstitials(Context ctx) {
        loadAdUnits(ctx);
        if (interstitials != null && interstitials.length() != 0)
            return buildUnitPaths(interstitials);

        String[] mediationInterstitial = null;
        if (adUnitMap != null)
            // We have mediation ids for all formats, get interstitials only
            mediationInterstitial = adUnitMap.get("i");

        // Use mediation interstitials if available, otherwise the test unit id
        if (mediationInterstitial != null && mediationInterstitial.length > 0)
            return mediationInterstitial;

        return new String[] {"ca-app-pub-3940256099942544/1033173712"};
    }

    /**
     * Same order with map key "r".
     */
    public final String[] getRewardeds(Context ctx) {
        loadAdUnits(ctx);
        if (rewardeds != null && rewardeds.length() != 0)
            return buildUnitPaths(rewardeds);

        String[] mediationRewarded = null;
        if (adUnitMap != null)
            // We have mediation ids for all formats, get rewarded only
            mediationRewarded = adUnitMap.get("r");

        // Use mediation rewarded ids if available, otherwise the test unit id
        if (mediationRewarded != null && mediationRewarded.length > 0)
            return mediationRewarded;

        return new String[] {"ca-app-pub-3940256099942544/5224354917"};
    }

    /**
     * Same order with map key "n".
     */
    public final String[] getNativeUnits(Context ctx) {
        loadAdUnits(ctx);
        if (nativeUnits != null && nativeUnits.length() != 0)
            return buildUnitPaths(nativeUnits);

        String[] mediationNative = null;
        if (adUnitMap != null)
            // We have mediation ids for all formats, get native only
            mediationNative = adUnitMap.get("n");

        // Use mediation native ids if available, otherwise the test unit id
        if (mediationNative != null && mediationNative.length > 0)
            return mediationNative;

        return new String[] {"ca-app-pub-3940256099942544/2247696110"};
    }
}
