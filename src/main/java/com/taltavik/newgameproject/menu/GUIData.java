package com.taltavik.newgameproject.menu;

import com.taltavik.platform.Bitmap;

/**
 * The small icons the GUI shows next to values (currencies, time), one image each under
 * Images/GUI/Icons/.
 */
public class GUIData {
    public static Bitmap getIcon(String name) {
        return new Bitmap("Images/GUI/Icons/" + name + ".png");
    }
}
