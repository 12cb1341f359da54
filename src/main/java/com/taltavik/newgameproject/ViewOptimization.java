package com.taltavik.newgameproject;

/**
 * Switches that let a view stop skeletons from being drawn or updated, e.g. while a full-screen
 * overlay hides them.
 */
public class ViewOptimization {
    public static boolean skipRendering = false;
    public static boolean skipUpdate = false;
}
