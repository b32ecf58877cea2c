// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is
// not served): keeps the user properties and events in memory; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /**
     * Only the event name is kept and the params bundle is ignored, while Firebase Analytics logs
     * the event with its parameters.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
