/*
 * Handles the Play Store install-referrer broadcast: URL-decodes the referrer extra and passes it,
 * with the current time, to InstallReferrerTracker to be saved. Any other action, or an empty
 * referrer, is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.joda.time.DateTime;

/**
 * Receives INSTALL_REFERRER broadcast on apps installation if available
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    // If decoding throws, referrer keeps its raw encoded value, and that raw value
                    // is what gets saved below.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.d("TR@CK_Install", "Can not decode INSTALL_REFERRER " + referrer);
                }
                Log.d("TR@CK_Install", "Received broadcast " + referrer);
                InstallReferrerTracker.getInstance(ctx, true).saveReferrer(ctx, referrer, DateTime.now());
                // Returning here keeps the fallback log line below for the rejected cases only.
                return;
            }
        }
        Log.d("TR@CK_Install", "Not INSTALL_REFERRER or empty referrer");
    }
}
