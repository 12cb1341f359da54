package com.taltavik.newgameproject.ludo;

/**
 * Chance (0-100) that a PvP bot leaves a Ludo match, with two players and with more than two. The misc values set
 * both; until then no bot leaves.
 */
public class AILeaveCondition {

    public static LeaveChance twoPlayerChance = new LeaveChance(0);
    public static LeaveChance multiPlayerChance = new LeaveChance(0);

    public static void setProbabilityToLeave2P(String value) {
        twoPlayerChance = new LeaveChance(Integer.parseInt(value.trim()));
    }

    public static void setProbabilityToLeave4P(String value) {
        multiPlayerChance = new LeaveChance(Integer.parseInt(value.trim()));
    }

    public static class LeaveChance {
        public final int value;

        public LeaveChance(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }
}
