package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Takes the place of the Android host on the desktop, where no ExtensionManager start runs and no
 * panel configuration arrives from a server.
 */
public class DesktopStub {
    /**
     * What the Android start (ExtensionManager.initialize) would have set up: the empty ids
     * dictionary, the loading status, the ad executors, and remote config from its defaults. That
     * starts with the first frame, once the start view has registered as its listener, and runs in
     * the background.
     */
    public static void init() {
        if (ExtensionManager.idsDictionary == null)
            ExtensionManager.idsDictionary = new DictionaryKeyValue();
        ExtensionManager.loadingStatus = "desktop";
        AdManager.createExecutors();
        ExtensionGDX.queueRunnable(() -> ExtensionGDX.runInBackground(RemoteConfigManager::initOnline));
    }

    /** The panels shipped with the extension layer: the status line. */
    public static void loadFallbackPanels() {
        PanelManager.getInstance().addPanel(PanelManager.statusPanel);
    }
}
