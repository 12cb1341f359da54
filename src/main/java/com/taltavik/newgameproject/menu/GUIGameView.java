package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameView;

/**
 * A menu view that hosts screens over its GUI; a screen that closes itself asks the view to clear
 * its current screen.
 */
public abstract class GUIGameView extends GameView {
}
