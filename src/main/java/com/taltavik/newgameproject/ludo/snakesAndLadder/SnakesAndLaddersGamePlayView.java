/*
 * Runs one Snakes and Ladders match, from building the board squares out of the board skeleton's
 * bones to ranking the players at the end. startGame builds the seats and opens seat 0's turn.
 * After a roll, onDiceRollComplete sets stepsLeft, and update walks the piece one square each time
 * stepTimer runs out. onMoveFinished then applies a ladder or snake, records a finish and either
 * opens the local player's undo window or calls nextTurn. Turn state (currentPlayerIndex,
 * diceResult, stepsLeft and the undo fields) is shared by these callbacks, so they must run in
 * that order. The static activeScreen takes all touches while it is set.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.BoardGamePlayView;
import com.taltavik.newgameproject.ludo.EmojiMessage;
import com.taltavik.newgameproject.ludo.HudManagerLudoGame;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.UndoButtonSnakeAndLadder;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoadingLudoGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoser;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenRematch;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

/**
 * The Snakes and Ladders match (view 533). Players roll in turn and walk the roll; the last square needs the exact
 * roll; a ladder foot lifts, a snake head drops; a six rolls again. A player on square 100 is ranked; the match ends
 * when one player is left racing (the local player may watch the rest after finishing).
 * The board skeleton has "tile_1".."tile_100" and per seat s (1-4) "P<s>_status", "P<s>_emoji", "P<s>_dice".
 */
public class SnakesAndLaddersGamePlayView extends BoardGamePlayView {

    /** {foot, top} of each ladder and {head, tail} of each snake. */
    public static final int[][] LADDERS = {{4, 14}, {9, 31}, {21, 42}, {28, 84}, {51, 67}, {72, 91}, {80, 99}};
    public static final int[][] SNAKES = {{17, 7}, {54, 34}, {62, 19}, {64, 60}, {87, 36}, {93, 73}, {95, 75}, {98, 79}};
    /**
     * Bite limit that getSnakeHitLimit returns for every snake square.
     */
    public static int snakeHitLimit = 2;
    /** Colour of each seat's piece: red, green, yellow, blue. */
    public static final int[][] PIECE_COLOURS = {{255, 0, 0}, {0, 255, 0}, {255, 255, 0}, {0, 0, 255}};
    /**
     * Delay between two one-square hops of a moving piece.
     */
    public static final float STEP_TIME = 0.15f;
    /**
     * Length of each player's turnTimer; a human whose timer runs out has the dice rolled for them
     * in update.
     */
    public static final float TURN_TIME = 15;
    /**
     * Pause before an AI seat's dice is rolled, timed by aiRollTimer.
     */
    public static final float AI_ROLL_DELAY = 1;

    /**
     * Set by the constructor; deallocate clears it only if it still points to this view.
     */
    public static SnakesAndLaddersGamePlayView instance;
    /**
     * Static, so one screen is shared by every instance; setCurrentScreen calls onExit on the old
     * screen before it replaces it.
     */
    public static Screen activeScreen;

    public ArrayList<SnakesAndLadderPlayer> players = new ArrayList<>();
    public SnakesAndLadderPlayer localPlayer;
    public SnakesAndLadderPlayer currentPlayer;
    public int currentPlayerIndex;
    /**
     * -999 means no roll yet this turn. startTurn resets it, and rolls are only started while it
     * holds that value.
     */
    public int diceResult = -999;
    public SnakesAndLadderDice dice;
    public UndoButtonSnakeAndLadder undoButton;

    public SpineSkeleton boardSkeleton;
    /**
     * Indexed by square number minus one, so tiles[99] is square 100 when TILE_COUNT is 100.
     */
    public SnakesAndLadderTile[] tiles = new SnakesAndLadderTile[SnakesAndLadderPlayer.TILE_COUNT];
    public Bone[] statusBones;
    public Bone[] emojiBones;
    public Bone[] diceBones;

    public ScreenLoadingLudoGame loadingScreen;
    public ScreenQuit quitScreen;
    public ScreenWinner winnerScreen;
    public ScreenLoser loserScreen;
    public ScreenRematch rematchScreen;
    public Screen resultScreen;
    public Screen exitScreen;

    public boolean gameOver;
    public boolean localFinishedRace;
    public int finishedCount;
    public final Timer aiRollTimer = new Timer(AI_ROLL_DELAY);
    public final Timer stepTimer = new Timer(STEP_TIME);
    /**
     * Squares still to walk for the current roll; update takes one square off each time stepTimer
     * finishes.
     */
    public int stepsLeft;
    /** Square the last move started from (0 = off the board), for the undo button. */
    public int undoFromNumber = -1;
    /**
     * Snake head bitten during the last move, or -1 if none; undoLastMove takes that bite back off
     * the head's snakeHits count.
     */
    public int undoSnakeNumber = -1;
    /**
     * Whether the last roll was a six. It is passed to nextTurn once the undo window ends.
     */
    public boolean undoExtraRoll;

    public SnakesAndLaddersGamePlayView() {
        super("ViewSnakesAndLadders");
        viewId = 533;
        instance = this;
        loadingScreen = new ScreenLoadingLudoGame(440, this);
        // The loading screen is shown first; the flag is ignored by this class's setCurrentScreen.
        setCurrentScreen(loadingScreen, false);
    }

    public int getPlayerCount() {
        // The seat count comes from the settings of the mode chosen in GameModeSettings; any mode
        // other than pvp or passNPlay uses the vs-computer count.
        GameModeSettings.SnakesNLadderGameModes mode = GameModeSettings.getSnakesNLadderGameMode();
        if (mode == GameModeSettings.SnakesNLadderGameModes.pvp)
            return PvpGameSettings.getPlayerCount();
        if (mode == GameModeSettings.SnakesNLadderGameModes.passNPlay)
            return PassNPlayGameSettings.getPlayerCount();
        return VsComputerGameSettings.getPlayerCount();
    }

    public void initialize() {
        // The board scale is read as a string from the config map and parsed to a float.
        boardSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/snakesAndLadder/board",
                Float.parseFloat((String) BitmapCacher.configMap.get("boardScale"))));
        boardSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // Computes the bones' world transforms. Squares read their bones' world positions live, so
        // they follow the board wherever it is updated.
        boardSkeleton.update();
        for (int i = 0; i < tiles.length; i++)
            tiles[i] = new SnakesAndLadderTile(i + 1, boardSkeleton.skeleton.findBone("tile_" + (i + 1)));
        // Each ladder's foot becomes an up square pointing at its top. For example, {4, 14} marks
        // tiles[3] up with destination tiles[13]; snakes below do the same with down.
        for (int i = 0; i < LADDERS.length; i++) {
            tiles[LADDERS[i][0] - 1].kind = SnakesAndLadderTile.Kind.up;
            tiles[LADDERS[i][0] - 1].destination = tiles[LADDERS[i][1] - 1];
        }
        for (int i = 0; i < SNAKES.length; i++) {
            tiles[SNAKES[i][0] - 1].kind = SnakesAndLadderTile.Kind.down;
            tiles[SNAKES[i][0] - 1].destination = tiles[SNAKES[i][1] - 1];
        }
        int count = getPlayerCount();
        // One status, emoji and dice bone per seat, taken from "P1_…" to "P<count>_…"; the arrays
        // are indexed by seat minus one.
        statusBones = new Bone[count];
        emojiBones = new Bone[count];
        diceBones = new Bone[count];
        for (int n = 1; n <= count; n++) {
            statusBones[n - 1] = boardSkeleton.skeleton.findBone("P" + n + "_status");
            emojiBones[n - 1] = boardSkeleton.skeleton.findBone("P" + n + "_emoji");
            diceBones[n - 1] = boardSkeleton.skeleton.findBone("P" + n + "_dice");
        }
    }

    public void startGame() {
        GameModeSettings.SnakesNLadderGameModes mode = GameModeSettings.getSnakesNLadderGameMode();
        players.clear();
        localPlayer = null;
        // The human seat is 1 by default. In pvp it is the selected slot capped at the seat count,
        // so slot "4" with 2 players gives seat 2.
        int human = 1;
        if (mode == GameModeSettings.SnakesNLadderGameModes.pvp)
            human = Math.min(Integer.parseInt(PvpGameSettings.getSelectedSlot()), getPlayerCount());
        for (int n = 1; n <= getPlayerCount(); n++) {
            // In passNPlay each seat is human unless the settings mark it as a computer; in the
            // other modes only the human seat is human.
            boolean isHuman = mode == GameModeSettings.SnakesNLadderGameModes.passNPlay ? !PassNPlayGameSettings.isComputerPlayer(n) : n == human;
            AIData aiData = null;
            if (!isHuman) {
                if (mode == GameModeSettings.SnakesNLadderGameModes.pvp)
                    aiData = MatchMakingAIDataInfo.getAIData(n);
                // When pvp matchmaking has no AI data for the seat, or in the other modes, a name
                // is made: the passNPlay player name, or "Bot" plus the seat number.
                if (aiData == null)
                    aiData = new AIData(mode == GameModeSettings.SnakesNLadderGameModes.passNPlay ? PassNPlayGameSettings.getPlayerName(n) : "Bot" + n, "P" + n);
            }
            SnakesAndLadderPlayer player = new SnakesAndLadderPlayer(n, isHuman, aiData, statusBones[n - 1], TURN_TIME);
            player.reset();
            players.add(player);
            // Ends as the human seat in pvp and vs-computer, and as the first human seat in
            // passNPlay. It stays null if no seat is human.
            if (isHuman && (localPlayer == null || n == human))
                localPlayer = player;
        }
        dice = new SnakesAndLadderDice();
        undoButton = new UndoButtonSnakeAndLadder();
        quitScreen = new ScreenQuit(441, this);
        winnerScreen = new ScreenWinner(442, this);
        loserScreen = new ScreenLoser(443, this);
        rematchScreen = new ScreenRematch(444, this);
        // The winner screen is the result and exit screen until something else sets them.
        resultScreen = winnerScreen;
        exitScreen = winnerScreen;
        finishedCount = 0;
        gameOver = false;
        localFinishedRace = false;
        gameStarted = true;
        SoundManager.setSoundLooping(338, false);
        // Seat 0 always opens the match.
        startTurn(0);
    }

    /**
     * Moves the dice onto the seat's dice bone and starts that seat's turnTimer. Humans get the
     * turn sound; AI seats start aiRollTimer, which update watches.
     */
    public void startTurn(int index) {
        currentPlayerIndex = index;
        currentPlayer = players.get(index);
        diceResult = -999;
        dice.parentBone = diceBones[index];
        dice.reset();
        currentPlayer.setActive(true);
        currentPlayer.turnTimer.start();
        if (currentPlayer.isHuman)
            SoundManager.setSoundLooping(341, false);
        else
            aiRollTimer.start();
    }

    /**
     * The current seat is deactivated even when the game is over. A six repeats the turn only for
     * a player who has not reached the last square; otherwise play passes to the next seat not yet
     * finished.
     */
    public void nextTurn(boolean rollAgain) {
        currentPlayer.setActive(false);
        currentPlayer.turnTimer.stop();
        if (gameOver)
            return;
        if (rollAgain && !hasPlayerFinished(currentPlayer)) {
            startTurn(currentPlayerIndex);
            return;
        }
        // With nobody left racing, the match ends instead of picking a next seat.
        int racing = 0;
        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).isFinished())
                racing++;
        }
        if (racing == 0) {
            onGameEnded();
            return;
        }
        // Finished seats are skipped with wraparound. For example, with 4 seats, current index 3
        // and seat 0 finished, play goes to seat 1. The loop ends because at least one seat is
        // racing, and it can land back on the current seat.
        int next = currentPlayerIndex;
        do {
            next = (next + 1) % players.size();
        } while (players.get(next).isFinished());
        startTurn(next);
    }

    /** Squares the next steps (up to count) lead to, from a square (null = off the board). */
    public ArrayList<SnakesAndLadderTile> getTilesAhead(SnakesAndLadderTile tile, int count) {
        // Squares are cut off at the last square. For example, from 97 with count 5 it gives 98,
        // 99 and 100; from null (off the board) with count 3 it gives 1, 2 and 3.
        ArrayList<SnakesAndLadderTile> ahead = new ArrayList<>();
        int from = tile == null ? 0 : tile.number;
        for (int n = from + 1; n <= Math.min(from + count, tiles.length); n++)
            ahead.add(tiles[n - 1]);
        return ahead;
    }

    /** Bites at a snake square after which the luck-steered dice no longer steers a player into it. */
    public int getSnakeHitLimit(int tileIndex) {
        return snakeHitLimit;
    }

    public void onDiceRoll() {
        currentPlayer.turnTimer.stop();
        aiRollTimer.stop();
    }

    public void onDiceRollComplete() {
        // Records the start square for undo before any check. An overshooting roll, such as 5 from
        // square 97 (102 > 100), moves nothing and passes the turn even on a six.
        int from = currentPlayer.playerData.currentTile == null ? 0 : currentPlayer.playerData.currentTile.number;
        undoFromNumber = from;
        undoSnakeNumber = -1;
        if (from + diceResult > tiles.length) {
            nextTurn(false);
            return;
        }
        stepsLeft = diceResult;
        stepTimer.start();
    }

    /**
     * Applies at most one ladder or snake. In these tables no ladder top or snake tail is itself a
     * foot or head, so a second jump is never needed.
     */
    public void onMoveFinished() {
        SnakesAndLadderPlayer player = currentPlayer;
        SnakesAndLadderTile tile = player.playerData.currentTile;
        if (tile.kind == SnakesAndLadderTile.Kind.up) {
            player.playerData.currentTile = tile.destination;
            if (player.equals(localPlayer))
                PlayerDataCarromGame.incrementLadders();
        } else if (tile.kind == SnakesAndLadderTile.Kind.down) {
            // Bites are counted per head square, at index number minus one.
            player.playerData.snakeHits[tile.number - 1]++;
            undoSnakeNumber = tile.number;
            player.playerData.currentTile = tile.destination;
            if (player.equals(localPlayer))
                PlayerDataCarromGame.incrementSnakes();
        }
        // The last square is reached only by stepping onto it, so finishers are ranked 1, 2 and so
        // on in the order they finish.
        if (hasPlayerFinished(player)) {
            finishedCount++;
            player.rank = finishedCount;
            player.playerData.showStatus = true;
            if (player.equals(localPlayer))
                localFinishedRace = true;
        }
        undoExtraRoll = diceResult == 6;
        // Only the local human, while still racing and outside passNPlay, gets the undo window.
        // The turn then waits for onUndoTimeOver or undoLastMove instead of calling nextTurn here.
        if (player.isHuman && player.equals(localPlayer) && !hasPlayerFinished(player)
                && GameModeSettings.getSnakesNLadderGameMode() != GameModeSettings.SnakesNLadderGameModes.passNPlay) {
            undoButton.setPlayer(player);
            undoButton.playTimerAnim();
            return;
        }
        nextTurn(undoExtraRoll);
    }

    public void onUndoTimeOver(SnakesAndLadderPlayer player) {
        // Ignored if the turn has already moved on from that player.
        if (player != null && player.equals(currentPlayer))
            nextTurn(undoExtraRoll);
    }

    /** Takes back the last move (and its bite); the same player rolls again. */
    public void undoLastMove() {
        // -1 once an undo has been used, so each move can be taken back only once.
        if (undoFromNumber < 0)
            return;
        // A start square of 0 puts the piece back off the board (null).
        currentPlayer.playerData.currentTile = undoFromNumber == 0 ? null : tiles[undoFromNumber - 1];
        if (undoSnakeNumber > 0)
            currentPlayer.playerData.snakeHits[undoSnakeNumber - 1]--;
        undoFromNumber = -1;
        undoButton.player = null;
        undoButton.playIdleAnim();
        // Restarts the same seat's turn, which resets diceResult so the player rolls again.
        startTurn(currentPlayerIndex);
    }

    public boolean hasPlayerFinished(SnakesAndLadderPlayer player) {
        return player.playerData.currentTile != null && player.playerData.currentTile.number == tiles.length;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /** A finished player's badge has been shown: the match ends when at most one player is racing. */
    public void onPlayerFinished(int playerIndex) {
        int racing = 0;
        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).isFinished())
                racing++;
        }
        if (racing <= 1)
            onGameEnded();
    }

    public void onExitPressed() {
        quitScreen.setMode(quitScreen.pvpMode);
        setCurrentScreen(quitScreen, false);
    }

    public void onGameEnded() {
        // Guards against a second call, for example from both onPlayerFinished and nextTurn.
        if (gameOver)
            return;
        gameOver = true;
        // Each pass ranks the unranked player with the most progress next; ties go to the lower
        // seat because the comparison is strict. For example, with finishedCount 1 and unranked
        // players on 75 and 40, they get ranks 2 and 3.
        for (int i = 0; i < players.size(); i++) {
            SnakesAndLadderPlayer best = null;
            for (int k = 0; k < players.size(); k++) {
                SnakesAndLadderPlayer p = players.get(k);
                if (p.rank == 0 && (best == null || progress(p) > progress(best)))
                    best = p;
            }
            if (best != null)
                best.rank = ++finishedCount;
        }
        onMatchEnd();
        // A two-player pvp match offers a rematch. Otherwise the loser screen is shown only if the
        // local player never finished; if they did, the current screen stays.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp && players.size() == 2)
            setCurrentScreen(rematchScreen, false);
        else if (!localFinishedRace)
            setCurrentScreen(loserScreen, false);
    }

    public int progress(SnakesAndLadderPlayer player) {
        // A player who left scores -1, so they rank below anyone still on or off the board (0).
        return player.left ? -1 : player.playerData.currentTile == null ? 0 : player.playerData.currentTile.number;
    }

    public void onMatchEnd() {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setActive(false);
            players.get(i).turnTimer.stop();
        }
    }

    public void onLevelClear() {
        PlayerDataCarromGame.onSnlWin();
    }

    /** Leaves an online match: the local player counts as left and the match ends. */
    public void leaveMatch() {
        // Marking the player as left makes progress put them last when onGameEnded ranks the rest.
        if (localPlayer != null)
            localPlayer.left = true;
        onGameEnded();
    }

    @Override
    protected Screen activeScreen() {
        return activeScreen;
    }

    @Override
    public void setCurrentScreen(Screen screen, boolean flag) {
        if (activeScreen != null)
            activeScreen.onExit();
        activeScreen = screen;
        if (screen != null)
            screen.onEnter();
    }

    @Override
    public void update() {
        if (activeScreen != null)
            activeScreen.update();
        if (!gameStarted)
            return;
        boardSkeleton.update();
        HudManagerLudoGame.updateLayout();
        if (!gameOver) {
            if (stepsLeft > 0 && stepTimer.hasFinished()) {
                // tiles[from] is the square after the current one because the array index is the
                // square number minus one. For example, from square 12 it is tiles[12], which is
                // square 13, and from off the board it is square 1.
                int from = currentPlayer.playerData.currentTile == null ? 0 : currentPlayer.playerData.currentTile.number;
                currentPlayer.playerData.currentTile = tiles[from];
                stepsLeft--;
                if (stepsLeft > 0) {
                    stepTimer.start();
                } else {
                    stepTimer.stop();
                    onMoveFinished();
                }
            }
            // Auto-rolls happen only before this turn's result. An AI seat rolls after
            // aiRollTimer; a human whose turnTimer ran out is flagged turnPending and rolled for.
            if (diceResult == -999 && !dice.isRolling() && dice.canRoll()) {
                if (!currentPlayer.isHuman && aiRollTimer.hasFinished()) {
                    aiRollTimer.stop();
                    dice.rollDice();
                } else if (currentPlayer.isHuman && currentPlayer.turnTimer.hasFinished()) {
                    currentPlayer.turnPending = true;
                    dice.rollDice();
                }
            }
        }
        dice.update();
        for (int i = 0; i < players.size(); i++) {
            players.get(i).statusIcon.update();
            EmojiMessage emoji = players.get(i).emojiMessage;
            emoji.updateEmoji(emoji.isIdle() ? emojiBones[i] : null);
        }
        if (undoButton.player != null) {
            // The undo button follows the dice bone of the seat it belongs to.
            undoButton.parentBone = diceBones[undoButton.player.playerIndex];
            undoButton.update();
        }
        updateVFX(vfxList);
        updateVFX(vfxListInvalidCaller);
    }

    /**
     * Pieces are centred on their square's bone and tinted by seat. Off-board pieces are not
     * drawn, and later seats are drawn over earlier ones on a shared square.
     */
    public void paintGame(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, boardSkeleton.skeleton);
        for (int i = 0; i < players.size(); i++) {
            SnakesAndLadderTile tile = players.get(i).playerData.currentTile;
            if (tile != null) {
                int[] rgb = PIECE_COLOURS[i];
                Bitmap piece = BitmapCacher.avatarFill;
                Bitmap.drawRotated(batch, piece, (int) (tile.getX() - piece.getWidth() / 2f), (int) (tile.getY() - piece.getHeight() / 2f),
                        360, 90, 0.5f, 0.5f, rgb[0], rgb[1], rgb[2], 255);
            }
        }
        dice.paint(batch, Point.ZERO);
        for (int i = 0; i < vfxList.size(); i++)
            ((GameObject) vfxList.get(i)).paint(batch, Point.ZERO);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        if (gameStarted) {
            HudManagerLudoGame.paintHud(batch);
            for (int i = 0; i < players.size(); i++)
                players.get(i).render(batch);
            if (undoButton.player != null)
                undoButton.paint(batch, Point.ZERO);
            for (int i = 0; i < vfxListInvalidCaller.size(); i++)
                ((GameObject) vfxListInvalidCaller.get(i)).paint(batch, Point.ZERO);
        }
        if (activeScreen != null)
            activeScreen.paintOverlay(batch);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }
        if (!gameStarted)
            return;
        HudManagerLudoGame.handleTouch(x, y);
        if (undoButton.player != null)
            undoButton.pointerPressed(x, y);
        if (!gameOver && currentPlayer.isHuman && diceResult == -999 && dice.canRoll() && !dice.isRolling()
                && dice.collision.isPointInside(x, y))
            dice.rollDice();
    }

    @Override
    public void deallocate() {
        if (instance == this)
            instance = null;
        activeScreen = null;
    }
}
