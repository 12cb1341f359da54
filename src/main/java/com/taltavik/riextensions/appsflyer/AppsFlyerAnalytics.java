/*
 * Filters custom events before passing them to the AppsFlyer SDK. logEventSafely requires the
 * manager to have started and trackingActive to be true; logEvent2 then requires analyticsEnabled
 * and a name that passes isEventFiltered, copies the values and logs them with the extension
 * activity as context. The static include and exclude lists are filled from remote config by
 * AppsFlyerManager.checkEnabled.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics {

    public static ArrayList includedEvents = new ArrayList();
    public static ArrayList  excludedEvents = new ArrayList();
    public static boolean analyticsEnabled;
    public static boolean trackingActive = false;

    public static void logEvent2(String eventName, Map eventValues) {

        if(!analyticsEnabled){
            return;
        }
        if (isEventFiltered(eventName)) return;
        // A null eventValues makes this copy throw; through logEventSafely the exception is
        // swallowed and the event is dropped.
        HashMap mutableeventValues = new HashMap<>(eventValues);
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.activity, eventName, mutableeventValues );

    }

    public static void excludeEvent(String eventName){
        ensureLists();
        // Duplicates are skipped, so loading the same config again does not grow the list.
        if (!excludedEvents.contains(eventName))
            excludedEvents.add(eventName);
    }

    public static void includeEvent(String eventName){
        ensureLists();
        if (!includedEvents.contains(eventName))
            includedEvents.add(eventName);
    }

    public static void stopTracking(){
        trackingActive = false;
        ensureLists();
    }

    public static void startTracking(){
        trackingActive = true;
    }

    public static void ensureLists() {
        if (includedEvents == null) includedEvents = new ArrayList();
        if (excludedEvents == null) excludedEvents = new ArrayList();
    }
    public static void logEventSafely(String name, Map unsafMap) {
        try {
            if (AppsFlyerManager.getInstance().isStarted()) {
                if (trackingActive) {
                    logEvent2(name, unsafMap);
                }
            }
        } catch (Exception e) {
            // Failures while logging are ignored
        }
    }

    /**
     * Example: included [purchase] and excluded empty means level_up is filtered and purchase
     * passes; with both lists empty or null nothing is filtered.
     */
    public static boolean isEventFiltered(String eventName) {
        boolean blockedByInclude =
                includedEvents != null
                        && !includedEvents.isEmpty()
                        && !includedEvents.contains(eventName);

        boolean blockedByExclude =
                excludedEvents != null
                        && excludedEvents.contains(eventName);

        return blockedByInclude || blockedByExclude;
    }
}
