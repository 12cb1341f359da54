/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics). Reports
 * go to the error log of this process only.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        System.err.println("Crashlytics(stand-in) " + message);
    }

    public void recordException(Throwable throwable) {
        System.err.println("Crashlytics(stand-in) recorded: " + throwable);
    }
}
