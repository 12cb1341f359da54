package com.taltavik.riextensions.cloudsync2;

/**
 * Told whether a sign-out went through.
 */
public interface SignOutListener {
    void onSignOutResult(boolean status);
}
