package com.taltavik.riextensions;

public class ExtensionConstants {
    public static class SlowMotion{

    }

    public static class ParticleEffect{

    }

    /**
     * These strings are lookup keys, so renaming one changes which configuration value is read.
     */
    public static String keyDisableAdsForPurchasers = "disableAdsForPurchasers";
    public static String keyInitAdSdkOnLaunch = "initAdSDKOnLaunch";
    public static String keyAnalyticsExcludeList = "analyticsExcludeList";
    public static String keyCriticalAnalyticsEvents = "criticalAnalyticsEvents";
    public static String keyNoInternetPopupConfig = "no_internet_popup_config";
    public static String keyEnableAppLovinGdpr = "enableAppLovinGDPR";
    public static String keyEnableMintegralGdpr = "enableMintegralGdpr";
    public static String CONFIG_KEYS = "configKeys";
    public static String EXTRA_CONFIG_KEYS = "extraConfigKeys";
    public static String FEATURE_FLAG = "featureFlag";
    public static String EXTRA_FEATURE_FLAG = "extraFeatureFlag";
    public static String SECONDARY_FEATURE_FLAG = "secondaryFeatureFlag";

    /**
     * System property that names the base URL of the servers the extensions talk to (app-init
     * config, server feedback, permissions, analytics collector, asset bundles, cloud sync).
     * Unset, it is the local replacement server on the loopback address.
     */
    public static final String SERVER_URL_PROPERTY = "ri.serverUrl";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18080";

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public class VIEW_IDS {

    }
    public class REMOTE_CONFIG {

    }

    public static class SOUNDS {

    }
}
