/*
 * Builds a default AdMob ad request after registering the test device IDs from a string-array
 * resource as the global request configuration, so call it before any load that must honour those
 * IDs.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

/** Builds {@link AdRequest} instances with the project's standard test-device configuration. */
public final class AdRequestFactory {

    public static AdRequest createAdRequest(final Context context) {
        final String[] testDevices = context.getResources()
                .getStringArray(org.fentavik.AdMobConstants.admob_test_devices);
        final ArrayList<String> list = new ArrayList<>(Arrays.asList(testDevices));

        // The configuration applies to the whole process, not to this one request.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(list).build()
        );
        return new AdRequest.Builder().build();
    }
}
