package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

/** Starts the game on the desktop: a portrait 720x1280 window on GameGDX. */
public class DesktopLauncher {
    public static void main(String[] args) {
        PlatformService.setPlatformUtilities(new PlatformUtilitiesDesktop());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Carrom");
        config.setWindowedMode(720, 1280);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new GameGDX(), config);
        // The window is closed and the game saved (GameGDX.pause). The program ends here: the extensions'
        // executors (ExtensionGDX's, AdManager's download pool) would keep it running.
        System.exit(0);
    }
}
