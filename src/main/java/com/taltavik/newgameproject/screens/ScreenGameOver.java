package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The game-over screen of the platformer gameplay view, built by the loading screen.
 */
public class ScreenGameOver extends Screen {

    public ScreenGameOver(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenGameOver");
    }
}
