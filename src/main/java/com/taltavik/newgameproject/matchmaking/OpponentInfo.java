/*
 * Holds one opponent group's weight and a NumberPool of its names, read from the "pool" array of
 * the given JSON object.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.gamemanager.NumberPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentInfo {
    public NumberPool namePool;
    public int weight;
    public NumberPool singleNamePool;

    public OpponentInfo(int weight, JSONObject data) throws JSONException {
        this.weight = weight;
        // A missing "pool" throws JSONException to the caller.
        JSONArray opponentNames = data.getJSONArray("pool");
        String[] opponentNamesArray = new String[opponentNames.length()];
        for (int j = 0; j < opponentNames.length(); j++) {
            opponentNamesArray[j] = opponentNames.getString(j);
        }
        namePool = new NumberPool(opponentNamesArray);

        // singleNamePool wraps a one-slot array whose only element is null.
        String[] arr=new String[1];
        singleNamePool = new NumberPool(arr);
    }
}
