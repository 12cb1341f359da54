package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.app.AlertDialog;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * The privacy options the player can open from the menu: what was consented to, with the choice
 * to withdraw or give consent and a link to the privacy policy named by the server's permission
 * reply (permissionResponse, JSON with "privacyPolicyUrl").
 */
public class PermissionManager {
    public static String permissionResponse;

    /**
     * Opens the privacy options. With allowConsentChange the player can withdraw or give
     * consent there; a change takes effect on the next start.
     */
    public static void showPrivacyOptions(final boolean allowConsentChange) {
        if (!(ExtensionManager.activity instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ExtensionManager.activity;
        final boolean consent = GDPR.isConsentGiven();
        final String policyUrl = getPrivacyPolicyUrl();
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle("Privacy options")
                            .setMessage(consent ? "You agreed to the use of your data." : "You did not agree to the use of your data.")
                            .setNegativeButton("Close", null);
                    if (allowConsentChange) {
                        builder.setPositiveButton(consent ? "Withdraw consent" : "Give consent", (dialog, which) -> GDPR.setConsent(!consent));
                    }
                    if (policyUrl != null) {
                        builder.setNeutralButton("Privacy policy", (dialog, which) -> Utility.openUrl(policyUrl));
                    }
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getPrivacyPolicyUrl() {
        try {
            if (permissionResponse != null) {
                JSONObject json = new JSONObject(permissionResponse);
                if (json.has("privacyPolicyUrl")) {
                    return json.getString("privacyPolicyUrl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
