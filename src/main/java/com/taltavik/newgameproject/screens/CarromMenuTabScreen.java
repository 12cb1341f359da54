package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * A page of the carrom menu's dock (game modes, lucky box, lucky shot). slot is the page's place
 * in the dock; offset slides toward slot minus the selected tab, in page widths, so the selected
 * page sits at 0 and its neighbours off screen to either side.
 */
public abstract class CarromMenuTabScreen extends Screen {
    public int slot;
    public float offset;

    public CarromMenuTabScreen(int screenId, GameView gameView) {
        super(screenId, gameView);
    }

    public CarromMenuTabScreen(int screenId, GameView gameView, String screenName) {
        super(screenId, gameView, screenName);
    }
}
