/*
 * Shows a full-screen web ad and ends it once, through the close button, the back key, or the
 * page's AdContainer bridge calling closeAd or openUrl. onCreate binds the views and starts in the
 * loading state. The first onResume configures the web view and loads the offer URL from
 * resources, and AdWebViewClient then injects the bridge script and sets scriptInjected. The
 * adClosed flag is shared by every exit path and by CloseButtonDelayTask, so the first path to
 * fire wins and later calls are ignored.
 */
package org.fentavik.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import org.fentavik.LayoutIds;
import org.fentavik.StringIds;
import org.fentavik.ViewIds;

/**
 * Full-screen interstitial ad shown in a web view.
 */
public class SmartInterstitialActivity extends AppCompatActivity {
    ObservableWebView webView;
    AppCompatImageView closeButton;
    LottieAnimationView dotsAnimation;

    /**
     * Created on the main thread with that thread's looper, so tasks posted here run on the UI
     * thread.
     */
    Handler handler = new Handler();

    boolean scriptInjected = false;
    boolean adClosed = false;

    /**
     * Passing true shows the dots animation and hides the close button, and it keeps the web view
     * INVISIBLE rather than GONE so it keeps its layout; false reverses all three.
     */
    final void showLoadingState(boolean isLoading) {
        this.dotsAnimation.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        this.webView.setVisibility(isLoading ? View.INVISIBLE :View.VISIBLE);
        this.closeButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Page JavaScript calls this on a web view background thread, which is why the view changes
     * are posted with runOnUiThread.
     */
    @JavascriptInterface
    public void closeAd() {
        String TAG = "SmartAdActivity";
        Log.d(TAG, "Close handler called");
        // prevent triggering close more than once
        if (adClosed) return;
        adClosed = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingState(true);
                SmartInterstitialActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second back press, or one after any other exit path, is swallowed.
        if (adClosed) return;
        adClosed = true;
        showLoadingState(true);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_smart_interstitial);

        this.webView = findViewById(ViewIds.fullscreen_content);
        this.closeButton = findViewById(ViewIds.button_close);
        this.dotsAnimation = findViewById(ViewIds.dots_animation);

        String TAG = "SmartAdActivity";
        Log.d(TAG, "Opened ad activity");
        showLoadingState(true);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // Hide the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        // Hide the system bars in sticky immersive mode
        webView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String TAG = "SmartAdActivity";

        // This runs on return from the browser opened by openUrl, which sets adClosed but does not
        // finish the activity itself.
        if (adClosed) {
            Log.d(TAG, "onResume after ad is triggered - finishing");
            showLoadingState(true);
            finish();
            return;
        }

        Log.d(TAG, "onResume normal, js loaded " + scriptInjected);
        // do not initialize on second load (e.g. coming to foreground)
        if (!scriptInjected) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The name AdContainer must match the object the injected script calls.
            webView.addJavascriptInterface(this, "AdContainer");
            webView.setWebChromeClient(new ProgressChromeClient(this));
            webView.setWebViewClient(new AdWebViewClient(this));

            CookieManager cookieManager = CookieManager.getInstance();

            // syncs cookies on pre-lollipop devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this).sync();
            }

            cookieManager.setAcceptCookie(true);

            String adUrl = getString(StringIds.fentavik_default_interstitial_offer_url);
            webView.loadUrl(adUrl);
        }
    }

    @JavascriptInterface
    public void openUrl(final String url) {
        String TAG = "SmartAdActivity";
        Log.d(TAG, "Open URL handler called for " + url);
        // prevent triggering more than once
        if (adClosed) return;
        adClosed = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingState(true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves a plain implicit view intent, so the
                // system picks any browsable handler for the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }
        });
    }
}
