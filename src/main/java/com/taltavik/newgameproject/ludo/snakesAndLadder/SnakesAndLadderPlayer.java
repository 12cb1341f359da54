package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.EmojiMessage;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.PlayerDebugState;
import com.taltavik.newgameproject.matchmaking.SnakeAndLadderMatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.platform.PlatformService;

/**
 * One Snakes and Ladders player: its square, turn state, finishing rank and the luck that steers its dice.
 */
public class SnakesAndLadderPlayer {

    public static int emojiProbability = 50;
    public static final int LUCK_RANDOM = 0;
    public static final int LUCK_GOOD = 1;
    public static final int LUCK_BAD = 2;

    /** Squares on the board. */
    public static final int TILE_COUNT = 100;

    public final int playerNumber;
    public final int playerIndex;
    public boolean isHuman;
    public AIData aiData;
    public final SnakeAndLadderMatchMakingInfo matchInfo;
    public final PlayerData playerData = new PlayerData();
    public final PlayerDebugState debugState = new PlayerDebugState();
    public final GamePlayStatusIconSnakesAndLadder statusIcon;
    public final EmojiMessage emojiMessage;

    /** Roll count at which a six is forced, or -1 for none. */
    public int guaranteedSixRoll = -1;
    public int rollCounter;
    /** Finishing place (1 = first), 0 while still playing. */
    public int rank;
    public boolean left;
    public boolean active;
    public boolean turnPending;
    public final Timer turnTimer;

    public SnakesAndLadderPlayer(int playerNumber, boolean isHuman, AIData aiData, Bone statusBone, float turnTime) {
        this.playerNumber = playerNumber;
        this.playerIndex = playerNumber - 1;
        this.isHuman = isHuman;
        this.aiData = aiData;
        this.matchInfo = SnakesAndLadderMatchMakingLogic.getMatchInfo(PlayerDataCarromGame.getStreakSnL());
        this.statusIcon = new GamePlayStatusIconSnakesAndLadder(this, statusBone);
        this.emojiMessage = new EmojiMessage();
        this.turnTimer = new Timer(turnTime);
    }

    /**
     * Which way the next roll leans: bad (towards a snake), good (towards a ladder or the last square) or random,
     * weighted by the match-making ranges for the player's streak (human or AI side).
     */
    public int getLuck() {
        int bite;
        int ladder;
        int random;
        if (isHuman) {
            bite = matchInfo.playerBiteProbability.next();
            ladder = matchInfo.playerLadderProbability.next();
            random = matchInfo.playerRandomProbability.next();
        } else {
            bite = matchInfo.aiBiteProbability.next();
            ladder = matchInfo.aiLadderProbability.next();
            random = matchInfo.aiRandomProbability.next();
        }
        int roll = PlatformService.randomIntInRange(0, bite + ladder + random);
        int luck;
        if (roll < bite)
            luck = LUCK_BAD;
        else if (roll < bite + ladder)
            luck = LUCK_GOOD;
        else
            luck = LUCK_RANDOM;
        debugState.value = luck;
        return luck;
    }

    /** Finishing place, 1-based (the view ranks everyone when the match ends); 0 while playing. */
    public int getSelectedIndex() {
        return rank;
    }

    /** Status icon to show: the finishing place once finished, else -1. */
    public int getStatus() {
        return rank > 0 ? rank : -1;
    }

    /** A player is out of the race once on the last square or when it left the match. */
    public boolean isFinished() {
        return left || (playerData.currentTile != null && playerData.currentTile.number == TILE_COUNT);
    }

    public boolean isTurnPending() {
        return turnPending;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active)
            turnPending = false;
    }

    public void render(PolygonSpriteBatch batch) {
        statusIcon.drawIcon(batch);
        emojiMessage.render(batch);
    }

    public void reset() {
        playerData.currentTile = null;
        playerData.snakeHits = new int[TILE_COUNT];
        playerData.showStatus = false;
        guaranteedSixRoll = -1;
        rollCounter = 0;
        rank = 0;
        left = false;
        active = false;
        turnPending = false;
        turnTimer.stop();
        statusIcon.reset();
        emojiMessage.resetEmojiMessage();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SnakesAndLadderPlayer && ((SnakesAndLadderPlayer) other).playerNumber == playerNumber;
    }

    @Override
    public int hashCode() {
        return playerNumber;
    }

    public static class PlayerData {
        public SnakesAndLadderTile currentTile;
        /** Times this player was bitten at each square (index = square - 1). */
        public int[] snakeHits = new int[TILE_COUNT];
        public boolean showStatus;
    }
}
