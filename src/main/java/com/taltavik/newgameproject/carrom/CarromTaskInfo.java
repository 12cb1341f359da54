/*
 * Loads the carrom task list from tasks.json and tracks the current task and its progress, saving
 * the round number, the current task name and the progress through Storage. Tasks run in list
 * order. Advancing past the last task starts a new round, and every target is recomputed from the
 * round number, as are the gem and coin rewards in getRewardsForRound. loadTasks must run before
 * the other static methods, since they read tasks and currentTask. Only one progress value is
 * saved and it belongs to whichever task is current, so switching tasks either resets it or
 * reloads it.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

public class CarromTaskInfo {
    /**
     * Starts at 1 and is saved under tasksRoundNumber; computeTarget and getRewardsForRound use
     * the base values in round 1.
     */
    public static int roundNumber = 1;
    public static ArrayList tasks;
    public static CarromTaskInfo currentTask;
    public String taskName;
    /**
     * Text before and after the $value placeholder; both entries stay null if the description has
     * no placeholder.
     */
    public String[] descriptionParts;
    public float targetBaseValue;
    public float targetMultiplier;
    public DictionaryKeyValue rewards;
    /**
     * Target for the current round, capped at maxValue when maxValue is positive.
     */
    public int target;
    public float maxValue;
    public int progress;

    public CarromTaskInfo(JsonValue json) {
        taskName = json.name;
        descriptionParts = new String[2];
        String description = json.getString("description");
        // Only the first two parts of the split are kept; the value is meant to be shown between
        // them.
        if (description.contains("$value")) {
            String[] split = Utility.splitString(description, "$value");
            descriptionParts[0] = split[0].trim();
            descriptionParts[1] = split[1].trim();
        }
        targetBaseValue = json.getFloat("targetBaseValue");
        targetMultiplier = json.getFloat("targetMultiplier");
        // maxValue defaults to 0, which computeTarget treats as no cap.
        maxValue = json.getFloat("maxValue", 0);
        // computeTarget reads the static roundNumber, so targets depend on the round loaded before
        // the tasks are built.
        computeTarget();
        rewards = new DictionaryKeyValue<>();
        JsonValue.JsonIterator rewards = json.get("reward").iterator();
        while (rewards.hasNext()) {
            JsonValue reward = rewards.next();
            String rewardName = reward.name.trim();
            // Gem and coin rewards are stored as "base-multiplier" strings, e.g. base 10 and
            // multiplier 1.5 give "10-1.5", which getRewardsForRound splits again; reward names
            // other than these and strikerSkin are dropped.
            if (rewardName.contains("gems") || rewardName.contains("coins")) {
                String baseValue = reward.getString("baseValue");
                String multiplier = reward.getString("multiplier");
                this.rewards.put(rewardName, baseValue + "-" + multiplier);
            }
            else if (rewardName.contains("strikerSkin")) {
                String value = reward.asString();
                this.rewards.put(rewardName, value);
            }
        }
    }

    public static CarromTaskInfo getCurrentTask() {
        return currentTask;
    }

    public static void incrementRoundNumber() {
        roundNumber++;
        Storage.putString("tasksRoundNumber", roundNumber + "");
    }

    public static void loadTasks() {
        // The round must be loaded before createTasks so the targets computed there use it.
        roundNumber = Integer.parseInt(Storage.getString("tasksRoundNumber", "1"));
        JsonValue json = new JsonReader().parse(AssetsBundleManager.resolveBundleFile("jsonFiles/carrom/tasks.json"));
        createTasks(json.get("tasks"));
        String currentTaskName = Storage.getString("currentTaskName", "");
        // With no saved task name, advanceTask is given the empty name and selects the first task
        // with its stored progress.
        if (currentTaskName.equals("")) {
            advanceTask(currentTaskName);
        } else {
            // If the saved name matches no task, currentTask keeps whatever it held before.
            for (int i = 0; i < tasks.size(); i++) {
                CarromTaskInfo task = (CarromTaskInfo) tasks.get(i);
                if (task.taskName.equals(currentTaskName)) {
                    currentTask = (CarromTaskInfo) tasks.get(i);
                    currentTask.loadProgress();
                }
            }
        }
    }

    public static void createTasks(JsonValue json) {
        ArrayList<CarromTaskInfo> newTasks = new ArrayList<>();
        for (int i = 0; i < json.size; i++) {
            JsonValue taskJson = json.get(i);
            CarromTaskInfo task = new CarromTaskInfo(taskJson);
            newTasks.add(task);
        }
        // An empty task array leaves the previous list in place.
        if (newTasks.size() > 0) {
            tasks = newTasks;
        }
    }

    /**
     * Points currentTask at the object with the same name in the current list, e.g. after
     * createTasks has replaced the list, and reloads its saved progress.
     */
    public static void refreshCurrentTask() {
        if (currentTask != null) {
            for (int i = 0; i < tasks.size(); i++) {
                CarromTaskInfo task = (CarromTaskInfo) tasks.get(i);
                if (task.taskName.equals(currentTask.taskName)) {
                    currentTask = (CarromTaskInfo) tasks.get(i);
                    currentTask.loadProgress();
                }
            }
        }
    }

    public static void advanceTask(String currentTaskName) {
        if (!currentTaskName.equals("")) {
            for (int i = 0; i < tasks.size(); i++) {
                CarromTaskInfo task = (CarromTaskInfo) tasks.get(i);
                if (task.taskName.equals(currentTaskName)) {
                    // After the last task a new round starts with recomputed targets
                    if (i == tasks.size() - 1) {
                        // The round is incremented before recomputing, so every target uses the
                        // new round.
                        incrementRoundNumber();
                        for (int y = 0; y < tasks.size(); y++) {
                            task = (CarromTaskInfo) tasks.get(y);
                            task.computeTarget();
                        }
                        currentTask = (CarromTaskInfo) tasks.get(0);
                        currentTask.resetProgress();
                        Storage.putString("currentTaskName", currentTask.taskName);
                        return;
                    }
                    // Moving to the next task resets the saved progress, unlike the first-task
                    // branch below, which loads it.
                    currentTask = (CarromTaskInfo) tasks.get(i + 1);
                    currentTask.resetProgress();
                    Storage.putString("currentTaskName", currentTask.taskName);
                    return;
                }
            }
        } else {
            currentTask = (CarromTaskInfo) tasks.get(0);
            currentTask.loadProgress();
            Storage.putString("currentTaskName", currentTask.taskName);
        }
    }

    /**
     * Progress counts only when taskName is the current task's name.
     */
    public static void addProgressForTask(String taskName, int progress) {
        if (currentTask == null)
            return;

        if (currentTask.taskName.equals(taskName)) {
            currentTask.addProgress(progress);
        }
    }

    /**
     * Credits the current task whatever taskName is.
     */
    public static void addCurrentProgress(String taskName, int progress) {
        if (currentTask == null)
            return;

        currentTask.addProgress(progress);
    }

    /**
     * Round 1 uses the base value; a later round r uses base × multiplier × (r−1), truncated. E.g.
     * base 10 and multiplier 1.5 give 15 in round 2 and 30 in round 3, and a maxValue of 20 caps
     * round 3 at 20.
     */
    public final void computeTarget() {
        if (roundNumber == 1) {
            target = (int) targetBaseValue;
        } else {
            target = (int) (targetBaseValue * targetMultiplier * (roundNumber-1));
        }
        if (maxValue > 0 && target > maxValue) {
            target = (int) maxValue;
        }
    }

    public CarromTaskInfo copy() {
        return new CarromTaskInfo(this);
    }

    /**
     * Builds a new map for the given round. Gems and coins use the same formula as computeTarget,
     * e.g. base 10 and multiplier 2 give 40 in round 3. From round 2 on, each striker skin is
     * replaced by a random one.
     */
    public DictionaryKeyValue getRewardsForRound(int round)
    {
        DictionaryKeyValue dictionary = new DictionaryKeyValue<>();
        Iterator iterator = rewards.keys();
        while(iterator.hasNext())
        {
            String key = (String) iterator.next();
            String value = (String) rewards.get(key);
            if(key.equals("gems") || key.equals("coins"))
            {
                String[] split = value.split("-");
                float baseValue = Float.parseFloat(split[0]);
                float multiplier = Float.parseFloat(split[1]);
                if(round != 1)
                    baseValue = baseValue * multiplier * (round-1);
                dictionary.put(key, ((int) baseValue)+"");
            }else if(key.contains("strikerSkin"))
            {
                if(round >= 2)
                {
                    value = PlayerDataCarromGame.getRandomStrikerSkin();
                }
                dictionary.put(key, value+"");
            }
        }

        return dictionary;
    }

    /**
     * Reads the single shared taskProgress key, defaulting to 0.
     */
    public void loadProgress() {
        progress = Integer.parseInt(Storage.getString("taskProgress", "0"));
    }

    public void resetProgress() {
        progress = 0;
        Storage.putString("taskProgress", progress + "");
    }

    /**
     * Progress is capped at target and saved after each addition, e.g. target 5, progress 4 plus 3
     * gives 5.
     */
    public final void addProgress(int progress) {
        this.progress += progress;
        if(this.progress > target) this.progress = target;
        Storage.putString("taskProgress", this.progress + "");
    }

    @Override
    public String toString() {
        return "CarromTaskInfo{" +
                "taskName='" + taskName + '\'' +
                ", target=" + target +
                ", currentProgress=" + progress +
                '}';
    }

    /**
     * descriptionParts gets a new array, so changing its entries does not affect the source task.
     */
    public CarromTaskInfo(CarromTaskInfo other) {
        taskName = other.taskName;
        descriptionParts = new String[other.descriptionParts.length];
        for (int i = 0; i < descriptionParts.length; i++) {
            descriptionParts[i] = other.descriptionParts[i];
        }
        targetBaseValue = other.targetBaseValue;
        targetMultiplier = other.targetMultiplier;
        rewards = new DictionaryKeyValue<>(other.rewards);
        target = other.target;
        progress = other.progress;
        maxValue = other.maxValue;
    }
}
