package com.taltavik.riextensions.cloudsync2;

import com.taltavik.riextensions.cloudsync2.googlecloudsync.GooglePeopleAPI;

import org.json.JSONObject;

/**
 * Only the Google callback acts; the Facebook callback is empty.
 */
class CloudSyncManager$5 implements SignInListenerInternal {

    public SignInListener listener;

    @Override
    public void onGoogleSignIn(final String googleId, String people) {

        // Null when googleId is null or the people data lacks a name, gender or birthday entry.
        final JSONObject googleInfo = CloudSyncManager.getGoogleInfo(googleId, people);
        if (googleInfo != null) {
            // The sync runs on the executor. Its result comes through performSync to
            // CloudSyncManager.signInListener.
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
            // Failure is reported directly, with newUser false, and nothing is sent to the server.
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
