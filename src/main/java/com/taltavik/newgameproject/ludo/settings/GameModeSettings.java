package com.taltavik.newgameproject.ludo.settings;

/**
 * The mode of the Ludo / Snakes and Ladders match being set up. There is no setter for the top-level mode: each
 * sub-mode setter also records which game mode it belongs to, so the top-level mode is the one set last.
 */
public class GameModeSettings {

    public enum GameModes {pvp, vsComputer, passAndPlay, snakesNLadder}

    public enum PvpGameModes {quick, classic}

    public enum vsComputerGameModes {quick, classic}

    public enum SnakesNLadderGameModes {pvp, vsComputer, passNPlay}

    public static GameModes gameMode = GameModes.pvp;
    public static PvpGameModes pvpGameMode = PvpGameModes.quick;
    public static vsComputerGameModes vsComputerGameMode = vsComputerGameModes.classic;
    public static SnakesNLadderGameModes snakesNLadderGameMode = SnakesNLadderGameModes.pvp;

    public static GameModes getGameMode() {
        return gameMode;
    }

    public static PvpGameModes getPvpGameMode() {
        return pvpGameMode;
    }

    public static void setPvpGameMode(PvpGameModes mode) {
        pvpGameMode = mode;
        gameMode = GameModes.pvp;
    }

    public static vsComputerGameModes getVsComputerGameMode() {
        return vsComputerGameMode;
    }

    public static void setVsComputerGameMode(vsComputerGameModes mode) {
        vsComputerGameMode = mode;
        gameMode = GameModes.vsComputer;
    }

    /**
     * Pass and play Ludo has no quick setup in this code, so it is always the classic game.
     */
    public static vsComputerGameModes getPassAndPlayMode() {
        return vsComputerGameModes.classic;
    }

    public static SnakesNLadderGameModes getSnakesNLadderGameMode() {
        return snakesNLadderGameMode;
    }

    public static void setSnakesNLadderGameMode(SnakesNLadderGameModes mode) {
        snakesNLadderGameMode = mode;
        gameMode = GameModes.snakesNLadder;
    }
}
