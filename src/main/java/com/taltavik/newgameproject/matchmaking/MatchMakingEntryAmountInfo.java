/*
 * Builds an opponent setup from a JSON object and hands out opponent names one at a time. The
 * constructor turns each key under "opponents" into an OpponentInfo, repeats each one in a flat
 * array as often as its weight and wraps that array in opponentPool2. nextOpponentName then reads
 * the current opponent and that opponent's current name, and advances both pools.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.platform.ArrayList;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchMakingEntryAmountInfo extends MatchMakingInfo
{

    public NumberPool opponentPool2;

    /**
     * Only the implicit no-argument parent constructor runs, so the inherited opponentPool stays
     * null and only opponentPool2 gets filled. A non-numeric opponent key throws
     * NumberFormatException out of the constructor.
     */
    public MatchMakingEntryAmountInfo(int playerCount, JSONObject info) throws JSONException {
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

        // Example: weights 2 and 1 give the array A, A, B in key iteration order. A weight of 0 or
        // less adds nothing.
        OpponentInfo[] opponentsArray = new OpponentInfo[opponentList.size()];
        for (int i = 0; i < opponentsArray.length; i++) {
            opponentsArray[i] = (OpponentInfo) opponentList.get(i);
        }
        opponentPool2 = new NumberPool<>(opponentsArray);
    }

    @Override
    public String nextOpponentName() {
        // Both current values are read before either pool advances, so the returned name belongs
        // to the opponent that was current on entry.
        OpponentInfo nextOpp = (OpponentInfo) opponentPool2.getCurrent();
        String nextName = (String) nextOpp.namePool.getCurrent();
        opponentPool2.moveToNext();
        nextOpp.namePool.moveToNext();
        return nextName;
    }


}
