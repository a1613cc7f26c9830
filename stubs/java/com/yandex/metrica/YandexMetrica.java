// Stand-in for Yandex Metrica's YandexMetrica: keeps each event, profile, revenue, referral and
// app-open it is given in memory (readable by a test) and logs it; registers the given receivers
// for the com.android.vending.INSTALL_REFERRER broadcast, as the library does on a device.
package com.yandex.metrica;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.yandex.metrica.profile.UserProfile;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";
    private static Context context;

    public static volatile String userProfileID;
    public static final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    public static final List<UserProfile> userProfiles = new CopyOnWriteArrayList<>();
    public static final List<Revenue> revenues = new CopyOnWriteArrayList<>();
    public static final List<String> referralUrls = new CopyOnWriteArrayList<>();
    public static final List<String> appOpens = new CopyOnWriteArrayList<>();

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.context = context;
        Log.d(TAG, "Activated with key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d(TAG, "Activity auto tracking on");
    }

    public static void registerReferrerBroadcastReceivers(BroadcastReceiver... receivers) {
        for (BroadcastReceiver receiver : receivers)
            context.registerReceiver(receiver, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, attributes));
        Log.d(TAG, "Event " + eventName + " " + attributes);
    }

    public static void sendEventsBuffer() {
        Log.d(TAG, "Events buffer sent");
    }

    public static void setUserProfileID(String id) {
        userProfileID = id;
        Log.d(TAG, "User profile id " + id);
    }

    public static void reportUserProfile(UserProfile profile) {
        userProfiles.add(profile);
        Log.d(TAG, "User profile " + profile.attributes);
    }

    public static void reportRevenue(Revenue revenue) {
        revenues.add(revenue);
        Log.d(TAG, "Revenue " + revenue);
    }

    public static void reportReferralUrl(String url) {
        referralUrls.add(url);
        Log.d(TAG, "Referral " + url);
    }

    public static void reportAppOpen(String deeplink) {
        appOpens.add(deeplink);
        Log.d(TAG, "App open " + deeplink);
    }
}
