/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). Nothing is
 * sent anywhere: while collection is enabled, events and properties are printed to the log only.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /**
     * The context argument is never read in this stub.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        log("userId=" + id);
    }

    public void setUserProperty(String name, String value) {
        log("userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        log("event " + name + " " + params);
    }

    private void log(String text) {
        if (collectionEnabled) {
            System.out.println("FirebaseAnalytics(stand-in) " + text);
        }
    }
}
