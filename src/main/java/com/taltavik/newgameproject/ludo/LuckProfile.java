/*
 * A two-phase luck cycle for dice rolls, where each phase has a probability and a streak length.
 * advance counts calls and switches to the other phase after the streak is exceeded, rerolling
 * that phase's length from its range. The JSON constructor reads "probability1"/"streak1" and
 * "probability2"/"streak2", rolling the first length of each phase on load.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckProfile {
    public String name = "default_random";

    /**
     * The no-argument constructor leaves both probabilities and streak lengths at 0 and both
     * ranges null, so advance flips the phase on every call.
     */
    public int[] probabilities = new int[2];

    public int[] streakLengths = new int[2];

    public RandomRange[] ranges = new RandomRange[2];

    public int currentIndex;
    public int streakCount;

    public int getProbability() {
        return probabilities[currentIndex];

    }

    public void advance() {
        streakCount++;
        // The check uses >, so a phase with streak 3 holds for three calls and switches on the
        // fourth, when streakCount reaches 4.
        if (streakCount > streakLengths[currentIndex]) {
            currentIndex++;
            currentIndex %= probabilities.length;
            streakCount = 0;
            if (ranges[currentIndex] != null) {
                streakLengths[currentIndex] = ranges[currentIndex].roll();
            }
        }
    }

    public LuckProfile() {

    }

    public LuckProfile(String name, JSONObject data) {
        this.name = name;

        int probabilityIndex = 0;

        try {

            int probability = Integer.parseInt(data.getString("probability" + (probabilityIndex + 1)));
            this.probabilities[probabilityIndex] = probability;
            // A streak value such as "2-5" gives a range of 2 to 5, and a single number such as
            // "4" gives a fixed length.
            String[] streaks = data.getString("streak" + (probabilityIndex + 1)).split("-");
            RandomRange range = new RandomRange(streaks);

            this.ranges[probabilityIndex] = range;
            this.streakLengths[probabilityIndex] = range.roll();

            probabilityIndex++;

            streaks = data.getString("streak" + (probabilityIndex + 1)).split("-");
            probability = Integer.parseInt(data.getString("probability" + (probabilityIndex + 1)));
            this.probabilities[probabilityIndex] = probability;
            range = new RandomRange(streaks);

            this.ranges[probabilityIndex] = range;
            this.streakLengths[probabilityIndex] = range.roll();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public class RandomRange {
        public int min;
        public int max;

        public RandomRange(String[] strings) {
            if (strings.length > 1) {
                min = Integer.parseInt(strings[0]);
                max = Integer.parseInt(strings[1]);
            } else {
                max = Integer.parseInt(strings[0]);
            }
        }

        public int roll() {
            // A min of 0 makes the length fixed at max, so "0-5" always gives 5, the same as "5".
            if (min == 0) return max;
            return PlatformService.randomIntInRange(min, max + 1);
        }
    }
}
