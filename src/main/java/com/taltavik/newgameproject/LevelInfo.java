package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One skill-shot level, and statically the level list (jsonFiles/carrom/levels.json), the current
 * level and the player's progress: the highest unlocked level (1-based) and the stars per level,
 * kept in storage.
 */
public class LevelInfo {
    public static ArrayList<LevelInfo> levels;
    public static LevelInfo currentLevel;
    public static int unlockedLevel = 1;

    public int levelIndex;
    public String levelId;
    public String levelName;
    public float timeLimit;
    public int moves;
    public float winPercent;
    /**
     * Percentage of the target still undone (Float) → power-up hinted at that point (String).
     */
    public DictionaryKeyValue powerUpHints;
    public int saveMeCount;
    public String musicPath;

    public static void loadLevels() {
        if (levels != null) {
            return;
        }
        levels = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(LoadResources.readTextFile("jsonFiles/carrom/levels.json")).getJSONArray("levels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.getJSONObject(i);
                LevelInfo level = new LevelInfo();
                level.levelIndex = i;
                level.levelId = data.getString("id");
                level.levelName = data.getString("name");
                level.timeLimit = (float) data.getDouble("timeLimit");
                level.moves = data.getInt("moves");
                level.winPercent = (float) data.getDouble("winPercent");
                level.saveMeCount = data.optInt("saveMeCount", 0);
                level.musicPath = data.getString("music");
                level.powerUpHints = new DictionaryKeyValue();
                JSONObject hints = data.getJSONObject("powerUpHints");
                Iterator<String> keys = hints.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    level.powerUpHints.put(Float.valueOf(Float.parseFloat(key)), hints.getString(key));
                }
                levels.add(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadProgress() {
        unlockedLevel = Integer.parseInt(Storage.getString("UNLOCKED_LEVEL", "1"));
    }

    /**
     * Makes the highest unlocked level the current one, as the level map opens on it.
     */
    public static void prepareLevelSelect() {
        setCurrentLevel(unlockedLevel - 1);
    }

    public static LevelInfo getCurrentLevel() {
        return currentLevel;
    }

    /**
     * index is 0-based: level 1 is index 0.
     */
    public static void setCurrentLevel(int index) {
        loadLevels();
        currentLevel = levels.get(index);
    }

    /**
     * levelNumber is 1-based.
     */
    public static void setLevel(int levelNumber) {
        setCurrentLevel(levelNumber - 1);
    }

    public static int getUnlockedLevel() {
        return unlockedLevel;
    }

    /**
     * Unlocks the level after the current one, if it is not unlocked yet.
     */
    public static void unlockNextLevel() {
        int next = currentLevel.levelIndex + 2;
        if (next > unlockedLevel && next <= levels.size()) {
            unlockedLevel = next;
            Storage.putString("UNLOCKED_LEVEL", "" + unlockedLevel);
        }
    }

    /**
     * Keeps the best star count of the current level.
     */
    public static void setStars(int stars) {
        int levelNumber = currentLevel.levelIndex + 1;
        if (stars > getStars(levelNumber)) {
            Storage.putString("LEVEL_STARS_" + levelNumber, "" + stars);
        }
    }

    public static int getStars(int levelNumber) {
        return Integer.parseInt(Storage.getString("LEVEL_STARS_" + levelNumber, "0"));
    }

    /**
     * Marks the level with the given 0-based index as completed.
     */
    public static void completeLevel(int index) {
        Storage.putString("LEVEL_COMPLETED_" + (index + 1), "true");
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getLevelNumber() {
        return levelIndex + 1;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public float getTimeLimit() {
        return timeLimit;
    }

    public int getMoves() {
        return moves;
    }

    public float getWinPercent() {
        return winPercent;
    }

    public DictionaryKeyValue getPowerUpHints() {
        return powerUpHints;
    }

    public int getSaveMeCount() {
        return saveMeCount;
    }
}
