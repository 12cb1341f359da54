package com.taltavik.riextensions.cloudsync2;

import com.taltavik.riextensions.cloudsync2.facebookcloudsync.FacebookGraphAPI;

import org.json.JSONObject;

/**
 * Only the Facebook callback acts; the Google callback is empty.
 */
class CloudSyncManager$4 implements SignInListenerInternal {

    public SignInListener listener;

    @Override
    public void onGoogleSignIn(String token, String user) {
        
    }

    @Override
    public void onFacebookSignIn(JSONObject data) {

        CloudSyncUtils.log(data.toString(),CloudSyncManager.class);

        // The sync runs on the executor, off the caller's thread. Its result goes to
        // CloudSyncManager.signInListener through performSync, not to this listener field.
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
            // Unusable data fails at once, with newUser false, and is never sent to the server.
            if (listener != null) {
                listener.onSignInResult(false, false);
            }
            FacebookGraphAPI.signInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Facebook");
        }
    }
}
