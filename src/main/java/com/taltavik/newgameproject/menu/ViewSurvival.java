package com.taltavik.newgameproject.menu;

/**
 * View 514: survival mode. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewSurvival extends PlainGameView {
    /**
     * Set before the view is built when a new survival game starts.
     */
    public static boolean isNewGame = false;

    public ViewSurvival() {
        super("ViewSurvival");
        viewId = 514;
    }
}
