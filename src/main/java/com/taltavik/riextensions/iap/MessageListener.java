package com.taltavik.riextensions.iap;

/**
 * Told the answer to a dialog the purchase wrapper showed (IAP.showDialog, IAP.setListener).
 */
public interface MessageListener {

    default void onDialogResult(int dialogId, int buttonIndex) {
    }
}
