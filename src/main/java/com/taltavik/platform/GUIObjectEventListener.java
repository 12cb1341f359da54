package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Told when a GUIObject is pressed and when the press is released over it.
 */
public interface GUIObjectEventListener {

    boolean onGUIObjectPressed(GUIObject guiObject);

    boolean onGUIObjectReleased(GUIObject guiObject);
}
