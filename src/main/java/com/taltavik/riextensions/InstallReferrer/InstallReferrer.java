package com.taltavik.riextensions.InstallReferrer;

/**
 * Has no members; the referrer work is done by InstallReferrerUtility.
 */
public class InstallReferrer {

}
