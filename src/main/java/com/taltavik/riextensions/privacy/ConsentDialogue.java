package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.app.AlertDialog;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Asks the player for consent when it has not been given. Accepting records it and lets the
 * waiting startup go on (ExtensionManager.initOnConsent); declining records the answer and startup
 * goes on without the services that need consent.
 */
public class ConsentDialogue {
    public static volatile boolean showing;
    public static volatile boolean answered;

    public static void reset() {
        showing = false;
        answered = false;
    }

    /**
     * Runs on a background thread from onCreate. With consent already given there is nothing to
     * ask.
     */
    public static void checkConsent() {
        if (GDPR.isConsentGiven() || showing || answered) {
            return;
        }
        if (!(ExtensionManager.activity instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ExtensionManager.activity;
        showing = true;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(activity)
                            .setTitle(GDPR.getConfigText("title", "Your privacy"))
                            .setMessage(GDPR.getConfigText("message", "We use data about your device and how you play to show ads, count what happens in the game and keep your progress. Do you agree?"))
                            .setCancelable(false)
                            .setPositiveButton(GDPR.getConfigText("acceptButton", "Accept"), (dialog, which) -> onAnswer(true))
                            .setNegativeButton(GDPR.getConfigText("declineButton", "Decline"), (dialog, which) -> onAnswer(false))
                            .show();
                } catch (Exception e) {
                    showing = false;
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onAnswer(final boolean accepted) {
        showing = false;
        answered = true;
        Debug.log("Consent answered: " + accepted);
        GDPR.setConsent(accepted);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initializeCore decides before it sets initialized whether consent was already
                // there; the startup it left waiting goes on from here.
                while (!ExtensionManager.initialized) {
                    Utility.sleep(100);
                }
                ExtensionManager.initOnConsent(ExtensionManager.activity, ExtensionManager.idsDictionary);
            }
        }).start();
    }
}
