// Stand-in for Yandex Metrica's YandexMetrica: keeps each event and revenue it is given in memory
// (readable by a test) and logs each call; registers the given receivers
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

    public static final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    public static final List<Revenue> revenues = new CopyOnWriteArrayList<>();

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        // Only keeps the context; the library starts tracking here.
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
        // Kept in memory and logged; the library queues it for sending.
        events.add(new AbstractMap.SimpleEntry<>(eventName, attributes));
        Log.d(TAG, "Event " + eventName + " " + attributes);
    }

    public static void sendEventsBuffer() {
        // Only logs; the library sends buffered events at once.
        Log.d(TAG, "Events buffer sent");
    }

    public static void setUserProfileID(String id) {
        Log.d(TAG, "User profile id " + id);
    }

    public static void reportUserProfile(UserProfile profile) {
        Log.d(TAG, "User profile " + profile.attributes);
    }

    public static void reportRevenue(Revenue revenue) {
        revenues.add(revenue);
        Log.d(TAG, "Revenue " + revenue);
    }

    public static void reportReferralUrl(String url) {
        Log.d(TAG, "Referral " + url);
    }

    public static void reportAppOpen(String deeplink) {
        Log.d(TAG, "App open " + deeplink);
    }
}
