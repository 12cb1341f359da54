package com.taltavik.gamemanager;

/**
 * The element that keyboard or controller navigation has selected, if any. init forgets it.
 */
public class Selector {

    public static Object selected;

    public static void init() {
        selected = null;
    }
}
