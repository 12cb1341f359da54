package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 502: credits. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewCredits extends PlainGameView {
    public ViewCredits() {
        super("ViewCredits");
        viewId = 502;
    }
}
