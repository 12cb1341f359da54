package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * Loads the player's stored data that the views show once the managers are up: the wallet.
 */
public class PlayerDataManager {
    public static void init() {
        PlayerWallet.loadBalances();
    }
}
