package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * One AI profile parsed from a JSON entry. Most values are "min-max" strings.
 */
public class CarromAIProfilesInfo {
    /**
     * Shared by all lookups and null until parseProfiles runs.
     */
    public static DictionaryKeyValue profiles;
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

    //Stats
    public int ranksMin, ranksMax;
    public int gamesWonMin, gamesWonMax;
    public int winRateMin, winRateMax;
    public int winStreakMin, winStreakMax;
    public int bestWinStreakMin, bestWinStreakMax;
    public int coinsMin, coinsMax;

    public CarromAIProfilesInfo(JsonValue js) {
        this.name = js.f;
        // Any name containing "tutorial", in any letter case, marks a tutorial profile.
        this.isTutorial = this.name.toLowerCase().contains("tutorial");
        // Ranges are split on "-", so bounds must be non-negative. Example: "0.2-0.6" gives 0.2
        // and 0.6.
        this.potStrikerProbMin = Float.parseFloat(js.o("potStrikerProbability").k().split("-")[0]);
        this.potStrikerProbMax = Float.parseFloat(js.o("potStrikerProbability").k().split("-")[1]);
        this.potOpponentProbMin = Float.parseFloat(js.o("potOpponentTokenProbability").k().split("-")[0]);
        this.potOpponentProbMax = Float.parseFloat(js.o("potOpponentTokenProbability").k().split("-")[1]);
        this.angleVariationProbMin = Float.parseFloat(js.o("angleVariationProbability").k().split("-")[0]);
        this.angleVariationProbMax = Float.parseFloat(js.o("angleVariationProbability").k().split("-")[1]);
        this.angleVariationRangeMin = Float.parseFloat(js.o("angleVariationRange").k().split("-")[0]);
        this.angleVariationRangeMax = Float.parseFloat(js.o("angleVariationRange").k().split("-")[1]);
        this.forceVariationProbMin = Float.parseFloat(js.o("forceVariationProbability").k().split("-")[0]);
        this.forceVariationProbMax = Float.parseFloat(js.o("forceVariationProbability").k().split("-")[1]);
        this.forceVariationRangeMin = Float.parseFloat(js.o("forceVariationRange").k().split("-")[0]);
        this.forceVariationRangeMax = Float.parseFloat(js.o("forceVariationRange").k().split("-")[1]);
        this.backToBackMin = Integer.parseInt(js.o("backToBack").k().split("-")[0]);
        this.backToBackMax = Integer.parseInt(js.o("backToBack").k().split("-")[1]);
        this.timeToTakeMin = Float.parseFloat(js.o("timeToTake").k().split("-")[0]);
        this.timeToTakeMax = Float.parseFloat(js.o("timeToTake").k().split("-")[1]);
        // indirectShot and wrongAngleProbability are optional. When absent they stay false and 0.
        if (js.C("indirectShot")) {
            this.indirectShot = js.o("indirectShot").a();
        }
        this.betterChoiceProbMin = Float.parseFloat(js.o("betterChoiceOfToken").k().split("-")[0]);
        this.betterChoiceProbMax = Float.parseFloat(js.o("betterChoiceOfToken").k().split("-")[1]);
        this.noPlayProbMin = Float.parseFloat(js.o("noPlayProbability").k().split("-")[0]);
        this.noPlayProbMax = Float.parseFloat(js.o("noPlayProbability").k().split("-")[1]);
        if (js.C("wrongAngleProbability")) {
            this.wrongAngleProbMin = Float.parseFloat(js.o("wrongAngleProbability").k().split("-")[0]);
            this.wrongAngleProbMax = Float.parseFloat(js.o("wrongAngleProbability").k().split("-")[1]);
        }
        
        // Skins are comma separated, and a single value becomes a one-element array. Spaces are
        // kept here and trimmed in CarromAIBehaviour.
        String s = js.o("strikerSkin").k();
        if (s.contains(",")) {
            this.strikerSkins = s.split(",");
        } else {
            this.strikerSkins = new String[]{s};
        }
        this.ranksMin = Integer.parseInt(js.o("ranks").k().split("-")[0]);
        this.ranksMax = Integer.parseInt(js.o("ranks").k().split("-")[1]);
        this.gamesWonMin = Integer.parseInt(js.o("gamesWon").k().split("-")[0]);
        this.gamesWonMax = Integer.parseInt(js.o("gamesWon").k().split("-")[1]);
        this.winRateMin = Integer.parseInt(js.o("winRate").k().split("-")[0]);
        this.winRateMax = Integer.parseInt(js.o("winRate").k().split("-")[1]);
        this.winStreakMin = Integer.parseInt(js.o("winStreak").k().split("-")[0]);
        this.winStreakMax = Integer.parseInt(js.o("winStreak").k().split("-")[1]);
        this.bestWinStreakMin = Integer.parseInt(js.o("bestWinStreak").k().split("-")[0]);
        this.bestWinStreakMax = Integer.parseInt(js.o("bestWinStreak").k().split("-")[1]);
        this.coinsMin = Integer.parseInt(js.o("coins").k().split("-")[0]);
        this.coinsMax = Integer.parseInt(js.o("coins").k().split("-")[1]);
    }

    /**
     * Unknown names log an error and fall back to the first entry of getKeys(). With no profiles
     * loaded, index 0 throws.
     */
    public static CarromAIProfilesInfo getProfile(String name) {
        if (profiles.get(name) == null) {
            PlatformService.logMessage("error", "AI PROFILE NOT FOUND: " + name);
            name = (String) profiles.getKeys()[0];
            return (CarromAIProfilesInfo) profiles.get(name);
        }
        return (CarromAIProfilesInfo) profiles.get(name);
    }

    /**
     * No filter is applied, so tutorial profiles can be returned too.
     */
    public static CarromAIProfilesInfo getRandomProfile() {
        Object[] keys = profiles.getKeys();
        Object key = keys[PlatformService.randomIndex(keys.length)];
        return (CarromAIProfilesInfo) profiles.get((String) key);
    }

    public static void loadProfiles() {
        JsonReader reader = new JsonReader();
        JsonValue js = reader.a(AssetsBundleManager.resolveBundleFile("jsonFiles/carrom/carromAIProfiles.json"));
        parseProfiles(js.o("carromAIProfiles"));
    }

    public static void parseProfiles(JsonValue js) {
        // Built in a local map and published only at the end, so a parse failure leaves the
        // previous profiles in place.
        DictionaryKeyValue profiles = new DictionaryKeyValue();
        for (int i = 0; i < js.k; i++) {
            JsonValue aiProfile = js.n(i);
            profiles.put(aiProfile.f, new CarromAIProfilesInfo(aiProfile));
        }
        CarromAIProfilesInfo.profiles = profiles;
    }

    /**
     * Stat ranges pass max + 1, the same pattern as backToBack.
     */
    public int randomBestWinStreak() {
        return PlatformService.randomInRange(this.bestWinStreakMin, this.bestWinStreakMax + 1);
    }

    public int randomCoins() {
        return PlatformService.randomInRange(this.coinsMin, this.coinsMax + 1);
    }

    public int randomGamesWon() {
        return PlatformService.randomInRange(this.gamesWonMin, this.gamesWonMax + 1);
    }

    public int randomRanks() {
        return PlatformService.randomInRange(this.ranksMin, this.ranksMax + 1);
    }

    public int randomWinRate() {
        return PlatformService.randomInRange(this.winRateMin, this.winRateMax + 1);
    }

    public int randomWinStreak() {
        return PlatformService.randomInRange(this.winStreakMin, this.winStreakMax + 1);
    }
}
