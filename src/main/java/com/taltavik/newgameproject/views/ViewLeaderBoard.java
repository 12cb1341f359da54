package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 531: leaderboard. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewLeaderBoard extends PlainGameView {
    public ViewLeaderBoard() {
        super("ViewLeaderBoard");
        viewId = 531;
    }
}
