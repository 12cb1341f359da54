package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Game-wide constants; the coin limits may be replaced from remote config.
 */
public class Constants {
    /**
     * Request code of the dialog that confirms buying a product; its first result is the product
     * id.
     */
    public static final int PURCHASE_CONFIRM_DIALOG = 2007;

    /**
     * Most coins a "recover lost coins" reward gives back.
     */
    public static int maxCoinsOnRecoverLostCoins = 2000;
    /**
     * Most coins a "double coins" reward may double.
     */
    public static int maxCoinsOnDoubleCoins = 2000;

    public static class SOUND {
        public static final int VICTORY = 368;
    }

    /**
     * Animation ids of the pause skeleton (BitmapCacher.pauseScreenSkeleton) used by the
     * control-layout screen.
     */
    public static class pauseAnimConstants {
        public static final int enter = PlatformService.stringToId("enter");
        public static final int enterFromPause = PlatformService.stringToId("enterFromPause");
        public static final int idle = PlatformService.stringToId("idle");
        public static final int exit = PlatformService.stringToId("exit");
        public static final int button1Click = PlatformService.stringToId("button1Click");
        public static final int button2Click = PlatformService.stringToId("button2Click");
        public static final int customClick = PlatformService.stringToId("customClick");
    }
}
