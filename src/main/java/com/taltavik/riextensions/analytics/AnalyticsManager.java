/*
 * Collects app events and sends each one to several analytics SDKs (an internal agent, AppsFlyer,
 * GameAnalytics, Firebase and Facebook), using static state shared by every method. reset() must
 * run first: it creates the single-thread executor and the pending-event map, and sets sdkReady to
 * false. init() then loads the block and allow lists, starts each SDK and sets sdkReady.
 * queueOrSendEvent is the entry point for every log method. Before sdkReady it holds events with a
 * time offset; after that it posts each event to the executor, which first flushes the held
 * events. sendEventToSdks then cleans up the parameters and passes them to each SDK in turn.
 */
package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValueGeneric;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Storage key for the app version name seen on the previous init; init compares against it to
     * detect an update, then overwrites it.
     */
    public static String lastDetectedAppVersionName = "last_detected_app_version_name";

    /**
     * Read by init to switch Firebase collection on or off, and sent in session-start params, so
     * set it through setConsent before init.
     */
    public static boolean consentGiven = false;
    /**
     * Turns on console output in log(), verbose GameAnalytics logging at init and the on-screen
     * event toasts.
     */
    public static boolean debugEnabled = false;

    /**
     * Time of the last event toast; sendEventToSdks keeps toasts at least 3000 ms apart, and init
     * resets it to 0.
     */
    public static long lastLogTimeMillis = 0;

    /**
     * Filled from config in init and null before it; an event is dropped when its final name,
     * after any _ri suffix, is in this list.
     */
    public static ArrayList blockedEventList;
    /**
     * Read only by isAllowedEvent.
     */
    public static ArrayList allowedEventList;

    /**
     * The whole property object from the last setUserProperties call that failed; it is retried
     * after each Firebase logEvent that does not throw.
     */
    public static JSONObject pendingUserProperties;
    /**
     * Gates queueOrSendEvent: reset sets it false and init sets it true, on the early-return paths
     * as well.
     */
    public static boolean sdkReady = false;

    public static FirebaseAnalytics firebaseAnalytics;
    public static AppEventsLogger facebookLogger;
    /**
     * Insertion-ordered map of held events keyed "name#index"; reset creates it and a flush sets
     * it to null.
     */
    public static LinkedDictionaryKeyValueGeneric pendingEvents;

    /**
     * A single thread, so sends, toast throttling and flushes happen one at a time in posting
     * order.
     */
    public static ExecutorService executor;




    /**
     * Each step has its own try, so one SDK failing does not stop later ones; the startup events
     * at the end run only after sdkReady is set.
     */
    public static void init() {


        // Rebuilt on every init, so a repeated init does not keep entries from an earlier config.
        blockedEventList = new ArrayList();
        allowedEventList = new ArrayList();
        try {
            JSONArray blockedEventArray = AppInitializeConfig.getInstance().blockedEvents;
            if (blockedEventArray != null) {
                // A getString failure stops the copy at that element; entries added before it stay
                // in the list.
                for (int i = 0; i < blockedEventArray.length(); i++) {
                    blockedEventList.add(blockedEventArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray allowedEventArray = AppInitializeConfig.getInstance().allowedEvents;
            if (allowedEventArray != null) {
                for (int i = 0; i < allowedEventArray.length(); i++) {
                    allowedEventList.add(allowedEventArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("Analytics Manager init");
        lastLogTimeMillis = 0;

        //setup remote configs
        try {
            // Runs before any SDK is set up; a failure is only printed and init goes on.
            RemoteConfigManager.finishLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InitTracker.onModuleStart("FirebaseAnalytics.init");

            // Needs ExtensionManager.activity to be set before init; if not, the outer catch
            // reports the module as failed.
            firebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.activity);

            try {
                firebaseAnalytics.setUserId(Utility.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Consent is read once here, so calling setConsent later does not change Firebase
            // collection until the next init.
            if (consentGiven) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.success);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.disabled);
            }

        } catch (Exception ex) {
            // The module is reported as failed and init goes on to Facebook. Only if that report
            // itself throws does init set sdkReady and return, skipping the remaining SDKs and the
            // startup events.
            try {
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.failed);
            } catch (Exception e) {
                sdkReady = true;
                e.printStackTrace();
                return;
            }

        }

        try {
            try {
                InitTracker.onModuleStart("FacebookSdk.init");
                // On failure facebookLogger stays null, and sendEventToSdks checks for that before
                // logging.
                FacebookSdk.setAutoLogAppEventsEnabled(ExtensionManager.eventSubmissionEnabled);
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.fullyInitialize();

                facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activity);
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.success);
            } catch (Exception ex) {
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.failed);
            }

            try {
                // Failures here and in AppsFlyer are swallowed and not reported to InitTracker.
                RIAnalyticsAgent.initialize();
            } catch (Exception e) {

            }

            try {
                AppsFlyerAnalytics.startTracking();
            } catch (Exception e) {

            }


            try {
                InitTracker.onModuleStart("GameAnalytics.init");
                // When the flag is off, only onModuleStart is reported for this module.
                if (AppInitializeConfig.getInstance().gameAnalyticsEnabled) {
                    // Values in idsDictionary take priority; the config's key and secret are used
                    // only when the entry is absent.
                    String gameAnalytics_clientKey = (String) ExtensionManager.idsDictionary.getOrDefault("gameAnalytics_clientKey", AppInitializeConfig.getInstance().getClientKey());
                    String gameAnalytics_clientSecret = (String) ExtensionManager.idsDictionary.getOrDefault("gameAnalytics_clientSecret", AppInitializeConfig.getInstance().getClientSecret());

                    // If either value is the literal "NA", the module is reported disabled and
                    // GameAnalytics.initialize is not called.
                    if (gameAnalytics_clientKey.equals("NA") || gameAnalytics_clientSecret.equals("NA")) {
                        InitTracker.onModuleComplete("GameAnalytics.init", InitTracker.status.disabled);
                    } else {
                        GameAnalytics.configureAutoDetectAppVersion(true);
                        GameAnalytics.configureUserId(Utility.getUserId());
                        GameAnalytics.setEnabledEventSubmission(ExtensionManager.eventSubmissionEnabled);
                        GameAnalytics.initialize((Activity) ExtensionManager.activity, gameAnalytics_clientKey, gameAnalytics_clientSecret);

                        if (debugEnabled) {
                            GameAnalytics.setEnabledInfoLog(true);
                            GameAnalytics.setEnabledVerboseLog(true);
                        }

                        InitTracker.onModuleComplete("GameAnalytics.init", InitTracker.status.success);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                InitTracker.onModuleComplete("GameAnalytics.init", InitTracker.status.failed);
            }


            // Set before the startup events below, so they go to the executor instead of being
            // held. The first of them to run flushes whatever was held during init.
            sdkReady = true;
        } catch (Exception e) {
            // Reached only if something outside the inner try blocks throws. sdkReady is still set
            // so that events stop being held.
            sdkReady = true;
            e.printStackTrace();
            return;
        }


        try {
            String currentVersionName = Utility.getAppVersionName();
            String previousVersionName = Storage.getString(lastDetectedAppVersionName, null);
            // Example: stored "1.2" and current "1.3" logs ri_app_update with oldVersionName 1.2
            // and currentVersionName 1.3.
            if (previousVersionName != null && !previousVersionName.equals(currentVersionName)) {
                DictionaryKeyValue keyValue = new DictionaryKeyValue();
                keyValue.put("oldVersionName", previousVersionName);
                keyValue.put("currentVersionName", currentVersionName);
                logRiEvent("ri_app_update", keyValue, false);
            } else if (previousVersionName == null && ExtensionManager.launchCount > 1) {
                DictionaryKeyValue keyValue = new DictionaryKeyValue();
                keyValue.put("oldVersionName", "unknown");
                keyValue.put("currentVersionName", currentVersionName);
                logRiEvent("ri_app_update", keyValue, false);
            }
        } catch (Exception e) {

        }

        try {
            // Written after the comparison, so the next launch compares against this version.
            Storage.putString(lastDetectedAppVersionName, Utility.getAppVersionName());
        } catch (Exception e) {

        }


        try {
            // Both names already start with ri_, so logRiEvent keeps them as they are and no _ri
            // suffix is added.
            logSessionStart();
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("version", Utility.getExtensionVersion());
            logRiEvent("ri_extension_version", dict, false);
        } catch (Exception e) {

        }
    }



    /*
        EVENT LOGGING : Start
     */
    public static void setConsent(boolean consent) {
        consentGiven = consent;
    }

    public static void setDebugEnabled(boolean val) {
        debugEnabled = val;
    }

    /**
     * shutdownNow interrupts the task that is running and discards queued tasks, so events waiting
     * on the executor are not sent.
     */
    public static void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
    /**
     * Prepares for a fresh init: a new executor, an empty pending map and sdkReady false, so
     * events are held until init completes. The lists and consentGiven are left as they are.
     */
    public static void reset() {
        AnalyticsManager.debugEnabled = false;


        try {
            // Both Exception and Throwable are caught, so the new executor below is always created
            // even if shutdown fails.
            shutdownExecutor();
            RIAnalyticsAgent.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        executor = Executors.newSingleThreadExecutor();
        pendingEvents = new LinkedDictionaryKeyValueGeneric<EventDataInfo>();
        AnalyticsManager.sdkReady = false;
    }


    /**
     * Before init the list is null; the exception is swallowed and the result is false.
     */
    public static boolean isAllowedEvent(String eventName) {
        try {
            if (allowedEventList.contains(eventName)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }



    /**
     * Stops at the first property that fails and saves the whole object, so a later retry sets
     * every key again; pendingUserProperties is cleared only after all keys succeed. A value that
     * is not a String fails the cast and ends in the outer catch, leaving pendingUserProperties
     * unchanged.
     */
    public static void setUserProperties(JSONObject dict) {
        try {
            DictionaryKeyValue mDict = RemoteConfigManager.jsonToDictionary(dict);
            if (mDict != null) {
                for (Object key : mDict.keys()) {
                    Debug.log("USER_PROPERTY |---- Key: " + key + ", Value: " + mDict.get(key));
                    if (!mDict.containsKey(key.toString())) {
                        continue;
                    }

                    if (!setUserProperty((String) key, (String) mDict.get(key))) {
                        Debug.log("ERROR SETTING UP USER PROPERTY");
                        AnalyticsManager.pendingUserProperties = dict;
                        return;
                    }
                }
                AnalyticsManager.pendingUserProperties = null;
            }

        } catch (Exception e) {
            Debug.log("FAILED TO SET USER PROPERTY");
        }
    }

    /**
     * Returns false only when the Firebase call throws, for example while firebaseAnalytics is
     * still null before init.
     */
    public static boolean setUserProperty(String key, String value) {
        try {
            firebaseAnalytics.setUserProperty(key, value);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void addSessionParams(DictionaryKeyValue dictionaryKeyValue) {
        // Both values are stored as strings, e.g. launchCount 4 becomes "4".
        dictionaryKeyValue.put("session_num", "" + ExtensionManager.launchCount);
        dictionaryKeyValue.put("day_num", "" + Utility.getDayNumber());
    }


    /**
     * Removes only the two session params added by addSessionParams. Example: 10 entries with
     * limit 10 leave 8; 13 entries with limit 10 leave 11, since nothing else is removed.
     */
    public static void trimParams(Map params, int maxLimit) {
        if (params.size() >= maxLimit) {
            params.remove("day_num");
            params.remove("session_num");
        }
    }

    public static void log(String message) {
        if (debugEnabled) {
            System.out.println("AnalyticsManager>> " + message);
        }
    }

    /**
     * Runs on the executor thread, or the caller's thread during a flush. The listener is called
     * at the end unless the event was blocked.
     */
    public static void sendEventToSdks(String eventName, DictionaryKeyValue params, boolean isForegroundEvent, boolean ri_appendModifier, EventLoggedListener listener) {

        log("----start-----");

        String eventOffset = null;
        if (params != null) {
            // Taken out of the caller's own dictionary so it is not sent as a normal param; only
            // the internal agent gets it, as a separate argument.
            eventOffset = (String) params.getOrDefault("eventOffset", null);
            params.remove("eventOffset");
        }

        HashMap<String, String> flurryParams = new HashMap<String, String>();
        HashMap<String, String> firebaseParams = new HashMap<String, String>();
        HashMap<String, String> fbAppEventParams = new HashMap<String, String>();


        try {
            // Example: "level_up" becomes "level_up_ri", while "ri_start", "sv_shop" and
            // "coins_ri" are unchanged.
            if (ri_appendModifier && !eventName.startsWith("ri_") && !eventName.startsWith("sv_") && !eventName.endsWith("_ri")) {
                eventName += "_ri";
            }

            // Checked after renaming, so the block list must hold the suffixed name.
            if (blockedEventList != null && blockedEventList.contains(eventName)) {
                log("skipping event: " + eventName);

                return;
            }

            log("event: " + eventName);
            log("eventOffset" + eventOffset);


            if (params != null) {
                // Session params are added to the caller's dictionary itself before it is copied
                // into the three maps.
                addSessionParams(params);
                Object[] keys = params.keys();
                for (int i = 0; i < keys.length; i++) {
                    // Keys get spaces and dots replaced by underscores; values get spaces only.
                    // Example: key "player level" with value "Gold 1.5" gives
                    // player_level=Gold_1.5. A null value throws, and the maps keep only the
                    // entries copied before it.
                    String key = keys[i].toString().replaceAll(" ", "_").replace(".", "_");
                    String value = params.get(keys[i]).toString().replaceAll(" ", "_");
                    flurryParams.put(key, value);
                    firebaseParams.put(key, value);
                    fbAppEventParams.put(key, value);
                    if (debugEnabled) {
                        log(key + " " + value);
                    }
                }
                // Each map has its own limit; fbAppEventParams is not trimmed, and the toast shows
                // flurryParams.
                trimParams(flurryParams, 10);
                trimParams(firebaseParams, 25);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shows each event on screen, at most one every 3 seconds
            if (AnalyticsManager.isDebugEnabled() || AppInitializeConfig.getInstance().isShowEventLogToast()) {
                long mLogTimeMillis = System.currentTimeMillis();
                // Blocks the executor, polling every second. Example: last toast at 0 ms and an
                // event at 1000 ms: the loop checks at about 2000 and 3000 ms, then shows the
                // toast. Later events wait behind it.
                while (mLogTimeMillis - lastLogTimeMillis < 3000) {
                    Utility.sleep(1000);
                    mLogTimeMillis = System.currentTimeMillis();
                }

                lastLogTimeMillis = System.currentTimeMillis();

                Utility.showToast("Logging Event: " + eventName + ", Params: " + flurryParams.toString(), 3000);
            }

            try {
                // The flag reaches only the internal agent and GameAnalytics; Firebase and
                // Facebook get the bundle built from firebaseParams.
                if (!isForegroundEvent) {
                    fbAppEventParams.put("isBackgroundEvent", "true");
                }
                RIAnalyticsAgent.logEvent(eventName, fbAppEventParams, eventOffset);
            } catch (Exception e) {
            }

            try {
                AppsFlyerAnalytics.logEventSafely(eventName, firebaseParams);

            } catch (Exception e) {
            }

            try {
                if (AppInitializeConfig.getInstance().gameAnalyticsEnabled) {
                    // Copied after the background flag was added, so GameAnalytics gets the same
                    // params as the internal agent.
                    HashMap gaParams = new HashMap(fbAppEventParams);
                    GameAnalytics.addDesignEvent(eventName, gaParams);
                }
            } catch (Exception e) {
            }

            Bundle bundle = new Bundle();
            try {
                Set allKeys = ((Set<String>) firebaseParams.keySet());
                for (Object mObj : allKeys) {
                    String key = (String) mObj;
                    String value = firebaseParams.get(key);

                    // Also replaces tabs and newlines, which the single-space replacement above
                    // leaves in place.
                    key = key.replaceAll("\\s+", "_");
                    value = value.replaceAll("\\s+", "_");
                    bundle.putString(key, value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                firebaseAnalytics.logEvent(eventName, bundle);
                // The retry runs only if the Firebase logEvent above did not throw.
                if (pendingUserProperties != null) {
                    setUserProperties(pendingUserProperties);
                }
            } catch (Exception e) {
                Debug.log("Error Logging FireBaseEvent");
                e.printStackTrace();
            }

            try {
                if (facebookLogger != null) {
                    // Gets the same bundle as Firebase, so it is also limited to 25 params.
                    facebookLogger.logEvent(eventName, bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }


        log("----end----");


        // Called even when an SDK call failed, since each of those failures is caught above.
        if (listener != null) {
            listener.onEventLogged();
        }

    }



    /**
     * The event name is not stored here; it is kept in the pendingEvents key.
     */
    public static class EventDataInfo {
        public DictionaryKeyValue params;
        public EventLoggedListener listener;

        public EventDataInfo(DictionaryKeyValue params, EventLoggedListener listener) {
            this.params = params;
            this.listener = listener;
        }
    }

    /**
     * Sends every held event in insertion order on the calling thread, then sets pendingEvents to
     * null. After that a flush does nothing, and queueOrSendEvent stops holding events even if
     * sdkReady is false.
     */
    public static void flushPendingEvents() {
        if (pendingEvents != null) {
            if (pendingEvents.size() != 0) {
                try {
                    for (Object eventKey : pendingEvents.keys()) {
                        EventDataInfo info = (EventDataInfo) pendingEvents.get(eventKey.toString());
                        boolean isBackgroundEvent = false;
                        // The flag set when the event was held is turned back into the foreground
                        // argument and removed, so it is not sent as a normal param.
                        if (info.params.containsKey("isBackgroundEvent")) {
                            isBackgroundEvent = true;
                            info.params.remove("isBackgroundEvent");
                        }

                        String queuedName = eventKey.toString();
                        // Removes the "#index" part; for example "ri_session_start#0" becomes
                        // "ri_session_start". lastIndexOf keeps any '#' earlier in the name.
                        queuedName = queuedName.substring(0, queuedName.lastIndexOf('#'));
                        sendQueuedEvent(queuedName, info.params, !isBackgroundEvent, true, info.listener);


                    }
                    pendingEvents.clear();
                    pendingEvents = null;
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Sends with ri_appendModifier true, so a name without the ri_ or sv_ prefix or the _ri suffix
     * gets "_ri" appended.
     */
    public static void logEventDefault(final String eventName, final DictionaryKeyValue params, boolean appendModifier) {
        queueOrSendEvent(eventName, params, ExtensionManager.inForeground, true, null);
    }

    /**
     * Sends with ri_appendModifier false, so the name goes out unchanged.
     */
    public static void logForegroundEvent(final String eventName, final DictionaryKeyValue params, boolean appendModifier) {
        queueOrSendEvent(eventName, params, ExtensionManager.inForeground, false, null);
    }

    /**
     * Example: "app_update" becomes "ri_app_update"; the prefix also stops the _ri suffix from
     * being added.
     */
    public static void logRiEvent(String eventName, DictionaryKeyValue params, boolean addSessionParams) {
        final String mEventName = eventName.startsWith("ri_") ? eventName : "ri_" + eventName;
        queueOrSendEvent(mEventName, params, ExtensionManager.inForeground, true, null);
    }

    /**
     * Example: "shop_open" becomes "sv_shop_open", with no _ri suffix added because of the prefix.
     */
    public static void logSvEvent(String eventName, DictionaryKeyValue params, boolean addSessionParams) {
        final String mEventName = eventName.startsWith("sv_") ? eventName : "sv_" + eventName;
        queueOrSendEvent(mEventName, params, ExtensionManager.inForeground, true, null);
    }


    /**
     * Copies each param into a string map and writes each pair to the debug log, warning when
     * there are more than 10. A null value throws out to the caller.
     */
    public static void logPaymentEvent(final String productString,
                                       final String productType, final int quantity, final double amount,
                                       final String currencyCode, final String transactionId,
                                       final DictionaryKeyValue jsonObject) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        final Map<String, String> nsParameters = new HashMap<String, String>();
        if (jsonObject != null) {
            Object[] keys = jsonObject.keys();
            if (keys.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (int i = 0; i < keys.length; i++) {
                nsParameters.put(keys[i].toString(), jsonObject.get(keys[i]).toString());
                Debug.log(keys[i] + " --> " + jsonObject.get(keys[i]));
            }
        }
    }

    /**
     * These three helpers pass names that already have the ri_ prefix, so logRiEvent keeps them as
     * they are.
     */
    public static void logPermissionDenied(String permission) {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("permissionName", permission);
            logRiEvent("ri_permission_denied", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPermissionGranted(String permission) {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("permissionName", permission);
            logRiEvent("ri_permission_granted", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPermissionRequested(String permission) {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("permissionName", permission);
            logRiEvent("ri_permission_requested", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each top-level key is an event name whose value must be an object of params. Example:
     * {"level_end":{"level":"3"}} logs sv_level_end with level=3. A value that is not an object,
     * or an empty object whose names() is null, ends the loop, and the remaining events are
     * skipped.
     */
    public static void logJsonEvents(JSONObject analyticsObj) {
        if (analyticsObj != null) {
            try {
                JSONArray eventsArray = analyticsObj.names();
                for (int i = 0; i < eventsArray.length(); i++) {
                    String eventName = eventsArray.getString(i);
                    if (eventName != null && !eventName.isEmpty()) {
                        DictionaryKeyValue params = new DictionaryKeyValue();
                        JSONObject eventObj = analyticsObj.getJSONObject(eventName);
                        JSONArray eventParamsJsonNames = eventObj.names();
                        for (int j = 0; j < eventParamsJsonNames.length(); j++) {
                            String key = eventParamsJsonNames.getString(j);
                            if (key != null && !key.isEmpty()) {
                                String value = eventObj.getString(key);
                                params.put(key, value);
                            }
                        }
                        logSvEvent(eventName, params, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logSessionStart() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("osVersion", Build.VERSION.RELEASE);
        // Stored as a boolean; sendEventToSdks turns it into "true" or "false" through toString.
        params.put("consent", AnalyticsManager.consentGiven);
        params.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());
        logRiEvent("ri_session_start", params, false);
    }

    /**
     * The executor path (dispatchEvent) and the flush path both reach sendEventToSdks through this
     * method.
     */
    public static void sendQueuedEvent(final String eventName, final DictionaryKeyValue params, boolean isForegroundEvent, boolean ri_appendModifier, EventLoggedListener listener) {
        sendEventToSdks(eventName, params, isForegroundEvent, ri_appendModifier, listener);
    }

    public static void flushEventsBeforeSend() {
        AnalyticsManager.flushPendingEvents();
    }

    public static void dispatchEvent(String eventName, DictionaryKeyValue params, boolean isForegroundEvent, boolean ri_appendModifier, EventLoggedListener listener) {
        sendQueuedEvent(eventName, params, isForegroundEvent, ri_appendModifier, listener);
    }

    /**
     * Exceptions are swallowed. If reset has not run, the executor is null and the event is lost
     * without any output.
     */
    public static void queueOrSendEvent(final String eventName, final DictionaryKeyValue params, boolean isForegroundEvent, boolean ri_appendModifier, EventLoggedListener listener) {
        try {
            if (!sdkReady) {
                // Events are held back (up to 50) until the SDKs are initialised
                if (pendingEvents != null && pendingEvents.size() < 50) {
                    // The caller's dictionary, or a new one when it is null, gets the background
                    // flag and the offset added to it directly.
                    DictionaryKeyValue heldParams = params != null ? params : new DictionaryKeyValue();
                    if (!isForegroundEvent) {
                        heldParams.put("isBackgroundEvent", "true");
                    }

                    // Example: agent session start at 10000 ms and now at 12500 ms gives "2500",
                    // which is passed later to RIAnalyticsAgent.logEvent.
                    long timeOffsetMillis = System.currentTimeMillis() - RIAnalyticsAgent.getSessionStartTime();
                    heldParams.put("eventOffset", timeOffsetMillis + "");

                    // Nothing is removed before a flush, so using the current size as the index
                    // keeps keys unique; the fourth held event becomes "name#3".
                    pendingEvents.put(eventName + "#" + pendingEvents.size(), new EventDataInfo(heldParams, listener));
                    return;
                }
                // Once 50 events are held, this and every later event goes to the executor, even
                // before sdkReady. The held events stay until the first event dispatched after sdkReady.
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The flush runs in the same task, before this event, so held events are sent
                    // ahead of any event posted after sdkReady.
                    if (sdkReady) {
                        AnalyticsManager.flushEventsBeforeSend();
                    }
                    AnalyticsManager.dispatchEvent(eventName, params, isForegroundEvent, ri_appendModifier, listener);
                }
            });
        } catch (Exception e) {

        }
    }
    /*
        EVENT LOGGING : End
     */

}
