package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Takes the place of the Android host on the desktop, where no ExtensionManager start runs and no
 * panel configuration arrives from a server.
 */
public class DesktopStub {
    /** The empty ids dictionary and the loading status the Android start would have set. */
    public static void init() {
        if (ExtensionManager.idsDictionary == null)
            ExtensionManager.idsDictionary = new DictionaryKeyValue();
        ExtensionManager.loadingStatus = "desktop";
    }

    /** The panels shipped with the extension layer: the status line. */
    public static void loadFallbackPanels() {
        PanelManager.getInstance().addPanel(PanelManager.statusPanel);
    }
}
