package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Game;

import java.util.ArrayList;

/**
 * The ids of the views the player came from, most recent last, at most Game.maxHistorySize of
 * them. Returning to a view in the history drops it and everything entered after it.
 */
public class StackOfViewsEntered {
    public static ArrayList<Integer> viewIds = new ArrayList<>();

    public static void reset() {
        viewIds.clear();
    }

    public static void push(int fromViewId, int toViewId) {
        int index = viewIds.lastIndexOf(toViewId);
        if (index >= 0) {
            while (viewIds.size() > index) {
                viewIds.remove(viewIds.size() - 1);
            }
            return;
        }
        viewIds.add(fromViewId);
        if (viewIds.size() > Game.maxHistorySize) {
            viewIds.remove(0);
        }
    }
}
