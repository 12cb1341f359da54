/*
 * Runs a Ludo match inside one GameView. It builds the board's shared track and per-seat paths
 * from the Spine skeleton, creates the players and their tokens, and steps turns as callbacks
 * arrive. A turn runs startTurn, then onDiceRollStarted and onDiceRollFinished, then
 * onTokenMoveStarted and onTokenMoveFinished, then setDiceEnabled, which repeats the turn or hands
 * it to the next unfinished player. A human's move outside pass-and-play first opens an undo
 * window, which undoLastMove or onUndoTimeOver closes. The static instance and activeScreen are
 * shared with the HUD, AI and screens, and a shown screen takes all input.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoadingLudoGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoser;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenRematch;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * The Ludo match (view 500). The loading screen calls initialize() and startGame(); then players take turns: the
 * dice sits at the current player's seat, a six lets a token leave the base and gives another roll, as do a
 * capture and a token reaching home; a player with all tokens home (one in quick mode) is ranked, and the match
 * ends when one player is left.
 * The board skeleton has, per seat s (1-6): "P<s>_base_1..4" (yard spots), "P<s>_home_1..6" (home column, the
 * last is home), "P<s>_status", "P<s>_home", "P<s>_message", "P<s>_emoji", "P<s>_dice", "P<s>_avatar", and the
 * shared track "tile_1".."tile_<13 x seats>", seat s entering at tile 13 x (s - 1) + 1.
 */
public class LudoGamePlayView extends BoardGamePlayView {

    /**
     * Track tiles per seat: a four-seat board has 52 shared tiles, a six-seat board 78.
     */
    public static final int TILES_PER_SEAT = 13;
    /**
     * Offsets 0 (the entry tile) and 8 within each seat's 13 tiles are marked isSafe: on four
     * seats, tiles 1, 9, 14, 22 and so on.
     */
    public static final int SAFE_OFFSET = 8;
    /**
     * Marks "not rolled yet" in diceValue and lastDice.
     */
    public static final int NO_ROLL = -999;

    public static LudoGamePlayView instance;
    public static GameModeSettings.GameModes gameMode;
    /**
     * Static so the HUD and screens reach it; deallocate clears it.
     */
    public static Screen activeScreen;

    public ArrayList<LudoPlayer> players = new ArrayList<>();
    public ArrayList<LudoPlayer> rankedPlayers = new ArrayList<>();
    public LudoPlayer localPlayer;
    public LudoPlayer currentPlayer;
    public int currentPlayerIndex;
    public int currentTurn;
    /**
     * 1-based player id of the local human, taken from the selected slot in PvP.
     */
    public int humanIndex = 1;
    public int diceValue = NO_ROLL;
    public int lastDice = NO_ROLL;
    public int turnCounter;
    public Dice dice;
    public Undobutton undoButton;
    public GameFont font;
    public TurnIndicator turnIndicator = new TurnIndicator();

    public SpineSkeleton boardSkeleton;
    public CollisionSpine diceCollision;
    public Bone[] statusBones;
    public Bone[] homeBones;
    public Bone[] messageBones;
    public Bone[] emojiBones;
    public Bone[] diceBones;
    public Bone[] avatarBones;
    /**
     * The shared ring of LudoTile objects in skeleton order, built by initialize.
     */
    public ArrayList track = new ArrayList();

    public ScreenLoadingLudoGame loadingScreen;
    public ScreenQuit quitScreen;
    public ScreenWinner winnerScreen;
    public ScreenLoser loserScreen;
    public ScreenRematch rematchScreen;
    public Screen computerTurnScreen;
    public Screen exitScreen;

    /**
     * Restarted at each turn; getTurnTime reads how long the turn has run.
     */
    public final Timer turnClock = new Timer(9999);
    public boolean turnActive;
    public boolean gameOver;
    /** The local player got its tokens home (its winner screen comes from its status icon's winner event). */
    public boolean localFinishedRace;
    public LudoToken movingToken;
    /** The move the undo button can take back: token, its path index before, and the token it captured. */
    public LudoToken undoToken;
    public int undoFromIndex;
    public LudoToken undoVictim;
    public int undoVictimIndex;
    /**
     * Computed in onTokenMoveFinished and applied only when the undo window closes, so a held turn
     * still knows whether it repeats.
     */
    public boolean undoExtraRoll;

    public LudoGamePlayView() {
        super("ViewLudoGamePlay");
        viewId = 500;
        instance = this;
        // Read here as well as in startGame, so getPlayerCount and isQuickMode work while loading.
        gameMode = GameModeSettings.getGameMode();
        font = Game.carromHudFont;
        loadingScreen = new ScreenLoadingLudoGame(440, this);
        setCurrentScreen(loadingScreen, false);
    }

    public static boolean isQuickMode() {
        return (gameMode == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick)
                || (gameMode == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick);
    }

    /** A token is walking. */
    public static boolean isAnimating() {
        return instance != null && instance.movingToken != null;
    }

    public int getPlayerCount() {
        // Each mode reads its own settings; any mode other than pvp and pass-and-play falls
        // through to the vs-computer count.
        if (gameMode == GameModeSettings.GameModes.pvp)
            return PvpGameSettings.getPlayerCount();
        if (gameMode == GameModeSettings.GameModes.passAndPlay)
            return PassNPlayGameSettings.getPlayerCount();
        return VsComputerGameSettings.getPlayerCount();
    }

    /** Seat (1-6) of the board that a player number takes: two players sit opposite each other. */
    public int getSeat(int playerId) {
        // With two players, player 1 takes seat 1 and player 2 seat 3; otherwise the player id is
        // the seat.
        if (getPlayerCount() == 2)
            return playerId == 1 ? 1 : 3;
        return playerId;
    }

    public void initialize() {
        int count = getPlayerCount();
        // Up to four players use the 4-seat board and five or six the 6-seat board, so three
        // players leave seat 4 empty.
        int seats = count > 4 ? 6 : 4;
        boardSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/ludo/board_" + seats + "P",
                Float.parseFloat((String) BitmapCacher.configMap.get("boardScale"))));
        boardSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        boardSkeleton.update();
        TutorialManagerLudoGame.getInstance().load();
        track.clear();
        // Tile i uses bone "tile_i"; neighbours are linked both ways in connections and forwards
        // through nextTile.
        for (int i = 1; i <= TILES_PER_SEAT * seats; i++) {
            LudoTile tile = new LudoTile(i, boardSkeleton.skeleton.findBone("tile_" + i));
            tile.isSafe = (i - 1) % TILES_PER_SEAT == 0 || (i - 1) % TILES_PER_SEAT == SAFE_OFFSET;
            if (i > 1) {
                // The track list index is i - 1, so i - 2 is the tile before.
                LudoTile previous = (LudoTile) track.get(i - 2);
                previous.nextTile = tile;
                previous.connections.add(tile);
                tile.connections.add(previous);
            }
            track.add(tile);
        }
        LudoTile first = (LudoTile) track.get(0);
        LudoTile last = (LudoTile) track.get(track.size() - 1);
        // Closes the ring: the last tile leads back to tile 1, and tile 1 gets the last tile as
        // its first connection, ahead of tile 2.
        last.nextTile = first;
        last.connections.add(first);
        first.connections.items.add(0, last);
        // These arrays are indexed by player id - 1, not by seat, so with two players index 1
        // holds seat 3's bones.
        statusBones = new Bone[count];
        homeBones = new Bone[count];
        messageBones = new Bone[count];
        emojiBones = new Bone[count];
        diceBones = new Bone[count];
        avatarBones = new Bone[count];
        for (int id = 1; id <= count; id++) {
            String seat = "P" + getSeat(id) + "_";
            statusBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "status");
            homeBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "home");
            messageBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "message");
            emojiBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "emoji");
            diceBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "dice");
            avatarBones[id - 1] = boardSkeleton.skeleton.findBone(seat + "avatar");
        }
    }

    public void startGame() {
        gameMode = GameModeSettings.getGameMode();
        LudoPlayer.resetLeaveTurnCounter();
        players.clear();
        rankedPlayers.clear();
        // The PvP slot picks the local player, and a slot above the player count falls back to 1;
        // a non-numeric slot throws NumberFormatException.
        humanIndex = gameMode == GameModeSettings.GameModes.pvp ? Integer.parseInt(PvpGameSettings.getSelectedSlot()) : 1;
        if (humanIndex > getPlayerCount())
            humanIndex = 1;
        localPlayer = null;
        for (int id = 1; id <= getPlayerCount(); id++) {
            int seat = getSeat(id);
            Bone[] baseBones = new Bone[4];
            for (int i = 0; i < 4; i++)
                baseBones[i] = boardSkeleton.skeleton.findBone("P" + seat + "_base_" + (i + 1));
            LudoPlayer player = new LudoPlayer(id, LudoColour.fromIndex(seat), baseBones, baseBones);
            // All of a player's tokens share one path list.
            ArrayList path = buildPath(seat);
            for (int i = 0; i < player.tokens.size(); i++)
                ((LudoToken) player.tokens.get(i)).setPath(path);
            players.add(player);
            // The local player is the human at humanIndex, otherwise the first human; it stays
            // null when no player is human.
            if (player.isHuman && (localPlayer == null || id == humanIndex))
                localPlayer = player;
        }
        dice = new Dice();
        undoButton = new Undobutton();
        quitScreen = new ScreenQuit(441, this);
        winnerScreen = new ScreenWinner(442, this);
        loserScreen = new ScreenLoser(443, this);
        rematchScreen = new ScreenRematch(444, this);
        // The computer-turn and exit screen fields point to the winner screen.
        computerTurnScreen = winnerScreen;
        exitScreen = winnerScreen;
        turnCounter = 0;
        gameOver = false;
        localFinishedRace = false;
        gameStarted = true;
        SoundManager.setSoundLooping(338, false);
        // Player 1, at index 0, always opens the match.
        startTurn(0);
    }

    /** The seat's path: its 13 x seats track tiles from its entry tile, then its home column. */
    public ArrayList buildPath(int seat) {
        ArrayList path = new ArrayList();
        // Seat 3 on a 4-seat board enters at track index 26, which is tile 27.
        int entry = TILES_PER_SEAT * (seat - 1);
        // track.size() - 1 tiles: the path stops one tile short of its entry tile (51 of 52) and
        // then turns into the home column.
        for (int i = 0; i < track.size() - 1; i++)
            path.add(track.get((entry + i) % track.size()));
        for (int i = 1; i <= 6; i++) {
            // Home tiles get ids 1000 x seat + step, such as 3001-3006 for seat 3, apart from
            // track ids; each call builds new tiles, so every seat's path has its own home column.
            LudoTile tile = new LudoTile(1000 * seat + i, boardSkeleton.skeleton.findBone("P" + seat + "_home_" + i));
            tile.isSafe = true;
            LudoTile previous = (LudoTile) path.get(path.size() - 1);
            // Home tiles link only back to the previous tile, and no nextTile is set here.
            tile.connections.add(previous);
            path.add(tile);
        }
        return path;
    }

    public void onLevelLoaded() {
        HudManagerLudoGame.playIdle();
    }

    public void startTurn(int index) {
        currentPlayerIndex = index;
        currentTurn = index;
        currentPlayer = players.get(index);
        // Clearing the roll makes touches and autoPlayTurn treat the dice as needing a roll first.
        diceValue = NO_ROLL;
        // The dice moves to the dice bone of the current player's seat.
        dice.parentBone = diceBones[currentPlayer.playerId - 1];
        dice.reset();
        turnClock.start();
        turnActive = true;
        currentPlayer.resetSlowMessage();
        currentPlayer.updateTokenStates();
        currentPlayer.startTurn();
        if (currentPlayer.isHuman)
            SoundManager.setSoundLooping(341, false);
        // Computer players and finished players start their pick timer at once; an unfinished
        // human does not.
        if (!currentPlayer.isHuman || currentPlayer.finished)
            currentPlayer.startPickTimer(-1);
    }

    /** false: the turn passes to the next player; true: the current player rolls again. */
    public void setDiceEnabled(boolean enabled) {
        // Ignored once the match is over, so late callbacks cannot start another turn.
        if (gameOver)
            return;
        currentPlayer.endTurn();
        // An extra roll earned by a player who has just finished is dropped, and the turn passes
        // on.
        if (enabled && !currentPlayer.finished) {
            startTurn(currentPlayerIndex);
            return;
        }
        // Counts handovers only; repeated rolls by the same player do not count.
        turnCounter++;
        for (int i = 0; i < players.size(); i++)
            players.get(i).checkFinished();
        if (checkGameOver())
            return;
        int next = currentPlayerIndex;
        // checkGameOver just returned false, so at least two players are unfinished and this loop
        // ends.
        do {
            next = (next + 1) % players.size();
        } while (players.get(next).finished);
        startTurn(next);
    }

    public void setLastDice(int roll) {
        lastDice = roll;
    }

    /** Plays the current player's turn for it: rolls the dice, or moves a token with the roll. */
    public void autoPlayTurn() {
        // Does nothing while the undo window is open, that is, while undoButton.player is set.
        if (gameOver || currentPlayer == null || undoButton.player != null)
            return;
        // The first call rolls; a call after the roll has settled moves a token, so a whole turn
        // needs repeated calls.
        if (diceValue == NO_ROLL) {
            if (!dice.isRolling() && dice.getCanRoll())
                dice.rollDice();
        } else if (!dice.isRolling() && movingToken == null) {
            if (currentPlayer.aiLogic != null) {
                currentPlayer.aiLogic.chooseMove(diceValue);
            } else {
                // Without AI logic, the first movable token in list order moves.
                for (int i = 0; i < currentPlayer.tokens.size(); i++) {
                    LudoToken token = (LudoToken) currentPlayer.tokens.get(i);
                    if (token.canMoveBy(diceValue)) {
                        token.performMove();
                        break;
                    }
                }
            }
        }
    }

    public void onDiceRollStarted() {
        currentPlayer.setTurnPending(false);
    }

    public void onDiceRollFinished() {
        currentPlayer.onDiceRolled(diceValue);
        if (currentPlayer.isHuman)
            currentPlayer.updateTutorialHint(diceValue);
    }

    public void onTokenMoveStarted(LudoToken token) {
        // Taken before the move changes pathIndex or captures the victim, so undo can restore both
        // tokens.
        movingToken = token;
        undoToken = token;
        undoFromIndex = token.pathIndex;
        undoVictim = token.tokenToKill;
        undoVictimIndex = undoVictim != null ? undoVictim.pathIndex : -1;
    }

    public void onTokenMoveFinished(LudoToken token, boolean captured) {
        movingToken = null;
        LudoPlayer player = token.player;
        // Quick mode ends a player's race with one token home; otherwise all of its tokens must be
        // home.
        boolean done = isQuickMode() ? player.hasTokenInHome() : player.allTokensInHome();
        if (done && !player.finished) {
            player.finished = true;
            rankedPlayers.add(player);
            // Ranks are 1-based: the first player to finish gets 1.
            player.setSelectedIndex(rankedPlayers.size());
            if (player.equals(localPlayer))
                localFinishedRace = true;
        }
        // Another roll follows a six, a capture or a token reaching home.
        undoExtraRoll = diceValue == 6 || captured || token.info.isHome;
        // Every other player gets warnUnsafeTokens with the mover's id.
        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).equals(player))
                players.get(i).warnUnsafeTokens(player.playerId);
        }
        // A human move outside pass-and-play that did not finish the race is held for undo. The
        // turn pauses here and goes on in onUndoTimeOver or undoLastMove.
        if (player.isHuman && gameMode != GameModeSettings.GameModes.passAndPlay && !done) {
            player.endTurn();
            undoButton.setPlayer(player);
            undoButton.playTimerAnim();
            return;
        }
        setDiceEnabled(undoExtraRoll);
    }

    /** The undo window closed without an undo: the turn goes on as the move left it. */
    public void onUndoTimeOver(LudoPlayer player) {
        // Ignored when the player is no longer the current one.
        if (player != null && player.equals(currentPlayer))
            setDiceEnabled(undoExtraRoll);
    }

    /** Takes back the last move (and the capture it made); the player chooses again with the same roll. */
    public void undoLastMove() {
        if (undoToken == null)
            return;
        // The token leaves its tile, gets its old path index back, and calls setPath with its own
        // path.
        undoToken.leaveTile();
        undoToken.pathIndex = undoFromIndex;
        // The home and finished flags are cleared because the undone move may have set them.
        undoToken.info.isHome = false;
        undoToken.info.isFinished = false;
        undoToken.setPath(undoToken.path);
        if (undoVictim != null) {
            undoVictim.leaveTile();
            undoVictim.pathIndex = undoVictimIndex;
            undoVictim.info.killed = false;
            undoVictim.setPath(undoVictim.path);
        }
        // Only the last move can be taken back; a second undo finds undoToken null and returns.
        undoToken = null;
        undoVictim = null;
        undoButton.player = null;
        undoButton.playIdleAnim();
        currentPlayer.startTurn();
        // The same diceValue is offered again; there is no new roll.
        currentPlayer.onDiceRolled(diceValue);
    }

    /** The tiles within range steps of a tile: dir -1 behind it, 1 ahead of it (on the shared track). */
    public ArrayList getTilesInRange(LudoToken token, LudoTile tile, int range, int dir) {
        ArrayList tiles = new ArrayList();
        // Home-column tiles are not on the track, so they give an empty list.
        int index = track.indexOf(tile);
        if (index < 0)
            return tiles;
        for (int i = 1; i <= range; i++)
            tiles.add(track.get(((index + dir * i) % track.size() + track.size()) % track.size()));
        return tiles;
    }

    /** Seconds the current turn has lasted. */
    public float getTurnTime() {
        return turnClock.getElapsedTime();
    }

    public boolean isCurrentPlayer(LudoPlayer player) {
        return player != null && player.equals(currentPlayer);
    }

    /** The player's turn is settled: it is its turn and nothing is rolling or walking. */
    public boolean isTurnOver(LudoPlayer player) {
        return isCurrentPlayer(player) && !dice.isRolling() && movingToken == null;
    }

    public boolean isBusy() {
        // Any overlay screen, a rolling dice or a walking token counts as busy.
        return activeScreen != null || dice.isRolling() || movingToken != null;
    }

    public void setTurnActive(boolean active) {
        turnActive = active;
        if (active)
            currentPlayer.startTurn();
        else
            currentPlayer.endTurn();
    }

    public void onEmojiShown() {
        SoundManager.setSoundLooping(153, false);
    }

    public void onExitPressed() {
        quitScreen.setMode(quitScreen.pvpMode);
        setCurrentScreen(quitScreen, false);
    }

    /** Ends the match when at most one player is still racing, or, outside pass-and-play, once the local player has finished; the rest are ranked by score, players who left last. */
    public boolean checkGameOver() {
        int racing = 0;
        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).finished)
                racing++;
        }
        // With four players, one finished and not the local player, three are racing and the match
        // goes on. Outside pass-and-play, the match ends as soon as the local player finishes.
        if (racing > 1 && (!localFinishedRace || gameMode == GameModeSettings.GameModes.passAndPlay))
            return false;
        onGameEnded();
        return true;
    }

    public void onGameEnded() {
        // Guards against running twice, for example through leaveMatch after the match has already
        // ended.
        if (gameOver)
            return;
        gameOver = true;
        ArrayList<LudoPlayer> rest = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            if (!rankedPlayers.contains(players.get(i)))
                rest.add(players.get(i));
        }
        // Takes the best remaining player each round: players still racing come before finished
        // but unranked ones (such as one who left), then the higher getScore wins; ties keep list
        // order.
        while (rest.size() > 0) {
            LudoPlayer best = rest.get(0);
            for (int i = 1; i < rest.size(); i++) {
                if ((best.finished && !rest.get(i).finished)
                        || (rest.get(i).finished == best.finished && rest.get(i).getScore() > best.getScore()))
                    best = rest.get(i);
            }
            rest.remove(best);
            rankedPlayers.add(best);
            best.setSelectedIndex(rankedPlayers.size());
        }
        currentPlayer.endTurn();
        onMatchEnd();
        // Two-player PvP always shows the rematch screen; otherwise the loser screen appears only
        // when the local player did not finish, and a local winner gets no screen from here.
        if (gameMode == GameModeSettings.GameModes.pvp && players.size() == 2)
            setCurrentScreen(rematchScreen, false);
        else if (!localFinishedRace)
            setCurrentScreen(loserScreen, false);
    }

    public void onMatchEnd() {
        SoundManager.pauseSound(340);
        for (int i = 0; i < players.size(); i++)
            players.get(i).endTurn();
    }

    public void onLevelClear() {
        PlayerDataCarromGame.onCarromWin();
    }

    /** Leaves an online match: the match counts as lost and the menu opens. */
    public void leaveMatch() {
        // Marked finished without a rank, so onGameEnded places it after every player still
        // racing.
        if (localPlayer != null)
            localPlayer.finished = true;
        onGameEnded();
    }

    @Override
    protected Screen activeScreen() {
        return activeScreen;
    }

    @Override
    public void setCurrentScreen(Screen screen, boolean flag) {
        // The old screen's onExit runs before the new screen's onEnter; setting the same screen
        // again runs both on it.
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
        TutorialManagerLudoGame.getInstance().updateTutorial();
        // Players, dice and undo button keep updating unless a screen is shown after the game has
        // ended.
        if (activeScreen == null || !gameOver) {
            for (int i = 0; i < players.size(); i++)
                players.get(i).update();
            dice.update();
            if (undoButton.player != null) {
                // The undo button follows the dice bone of the player it belongs to.
                undoButton.parentBone = diceBones[undoButton.player.playerId - 1];
                undoButton.update();
            }
        }
        // Both effect lists update every frame once the game has started, and updateVFX drops the
        // effects that are done.
        updateVFX(vfxList);
        updateVFX(vfxListInvalidCaller);
    }

    public void paintGame(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, boardSkeleton.skeleton);
        for (int i = 0; i < players.size(); i++) {
            LudoPlayer player = players.get(i);
            // Only the current player's avatar is drawn, and only while the turn indicator is not
            // hidden.
            if (!turnIndicator.hide && player.equals(currentPlayer))
                player.renderAvatar(batch, BitmapCacher.avatarFill, avatarBones[player.playerId - 1]);
            for (int k = 0; k < player.tokens.size(); k++)
                ((LudoToken) player.tokens.get(k)).paint(batch, Point.ZERO);
        }
        dice.paint(batch, Point.ZERO);
        // Effects below the GUI layer are drawn with the board; the rest wait for paintOverlay.
        for (int i = 0; i < vfxList.size(); i++) {
            if (!isAboveGui((GameObject) vfxList.get(i)))
                ((GameObject) vfxList.get(i)).paint(batch, Point.ZERO);
        }
    }

    /** Effects whose caller is AboveGUIEntitiy's GUI layer take its draw order and are drawn over the HUD. */
    public boolean isAboveGui(GameObject vfx) {
        return vfx.drawOrder >= AboveGUIEntitiy.getGuiLayer().drawOrder;
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        if (gameStarted) {
            HudManagerLudoGame.paintHud(batch);
            for (int i = 0; i < players.size(); i++)
                players.get(i).render(batch);
            if (undoButton.player != null)
                undoButton.paint(batch, Point.ZERO);
            TutorialManagerLudoGame.getInstance().renderSkeletons(batch);
            for (int i = 0; i < vfxList.size(); i++) {
                if (isAboveGui((GameObject) vfxList.get(i)))
                    ((GameObject) vfxList.get(i)).paint(batch, Point.ZERO);
            }
            // Effects in the second list are always drawn over the HUD, whatever their draw order.
            for (int i = 0; i < vfxListInvalidCaller.size(); i++)
                ((GameObject) vfxListInvalidCaller.get(i)).paint(batch, Point.ZERO);
        }
        // The overlay screen draws last, over everything else.
        if (activeScreen != null)
            activeScreen.paintOverlay(batch);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // A shown screen takes the touch alone.
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }
        if (!gameStarted)
            return;
        HudManagerLudoGame.handleTouch(x, y);
        // Every touch reaches the HUD, the message bubbles and the undo button before the dice and
        // tokens are tested.
        for (int i = 0; i < players.size(); i++)
            players.get(i).handleMessageTouch(x, y);
        if (undoButton.player != null)
            undoButton.pointerPressed(x, y);
        // A human rolls by touching the dice, but only before this turn's roll; a touch that rolls
        // goes no further.
        if (currentPlayer.isHuman && !currentPlayer.finished && diceValue == NO_ROLL && dice.getCanRoll()
                && dice.collision.isPointInside(x, y)) {
            dice.rollDice();
            return;
        }
        // Otherwise, once the dice has stopped, the touch is offered to the human player's tokens.
        if (currentPlayer.isHuman && !dice.isRolling())
            currentPlayer.onPointerPressed(x, y);
    }

    @Override
    public void deallocate() {
        // instance is cleared only while it still points here, so a newer view's instance is kept.
        if (instance == this)
            instance = null;
        // activeScreen is cleared without calling its onExit.
        activeScreen = null;
        TutorialManagerLudoGame.clearInstance();
    }

    /** The ring drawn around the current player's avatar; hidden once the local player is done. */
    public static class TurnIndicator {
        public boolean hide;
    }
}
