package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The reset screen of the platformer gameplay view, built by the loading screen.
 */
public class ScreenReset extends Screen {

    public ScreenReset(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenReset");
    }
}
