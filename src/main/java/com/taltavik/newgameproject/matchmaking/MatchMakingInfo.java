/*
 * Holds the opponent setup for one player count and hands out opponent names in turn. The JSON
 * constructor builds one OpponentInfo per key under "opponents", repeats each in a flat array as
 * often as its weight and wraps that array in opponentPool. nextOpponentName reads the current
 * opponent and its current name, then advances both pools.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.platform.ArrayList;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchMakingInfo {
    public int playerCount;
    public NumberPool opponentPool;
    /**
     * One OpponentInfo per JSON key, whatever its weight; only the pool reflects weights.
     */
    public ArrayList opponents;

    /**
     * Leaves every field null or zero, so calling nextOpponentName on such an instance throws
     * NullPointerException. MatchMakingEntryAmountInfo runs this constructor implicitly and fills
     * its own opponentPool2 instead.
     */
    public MatchMakingInfo() {

    }

    public String nextOpponentName() {
        OpponentInfo nextOpp = (OpponentInfo) opponentPool.getCurrent();
        String nextName = (String) nextOpp.namePool.getCurrent();
        opponentPool.moveToNext();
        nextOpp.namePool.moveToNext();
        return nextName;
    }

    /**
     * A key such as "2" becomes weight 2, and a non-numeric key throws NumberFormatException. A
     * missing "opponents" or "pool" throws JSONException to the caller.
     */
    public MatchMakingInfo(int playerCount, JSONObject info) throws JSONException {
        this.playerCount = playerCount;
        JSONObject obj = info.getJSONObject("opponents");
        Iterator<String> names = obj.keys();
        opponents = new ArrayList<>();
        while (names.hasNext()) {
            String opp = names.next();
            JSONObject data = info.getJSONObject("opponents").getJSONObject(opp);
            opponents.add(new OpponentInfo(Integer.parseInt(opp), data));
        }
        // Each opponent appears in the pool as often as its weight
        ArrayList<OpponentInfo> opponentList = new ArrayList<>();
        for (int i = 0; i < opponents.size(); i++) {
            for (int j = 0; j < ((OpponentInfo) opponents.get(i)).weight; j++) {
                opponentList.add((OpponentInfo) opponents.get(i));
            }
        }

        // With weights 3 and 1, opponentPool holds four slots, three of them for the first
        // opponent.
        OpponentInfo[] opponentsArray = new OpponentInfo[opponentList.size()];
        for (int i = 0; i < opponentsArray.length; i++) {
            opponentsArray[i] = (OpponentInfo) opponentList.get(i);
        }
        opponentPool = new NumberPool<>(opponentsArray);
    }


}
