/*
 * Declares every call into the recorder. These cover setup by init or initManual, sessions,
 * screens and timed metrics, logged events, added or removed views, WebViews, video quality and
 * switches, and getters for the session id and URLs. Callers reach an implementation through
 * RecordingController.getApi(). UserX's static calls forward to logCategory, logEventMap and
 * setScreenName.
 */
package app.capture;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

import pro.userx.server.model.request.ThirdPartyId;

/**
 * The recorder's API, as RecordingController.getApi() gives it.
 */
public interface SdkApi {
    void removeViews(View... views);
    void setTrackIncoming(boolean incoming);
    /**
     * Takes the Application with the key; initManual takes the key alone.
     */
    void init(Application context, String key);
    void setExternalId(String externalId);
    void setThirdPartyId(ThirdPartyId source, String id);
    void registerWebView(WebView webView, String... tags);
    /**
     * startMetricDelayed, endScreenWithMode, startScreenDelayed and startIdMetricDelayed have the
     * same argument shapes as ScreenTimers' startMetric, endScreen, startScreen and startIdMetric.
     */
    void startMetricDelayed(Object screen, Object metricId, long delayStart);
    void endScreenWithMode(Object screen, long delayStart, boolean endAll);
    void setSamplingPercent(int percent);
    void setHandleIncoming(boolean incoming);
    void endScreen(Object screen);
    void startMetric(Object screen, Object eventId);
    void setDynamic(boolean isDynamic);
    void setOrdered(boolean order);
    void setWebViewTags(String... tags);
    void setStrict(boolean isStrict);
    void setUploadEnabled(boolean isUploadEnabled);
    void setAllowed(boolean allow);
    @Deprecated
    void setScreenClass(Class<?> screenClass);
    void startIdMetric(int id, Object name);
    @Deprecated
    void setScreenClassNamed(Class<?> screenClass, String screenName);
    void setStartImmediately(boolean startImmediately);
    void endScreenDelayed(Object name, long pauseMs);
    void stopVideo();
    void setSessionSeconds(int seconds);
    void setSessionLength(long lengthOfSessionMs);
    void removeView(View view);
    void startScreen(Object screenName);
    /**
     * UserX.addScreenName forwards here.
     */
    void setScreenName(String value);
    void logEvent(String eventCategory, String eventAction, String label);
    void setUpdate(boolean update);
    void requestStop();
    void setWebTimeout(long timeoutMs);
    @Deprecated
    void setScreenObject(Object screenObject);
    void logAction(String eventCategory, String eventAction, String label);
    void setPurgeWord(boolean purgeWord);
    String getDeviceSessionsUrl();
    void onResult(Object location, int resultCode);
    void stopManualSession();
    void setDisabledInEditText(boolean disabledInEditText);
    void resetResults();
    /**
     * UserX.addEvent with only an event name arrives here.
     */
    void logCategory(String category);
    void startVideo();
    void addViews(View... viewsArray);
    Bitmap getScreenshot();
    void clearViews();
    void startManualSession();
    void setMediumQuality();
    String currentSessionId();
    void setWebStop(boolean stop);
    boolean isRecordingEnabled();
    void setHighQuality();
    void startScreenDelayed(Object name, long pauseMs);
    void setLowQuality();
    String getSessionUrl();
    @Deprecated
    void setScreenObjectNamed(Object screenObject, String screenName);
    void setScreenIncoming(boolean incoming);
    void initManual(String key);
    void setRecordVideo(boolean recordVideo);
    @Deprecated
    void setTabScreen(Class<?> listenedScreen, String listenedTab, Class<?> pageOfTab, String page);
    /**
     * A HashMap of string pairs; UserX.addEvent with one key and value sends a one-entry map.
     */
    void logEventMap(String category, HashMap<String, String> eventMap);
    void setUseAsIs(boolean useAsIs);
    void logTitle(String title);
    /**
     * Varargs in the same shape as ScreenRegistry.setExclusions.
     */
    void excludeScreens(Class<?>... exclusions);
    void addView(View view);
    void startIdMetricDelayed(int id, Object name, long pauseMs);
}
