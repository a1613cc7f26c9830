/*
 * Starts a set of analytics, advertising and attribution libraries from one static init call, with
 * each step in its own try block. An ordinary Exception in a step is reported through
 * reportInitError and init moves on to the next step. A NoClassDefFoundError is reported and then
 * rethrown, which ends init and skips every later step. The public static flags and listeners are
 * state shared with other classes. Within this code only adsEnabled is read, and it gates only the
 * MobileAds call.
 */
package org.fentavik;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.j;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import org.fentavik.ads.AdLifecycleListener;
import org.fentavik.ads.AppOpenManager;
import org.fentavik.tracking.InstallReferrerListener;
import org.fentavik.tracking.UserFlow;

import unnamed.InstallReferrerReceiver;
import unnamed.AdvIdLoader;
import unnamed.InstallReferrerTracker;

/**
 * The main entry point for Smart SDK.
 */
public class SmartManager {
    public static boolean debugMode;
    /**
     * Defaults to true, unlike the other flags. It must be set false before init to skip
     * MobileAds.initialize, though AppOpenManager is still created.
     */
    public static boolean adsEnabled = true;
    public static boolean trackingEnabled;
    public static boolean attributionEnabled;
    public static AdLifecycleListener adLifecycleListener;
    public static InstallReferrerListener installReferrerListener;

    private SmartManager() {
    }

    /**
     * Compares for equality with CREATED, so a process that is STARTED or RESUMED gives false.
     */
    public static boolean isLifecycleCreated() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;
    }

    private static void reportInitError(Context context, Throwable fail, String step) {
        // The event name ends with the step, e.g. step "AdMob" gives "FentaVik_init_failed_AdMob".
        // It is flushed at once, before a rethrow can end init.
        org.fentavik.tracking.EventTracker.trackEvent(context, "FentaVik_init_failed_" + step, "message", fail.getMessage(), "stackTrace", Arrays.toString(fail.getStackTrace()));
        org.fentavik.tracking.EventTracker.flush();
    }

    /**
     * Expects the Application, which is handed to the libraries and used to register activity
     * callbacks. A second call would register a second UserFlow.
     */
    @Keep
    public static void init(Application context) {
        Log.d("TR@CK_App", "Starting FentaVik 33");
        // Metrika
        try {
            // The API key comes from a string resource. If this line throws, the Exception is
            // reported as step Metrika and activation, activity tracking and push setup are
            // skipped.
            YandexMetricaConfig c = YandexMetricaConfig.newConfigBuilder(context.getString(StringIds.yandex_metrica_api_key)).build();
            YandexMetrica.activate(context.getApplicationContext(), c);
            YandexMetrica.enableActivityAutoTracking(context);
            YandexMetricaPush.a(context.getApplicationContext());
        } catch (NoClassDefFoundError e) {
            // Reporting comes before the rethrow so the event is flushed before init ends.
            reportInitError(context, e, "Metrika_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "Metrika");
        }
        try {
            // Kept in its own try so a failure here is reported under a separate step name and
            // does not undo activation.
            YandexMetrica.registerReferrerBroadcastReceivers(new InstallReferrerReceiver());
        } catch (NoClassDefFoundError e) {
            reportInitError(context, e, "Metrika_referrer_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "Metrika_referrer");
        }

        // AdMob
        try {
            if (adsEnabled) {
                // The callback only logs each adapter's name, description, latency and state; init
                // continues without waiting for it.
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus init) {
                        Map<String, AdapterStatus> adapters = init.getAdapterStatusMap();
                        for (String adapterClass : adapters.keySet()) {
                            AdapterStatus status = adapters.get(adapterClass);
                            Log.d("TR@CK_App", String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d, State: %s",
                                    adapterClass, status.getDescription(), status.getLatency(),
                                    status.getInitializationState()));
                        }
                    }
                });
            }
            // Runs whether or not adsEnabled is true, and the instance is not stored here.
            new AppOpenManager(context);
        } catch (NoClassDefFoundError e) {
            reportInitError(context, e, "AdMob_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "AdMob");
        }

        // Facebook
        try {
            // Both calls share one try, so an exception from the first skips the second.
            j.F(false);
            j.E(true);
        } catch (NoClassDefFoundError e) {
            reportInitError(context, e, "Facebook_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "Facebook");
        }

        // Advertising ID
        try {
            AdvIdLoader.startLoad(context);
        } catch (NoClassDefFoundError e) {
            reportInitError(context, e, "AdvertisingID_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "AdvertisingID");
        }
        try {
            InstallReferrerTracker tracker = InstallReferrerTracker.getInstance(context, false);
            tracker.handleInstall(context);
        } catch (NoClassDefFoundError e) {
            reportInitError(context, e, "Attribution_no_class");
            throw e;
        } catch (Exception e) {
            reportInitError(context, e, "Attribution");
        }
        // User flow (Activity Lifecycle)
        try {
            // Catches only Exception, so a NoClassDefFoundError here leaves init without being
            // reported.
            context.registerActivityLifecycleCallbacks(new UserFlow(context));
        } catch (Exception e) {
            reportInitError(context, e, "ActivityLifecycle");
        }
        try {
            // GET_SIGNATURES fills info.signatures, and each listed signature is hashed on its own
            // with a fresh digest so results do not mix.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Logs the Base64 form of each digest under tag AppKeyHash. Base64.DEFAULT adds a
                // line break at the end. Failures in this step are swallowed without being
                // reported.
                Log.d("AppKeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }
}
