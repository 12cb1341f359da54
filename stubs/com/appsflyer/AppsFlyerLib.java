/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer Android SDK). No attribution service can be
 * reached here: start() reports that conversion data failed, on a background thread, as the SDK
 * does when its servers do not answer. Events are dropped.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Thread(() -> listener.onConversionDataFail("attribution service not reachable (stand-in)"), "AppsFlyer-standin").start();
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
