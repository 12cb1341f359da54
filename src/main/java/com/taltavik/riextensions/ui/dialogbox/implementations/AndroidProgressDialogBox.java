package com.taltavik.riextensions.ui.dialogbox.implementations;

/**
 * Progress dialog of the extensions.
 */
public class AndroidProgressDialogBox {

    /**
     * Told which button of a dialog was pressed, with the texts typed into its fields.
     */
    public interface AndroidProgessListener {
        void onDialogResult(int dialogId, int buttonIndex, String[] textInputs);
    }
}
