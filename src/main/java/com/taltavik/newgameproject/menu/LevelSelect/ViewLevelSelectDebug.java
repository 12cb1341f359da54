package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 505: debug level select (used instead of ViewLevelSelect when Game.isDebugLevelSelect is set). It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewLevelSelectDebug extends PlainGameView {
    public ViewLevelSelectDebug() {
        super("ViewLevelSelectDebug");
        viewId = 505;
    }
}
