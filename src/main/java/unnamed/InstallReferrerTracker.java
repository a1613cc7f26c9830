/*
 * Gets the Google Play install referrer when no install info is stored, parses it into an
 * InstallInfo plus ad settings, and saves both in the "attribution" preferences. It then registers
 * the install with the tracker API, and later it queues app revenue actions and posts them.
 * handleInstall is the entry point: it uses stored info if present, otherwise the Play listener
 * calls saveReferrer, which saves and calls handleInstall again. One instance from getInstance
 * holds the preferences, the Retrofit client and lazily loaded copies of install info and ad
 * params. Actions are saved before sending and removed from storage only after a successful reply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;

import okhttp3.ResponseBody;

import org.fentavik.SmartManager;
import org.fentavik.tracking.EventTracker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class InstallReferrerTracker {

    private static final String TAG = "TR@CK_Attribution";
    /**
     * Preference flag set once the install is registered or found to have no tid. While it is
     * true, handleInstall only notifies the listener and returns.
     */
    private static final String PERMANENT_SKIP_INSTALL_CONNECT = "InstallRegistered";
    private static final String REFERRER = "referrer";
    private static final String INSTALL_INFO = "InstallInfo";
    private static final String AD_PARAMS = "AdParams";
    /**
     * JSON of every key=value pair in the referrer except ad_params; notifyReferrer hands it to
     * the listener.
     */
    private static final String PARSED_PARAMS = "ParsedParams";
    private static final String INSTALL_DATE_FORMAT = "yyyy-MM-dd";
    private static final String INSTALL_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Zone used only for installDate; installTime and action dates are always formatted in UTC by
     * formatDate.
     */
    private static final String REFERRER_TIME_ZONE = "America/Los_Angeles";

    /**
     * Preference key for the JSON ActionAdSettings queue, which holds the actions the API has not
     * yet confirmed.
     */
    private static final String ACTION_EVENTS_CACHE = "AppActions";
    /**
     * Base URL of the tracker's API. A run or a test may point it elsewhere (this machine, say)
     * before the first getInstance.
     */
    public static String trackerUrl = "https://tracker.example/";
    InstallReferrerClient referrerClient;
    SharedPreferences prefs;
    boolean verbose;

    private InstallReferrerTracker(Context context, boolean verbose) {
        this.verbose = verbose;
        prefs = context.getSharedPreferences("attribution", Context.MODE_PRIVATE);
        // serializeNulls makes request bodies carry every field, so null ones are sent as JSON
        // null instead of being left out.
        GsonBuilder gb = new GsonBuilder().serializeNulls();
        Gson gson = gb.create();
        Retrofit.Builder rb = new Retrofit.Builder();
        // Retrofit requires the base URL to end in "/", and the endpoint paths in TrackerApi are
        // resolved against it.
        rb.baseUrl(trackerUrl);
        rb.addConverterFactory(GsonConverterFactory.create(gson));
        api = rb.build().create(TrackerApi.class);
    }

    private static InstallReferrerTracker instance;
    private TrackerApi api;

    /**
     * Only the first call's context and verbose flag take effect, and later calls get the same
     * instance whatever they pass. Synchronizing stops two first calls from building two
     * instances.
     */
    public static synchronized InstallReferrerTracker getInstance(Context context, boolean verbose) {
        if (instance == null) {
            instance = new InstallReferrerTracker(context, verbose);
        }
        return instance;
    }

    /**
     * Converting to UTC first makes the same moment give the same text whatever the device zone
     * is.
     */
    private static String formatDate(DateTime time) {
        DateTime utcTime = time.withZone(DateTimeZone.UTC);
        return utcTime.toString(INSTALL_TIME_FORMAT);
    }

    public static void registerAppAction(Context context, String actionName, double rpm,
                                         double cost, String network, long unitNumber) {
        // If this call is the one that creates the instance, verbose logging is off.
        InstallReferrerTracker ref = getInstance(context, false);
        ref.addAppAction(actionName, rpm, cost, network, unitNumber);
    }

    /**
     * Cached ad settings, set from a decrypted referrer in saveReferrer or loaded lazily by
     * loadAdParams.
     */
    private AdUnitConfig adParams = null;

    /**
     * Parsed install info from the attribution referrer
     */
    InstallInfo installInfo = null;

    private void addAppAction(String actionName, double rpm, double cost,
                              String network, long unitNumber) {
        // Called with false, this leaves installInfo null when nothing is stored, and the checks
        // below rely on that null.
        loadInstallInfo(false);
        ActionAdSettings ai = loadAppActions();

        // Actions are dropped only when both the queue and the loaded install info lack a tid.
        // With no install info yet, they are still queued so that a later call can send them once
        // info exists.
        if (!ai.hasTid() && installInfo != null && !installInfo.hasTid()) {
            Log.d(TAG, "Install info is non-tracking - skip app action registration");
            return;
        }

        // Stamped in UTC, in the same format as installTime.
        String actionDate = formatDate(DateTime.now());
        ai.actions.add(new RevenueEvent(actionDate, actionName, rpm,
                cost, network, unitNumber));

        // Save to storage
        saveAppActions(ai);

        // Send to API
        if (installInfo != null) {
            ai.copyFrom(installInfo);
            Log.d(TAG, "Trying to send app actions");
            // If a send is already running this returns at once. The newly saved action is then
            // picked up by the follow-up batch after that request succeeds.
            sendAppActions(ai);
        } else {
            Log.d(TAG, "Install info is not loaded yet - skip app action send");
        }
    }

    /**
     * Uses the 64-bit version code from API 28 (P) on and the int field before it. Returns 0 when
     * the package cannot be found.
     */
    public static long getVersionCode(Context context) {
        long longVersionCode = 0;

        // Get the package info
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                longVersionCode = packageInfo.getLongVersionCode();
            } else {
                longVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            longVersionCode = 0;
        }
        return longVersionCode;
    }

    /**
     * True while a registerActions request is in flight. It is set under the instance lock and
     * cleared when the request completes, whether it succeeds or fails.
     */
    boolean actionsSending = false;

    /**
     * Returns the cached info when set, otherwise parses the stored JSON and caches it. With
     * initIfEmpty true it gives a fresh empty InstallInfo for missing, unparsable or null data.
     * That empty object is not cached, so later calls with false still return null.
     */
    public final InstallInfo loadInstallInfo(boolean initIfEmpty) {
        synchronized (this) {
            if (installInfo != null) {
                return installInfo;
            }
            String iic = prefs.getString(INSTALL_INFO, null);
            if (iic == null || iic.isEmpty()) {
                Log.d(TAG, "loadInstallInfo(): install info is empty");
                return initIfEmpty ? new InstallInfo() : null;
            }
            try {
                Gson gson = new Gson();
                installInfo = gson.fromJson(iic, InstallInfo.class);
                return installInfo == null && initIfEmpty ? new InstallInfo() : installInfo;
            } catch (Exception e) {
                Log.d(TAG, "Error during install info load: " + e.getMessage());
                return initIfEmpty ? new InstallInfo() : null;
            }
        }
    }

    /**
     * Posts the batch asynchronously. The flag is checked and set under the lock so only one
     * request runs at a time; a call made meanwhile is dropped, not queued.
     */
    void sendAppActions(ActionAdSettings ai) {
        synchronized (this) {
            if (actionsSending) {
                return;
            }
            actionsSending = true;

            Log.d(TAG, "Send pending app actions #1 " + ai.actions.size());

            Call<ResponseBody> call = api.registerActions(ai);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public final void onFailure(Call<ResponseBody> failedCall, Throwable t) {
                    Log.d(TAG, "Ad views registration failed: " + t.getMessage());
                    // The batch stays in storage and goes out again with the next action that
                    // finds install info loaded.
                    actionsSending = false;
                }

                @Override
                public final void onResponse(Call<ResponseBody> respondedCall, Response<ResponseBody> response) {
                    ResponseBody body = response.body();

                    ActionAdSettings savedInfo = null;
                    synchronized (InstallReferrerTracker.this) {
                        String message = null;
                        String readbuf = null;
                        if (body == null) {
                            message = "Ad views registration error - no response";
                        } else {
                            try {
                                readbuf = body.string();
                                Gson gson = new Gson();
                                ErrorDetails err = gson.fromJson(readbuf, ErrorDetails.class);
                                if (err != null) {
                                    if (err.errorCode == 0) {
                                        message = "Ad views registration done";
                                        // Now we may trim the sent actions from the queue
                                        savedInfo = loadAppActions();
                                        // Walks backwards so that removing index i does not shift
                                        // items still to be checked. contains uses RevenueEvent's
                                        // equals to match a reloaded action against the sent ones.
                                        for (int i = savedInfo.actions.size() - 1; i >= 0; i--) {
                                            RevenueEvent aa = savedInfo.actions.get(i);
                                            if (ai.actions.contains(aa)) {
                                                savedInfo.actions.remove(i);
                                            }
                                        }
                                        saveAppActions(savedInfo);
                                    } else {
                                        message = "Ad views registration error #" + err.errorCode
                                                + ": " + err.errorMessage;
                                    }
                                } else {
                                    message = "Ad views registration invalid response: " + readbuf;
                                }
                            } catch (Exception e) {
                                message = "Error during ad views response processing: "
                                        + e.getMessage() + ", reponse: " + (readbuf != null ? readbuf : "<empty>");
                            }
                        }
                        Log.d(TAG, message);
                        // Cleared before the follow-up send below, which would otherwise return at
                        // once.
                        actionsSending = false;
                    }
                    // Anything left was added after this batch was built, and it is sent as the
                    // next batch outside the lock. On an error reply savedInfo stays null, so
                    // nothing is resent until another action arrives.
                    if (savedInfo != null && savedInfo.actions.size() > 0) {
                        savedInfo.copyFrom(installInfo);
                        // Continue recursively in case when new actions came since
                        Log.d(TAG, "Send pending ad views #2 " + savedInfo.actions.size());
                        sendAppActions(savedInfo);
                    }
                }
            });
        }
    }

    /**
     * Returns the stored queue. When none is stored or it fails to parse, it returns a new queue
     * with an empty list, filled through copyFrom from install info.
     */
    final ActionAdSettings loadAppActions() {
        synchronized (this) {
            String aac = prefs.getString(ACTION_EVENTS_CACHE, null);
            if (aac != null && !aac.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(aac, ActionAdSettings.class);
                } catch (Exception e) {
                    if (verbose) {
                        Log.d(TAG, "Error during app actions load: " + e.getMessage());
                    }
                }
            }
            if (verbose) {
                Log.d(TAG, "Filling default app actions structure");
            }
            // initIfEmpty is true, so ii is never null here, even before any referrer has been
            // saved.
            InstallInfo ii = loadInstallInfo(true);
            if (!ii.hasTid() && verbose) {
                Log.d(TAG, "Install info is empty or invalid - using default app actions");
            }
            ActionAdSettings ai = new ActionAdSettings();
            ai.copyFrom(ii);
            ai.actions = new ArrayList<>();
            return ai;
        }
    }

    /**
     * Posts installInfo as JSON. Only a reply with errorCode 0 sets the skip flag, so failures and
     * error replies leave it unset and the next handleInstall tries again.
     */
    private void registerInstall() {
        Call<ResponseBody> call = api.registerInstall(installInfo);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public final void onFailure(Call<ResponseBody> failedCall, Throwable t) {
                Log.d(TAG, "Install registration failed: " + t.getMessage());
            }

            @Override
            public final void onResponse(Call<ResponseBody> respondedCall, Response<ResponseBody> response) {
                ResponseBody body = response.body();

                String message = null;
                String readbuf = null;
                if (body == null) {
                    message = "Install registration error - no response";
                } else {
                    try {
                        readbuf = body.string();
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, and that case counts as an invalid
                        // response.
                        ErrorDetails err = gson.fromJson(readbuf, ErrorDetails.class);
                        if (err != null) {
                            if (err.errorCode == 0) {
                                message = "Install registration done " + readbuf;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(PERMANENT_SKIP_INSTALL_CONNECT, true);
                                editor.apply();
                            } else {
                                message = "Install registration error #" + err.errorCode
                                        + ": " + err.errorMessage;
                            }
                        } else {
                            message = "Install registration invalid response: " + readbuf;
                        }
                    } catch (Exception e) {
                        message = "Error during install registration response processing: "
                                + e.getMessage() + ", reponse: " + (readbuf != null ? readbuf : "<empty>");
                    }
                }
                Log.d(TAG, message);
            }
        });
    }

    void saveAppActions(ActionAdSettings ai) {
        synchronized (this) {
            Gson gson = new Gson();
            String iic = gson.toJson(ai);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ACTION_EVENTS_CACHE, iic);
            // commit writes synchronously, so the queue is stored before addAppAction goes on to
            // send it.
            editor.commit();
        }
    }

    /**
     * Three paths. If the install is already registered or skipped, the listener is told success.
     * If info is stored, it registers when there is a tid and otherwise sets the permanent skip.
     * If nothing is stored, it connects to Play and the listener continues in saveReferrer.
     */
    public void handleInstall(Context context) {
        if (prefs.getBoolean(PERMANENT_SKIP_INSTALL_CONNECT, false)) {
            Log.d(TAG, "Install is already registered or permanent skip enabled");
            notifyReferrer(context, true, 0);
            return;
        }
        loadInstallInfo(false);
        if (installInfo != null) {
            // The listener hears success before the network registration, and it is never told how
            // that registration turns out.
            notifyReferrer(context, true, 0);
            if (installInfo.hasTid()) {
                registerInstall();
            } else {
                // Without a tid there is nothing to register, so this install is never sent.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PERMANENT_SKIP_INSTALL_CONNECT, true);
                editor.apply();
            }
            return;
        }
        Log.d(TAG, "Empty install info, connecting to GP...");
        // One client is reused across calls, and its result comes back through a listener from
        // createReferrerListener.
        if (referrerClient == null) {
            referrerClient = InstallReferrerClient.newBuilder(context).build();
        }
        referrerClient.startConnection(createReferrerListener(context));
    }

    /**
     * Replaces any cached installInfo with one parsed from the referrer. It saves the raw
     * referrer, the info, the parsed pairs and the ad params in one commit, then runs
     * handleInstall and reports to AdTracker.
     */
    public void saveReferrer(Context context, String referrerUrl, DateTime installDate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFERRER, referrerUrl);

        Hashtable<String, String> parsedParams = new Hashtable<>();
        String[] params = referrerUrl.split("&");
        installInfo = new InstallInfo();
        installInfo.installTime = formatDate(installDate);
        installInfo.installDate = installDate.withZone(DateTimeZone.forID(REFERRER_TIME_ZONE))
                .toString(INSTALL_DATE_FORMAT);
        if (verbose) {
            Log.d(TAG, "Set install time " + installInfo.installTime);
        }
        installInfo.packageName = context.getPackageName();
        installInfo.appVersion = Long.toString(getVersionCode(context));
        for (String param : params) {
            if (param.isEmpty() || !param.contains("=")) {
                continue;
            }
            // The split happens on the first "=" only, so "a=b=c" gives key "a" and value "b=c".
            // Keys are matched case-sensitively, and unknown keys are kept only in parsedParams.
            String keyvalue[] = param.split("=", 2);
            String key = keyvalue[0];
            String value = keyvalue[1];
            // The values of clickid, currency, payout, country, landerid, size, diagonal and tid
            // are stored as received, and the other known keys go through decodeParam.
            switch (key) {
                case "clickid":
                    installInfo.clickId = value;
                    break;
                case "currency":
                    installInfo.currency = value;
                    break;
                case "payout":
                    installInfo.payout = value;
                    break;
                case "country":
                    installInfo.country = value;
                    break;
                case "city":
                    installInfo.city = InstallInfo.decodeParam(value);
                    break;
                case "network":
                    installInfo.network = InstallInfo.decodeParam(value);
                    break;
                case "source":
                    installInfo.source = InstallInfo.decodeParam(value);
                    break;
                case "sub":
                    installInfo.sub = InstallInfo.decodeParam(value);
                    break;
                case "isp":
                    installInfo.isp = InstallInfo.decodeParam(value);
                    break;
                case "landerid":
                    installInfo.landerId = value;
                    break;
                case "browser":
                    installInfo.browser = InstallInfo.decodeParam(value);
                    break;
                case "browserversion":
                    installInfo.browserVersion = InstallInfo.decodeParam(value);
                    break;
                case "os":
                    installInfo.os = InstallInfo.decodeParam(value);
                    break;
                case "osversion":
                    installInfo.osVersion = InstallInfo.decodeParam(value);
                    break;
                case "language":
                    installInfo.language = InstallInfo.decodeParam(value);
                    break;
                case "device":
                    installInfo.deviceType = InstallInfo.decodeParam(value);
                    break;
                case "brand":
                    installInfo.deviceBrand = InstallInfo.decodeParam(value);
                    break;
                case "model":
                    installInfo.deviceModel = InstallInfo.decodeParam(value);
                    break;
                case "size":
                    installInfo.screenResolution = value;
                    break;
                case "diagonal":
                    installInfo.screenDiagonal = value;
                    break;
                case "token11":
                    installInfo.param1 = InstallInfo.decodeParam(value);
                    break;
                case "token12":
                    installInfo.param2 = InstallInfo.decodeParam(value);
                    break;
                case "tid":
                    installInfo.tid = value;
                    break;
                case "utm_source":
                    installInfo.utmSource = InstallInfo.decodeParam(value);
                    break;
                case "utm_medium":
                    installInfo.utmMedium = InstallInfo.decodeParam(value);
                    break;
                case "utm_campaign":
                    installInfo.utmCampaign = InstallInfo.decodeParam(value);
                    break;
                case "utm_term":
                    installInfo.utmTerm = InstallInfo.decodeParam(value);
                    break;
                case "utm_content":
                    installInfo.utmContent = InstallInfo.decodeParam(value);
                    break;
                case "ad_params":
                    Log.d(TAG, "Raw ad params " + value);
                    // Turns URL-safe Base64 into standard Base64 and restores the padding. For a
                    // 10-character value mod4 is 2, so "%02d" formats 0 as "00", which becomes
                    // "==".
                    value = value.replace('-', '+');
                    value = value.replace('_', '/');
                    int mod4 = value.length() % 4;
                    if (mod4 > 0) {
                        value += String.format("%0" + (4 - mod4) + "d", 0).replace("0", "=");
                    }
                    Log.d(TAG, "Urldecoded ad params " + value);
                    // A failed decryption gives null, which Gson parses to null. adParams then
                    // becomes null and nothing is stored.
                    String paramsStr = new AdParamsDecryptor("AD_PARAMS_PASSWORD").decryptString(value);
                    Log.d(TAG, "Read ad params " + paramsStr);
                    Gson ag = new Gson();
                    try {
                        adParams = ag.fromJson(paramsStr, AdUnitConfig.class);
                    } catch (JsonSyntaxException e) {
                        Log.d(TAG, "Ad params parse exception: " + e.getMessage());
                    }
                    // On a parse exception the assignment above does not happen, so adParams keeps
                    // whatever value it had before.
                    if (adParams != null) {
                        editor.putString(AD_PARAMS, paramsStr);
                    }
                    break;
            }
            // ad_params is left out. Every other key, known or not, is recorded with its raw value
            // as received, not the decoded one.
            if (!key.equals("ad_params")) {
                Log.d(TAG, "Parsed  " + key + " = " + value);
                parsedParams.put(key, value);
            }
        }

        Gson gson = new Gson();
        String iic = gson.toJson(installInfo);
        editor.putString(INSTALL_INFO, iic);

        iic = gson.toJson(parsedParams);
        editor.putString(PARSED_PARAMS, iic);

        // Everything is written in one synchronous commit. installInfo is already set, so
        // handleInstall notifies the listener and registers without connecting to Play again.
        editor.commit();
        handleInstall(context);
        // set user properties after install info is present
        AdTracker.setUserProperties(context);

        AdTracker.reportAttribution(context, installInfo);
        // Falls back to the stored settings, or empty ones, when the referrer carried no usable
        // ad_params.
        AdTracker.reportAdSettings(context, adParams != null ? adParams : loadAdParams());
    }

    /**
     * Does nothing when no listener is set. On success it passes the stored raw referrer and the
     * parsed pairs, an empty table if none were saved. On failure it logs an InstallRefFailed
     * event with the code, flushes it and passes the code on.
     */
    final void notifyReferrer(Context context,
                              boolean success, int errorCode) {
        if (SmartManager.installReferrerListener == null) {
            Log.d(TAG, "InstallReferrerListener is empty during notification call");
            return;
        } else if (success) {
            Hashtable<String, String> parsedParams = new Hashtable<>();
            String pp = prefs.getString(PARSED_PARAMS, null);
            if (pp != null) {
                Gson gson = new Gson();
                Type htType = new TypeToken<Hashtable<String, String>>() {
                }.getType();
                parsedParams = gson.fromJson(pp, htType);
            }
            SmartManager.installReferrerListener.onReferrerReady(
                    prefs.getString(REFERRER, null),
                    parsedParams);
        } else {
            EventTracker.logEvent(context,
                    "InstallRefFailed", "error", errorCode);
            EventTracker.flush();
            SmartManager.installReferrerListener.onReferrerFailed(errorCode);
        }
    }

    final InstallReferrerStateListener createReferrerListener(Context context) {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads the referrer; every other code is reported to the listener as a
                // failure with that code.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            if (installInfo != null) {
                                // Install info is already known, the referrer API is not needed
                                if (verbose) {
                                    Log.d(TAG, "Connected to GP, but install info is not empty - skip install ref API");
                                }
                                return;
                            }
                            if (verbose) {
                                Log.d(TAG, "Connected to GP");
                            }
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long extTime = response.getInstallBeginTimestampSeconds();
                            // Play reports seconds and DateTime takes milliseconds. A value of 0
                            // means the time is not known, so the current time is used instead.
                            DateTime installTime = extTime > 0 ? new DateTime(extTime * 1000L)
                                    : DateTime.now();
                            Log.d(TAG, "Install time " + installTime.toString() + " its " + extTime);
                            Log.d(TAG, "Install referrer " + referrerUrl);
                            saveReferrer(context, referrerUrl, installTime);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // The connection broke while reading, as a disconnect does
                            notifyReferrer(context, false, -1);
                        } finally {
                            // Runs after every OK result, including the early return above, so the
                            // connection is always closed.
                            referrerClient.endConnection();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        if (verbose) {
                            Log.d(TAG, "GP connection is not supported");
                        }
                        notifyReferrer(context, false, responseCode);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        if (verbose) {
                            Log.d(TAG, "GP connection SERVICE_UNAVAILABLE");
                        }
                        notifyReferrer(context, false, responseCode);
                        break;
                    default:
                        if (verbose) {
                            Log.d(TAG, "GP connection unknown error");
                        }
                        notifyReferrer(context, false, responseCode);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Try to restart the connection to Google Play
                if (verbose) {
                    Log.d(TAG, "Trying to reconnect to GP...");
                }
                // Starts a fresh connection with a new listener and, in the meantime, reports a
                // failure with code -1.
                referrerClient.startConnection(createReferrerListener(context));
                notifyReferrer(context, false, -1);
            }
        };
    }

    /**
     * Ad parameters received from the attribution referrer
     */
    public AdUnitConfig loadAdParams() {
        // Caches on first use. A missing, empty or malformed stored value gives an empty
        // AdUnitConfig.
        synchronized (this) {
            if (adParams != null) {
                return adParams;
            }
            String adp = prefs.getString(AD_PARAMS, null);
            if (adp == null || adp.isEmpty()) {
                adParams = new AdUnitConfig();
            } else {
                try {
                    Gson gson = new Gson();
                    adParams = gson.fromJson(adp, AdUnitConfig.class);
                } catch (JsonSyntaxException e) {
                    adParams = new AdUnitConfig();
                    Log.d(TAG, "Ad params parse exception: " + e.getMessage());
                }
            }
            return adParams;
        }
    }
}
