package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 525: crate opening. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewOpenCrate extends PlainGameView {
    public ViewOpenCrate() {
        super("ViewOpenCrate");
        viewId = 525;
    }
}
