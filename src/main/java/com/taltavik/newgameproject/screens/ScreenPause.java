package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * The pause screen of the platformer gameplay view. Its sub-screens (control layout) set
 * returnedFromSubScreen before making it active again; the next entry takes that flag and clears it.
 */
public class ScreenPause extends Screen {

    public static boolean returnedFromSubScreen;

    /**
     * Whether the current entry came back from a sub-screen rather than from the gameplay.
     */
    public boolean enteredFromSubScreen;

    public ScreenPause(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenPause");
    }

    @Override
    public void onEnter() {
        enteredFromSubScreen = returnedFromSubScreen;
        returnedFromSubScreen = false;
    }
}
