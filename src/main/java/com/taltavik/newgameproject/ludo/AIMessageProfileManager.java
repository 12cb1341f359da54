package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The computer players' chat profiles, by name, read from jsonFiles/ludo/aiMessageProfiles.json or
 * from the remote config's copy of it.
 */
public class AIMessageProfileManager {
    public static ArrayList<AIMessageProfile> profiles = new ArrayList<>();

    /**
     * json null reads the bundled file. Each top-level key is a profile name.
     */
    public static void load(JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject(LoadResources.readTextFile("jsonFiles/ludo/aiMessageProfiles.json"));
            }
            ArrayList<AIMessageProfile> loaded = new ArrayList<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                loaded.add(new AIMessageProfile(name, json.getJSONObject(name)));
            }
            profiles = loaded;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AIMessageProfile getProfileByName(String name) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).name.equals(name)) {
                return profiles.get(i);
            }
        }
        return null;
    }

    /**
     * Picks for a match the profile used least so far; among equally used ones at random. null
     * when no profiles are loaded.
     */
    public static AIMessageProfile getProfileForMatch(int playerCount) {
        ArrayList<AIMessageProfile> leastUsed = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++) {
            AIMessageProfile profile = profiles.get(i);
            if (leastUsed.isEmpty() || profile.usageCount < leastUsed.get(0).usageCount) {
                leastUsed.clear();
                leastUsed.add(profile);
            } else if (profile.usageCount == leastUsed.get(0).usageCount) {
                leastUsed.add(profile);
            }
        }
        if (leastUsed.isEmpty()) {
            return null;
        }
        return leastUsed.get(PlatformService.randomIndex(leastUsed.size()));
    }
}
