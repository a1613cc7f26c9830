/*
 * Central controller for a screen-and-touch recording SDK. One instance, created lazily through
 * ApiHolder, implements SdkApi and passes calls on to static helpers such as ApiConfig,
 * ScreenTimers, ScreenRegistry and WebViewTracker. startInitialization sets the initialized flag,
 * starts the tracking session and video recording, registers a memory-trim callback, posts a
 * configs download and does receiver setup on a pool thread. Touch events and redraw requests go
 * on two bounded queues of 1000 events, each drained by its own worker thread, which the start and
 * stop methods create and tear down. When the UI is hidden, onTrimMemory leads to onBackground,
 * which stops both threads, releases shared state and starts an upload.
 */
package app.capture;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.EndpointResolver;
import pro.userx.EventType;
import pro.userx.QueueEvent;
import pro.userx.model.ScreenState;
import pro.userx.model.TouchKind;
import pro.userx.model.TouchPoint;
import pro.userx.server.DownloadConfigsService;
import pro.userx.server.UploadService;
import pro.userx.server.model.request.ClientParamsRequest;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.VideoQuality;

public class RecordingController implements SdkApi {
    static {
        try {
            ApiConfig.init(getAppContext());
            EndpointResolver.init(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set true by startVideo and false by stopScreenRecording; exposed through
     * getScreenRecordingFlag so other classes share the same flag object.
     */
    private static final AtomicBoolean screenRecordingFlag = new AtomicBoolean(false);
    /**
     * Set once by startInitialization, which also reads it to reject a second initialization; many
     * API methods check it through isInitialized and do nothing while it is false.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holds REDRAW events for the video worker; created with capacity 1000 in startVideoThread and
     * set to null by stopVideoThread, which makes redrawScreen a no-op.
     */
    private ArrayBlockingQueue videoQueue;
    private Thread videoThread;

    /**
     * Holds TOUCH events for TouchWorker; created with capacity 1000 in startTouchThread and set
     * to null by stopTouchThread, after which enqueueTouch drops events.
     */
    private ArrayBlockingQueue touchQueue;
    private Thread touchThread;

    private VideoRecorder videoRecorder;
    private RecorderState state;
    /**
     * Weak, so holding it does not keep the Application alive; getAppContext falls back to the
     * reflective lookup when it is unset or cleared.
     */
    private static WeakReference<Application> appContext;

    /**
     * Shared by all callers; addView and addViews append weak references, and removeView also
     * prunes entries whose view has been collected.
     */
    private static Vector<WeakReference<View>> viewRefs = new Vector<>();
    /**
     * Assigned only by createInstance, so getInstance returns null until ApiHolder has been
     * loaded.
     */
    private static RecordingController instance;

    private final ActivityTracker lifecycleCallbacks;

    /**
     * Becomes true when stopScreenRecording applies and false when startVideo applies;
     * forceManualStop acts only while it is true.
     */
    private AtomicBoolean manualStopFlag = new AtomicBoolean(false);


    private final SessionState sessionState;

    /**
     * Private so the only way to build an instance is createInstance, run from the ApiHolder
     * initializer.
     */
    private RecordingController() {
        state = RecorderState.getInstance();
        lifecycleCallbacks = new ActivityTracker();
        sessionState = new SessionState();
    }

    /**
     * Events are dropped while recording is disallowed, and buffered in PendingParams while the
     * SDK is not initialized or no activity is current; uploadData flushes that buffer before it
     * uploads.
     */
    private static void sendClientParams(final ClientParamsRequest request) {
        if (!isRecordingAllowed()) {
            RecorderLog.info("SdkCore", "addClientParams not allowed!");
            return;
        }
        RecorderLog.info("SdkCore", "addClientParams: " + request.getCategory());
        final Activity activity = ActivityHolder.getCurrentActivity();
        if (!RecordingController.initialized.get() || activity == null) {
            PendingParams.add(request);
            return;
        }
        EventTracker.trackEvent(request.getCategory(), request.getLabel());

    }
    /**
     * The tracker is stopped even when no Application can be found, so it ends up stopped in both
     * cases.
     */
    private void unregisterLifecycle() {
        lifecycleCallbacks.stop();
        Application app = currentApplication();
        if (app == null) {
            return;
        }
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Unregistering first keeps repeated calls from adding the same callbacks object twice, which
     * would deliver each lifecycle event twice.
     */
    private void startTracking(Application app) {
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks.reset();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // An activity that resumed before registration will not resume again, so its resume is
        // replayed by hand when the tracker is not already active.
        Activity activity = ActivityHolder.getCurrentActivity();
        if (!lifecycleCallbacks.isActive() && activity != null) {
            lifecycleCallbacks.onActivityResumed(activity);
        }
        lifecycleCallbacks.applySettings(state.getTrackingSettings());
    }
    /**
     * The icon upload depends on ApiConfig; the general data upload always follows.
     */
    private void uploadSessionData(final Context context) {
        // Called from the Handler post in onBackground when the trimmed level still has a stream.
        RecorderLog.info("SdkCore", "initiated data upload");
        if (ApiConfig.isSessionUploadEnabled()) {
            uploadIcon(context);
        }
        uploadData(context);
    }

    /**
     * Only the queue is dropped here; the interrupted thread reference stays, and startTouchThread
     * replaces it because it is interrupted or dead.
     */
    private void stopTouchThread() {
        if (touchThread != null) {
            touchThread.interrupt();
            if (this.touchQueue != null) {
                this.touchQueue.clear();
                this.touchQueue = null;
            }
        }
    }
    /**
     * Upload failures are logged and never reach the caller.
     */
    private static void uploadIcon(Context context) {
        try {
            UploadService service = new UploadService.Builder(context).withIconOnly(true).build();
            service.uploadData();
        } catch (Exception e) {
            RecorderLog.error("SdkCore", e);
        }
    }

    /**
     * setShouldContinue is turned on first and pending params are flushed so buffered events are
     * written before the folder name from EventTracker.newFolder is handed to the upload.
     */
    public static void uploadData(Context context) {
        UploadService.setShouldContinue(true);
        PendingParams.flush();
        String folderName = EventTracker.newFolder(context);
        try {
            UploadService service = new UploadService.Builder(context).withFolderName(folderName).build();
            service.uploadData();
        } catch (Exception e) {
            RecorderLog.error("SdkCore", e);
        }
    }

    public static boolean isVideoQualityHigh() {
        return getInstance().state.isVideoQualityHigh();
    }

    public static boolean isVideoQualityLow() {
        return getInstance().state.isVideoQualityLow();
    }

    /**
     * Runs on the AsyncTask pool thread started at the end of startInitialization, so it finishes
     * after the caller has returned; any exception stops the rest of the steps and is only logged.
     */
    private static void initSdk(String key) {
        final Application context;
        try {
            context = getAppContext();

            ApiConfig.init(context);
            ApiConfig.setKey(key);
            // pruneWork clears finished WorkManager records before new work is queued.
            WorkManager.getInstance(context).pruneWork();

            // Both receivers are registered on the application context and are never unregistered
            // here; the initialized guard in startInitialization keeps this from running twice.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            BroadcastReceiver batteryStatusReceiver = new BatteryReceiver();
            context.registerReceiver(batteryStatusReceiver, ifilter);

            IntentFilter ifilterConnected = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
            context.registerReceiver(connectivityReceiver, ifilterConnected);

            RecorderLog.log("End initialization");
            EventTracker.logStep("SdkCore.init end");

        } catch (Exception e) {
            RecorderLog.error("SdkCore", e);
        }
    }

    /**
     * Returns quietly if the instance does not exist yet; lifecycle callbacks are removed only
     * when appFinished is true, as stopManualSession does, while onBackground passes false and
     * keeps them.
     */
    public static void stopRecording(boolean appFinished) {
        RecorderLog.info("SdkCore", "stopRecording requested");
        RecordingController controller = getInstance();
        if (controller == null) {
            return;
        }
        controller.stopVideoThread();

        controller.stopTouchThread();

        if (appFinished) {
            controller.unregisterLifecycle();
        }
    }

    public static void redrawScreen() {
        try {
            RecordingController controller = getInstance();
            // Redraws are skipped when the queue is full or nearly full: with capacity 1000 and
            // 900 events waiting, remainingCapacity is 100, so nothing is put; this also keeps put
            // from blocking the caller.
            if (controller.videoQueue == null || controller.videoQueue.remainingCapacity() <= 100 ) {
                return;
            }
            controller.videoQueue.put(new QueueEvent(EventType.REDRAW, Clock.elapsedTime()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    public static RecordingController getInstance() {
        return instance;
    }

    /**
     * When saved configs exist but the stored app version differs from the running one, the saved
     * data is reset; the current version is stored in every case so the next check compares
     * against it.
     */
    private static void applyAccountState() {
        if (EndpointResolver.hasSavedConfigs() && ApiConfig.getSavedAppVersion() != AppUtils.getAppVersion(getAppContext())) {
            ApiConfig.resetSaved();
        }

        ApiConfig.setSavedAppVersion(AppUtils.getAppVersion(getAppContext()));
    }

    public static SdkApi getApi() {
        return ApiHolder.apiInstance;
    }

    public static AtomicBoolean getScreenRecordingFlag() {
        return screenRecordingFlag;
    }


    public static void releaseResources() {
        EventTracker.release();
    }

    public static AtomicBoolean getManualStopFlag() {
        return getInstance().manualStopFlag;
    }
    /**
     * Reflectively calls the static ActivityThread.currentApplication; any failure returns null,
     * so callers must handle a null Application.
     */
    private static Application currentApplication() {
        Application application = null;
        try {
            application = (Application) ReflectionUtils.findClass("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception ignored) {
        }
        return application;
    }

    public static long getSessionDuration() {
        return getInstance().state.getSessionDuration();
    }

    public static Application getAppContext() {
        if (appContext == null || appContext.get() == null) {
            return currentApplication();
        }
        return appContext.get();
    }

    public static VideoRecorder getVideoRecorder() {
        return getInstance().videoRecorder;
    }

    public static Vector<WeakReference<View>> getViewRefs() {
        return viewRefs;
    }


    public static String getDeviceId() {
        return DeviceIds.getDeviceId();
    }

    public static String getSessionId() {
        return getInstance().state.getSessionId();
    }

    public static long getRecordedBytes() {
        return getInstance().state.getRecordedBytes();
    }

    public static VideoQuality getVideoQuality() {
        return getInstance().state.getVideoQuality();
    }

    /**
     * Assigns instance before DeviceIds.init, so code that DeviceIds.init runs already sees the
     * instance through getInstance.
     */
    private static RecordingController createInstance() {
        instance = new RecordingController();
        DeviceIds.init();
        return instance;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static boolean isStreamActive() {
        return getInstance().state.isStreamActive();
    }

    public static boolean isUploadEnabled() {
        return getInstance().state.isUploadEnabled();
    }

    public static boolean isSessionActive() {
        return instance.sessionState.isSessionActive();
    }

    public static boolean isWifiOnly() {
        return getInstance().state.isWifiOnly();
    }

    public static boolean isMobileDataAllowed() {
        return getInstance().state.isMobileDataAllowed();
    }

    public static boolean isTouchEnabled() {
        return getInstance().state.isTouchEnabled();
    }

    public static boolean isNetworkAvailable() {
        return getInstance().state.isNetworkAvailable();
    }

    public static boolean isPaused() {
        return getInstance().state.isPaused();
    }

    /**
     * Copies session length and recording pause from EndpointResolver into ApiConfig only when
     * default configs exist; otherwise ApiConfig keeps its values.
     */
    private static void applyDefaultConfigs() {
        if (!EndpointResolver.hasDefaultConfigs()) {
            return;
        }
        RecorderLog.info("SdkCore", "apply default configs");

        long sessionLength = EndpointResolver.getSessionLength();
        ApiConfig.setSessionLength(sessionLength);

        long recordingPause = EndpointResolver.getRecordingPause();
        ApiConfig.setRecordingPause(recordingPause);

    }
    /**
     * Recording needs tracking to be allowed and a block duration of exactly zero; any positive
     * block duration disables it whatever the other settings.
     */
    public static boolean isRecordingAllowed() {
        if (!ApiConfig.isTrackingAllowed()) {
            return false;
        }
        return ApiConfig.getBlockDuration() == 0;
    }

    /**
     * put on this queue blocks once 1000 touches are waiting; a new TouchWorker is started only
     * when there is no thread or the old one is interrupted or has finished.
     */
    private void startTouchThread() {
        if (touchQueue == null) {
            touchQueue = new ArrayBlockingQueue(1000);
        }
        if (touchThread == null || touchThread.isInterrupted() || !touchThread.isAlive()) {
            touchThread = new Thread(new TouchWorker(this.touchQueue));
            touchThread.start();
        }
    }


    /**
     * Starts the touch tracking session when recording is allowed by the session state.
     */
    public boolean startSession() {
        // The condition reduces to: recording is allowed, and either manual mode is off or the
        // manual start was accepted.
        if ((!sessionState.isManualMode() && isRecordingAllowed()) ||
                (isRecordingAllowed() && sessionState.isManualMode() && sessionState.isManualStartAccepted())) {

            // The session is marked active before the worker and lifecycle tracking start.
            sessionState.setSessionActive(true);
            startTouchThread();
            Application app = currentApplication();
            startTracking(app);
            RecorderLog.info("SdkCore", "tracking session started");
            return true;
        }

        RecorderLog.info("SdkCore", "tracking session not allowed");
        return false;
    }

    /**
     * Starts screen recording if the session state allows it.
     */
    public boolean startVideoRecording() {
        // Three outcomes: no session recording, the same permission check as startSession failing,
        // or screen recording being disallowed; only when all pass does the video thread start.
        String reason;
        if (!sessionState.isSessionRecording()) {
            reason = "Unable to start video recording without session recording!";
        } else if ((!sessionState.isManualMode() && isRecordingAllowed()) ||
                (isRecordingAllowed() && sessionState.isManualMode() && sessionState.isManualStartAccepted())) {

            if (sessionState.isScreenRecordingAllowed()) {
                startVideoThread();
                RecorderLog.info("SdkCore", "video recording started");
                return true;
            }
            reason = "video recording not allowed: allowScreenRecording is false";
        } else {
            reason = "video recording not allowed: session recording not allowed or manual start event not accepted";
        }
        RecorderLog.info("SdkCore", reason);
        return false;
    }

    /**
     * Each new thread gets a new VideoRecorder that shares the existing queue, so REDRAW events
     * already waiting are kept.
     */
    private void startVideoThread() {
        if (videoQueue == null) {
            videoQueue = new ArrayBlockingQueue(1000);
        }
        if (videoThread == null || videoThread.isInterrupted() || !videoThread.isAlive()) {
            videoRecorder = new VideoRecorder(videoQueue);
            videoThread = new Thread(videoRecorder);
            videoThread.start();
        }
    }

    private void registerCallbacks(Application application) {
        // Session and video start before the trim callback is registered, so a trim that arrives
        // later finds the threads running and can stop them.
        startSession();

        startVideoRecording();

        ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {

            @Override
            public void onTrimMemory(int level) {
                // From TRIM_MEMORY_UI_HIDDEN upward the UI is hidden and the app is marked as
                // backgrounded; onBackground decides by level whether to stop and upload.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    RecordingController.getInstance().lifecycleCallbacks.setInBackground(true);
                }
                RecorderLog.info("SdkCore", "onTrimMemory level: " + level);
                RecordingController.this.onBackground(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        };

        application.registerComponentCallbacks(componentCallbacks);
    }

    /**
     * Checks run in order: key format, empty key, an active block, then a repeated init; for the
     * block, with blockStart 1000, blockDuration 500 and now 1200, 1500 is greater than 1200, so
     * init is refused while the saved app version matches.
     */
    protected static void startInitialization(final Application context, final String key, boolean manualMode) {
        RecorderLog.log("Start initialization" + (manualMode ? " (manual mode)" : ""));
        if (!AppUtils.isValidKey(key)) {
            RecorderLog.log("The key is not valid");
            return;
        }
        String errorMessage = null;
        if (TextUtils.isEmpty(key)) {
            errorMessage = "The key is empty";
        } else if (ApiConfig.getBlockDuration() > 0 && ApiConfig.getSavedAppVersion() == AppUtils.getAppVersion(RecordingController.getAppContext()) && ApiConfig.getBlockStart() + ApiConfig.getBlockDuration() > Clock.now()) {
            errorMessage = "The account is not active";
        } else if (initialized.get()) {
            errorMessage = "SdkCore already initialized";
        }

        if (errorMessage != null) {
            RecorderLog.warn(errorMessage);
            return;
        }
        // Manual mode goes into both sessionState and ApiConfig before the flag is set, because
        // startSession and startVideoRecording read sessionState during registerCallbacks.
        getInstance().sessionState.setManualMode(manualMode);
        ApiConfig.setManualMode(manualMode);
        initialized.set(true);

        applyAccountState();
        applyDefaultConfigs();

        Application application = context;
        // initManual passes a null context, so the Application is found by reflection.
        if (context == null) {
            application = currentApplication();
        }
        getInstance().registerCallbacks(application);
        Application finalApplication = application;
        // The no-argument Handler uses the calling thread's Looper, so the configs download is
        // queued on that thread and runs after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RecordingController.getInstance().downloadConfigs(finalApplication);
            }
        });
        // appContext is set only after registerCallbacks, so getAppContext uses the reflective
        // lookup during that call.
        RecordingController.appContext = new WeakReference(application);

        Initializer.setInitialized(true);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initSdk(key);
            }
        });

    }

    /**
     * Each view goes through removeView, so a view that is not listed leaves the list unchanged
     * apart from pruning cleared references.
     */
    @Override
    public void removeViews(View... views) {
        if (!isInitialized()) {
            return;
        }

        for (View view : views) {
            removeView(view);
        }
    }

    /**
     * Starts the configs download service.
     */
    public void downloadConfigs(Context context) {
        // A null context is logged and skipped, because WorkManager needs one.
        if (context == null) {
            EventTracker.logStep("DownloadConfigs: empty context");
            RecorderLog.info("SdkCore", "requested DownloadConfigs with empty context! Exit.");
            return;
        }
        EventTracker.logStep("DownloadConfigs: start");
        RecorderLog.info("DownloadConfigsService", "Initiated configs download");

        try {
            OneTimeWorkRequest downloadWork =
                    new OneTimeWorkRequest
                            .Builder(DownloadConfigsService.class)
                            .build();

            // With ExistingWorkPolicy.KEEP, a request made while a download is still queued or
            // running is dropped, so repeated calls such as from setExternalId do not stack
            // downloads.
            WorkManager
                    .getInstance(context)
                    .enqueueUniqueWork(DownloadConfigsService.class.getSimpleName(), ExistingWorkPolicy.KEEP, downloadWork);

        } catch (Exception e) {
            RecorderLog.error("SdkCore", e);
        }

    }

    @Override
    public void setTrackIncoming(boolean incoming) {
        if (!isInitialized()) {
            return;
        }
        getInstance().state.setTrackIncoming(incoming);
    }

    /**
     * Blocks the caller when 1000 touches are already queued; does nothing after stopTouchThread
     * has set the queue to null.
     */
    public void enqueueTouch(TouchPoint touch, ScreenState state, TouchKind kind) throws InterruptedException {
        if (this.touchQueue != null) {
            this.touchQueue.put(new QueueEvent(EventType.TOUCH, kind, touch, state));
        }
    }

    @Override
    public void init(final Application context, final String key) {
        EventTracker.logStep("SdkCore.init start");
        startInitialization(context, key, false);
    }

    /**
     * The id is stored before initialization too, but configs are downloaded again only once the
     * SDK is initialized.
     */
    @Override
    public void setExternalId(String externalId) {
        ApiConfig.setExternalId(externalId);
        EventTracker.setExternalId(externalId);
        if (isInitialized()) {
            downloadConfigs(RecordingController.getAppContext());
        }
    }

    @Override
    public void setThirdPartyId(ThirdPartyId source, String id) {
        ApiConfig.setThirdPartyId(source, id);
    }

    @Override
    public void registerWebView(WebView webView, String... tags) {
        if (!isInitialized()) {
            return;
        }
        WebViewTracker.register(webView, tags);
    }

    @Override
    public void startMetricDelayed(Object screen, Object metricId, long delayStart) {
        if (!RecordingController.isInitialized()) {
            return;
        }
        ScreenTimers.startMetric(screen, metricId, delayStart);
    }

    @Override
    public void endScreenWithMode(Object screen, long delayStart, boolean endAll) {
        ScreenTimers.endScreen(screen, delayStart, endAll);
    }

    @Override
    public void setSamplingPercent(int percent) {
        getInstance().state.setSamplingPercent(percent);
    }

    @Override
    public void setHandleIncoming(boolean incoming) {
        getInstance().state.setHandleIncoming(incoming);
    }

    /**
     * Work happens only when a context exists and the level is at least TRIM_MEMORY_UI_HIDDEN;
     * both worker threads stop, then frames, timers, the activity holder and the screen registry
     * are cleared.
     */
    public void onBackground(final int level) {
        RecorderLog.info("SdkCore", "onGoToBackground, memoryLevel: " + level);

        boolean hasStream = RecordingEvents.hasStream(level);
        final Context context = getAppContext();
        if (context != null && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            stopRecording(false);
            FrameStore.release();
            ScreenTimers.cancelAll();
            ActivityHolder.clear();
            ScreenRegistry.reset();
            // With a stream, the full upload is posted to the calling thread's Looper; without
            // one, only video is uploaded, directly on the calling thread.
            if (hasStream) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        uploadSessionData(context);
                    }
                });
            } else {
                RecorderLog.info("SdkCore", "trimMemory with empty stream, upload session ignored");
                RecorderLog.info("SdkCore", "trying to upload video only");
                try {
                    UploadService service = new UploadService.Builder(context).withOnlyVideo().build();
                    service.uploadData();
                } catch (Exception e) {
                    RecorderLog.error("SdkCore", e);
                }
            }
        }
    }

    @Override
    public void endScreen(Object screen) {
        if (!isInitialized()) {
            return;
        }
        // Uses the fixed value 1000 as the delay argument and the ScreenTimers default for ending
        // every screen.
        endScreenWithMode(screen, 1000, ScreenTimers.END_ALL_BY_DEFAULT);
    }


    public void setVideoTimeout(long videoTimeout) {
        // Copied to a local first, so a concurrent stopVideoThread that sets the field to null
        // between the check and the call cannot make the call fail.
        VideoRecorder videoRecorder = this.videoRecorder;
        if (videoRecorder != null) {
            videoRecorder.setTimeout(videoTimeout);
        }
    }

    @Override
    public void startMetric(Object screen, Object eventId) {
        if (!isInitialized()) {
            return;
        }
        startMetricDelayed(screen, eventId, 1000);
    }


    @Override
    public void setDynamic(boolean isDynamic) {
        WebViewTracker.dynamic.set(isDynamic);
    }


    /**
     * Does nothing unless a thread exists; afterwards the queue is null, so redrawScreen and a
     * later startVideoThread see no running recorder and build a new one.
     */
    public void stopVideoThread() {
        if (videoThread != null) {
            videoThread.interrupt();
            videoRecorder = null;
            videoThread = null;
            if (videoQueue != null) {
                videoQueue.clear();
                videoQueue = null;
            }
        }
    }


    @Override
    public void setOrdered(boolean order) {
        if (!isInitialized()) {
            return;
        }
        getInstance().state.setOrdered(order);
    }

    @Override
    public void setWebViewTags(String... tags) {
        WebViewTracker.setTags(tags);
    }

    @Override
    public void setStrict(boolean isStrict) {
        getInstance().state.setStrict(isStrict);
    }

    @Override
    public void setUploadEnabled(boolean isUploadEnabled) {
        getInstance().state.setUploadEnabled(isUploadEnabled);
    }

    @Override
    public void setAllowed(boolean allow) {
        getInstance().state.setAllowed(allow);
    }

    @Override
    @Deprecated
    public void setScreenClass(Class<?> screenClass) {
        setScreenName(screenClass.getSimpleName());
    }

    @Override
    public void startIdMetric(int id, Object name) {
        if (!isInitialized()) {
            return;
        }
        startIdMetricDelayed(id, name, 1000);
    }

    @Override
    @Deprecated
    public void setScreenClassNamed(Class<?> screenClass, String screenName) {
        setScreenName(screenName == null ? screenClass.getSimpleName() : screenName);
    }

    @Override
    public void setStartImmediately(boolean startImmediately) {
        if (!isInitialized()) {
            return;
        }
        getInstance().state.setStartImmediately(startImmediately);
    }

    /**
     * Refused in manual session mode and before initialization; stops video only if ApiConfig
     * allows manual recording, and raises onVideoStopped only when saveVideo is true.
     */
    public void stopScreenRecording(boolean saveVideo) {
        RecorderLog.info("SdkCore", "stopScreenRecording requested");
        if (sessionState.isManualMode()) {
            RecorderLog.info("SdkCore", "Manual video recording not allowed in manual session mode");
            return;
        }

        if (!isInitialized()) {
            return;
        }
        RecordingController controller = RecordingController.getInstance();
        if (controller == null) {
            return;
        }
        if (ApiConfig.isManualRecordingAllowed()) {
            controller.stopVideoThread();
            getManualStopFlag().set(true);
            getScreenRecordingFlag().set(false);
            RecorderLog.info("SdkCore", "stopScreenRecording applied");
            if (saveVideo) {
                RecordingEvents.onVideoStopped();
            }
        }
    }

    @Override
    public void endScreenDelayed(Object name, long pauseMs) {
        if (!RecordingController.isInitialized()) {
            return;
        }
        endScreenWithMode(name, pauseMs, ScreenTimers.END_ALL_BY_DEFAULT);
    }

    /**
     * Acts only while the manual stop flag is set; stopScreenRecording(false) does not raise
     * onVideoStopped, so it is raised here outside manual mode.
     */
    public void forceManualStop() {
        RecordingController controller = getInstance();
        if (controller.manualStopFlag == null || !controller.manualStopFlag.get()) {
            return;
        }
        RecorderLog.info("SdkCore", "force manual stop");
        controller.stopScreenRecording(false);
        if (!sessionState.isManualMode()) {
            RecordingEvents.onVideoStopped();
        }
    }

    public void resetVideoState() {
        if (!isInitialized()) {
            return;
        }

        WebViewTracker.reset();
    }

    @Override
    public void stopVideo() {
        stopScreenRecording(true);
    }

    @Override
    public void setSessionSeconds(int seconds) {
        getInstance().state.setSessionSeconds(seconds);
        ApiConfig.setSessionSeconds(seconds);
    }

    @Override
    public void setSessionLength(long lengthOfSessionMs) {
        ApiConfig.setSessionLength(lengthOfSessionMs);
    }

    /**
     * Removes every entry for this view and every entry whose view has been collected; passing
     * null removes only the collected entries.
     */
    @Override
    public void removeView(View view) {
        if (!isInitialized()) {
            return;
        }
        Iterator<WeakReference<View>> iterator = getViewRefs().iterator();
        while (iterator.hasNext()) {
            WeakReference<View> ref = iterator.next();
            View referenced = ref.get();
            if (referenced == null || referenced == view) {
                iterator.remove();
            }
        }
    }

    @Override
    public void startScreen(Object screenName) {
        if (!isInitialized()) {
            return;
        }
        startScreenDelayed(screenName, 1000);
    }

    /**
     * Before initialization the name is held by ScreenRegistry rather than registered.
     */
    @Override
    public void setScreenName(String value) {
        if (!isInitialized()) {
            RecorderLog.info("SdkCore", "Screen registration holded, SdkCore not initialed or no valid activity. Title: " + value);
            ScreenRegistry.hold(value);
            return;
        }
        ScreenRegistry.register(value);
    }

    /**
     * logEvent and logAction build the same request; it passes through sendClientParams, so it is
     * dropped or buffered under the same rules.
     */
    @Override
    public void logEvent(String eventCategory, String eventAction, String label) {
        sendClientParams(new ClientParamsRequest(AppUtils.getActivityName(RecordingController.getAppContext()), 0, null, eventCategory, eventAction, label));

    }

    @Override
    public void setUpdate(boolean update) {
        if (!isInitialized()) {
            return;
        }
        getInstance().state.setUpdate(update);
    }

    /**
     * Only records the request in RecorderState; nothing here stops the threads.
     */
    @Override
    public void requestStop() {
        state.setStopRequested(true);
    }

    @Override
    public void setWebTimeout(long timeoutMs) {
        WebViewTracker.timeoutMs = timeoutMs;
    }

    @Override
    @Deprecated
    public void setScreenObject(Object screenObject) {
        setScreenObjectNamed(screenObject, null);
    }

    @Override
    public void logAction(String eventCategory, String eventAction, String label) {
        sendClientParams(new ClientParamsRequest(AppUtils.getActivityName(RecordingController.getAppContext()), 0, null, eventCategory, eventAction, label));
    }

    @Override
    public void setPurgeWord(boolean purgeWord) {
        WebViewTracker.purgeWords.set(purgeWord);
    }

    @Override
    public String getDeviceSessionsUrl() {
        return EndpointResolver.getBaseUrl() + "console/videosessions/byDevice?externalId=" + ApiConfig.getExternalId();
    }

    @Override
    public void onResult(Object location, int resultCode) {
        ResultTracker.onResult(location, resultCode);
    }

    public ActivityTracker getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /**
     * Order matters: the session-stopped event is raised and the manual stop recorded before
     * threads and lifecycle callbacks are torn down; a new event folder is then started and
     * flushed, and the session is marked inactive last.
     */
    @Override
    public void stopManualSession() {
        RecorderLog.info("SdkCore", "manual session stop requested");
        if (!sessionState.isManualSessionAllowed()) {
            RecorderLog.info("SdkCore", "stopSession not allowed");
            return;
        }
        RecordingEvents.onSessionStopped();
        sessionState.markManualStop();
        stopRecording(true);

        EventTracker.newFolder(getAppContext());
        EventTracker.flush();
        sessionState.setSessionActive(false);
    }

    @Override
    public void setDisabledInEditText(boolean disabledInEditText) {
        getInstance().state.setDisabledInEditText(disabledInEditText);

    }

    @Override
    public void resetResults() {
        ResultTracker.reset();
    }

    @Override
    public void logCategory(String category) {
        sendClientParams(new ClientParamsRequest(AppUtils.getActivityName(RecordingController.getAppContext()), 0, null, category));
    }

    /**
     * Refused in manual session mode, before initialization and when ApiConfig disallows manual
     * recording; the flags are set before startVideoRecording, and redrawScreen queues a REDRAW
     * only if a video queue already exists.
     */
    @Override
    public void startVideo() {
        RecorderLog.info("SdkCore", "startScreenRecording requested");
        if (sessionState.isManualMode()) {
            RecorderLog.info("SdkCore", "Manual video recording not allowed in manual session mode");
            return;
        }

        if (!isInitialized()) {
            return;
        }

        if (RecordingController.getInstance() == null) {
            return;
        }
        if (ApiConfig.isManualRecordingAllowed()) {
            RecordingEvents.onVideoStarted();
            RecorderLog.info("SdkCore", "startScreenRecording applied");
            getManualStopFlag().set(false);
            getScreenRecordingFlag().set(true);
            redrawScreen();
            startVideoRecording();
        }
    }


    /**
     * Removing the views first keeps a view from being listed twice when it is added again.
     */
    @Override
    public void addViews(View... viewsArray) {
        if (!isInitialized()) {
            return;
        }

        removeViews(viewsArray);
        for (View view : viewsArray) {
            viewRefs.add(new WeakReference(view));
        }
    }

    @Override
    public Bitmap getScreenshot() {
        return BitmapUtils.capture();
    }

    @Override
    public void clearViews() {
        if (!isInitialized()) {
            return;
        }

        viewRefs.clear();
    }

    /**
     * The start runs later on the calling thread's Looper; markManualStart is called before the
     * checks in startSession and startVideoRecording read sessionState.
     */
    @Override
    public void startManualSession() {
        RecorderLog.info("SdkCore", "manual session start requested");
        if (!sessionState.isManualSessionAllowed()) {
            RecorderLog.info("SdkCore", "startSession not allowed");
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sessionState.markManualStart();
                startSession();
                startVideoRecording();
                RecordingEvents.onSessionStarted();
            }
        });
    }

    /**
     * The quality is written both to RecorderState and to ApiConfig, as in setHighQuality and
     * setLowQuality.
     */
    @Override
    public void setMediumQuality() {
        getInstance().state.setVideoQuality(VideoQuality.MEDIUM);
        ApiConfig.setVideoQuality(VideoQuality.MEDIUM.getValue());
    }

    @Override
    public String currentSessionId() {
        return getInstance().state.getSessionId();
    }

    @Override
    public void setWebStop(boolean stop) {
        WebViewTracker.stopped.set(stop);
    }

    @Override
    public boolean isRecordingEnabled() {
        return ApiConfig.isRecordingEnabled();
    }

    @Override
    public void setHighQuality() {
        getInstance().state.setVideoQuality(VideoQuality.HIGH);
        ApiConfig.setVideoQuality(VideoQuality.HIGH.getValue());
    }

    @Override
    public void startScreenDelayed(Object name, long pauseMs) {
        if (!RecordingController.isInitialized()) {
            return;
        }
        ScreenTimers.startScreen(name, pauseMs);
    }

    @Override
    public void setLowQuality() {
        getInstance().state.setVideoQuality(VideoQuality.LOW);
        ApiConfig.setVideoQuality(VideoQuality.LOW.getValue());
    }

    /**
     * Returns null when no activity id is known; otherwise the id is appended to the console URL
     * from EndpointResolver.
     */
    @Override
    public String getSessionUrl() {
        return ActivityHolder.getActivityId() == null
                ? null
                : EndpointResolver.getBaseUrlFor(null) + "console/videosessions/singleSession?activityId=" + ActivityHolder.getActivityId();
    }

    @Override
    @Deprecated
    public void setScreenObjectNamed(Object screenObject, String screenName) {
        setScreenName(TextUtils.isEmpty(screenName) ? screenObject.getClass().getSimpleName() : screenName);
    }

    @Override
    public void setScreenIncoming(boolean incoming) {
        ScreenRegistry.setIncoming(incoming);
    }

    @Override
    public void initManual(String key) {
        EventTracker.logStep("SdkCore.init start (manual mode)");
        startInitialization(null, key, true);
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    @Override
    public void setRecordVideo(boolean recordVideo) {
        getInstance().state.setRecordVideo(recordVideo);
    }

    @Override
    @Deprecated
    public void setTabScreen(Class<?> listenedScreen, String listenedTab, Class<?> pageOfTab, String page) {
        setScreenName(listenedTab == null ? listenedScreen.getSimpleName() : listenedTab);
    }

    @Override
    public void logEventMap(String category, HashMap<String, String> eventMap) {
        sendClientParams(new ClientParamsRequest(AppUtils.getActivityName(RecordingController.getAppContext()), 0, null, category, eventMap));
    }

    @Override
    public void setUseAsIs(boolean useAsIs) {
        ScreenRegistry.setUseAsIs(useAsIs);
    }

    @Override
    public void logTitle(String title) {
        sendClientParams(new ClientParamsRequest(AppUtils.getActivityName(RecordingController.getAppContext()), 0, null, title));

    }

    @Override
    public void excludeScreens(Class<?>... exclusions) {
        ScreenRegistry.setExclusions(exclusions);
    }

    /**
     * Replaces any earlier entry for the same view; a null view is never added, though cleared
     * entries are still pruned.
     */
    @Override
    public void addView(View view) {
        if (!isInitialized()) {
            return;
        }

        removeView(view);
        if (view != null) {
            viewRefs.add(new WeakReference(view));
        }
    }

    @Override
    public void startIdMetricDelayed(int id, Object name, long pauseMs) {
        if (!RecordingController.isInitialized()) {
            return;
        }
        ScreenTimers.startIdMetric(id, name, pauseMs);
    }



    /**
     * Holder-class lazy initialization: the JVM runs the initializer once, on first access to
     * apiInstance, so getApi creates the instance and later calls reuse it.
     */
    public static class ApiHolder {
        static final SdkApi apiInstance = RecordingController.createInstance();
    }
}
