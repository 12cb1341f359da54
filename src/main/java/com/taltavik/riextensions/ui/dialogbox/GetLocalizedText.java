package com.taltavik.riextensions.ui.dialogbox;

/**
 * Gives the text of the player's language for a key, for the dialogs the extensions show.
 */
public interface GetLocalizedText {
    String getLocalizedText(String key, String defaultText);
}
