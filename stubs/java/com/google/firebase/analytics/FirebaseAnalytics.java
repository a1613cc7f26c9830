// Stand-in for Firebase Analytics' FirebaseAnalytics: keeps the user id and properties it is given
// and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public String userId;
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.d("FirebaseAnalytics", "User id " + id);
    }

    public void setUserProperty(String name, String value) {
        // ConcurrentHashMap takes no nulls: a null value clears the property.
        if (value == null)
            userProperties.remove(name);
        else
            userProperties.put(name, value);
        Log.d("FirebaseAnalytics", "User property " + name + " = " + value);
    }
}
