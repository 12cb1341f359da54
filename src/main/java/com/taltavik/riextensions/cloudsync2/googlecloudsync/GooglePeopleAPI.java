package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import com.taltavik.riextensions.cloudsync2.SignInListenerInternal;

/**
 * Reads the signed-in Google account's people data (birthday, gender, profile). The listener
 * waits for a sign-in; signInData holds the data read, none while signed out.
 */
public class GooglePeopleAPI {
    public static SignInListenerInternal signInListener;
    public static String signInData;
}
