package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Native dialog of the extensions: a title, a message and up to three buttons. While one is up,
 * isShowing is set and the game does not advance (GameManager.update).
 */
public class AndroidDialogbox {
    public static volatile boolean isShowing;

    /**
     * Shows the dialog on the UI thread. The listener, if any, is told the dialog id and the index
     * of the pressed button (0 = first). Without an activity nothing is shown.
     */
    public static void show(final int dialogId, final String title, final String message, final String[] buttons, final MessageListener listener) {
        if (!(ExtensionManager.activity instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ExtensionManager.activity;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    String[] labels = (buttons == null || buttons.length == 0) ? new String[]{"OK"} : buttons;
                    builder.setPositiveButton(labels[0], (dialog, which) -> onResult(dialogId, 0, listener));
                    if (labels.length > 1) {
                        builder.setNegativeButton(labels[1], (dialog, which) -> onResult(dialogId, 1, listener));
                    }
                    if (labels.length > 2) {
                        builder.setNeutralButton(labels[2], (dialog, which) -> onResult(dialogId, 2, listener));
                    }
                    isShowing = true;
                    builder.show();
                } catch (Exception e) {
                    isShowing = false;
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onResult(int dialogId, int buttonIndex, MessageListener listener) {
        isShowing = false;
        if (listener != null) {
            listener.onDialogResult(dialogId, buttonIndex);
        }
    }
}
