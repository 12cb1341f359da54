package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 526: crate select (one class serves ids 526 to 529). It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewCrateSelect extends PlainGameView {
    public ViewCrateSelect(int viewId) {
        super("ViewCrateSelect");
        this.viewId = viewId;
    }
}
