package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

/**
 * Gives the first view shown after start-up: the blocking splash, which waits for remote config
 * and then opens the carrom menu.
 */
public class GameStart {
    public static GameView createStartView() {
        return new ViewSplashBlocking();
    }
}
