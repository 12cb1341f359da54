package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Splatter marks that stay on a map after a hit. reset removes all of them.
 */
public class BloodSplatter {

    public static ArrayList<Point> splats = new ArrayList<>();

    public static void reset() {
        splats.clear();
    }
}
