package com.taltavik.newgameproject;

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
}
