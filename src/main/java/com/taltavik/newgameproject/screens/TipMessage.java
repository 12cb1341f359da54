/*
 * Holds a tip's text lines, font and position. releaseResources frees the position behind a
 * re-entry guard, while deallocate only drops the references.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

public class TipMessage {
    public String[][] messageLines;
    public GameFont font;
    public Point position;
    public boolean disposing;

    public void releaseResources() {

        if (disposing) {
            return;
        }
        disposing = true;
        messageLines = null;
        if (position != null) position.releaseResources();
        position = null;
        disposing = false;
    }

    public void deallocate() {
        messageLines = null;
        font = null;
        position = null;
    }
}
