package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The decoration-animation screen of the platformer gameplay view, which the loading screen hands over to.
 */
public class ScreenDecorationAnim extends Screen {

    public ScreenDecorationAnim(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenDecorationAnim");
    }
}
