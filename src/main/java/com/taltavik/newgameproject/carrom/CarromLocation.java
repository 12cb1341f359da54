/*
 * Builds carrom room definitions from a JSON asset into the shared static locations list.
 * loadLocations reads the bundle file's "locations" array and hands it to parseLocations.
 * parseLocations builds each entry into a temporary list. It replaces the shared list only when at
 * least one entry was parsed, so an empty array keeps the rooms already loaded.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.ArrayList;

public class CarromLocation
{

    public static ArrayList locations;

    public int levelId;
    public String animName;

    public int entryFee;

    public int minReward;
    public int maxReward;

    public float minRange, maxRange;

    public int minPlayers;    // Lower bound of the players-online range
    public int maxPlayers;    // Upper bound of the players-online range
    public int puckCount;    // Number of pucks in this location

    public CarromLocation(JsonValue data)
    {
        // The level id comes from the entry's JSON key, which must be an integer string; otherwise
        // parseInt throws.
        levelId = Integer.parseInt(data.name);
        animName = data.getString("anim");

        // The fee is read from the key spelled "entryFree".
        entryFee = data.getInt("entryFree");

        // "100-500" gives minReward 100 and maxReward 500. A single number such as "200" sets only
        // minReward and leaves maxReward at 0.
        String rewardString = data.getString("reward");
        if (rewardString.contains("-"))
        {
            String[] rewards = rewardString.split("-");
            minReward = Integer.parseInt(rewards[0]);
            maxReward = Integer.parseInt(rewards[1]);
        }
        else
        {
            minReward = Integer.parseInt(rewardString);
        }

        // Both rangeToPlay and playersOnline must hold two values joined by "-"; a single value
        // makes the [1] index throw. The range bounds may be fractional.
        String[] rangeToPlay = data.getString("rangeToPlay").split("-");
        minRange = Float.parseFloat(rangeToPlay[0]);
        maxRange = Float.parseFloat(rangeToPlay[1]);

        String[] playersOnlineString = data.getString("playersOnline").split("-");
        minPlayers = Integer.parseInt(playersOnlineString[0]);
        maxPlayers = Integer.parseInt(playersOnlineString[1]);

        // The "pucks" key is optional and defaults to 6.
        puckCount = data.getInt("pucks", 6);

    }

    /**
     * True when the coins cover this room's entry fee.
     */
    public boolean isAffordable(int coins) {
        return coins >= getEntryFee();
    }

    public static void loadLocations() {
        JsonValue json = new JsonReader().parse(AssetsBundleManager.resolveBundleFile("jsonFiles/carrom/locations.json"));
        JsonValue locationsArray = json.get("locations");
        parseLocations(locationsArray);
    }

    public static void parseLocations(JsonValue locationsArray) {
        // The list is created on the first call, so locations is non-null even when the array is
        // empty. If an entry throws midway, the old list stays in place.
        if (locations == null) locations = new ArrayList<>();
        ArrayList templocations = new ArrayList<>();
        for (int i = 0; i < locationsArray.size; i++) {
            JsonValue data = locationsArray.get(i);
            CarromLocation location = new CarromLocation(data);
            templocations.add(location);
        }
        if (templocations.size() > 0)
            locations = templocations;

    }

    public int getEntryFee()
    {
        return entryFee;
    }

    public boolean isInRange(int rank)
    {
        // An integer rank is compared against float bounds, inclusive at both ends. For example, a
        // range of 1-10 accepts both 1 and 10.
        return rank >= minRange && rank <= maxRange;
    }

    @Override
    public String toString() {
        return "CarromLocation{" +
                "animStr='" + animName + '\'' +
                '}';
    }

}
