/*
 * Holds the per-token flags and numbers of a Ludo token, and getStrengthName turns strengthLevel
 * into a label.
 */
package com.taltavik.newgameproject.ludo;

public class TokenInfo {

    public int strengthLevel = -1;
    public boolean isEnabled = true;
    public boolean isFinished;
    public boolean isSafe = false;
    public boolean isHome;
    public boolean killed;
    public boolean exposed;
    public int rank = -1;

    public int getLevel() {
        return strengthLevel;
    }

    /**
     * Levels 0 to 3 run from strong to weakest; the default -1 or any other value gives invalid.
     */
    public String getStrengthName() {
        switch (strengthLevel) {
            case 0:
                return "strong";
            case 1:
                return "medium";
            case 2:
                return "weak";
            case 3:
                return "weakest";
        }
        return "invalid";
    }
}
