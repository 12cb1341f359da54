/*
 * Holds ids resolved once from names via PlatformService.stringToId, so the names can be compared
 * as int keys.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

public class VFXConstants {
    public static final int arrowId = PlatformService.stringToId("arrow");
    public static final int arrowDownId = PlatformService.stringToId("arrowDown");
    public static final int killId = PlatformService.stringToId("kill");
}
