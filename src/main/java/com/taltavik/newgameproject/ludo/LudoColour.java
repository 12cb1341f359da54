/*
 * Maps colour indexes 1 to 6 to a new named colour object on each call, and any other index falls
 * back to red.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.gamemanager.ColorRGBA;

public class LudoColour {
    public String name;
    public ColorRGBA color;


    public LudoColour(String name, ColorRGBA color) {
        this.name = name;
        this.color = color;
    }

    public static LudoColour fromIndex(int color) {
        switch (color) {
            case 1:
                return new LudoColour("red", ColorRGBA.RED);
            case 2:
                return new LudoColour("green", ColorRGBA.GREEN);
            case 3:
                return new LudoColour("yellow", ColorRGBA.YELLOW);
            case 4:
                return new LudoColour("blue", ColorRGBA.BLUE);
            case 5:
                return new LudoColour("purple", new ColorRGBA(128, 0, 128, 255));
            case 6:
                return new LudoColour("brown", new ColorRGBA(165, 42, 42, 255));
            default:
                return new LudoColour("red", ColorRGBA.RED);
        }
    }
}
