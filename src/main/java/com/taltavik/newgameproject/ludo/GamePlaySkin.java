/*
 * A skin record whose unlock flag and ad-watch count are kept in Storage under keys built from its
 * id. Selecting a skin with mode 2 equips it as the dice skin, and any other mode equips it as the
 * board skin.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.Storage;

public class GamePlaySkin {
    public String displayName;
    public int mode;
    public String  id;
    public int stage;
    public  int adsWatched;
    public  int cost;
    public boolean unlocked;
    public boolean available;

    public GamePlaySkin(String id, String displayName, int stage, int mode, int cost, boolean available) {
        this.available = available;
        this.displayName = displayName;
        this.mode = mode;
        this.id = id;
        this.stage = stage;

        String def = "0";
        // The count is read from "<id>_adsWatched" with a default of 0, and saveAdsWatched writes
        // it back under the same key.
        adsWatched  = Integer.parseInt(Storage.getString(id+"_adsWatched", def));

        this.cost = cost;

        unlocked  = Boolean.parseBoolean(Storage.getString("isUnlocked_"+id, "false"));
        // The "default" skin is unlocked on every construction, and the flag is written to
        // Storage.
        if (id.equals("default")) unlock();

        // A mode-3 skin with zero cost and stage 0 is unlocked in memory only, so refreshUnlocked
        // would clear it again unless Storage holds "true".
        if(mode == 3 && cost == 0 && stage == 0) unlocked = true;

    }
    /**
     * Re-reads the stored flag, which discards any lock or markUnlocked change made only in
     * memory.
     */
    public void refreshUnlocked()
    {
        unlocked  = Boolean.parseBoolean(Storage.getString("isUnlocked_"+id, "false"));
    }

    public void select(){
        if(mode == 2)
            PlayerDataCarromGame.setEquippedDiceSkin(id);
        else

        {
            PlayerDataCarromGame.equipBoardSkin(id);

            // Equipping the "fort" board skin also triggers the free-skin unlock.
            if(id.equals("fort"))
                PlayerDataCarromGame.unlockFreeSkin();

        }
    }

    public boolean isUnlocked() {
     return unlocked;
    }

    public void lock() {
     unlocked = false;

    }

    public void saveAdsWatched() {

        {
            Storage.putString(id+"_adsWatched", ""+adsWatched);
        }
    }

    public void unlock()
    {
        unlocked = true;
        Storage.putString("isUnlocked_"+id, "true");
    }

    /**
     * Unlike unlock, this sets the flag without writing it to Storage.
     */
    public void markUnlocked() {
        unlocked = true;
    }

    @Override
    public String toString() {
        return "GamePlaySkin{" + "displayName='" + displayName + '\'' +", ID='" + id + '\'' +  '}';
    }
}
