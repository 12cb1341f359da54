/*
 * Loads named luck profiles from the "AI" and "player" sections of a JSON object, reading the
 * bundled file when none is passed, into two dictionaries. Lookups return the stored instance, so
 * every caller using the same name shares its phase and streak state. Null or unknown names fall
 * back to one shared default profile. load must run before any lookup, because the dictionaries
 * stay null until then.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONObject;

public class LuckProfileManager {
    public static DictionaryKeyValue aiProfiles;
    public static DictionaryKeyValue playerProfiles;
    public static LuckProfile defaultProfile;

    public static LuckProfile getAiProfile(String profileName) {
        if (profileName != null && aiProfiles.get(profileName) != null) {
            return ((LuckProfile) aiProfiles.get(profileName));
        }

        return defaultProfile;
    }

    public static LuckProfile getPlayerProfile(String profileName) {
        if (profileName != null && playerProfiles.get(profileName) != null) {
            return ((LuckProfile) playerProfiles.get(profileName));
        }

        return defaultProfile;
    }

    public static void load(JSONObject json) {
        try {
            aiProfiles = new DictionaryKeyValue();
            playerProfiles = new DictionaryKeyValue();
            defaultProfile = new LuckProfile();

            if (json == null){
                String jsonString = LoadResources.readTextFile("jsonFiles/ludo/luckProfiles.json");
                json = new JSONObject(jsonString);
            }

            JSONObject importedData = json.getJSONObject("AI");

            Iterator<String> keys = importedData.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject profileData = importedData.getJSONObject(key);
                LuckProfile profile = new LuckProfile(key, profileData);
                aiProfiles.put(key, profile);
            }

            importedData = json.getJSONObject("player");

            keys = importedData.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject profileData = importedData.getJSONObject(key);
                LuckProfile profile = new LuckProfile(key, profileData);
                playerProfiles.put(key, profile);
            }

        } catch (Exception e) {
            aiProfiles.clear();
            playerProfiles.clear();
            e.printStackTrace();
        }

        Debug.log("Loaded Profiles");
    }
}
