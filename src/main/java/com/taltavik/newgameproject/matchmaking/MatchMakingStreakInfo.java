/*
 * Wraps one streak bucket of matchmaking data. It builds a MatchMakingInfo from the "2_players"
 * object and stores it under player count 2.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class MatchMakingStreakInfo {
    public String name;
   public DictionaryKeyValue infoByPlayerCount;

    public MatchMakingStreakInfo(String name, JSONObject info) {
        this.name = name;
        infoByPlayerCount = new DictionaryKeyValue();
        // A missing "2_players" or bad opponent data is printed and leaves infoByPlayerCount
        // empty.
        try {
            JSONObject playerCount = info.getJSONObject("2_players");
            MatchMakingInfo matchMakingInfo = new MatchMakingInfo(2, playerCount);
            infoByPlayerCount.put(2, matchMakingInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
