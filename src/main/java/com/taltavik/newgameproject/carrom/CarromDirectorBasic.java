/*
 * Runs a two- or four-player carrom match on top of CarromDirector. onStart builds the teams, HUD,
 * back button, tutorial hand and overlay screens, and then board callbacks drive the match.
 * onEntityRemoved records each removed entity in turnInfo and plays feedback; once the shot
 * settles, onFocusChanged sends fouls to resolveTurn and legal pots to applyPottedPoints, and both
 * end in advanceTurn. advanceTurn asks handleMatchWinner first, and the win effect's listener
 * later runs an ad flow that ends on the winner, loser or rematch screen. gameMode 1 scores points
 * toward targetScore, while the other modes count the pieces left on the board and the bonus
 * tokens.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStrikerSlider;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.TemplateMessage;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromLoser;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenCarromWinner;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPlayerStats;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromMatchMakingAndLoading;
import com.taltavik.newgameproject.screens.ScreenCarromRematch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.TimeUnit;

public class CarromDirectorBasic extends CarromDirector implements GUIObjectEventListener, AnimationEventListener {

    /**
     * Key passed to PlayerDataCarromGame.getConfiguredValue in onHide; the value it returns
     * becomes turnDuration, the time limit that advanceTurn uses for team-1 turns and for every
     * turn when sessionMode is 1.
     */
    public static String winBonusKey = "30";
    public ScreenCarromMatchMakingAndLoading matchmakingScreen;
    /**
     * Seconds given to a turn whose player's teamId isn't 1, unless sessionMode is 1, where
     * turnDuration is used for everyone.
     */
    public static float turnTimeLimit = 20.0F;
    public CarromPlayerInfo localPlayer;
    public ScreenPlayerStats playerStatsScreen;
    /**
     * One emoji bone per player, filled in onStart in playerInfos order and sized by playerCount.
     * Being static, it is set back to null in deallocate.
     */
    public static Bone[] playerBones;
    public static boolean superAimEnabled;
    /**
     * Runs for 30 seconds once onGameMessage("superAim") starts it. When updateGameLogic sees it
     * expire, super aim is switched off.
     */
    public Timer aimTimer;
    public GUIObjectAnimated backButton;
    /**
     * When set, handleMatchWinner takes this team as the winner whatever the board says.
     * onActionTriggered sets it for actions 159 and 160, and onStart clears it.
     */
    public CarromTeamInfo forcedTeam;
    /**
     * Pots per player within the current turn, keyed by CarromPlayerInfo. showLastPotEffects
     * counts with it, and it is cleared whenever the turn passes or a foul is resolved, so streaks
     * don't carry over.
     */
    public DictionaryKeyValue playerPotCounts;
    /**
     * Starts only when the opening effect finishes, through createSuperAimListener. The 999-second
     * length keeps it running for the whole match.
     */
    public Timer gameTimer;
    public CarromPowerUpButton superAimButton;
    public VFX superAimVfx;
    /**
     * Stays false until an opening effect completes. AI shots in updateGameLogic and tutorial
     * releases in onPointerReleased wait on it.
     */
    public boolean inputEnabled;
    /**
     * Two-second grace period, counted from construction. checkNoInternetScreens won't push any
     * connection or offline screen before it reports done.
     */
    public final Timer startDelayTimer;
    /**
     * Latches once a "winning" or "losing" message has been shown, so checkMatchStatusMessages
     * stops looking for one for the rest of the match.
     */
    public boolean matchResultShown;
    public float turnDuration;
    /**
     * Set on pause in sessionMode 2. resetBoard compares it with the current time to spot a gap
     * longer than 15 seconds.
     */
    public long lastInteractionTime;

    /**
     * Static, so it outlives this director; deallocate sets it back to false.
     */
    public static boolean tutorialActive;
    public SpineSkeleton tutorialSkeleton;
    public CollisionSpine tutorialCollision;
    /**
     * True while the drag hint is showing. The next press handled by onPointerPressedHandled
     * clears it, and so does a release over "playNow_box".
     */
    public boolean tutorialPending;

    public ScreenCarromRematch rematchScreen;
    public ScreenCarromWinner winnerScreen;
    public ScreenCarromLoser loserScreen;
    public VFX endGameVfx;
    public ScreenNoInternet noInternetScreen;
    public com.taltavik.newgameproject.screens.ScreenNoInternet offlineNoInternetScreen;
    public Screen previousScreen;
    public ScreenCarromQuit quitScreen;
    /**
     * Score that wins in gameMode 1. createBoard picks it from the location's puck count, and
     * sessionMode 1 or 3 forces it to 120.
     */
    public int targetScore;
    public CarromTeamInfo userTeam;
    public CarromTeamInfo opponentTeam;
    public CarromBasicHUD hud;
    /**
     * When true, findWinningTeam also ends the match as soon as a team reaches three, counting its
     * bonus plus one if it is active.
     */
    public boolean threePucksMode = false;
    public int playerCount;

    /**
     * The matchmaking screen is pushed first. updateGameLogic and renderHud skip gameplay work
     * while it is the top screen.
     */
    public CarromDirectorBasic(ViewCarromGamePlay gamePlayView, int playerCount, int gameMode, int sessionType) {
        super(gamePlayView, 1, gameMode, sessionType);
        this.playerCount = playerCount;

        matchmakingScreen = new ScreenCarromMatchMakingAndLoading(430, gamePlayView, this, playerCount);
        pushScreen(matchmakingScreen);

        // Started here, so the grace period runs from the director's creation rather than from the
        // first turn.
        startDelayTimer = new Timer(2.0f);
        startDelayTimer.start();

        playerPotCounts = new DictionaryKeyValue<>();
        // aimTimer is created but not started; only a super-aim message starts it.
        aimTimer = new Timer(30f);
        gameTimer = new Timer(999f);
    }

    /**
     * Shows the queen-covered effect at the centre of the screen, drawn on the foreground so it
     * sits over the board, and plays its sound.
     */
    public final void showQueenCoveredVfx() {
        Entity queenCovered = VFX.createVFX(VFX.QUEEN_COVERED, GameManager.screenWidth * 0.5f, 0.5f * GameManager.screenHeight, 1, 1.0f, null);
        if (queenCovered != null) {
            queenCovered.drawOnForeground = true;
        }
        SoundManager.setSoundLooping(1351, false);

    }

    /**
     * Looks for noInternetScreen anywhere in the stack, not only on top. The size check skips the
     * search on an empty stack.
     */
    @Override
    public boolean isOverlayActive() {
        return screenStack.size() > 0 && screenStack.contains(noInternetScreen);
    }

    /**
     * Only sessionMode 2 records the moment of pausing. resetBoard later uses it to decide whether
     * the no-internet notice is due.
     */
    @Override
    public void onGamePaused() {
        if (sessionMode == 2) {
            lastInteractionTime = System.currentTimeMillis();
        }
    }

    /**
     * Settles a turn that ended in a foul or a missed cover. It pulls the striker out of the pot
     * list, puts tokens back or takes score away, resets the AI shot count and always hands the
     * turn on with advanceTurn(true, false), so the fouling player never keeps the turn.
     */
    public final void resolveTurn() {

        // A foul ends any pot streak, so the combo counts start again.
        playerPotCounts.clear();

        // The striker is taken out first so the loops below see only tokens. strikerPotted
        // remembers it for the respot rule in the other modes.
        boolean strikerPotted = false;
        if (turnInfo.entities.contains(board.striker)) {
            turnInfo.entities.remove(board.striker);
            strikerPotted = true;
        }

        if (gameMode == 1) {

            turnInfo.turnIndex = 0;

            // When nothing was potted, the foul costs the last recorded pot. pottedPucks holds
            // the IDs added by applyPottedPoints, so the newest one decides the refund: 10 points
            // for 383, 20 for 380. The token is spawned back only while the team has points to
            // lose.
            if (turnInfo.entities.size() == 0) {

                // Example: a team on 30 whose pottedPucks ends with 380 drops to 10 and gets token
                // 380 back on the board. A team on 0 loses nothing and nothing is spawned.
                if (turnInfo.playerInfo.teamInfo.getPoints() > 0) {
                    Integer lastFoulId = (Integer) turnInfo.playerInfo.teamInfo.pottedPucks.getLast();
                    // A null entry removes 10 points and spawns 383 without shortening
                    // pottedPucks.
                    if(lastFoulId == null){
                        turnInfo.playerInfo.teamInfo.removePoints(10);
                        board.spawnToken(383);
                    } else if(lastFoulId == 383){
                        turnInfo.playerInfo.teamInfo.removePoints(10);
                        board.spawnToken(383);
                        turnInfo.playerInfo.teamInfo.pottedPucks.removeLast();
                    }else if((lastFoulId == 380)){
                            turnInfo.playerInfo.teamInfo.removePoints(20);
                            board.spawnToken(380);
                            turnInfo.playerInfo.teamInfo.pottedPucks.removeLast();
                    }
                }
            } else {
                // remaining is the same list as turnInfo.entities. Draining it from the front
                // spawns back every token of the fouled shot, none of them scores, and the pot
                // list is left empty.
                ArrayList remaining = turnInfo.entities;
                while (remaining.size() > 0) {
                    Entity entity = (Entity) remaining.get(0);
                    Integer id = entity.ID;
                    board.spawnToken(id);
                    remaining.removeAt(0);
                }
            }
        } else {

            // In the other modes, a foul without a pot costs one earned token. If the team has a
            // bonus, one of its own colour, its team id, goes back on the board and the bonus
            // drops by one; with no bonus there is no penalty.
            if (turnInfo.entities.size() == 0) {

                if (turnInfo.playerInfo.teamInfo.getBonus() > 0) {
                    board.spawnToken(turnInfo.playerInfo.teamInfo.getTeamId());
                    turnInfo.playerInfo.teamInfo.removeBonus(1);
                }
            } else {
                int myColor = turnInfo.playerInfo.getTeamInfo().getTeamId();
                // The queen and one of the player's own tokens in the same fouled shot still count
                // as a cover. Both leave the list, the team becomes active and gains a bonus, and
                // the covered effect plays.
                if (turnInfo.hasEntityWithId(384) && turnInfo.hasEntityWithId(myColor)) {
                    turnInfo.removeEntity(384);
                    turnInfo.removeEntity(myColor);
                    turnInfo.playerInfo.getTeamInfo().setActive(true);
                    turnInfo.playerInfo.getTeamInfo().addBonus(1);
                    showQueenCoveredVfx();
                }

                // && binds before ||, so this is true when the striker was potted, or when no
                // own-colour piece is left while the queen is still on the board. In either case
                // own-colour pots are spawned back instead of scoring.
                boolean isEntityPotted = strikerPotted || board.getPieceCount(myColor) == 0 && board.queenOnBoard;

                ArrayList remaining = turnInfo.entities;
                // Example: the striker and one own token are potted, so that token is respotted.
                // Without the striker, the token becomes a bonus. A potted queen always goes back.
                // An opponent-colour token goes back if that colour is now empty while the queen
                // stays on the board; otherwise it becomes a bonus for the team that owns that
                // colour.
                for (int i = 0; i < remaining.size(); i++) {
                    Integer id = ((Entity) remaining.get(i)).ID;

                    if(myColor == id){
                        if(isEntityPotted){
                            board.spawnToken(id);
                        } else {
                            turnInfo.playerInfo.getTeamInfo().addBonus(1);
                        }
                    } else {
                        if(id == 384) {
                            board.spawnToken(id);
                            continue;
                        }

                        if(board.getPieceCount(id) == 0 && board.queenOnBoard){
                            board.spawnToken(id);
                        } else {
                            getTeamByIndex(id).addBonus(1);
                        }
                    }
                }

            }

        }

        // The AI's per-turn shot count starts again before the turn passes.
        if (turnInfo.playerInfo.aiBehaviour != null) {
            turnInfo.playerInfo.aiBehaviour.resetShotCount();
        }

        advanceTurn(true, false);
    }

    /**
     * Scores a legal shot and then calls advanceTurn(!resetTheTurn, true). With resetTheTurn true,
     * the same player keeps the turn with a fresh turnInfo; with false, the turn passes to the
     * next player index.
     */
    public final void applyPottedPoints(boolean resetTheTurn) {
        ArrayList entities = turnInfo.entities;
        boolean isPotted = false;
        for (int i = 0; i < entities.size(); i++) {
            Entity el = (Entity) entities.get(i);
            int color = el.ID;
            CarromPlayerInfo playerInfo = turnInfo.playerInfo;

            // When gameMode is 1, every token scores for the player's team whatever its
            // colour: 20 for 380, 10 for 383, 50 for 384. The coloured pots are also pushed onto
            // pottedPucks so a later foul in resolveTurn can take the newest one back.
            if (gameMode == 1) {
                if (color == 380) {
                    playerInfo.getTeamInfo().addPoints(20);
                    playerInfo.getTeamInfo().pottedPucks.add(color);
                    isPotted = true;
                } else if (color == 383) {
                    playerInfo.getTeamInfo().addPoints(10);
                    playerInfo.getTeamInfo().pottedPucks.add(color);
                    isPotted = true;
                } else if (color == 384) {
                    playerInfo.getTeamInfo().addPoints(50);
                    playerInfo.getTeamInfo().setActive(true);
                }
            } else {
                // In the other modes, a coloured pot adds a bonus to the team that owns that
                // colour, so an opponent token potted by mistake credits the opponent. Only a pot
                // of the shooter's own colour sets isPotted and plays the sound.
                if (color == 380 || color == 383) {
                    CarromTeamInfo teamByIndex = getTeamByIndex(color);
                    teamByIndex.addBonus(1);
                    if (color == turnInfo.playerInfo.teamInfo.getTeamId()) {
                        isPotted = true;
                    }
                } else if (color == 384) {
                    playerInfo.getTeamInfo().setActive(true);
                }
            }
        }

        // The sound plays once per call, however many tokens counted.
        if (isPotted) {
            SoundManager.setSoundLooping(1347, false);
        }
        advanceTurn(!resetTheTurn, true);
    }

    /**
     * Plays feedback for the newest pot of the turn and keeps the per-player streak count. It
     * plays nothing while a teamId 2 player is shooting or when nothing was potted.
     */
    public final void showLastPotEffects() {
        if (this.turnInfo.playerInfo.teamId == 2) {
            return;
        }
        if (this.turnInfo.entities.size() == 0) {
            return;
        }
        boolean specialVfxShown = false;

        ArrayList entities = this.turnInfo.entities;
        // Only the last entity in the list is judged. An indirect hit gets its own effect, and a
        // direct hit gets the bounce effect only after two or more bounces.
        Entity el = (Entity) entities.get(entities.size() - 1);
        if (el instanceof CarromToken) {

            CarromToken token = (CarromToken) el;
            if (!token.hitDirectly) {
                VFX.createVFX(VFX.INDIRECT_VFX, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, null);

                specialVfxShown = true;
            } else if (token.bounceCount < 2) {
                specialVfxShown = false;
            } else {
                VFX.createVFX(VFX.BOUNCE_VFX, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, null);

                specialVfxShown = true;
            }
        }

        // Example: the first pot of a turn stores 1 and shows no combo. The second raises the
        // count to 2 and plays a random carrom effect, unless the indirect or bounce effect
        // already played for that pot.
        Integer potCount = (Integer) playerPotCounts.get(turnInfo.playerInfo);
        if (potCount == null) {
            playerPotCounts.put(turnInfo.playerInfo, 1);
        } else {
            potCount++;
            playerPotCounts.put(turnInfo.playerInfo, potCount);

            if (specialVfxShown) {
                return;
            }

            if (potCount >= 2) {
                int vfxId = VFX.getRandomCarromVFX();
                VFX.createVFX(vfxId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, null);
            }
        }
    }

    /**
     * Starts the next turn, or keeps the current one, after the winner check. isTurnEnded moves
     * play to the next player index; otherwise onFocusChanged decides whether turnInfo is cleared
     * or keeps its pots.
     */
    public void advanceTurn(boolean isTurnEnded, boolean onFocusChanged) {
        // Once a winner exists, turnInfo is cleared but keeps its current player, and no new turn
        // or timer is started.
        if (handleMatchWinner()) {
            CarromPlayerInfo tempPlayer = turnInfo.playerInfo;
            turnInfo.reset();
            turnInfo.playerInfo = tempPlayer;
            return;
        }

        checkMatchStatusMessages();
        // The striker slider is switched off while the next turn is set up; board.startTurn below
        // starts that turn on the board.
        board.strikerSlider.active = false;

        CarromPlayerInfo playerInfo = turnInfo.playerInfo;

        if (isTurnEnded) {
            // Indices wrap after playerCount. With 2 players, index 2 becomes 3 and wraps to 1.
            // With 4 players, onStart's indices give the order 1 (user), 2 (opponent), 3 (user's
            // partner), 4 (opponent), so the teams alternate.
            int i = playerInfo.playerIndex + 1;

            if (i > playerCount) i = 1;

            playerInfo = getPlayerByIndex(i);
            turnInfo.reset();
            turnInfo.playerInfo = playerInfo;

            playerPotCounts.clear();
        } else {
            if (onFocusChanged) {
                turnInfo.reset();
                turnInfo.playerInfo = playerInfo;
            }

            // Without onFocusChanged, the pot list is kept. After a lone queen pot, for example,
            // shotCount becomes 1, so the next shot has to raise the list above 1, or
            // onFocusChanged treats it as a shot that potted nothing.
            turnInfo.shotCount = this.turnInfo.entities.size();
        }
        // The count is of the current team's own colour. With one own piece left and the queen
        // still on the board, a reminder appears near the objective bone.
        int remainingQueen = this.board.getPieceCount(turnInfo.playerInfo.getTeamInfo().getTeamId());
        if (remainingQueen == 1 && this.board.queenOnBoard) {
            showFoulVfx(VFX.POT_QUEEN_N_COVER, VFX.OPP_POT_QUEEN_N_COVER);
        }

        // sessionMode 1 uses turnDuration for everyone. Otherwise team 1 gets turnDuration and
        // everyone else gets turnTimeLimit, 20 seconds by default.
        float timeToSet = turnInfo.playerInfo.teamId == 1 ? turnDuration : turnTimeLimit;
        turnInfo.startTurnTimer(sessionMode == 1 ? turnDuration : timeToSet);

        hud.resetAngle();

        if (turnInfo.playerInfo.aiBehaviour != null) {
            // An AI player waits this long; updateGameLogic fires its shot once turnInfo reports
            // the delay as finished.
            turnInfo.startDelay(turnInfo.playerInfo.aiBehaviour.getTimeToTake());
        }

        board.startTurn(playerInfo);

        // The drag hint comes back on a team-1 turn only when the tutorial flag is set, no hint is
        // showing and the match counter is at least 3. The counter is then reset, so the hint
        // needs three more matches before it returns.
        if (playerInfo.teamId == 1 && tutorialActive && !tutorialPending && PlayerDataCarromGame.getMatchCounter() >= 3 ) {
            PlayerDataCarromGame.resetMatchCounter();
            startTutorialHand();
        }

    }

    /**
     * Returns true while the match is decided, whether through findWinningTeam or forcedTeam. The
     * end effect is made only once, because of the endGameVfx check, so later calls still return
     * true without replaying it. The effect's listener moves on to the result screens.
     */
    public final boolean handleMatchWinner() {

        CarromTeamInfo winner = findWinningTeam();

        if (forcedTeam != null) {
            winner = forcedTeam;
        }

        if (winner == null) return false;

        // The winning and losing branches also tell the rematch screen, when it exists, which side
        // won.
        if (winner == userTeam) {
            if (endGameVfx == null) {
                if (rematchScreen != null)
                    rematchScreen.setIsWinner(true);

                if (sessionMode == 1) {
                    endGameVfx = VFX.createVFX(VFX.PLAYER_1_WIN, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createWinVfxListener());
                } else {
                    endGameVfx = VFX.createVFX(VFX.YOU_WIN, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createWinVfxListener());
                }
            }

            return true;
        } else if (winner == opponentTeam) {

            if (endGameVfx == null) {
                if(rematchScreen != null)
                    rematchScreen.setIsWinner(false);

                PlayerDataCarromGame.getForceAIProfileCount();
                // The effect depends on sessionMode: 1 plays the player-2 win, 3 the computer win
                // and 2 the opponent win.
                switch (sessionMode) {
                    case 1:
                        endGameVfx = VFX.createVFX(VFX.PLAYER_2_WIN, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createWinVfxListener());
                        break;
                    case 3:
                        endGameVfx = VFX.createVFX(VFX.COMPUTER_WIN, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createWinVfxListener());
                        break;
                    case 2:
                        endGameVfx = VFX.createVFX(VFX.OPPONENT_WINS, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createWinVfxListener());
                        break;
                }

            }

            return true;
        }

        return false;
    }

    /**
     * Searches userTeam before opponentTeam by playerIndex, not by position in the list. It
     * returns null when no player has that index.
     */
    public final CarromPlayerInfo getPlayerByIndex(int index) {
        CarromPlayerInfo player = null;

        ArrayList players = userTeam.getPlayers();
        for (int i = 0; i < players.size(); i++) {
            CarromPlayerInfo playerInfo = (CarromPlayerInfo) players.get(i);
            if (playerInfo.playerIndex == index) return playerInfo;
        }

        players = opponentTeam.getPlayers();
        for (int i = 0; i < players.size(); i++) {
            CarromPlayerInfo playerInfo = (CarromPlayerInfo) players.get(i);
            if (playerInfo.playerIndex == index) return playerInfo;
        }

        return player;
    }

    /**
     * When gameMode is 1, reaching targetScore wins. userTeam is checked first, so it wins if
     * both teams reach it on the same turn.
     */
    public final CarromTeamInfo findWinningTeam() {

        if (gameMode == 1) {
            if (userTeam.getPoints() >= targetScore) {
                return userTeam;
            } else if (opponentTeam.getPoints() >= targetScore) {
                return opponentTeam;
            }
        } else {

            // Example: a bonus of 2 plus the queen (isActive) gives 3, so that team wins. userTeam
            // is checked first.
            if (threePucksMode) {
                CarromTeamInfo team = userTeam;
                CarromTeamInfo opTeam = opponentTeam;

                int myPoints = team.getBonus();
                if (team.isActive()) {
                    myPoints++;
                }
                int opPoints = opTeam.getBonus();
                if (opTeam.isActive()) {
                    opPoints++;
                }

                if (myPoints >= 3) {
                    return team;
                } else if (opPoints >= 3) {
                    return opTeam;
                }
            }

            // While the queen is still on the board, no one wins by clearing their colour. After
            // that, the first team with none of its colour left wins, userTeam first.
            if (board.queenOnBoard) {
                return null;
            }

            int remCount = board.getPieceCount(userTeam.getTeamId());

            if (remCount == 0) {
                return userTeam;
            }

            remCount = board.getPieceCount(opponentTeam.getTeamId());

            if (remCount == 0) {
                return opponentTeam;
            }

        }
        return null;
    }

    /**
     * Shows the stats screen either for the player (null AI data) or for the AI at index 2. Any
     * striker drag in progress is cancelled first, so the striker isn't left mid-drag under the
     * screen.
     */
    public void showPlayerStats(boolean fromMainMenu) {

        Game.playClickSound();

        if (fromMainMenu) {
            playerStatsScreen.setAiData(null);
        } else {
            playerStatsScreen.setAiData(MatchMakingAIDataInfo.getAIData(2));
        }

        board.cancelStrikerDrag();
        pushScreen(playerStatsScreen);
    }

    /**
     * Compares against the team id, which is the token colour (383 for userTeam, 380 for
     * opponentTeam in onStart). Any index that isn't the user's colour returns opponentTeam.
     */
    public CarromTeamInfo getTeamByIndex(int index) {

        if (userTeam.getTeamId() == index) {
            return userTeam;
        } else {
            return opponentTeam;
        }

    }

    /**
     * Index 2 is always on opponentTeam in both layouts built by onStart.
     */
    public CarromPlayerInfo getAiPlayer() {
        return getPlayerByIndex(2);
    }

    public CarromPlayerInfo getHumanPlayer() {
        return getPlayerByIndex(1);
    }

    /**
     * Used after a lone queen pot. advanceTurn(false, false) keeps the same player and the pot
     * list, so the next shot can cover the queen.
     */
    public final void incrementTurnCounter() {
        turnInfo.currentPlayer++;
        advanceTurn(false, false);
    }

    public void showWinnerScreen() {
        pushScreen(winnerScreen);
    }

    public void showLoserScreen() {
        pushScreen(loserScreen);
    }

    public void showRematchScreen(){
        if(rematchScreen != null) {
            pushScreen(rematchScreen);
        }
    }

    /**
     * Called for each entity that leaves the board during a shot. It adds the entity to the turn's
     * pot list and to turnIndex before picking feedback. Setting turnEnded marks a foul, which
     * onFocusChanged later sends to resolveTurn.
     */
    @Override
    public void onEntityRemoved(Entity entity) {
        turnInfo.entities.add(entity);
        applyTokenBonus(entity, turnInfo);

        // 384 gets the queen-pot effect. 381 gets the striker-pot foul, whose centred foul banner
        // appears only when sessionMode is 1 or a teamId 1 player is shooting.
        if (entity.ID == 384) {

            showPotVfx(entity, VFX.QUEEN_POTTED);

            SoundManager.setSoundLooping(1362, false);

        } else  if (entity.ID == 381) {

            turnInfo.turnEnded = true;

            if (sessionMode == 1 || turnInfo.playerInfo.teamId == 1) {
                VFX.createVFX(VFX.FOUL, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
            }
            VFX.createVFX(VFX.STRIKER_POTTED, entity.position.x, entity.position.y, 1, entity);

            SoundManager.setSoundLooping(1355, false);

            sendCommentary("playerStrikerPotted");

        } else if (gameMode == 1) {
            // When gameMode is 1, any token potted after the queen this turn is shown as the
            // cover.
            if (turnInfo.hasEntityWithId(384)) {
                showPotVfx(entity, VFX.QUEEN_COVER_POTTED);
            } else if (board.blackCount + board.whiteCount == 0 && board.queenOnBoard) {
                turnInfo.turnEnded = true;
                VFX.createVFX(VFX.FOUL_QUEEN_ALONE, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
            } else {
                showPotVfx(entity, VFX.TOKEN_POTTED);
            }
        } else if (entity.ID == turnInfo.playerInfo.getTeamInfo().getTeamId()) {

            if (turnInfo.hasEntityWithId(384))
                showPotVfx(entity, VFX.QUEEN_COVER_POTTED);
            else if(board.getPieceCount(turnInfo.playerInfo.getTeamInfo().getTeamId()) == 0 && board.queenOnBoard){
                turnInfo.turnEnded = true;
                VFX.createVFX(VFX.FOUL_QUEEN_ALONE, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
            }
            else showPotVfx(entity, VFX.TOKEN_POTTED);

            if (turnInfo.playerInfo.aiBehaviour != null)
                turnInfo.playerInfo.aiBehaviour.incrementShotCount();
        } else {

            turnInfo.turnEnded = true;
            VFX.createVFX(VFX.WRONG_TOKEN_POTTED, entity.position.x, entity.position.y, 1, entity);

            showFoulVfx(VFX.FOUL_OPPONENT_PUCK, VFX.OPP_FOUL_OPPONENT_PUCK);

            if (sessionMode == 1 || turnInfo.playerInfo.teamId == 1) {
                VFX.createVFX(VFX.FOUL_OPPONENT_PUCK_POTTED, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
            }

            SoundManager.setSoundLooping(1349, false);
            sendCommentary("playerWrongTokenPotted");
        }

    }

    /**
     * colorIndex 1 shows id at the first objective bone; any other colorIndex shows oppId at the
     * second bone. Both are drawn on the foreground.
     */
    public final void showFoulVfx(int id, int oppId) {
        if (turnInfo.playerInfo.getTeamInfo().colorIndex == 1) {
            Entity vfx = VFX.createVFX(id, hud.objective1Bone, true, 1, 1.0f, null);
            if (vfx != null) {
                vfx.drawOnForeground = true;
            }
        } else {
            Entity vfx = VFX.createVFX(oppId, hud.objective2Bone, true, 1, 1.0f, null);
            if (vfx != null) {
                vfx.drawOnForeground = true;
            }
        }
    }

    /**
     * Only in sessionMode 2, and only when the current shooter has AI behaviour. The AI player
     * speaks the line to the human player.
     */
    public void sendAiCommentary(String action){
        if(sessionMode != 2) return;

        if (turnInfo.playerInfo.aiBehaviour == null) return;

        getAiPlayer().showMessageForAction(action, getHumanPlayer());
    }

    /**
     * The reverse of sendAiCommentary: the AI reacts only when the human is shooting, again only
     * in sessionMode 2.
     */
    public void sendCommentary(String action) {
        if(sessionMode != 2){
            return;
        }
        if(turnInfo.playerInfo.aiBehaviour != null){
            return;
        }
        getAiPlayer().showMessageForAction(action, getHumanPlayer());
    }

    /**
     * Sends the AI's single "winning" or "losing" taunt in sessionMode 2 when the gap is wide. In
     * piece modes the queen adds one to each side while on the board. Example: AI 1 piece plus
     * queen is 2, human 4 plus queen is 5, so "winning".
     */
    public final void checkMatchStatusMessages() {
        if(matchResultShown){
            return;
        }

        if(sessionMode != 2){
            return;
        }

        if(getAiPlayer() == null){
            return;
        }
        CarromTeamInfo aiTeam = getAiPlayer().getTeamInfo();
        CarromTeamInfo humanTeam = getHumanPlayer().getTeamInfo();

        if (gameMode == 2 || gameMode == 3) {
            int aiRemaining = board.getPieceCount(aiTeam.getTeamId());
            if(board.queenOnBoard) aiRemaining++;
            int playerRemaining = board.getPieceCount(humanTeam.getTeamId());
            if(board.queenOnBoard) playerRemaining++;

            if(aiRemaining <= 2 && playerRemaining >= 5){
                matchResultShown = getAiPlayer().showMessageForAction("winning", getHumanPlayer());
            } else if(playerRemaining <= 2 && aiRemaining >= 5){
                matchResultShown = getAiPlayer().showMessageForAction("losing", getHumanPlayer());
            }
        } else if (gameMode == 1) {
            int aiScore = aiTeam.getPoints();
            int playerScore = humanTeam.getPoints();

            // Distance to the target uses abs, so going past it counts the same as falling short.
            // Example: target 120, AI 95 is 25 away, human 40 is 80 away, so "winning".
            int aiDiff = Math.abs(aiScore - targetScore);
            int playerDiff = Math.abs(playerScore - targetScore);

            if(aiDiff <= 30 && playerDiff >= 70){
                matchResultShown = getAiPlayer().showMessageForAction("winning", getHumanPlayer());
            } else if(playerDiff <= 30 && aiDiff >= 70){
                matchResultShown = getAiPlayer().showMessageForAction("losing", getHumanPlayer());
            }
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    /**
     * The back button opens the system dialog with id 1 in sessionMode 1 or 3, which onScreenInput
     * handles; otherwise it pushes the quit screen. Both pause sound 160, and the release is never
     * reported as consumed.
     */
    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        if (guiObject == backButton) {

            if (sessionMode == 1 || sessionMode == 3) {

                CarromStrikerSlider.cancelDrag();

                PlatformService.showDialog(1, "Quit?", "Do you want to quit the game?",
                        new String[]{"Yes", "No"}, null,
                        new boolean[]{false, true});
                SoundManager.pauseSound(160);

            } else {
                pushScreen(quitScreen);
                SoundManager.pauseSound(160);
            }
        }

        return false;
    }

    /**
     * Runs as the matchmaking screen goes away and starts the match. It charges the location's
     * entry fee, preloads the AI's avatar, chooses who opens, and then plays the opening effect
     * and sound.
     */
    @Override
    public void onHide() {
        if (CarromSessionData.currentLocation != null) {
            PlayerWallet.spendCurrency(CarromSessionData.currentLocation.getEntryFee(), 1);
            PlayerWallet.trackCurrencySink("GameStart", CarromSessionData.currentLocation.getEntryFee(), "currency");
        }

        if(playerStatsScreen != null){
            AIData aiData = MatchMakingAIDataInfo.getAIData(2);
            playerStatsScreen.preloadAvatarAssets(aiData);
            isAiAimReady();
        }

        // A 50/50 draw out of 10 values. When the AI profile sets humanStartsFirst, player 1, set
        // in onStart, keeps the first turn; otherwise advanceTurn(true, false) moves it to index
        // 2.
        boolean keepFirstPlayer = PlatformService.randomIndex(10) < 5;

        if (isAiAimReady()) {
            keepFirstPlayer = true;
        }

        // turnDuration has to be read before advanceTurn, because advanceTurn starts the turn
        // timer with it.
        turnDuration = PlayerDataCarromGame.getConfiguredValue(winBonusKey);

        if (keepFirstPlayer) {
            advanceTurn(false, false);
        } else {
            advanceTurn(true, false);
        }

        showStartVfx(turnInfo.playerInfo);

        SoundManager.setSoundLooping(338, false);

        hud.setOpponent(2);

        sendCommentary("enter");

        CarromDirector.sendLevelStartAnalytics(gamePlayView, false);

    }

    /**
     * In sessionMode 2, coming back after more than 15 seconds since the last pause shows the
     * no-internet notice. That doesn't happen while the rematch or no-internet screen is on the
     * stack or an end effect exists. Any striker drag is cancelled in every case.
     */
    @Override
    public void resetBoard() {
        if(sessionMode == 2 && System.currentTimeMillis() - lastInteractionTime > TimeUnit.SECONDS.toMillis(15L)){
            if (screenStack.contains(rematchScreen) || screenStack.contains(noInternetScreen) || endGameVfx != null) {
                return;
            }
            if(noInternetScreen != null) {
                noInternetScreen.setState(ScreenNoInternet.stateNotice);
                showOverlayScreen(noInternetScreen, true);
            }
        }

        if(board != null) {
            board.cancelStrikerDrag();
        }

    }

    /**
     * Plays the opening banner for whoever starts; in sessionMode 1 none plays. Each banner
     * carries the super-aim listener, whose completion enables input and starts gameTimer. In
     * gameMode 1 the banner matches targetScore (40, 70, 120 or 160); any other target plays
     * nothing.
     */
    public final void showStartVfx(CarromPlayerInfo playerInfo) {
        if (sessionMode == 1) {
            return;
        }

        if (gameMode == 1) {
            Entity listener = createSuperAimListener();

            if (targetScore == 70) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_70, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_70, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            } else if (targetScore == 120) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_120, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_120, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            } else if (targetScore == 160) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_160, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_160, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            } else if (targetScore == 40) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_40, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_40, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            } else if (targetScore == 70) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_70, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_70, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            } else if (targetScore == 120) {
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START_120, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START_120, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            }

        } else {

            Entity listener = createSuperAimListener();

            if (threePucksMode) {
                VFX.createVFX(VFX.YOU_START_POT_3_PUCKS, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
            } else {
                // In the all-pucks variant, the objective prompt is shown at the first objective
                // bone next to the start banner.
                VFX.createVFX(VFX.POT_ALL_PUCKS, hud.objective1Bone, true, 1, null);
                if (playerInfo.teamId == 1) {
                    VFX.createVFX(VFX.YOU_START, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                } else {
                    VFX.createVFX(VFX.OPP_START, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, listener);
                }
            }
        }
    }

    @Override
    public void updateGameLogic() {
        super.updateGameLogic();

        // Gameplay updates stop while matchmaking is on top, while the no-internet notice is up,
        // or while the app is in the background. All three checks apply only when some screen is
        // on the stack.
        if (screenStack.size() > 0) {
            Screen peek = (Screen) screenStack.getLast();

            if (peek == matchmakingScreen) {
                return;
            }

            if (noInternetScreen != null && screenStack.contains(noInternetScreen) && noInternetScreen.state == ScreenNoInternet.stateNotice) {
                return;
            }

            if (GameGDX.isInBackground()) {
                return;
            }
        }

        checkNoInternetScreens();

        // Super aim lasts only during a teamId 1 turn and until aimTimer runs out. In every other
        // state it is switched off and its marker effect is removed.
        if (board.striker.isSuperAim() && turnInfo.playerInfo != null && turnInfo.playerInfo.teamId == 1) {
            if (aimTimer.update()) {
                board.striker.setSuperAim(false);
                aimTimer.stop();
            }
        } else {
            board.striker.setSuperAim(false);
            aimTimer.stop();
            if (superAimVfx != null) {
                superAimVfx.setRemove(true);
            }
            superAimVfx = null;
        }

        gameTimer.update();
        if(superAimButton != null){
            superAimButton.update();
        }
        hud.reposition();
        // The back button works only during an active turn and disappears while the local player's
        // striker is moving.
        backButton.disabled = !board.isTurnActive();
        backButton.hidden = board.isStrikerMoving() && turnInfo.playerInfo == localPlayer;
        backButton.update();

        // The hint skeleton follows the striker every frame, so it stays on the striker while it
        // is dragged.
        if(tutorialPending){
            tutorialSkeleton.skeleton.z(board.striker.position.x);
            tutorialSkeleton.skeleton.A(board.striker.position.y);
            tutorialSkeleton.update();
            tutorialCollision.update();
        }

        if (board.turnActive) {
            // When the turn timer runs out, the turn is settled through onFocusChanged as if the
            // shot had finished. Before that, AI shots wait for inputEnabled and the AI delay.
            if (turnInfo.updateTurnTimer()) {
                onFocusChanged(false);
            } else {
                if(inputEnabled){
                    if(turnInfo.isDelayFinished()){
                        board.runAIShot(turnInfo.playerInfo);
                    }
                }
            }
        }

    }

    /**
     * After the grace period, sessionMode 2 shows the disconnected overlay when there is no
     * connection. In sessionMode 1 or 3, the offline screen is pushed when the offline wallet is
     * enabled, its balance is -1 or lower, ads are allowed, the game isn't busy and enough
     * sessions have passed.
     */
    public final void checkNoInternetScreens() {
        if (sessionMode == 2) {
            if (startDelayTimer.update() && !screenStack.contains(noInternetScreen)
                    && !Game.hasInternetConnection()) {

                noInternetScreen.setState(ScreenNoInternet.stateDisconnected);
                showOverlayScreen(noInternetScreen, true);
            }
        }

        if (sessionMode == 3 || sessionMode == 1) {
            if (startDelayTimer.update() && !screenStack.contains(offlineNoInternetScreen) && OfflineLevelWallet.enabled) {
                if (OfflineLevelWallet.getBalance() <= -1 && !Game.adsDisabled && !AdManager.isInterstitialDisabled() && !GameGDX.instance.isBusy()) {
                    try {
                        if (Game.sessionCounter >= OfflineLevelWallet.minSessionCount) {
                            pushScreen(offlineNoInternetScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Decides what a finished shot means. A foul resolves the turn; no new pot passes it on; a
     * fresh pot either keeps the turn or leaves the queen waiting to be covered. The turn-timer
     * expiry in updateGameLogic also lands here.
     */
    @Override
    public void onFocusChanged(boolean isTurnEnded) {
        int turnColor = turnInfo.playerInfo.getTeamInfo().getTeamId();

        if (turnInfo.turnEnded) {
            resolveTurn();
        } else if (turnInfo.shotCount == turnInfo.entities.size()) {
            playerPotCounts.clear();

            boolean isColoredPuckPotted;
            if (gameMode == 1) {
                // In gameMode 1, either coloured token counts as a cover; elsewhere only the
                // shooter's own colour does.
                isColoredPuckPotted = turnInfo.hasEntityWithAnyId(380, 383);
            } else {
                isColoredPuckPotted = turnInfo.hasEntityWithId(turnColor);
            }

            // When gameMode is 1, the foul check uses the black and white counts together
            // instead of the current team's colour.
            boolean isFouled = board.queenOnBoard && (board.getPieceCount(turnColor) == 0);

            if (gameMode == 1) {
                isFouled = board.queenOnBoard && (board.blackCount == 0 && board.whiteCount == 0);
            }

            // A special entity in the list with no coloured pot this shot means the queen went
            // uncovered. The turn is forced to end and resolveTurn returns the pots.
            if (turnInfo.hasSpecialEntity() && !isColoredPuckPotted) {
                VFX.createVFX(VFX.QUEEN_NOT_COVERED, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f, 1, 1.0f, null);
                turnInfo.turnEnded = true;
                resolveTurn();
            } else if (isFouled) {
                turnInfo.turnEnded = true;
                resolveTurn();
            } else {
                applyPottedPoints(false);
            }

        } else {
            if (gameMode == 1) {
                // When gameMode is 1 and the board is cleared of black, white and the queen,
                // the turn passes. findWinningTeam then decides the match from the points.
                if (board.blackCount == 0 && board.whiteCount == 0 && !board.queenOnBoard) {
                    applyPottedPoints(false);
                } else if (turnInfo.entities.size() > 1 && turnInfo.hasEntityWithId(384)) {
                    showQueenCoveredVfx();
                    sendAiCommentary("queenCovered");
                    showLastPotEffects();
                    applyPottedPoints(true);
                } else if (turnInfo.entities.size() == 1 && turnInfo.hasEntityWithId(384)) {
                    showLastPotEffects();
                    incrementTurnCounter();
                    if (turnInfo.entities.size() == 1) {
                        showFoulVfx(VFX.POT_COVER, VFX.OPP_POT_COVER);
                    }
                } else {
                    showLastPotEffects();
                    applyPottedPoints(true);
                }
            } else {
                // In the other modes, the shooter's colour gone and the queen gone pass the turn.
                // findWinningTeam, run inside advanceTurn, then names the team that cleared its
                // colour.
                if (board.getPieceCount(turnColor) == 0 && !board.queenOnBoard) {
                    applyPottedPoints(false);
                } else if (turnInfo.entities.size() > 1 && turnInfo.hasEntityWithId(384)) {
                    showQueenCoveredVfx();
                    sendAiCommentary("queenCovered");
                    showLastPotEffects();
                    applyPottedPoints(true);
                } else if (turnInfo.entities.size() == 1 && turnInfo.hasEntityWithId(384)) {
                    showLastPotEffects();
                    incrementTurnCounter();
                    if (turnInfo.entities.size() == 1) {
                        showFoulVfx(VFX.POT_COVER, VFX.OPP_POT_COVER);
                    }
                } else {
                    showLastPotEffects();
                    applyPottedPoints(true);
                }
            }
        }

    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {
        super.renderHud(g);

        // While matchmaking is on top, only the scene is drawn and the board HUD is skipped.
        if (screenStack.size() > 0 && (Screen) screenStack.getLast() == matchmakingScreen) {
            renderScene(g);
            return;
        }

        // The drag hint is drawn only during a teamId 1 turn while it is pending.
        if(turnInfo.playerInfo.teamId == 1 && tutorialPending){
            SpineSkeleton.drawAt(g, tutorialSkeleton.skeleton, Point.ZERO);
            tutorialCollision.paint(g, Point.ZERO);
        }

        backButton.paint(g);
        hud.render(g, userTeam, opponentTeam, turnInfo);
        board.paintHudEntities(g);

        renderScene(g);

        getPlayerByIndex(2);
    }

    /**
     * Returns the AI profile's humanStartsFirst flag, or false when there is no AI player at index
     * 2.
     */
    public final boolean isAiAimReady(){
        if(getAiPlayer() != null && getAiPlayer().aiBehaviour != null){
            return getAiPlayer().aiBehaviour.profile.humanStartsFirst;
        }

        return false;
    }

    /**
     * "superAim" turns super aim on, refreshes the glow and starts aimTimer. Every message is then
     * passed to showSuperAimVfx, which ignores anything else.
     */
    @Override
    public void onGameMessage(String msg) {

        switch (msg) {
            case "superAim":
                board.striker.setSuperAim(true);
                board.striker.updateGlow();
                aimTimer.start();
                break;
        }

        showSuperAimVfx(msg);
    }

    @Override
    public void onActionTriggered(int actionId) {
        if (actionId == 159) { // user Win
            forcedTeam = userTeam;
            handleMatchWinner();
        } else if (actionId == 160) { // opponent Win
            forcedTeam = opponentTeam;
            handleMatchWinner();
        } else if (actionId == 153) { // plans a shot with the very hard AI profile

            float[] angle = new float[5];
            // The very hard profile is attached only for computeShot and removed right after, so
            // the current player keeps the AI behaviour it had before.
            CarromAIBehaviour previousBehaviour = turnInfo.playerInfo.aiBehaviour;
            turnInfo.playerInfo.aiBehaviour = new CarromAIBehaviour(CarromAIProfilesInfo.getProfile("ai_veryHard"));
            board.worldAI.evaluateBoardState(turnInfo.playerInfo, this, angle);
            turnInfo.playerInfo.aiBehaviour = previousBehaviour;

            // The first three slots are copied into the shooter, as target X, target Y and base X,
            // only when the fifth slot isn't 1.0. planShot then lines up the shot for the current
            // player.
            if (angle[4] != 1.0f) {
                CarromAIShooter shooter = board.aiShooter;
                shooter.targetX = angle[0];
                shooter.targetY = angle[1];
                shooter.baseX = angle[2];
                Debug.log(angle[0] + " :: " + angle[1] + " :: " + angle[2]);
                board.aiShooter.planShot(turnInfo.playerInfo);
            }

        } else {

            super.onActionTriggered(actionId);
        }

    }

    /**
     * Chooses a commentary key from the score gap. Example in gameMode 1: 90 against 60 is a gap
     * of 30, giving "player20Ahead"; a gap of 40 or more gives the 40 keys. In the other modes,
     * bonus counts plus the queen use thresholds of 2 and 4, and 0–0 gives "matchStart".
     */
    public String getScoreCommentaryKey() {
        String comment = "playerEqual";

        CarromPlayerInfo player1 = getPlayerByIndex(1);
        CarromPlayerInfo player2 = getPlayerByIndex(2);

        CarromTeamInfo me = player1.teamInfo;
        CarromTeamInfo other = player2.teamInfo;

        if (gameMode == 1) {

            int ownScore = me.getPoints();
            int oppScore = other.getPoints();

            if (ownScore == 0 && oppScore == 0) return "matchStart";

            int diff = ownScore - oppScore;

            if (diff >= 40) {
                comment = "player40Ahead";
            } else if (diff <= -40) {
                comment = "player40Follow";
            } else if (diff >= 20) {
                comment = "player20Ahead";
            } else if (diff <= -20) {
                comment = "player20Follow";
            }

        } else {

            int ownScore = me.getBonus();
            int oppScore = other.getBonus();

            // Only one side gets the queen point. If both teams were active, the local team's flag
            // alone would count.
            if (me.isActive()) {
                ownScore++;
            } else if (other.isActive()) {
                oppScore++;
            }

            if (ownScore == 0 && oppScore == 0) return "matchStart";

            int diff = ownScore - oppScore;

            if (diff >= 4) {
                comment = "player4Ahead";
            } else if (diff <= -4) {
                comment = "player4Follow";
            } else if (diff >= 2) {
                comment = "player2Ahead";
            } else if (diff <= -2) {
                comment = "player2Follow";
            }

        }

        return comment;
    }

    /**
     * Closes the local player's chat panel and emoji bubble only when they are idle, meaning open
     * and waiting.
     */
    public final void dismissMessages() {
        CarromPlayerInfo player = localPlayer;

        if (player.templateMessage != null && player.templateMessage.isIdle()) {
            player.templateMessage.playBackPress();
        }
        if (player.emojiMessage != null && player.emojiMessage.isIdle()) {
            player.emojiMessage.hideBubble();
        }
    }

    /**
     * With no screen open, back closes the local player's bubbles, acts like releasing the back
     * button and cancels a drag. Otherwise the base class handles it.
     */
    @Override
    public void onBackPressed() {
        if (screenStack.size() == 0) {
            dismissMessages();
            onGUIObjectReleased(backButton);
            if (board != null) {
                board.cancelStrikerDrag();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPointerPressedHandled(int id, int x, int y) {

        // The first pass finds whether any player's chat panel or emoji bubble is idle, so a tap
        // can't open one panel while another is up. The second pass stops at the first player
        // whose gift or chat icon was hit.
        if (screenStack.size() == 0) {

            boolean opened = false;
            boolean emojiOpened = false;
            for (int i = 0; i < playerInfos.size(); i++) {
                CarromPlayerInfo info = (CarromPlayerInfo) playerInfos.get(i);
                if (info.templateMessage != null && info.templateMessage.isIdle())
                    opened = true;
                if (info.emojiMessage != null && info.emojiMessage.isIdle()) {
                    emojiOpened = true;
                }
            }

            for (int i = 0; i < playerInfos.size(); i++) {
                CarromPlayerInfo info = (CarromPlayerInfo) playerInfos.get(i);

                if (info.emojiMessage != null && info.templateMessage != null
                        && !opened && info.giftGui.contains(x, y)) {
                    if (localPlayer.trySendEmojiTo(info)) {
                        board.cancelStrikerDrag();
                    }
                    if (!emojiOpened)
                        Game.playClickSound();
                    break;
                }
                if (info.templateMessage != null && info.emojiMessage != null && !emojiOpened
                        && info.chatGui != null && info.chatGui.contains(x, y)) {
                    if (localPlayer.trySendTemplate())
                        board.cancelStrikerDrag();
                    if (!info.templateMessage.isDelayRunning() && !opened)
                        Game.playClickSound();
                    break;
                }
            }

            // While the local player's panel is idle, the press is handed to it and the back
            // button, super aim and board never see it.
            if (localPlayer != null && localPlayer.templateMessage != null &&
                    localPlayer.templateMessage.skeleton.animationId == TemplateMessage.animIdle) {
                return localPlayer.handleTouch(x, y);
            } else if (localPlayer != null && localPlayer.emojiMessage != null &&
                    localPlayer.emojiMessage.skeleton.animationId == TemplateMessage.animIdle) {
                return localPlayer.handleTouch(x, y);
            } else {
                if(localPlayer != null) {
                    localPlayer.handleTouch(x, y);
                }
            }

            if (backButton.checkTouch(x, y)) {
                return true;
            } else if (!board.isStrikerMoving()) {
                // Super aim can be bought only on a teamId 1 turn, with no panel open, during an
                // active turn, when it isn't already on and the striker is still.
                if (turnInfo.playerInfo.teamId == 1) {
                    if(!opened && !emojiOpened && board.turnActive && !board.striker.isSuperAim()) {
                        if (superAimButton != null && superAimButton.isTouchedAt(x, y)) {
                            superAimButton.onPress(x, y);
                            return true;
                        }
                    }
                }
            }

            if(hud.handleTouch(x, y)){
                return true;
            }

        }

        boolean state = super.onPointerPressedHandled(id, x, y);

        // Any press that gets this far dismisses the drag hint.
        if(tutorialPending) {
            tutorialPending = false;
        }

        return state;
    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {
        // While the local player's chat or emoji panel is idle, releases are swallowed so they
        // don't reach the striker.
        if (screenStack.size() == 0) {
            if (localPlayer != null && localPlayer.templateMessage != null &&
                    localPlayer.templateMessage.skeleton.animationId == TemplateMessage.animIdle) {
                return false;
            } else if (localPlayer != null && localPlayer.emojiMessage != null &&
                    localPlayer.emojiMessage.skeleton.animationId == TemplateMessage.animIdle) {
                return false;
            }
        }

        if(screenStack.size() <= 0 && tutorialActive) {
            if (!inputEnabled) {
                return false;
            }

            // While the hint is showing, only a release over its "playNow_box" passes through, and
            // that release dismisses it.
            if(tutorialPending) {
                String buttonName = tutorialCollision.getCollidingBoxName(x, y);
                if(!buttonName.equals("playNow_box")){
                   return false;
                } else {
                    tutorialPending = false;
                }
            }
        }

        return super.onPointerReleased(id, x, y);
    }

    /**
     * Builds the match state after the board exists, since players take the board's limit bones.
     * turnInfo is created first, because it holds the opening player. sessionMode 2 gets stats and
     * quit screens; the other modes get winner and loser screens.
     */
    @Override
    public void onStart() {
        turnInfo = new TurnInfo();
        turnInfo.setDirector(this);

        BitmapCacher.giftIcon = new Bitmap("Images/GUI/gameplay/gift");
        BitmapCacher.chatIcon = new Bitmap("Images/GUI/gameplay/chat");
        BitmapCacher.rankIcon = new Bitmap("Images/GUI/gameplay/rank");

        if (sessionMode == 2) {
            playerStatsScreen = new ScreenPlayerStats(432, gamePlayView, this);
            quitScreen = new ScreenCarromQuit(441, gamePlayView, this);
        } else {
            winnerScreen = new ScreenCarromWinner(404, gamePlayView, this);
            loserScreen = new ScreenCarromLoser(405, gamePlayView, this);
        }

        SkeletonResources avatarResources = new SkeletonResources("Images/GUI/Carrom/avatarIcon_skeleton", 1f);

        hud = new CarromBasicHUD(avatarResources, this,gameMode,playerCount);

        playerBones = new Bone[playerCount];

        // Two players: the user team (colour 383) shoots from the bottom limit and the opponent
        // (380) from the top. The opponent gets the matchmaking AI profile in sessionMode 2 or 3;
        // in sessionMode 1 both players stay human.
        if(playerCount == 2)
        {
            userTeam = new CarromTeamInfo(383, 1);

            CarromPlayerInfo player1 = new CarromPlayerInfo(1, 1, hud.skeleton.skeleton, sessionMode);
            player1.strikerLimitBones = board.bottomLimit;
            player1.setBoard(board);
            userTeam.addPlayer(player1);

            opponentTeam = new CarromTeamInfo(380, 2);
            CarromPlayerInfo player2 = new CarromPlayerInfo(2, 2, hud.skeleton.skeleton, sessionMode);
            player2.strikerLimitBones = board.topLimit;
            player2.setBoard(board);
            if(sessionMode == 3 || sessionMode == 2) {
                AIData aiData = MatchMakingAIDataInfo.getAIData(2);
                player2.aiBehaviour = new CarromAIBehaviour(aiData.profile);
            }
            opponentTeam.addPlayer(player2);

            turnInfo.playerInfo = getPlayerByIndex(1);

        }
        else if(playerCount == 4)
        {

            userTeam = new CarromTeamInfo(383, 1);

            CarromPlayerInfo player1 = new CarromPlayerInfo(1, 1, hud.skeleton.skeleton, sessionMode);
            player1.strikerLimitBones = board.bottomLimit;
            player1.setBoard(board);
            userTeam.addPlayer(player1);

            CarromPlayerInfo playerBuddy1 = new CarromPlayerInfo(3, 2, hud.skeleton.skeleton, sessionMode);
            playerBuddy1.strikerLimitBones = board.topLimit;
            playerBuddy1.aiBehaviour = new CarromAIBehaviour(CarromAIProfilesInfo.getRandomProfile());
            playerBuddy1.setBoard(board);
            userTeam.addPlayer(playerBuddy1);

            opponentTeam = new CarromTeamInfo(380, 2);

            CarromPlayerInfo player2 = new CarromPlayerInfo(2, 3, hud.skeleton.skeleton, sessionMode);
            player2.strikerLimitBones = board.bottomLimit;
            player2.aiBehaviour = new CarromAIBehaviour(CarromAIProfilesInfo.getRandomProfile());
            player2.setBoard(board);

            opponentTeam.addPlayer(player2);

            CarromPlayerInfo player4 = new CarromPlayerInfo(4, 4, hud.skeleton.skeleton, sessionMode);
            player4.strikerLimitBones = board.rightLimit;
            player4.aiBehaviour = new CarromAIBehaviour(CarromAIProfilesInfo.getRandomProfile());
            player4.setBoard(board);
            opponentTeam.addPlayer(player4);

            turnInfo.playerInfo = getPlayerByIndex(1);

        }

        // The hint skeleton starts on a blank looping animation at screen centre.
        // startTutorialHand later moves it to the striker.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/Carrom/tutorialUi_skeleton", 1.1f);
        tutorialSkeleton = new SpineSkeleton(this, skeletonResources);
        tutorialSkeleton.setAnimationLooping(CarromDirectorTutorial.blankAnim, true);
        tutorialSkeleton.skeleton.z(GameManager.screenWidth / 2);
        tutorialSkeleton.skeleton.A(GameManager.screenHeight / 2);
        tutorialSkeleton.update();
        tutorialCollision = new CollisionSpine(tutorialSkeleton.skeleton);
        tutorialCollision.update();

        skeletonResources = new SkeletonResources("Images/GUI/Carrom/buttons_skeleton", 1.3f);
        SpineSkeleton backButtonSkeleton = new SpineSkeleton(null, skeletonResources);

        float x = GameManager.screenWidth * 0.90f;
        float y = GameManager.screenHeight * 0.95f - GameManager.cameraOffsetY;

        backButton = GUIObjectAnimated.create(102, backButtonSkeleton, x, y, new String[]{"back", "back", "backPress", "backPress"}, this);

        if (sessionMode == 2) {
            rematchScreen = new ScreenCarromRematch(438, gamePlayView, this);
        }

        noInternetScreen = new ScreenNoInternet(442, gamePlayView, this);
        offlineNoInternetScreen = new com.taltavik.newgameproject.screens.ScreenNoInternet(442, gamePlayView);

        // userTeam's players are added first, so playerInfos[0], and with it localPlayer, is
        // player 1, and the emoji bones line up in the same order.
        playerInfos.addAll(userTeam.getPlayers());
        if (opponentTeam != null) {
            playerInfos.addAll(opponentTeam.getPlayers());
        }

        for(int i = 0; i < playerInfos.size(); i++){
            CarromPlayerInfo player = (CarromPlayerInfo) playerInfos.get(i);
            playerBones[i] = player.emojiBone;
        }

        localPlayer = (CarromPlayerInfo) playerInfos.get(0);

        // The super-aim button is built only outside sessionMode 1, at the board skeleton's
        // "superAim" bone.
        if(sessionMode != 1) {
            BitmapCacher.loadPowerupsSkeleton();
            Bone superAimBone = board.boardSkeleton.skeleton.findBone("superAim");
            superAimButton = new CarromPowerUpButton(BitmapCacher.powerupsSkeleton, new Point(superAimBone.n(), superAimBone.o()), "superAim", this);
        }

        forcedTeam = null;
    }

    /**
     * Picks the board and targetScore before the base class builds the board. In gameMode 1 the
     * puck count sets the target: 3, 6 and 9 give 70, 120 and 160 after the online threshold, and
     * 40, 70 and 120 before it. sessionMode 1 or 3 then forces 120 and the "passNplay" board.
     */
    @Override
    public void createBoard() {
        String boardAnim = "";
        if (CarromSessionData.currentLocation != null) {
            boardAnim = CarromSessionData.currentLocation.animName + "_skeleton";

            if (gameMode == 1) {

                if (PlayerDataCarromGame.isOnlineThresholdReached()) {
                    switch (CarromSessionData.currentLocation.puckCount) {
                        case 3:
                            targetScore = 70;
                            break;
                        case 6:
                            targetScore = 120;
                            break;
                        case 9:
                            targetScore = 160;
                            break;
                    }
                } else {
                    switch (CarromSessionData.currentLocation.puckCount) {
                        case 3:
                            targetScore = 40;
                            break;
                        case 6:
                            targetScore = 70;
                            break;
                        case 9:
                            targetScore = 120;
                            break;
                    }
                }
            }
        }

        if(sessionMode == 3 || sessionMode == 1) {
            targetScore = 120;
            boardAnim = "passNplay_skeleton";
        }

        // The board skeletons have to be loaded before super.createBoard builds the board; the
        // board is filled only after that.
        BitmapCacher.loadCarromBoardSkeletons("Images/GameObjects/Carrom/boards/" + boardAnim);
        super.createBoard();

        board.populateBoard(gameMode, sessionMode);
    }

    /**
     * Adds the same per-token values as the points (50, 20, 10) to turnIndex. resolveTurn sets it
     * back to 0 when gameMode is 1.
     */
    public final void applyTokenBonus(Entity entity, TurnInfo turnInfo) {
        switch (entity.ID) {
            case 384:
                turnInfo.turnIndex += 50;
                break;
            case 380:
                turnInfo.turnIndex += 20;
                break;
            case 383:
                turnInfo.turnIndex += 10;
                break;
        }
    }

    /**
     * Pausing is allowed only during a teamId 1 turn once a current player exists. Before then the
     * base class decides.
     */
    @Override
    public boolean isPauseAllowed() {
        if (turnInfo != null && turnInfo.playerInfo != null) {
            return turnInfo.playerInfo.teamId == 1;
        }
        return super.isPauseAllowed();
    }

    /**
     * With addToStack, the current top screen is remembered in previousScreen before the overlay
     * is pushed.
     */
    public void showOverlayScreen(Screen screen, boolean addToStack) {
        if (addToStack) {
            if (screenStack.size() > 0) {
                previousScreen = (Screen) screenStack.getLast();
            }
        }
        pushScreen(screen);
    }

    /**
     * Frees this match's screens, skeletons and icons and resets the statics (tutorialActive,
     * playerBones, the no-internet flag), so the next director starts from a clean state.
     */
    @Override
    public void deallocate() {
        super.deallocate();
        ScreenNoInternet.isShowingNoInternet = false;
        tutorialActive = false;
        tutorialPending = false;
        if(tutorialSkeleton != null) {
            tutorialSkeleton.deallocate();
        }
        tutorialSkeleton = null;
        if(tutorialCollision != null) {
            tutorialCollision.releaseResources();
        }
        tutorialCollision = null;

        if(superAimButton != null) {
            superAimButton.deallocate();
        }
        superAimButton = null;

        if(playerStatsScreen != null) {
            playerStatsScreen.deallocate();
        }
        playerStatsScreen = null;

        if (backButton != null) backButton.deallocate();
        backButton = null;

        if (matchmakingScreen != null) {
            matchmakingScreen.deallocate();
        }
        matchmakingScreen = null;

        if (hud != null) hud.deallocate();
        hud = null;

        if(rematchScreen != null) {
            rematchScreen.deallocate();
        }
        rematchScreen = null;

        if(winnerScreen != null) {
            winnerScreen.deallocate();
        }
        winnerScreen = null;

        if(loserScreen != null) {
            loserScreen.deallocate();
        }
        loserScreen = null;

        if(quitScreen != null) {
            quitScreen.deallocate();
        }
        quitScreen = null;

        if(noInternetScreen != null) {
            noInternetScreen.deallocate();
        }
        noInternetScreen = null;

        if(offlineNoInternetScreen != null) {
            offlineNoInternetScreen.deallocate();
        }
        offlineNoInternetScreen = null;

        playerBones = null;

        endGameVfx = null;

        if(sessionMode == 2) {
            ViewCarromGamePlay.aiData = null;
        }

        PlayerDataCarromGame.decrementForceAIProfileCount();

        if(BitmapCacher.giftIcon != null) {
            BitmapCacher.giftIcon.dispose();
        }
        BitmapCacher.giftIcon = null;
        if(BitmapCacher.chatIcon != null) {
            BitmapCacher.chatIcon.dispose();
        }
        BitmapCacher.chatIcon = null;
        if(BitmapCacher.rankIcon != null) {
            BitmapCacher.rankIcon.dispose();
        }
        BitmapCacher.rankIcon = null;
    }

    /**
     * Dialog 1 is the quit dialog from onGUIObjectReleased, where button 0 is "Yes".
     */
    @Override
    public void onScreenInput(int id, int buttonIndex, String[] buttonNames) {
        switch (id) {
            // "Yes" in sessionMode 1 or 3 records a loss and changes to view 535; in other modes
            // it changes to view 536. "No" does nothing.
            case 1:
                int sessionMode = CarromDirector.sessionMode;
                if (buttonIndex == 0) {
                    if (sessionMode == 3 || sessionMode == 1) {
                        PlayerDataCarromGame.onCarromLoss();
                        Game.changeView(535);
                    } else {
                        Game.changeView(536);
                    }
                }
        }
    }

    /**
     * Only "superAim" shows the powerup-collected effect, drawn above the HUD; its listener then
     * adds the lasting marker.
     */
    public final void showSuperAimVfx(String msg){
        switch (msg){
            case "superAim" :
                Entity vfxEntity = VFX.createVFX(VFX.POWERUP_COLLECTED_SUPERAIM, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, createSuperAimListener());
                if (vfxEntity != null) {
                    vfxEntity.drawAboveHUD = true;
                }
                break;
        }
    }

    /**
     * Returns an Entity used only for its VFX completion callback. The powerup effect leads to the
     * marker's enter animation, which then loops its idle animation. Any opening banner enables
     * input, starts gameTimer and, in tutorial, shows the drag hint.
     */
    public final Entity createSuperAimListener() {
        return new Entity() {
            @Override
            public void onVFXComplete(VFX vfx, int vfxId) {
                super.onVFXComplete(vfx, vfxId);
                if (vfxId == VFX.AD_SUPER_AIM_ENTER) {
                    vfx.animation.setAnimation(VFX.AD_SUPER_AIM_IDLE, true, -1);
                    vfx.drawAboveHUD = true;
                }

                if (vfxId == VFX.YOU_START_120 || vfxId == VFX.OPP_START_120
                        || vfxId == VFX.YOU_START_40 || vfxId == VFX.OPP_START_40
                        || vfxId == VFX.YOU_START_70 || vfxId == VFX.OPP_START_70
                        || vfxId == VFX.YOU_START_160 || vfxId == VFX.OPP_START_160
                        || vfxId == VFX.YOU_START || vfxId == VFX.OPP_START
                        || vfxId == VFX.YOU_START_POT_3_PUCKS) {
                    CarromDirectorBasic.this.inputEnabled = true;
                    CarromDirectorBasic.this.gameTimer.start();
                    if (CarromDirectorBasic.tutorialActive) {
                        CarromDirectorBasic.this.startTutorialHand();
                    }
                } else if (vfxId == VFX.POWERUP_COLLECTED_SUPERAIM) {
                    // removeOnAnimComplete is off so the super aim marker stays until updateGameLogic
                    // removes it when super aim ends.
                    CarromDirectorBasic.this.superAimVfx = VFX.createVFX(VFX.AD_SUPER_AIM_ENTER, CarromDirectorLevelBased.superAimX, CarromDirectorLevelBased.superAimY, false, 1, CarromDirectorBasic.this.createSuperAimListener());
                    if (CarromDirectorBasic.this.superAimVfx != null) {
                        CarromDirectorBasic.this.superAimVfx.drawAboveHUD = true;
                        CarromDirectorBasic.this.superAimVfx.removeOnAnimComplete = false;
                    }
                }
            }

            @Override
            public void animationEvent(int i, float f, String s) {}

            @Override
            public void animationStateComplete(int i) {}

            @Override
            public void delayedUpdate() {}

            @Override
            public void paint(PolygonSpriteBatch batch, Point point) {}

            @Override
            public void resetEntity() {}

            @Override
            public void update() {}
        };
    }

    /**
     * Stores 52 in pendingAdAction so onReturnFromAd shows the loser screen once the ad closes. A
     * loaded "start" ad is preferred, then "middle"; with neither, the loser screen appears at
     * once.
     */
    public final void runLoseAdFlow() {
        if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.pendingAdAction = 52;
            AdManager.showAdForSpot("start");
            AdManager.showAd("middle");
            AdManager.showAd("end");
        } else if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle.");
            Game.pendingAdAction = 52;
            AdManager.showAdForSpot("middle");
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game Over >>  no cached ad available") ;
            showLoserScreen();
        }
    }

    /**
     * The result screen that waited for the interstitial: 52 loser, 53 winner, 55 rematch.
     */
    @Override
    public void onReturnFromAd(int action) {
        if (action == 52) {
            showLoserScreen();
        } else if (action == 53) {
            showWinnerScreen();
        } else if (action == 55) {
            showRematchScreen();
        }
    }

    /**
     * Records the results before any ad, then follows the same order as runLoseAdFlow with 53,
     * which leads to the winner screen.
     */
    public void runWinAdFlow() {

        if (winnerScreen != null) {
            winnerScreen.recordGameResults();
        }

        if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            System.out.println("<<AdFlow>> Set Win Screen >>  showing start...downloading middle and end");
            Game.pendingAdAction = 53;
            AdManager.showAdForSpot("start");
            AdManager.showAd("middle");
            AdManager.showAd("end");
        } else if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            System.out.println("<<AdFlow>> Set Win Screen >>  showing middle.");
            Game.pendingAdAction = 53;
            AdManager.showAdForSpot("middle");
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Win Screen >>  no cached ad available") ;
            showWinnerScreen();
        }
    }

    /**
     * Applies results to the rematch screen first, then uses 55 so that onReturnFromAd opens the
     * rematch screen. With no ad loaded, it opens straight away.
     */
    private void runGameOverAdFlow() {
        if(rematchScreen != null) {
            rematchScreen.applyMatchResults();
        }

        if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.pendingAdAction = 55;
            AdManager.showAdForSpot("start");
            AdManager.showAd("middle");
            AdManager.showAd("end");
        } else if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle.");
            Game.pendingAdAction = 55;
            AdManager.showAdForSpot("middle");
            AdManager.showAd("middle");
        } else {
            showRematchScreen();
        }
    }

    /**
     * Picks a random board animation for the puck count, with 3 pucks using the 6-puck set.
     * "passNplay" names are left out; gameMode 3 keeps "no_queen" names and the others keep queen
     * names that aren't "no_queen". With no match, it falls back to the first animation, or null
     * when there are none.
     */
    @Override
    public String getSkeletonAnimationName(SpineSkeleton spineSkeleton) {
        int pucks = 6;
        if(CarromSessionData.currentLocation != null) {
            pucks = CarromSessionData.currentLocation.puckCount;
        }
        if(pucks == 3){
            pucks = 6;
        }
        Array anims = spineSkeleton.skeleton.getData().getAnimations();
        ArrayList names = new ArrayList<>();
        for(int i = 0; i < anims.size; i++){
            String name = ((Animation) anims.get(i)).getName();
            if(!name.contains(pucks + "pucks")) continue;
            if(name.contains("passNplay")) continue;
            if(gameMode == 3){
                if(!name.contains("no_queen")) continue;
            } else {
                if(!(name.contains("queen") && !name.contains("no_queen"))) continue;
            }
            names.add(name);
        }
        if (names.size() == 0) {
            return anims.size > 0 ? ((Animation) anims.get(0)).getName() : null;
        }
        int i = PlatformService.randomIndex(names.size());
        return (String) names.get(i);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float normalizedTime, String animationName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animationId) {

    }

    public String getTimerText() {
        return "" + (gameTimer.getElapsedTime() / 30) * 30;
    }

    @Override
    public void drawAfterBoard(PolygonSpriteBatch g) {
        if(superAimButton != null) {
            superAimButton.draw(g);
        }
    }

    /**
     * Returns an Entity whose only job is routing the end effect. The player's win and the
     * opponent's win stop sound and hide chat; in sessionMode 2 both go to the rematch flow,
     * otherwise YOU_WIN goes to the win flow. Player 1's win and player 2's or the computer's win
     * use the win and lose flows, consuming an offline wallet credit when that check applies.
     */
    public final Entity createWinVfxListener() {
        return new Entity() {
            @Override
            public void onVFXComplete(VFX vfx, int vfxId) {

                if (vfxId == VFX.YOU_WIN || vfxId == VFX.TUTORIAL_WIN || vfxId == VFX.TUTORIAL_LOSE) {
                    SoundManager.pauseAllSounds();
                    CarromDirectorBasic.this.getAiPlayer().hideMessages();
                    CarromDirectorBasic.this.getHumanPlayer().hideMessages();

                    int sessionMode = CarromDirector.sessionMode;
                    if (sessionMode == 2) {
                        CarromDirectorBasic.this.runGameOverAdFlow();
                    } else {
                        if ((sessionMode == 3 || sessionMode == 1) && Utility.isOfflineCheckRequired()
                                && Game.sessionCounter >= OfflineLevelWallet.minSessionCount) {
                            OfflineLevelWallet.consume();
                        }
                        if (CarromDirectorBasic.this.winnerScreen != null) {
                            CarromDirectorBasic.this.runWinAdFlow();
                        }
                    }
                } else if (vfxId == VFX.PLAYER_1_WIN) {
                    if (CarromDirectorBasic.this.winnerScreen != null) {
                        CarromDirectorBasic.this.runWinAdFlow();
                    }
                    int sessionMode = CarromDirector.sessionMode;
                    if ((sessionMode == 3 || sessionMode == 1) && Utility.isOfflineCheckRequired() && Game.sessionCounter >= OfflineLevelWallet.minSessionCount) {
                        OfflineLevelWallet.consume();
                    }
                } else if (vfxId == VFX.PLAYER_2_WIN || vfxId == VFX.COMPUTER_WIN) {
                    if (CarromDirectorBasic.this.loserScreen != null) {
                        CarromDirectorBasic.this.runLoseAdFlow();
                    }
                    int sessionMode = CarromDirector.sessionMode;
                    if ((sessionMode == 3 || sessionMode == 1) && Utility.isOfflineCheckRequired() && Game.sessionCounter >= OfflineLevelWallet.minSessionCount) {
                        OfflineLevelWallet.consume();
                    }
                } else if (vfxId == VFX.OPPONENT_WINS) {
                    SoundManager.pauseAllSounds();
                    CarromDirectorBasic.this.getAiPlayer().hideMessages();
                    CarromDirectorBasic.this.getHumanPlayer().hideMessages();
                    int sessionMode = CarromDirector.sessionMode;
                    if ((sessionMode == 3 || sessionMode == 1) && Utility.isOfflineCheckRequired() && Game.sessionCounter >= OfflineLevelWallet.minSessionCount) {
                        OfflineLevelWallet.consume();
                    }

                    CarromDirectorBasic.this.runGameOverAdFlow();
                }
            }

            @Override
            public void animationEvent(int i, float f, String s) {}

            @Override
            public void animationStateComplete(int i) {}

            @Override
            public void delayedUpdate() {}

            @Override
            public void paint(PolygonSpriteBatch batch, Point point) {}

            @Override
            public void resetEntity() {}

            @Override
            public void update() {}
        };
    }

    /**
     * Shows the looping drag hint on the striker, except in sessionMode 1. tutorialPending keeps
     * it following the striker and being drawn until a press dismisses it.
     */
    public final void startTutorialHand(){
        if(sessionMode == 1){
            return;
        }

        tutorialSkeleton.setAnimationLooping(CarromDirectorTutorial.dragTheStrikerInGameAnim, true);
        tutorialSkeleton.skeleton.z(board.striker.position.x);
        tutorialSkeleton.skeleton.A(board.striker.position.y);
        tutorialSkeleton.update();
        tutorialPending = true;
    }

    /**
     * Plays the pot effect at the token, then a congratulation effect at the pocket bone nearest
     * to it. The congratulation is skipped for a teamId 2 shooter in sessionMode 2 or 3.
     */
    public final void showPotVfx(Entity entity, int vfxId) {
        Point position = entity.position;
        VFX.createVFX(vfxId, position.x, position.y, 1, entity);
        Point tokenPosition = entity.position;
        Bone pocketBone = board.findNearestVfxBone(tokenPosition.x, tokenPosition.y);
        if (turnInfo.playerInfo.teamId == 2) {
            if (sessionMode == 3 || sessionMode == 2) {
                return;
            }
        }
        Entity congoVfx = VFX.createVFX(VFX.getTokenPotCongoVFX(), pocketBone.n(), pocketBone.o(), 1, entity);
        if (congoVfx != null) {
            congoVfx.drawOnForeground = true;
        }
    }


}
