package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The fade-out screen of the platformer gameplay view, built by the loading screen.
 */
public class ScreenFadeOut extends Screen {

    public ScreenFadeOut(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenFadeOut");
    }
}
