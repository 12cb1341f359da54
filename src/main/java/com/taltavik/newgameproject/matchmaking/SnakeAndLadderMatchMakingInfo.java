/*
 * Parses six snake-and-ladder tuning values for one win-streak bucket from a JSON object into
 * RandomRange fields. Each value is read as a string holding one number, or two numbers joined by
 * "-". A failure on one key falls back to RandomRange(10, 25) for that field alone and does not
 * affect the others. SnakesAndLadderMatchMakingLogic builds one instance per JSON key.
 */
package com.taltavik.newgameproject.matchmaking;

import com.taltavik.newgameproject.ludo.RandomRange;

import org.json.JSONObject;

public class SnakeAndLadderMatchMakingInfo {
    /**
     * A null data object fails every read and gives all six fields the default.
     */
    public SnakeAndLadderMatchMakingInfo(JSONObject data) {
        try {
            // "10-30" splits into two pieces and becomes RandomRange(10, 30), while "15" gives the
            // one-argument RandomRange(15). Pieces after the second, as in "1-2-3", are ignored. A
            // leading minus, as in "-5", yields an empty first piece that fails to parse and
            // triggers the fallback.
            String[] biteProbData = data.getString("aiBiteProbability").split("-");
            if(biteProbData.length>1){
                aiBiteProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                aiBiteProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing key or a non-numeric piece ends up here. The stack trace is printed and
            // the field gets RandomRange(10, 25).
            aiBiteProbability=new RandomRange(10,25);
        }
        try {
            // Same parsing and fallback under "playerBiteProbability"; each block declares its own
            // local biteProbData, whatever key it reads.
            String[] biteProbData = data.getString("playerBiteProbability").split("-");
            if(biteProbData.length>1){
                playerBiteProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                playerBiteProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            playerBiteProbability=new RandomRange(10,25);
        }
        try {
            // The ladder values follow the same single-or-pair format.
            String[] biteProbData = data.getString("aiLadderProbability").split("-");
            if(biteProbData.length>1){
                aiLadderProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                aiLadderProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            aiLadderProbability=new RandomRange(10,25);
        }
        try {
            String[] biteProbData = data.getString("playerLadderProbability").split("-");
            if(biteProbData.length>1){
                playerLadderProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                playerLadderProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            playerLadderProbability=new RandomRange(10,25);
        }
        try {
            // The random-probability keys use the same format and the same default.
            String[] biteProbData = data.getString("playerRandomProbability").split("-");
            if(biteProbData.length>1){
               playerRandomProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                playerRandomProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            playerRandomProbability=new RandomRange(10,25);
        }
        try {
            String[] biteProbData = data.getString("aiRandomProbability").split("-");
            if(biteProbData.length>1){
                aiRandomProbability = new RandomRange(Integer.parseInt(biteProbData[0]),Integer.parseInt(biteProbData[1]));
            }
            else
                aiRandomProbability = new RandomRange(Integer.parseInt(biteProbData[0])) ;
        } catch (Exception e) {
            e.printStackTrace();
            aiRandomProbability =new RandomRange(10,25);
        }
    }
    /**
     * Every branch assigns a new RandomRange, so all six fields are non-null once the constructor
     * returns.
     */
    public RandomRange aiBiteProbability;
    public RandomRange playerBiteProbability;
    public RandomRange aiLadderProbability;
    public RandomRange playerLadderProbability;
    public RandomRange playerRandomProbability;
    public RandomRange aiRandomProbability;
}
