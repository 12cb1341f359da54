/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook app events). Events are printed to
 * the log only, while automatic app-event logging is enabled.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            System.out.println("AppEventsLogger(stand-in) " + eventName + " " + parameters);
        }
    }
}
