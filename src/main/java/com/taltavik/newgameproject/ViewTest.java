package com.taltavik.newgameproject;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 9999: test view. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewTest extends PlainGameView {
    public ViewTest() {
        super("ViewTest");
        viewId = 9999;
    }
}
