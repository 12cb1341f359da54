package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog the game shows for the extension layer.
 */
public class DialogBoxButtonInfo {
    public final String label;

    public DialogBoxButtonInfo(String label) {
        this.label = label;
    }
}
