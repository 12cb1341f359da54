/*
 * Drives cloud sync of saved game data. Each round uploads local prefs and reads the server's JSON
 * status, then either keeps local data, downloads and restores the server archive, opens a
 * conflict view, or wipes local files; the download and wipe paths restart the app. Shared static
 * state ties the steps together: pending sign-in and sign-out listeners are answered and cleared
 * by the outcome, and initPending keeps InitTracker's final startup status to at most one per
 * init. init must run first because it creates the single-thread executor that background and
 * sign-in syncs queue on, which keeps those syncs one at a time.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.cloudsync2.facebookcloudsync.FacebookCloudSync;
import com.taltavik.riextensions.cloudsync2.facebookcloudsync.FacebookGraphAPI;
import com.taltavik.riextensions.cloudsync2.googlecloudsync.GoogleCredentialManager;
import com.taltavik.riextensions.cloudsync2.googlecloudsync.GooglePeopleAPI;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncManager {


    public static boolean active;
    /**
     * Must be set before init. When false, init reports disabled and skips provider setup, and
     * both startUpload and syncInBackground return early.
     */
    public static boolean enabled;
    /**
     * Set from each parsed response; it is null when the response is missing, unparseable or has
     * no userPK.
     */
    public static String userPK;
    /**
     * Stops startUpload while true; init resets it to false.
     */
    public static boolean syncPaused;
    /**
     * Raw text of the latest upload response, kept for onSyncFailure's log and analytics; it is
     * null after a failed or skipped upload.
     */
    public static String lastResponse;
    /**
     * Pending callers to answer. Each is cleared after its one result, and in every outcome a
     * pending sign-out is answered in preference to a sign-in.
     */
    public static SignInListener signInListener;
    public static SignOutListener signOutListener;
    /**
     * True from init until success, failure or disabled is first reported, so InitTracker gets at
     * most one final status per init.
     */
    public static boolean initPending;
    /**
     * Single thread, so queued syncs run strictly one after another.
     */
    public static ExecutorService executor;
    /**
     * Chooses which provider completeSignOut signs out of and whose stored string it resets.
     */
    public static boolean usingGoogle;

    public static GoogleCredentialManager googleCredentialManager;
    public static FacebookCloudSync facebookCloudSync;


    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs one blocking upload-and-react round, with UI work posted through runOnUiThread. Status
     * checks run in a fixed order and ignore case, so "OK" counts as ok. A null or unparseable
     * response matches none of them and ends in onSyncFailure.
     */
    public static void performSync(final SendPrefsToCloudInfo sendPrefsInfo) {
        // Cleared first so that a response from an earlier round is never reported for this one.
        lastResponse = null;

        //stop background cloud sync
        WorkManagerHelper.cancelWork("CLOUD_SYNC_WORKER");
        // Without a connection the upload is skipped and the round fails at once.
        if(Utility.isInternetConnected()){
            try{
                lastResponse = CloudSyncUploader.uploadPrefs(sendPrefsInfo);
            }catch(Exception e){
                lastResponse = null;
                e.printStackTrace();
            }
            JsonValue json = parseJson(lastResponse);
            userPK = getUserPK(json);
            CloudSyncAnalytics.reportUploadResponse(lastResponse);
            // The server holds newer data: the archive is downloaded, listeners are answered as a
            // new user, and then storage is restored and the app restarted.
            if(isLatestDataPresentStatus(json)){
                if(CloudSyncDownloader.downloadArchive(json)){
                    if(signOutListener != null){
                        completeSignOut(true);
                    }else if(sendPrefsInfo.googleInfo != null && signInListener != null){
                        // newUser is true here and in the clear-storage branch, and false for a
                        // plain ok.
                        boolean newUser = true;
                        // The stored info marks the signed-in platform; reportUploading reads
                        // these keys when a request carries no info.
                        Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsInfo.googleInfo.toString());
                        signInListener.onSignInResult(true, newUser);
                        signInListener = null;
                        GooglePeopleAPI.signInListener = null;
                        CloudSyncAnalytics.reportSignInSuccess("Google");
                    }else if(sendPrefsInfo.facebookInfo != null && signInListener != null){
                        boolean newUser = true;
                        Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsInfo.facebookInfo.toString());
                        signInListener.onSignInResult(true, newUser);
                        signInListener = null;
                        FacebookGraphAPI.signInListener = null;
                        CloudSyncAnalytics.reportSignInSuccess("Facebook");
                    }
                    markInitSuccess();
                    CloudSyncAnalytics.reportStorageCleared(true);
                    // Restore and restart are posted to the UI thread; if the restore returns
                    // false, the app keeps running on its current data.
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(CloudSyncDownloader.restoreDownloadedArchive()){
                                CloudSyncUtils.log("RESTARTING APP..",CloudSyncUtils.class);
                                ExtensionGDX.clientInterface.restartApp(); // shutdown and restart app
                            }
                        }
                    });
                }else{
                    // A failed download answers listeners with failure; onSyncFailure does not
                    // touch initPending.
                    onSyncFailure(sendPrefsInfo);
                }
            }else if(isOkStatus(json)){
                CloudSyncAnalytics.reportDataUploaded();
                if(signOutListener != null){
                    completeSignOut(true);
                }else if(sendPrefsInfo.googleInfo != null && signInListener != null){
                    boolean newUser = false;
                    Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsInfo.googleInfo.toString());
                    signInListener.onSignInResult(true, newUser);
                    signInListener = null;
                    GooglePeopleAPI.signInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google");
                }else if(sendPrefsInfo.facebookInfo != null && signInListener != null){
                    boolean newUser = false;
                    Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsInfo.facebookInfo.toString());
                    signInListener.onSignInResult(true, newUser);
                    signInListener = null;
                    FacebookGraphAPI.signInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Facebook");
                }
                markInitSuccess();
            }else if(isMultipleDevicesStatus(json)){
                CloudSyncAnalytics.reportSyncConflict();
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.pending);
                {
                    DictionaryKeyValueTyped message = new DictionaryKeyValueTyped<>();
                    message.put("json", json);
                    message.put("sendPrefsInfo", sendPrefsInfo);
                    ExtensionGDX.openGameView(13, message);
                }
            }else if(isClearStorageStatus(json)){
                if(signOutListener != null){
                    completeSignOut(true);
                }else if(sendPrefsInfo.googleInfo != null && signInListener != null){
                    boolean newUser = true;
                    Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsInfo.googleInfo.toString());
                    signInListener.onSignInResult(true, newUser);
                    signInListener = null;
                    GooglePeopleAPI.signInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google");
                }else if(sendPrefsInfo.facebookInfo != null && signInListener != null){
                    boolean newUser = true;
                    Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsInfo.facebookInfo.toString());
                    signInListener.onSignInResult(true, newUser);
                    signInListener = null;
                    FacebookGraphAPI.signInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Facebook");
                }
                CloudSyncAnalytics.reportStorageCleared(true);
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CloudSyncUtils.log("DELETING STORAGE..",CloudSyncUtils.class);
                        CloudSyncUtils.deleteLocalFiles((Context) ExtensionManager.activity);
                        CloudSyncUtils.log("RESTARTING APP..",CloudSyncUtils.class);
                        ExtensionGDX.clientInterface.restartApp(); // shutdown and restart app
                    }
                });
            }else{
                // Reached for an unknown or missing status and for an unparseable response; the
                // init failure is reported only if it is still pending.
                onSyncFailure(sendPrefsInfo);
                if(initPending){
                    initPending = false;
                    InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
                }
            }
        }else{
            onSyncFailure(sendPrefsInfo);
            if(initPending){
                initPending = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
            }
        }
    }

    /**
     * Reports the failed upload, then answers one listener with failure: a sign-out first, then a
     * Google sign-in, then Facebook. Stored platform strings are left as they are, so a failed
     * sign-in saves nothing.
     */
    public static void onSyncFailure(SendPrefsToCloudInfo sendPrefsInfo) {
        CloudSyncUtils.log("onCloudDataFailure response: " + lastResponse,CloudSyncUtils.class);
        CloudSyncAnalytics.reportUploadFailed(lastResponse);
        if(signOutListener != null){
            completeSignOut(false);
        }else if(sendPrefsInfo.googleInfo != null && signInListener != null){
            boolean newUser = false;
            signInListener.onSignInResult(false, newUser);
            signInListener = null;
            GooglePeopleAPI.signInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Google");
        }else if(sendPrefsInfo.facebookInfo != null && signInListener != null){
            boolean newUser = false;
            signInListener.onSignInResult(false, newUser);
            signInListener = null;
            FacebookGraphAPI.signInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Facebook");
        }
    }

    /**
     * Needs a non-null signOutListener, and every caller here checks for one first. On success the
     * stored platform string is reset to "---", which reportUploading reads as not signed in, and
     * the provider session is ended. The listener is cleared on both success and failure.
     */
    public static void completeSignOut(boolean status) {
        signOutListener.onSignOutResult(status);
        if(status){
            if(usingGoogle){
                Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                googleCredentialManager.signOut();
                CloudSyncAnalytics.reportSignOutSuccess("Google");
            }else{
                Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                facebookCloudSync.signOut();
                CloudSyncAnalytics.reportSignOutSuccess("Facebook");
            }
        }else{
            if(usingGoogle){
                CloudSyncAnalytics.reportSignOutFailed("Google");
            }else{
                CloudSyncAnalytics.reportSignOutFailed("Facebook");
            }
        }
        signOutListener = null;
    }

    /**
     * Resets every listener and cached value before the enabled check, so even a disabled module
     * starts from cleared state. It then sets up both providers and runs the first sync on the
     * calling thread with a default request.
     */
    public static void init() {
        // Created before the enabled check, so getExecutor returns non-null after any init.
        executor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStart("CloudSyncManager.init");
        initPending = true;
        GooglePeopleAPI.signInListener = null;
        GooglePeopleAPI.signInData = null;
        FacebookGraphAPI.signInListener = null;
        syncPaused = false;
        lastResponse = null;
        signInListener = null;
        signOutListener = null;
        userPK = null;

        // Disabled: the startup result is final here, so initPending is cleared at once.
        if(!isEnabled()){
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            return;
        }

        googleCredentialManager = new GoogleCredentialManager();
        googleCredentialManager.init();

        facebookCloudSync = new FacebookCloudSync();
        facebookCloudSync.init();

        CloudSyncUtils.log("(onExtensionInit)",CloudSyncUploader.class);
        final SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
        performSync(sendPrefsInfo);
    }

    /**
     * Hands scheduling to the uploader; a paused or disabled sync does nothing.
     */
    public static void startUpload() {
        if(syncPaused){
            return;
        }
        if(!isEnabled()){
            return;
        }
        CloudSyncUploader.scheduleUpload();
    }

    public static void sync(final SendPrefsToCloudInfo sendPrefsInfo) {
        performSync(sendPrefsInfo);
    }

    /**
     * Queues the round on the executor, so init must have run first; a disabled sync queues
     * nothing.
     */
    public static void syncInBackground(final SendPrefsToCloudInfo sendPrefsInfo) {
        if(!isEnabled()){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sync(sendPrefsInfo);
            }
        });
    }

    /**
     * Returns null for null or malformed input instead of throwing, and the status checks below
     * treat that as no match.
     */
    public static JsonValue parseJson(String json) {
        if(json == null){
            return null;
        }
        try{
            return new JsonReader().parse(json);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The four status checks share one rule: null json or a missing status key gives false, and
     * the comparison ignores case.
     */
    public static boolean isLatestDataPresentStatus(JsonValue json) {
        if(json == null){
            return false;
        }
        if(json.has("status")){
            return json.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer");
        }
        return false;
    }

    public static boolean isMultipleDevicesStatus(JsonValue json) {
        if(json == null){
            return false;
        }
        if(json.has("status")){
            return json.getString("status", "").equalsIgnoreCase("multipleDevicesDetected");
        }
        return false;
    }

    public static boolean isClearStorageStatus(JsonValue json) {
        if(json == null){
            return false;
        }
        if(json.has("status")){
            return json.getString("status", "").equalsIgnoreCase("clearStorage");
        }
        return false;
    }

    public static boolean isOkStatus(JsonValue json) {
        if(json == null){
            return false;
        }
        if(json.has("status")){
            return json.getString("status", "").equalsIgnoreCase("ok");
        }
        return false;
    }

    /**
     * Null when json or the key is missing; a present key whose value is JSON null or not a plain
     * value yields an empty string.
     */
    public static String getUserPK(JsonValue json) {
        if(json == null){
            return null;
        }
        if(json.has("userPK")){
            return json.getString("userPK", "");
        }
        return null;
    }

    /**
     * Only the first call after init reports success; later calls do nothing.
     */
    public static void markInitSuccess() {
        if(initPending){
            initPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /**
     * Picks the first birthday entry that has day, month and year. If none is complete, the first
     * entry is formatted with NA gaps. An empty or missing birthdays array throws JSONException to
     * the caller.
     */
    public static String getBirthday(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("birthdays");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject dob = arr.getJSONObject(i).getJSONObject("date");
            if (dob.has("day") && dob.has("month") && dob.has("year")) {
                return formatBirthday(dob);
            }
        }
        return formatBirthday(arr.getJSONObject(0).getJSONObject("date"));
    }

    /**
     * Joins day, month and year with slashes and uses NA for missing parts, so {day 5, month 3}
     * gives "5/3/NA". A part that cannot be read as an int makes the whole result "NA".
     */
    public static String formatBirthday(JSONObject dob) {
        try {
            String date = dob.has("day") ? "" + dob.getInt("day") : "NA";
            String month = dob.has("month") ? "" + dob.getInt("month") : "NA";
            String year = dob.has("year") ? "" + dob.getInt("year") : "NA";
            return (date + "/" + month + "/" + year);
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
    }

    public static JSONObject getGoogleInfo(String googleID, String people) {
        return createGoogleInfo(googleID, people);
    }

    /**
     * A null googleID gives null. Without people data only googleID is set; with it, name, gender
     * and birthday are all required, and any missing piece makes the whole result null through the
     * catch.
     */
    public static JSONObject createGoogleInfo(String googleID, String people) {
        if (googleID == null) {
            return null;
        }
        try {
            if (people != null) {
                JSONObject peopleJson = new JSONObject(people);
                String name = peopleJson.getJSONArray("names").getJSONObject(0).getString("unstructuredName");
                String gender = peopleJson.getJSONArray("genders").getJSONObject(0).getString("formattedValue");
                String birthday = getBirthday(peopleJson);
                JSONObject googleInfo = new JSONObject();
                googleInfo.put("googleID", googleID);
                googleInfo.put("googleName", name);
                googleInfo.put("googleDOB", birthday);
                googleInfo.put("googleGender", gender);
                return googleInfo;
            } else {
                JSONObject googleInfo = new JSONObject();
                googleInfo.put("googleID", googleID);
                return googleInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getFacebookInfo(JSONObject data) {
        return createFacebookInfo(data);
    }

    /**
     * A missing id throws JSONException, which makes the result null; name and email fall back to
     * "NA".
     */
    public static JSONObject createFacebookInfo(JSONObject data) {
        try {
            String id = (String) data.get("id");
            String name = data.has("name") ? (String) data.get("name") : "NA";
            String email = data.has("email") ? (String) data.get("email") : "NA";
            JSONObject FacebookInfo = new JSONObject();
            FacebookInfo.put("facebookID", id);
            FacebookInfo.put("facebookName", name);
            FacebookInfo.put("facebookEmail", email);
            return FacebookInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ExecutorService getExecutor(){
        return executor;
    }

    /**
     * Runs a full sync round on the calling thread with forceUpload set.
     */
    static class ForcedUploadRunnable implements Runnable {
        @Override
        public void run() {
            final SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
            sendPrefsInfo.forceUpload = true;
            CloudSyncManager.sync(sendPrefsInfo);
        }
    }

    /**
     * Only the Facebook callback does anything; onGoogleSignIn is empty.
     */
    static class FacebookSignInListener implements SignInListenerInternal {

        public SignInListener listener;

        @Override
        public void onGoogleSignIn(String token, String user) {

        }

        @Override
        public void onFacebookSignIn(JSONObject data) {

            CloudSyncUtils.log(data.toString(),CloudSyncManager.class);

            // Valid info queues a local upload that carries it, and that sync answers the
            // manager's signInListener. This class's own listener field is used only when building
            // the info fails.
            final JSONObject facebookInfo = CloudSyncManager.getFacebookInfo(data);
            if (facebookInfo != null) {
                CloudSyncManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
                        sendPrefsInfo.sendLocal = true;
                        sendPrefsInfo.facebookInfo = facebookInfo;
                        CloudSyncManager.sync(sendPrefsInfo);
                    }
                });
            } else {
                if (listener != null) {
                    listener.onSignInResult(false, false);
                }
                FacebookGraphAPI.signInListener = null;
                CloudSyncAnalytics.reportSignInFailed("Facebook");
            }
        }
    }

    static class GoogleSignInListener implements SignInListenerInternal {

        public SignInListener listener;

        @Override
        public void onGoogleSignIn(final String googleId, String people) {

            // Null info, from a missing googleId or unreadable people data, fails at once without
            // any sync.
            final JSONObject googleInfo = CloudSyncManager.getGoogleInfo(googleId, people);
            if (googleInfo != null) {
                CloudSyncManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
                        sendPrefsInfo.sendLocal = true;
                        sendPrefsInfo.googleInfo = googleInfo;
                        CloudSyncManager.sync(sendPrefsInfo);
                    }
                });
            } else {
                if (listener != null) {
                    listener.onSignInResult(false, false);
                }
                CloudSyncAnalytics.reportSignInFailed("Google");
                GooglePeopleAPI.signInListener = null;
            }
        }

        @Override
        public void onFacebookSignIn(JSONObject data) {

        }
    }

    /**
     * Runs a sync round on the calling thread with isCloudSelected set.
     */
    static class CloudSelectedSyncRunnable implements Runnable {
        @Override
        public void run() {
            SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
            sendPrefsInfo.isCloudSelected = true;
            CloudSyncManager.sync(sendPrefsInfo);
        }
    }
}
