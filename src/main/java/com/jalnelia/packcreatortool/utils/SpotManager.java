/*
 * Keeps static lists of spot names, built-in defaults plus custom names read from the customSpots
 * array in iap_tool_config.json, and merges them for callers.
 */
package com.jalnelia.packcreatortool.utils;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotManager {
    public static ArrayList customSpots;
    public static ArrayList allSpots;

    public static final String[] defaultSpots = { "menu", "level_select", "character_select", "level_pause", "level_complete", "level_over", "save_me", "shop", "gameplay" };

    public static String[] getAllSpots() {
        ArrayList temp = new ArrayList();
        // Defaults come first, then custom names, with duplicates kept; loadSpots must run first,
        // since both lists start null.
        temp.addAll(allSpots); temp.addAll(customSpots);
        return (String[])temp.toArray(new String[temp.size()]);
    }

    public static void loadSpots() {
        try {
            // Recreated on each call, so reloading never duplicates entries; a failed read leaves
            // customSpots empty or partly filled.
            customSpots = new ArrayList();
            allSpots = new ArrayList();

            final String configFile = Gdx.files.internal("iap_tool_config.json").readString();
            final JSONObject root = new JSONObject(configFile);

            final JSONArray customSpotsArray = root.getJSONArray("customSpots");
            for (int i = 0; i < customSpotsArray.length(); i++) {
                String spot = customSpotsArray.getString(i);
                customSpots.add(spot);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try so defaults load even when the config is missing or malformed.
        Collections.addAll(allSpots, defaultSpots);
    }
}
