/*
 * Holds the process-wide remote config state in static fields and drives its lifecycle. resetState
 * creates empty dictionaries and a provider, then fills configValues from the bundled XML
 * defaults. finishLoad (server answered) or finishWithTimeout (fall back to the cached response)
 * then let the provider apply a response to configValues, run applyConfigFlags, set up asset
 * bundles and notify the registered listener. Both run under lock and check initialized, so once
 * one has completed the other does nothing. A refetched response is staged in pendingConfig and
 * applied later by applyRefetchedConfig, and lookups go through getString2, which prefers
 * non-empty configValues entries over the provider.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteConfigManager {
    /**
     * Receives a single state callback: notifyListener waits until this is non-null, calls it,
     * then sets it back to null.
     */
    public static RemoteConfigListener listener;
    public static RemoteConfigProviderAbstract provider;
    public static DictionaryKeyValue localValues;
    /**
     * Read first by getString2; resetState and clearAndLoadDefaults fill it from XML defaults, and
     * it is handed to provider.applyConfig with each response.
     */
    public static DictionaryKeyValue configValues;
    /**
     * Set by markStartTime; every loadingStatus string reports the milliseconds elapsed since this
     * value.
     */
    public static long startTime;


    /**
     * Taken from the 'enabled' field of the no-internet popup config JSON in applyConfigFlags, and
     * set back to false by resetState.
     */
    public static boolean enabled = false;
    public static boolean initialized = false;

    /**
     * A non-null value means a refetch is waiting; applyRefetchedConfig sets it back to null when
     * it applies a refetch.
     */
    public static JSONObject pendingConfig;
    public static JSONObject lastConfig;

    public static void setLastConfig(JSONObject json) {
        lastConfig = json;
    }

    /**
     * Writes one pair into the '_remote_config_' shared-preferences group; the store_data flag in
     * applyConfigFlags uses it.
     */
    public static void storeConfigData(String key, String value) {
        logDebug("Storing Config Data - Key: " + key + ", Value: " + value);
        Utility.saveSharedPrefsString("_remote_config_", key, value);
    }

    public static JSONObject getPendingConfig() {
        return pendingConfig;
    }

    public static JSONObject setPendingConfig(JSONObject pendingConfig) {
        RemoteConfigManager.pendingConfig = pendingConfig;
        return pendingConfig;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Serializes the one-time initial load in finishLoad and finishWithTimeout with the
     * application of refetched configs.
     */
    public static final Object lock = new Object();

    /**
     * Completes startup from ExtensionManager.serverResponse. Values must be applied before
     * applyConfigFlags reads them through getString2, and initialized is set only after the
     * listener has been told. A finishWithTimeout that was waiting on lock then sees initialized
     * and skips its work.
     */
    public static void finishLoad() {
        synchronized (lock) {
            if (!initialized) {
                provider.applyConfig(ExtensionManager.serverResponse, configValues);
                applyConfigFlags();
                initAssetBundles();
                // resolveState is derived from the response fields; for example, a non-null
                // serverResponse with servedFromCache true reports cached.
                notifyListener(resolveState());
                initialized = true;
                // Produces text such as online:850 ms when markStartTime ran 850 ms earlier.
                ExtensionManager.loadingStatus = resolveState().name() + ":" + (System.currentTimeMillis() - startTime) + " ms";
            }
        }
    }

    /**
     * Immediate initialization path that does not take lock, does not check initialized and skips
     * asset bundle setup. It swaps in a fresh RIRemoteConfigProvider, applies the server response
     * and always reports online.
     */
    public static void initOnline() {
        // A null configValues means resetState has not run yet; resetting also loads the XML
        // defaults before the server response is applied.
        if (configValues == null) {
            resetState();
        }
        provider = new RIRemoteConfigProvider();
        provider.applyConfig(ExtensionManager.serverResponse, configValues);
        applyConfigFlags();
        notifyListener(RemoteConfigState.online);
        initialized = true;
    }

    /**
     * Adds the defaults from remote_config_defaults.xml to configValues without clearing it first,
     * so callers such as clearAndLoadDefaults do the clearing. Every exception, including a null
     * configValues, is swallowed, and any entries added before a failure stay in place.
     */
    public static void loadDefaultsFromXml() {
        try {

            // Desktop builds parse the XML file from disk with DOM; other platforms read the
            // compiled Android resource through Firebase's DefaultsXmlParser.
            if (PlatformService.isDesktop()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Secure processing plus rejecting DOCTYPE declarations stops the DOM parser from
                // expanding external entities.
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                String fName = File.separator + "assets";
                String fPath = Gdx.files.getLocalStoragePath();
                // Cuts the local storage path at its last separator-plus-assets segment. For
                // example, /game/android/assets/ becomes /game/android, and the file read is
                // /game/android/res/xml/remote_config_defaults.xml. Without such a segment,
                // lastIndexOf returns -1, substring throws and no desktop defaults load.
                fPath = fPath.substring(0, fPath.lastIndexOf(fName));
                String file = fPath + File.separator + "res" + File.separator + "xml" + File.separator + "remote_config_defaults.xml";
                File xml = new File(file);
                DocumentBuilder builder = dbf.newDocumentBuilder();
                Document doc = builder.parse(xml);
                // Root element of the document
                Element rootElement = doc.getDocumentElement();
                NodeList entryNodes = rootElement.getElementsByTagName("entry");
                for (int i = 0; i < entryNodes.getLength(); i++) {
                    Element entry = (Element) entryNodes.item(i);

                    // Each entry must contain key and value children, and only the first of each
                    // is read. A missing child throws, which ends the loop at that entry.
                    String key = entry.getElementsByTagName("key").item(0).getTextContent();
                    String val = entry.getElementsByTagName("value").item(0).getTextContent();
                    configValues.put(key, val);

                }
            } else {
                Map<String, String> map = DefaultsXmlParser.getDefaultsFromXml((Context) ExtensionManager.activity, R.xml.remote_config_defaults);

                for (Map.Entry<String, String> item : map.entrySet()) {
                    configValues.put(item.getKey(), item.getValue());

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Derived only from ExtensionManager fields: no server response gives offline, otherwise
     * cached or online depending on servedFromCache. The refetched, loading and NO_STUB states are
     * never returned here.
     */
    public static RemoteConfigState resolveState() {
        if (ExtensionManager.serverResponse != null) {
            if (ExtensionManager.servedFromCache) {
                return RemoteConfigState.cached;
            } else {
                return RemoteConfigState.online;

            }
        } else {
            return RemoteConfigState.offline;
        }
    }

    /**
     * Retrieves all keys from the configValues that start with the provided prefix.
     *
     * @param keyPrefix The prefix to filter keys by.
     * @return A Set of keys that start with the specified prefix.
     */
    public static Set getKeysWithPrefix(String keyPrefix) {
        // Empty until the provider reports ready, even when configValues already holds the XML
        // defaults.
        Set matchingKeys = new HashSet();

        // Ensure the provider and configValues are ready
        if (provider == null || !provider.isReady()) {
            return matchingKeys;
        }

        try {
            Object[] keys = configValues.keys();
            for (int i = 0; i < keys.length; i++) {
                // A non-String key or a null prefix throws, and the catch returns only the keys
                // matched before that point.
                String key = (String)keys[i];
                // Check if the key starts with the specified prefix
                if (key.startsWith(keyPrefix)) {
                    matchingKeys.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return matchingKeys;
    }


    /**
     * Lookup order is a non-empty configValues entry, then a non-empty provider value, then
     * defValue. For example, {adInterval: ""} with the provider returning "45" yields "45", while
     * a null or empty provider value yields defValue. Empty text counts as absent, so callers that
     * pass null as defValue treat a null result as "not configured".
     */
    public static String getString2(String keyRemoteConfig, String defValue) {
        if (configValues != null && configValues.containsKey(keyRemoteConfig) && !configValues.get(keyRemoteConfig).toString().equalsIgnoreCase("")) {
            return configValues.get(keyRemoteConfig).toString();
        } else if (provider != null) {
            String value = provider.getValue(keyRemoteConfig);
            if (value != null && !value.equals("")) {
                return value;
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }

    }

    /**
     * Same order as getString2 but falls back to an empty string, and a provider value of "" is
     * returned as is. provider must be set whenever configValues lacks a non-empty entry for the
     * key.
     */
    public static String getStringOrEmpty(String key) {
        if (configValues != null && configValues.containsKey(key) && !configValues.get(key).toString().equalsIgnoreCase("")) {
            return configValues.get(key).toString();
        } else {
            String value = provider.getValue(key);
            if (value != null)
                return value;
            else
                return "";
        }
    }

    @noStubMethod
    public enum RemoteConfigState {
        offline,
        online,
        cached,
        refetched,
        NO_STUB,
        loading;

        /**
         * Returns the six constants in declaration order, the same as values(), as a new array on
         * each call.
         */
        public static RemoteConfigState[] allStates() {
            RemoteConfigState[] allStates = new RemoteConfigState[6];

            allStates[0] = RemoteConfigState.offline;
            allStates[1] = RemoteConfigState.online;
            allStates[2] = RemoteConfigState.cached;
            allStates[3] = RemoteConfigState.refetched;
            allStates[4] = RemoteConfigManager.RemoteConfigState.NO_STUB;
            allStates[5] = RemoteConfigManager.RemoteConfigState.loading;

            return allStates;
        }
    }

    /**
     * Restores the pre-load state. configValues must be assigned before clearAndLoadDefaults,
     * which clears it and then fills it from the XML defaults.
     */
    public static void resetState() {
        enabled = false;
        initialized = false;
        localValues = new DictionaryKeyValue();
        provider = new RIRemoteConfigProvider();
        configValues = new DictionaryKeyValue();
        clearAndLoadDefaults();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Logs a remote_config_callback analytics event carrying the state; a failure only prints a
     * stack trace, so the listener callback still follows.
     */
    public static void sendStateCallback(RemoteConfigState state) {
        try {
            DictionaryKeyValue eventDetails = new DictionaryKeyValue();
            eventDetails.put("configState", state);
            AnalyticsManager.logRiEvent("remote_config_callback", eventDetails, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * applyConfigFlags passes false here, so the clear_all flag takes the clearPreferences path.
     */
    public static void removeAllConfigData(boolean isProductionBuild) {
        logDebug("removeAllConfigDataFromStorage");
        if (isProductionBuild) {
            Utility.deletePreferences("_remote_config_");
        } else {
            Utility.clearPreferences("_remote_config_");
        }
    }

    /**
     * Must run before loading starts. Until it runs, startTime is 0 and the reported durations
     * equal the current epoch milliseconds.
     */
    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Applies a refetched remote config, if one is still pending.
     */
    public static void applyRefetchedConfig(final JSONObject config) {
        // Returns immediately when nothing is pending, for example when a second
        // ApplyPendingConfigTask runs after the first has consumed the config. The argument, not
        // the field, is what gets applied.
        if(pendingConfig ==null) return;
        synchronized (lock) {
            // Cleared under lock before applying, so the same refetch is not applied a second
            // time.
            pendingConfig = null;
            // --- Update config values ---
            provider.applyConfig(config, configValues);
            // Re-running the flags makes side effects such as ad intervals and stored preference
            // data follow the refetched values.
            applyConfigFlags();

            // Cache the new server response
            ExtensionManager.cacheServerResponse(config.toString());
        }
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until setListener registers a listener,
     * then logs the state and delivers the callback. finishLoad and finishWithTimeout call this
     * while holding lock, so lock stays held for as long as no listener is registered.
     */
    public static void notifyListener(final RemoteConfigState remoteConfigState) {
        try {
            // Wait until a listener has been registered
            while (listener == null) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendStateCallback(remoteConfigState);
            listener.onRemoteConfigStateChanged(remoteConfigState);
            // Each registration gets one callback; a later state change needs another setListener
            // call or it waits again.
            listener = null;
            // In analytics debug mode, it also shows and prints the flurry_key entry from
            // idsDictionary.
            if (AnalyticsManager.isDebugEnabled()) {
                Utility.showToast("FlurryKey = " + ExtensionManager.idsDictionary.get("flurry_key"), 4000);
                System.out.println("FlurryKey=" + ExtensionManager.idsDictionary.get("flurry_key"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Timeout fallback: restores the XML defaults, applies ExtensionManager.cachedResponse (which
     * may be null) through the provider, and reports cached or offline. It uses the same lock and
     * initialized guard as finishLoad.
     */
    public static void finishWithTimeout() {
        synchronized (lock) {
            if (!initialized) {
                clearAndLoadDefaults();
                provider.applyConfig(ExtensionManager.cachedResponse, configValues);
                applyConfigFlags();
                initAssetBundles();
                notifyListener(ExtensionManager.cachedResponse == null ? RemoteConfigState.offline : RemoteConfigState.cached);
                initialized = true;
                // For example, with no cached response after 5000 ms, the status reads
                // offline:(Timed Out)5000 ms.
                ExtensionManager.loadingStatus = (ExtensionManager.cachedResponse == null ? RemoteConfigState.offline : RemoteConfigState.cached).name() + ":(Timed Out)" + (System.currentTimeMillis() - startTime) + " ms";

            }
        }
    }


    /**
     * Copies each top-level member as text through getString. An object with no members gives an
     * empty dictionary, and any exception, such as a null argument, gives null.
     */
    public static DictionaryKeyValue jsonToDictionary(JSONObject jsonObject) {
        try {
            // Create a Dictionary object to store key-value pairs
            DictionaryKeyValue dictionary = new DictionaryKeyValue();

            // Iterate through the keys (names) in the JSONObject
            JSONArray names = jsonObject.names();

            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    String value = jsonObject.getString(key);

                    // Put the key-value pair in the Dictionary
                    dictionary.put(key, value);
                }
            }

            return dictionary;
        } catch (Exception e) {
            return null;
        }
    }

    public static void logDebug(String message) {
        Debug.log("<<RemoteConfig>> " + message);
    }

    /**
     * Reads a fixed set of keys through getString2 and pushes their values into other managers and
     * storage. Each key has its own try block, so a bad value skips only that setting, and a key
     * with no non-empty value leaves its setting unchanged. This runs after every applyConfig, so
     * writes such as store_data repeat on each load and each refetch.
     */
    public static void applyConfigFlags() {
        try {
            // Expects a JSON object string; for example, {"enabled":"true"} sets enabled to true.
            if (getString2(ExtensionConstants.keyNoInternetPopupConfig, null) != null) {
                enabled = Boolean.parseBoolean(new JSONObject(getString2(ExtensionConstants.keyNoInternetPopupConfig, null)).getString("enabled"));
            }
        } catch (Exception ignored) {
        }

        try {
            if (getString2("show_event_log_toast", null) != null) {
                boolean isDebugEnabled = false;
                try {
                    // parseBoolean does not throw and yields true only for "true" in any letter
                    // case, so any other text turns event-log debugging off.
                    isDebugEnabled = Boolean.parseBoolean(getString2("show_event_log_toast", "false"));
                } catch (Exception e) {

                }
                AnalyticsManager.setDebugEnabled(isDebugEnabled);
            }
        } catch (Exception e) {

        }

        try {
            if (getString2("store_data", null) != null) {
                // store_data is a JSON object whose members are each saved as a preference pair;
                // for example, {"coins":"50"} stores key coins with value 50.
                DictionaryKeyValue storeData = RemoteConfigManager.jsonToDictionary(new JSONObject(getString2("store_data", null)));
                if (storeData != null) {
                    Object[] keyset = storeData.keys();

                    for (Object key : keyset) {
                        logDebug("|---- Key: " + key + ", Value: " + storeData.get(key));
                        if (storeData.containsKey(key.toString()))
                            RemoteConfigManager.storeConfigData((String) key, (String) storeData.get(key));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }

        try {
            if (getString2("clear_data", null) != null) {
                // clear_data has the same JSON object form, but only the member names matter: each
                // named key is removed from the '_remote_config_' group.
                DictionaryKeyValue storeData = RemoteConfigManager.jsonToDictionary(new JSONObject(getString2("clear_data", null)));
                if (storeData != null) {
                    Object[] keyset = storeData.keys();
                    for (Object key : keyset) {
                        logDebug("|---- Key: " + key + ", Value: " + storeData.get(key));
                        if (storeData.containsKey(key.toString()))
                            RemoteConfigManager.removeConfigData((String) key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }

        try {
            // Any non-empty clear_all value clears the group, including the text "false", because
            // only presence is checked.
            if (getString2("clear_all", null) != null) {
                RemoteConfigManager.removeAllConfigData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear All Data");
        }

        try {
            if (getString2("adInterval", null) != null) {
                // Non-numeric text makes parseInt throw, which leaves the previous interstitial
                // interval in place.
                AdManager.interstitialInterval = Integer.parseInt(getString2("adInterval", "60"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (RemoteConfigManager.getString2("log_data", null) != null) {
                // log_data must parse as a JSON object, which is passed whole to
                // AnalyticsManager.logJsonEvents.
                AnalyticsManager.logJsonEvents(new JSONObject(RemoteConfigManager.getString2("log_data", "{}")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (RemoteConfigManager.getString2("user_property", null) != null) {
                AnalyticsManager.setUserProperties(new JSONObject(RemoteConfigManager.getString2("user_property", "{}")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (RemoteConfigManager.getString2("DELETE_OLD_LEVELS_BUFFER", null) != null) {
                // DELETE_OLD_LEVELS_BUFFER sets the asset cache age limit and CHAINING_LEVELS the
                // preload batch size; both must parse as integers.
                AssetsBundleManager.cacheAgeLimit = Integer.parseInt(RemoteConfigManager.getString2("DELETE_OLD_LEVELS_BUFFER", "10"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (RemoteConfigManager.getString2("CHAINING_LEVELS", null) != null) {
                AssetsBundleManager.setPreloadBatchSize(Integer.parseInt(RemoteConfigManager.getString2("CHAINING_LEVELS", "10")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try {
            if (RemoteConfigManager.getString2("checksum_changed_preload_count", null) != null) {
                // Stored as raw text without being parsed here.
                Storage.putString("checksum_changed_preload_count", RemoteConfigManager.getString2("checksum_changed_preload_count", "3"));

            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }
        try {
            if (RemoteConfigManager.getString2("perSessionFirstAdTime", null) != null) {
                AdManager.firstAdInterval = Integer.parseInt(RemoteConfigManager.getString2("perSessionFirstAdTime", "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }
        try {
            if (RemoteConfigManager.getString2("sleepDownloadAdWhileShowing", null) != null) {
                AdManager.waitWhileShowing = Boolean.parseBoolean(RemoteConfigManager.getString2("sleepDownloadAdWhileShowing", "false"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }
        // Called outside any try block here, because scheduleNotifications catches its own
        // exceptions.
        scheduleNotifications();
        try {
            // Only the exact lowercase text "true" triggers this, unlike the parseBoolean flags
            // above.
            if (getString2("showAutoNotificationPermission", "false").equals("true")) {
                if (Build.VERSION.SDK_INT >= 33) {
                    // On API level 33 and above, POST_NOTIFICATIONS is requested unless the system
                    // reports that a rationale should be shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(((Activity) ExtensionManager.activity), android.Manifest.permission.POST_NOTIFICATIONS))
                        NotificationManager.requestNotificationPermission();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when remote assets are disabled. Otherwise it blocks until ExtensionGDX reports
     * that init is complete, then passes the bundle names and the server's remote_asset object to
     * AssetsBundleManager.applyServerChecksums.
     */
    public static void initAssetBundles() {
        if(PlatformService.isRemoteAssetDisabled())return;
        long tt = 0;
        try {
            try {
                while (!ExtensionGDX.isInitComplete()) {
                    // tt counts the approximate milliseconds waited, for example 30 after three
                    // polls, and is only printed.
                    tt += 10;
                    Utility.sleep(10);
                }
                System.out.println("Total Sleep for Remote Asset init " + tt);
            } catch ( Exception e) {
                e.printStackTrace();

            }

            try {

                AssetsBundleManager.BundlesMetaData bundlesMetaData = AssetsBundleManager.getBundlesMetaData();


                // Both callers read serverResponse rather than cachedResponse here; with no
                // response or no remote_asset member, the checksums are applied with null.
                if (ExtensionManager.serverResponse != null && ExtensionManager.serverResponse.has("remote_asset")) {

                    JSONObject reCfg = ExtensionManager.serverResponse.getJSONObject("remote_asset");

                    AssetsBundleManager.applyServerChecksums(bundlesMetaData.bundleNames, reCfg);
                } else {

                    AssetsBundleManager.applyServerChecksums(bundlesMetaData.bundleNames, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering releases any notifyListener call that is waiting.
     */
    public static void setListener(RemoteConfigListener listener) {
        RemoteConfigManager.listener = listener;
    }

    public static void removeConfigData(String key) {
        logDebug("removeConfigDataFromStorage");
        Utility.removePreferenceFrom("_remote_config_", key);
    }

    /**
     * configValues must be non-null. Clearing first keeps values from an earlier response from
     * surviving the reload of the defaults.
     */
    public static void clearAndLoadDefaults() {
        configValues.clear();
        loadDefaultsFromXml();
    }

    /**
     * The notificationConfig text is passed unparsed to
     * NotificationManager.scheduleNotificationsFromConfig.
     */
    public static void scheduleNotifications() {
        try {
            if (getString2("notificationConfig", null) != null) {
                NotificationManager.scheduleNotificationsFromConfig(getString2("notificationConfig", ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule Notifications from remote config..");
        }
    }

}
