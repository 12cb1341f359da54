package com.taltavik.riextensions.cloudsync2.facebookcloudsync;

/**
 * Facebook login for cloud sync. No Facebook login service is reachable from this build, so the
 * player stays signed out: nothing is ever signed in, and signing out is always done.
 */
public class FacebookCloudSync {
    public boolean initialized;

    public void init() {
        initialized = true;
    }

    public void signOut() {
        FacebookGraphAPI.signInListener = null;
    }
}
