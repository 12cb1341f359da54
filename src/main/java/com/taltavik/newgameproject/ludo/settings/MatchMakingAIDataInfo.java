package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The opponents chosen by match-making for the current match, by seat (seat 1 is the player).
 */
public class MatchMakingAIDataInfo {
    public static DictionaryKeyValue<Integer, AIData> seats = new DictionaryKeyValue<>();

    public static void clear() {
        seats.clear();
    }

    public static void setAIData(int seat, AIData data) {
        seats.put(seat, data);
    }

    /**
     * null when no opponent sits there.
     */
    public static AIData getAIData(int seat) {
        return seats.get(seat);
    }

    /**
     * A copy of the opponent in the seat, with its profile and stats, for use after the match
     * (for example a rematch); a new random opponent when the seat is empty.
     */
    public static AIData createAIData(int seat) {
        AIData current = getAIData(seat);
        if (current == null) {
            return new AIData();
        }
        return new AIData(current);
    }
}
