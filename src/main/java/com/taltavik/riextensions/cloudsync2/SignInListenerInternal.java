package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * Told the account data a sign-in brought: Google's id and people data, or Facebook's profile.
 */
public interface SignInListenerInternal {
    void onGoogleSignIn(String googleId, String people);

    void onFacebookSignIn(JSONObject data);
}
