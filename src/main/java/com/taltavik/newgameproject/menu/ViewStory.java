package com.taltavik.newgameproject.menu;

/**
 * View 506: the story shown before a level. It belongs to another version of the game; nothing on
 * the carrom menu leads here. One instance is shared and reused.
 */
public class ViewStory extends PlainGameView {
    public static ViewStory instance;

    public static ViewStory getInstance() {
        if (instance == null) {
            instance = new ViewStory();
        }
        return instance;
    }

    public ViewStory() {
        super("ViewStory");
        viewId = 506;
    }
}
