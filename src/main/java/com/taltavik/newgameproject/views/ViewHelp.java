package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 504: help. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewHelp extends PlainGameView {
    public ViewHelp() {
        super("ViewHelp");
        viewId = 504;
    }
}
