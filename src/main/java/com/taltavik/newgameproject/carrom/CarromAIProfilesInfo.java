/*
 * Parses AI opponent profiles from a JSON asset into a static table keyed by profile name.
 * loadProfiles resolves the file through the bundle manager and passes its "carromAIProfiles" node
 * to parseProfiles, which builds one profile per child and then swaps the static table in a single
 * assignment. Most settings are "min-max" strings split on '-' into two numbers that feed chance
 * and range decisions, and the random* helpers draw stat values from the integer ranges.
 * getProfile and getRandomProfile read the static table, so profiles must be loaded first.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class CarromAIProfilesInfo {
    /**
     * Null until parseProfiles runs; getProfile and getRandomProfile throw NullPointerException
     * before that.
     */
    public static DictionaryKeyValue profiles;
    /**
     * The JSON key of the profile object, which is also its key in profiles.
     */
    public final String name;
    public boolean isTutorial;
    public float potStrikerProbMin;
    public float potStrikerProbMax;
    public float potOpponentProbMin;
    public float potOpponentProbMax;
    public float angleVariationProbMin;
    public float angleVariationProbMax;
    public float angleVariationRangeMin;
    public float angleVariationRangeMax;
    public float forceVariationProbMin;
    public float forceVariationProbMax;
    public float forceVariationRangeMin;
    public float forceVariationRangeMax;
    public int backToBackMin;
    public int backToBackMax;
    public float timeToTakeMin;
    public float timeToTakeMax;
    public boolean indirectShot;
    public float betterChoiceProbMin;
    public float betterChoiceProbMax;
    public float noPlayProbMin;
    public float noPlayProbMax;
    public float wrongAngleProbMin;
    public float wrongAngleProbMax;
    public String[] strikerSkins;
    // optional "humanStartsFirst": the player always takes the first shot against this profile
    public boolean humanStartsFirst;

    //Stats
    public int ranksMin, ranksMax;
    public int gamesWonMin, gamesWonMax;
    public int winRateMin, winRateMax;
    public int winStreakMin, winStreakMax;
    public int bestWinStreakMin, bestWinStreakMax;
    public int coinsMin, coinsMax;

    public CarromAIProfilesInfo(JsonValue js) {
        this.name = js.name;
        // Any name containing "tutorial" in any case counts, e.g. "Tutorial_Easy".
        this.isTutorial = this.name.toLowerCase().contains("tutorial");
        // Splitting on '-' means "0.2-0.5" gives 0.2 and 0.5; a value with no '-' makes index 1
        // throw, and a negative number cannot be written in these fields.
        this.potStrikerProbMin = Float.parseFloat(js.get("potStrikerProbability").asString().split("-")[0]);
        this.potStrikerProbMax = Float.parseFloat(js.get("potStrikerProbability").asString().split("-")[1]);
        this.potOpponentProbMin = Float.parseFloat(js.get("potOpponentTokenProbability").asString().split("-")[0]);
        this.potOpponentProbMax = Float.parseFloat(js.get("potOpponentTokenProbability").asString().split("-")[1]);
        this.angleVariationProbMin = Float.parseFloat(js.get("angleVariationProbability").asString().split("-")[0]);
        this.angleVariationProbMax = Float.parseFloat(js.get("angleVariationProbability").asString().split("-")[1]);
        this.angleVariationRangeMin = Float.parseFloat(js.get("angleVariationRange").asString().split("-")[0]);
        this.angleVariationRangeMax = Float.parseFloat(js.get("angleVariationRange").asString().split("-")[1]);
        this.forceVariationProbMin = Float.parseFloat(js.get("forceVariationProbability").asString().split("-")[0]);
        this.forceVariationProbMax = Float.parseFloat(js.get("forceVariationProbability").asString().split("-")[1]);
        this.forceVariationRangeMin = Float.parseFloat(js.get("forceVariationRange").asString().split("-")[0]);
        this.forceVariationRangeMax = Float.parseFloat(js.get("forceVariationRange").asString().split("-")[1]);
        this.backToBackMin = Integer.parseInt(js.get("backToBack").asString().split("-")[0]);
        this.backToBackMax = Integer.parseInt(js.get("backToBack").asString().split("-")[1]);
        this.timeToTakeMin = Float.parseFloat(js.get("timeToTake").asString().split("-")[0]);
        this.timeToTakeMax = Float.parseFloat(js.get("timeToTake").asString().split("-")[1]);
        // indirectShot is optional and stays false when absent.
        if (js.has("indirectShot")) {
            this.indirectShot = js.get("indirectShot").asBoolean();
        }
        this.betterChoiceProbMin = Float.parseFloat(js.get("betterChoiceOfToken").asString().split("-")[0]);
        this.betterChoiceProbMax = Float.parseFloat(js.get("betterChoiceOfToken").asString().split("-")[1]);
        this.noPlayProbMin = Float.parseFloat(js.get("noPlayProbability").asString().split("-")[0]);
        this.noPlayProbMax = Float.parseFloat(js.get("noPlayProbability").asString().split("-")[1]);
        // wrongAngleProbability is optional; without it both bounds stay 0.
        if (js.has("wrongAngleProbability")) {
            this.wrongAngleProbMin = Float.parseFloat(js.get("wrongAngleProbability").asString().split("-")[0]);
            this.wrongAngleProbMax = Float.parseFloat(js.get("wrongAngleProbability").asString().split("-")[1]);
        }
        
        // A comma list such as "a,b" gives {"a", "b"}; entries are not trimmed here, and
        // CarromAIBehaviour trims the one it picks.
        String s = js.get("strikerSkin").asString();
        if (s.contains(",")) {
            this.strikerSkins = s.split(",");
        } else {
            this.strikerSkins = new String[]{s};
        }
        this.ranksMin = Integer.parseInt(js.get("ranks").asString().split("-")[0]);
        this.ranksMax = Integer.parseInt(js.get("ranks").asString().split("-")[1]);
        this.gamesWonMin = Integer.parseInt(js.get("gamesWon").asString().split("-")[0]);
        this.gamesWonMax = Integer.parseInt(js.get("gamesWon").asString().split("-")[1]);
        this.winRateMin = Integer.parseInt(js.get("winRate").asString().split("-")[0]);
        this.winRateMax = Integer.parseInt(js.get("winRate").asString().split("-")[1]);
        this.winStreakMin = Integer.parseInt(js.get("winStreak").asString().split("-")[0]);
        this.winStreakMax = Integer.parseInt(js.get("winStreak").asString().split("-")[1]);
        this.bestWinStreakMin = Integer.parseInt(js.get("bestWinStreak").asString().split("-")[0]);
        this.bestWinStreakMax = Integer.parseInt(js.get("bestWinStreak").asString().split("-")[1]);
        this.coinsMin = Integer.parseInt(js.get("coins").asString().split("-")[0]);
        this.coinsMax = Integer.parseInt(js.get("coins").asString().split("-")[1]);
        // Optional flag, defaulting to false when the key is missing.
        this.humanStartsFirst = js.getBoolean("humanStartsFirst", false);
    }

    /**
     * Unknown names log an error and fall back to the first entry of getAllKeys(). With no profiles
     * loaded, index 0 throws.
     */
    public static CarromAIProfilesInfo getProfile(String name) {
        if (profiles.get(name) == null) {
            PlatformService.logMessage("error", "AI PROFILE NOT FOUND: " + name);
            name = (String) profiles.getAllKeys()[0];
            return (CarromAIProfilesInfo) profiles.get(name);
        }
        return (CarromAIProfilesInfo) profiles.get(name);
    }

    public static CarromAIProfilesInfo getRandomProfile() {
        Object[] keys = profiles.getAllKeys();
        // Each loaded profile has the same chance of being picked.
        Object key = keys[PlatformService.randomIndex(keys.length)];
        return (CarromAIProfilesInfo) profiles.get((String) key);
    }

    public static void loadProfiles() {
        JsonReader reader = new JsonReader();
        // resolveBundleFile chooses the file handle to read, and parse throws if the JSON is
        // malformed.
        JsonValue js = reader.parse(AssetsBundleManager.resolveBundleFile("jsonFiles/carrom/carromAIProfiles.json"));
        parseProfiles(js.get("carromAIProfiles"));
    }

    public static void parseProfiles(JsonValue js) {
        // Profiles are built into a local table first, so an exception while parsing leaves the
        // previous static table in place.
        DictionaryKeyValue profiles = new DictionaryKeyValue();
        for (int i = 0; i < js.size; i++) {
            JsonValue aiProfile = js.get(i);
            profiles.put(aiProfile.name, new CarromAIProfilesInfo(aiProfile));
        }
        // Replaces the whole table; profiles from any earlier load are dropped.
        CarromAIProfilesInfo.profiles = profiles;
    }

    public int randomBestWinStreak() {
        // Each random* helper passes max + 1 as the upper argument, e.g. "3-7" calls
        // randomIntInRange(3, 8).
        return PlatformService.randomIntInRange(this.bestWinStreakMin, this.bestWinStreakMax + 1);
    }

    public int randomCoins() {
        return PlatformService.randomIntInRange(this.coinsMin, this.coinsMax + 1);
    }

    public int randomGamesWon() {
        return PlatformService.randomIntInRange(this.gamesWonMin, this.gamesWonMax + 1);
    }

    public int randomRanks() {
        return PlatformService.randomIntInRange(this.ranksMin, this.ranksMax + 1);
    }

    public int randomWinRate() {
        return PlatformService.randomIntInRange(this.winRateMin, this.winRateMax + 1);
    }

    public int randomWinStreak() {
        return PlatformService.randomIntInRange(this.winStreakMin, this.winStreakMax + 1);
    }
}
