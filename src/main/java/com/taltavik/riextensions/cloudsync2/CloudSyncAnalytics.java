/*
 * Sends cloud sync lifecycle events to the analytics manager, each as a named event with a small
 * key-value payload and the same false flag. Null strings become the literal "null" before they
 * enter a payload, and raw server responses are attached only while debugLogging is set.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class CloudSyncAnalytics {

    /**
     * Gates raw server responses: while false, reportUploadFailed sends an empty payload and
     * reportUploadResponse sends nothing at all.
     */
    public static boolean debugLogging = false;

    public static void reportUploadFailed(String uploadResponse) {
        if(uploadResponse == null){
            uploadResponse = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        if (debugLogging) {
            kv.put("uploadResponse", uploadResponse);
        }
        AnalyticsManager.logRiEvent("cloudDataUploadFailed",kv, false);
    }

    public static void reportSyncConflict() {
        AnalyticsManager.logRiEvent("cloudSyncConflict",new DictionaryKeyValue(), false);
    }

    public static void reportDataUploaded() {
        AnalyticsManager.logRiEvent("cloudSyncDataUploaded", new DictionaryKeyValue(), false);
    }

    /**
     * The request's own info wins, Google before Facebook. Otherwise the stored platform strings
     * are read, Facebook before Google, and the "---" default marks a platform with nothing
     * stored. With neither stored, the event goes out with no platform key.
     */
    public static void reportUploading(SendPrefsToCloudInfo sendPrefsInfo) {
        DictionaryKeyValue kv = new DictionaryKeyValue();
        if (sendPrefsInfo.googleInfo != null) {
            kv.put("platform", "Google");
        } else if (sendPrefsInfo.facebookInfo != null) {
            kv.put("platform", "Facebook");
        } else {
            String facebookInfoStr = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleInfoStr = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");

            if (!facebookInfoStr.equalsIgnoreCase("---")) {
                kv.put("platform", "Facebook");
            } else if (!googleInfoStr.equalsIgnoreCase("---")) {
                kv.put("platform", "Google");
            }
        }
        AnalyticsManager.logRiEvent("cloudSyncDataUploading", kv, false);
    }


    /**
     * Uses the same event name as reportDataUploaded, so only the clearStorage key tells the two
     * apart; its value is the boolean as text, for example "true".
     */
    public static void reportStorageCleared(boolean status) {
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("clearStorage",status+"");
        AnalyticsManager.logRiEvent("cloudSyncDataUploaded", kv, false);
    }

    /**
     * Returns before building anything unless debugLogging is set, so the full response text
     * reaches analytics only in debug mode.
     */
    public static void reportUploadResponse(String uploadResponse) {
        if(!debugLogging){
            return;
        }
        if(uploadResponse == null){
            uploadResponse = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("response", uploadResponse);
        AnalyticsManager.logRiEvent("cloudUploadResponseReceived", kv, false);
    }

    /**
     * The four sign-in and sign-out reporters share one shape: a platform key with null mapped to
     * "null", and a distinct event name.
     */
    public static void reportSignInFailed(String platform) {
        if(platform == null){
            platform = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("platform", platform);
        AnalyticsManager.logRiEvent("cloudSyncSignInFailed", kv, false);
    }

    public static void reportSignInSuccess(String platform) {
        if(platform == null){
            platform = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("platform", platform);
        AnalyticsManager.logRiEvent("cloudSyncSignInSuccess", kv, false);
    }

    public static void reportSignOutFailed(String platform) {
        if(platform == null){
            platform = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("platform", platform);
        AnalyticsManager.logRiEvent("cloudSyncSignOutFail", kv, false);
    }

    public static void reportSignOutSuccess(String platform) {
        if(platform == null){
            platform = "null";
        }
        DictionaryKeyValue kv = new DictionaryKeyValue();
        kv.put("platform", platform);
        AnalyticsManager.logRiEvent("cloudSyncSignOutSuccess", kv, false);
    }
}
