package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 523: controls mapping. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewControlsMapping extends PlainGameView {
    public ViewControlsMapping() {
        super("ViewControlsMapping");
        viewId = 523;
    }
}
