package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 509: character select. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewCharacterSelect extends PlainGameView {
    public ViewCharacterSelect() {
        super("ViewCharacterSelect");
        viewId = 509;
    }
}
