package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * The in-app purchase buttons of a scrolling shop list share one skeleton.
 */
public class IAPGUIButtonScrollable {
    public static SkeletonResources sharedSkeleton;
}
