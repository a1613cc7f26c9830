// Stand-in for Firebase Analytics' FirebaseAnalytics: logs the user id and properties it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        // Only logs; the library attaches the id to later analytics events.
        Log.d("FirebaseAnalytics", "User id " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "User property " + name + " = " + value);
    }
}
