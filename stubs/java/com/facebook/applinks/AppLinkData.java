// Stand-in for the Facebook SDK's AppLinkData: there is no deferred app link here, so
// fetchDeferredAppLinkData calls back with null (posted to the main looper); createFromActivity
// reads the App Links data ("al_applink_data" with its "target_url") of the activity's intent.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * Sends no request and ignores applicationId; the real SDK asks Facebook's servers.
     */
    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
    }

    public static AppLinkData createFromActivity(Activity activity) {
        Bundle data = activity.getIntent().getBundleExtra("al_applink_data");
        if (data == null)
            return null;
        String target = data.getString("target_url");
        return new AppLinkData(target != null ? Uri.parse(target) : null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
