package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The level-clear screen of the platformer gameplay view, built by the loading screen.
 */
public class ScreenLevelClear extends Screen {

    public ScreenLevelClear(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenLevelClear");
    }
}
