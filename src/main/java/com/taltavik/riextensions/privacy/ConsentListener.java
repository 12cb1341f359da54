package com.taltavik.riextensions.privacy;

/**
 * Told the player's answer to the consent question.
 */
public interface ConsentListener {
    void onConsentAccepted();

    void onConsentDeclined();
}
