/*
 * Holds the SDK's startup settings in one lazily created shared instance, filled from a server
 * response. fetchConfig posts device info to the DynamicConfiguration endpoint and stores the JSON
 * reply in remoteConfigJson, falling back to the copy cached in Storage. applyConfig then resets
 * selected fields and copies each recognised key into its fields or into static settings of GDPR,
 * SpotManager, AppsFlyerManager and the cloud-sync classes. reload runs fetch, exclude list and
 * apply in that order, since applyConfig reads only remoteConfigJson. A loopback fetch sends
 * identifiers but neither stores nor applies its reply.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.taltavik.SpotManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncAnalytics;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUploader;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializeConfig {

    /**
     * Created on first getInstance call and replaced by resetInstance; all static helpers act on
     * this object.
     */
    public static AppInitializeConfig instance;
    public static int extensionInitLogTimeout = 60000;
    public static boolean useSystemTimeForDynamicSubscription = true;
    public boolean defaultEnabled = true;
    public boolean showLogs;
    public boolean downloadOneAdAtATime = true;

    public boolean shutDownExecutorsOnDestroy = false;
    public boolean useDynamicConfigOnlyRequest = false;
    public long listenForRateMEImpressionTimer = 25000;
    public boolean gameAnalyticsEnabled, loopbackEnabled = false;
    public boolean logGameTimeSpent;
    public boolean disableAdsForPurchasers, enableVungleGDPR = false;
    public boolean enableAppsFlyerAdRevenueSDK;
    public boolean retryFailedAdsDueToNoInternet;
    public boolean enableInstallReferrerViaDeepLink = false;
    public boolean muteSoundOnAdShown;
    public JSONObject remoteConfigJson = null;
    public JSONArray configKeys, extraConfigKeys;
    public boolean featureFlag, extraFeatureFlag, secondaryFeatureFlag;
    public int assetBundleManagerTimeOut = 15000;
    public int responseConnectionTimeout = 30000;
    public int responseReadTimeout = 30000;
    public int appsFlyerTimeout = 8000;
    public int installReferrerTimeout = 5000;
    public int eventCacherTimeout = 60000;
    public boolean cachedResponseFlag = false, enableCachedServerResponse = false;
    public String country = null;
    /**
     * Stays -1 until detectRemoteConfigSource or applyConfig runs. detectRemoteConfigSource sets 3
     * when the "_ri_remote_config_" preferences hold entries and 0 otherwise; applyConfig copies
     * "remote_config_source" or falls back to 0.
     */
    public int remoteConfigSource = -1;
    public boolean showEventLogToast = false;
    public int anrReportTime = -1, anrKillTime = -1, anrAnalyticsSleepTime = 100;
    public boolean allowLoggingBeforeDie = false;
    public String threadDumpFilters = "*", reportFilters = "*";
    public boolean loadEmptyWebView = false;
    public boolean logCrashFromStorage = false, watchInMessageQueue = false;
    public boolean analyticsEnabled = false;
    //different delays
    public int workManagerDelayInSeconds = 15, workManagerGapInSeconds = 3, maxWorkManagerJobs = 20;
    /**
     * These and the delay values above last only until applyConfig calls setAnalyticsDefaults,
     * which sets the gap to 15 and the chunk size to 7800.
     */
    public int chunkSizeInBytes = 8192;
    public String analyticsURL = null;
    public long uploadTimeThresholdInSeconds = 30;
    public long failedUploadAutoScheduleDelay = 10;
    public boolean pause3rdPartyMusic = true;
    public long sessionTimeoutInMinutes = 10;
    public boolean recreateActivityOnTimeout = false;
    public boolean unityInitEnabled = true;
    public JSONArray blockedEvents;
    public JSONArray allowedEvents;
    /**
     * applyConfig resets this to -999 on every pass and overwrites it only when
     * "remote_config_timeout_ms" is present, so -999 means the current config lacked that key.
     */
    public int remoteConfigTimeoutMs = -999;

    //game analytics data
    public String clientKey = "NA";
    public String clientSecret = "NA";

    /**
     * With loopBack true only the extra request is sent; the stored config is left untouched and
     * nothing is re-applied. Any exception from fetch or apply is caught and dropped here, so
     * callers get no error signal.
     */
    public static void reload(boolean loopBack) {
        try {
            AppInitializeConfig.getInstance().fetchConfig(loopBack);
            if (!loopBack) {
                applyParamExcludeList();
                AppInitializeConfig.getInstance().applyConfig();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Discards the shared object so the next getInstance builds one with field initialiser values,
     * then marks remoteConfigSource from stored preferences.
     */
    public static void resetInstance() {
        instance = null;
        try {
            getInstance().detectRemoteConfigSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits "paramExcludeList" on commas and passes each piece to ExtensionManager.addAllowedKey
     * without trimming. For example, "a,b" adds "a" and "b", while "a, b" adds "a" and " b".
     */
    public static void applyParamExcludeList() {
        try {
            JSONObject jsonObject = getInstance().remoteConfigJson;
            if (jsonObject != null && jsonObject.has("paramExcludeList")) {

                String param = jsonObject.getString("paramExcludeList");
                String[] values = param.split(",");
                for (int i = 0; i < values.length; i++) {
                    ExtensionManager.addAllowedKey(values[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first call; callers share this one object until resetInstance clears it.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    public int getWorkManagerGapInSeconds() {
        return workManagerGapInSeconds;
    }

    /**
     * Copies the fetched JSON into fields; run it after fetchConfig. The fields reset just below
     * start from fixed defaults on each call, so a key dropped from a new config does not keep its
     * old value. Most other fields, such as the timeouts, keep their previous value when their key
     * is absent.
     */
    public final void applyConfig() {
        try {
            setAnalyticsDefaults();
            gameAnalyticsEnabled = false;
            clientKey = "NA";
            clientSecret = "NA";
            configKeys = null;
            sessionTimeoutInMinutes = 10;
            remoteConfigTimeoutMs = -999;
            recreateActivityOnTimeout = false;

            disableAdsForPurchasers = false;
            pause3rdPartyMusic = true;

            // Keys read without their own try block, such as getInt on a non-number, throw to the
            // outer catch, which then skips every key after the failing one.
            if (remoteConfigJson != null) {

                // The ping URL is persisted for use outside this object and removed when the key
                // disappears, so a stale URL does not survive a config change.
                if (remoteConfigJson.has("notificationPingURL")) {
                    Storage.putString("notificationPingURL", remoteConfigJson.getString("notificationPingURL"));
                } else {
                    Storage.remove("notificationPingURL");
                }


                if (remoteConfigJson.has("remote_config_timeout_ms")) {
                    remoteConfigTimeoutMs = remoteConfigJson.getInt("remote_config_timeout_ms");
                    Storage.putString("remote_config_timeout_ms", "" + remoteConfigJson.getInt("remote_config_timeout_ms"));
                }

                if (remoteConfigJson.has("useSystemTimeForDynamicSubscription")) {
                    useSystemTimeForDynamicSubscription = remoteConfigJson.getBoolean("useSystemTimeForDynamicSubscription");
                }
                if (remoteConfigJson.has("extensionInitLogTimeOut")) {
                    extensionInitLogTimeout = remoteConfigJson.getInt("extensionInitLogTimeOut");
                }

                if (remoteConfigJson.has("debugLogs")) {
                    Debug.setDebugLogs(remoteConfigJson.getBoolean("debugLogs"));
                }
                if (remoteConfigJson.has("responseConnectionTimeout")) {
                    responseConnectionTimeout = remoteConfigJson.getInt("responseConnectionTimeout");
                }

                if (remoteConfigJson.has("assetBundleManagerTimeOut")) {
                    assetBundleManagerTimeOut = remoteConfigJson.getInt("assetBundleManagerTimeOut");
                }




                // Without the key, a fixed list of four conversion-data keys is registered
                // instead, so AppsFlyerManager always gets a list.
                if(remoteConfigJson.has("keysToLogFromAFlyerConversionData")){
                        AppsFlyerManager.addConsideredKeys(remoteConfigJson.getJSONArray("keysToLogFromAFlyerConversionData"));
                }else{
                    String def = "[ \"campaign\", \"af_status\", \"campaign_id\",\"media_source\"]\n";
                    AppsFlyerManager.addConsideredKeys(new JSONArray(def));
                }

                if (remoteConfigJson.has("listenForRateMEImpressionTimer")) {
                    listenForRateMEImpressionTimer = remoteConfigJson.getInt("listenForRateMEImpressionTimer");
                }
                // Unlike most flags, this one is forced back to false when the key is absent
                // rather than keeping its prior value.
                if (remoteConfigJson.has("retryFailedAdsDueToNoInternet")) {
                    retryFailedAdsDueToNoInternet = remoteConfigJson.getBoolean("retryFailedAdsDueToNoInternet");
                } else {
                    retryFailedAdsDueToNoInternet = false;
                }
                if (remoteConfigJson.has("responseReadTimeout")) {
                    responseReadTimeout = remoteConfigJson.getInt("responseReadTimeout");
                }

                if (remoteConfigJson.has("gdprConfig")) {
                    GDPR.setConfig(remoteConfigJson.getJSONObject("gdprConfig"));
                }

                if (remoteConfigJson.has("appsFlyerTimeout")) {
                    appsFlyerTimeout = remoteConfigJson.getInt("appsFlyerTimeout");
                }

                if (remoteConfigJson.has("installReferrerTimeout")) {
                    installReferrerTimeout = remoteConfigJson.getInt("installReferrerTimeout");
                }

                if (remoteConfigJson.has("eventCacherTimeout")) {
                    eventCacherTimeout = remoteConfigJson.getInt("eventCacherTimeout");
                }

                if (remoteConfigJson.has("downloadOneAdAtATime")) {
                    downloadOneAdAtATime = remoteConfigJson.getBoolean("downloadOneAdAtATime");
                }

                if (remoteConfigJson.has("logGameTimeSpent")) {
                    logGameTimeSpent = remoteConfigJson.getBoolean("logGameTimeSpent");
                }

                if (remoteConfigJson.has("shutDownExecutorsOnDestroy")) {
                    shutDownExecutorsOnDestroy = remoteConfigJson.getBoolean("shutDownExecutorsOnDestroy");
                }

                if (remoteConfigJson.has("useDynamicConfigOnlyRequest")) {
                    useDynamicConfigOnlyRequest = remoteConfigJson.getBoolean("useDynamicConfigOnlyRequest");
                }

                if (remoteConfigJson.has("enableCachedServerResponse")) {
                    enableCachedServerResponse = remoteConfigJson.getBoolean("enableCachedServerResponse");
                }

                if (remoteConfigJson.has("country")) {
                    country = remoteConfigJson.getString("country");
                }

                if (remoteConfigJson.has("pause3rdPartyMusic")) {
                    pause3rdPartyMusic = remoteConfigJson.getBoolean("pause3rdPartyMusic");
                }

                if (remoteConfigJson.has("enableInstallReferrerViaDeepLink")) {
                    enableInstallReferrerViaDeepLink = remoteConfigJson.getBoolean("enableInstallReferrerViaDeepLink");
                }

                if (remoteConfigJson.has("enableVungleGDPR")) {
                    enableVungleGDPR = remoteConfigJson.getBoolean("enableVungleGDPR");
                }

                if (remoteConfigJson.has("enableAppsFlyerAdRevenueSDK")) {
                    enableAppsFlyerAdRevenueSDK = remoteConfigJson.getBoolean("enableAppsFlyerAdRevenueSDK");
                }

                if (remoteConfigJson.has(ExtensionConstants.CONFIG_KEYS)) {
                    configKeys = remoteConfigJson.getJSONArray(ExtensionConstants.CONFIG_KEYS);
                }
                if (remoteConfigJson.has(ExtensionConstants.EXTRA_CONFIG_KEYS)) {
                    extraConfigKeys = remoteConfigJson.getJSONArray(ExtensionConstants.EXTRA_CONFIG_KEYS);
                }


                // These wrapped reads turn a wrong-typed value into false without aborting the
                // rest of applyConfig.
                if (remoteConfigJson.has("show_event_log_toast")) {
                    try {
                        showEventLogToast = remoteConfigJson.getBoolean("show_event_log_toast");
                    } catch (Exception ex) {
                        showEventLogToast = false;
                    }
                }

                if (remoteConfigJson.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = remoteConfigJson.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception ex) {
                        muteSoundOnAdShown = false;
                    }
                }

                if (remoteConfigJson.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = remoteConfigJson.getBoolean("loadEmptyWebView");
                    } catch (Exception ex) {
                        loadEmptyWebView = false;
                    }
                }

                if (remoteConfigJson.has("gameAnalyticsSDKConfig")) {
                    try {
                        parseGameAnalyticsConfig(remoteConfigJson.getJSONObject("gameAnalyticsSDKConfig"));
                    } catch (Exception ex) {
                        gameAnalyticsEnabled = false;
                    }
                }

                // optJSONArray yields null when the value is not an array, so a present but
                // malformed key clears the list.
                if (remoteConfigJson.has(ExtensionConstants.keyAnalyticsExcludeList)) {
                    blockedEvents = remoteConfigJson.optJSONArray(ExtensionConstants.keyAnalyticsExcludeList);
                }

                if (remoteConfigJson.has(ExtensionConstants.keyCriticalAnalyticsEvents)) {
                    allowedEvents = remoteConfigJson.optJSONArray(ExtensionConstants.keyCriticalAnalyticsEvents);
                }

                if (remoteConfigJson.has(ExtensionConstants.keyDisableAdsForPurchasers)) {
                    try {
                        disableAdsForPurchasers = remoteConfigJson.getBoolean(ExtensionConstants.keyDisableAdsForPurchasers);
                    } catch (Exception ex) {
                        disableAdsForPurchasers = false;
                    }
                }

                if (remoteConfigJson.has(ExtensionConstants.FEATURE_FLAG)) {
                    try {
                        featureFlag = remoteConfigJson.getBoolean(ExtensionConstants.FEATURE_FLAG);
                    } catch (Exception ex) {
                        featureFlag = false;
                    }
                }

                if (remoteConfigJson.has(ExtensionConstants.EXTRA_FEATURE_FLAG)) {
                    try {
                        extraFeatureFlag = remoteConfigJson.getBoolean(ExtensionConstants.EXTRA_FEATURE_FLAG);
                    } catch (Exception ex) {
                        extraFeatureFlag = false;
                    }
                }

                if (remoteConfigJson.has(ExtensionConstants.SECONDARY_FEATURE_FLAG)) {
                    try {
                        secondaryFeatureFlag = remoteConfigJson.getBoolean(ExtensionConstants.SECONDARY_FEATURE_FLAG);
                    } catch (Exception ex) {
                        secondaryFeatureFlag = false;
                    }
                }


                // A missing key or a non-integer value both give 0.
                if (remoteConfigJson.has("remote_config_source")) {
                    try {
                        remoteConfigSource = remoteConfigJson.getInt("remote_config_source");
                    } catch (Exception ex) {
                        remoteConfigSource = 0;
                    }
                } else {
                    remoteConfigSource = 0;
                }


                if (remoteConfigJson.has("panelManagerConfig")) {
                    SpotManager.setConfig(remoteConfigJson.getJSONObject("panelManagerConfig"));
                }


                // The watchdog values are read with getString and then parsed, so "5000" and 5000
                // both give 5000, while "abc" throws to the outer catch. Boolean.parseBoolean is
                // true only for "true" in any case.
                if (remoteConfigJson.has("anr_watchdog_config")) {
                    JSONObject jsonObject = remoteConfigJson.getJSONObject("anr_watchdog_config");
                    if (jsonObject.has("anr_report_time")) {
                        anrReportTime = Integer.parseInt(jsonObject.getString("anr_report_time"));
                    }
                    if (jsonObject.has("anr_kill_time")) {
                        anrKillTime = Integer.parseInt(jsonObject.getString("anr_kill_time"));
                    }

                    if (jsonObject.has("anr_analytics_sleep_time")) {
                        anrAnalyticsSleepTime = Integer.parseInt(jsonObject.getString("anr_analytics_sleep_time"));
                    }

                    if (jsonObject.has("threadDumpFilters")) {
                        threadDumpFilters = jsonObject.getString("threadDumpFilters");
                    }
                    if (jsonObject.has("reportFilters")) {
                        reportFilters = jsonObject.getString("reportFilters");
                    }

                    if (jsonObject.has("allowLoggingBeforeDie")) {
                        allowLoggingBeforeDie = Boolean.parseBoolean(jsonObject.getString("allowLoggingBeforeDie"));
                    }

                    if (jsonObject.has("logCrashFromStorage")) {
                        logCrashFromStorage = Boolean.parseBoolean(jsonObject.getString("logCrashFromStorage"));
                    }

                    if (jsonObject.has("watchInMessageQueue")) {
                        watchInMessageQueue = Boolean.parseBoolean(jsonObject.getString("watchInMessageQueue"));
                    }
                }


                // The sub-object is also saved to Storage, so a later run with no fetched config
                // can rebuild the analytics settings in the else branch below.
                if (remoteConfigJson.has("ri_analytics_config")) {
                    JSONObject jsonObject = remoteConfigJson.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(jsonObject);
                    Storage.putString("ri_analytics_config", jsonObject.toString());
                }

                if (remoteConfigJson.has("sessionTimeoutConfig")) {
                    parseSessionTimeoutConfig(remoteConfigJson.getJSONObject("sessionTimeoutConfig"));
                }

                if (remoteConfigJson.has("cloud_sync_config")) {
                    parseCloudSyncConfig(remoteConfigJson.getJSONObject("cloud_sync_config"));
                }

                // Returning here means the block after the if/else runs only when remoteConfigJson
                // is null.
                return;
            } else {
                //read the analytics config from storage; defaults are applied if it is missing
                try {
                    // With nothing stored, "{}" is parsed. Its missing "enabled" key makes
                    // parseAnalyticsConfig throw internally and fall back to setAnalyticsDefaults.
                    String analyticsConfigString = Storage.getString("ri_analytics_config", "{}");
                    parseAnalyticsConfig(new JSONObject(analyticsConfigString));
                } catch (Exception eIn) {
                    eIn.printStackTrace();
                }
            }

            try {
                // Reached only without a config; the flag is taken from Utility.getConfigValue,
                // with the current value as fallback.
                if (Utility.getConfigValue("useSystemTimeForDynamicSubscription", "" + null) != null) {
                    useSystemTimeForDynamicSubscription = Boolean.parseBoolean(Utility.getConfigValue("useSystemTimeForDynamicSubscription", "" + useSystemTimeForDynamicSubscription));
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-empty "_ri_remote_config_" preferences file gives source 3; empty or missing gives 0.
     */
    public void detectRemoteConfigSource() {
        Map keys = Utility.getSharedPreferences("_ri_remote_config_").getAll();
        if (keys != null && keys.size() > 0) {
            remoteConfigSource = 3;
        } else {
            remoteConfigSource = 0;
        }
    }

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isShowLogs() {
        return showLogs;
    }

    public boolean isCachedServerResponseEnabled() {
        return enableCachedServerResponse;
    }

    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * The fallback for all nine analytics fields; parseAnalyticsConfig calls it when any of its
     * keys fails. It switches analytics off only if building the URL throws.
     */
    public final void setAnalyticsDefaults() {
        try {
            analyticsEnabled = true;
            showLogs = false;
            workManagerDelayInSeconds = 15;
            workManagerGapInSeconds = 15;
            chunkSizeInBytes = 7800;
            maxWorkManagerJobs = 20;
            analyticsURL = ExtensionConstants.getServerUrl() + "/collect.php";
            uploadTimeThresholdInSeconds = 30;
            failedUploadAutoScheduleDelay = 10;
        } catch (Exception e) {
            analyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Every key is required and read as a string before parsing. If any one is missing or
     * unparsable, setAnalyticsDefaults overwrites all nine fields, including those already
     * assigned. The result is all-or-nothing.
     */
    public final void parseAnalyticsConfig(JSONObject analyticsJSON) {
        try {
            analyticsEnabled = Boolean.parseBoolean(analyticsJSON.getString("enabled"));
            showLogs = Boolean.parseBoolean(analyticsJSON.getString("showLogs"));
            workManagerDelayInSeconds = Integer.parseInt(analyticsJSON.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(analyticsJSON.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(analyticsJSON.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(analyticsJSON.getString("maxWorkManagerJobs"));
            analyticsURL = analyticsJSON.getString("analyticsURL");
            uploadTimeThresholdInSeconds = Long.parseLong(analyticsJSON.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(analyticsJSON.getString("failedUploadAutoScheduleDelay"));
        } catch (Exception e) {
            setAnalyticsDefaults();
            e.printStackTrace();
        }
    }

    /**
     * "enabled" is required: without it the catch disables game analytics and sets both
     * credentials back to "NA". The credentials are optional and default to "NA" individually.
     */
    public final void parseGameAnalyticsConfig(JSONObject gameAnalyticsJson) {
        try {
            gameAnalyticsEnabled = Boolean.parseBoolean(gameAnalyticsJson.getString("enabled"));
            if (gameAnalyticsJson.has("clientKey")) {
                clientKey = gameAnalyticsJson.getString("clientKey");
            } else {
                clientKey = "NA";
            }
            if (gameAnalyticsJson.has("clientSecret")) {
                clientSecret = gameAnalyticsJson.getString("clientSecret");
            } else {
                clientSecret = "NA";
            }
        } catch (Exception e) {
            gameAnalyticsEnabled = false;
            clientKey = "NA";
            clientSecret = "NA";
            e.printStackTrace();
        }
    }

    /**
     * There is no rollback: if the minutes parse but "recreateActivityOnTimeout" is missing, the
     * new minutes stay and the flag keeps the false set by applyConfig.
     */
    public final void parseSessionTimeoutConfig(JSONObject jsonObject) {
        try {
            sessionTimeoutInMinutes = Long.parseLong(jsonObject.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(jsonObject.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFeatureFlag() {
        return featureFlag;
    }

    public boolean isRetryFailedAdsDueToNoInternet() {
        return retryFailedAdsDueToNoInternet;
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    /**
     * The match is case-insensitive substring, so any status containing the marker, in any case,
     * sends the extra request through reload(true).
     */
    public void checkLoopBackStatus() {
        try {
            if (remoteConfigJson != null && remoteConfigJson.has("status")) {
                String loopBackStatus = remoteConfigJson.getString("status");
                if (loopBackStatus.toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                    //loopback request to be fired
                    AppInitializeConfig.reload(true);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A start time of 0 or less, or one in the future, is ignored. A sessionTimeoutInMinutes of 0
     * or less turns the check off.
     */
    public void checkSessionTimeout(long sessionStartTime) {
        if (sessionStartTime > 0) {

            long elapsedTimeInMillis = System.currentTimeMillis() - sessionStartTime;
            if (elapsedTimeInMillis > 0) {
                if (sessionTimeoutInMinutes > 0) {
                    // toMinutes truncates, so with a 10-minute timeout an elapsed 9 min 59 s gives
                    // 9 and no timeout, while 12 min 3 s gives 12 and triggers it.
                    long timeoutInMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTimeInMillis);
                    if (timeoutInMinutes >= AppInitializeConfig.getInstance().sessionTimeoutInMinutes) {
                        // The recreate path relies on ExtensionManager.activity being an Activity.
                        // The other path resets init tracking, starts a new analytics session and
                        // logs "ri_session_start" with the OS version and campaign referrer.
                        if (recreateActivityOnTimeout) {
                            ((Activity) ExtensionManager.activity).recreate();
                        } else {
                            InitTracker.reset();
                            RIAnalyticsAgent.startSession();
                            ExtensionManager.onSessionTimeout();

                            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                            dictionaryKeyValue.put("osVersion", Build.VERSION.RELEASE);
                            dictionaryKeyValue.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());
                            AnalyticsManager.logEventDefault("ri_session_start", dictionaryKeyValue,false);
                        }
                    }

                }
            }
        }
    }

    /**
     * Each call reports start and completion to InitTracker under a module name that depends on
     * loopback. remoteConfigJson is not cleared first, so when a later request fails, the previous
     * in-memory config stays and the cache below is not used.
     */
    public final void fetchConfig(boolean loopback) {

        try {
            if (!loopback) {
                InitTracker.onModuleStart("AppInitConfig.init");
            } else {
                InitTracker.onModuleStart("AppInitConfig_loopBack");
            }
            long start = System.currentTimeMillis();

            DictionaryKeyValue dictionaryKeyValue = Utility.getDeviceInfo(true);
            // A normal request strips three device identifiers; a loopback request keeps them and
            // adds includeSensitiveInfo.
            if (!loopback) {
                dictionaryKeyValue.remove("appSet_id");
                dictionaryKeyValue.remove("deviceUID");
                dictionaryKeyValue.remove("android_id");
            } else {
                //including sensitive info
                dictionaryKeyValue.put("includeSensitiveInfo", "true");
            }
            dictionaryKeyValue.put("initialize_config_version", "2");
            dictionaryKeyValue.put("initializeConfigRequest", "true");
            // The value 100 given here is the same key later looked up in Utility.getRequestErrors
            // to find the failure reason.
            String jsonResponse = Utility.sendHttpRequest(ExtensionConstants.getServerUrl() + "/DynamicConfiguration/AppInitializeConfig/", Utility.toUrlParameters(dictionaryKeyValue), "POST", 100);

            long end = System.currentTimeMillis();
            // Only a non-loopback reply is parsed into remoteConfigJson. A loopback reply is not
            // stored and only marks the module complete.
            if (jsonResponse != null) {
                if (!loopback) {
                    remoteConfigJson = new JSONObject(jsonResponse);

                    DictionaryKeyValue eventsDictionary = new DictionaryKeyValue();
                    eventsDictionary.put("isInternetConnected", Utility.isInternetConnected());
                    // Elapsed request time in seconds; e.g. start 1000 and end 3350 give 2350 /
                    // 1000.0 = 2.35.
                    eventsDictionary.put("timeInSec", (end - start) / 1000.0f);
                    if (remoteConfigJson.has("remote_config_timeout_ms")) {
                        eventsDictionary.put("remoteConfigTimeout", ((remoteConfigJson.getInt("remote_config_timeout_ms"))) / 1000.0f);

                    }
                    if (Utility.isInternetConnected()) {
                        eventsDictionary.put("isWiFi", Utility.isWifiConnected());
                    }
                    AnalyticsManager.logEventDefault("ri_AppInitializeConfigReceived", eventsDictionary,false);

                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.success);
                } else {

                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
                }
            } else {

                // A null reply logs "ri_AppInitializeConfigFailed" only for normal requests. Both
                // kinds are marked failed in InitTracker.
                try {
                    DictionaryKeyValue eventsDictionary = new DictionaryKeyValue();
                    DictionaryKeyValue errorDict = Utility.getRequestErrors();
                    if (errorDict != null && errorDict.containsKey(100)) {
                        eventsDictionary.put("reason", errorDict.get(100));
                    }
                    eventsDictionary.put("isInternetConnected", Utility.isInternetConnected());
                    if (!loopback) {

                        AnalyticsManager.logEventDefault("ri_AppInitializeConfigFailed", eventsDictionary,false);
                    }
                } catch (Exception ex) {

                }


                if (loopback) {
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.failed);
                } else {
                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
                }
            }

        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }
        // This runs even after an exception above. The cached reply fills remoteConfigJson only
        // when nothing was received, and whatever config results is written back as the new cache.
        if (!loopback) {
            try {
                String cachedResponse = Storage.getString("appInitializeJson", null);
                if (cachedResponse != null) {
                    JSONObject localConfigJson = new JSONObject(cachedResponse);
                    if (remoteConfigJson == null) {
                        //not received from server --> use local storage data
                        remoteConfigJson = localConfigJson;

                    }
                }
            } catch (Exception e) {
                Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
            }

            if (remoteConfigJson != null) {
                //store response for future use
                Storage.putString("appInitializeJson", remoteConfigJson.toString());
            }
        }

    }

    /**
     * A wrong-typed value throws JSONException to applyConfig's outer catch, leaving later
     * settings unchanged. Each setting is written only when its key is present.
     */
    public final void parseCloudSyncConfig(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("enabled")) {
            CloudSyncManager.enabled = jsonObject.getBoolean("enabled");
        }

        if (jsonObject.has("cloudSyncURL")) {
            CloudSyncUtils.cloudSyncUrl = jsonObject.getString("cloudSyncURL");
        }
        if (jsonObject.has("cloudSyncWorkerDelay")) {
            CloudSyncUploader.workerDelay = jsonObject.getInt("cloudSyncWorkerDelay");
        }
        if (jsonObject.has("cloudSyncUploadTimeThreshold")) {
            CloudSyncUploader.uploadTimeThreshold = jsonObject.getInt("cloudSyncUploadTimeThreshold");
        }
        if (jsonObject.has("showServerResponseInAnalytics")) {
            CloudSyncAnalytics.debugLogging = jsonObject.getBoolean("showServerResponseInAnalytics");
        }
        if (jsonObject.has("cloudSyncConnectTimeOut")) {
            CloudSyncUploader.connectTimeout = jsonObject.getInt("cloudSyncConnectTimeOut");
        }
        if (jsonObject.has("cloudSyncReadTimeOut")) {
            CloudSyncUploader.readTimeout = jsonObject.getInt("cloudSyncReadTimeOut");
        }

        // A present list replaces the previous array entirely; an empty JSON array leaves an empty
        // array.
        if (jsonObject.has("cloudSyncFilesToInclude")) {
            JSONArray jsonArray = jsonObject.getJSONArray("cloudSyncFilesToInclude");
            CloudSyncUtils.includeFileNames = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                CloudSyncUtils.includeFileNames[i] = jsonArray.getString(i);
            }
        }

        if (jsonObject.has("cloudSyncFilesToExclude")) {
            JSONArray jsonArray = jsonObject.getJSONArray("cloudSyncFilesToExclude");
            CloudSyncUtils.excludeFileNames = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                CloudSyncUtils.excludeFileNames[i] = jsonArray.getString(i);
            }
        }

    }

    public boolean isUnityInitEnabled() {
        return unityInitEnabled;
    }

    /**
     * Until applyConfig sets a URL, it falls back to the server URL plus "/collect.php".
     */
    public String getAnalyticsUrl() {
        return analyticsURL == null ? ExtensionConstants.getServerUrl() + "/collect.php" : analyticsURL;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public int getAssetBundleManagerTimeOut() {
        return assetBundleManagerTimeOut;
    }

    public String getCountry() {
        return country;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public JSONObject getRemoteConfigJson() {
        return remoteConfigJson;
    }

    public int getInstallReferrerTimeout() {
        return installReferrerTimeout;
    }

    public long getUploadTimeThresholdInSeconds() {
        return uploadTimeThresholdInSeconds;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    public int getRemoteConfigTimeoutMs() {
        return remoteConfigTimeoutMs;
    }

    public String getReportFilters() {
        return reportFilters;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public int getWorkManagerDelayInSeconds() {
        return workManagerDelayInSeconds;
    }

}
