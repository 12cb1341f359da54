/*
 * Callback for a sign-in result, flagged as cached and as new user.
 */
package com.taltavik.riextensions.cloudsync2;

public interface SignInListener {
    void onSignInResult(boolean isFromCache, boolean newUser);
}
