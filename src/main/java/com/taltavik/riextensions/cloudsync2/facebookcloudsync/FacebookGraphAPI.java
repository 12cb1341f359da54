package com.taltavik.riextensions.cloudsync2.facebookcloudsync;

import com.taltavik.riextensions.cloudsync2.SignInListenerInternal;

/**
 * Reads the signed-in Facebook profile (id, name, email) and hands it to the waiting listener.
 */
public class FacebookGraphAPI {
    public static SignInListenerInternal signInListener;
}
