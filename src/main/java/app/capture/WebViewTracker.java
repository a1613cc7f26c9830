/*
 * Keeps registered WebViews with their tags in a WeakHashMap, so a view the app drops leaves the
 * map without being unregistered.
 */
package app.capture;

import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The WebViews the app registers, with their tags, and the switches the SdkApi sets for them.
 */
public class WebViewTracker {
    public static final AtomicBoolean dynamic = new AtomicBoolean(false);
    public static final AtomicBoolean purgeWords = new AtomicBoolean(false);
    public static final AtomicBoolean stopped = new AtomicBoolean(false);
    public static long timeoutMs;

    private static final Map<WebView, String[]> webViews = new WeakHashMap<>();
    private static String[] tags = new String[0];

    public static synchronized void register(WebView webView, String... webViewTags) {
        // When no tags are given, the defaults as they stand now are stored; a later setTags does
        // not change views already registered.
        webViews.put(webView, webViewTags.length > 0 ? webViewTags : tags);
    }

    /** The tags for WebViews registered without their own. */
    public static synchronized void setTags(String... webViewTags) {
        tags = webViewTags;
    }

    /**
     * Clears the views only; the switches and default tags remain.
     */
    public static synchronized void reset() {
        webViews.clear();
    }
}
