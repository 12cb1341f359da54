package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

/**
 * The lucky-shot rewards: for the free lucky shot ("normal") and for golden shots ("golden"),
 * one amount and one type ("coins" or "gems") per target ring, index 0 small, 1 medium, 2 big.
 * Read from the remote config's "luckyShotRewards" when present, else from
 * jsonFiles/carrom/luckyShotRewards.json, which also gives the free-shot timer hours and the
 * gem price of three golden shots. A ring's golden reward is collected once; the collected flags
 * are saved and cleared by resetRewards.
 */
public class LuckyShotRewards {
    public static final int REWARD_COUNT = 3;

    public static boolean loaded;
    public static int timerHours = 8;
    public static int goldenShotPrice = 30;
    public static ArrayList normalRewardAmounts = new ArrayList();
    public static ArrayList normalRewardTypes = new ArrayList();
    public static ArrayList goldenRewardAmounts = new ArrayList();
    public static ArrayList goldenRewardTypes = new ArrayList();
    public static JsonValue rewardsJson;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void loadRewards() {
        try {
            RemoteConfigReader.loadLuckyShotRewards();
            rewardsJson = RemoteConfigReader.luckyShotRewardsJson;
            if (rewardsJson == null) {
                rewardsJson = new JsonReader().parse(LoadResources.readTextFile("jsonFiles/carrom/luckyShotRewards.json"));
            }
            timerHours = rewardsJson.getInt("timerHours", timerHours);
            goldenShotPrice = rewardsJson.getInt("goldenShotPrice", goldenShotPrice);
            initNormalRewards();
            initGoldenRewards();
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initNormalRewards() {
        if (!loaded && rewardsJson == null) {
            loadRewards();
            return;
        }
        readRewards(rewardsJson.get("normal"), normalRewardAmounts, normalRewardTypes);
    }

    public static void initGoldenRewards() {
        if (!loaded && rewardsJson == null) {
            loadRewards();
            return;
        }
        readRewards(rewardsJson.get("golden"), goldenRewardAmounts, goldenRewardTypes);
    }

    /**
     * The golden table is the one shown for the free lucky shot's menu card.
     */
    public static void selectGoldenRewards() {
        initGoldenRewards();
    }

    public static void readRewards(JsonValue list, ArrayList amounts, ArrayList types) {
        amounts.clear();
        types.clear();
        for (int i = 0; list != null && i < list.size; i++) {
            JsonValue reward = list.get(i);
            amounts.add(reward.getInt("amount"));
            types.add(reward.getString("type", "coins"));
        }
    }

    public static int getTimerHours() {
        return timerHours;
    }

    /**
     * Gems for three golden shots.
     */
    public static int getGoldenShotPrice() {
        return goldenShotPrice;
    }

    public static String getShotPriceText() {
        return "" + goldenShotPrice;
    }

    public static String getRewardText() {
        return "3 Golden Shots for " + goldenShotPrice + " Gems";
    }

    public static boolean isRewardCollected(int index) {
        return Storage.getString("luckyShotCollected" + index, "false").equals("true");
    }

    public static void setRewardCollected(int index) {
        Storage.putString("luckyShotCollected" + index, "true");
    }

    /**
     * True once every ring's golden reward has been collected.
     */
    public static boolean isClaimed() {
        for (int i = 0; i < REWARD_COUNT; i++) {
            if (!isRewardCollected(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A fully collected board starts over with a new layout.
     */
    public static boolean shouldReset() {
        return isClaimed();
    }

    public static void resetRewards() {
        for (int i = 0; i < REWARD_COUNT; i++) {
            Storage.putString("luckyShotCollected" + i, "false");
        }
    }

    /**
     * Shows each ring's reward icon: attachment "rewardIcon1".."rewardIcon3" gets the type's
     * image ("coins" or "gems").
     */
    public static void applyRewardAttachments(ArrayList types, SpineSkeleton skeleton) {
        for (int i = 0; i < types.size(); i++) {
            skeleton.skeleton.setAttachment("rewardIcon" + (i + 1), (String) types.get(i));
        }
    }
}
