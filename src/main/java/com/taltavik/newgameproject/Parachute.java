package com.taltavik.newgameproject;

import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * The parachute of another version of the game; BitmapCacher releases its shared skeleton.
 */
public class Parachute {
    public static SkeletonResources skeletonResources;
}
