package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 524: gun try-out. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewGunTry extends PlainGameView {
    public ViewGunTry() {
        super("ViewGunTry");
        viewId = 524;
    }
}
