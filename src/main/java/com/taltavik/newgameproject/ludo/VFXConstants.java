package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

/**
 * Animation ids are resolved once, from their names, when the class loads.
 */
public class VFXConstants {
    public static final int arrowId = PlatformService.getAnimationId("arrow");
    public static final int arrowDownId = PlatformService.getAnimationId("arrowDown");
    public static final int killId = PlatformService.getAnimationId("kill");
}
