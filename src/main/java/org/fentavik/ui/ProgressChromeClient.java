/*
 * Chrome client for the ad web view that passes progress changes straight to the default
 * WebChromeClient handling.
 */
package org.fentavik.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final SmartInterstitialActivity activity;

    ProgressChromeClient(SmartInterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
