package com.taltavik.riextensions.privacy;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * The player's consent to data use. Until the player has accepted (ConsentDialogue) the services
 * that need it do not start (ExtensionManager.initializeCore waits for initOnConsent). The answer
 * is kept in the app preferences under KEY_CONSENT.
 */
public class GDPR {
    public static final String KEY_CONSENT = "ri_gdpr_consent";
    public static final String ACCEPTED = "accepted";
    public static final String DECLINED = "declined";

    /** Texts of the consent question from app-init "gdprConfig": title, message, privacyPolicyUrl. */
    public static JSONObject config;

    /**
     * Reads the stored answer again (on every onCreate).
     */
    public static void reset() {
        ExtensionManager.consentAccepted = isConsentGiven();
        ExtensionManager.eventSubmissionEnabled = ExtensionManager.consentAccepted;
    }

    /**
     * True once the player has accepted; a declined or missing answer is no consent.
     */
    public static boolean isConsentGiven() {
        return ACCEPTED.equals(Utility.getPreference(KEY_CONSENT, ""));
    }

    /**
     * Records the answer and tells the services that depend on it.
     */
    public static void setConsent(boolean accepted) {
        Utility.savePreference(KEY_CONSENT, accepted ? ACCEPTED : DECLINED);
        ExtensionManager.consentAccepted = accepted;
        ExtensionManager.eventSubmissionEnabled = accepted;
        AnalyticsManager.setConsent(accepted);
        AdManager.setGdprConsent(accepted);
    }

    public static void setConfig(JSONObject gdprConfig) {
        config = gdprConfig;
    }

    public static String getConfigText(String key, String defaultText) {
        if (config != null && config.has(key)) {
            return config.optString(key, defaultText);
        }
        return defaultText;
    }
}
