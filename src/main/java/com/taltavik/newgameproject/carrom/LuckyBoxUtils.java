package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

/**
 * What the lucky-box gifts hold. The table comes from the remote config's "luckyBoxProperties"
 * when present, else from jsonFiles/carrom/luckyBox.json: per reward type ("coins", "gems") a
 * weight and an amount range, the weight of a bomb, and the factor a milestone round multiplies
 * the amounts by. Milestone rounds hold no bomb.
 */
public class LuckyBoxUtils {
    public static String[] rewardTypes = {"coins", "gems"};
    public static int[] rewardWeights = {80, 20};
    public static int[] minAmounts = {50, 1};
    public static int[] maxAmounts = {200, 5};
    public static int bombWeight = 25;
    public static int milestoneFactor = 3;

    public static void initialize() {
        try {
            RemoteConfigReader.loadLuckyBoxProperties();
            JsonValue json = RemoteConfigReader.luckyBoxJson;
            if (json == null) {
                json = new JsonReader().parse(LoadResources.readTextFile("jsonFiles/carrom/luckyBox.json"));
            }
            JsonValue rewards = json.get("rewards");
            if (rewards != null && rewards.size > 0) {
                rewardTypes = new String[rewards.size];
                rewardWeights = new int[rewards.size];
                minAmounts = new int[rewards.size];
                maxAmounts = new int[rewards.size];
                for (int i = 0; i < rewards.size; i++) {
                    JsonValue reward = rewards.get(i);
                    rewardTypes[i] = reward.getString("type");
                    rewardWeights[i] = reward.getInt("weight");
                    minAmounts[i] = reward.getInt("min");
                    maxAmounts[i] = reward.getInt("max");
                }
            }
            bombWeight = json.getInt("bombWeight", bombWeight);
            milestoneFactor = json.getInt("milestoneFactor", milestoneFactor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reward type by weight, or "bomb".
     */
    public static String rollContent(boolean milestone) {
        int total = milestone ? 0 : bombWeight;
        for (int i = 0; i < rewardWeights.length; i++) {
            total += rewardWeights[i];
        }
        int roll = PlatformService.randomIndex(Math.max(1, total));
        for (int i = 0; i < rewardWeights.length; i++) {
            if (roll < rewardWeights[i]) {
                return rewardTypes[i];
            }
            roll -= rewardWeights[i];
        }
        return "bomb";
    }

    public static int rollAmount(String type, boolean milestone) {
        for (int i = 0; i < rewardTypes.length; i++) {
            if (rewardTypes[i].equals(type)) {
                int amount = minAmounts[i] + PlatformService.randomIndex(maxAmounts[i] - minAmounts[i] + 1);
                return milestone ? amount * milestoneFactor : amount;
            }
        }
        return 0;
    }

    /**
     * Pays every collected total (reward type to amount) when the player leaves the lucky box.
     */
    public static void grantRewards(DictionaryKeyValue totals) {
        Iterator keys = totals.keys();
        while (keys.hasNext()) {
            String type = (String) keys.next();
            grantReward(type, (Integer) totals.get(type));
        }
    }

    /**
     * Gems go to currency 0, everything else to coins (currency 1).
     */
    public static void grantReward(String type, int amount) {
        if (type.equals("gems")) {
            PlayerWallet.addCurrency(amount, 0);
            PlayerWallet.trackCurrencySource("luckyBox_Reward", amount, "currencyPremium");
        } else {
            PlayerWallet.addCurrency(amount, 1);
            PlayerWallet.trackCurrencySource("luckyBox_Reward", amount, "currency");
        }
    }
}
