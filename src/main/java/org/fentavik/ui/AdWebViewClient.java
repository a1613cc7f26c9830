/*
 * Drives the ad page for SmartInterstitialActivity. It keeps all navigation inside the web view,
 * and after the first page finishes it injects a script that binds page buttons to the activity's
 * AdContainer bridge, reveals the ad and schedules the delayed close-button check. It reads and
 * writes the activity's package-private fields directly.
 */
package org.fentavik.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    final SmartInterstitialActivity activity;

    AdWebViewClient(SmartInterstitialActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        // Returning false lets the web view load every link itself instead of handing it to
        // another app.
        return false;
    }

    @Override
    public final void onLoadResource(final WebView webView, final String url) {
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        String TAG = "SmartAdActivity";
        Log.d(TAG, "Ad page loaded " + url);
        // The flag is set before the script loads, so later page finishes, such as redirects or
        // in-page navigation, never bind the handlers twice.
        if (!this.activity.scriptInjected) {
            Log.d(TAG, "Injecting ad js");
            activity.scriptInjected = true;
            // Only elements with class closeTrigger or openTrigger that exist at this moment get
            // click listeners; they call closeAd and openUrl on the Java object registered as
            // AdContainer.
            activity.webView.loadUrl("javascript:" +
                "(function(){" +
                // close handler
                "function onCloseClick(){AdContainer.closeAd();} " +
                "(function setCloseClicks(){" +
                "var b = document.getElementsByClassName(\"closeTrigger\"); " +
                "for (var i = 0; i < b.length; i++) {b[i].addEventListener(\"click\", onCloseClick);}" +
                "})(); " +

                // new url handler
                "function onOpenClick(){AdContainer.openUrl(adUrl);} " +
                "(function setOpenClicks(){" +
                "var b = document.getElementsByClassName(\"openTrigger\"); " +
                "for (var i = 0; i < b.length; i++) {b[i].addEventListener(\"click\", onOpenClick);}" +
                "})();" +
                "})()"
            );

            activity.showLoadingState(false);
            // After 5000 ms, CloseButtonDelayTask checks again whether the close button should be
            // shown.
            activity.handler.postDelayed(new CloseButtonDelayTask(this), 5000);
        }
        super.onPageFinished(webView, url);

        // cookie sync
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(activity).sync();
        }
    }

    @Override
    public final void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
    }
}
