/*
 * Wraps one streak bucket of entry-amount data. It builds a MatchMakingEntryAmountInfo from the
 * "2_players" object and stores it under player count 2.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class MatchMakingStreakEntryAmountIInfo {
    public String name;
   public DictionaryKeyValue infoByPlayerCount;

    public MatchMakingStreakEntryAmountIInfo(String name, JSONObject info) {
        this.name = name;
        infoByPlayerCount = new DictionaryKeyValue();
        // Any failure, such as a missing "2_players" or bad opponent data, is printed and leaves
        // infoByPlayerCount empty.
        try {
            JSONObject playerCount = info.getJSONObject("2_players");
            MatchMakingEntryAmountInfo matchMakingInfo = new MatchMakingEntryAmountInfo(2, playerCount);
            infoByPlayerCount.put(2, matchMakingInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
