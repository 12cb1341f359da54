package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;

/**
 * Assets shared by the GUI views. The font is the game's white font, so init must run after
 * Game.loadFonts.
 */
public class GuiViewAssetCacher {

    public static GameFont gameFont;

    public static void init() {
        gameFont = Game.carromWhiteFont;
    }
}
