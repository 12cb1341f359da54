package com.taltavik.riextensions.cloudsync2.googlecloudsync;

/**
 * Google sign-in for cloud sync. No Google account service is reachable from this build, so the
 * player stays signed out: nothing is ever signed in, and signing out is always done.
 */
public class GoogleCredentialManager {
    public boolean initialized;

    public void init() {
        initialized = true;
    }

    public void signOut() {
        GooglePeopleAPI.signInData = null;
    }
}
