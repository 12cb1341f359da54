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

    public class VIEW_IDS {

    }
    public class REMOTE_CONFIG {

    }

    public static class SOUNDS {

    }
}
