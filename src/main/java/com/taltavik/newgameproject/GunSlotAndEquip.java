package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * The gun equipped in the player's slot, kept in storage under "EQUIPPED_GUN".
 */
public class GunSlotAndEquip {
    public static String equippedGun;

    public static void init() {
        equippedGun = Storage.getString("EQUIPPED_GUN", null);
    }

    /**
     * A player who has never equipped a gun gets the default one.
     */
    public static void postInit() {
        if (equippedGun == null) {
            equippedGun = "default";
            Storage.putString("EQUIPPED_GUN", equippedGun);
        }
    }
}
