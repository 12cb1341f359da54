/*
 * Runs a single-player, level-based carrom round against a clock and a move budget. onStart builds
 * the timer, lives, team, screens, power-up buttons and tutorial skeleton, and it reads board, so
 * createBoard must have run first. During a shot, onEntityRemoved appends each removed entity to
 * turnInfo. onFocusChanged then sorts the shot into a foul, an empty shot or a pot and routes it
 * to onTurnFoul, onTurnPotted or skipTurn, which end in advanceTurn. checkLevelEnd compares
 * completed pieces with winHoles and takes either the win path (showEndAd, showLevelClear) or the
 * game-over path (showGameOverAd, showGameOver), with onReturnFromAd resuming after an
 * interstitial. Each frame, updateGameLogic drives the super-aim cooldown, HUD progress and
 * percent-based power-up hints.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.carrom.gameobjects.CarromPowerUp;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromLevelClear;
import com.taltavik.newgameproject.screens.ScreenCarromMatchMakingAndLoading;
import com.taltavik.newgameproject.screens.ScreenCarromPause;
import com.taltavik.newgameproject.screens.ScreenCarromSaveMe;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class CarromDirectorLevelBased extends CarromDirector implements GUIObjectEventListener {

    /**
     * Maps a Float percent key to a power-up name String; applyPercentHints consumes the largest
     * remaining key first.
     */
    public DictionaryKeyValue percentHints;
    public CarromLevelHUD hud;
    public CarromPowerUpButton superButton;
    public CarromPowerUpButton removeButton;
    /**
     * Count of scoring pieces when the board was built: board.blackCount plus one when
     * board.queenOnBoard is set; it is the denominator in applyPercentHints.
     */
    public int total;
    public VFX superAimVfx;
    public SpineSkeleton tutorialAnimation;
    public CollisionSpine tutorialAnimationCd;
    public boolean tutorialAnimationActive;
    /**
     * Static, so it outlives this director: onHide sets it for level numbers 1 to 7 and deallocate
     * clears it.
     */
    public static boolean isTutorialLevel = false;
    /**
     * Next-level number at which showLevelClear plays the TUTORIAL_WIN effect instead of the win
     * screen, as long as SKILL_SHOTS_CLICKED is not yet stored as true.
     */
    public static int tutorialWinLevel = 3;
    public static int aiTutorialStep = 2;
    /**
     * Static so the count survives rebuilding the director: the constructor raises it when the
     * same level index is played again and resets it to 1 otherwise; sendLevelFailAnalytics
     * reports it.
     */
    public static int attemptCount = 0;
    public static int lastLevelIndex;
    /**
     * Anchor points for the looping power-up icons; when used, the y value is scaled by 0.92 and
     * shifted by GameManager.cameraOffsetY.
     */
    public static final float superAimX = GameManager.screenWidth * 0.9f;
    public static final float superAimY = GameManager.screenHeight * 0.18f;
    public static final float removePuckX = GameManager.screenWidth * 0.9f;
    public static final float removePuckY = GameManager.screenHeight * 0.24f;
    public VFX removePuckVfx;

    /**
     * Once set, the red low-lives glow is never created again by this director.
     */
    public boolean strikerIndicationRemoved = false;
    /**
     * Gates the no-internet popup check in updateGameLogic; it only runs when the constructor
     * started it.
     */
    public Timer blueIndicationTimer = new Timer(2f);
    public ScreenNoInternet noInternetScreen;

    /**
     * Moves remaining. Every path that adds to or subtracts from it skips the change when it is
     * exactly 999, and advanceTurn ends the level once it reaches zero or less.
     */
    public int lives;
    /**
     * Completed-piece target derived in createBoard from the level's win percent.
     */
    public int winHoles;
    public DictionaryKeyValue pots;    // playerInfo -> playerPot count
    public CarromTeamInfo team;
    public ScreenCarromLevelClear winScreen;
    public ScreenCarromSaveMe loseScreenMoves;
    public ScreenCarromSaveMe loseScreenTime;
    public ScreenCarromPause pauseScreen;
    public ScreenCarromMatchMakingAndLoading matchMakingScreen;
    /**
     * Super aim stays on only while this timer runs; onGameMessage starts it and updateGameLogic
     * stops it when update reports completion.
     */
    public Timer coolDown;
    public VFX winVFX;
    /**
     * Power-up name mapped to an Integer count: recordPowerUp adds entries, onPlayerAction removes
     * one, and executePowerUps applies and clears them all.
     */
    public DictionaryKeyValue powerUps;

    public CarromDirectorLevelBased(ViewCarromGamePlay viewCarromGamePlay) {
        super(viewCarromGamePlay, 2);

        try {
            // The no-internet check in updateGameLogic is gated on this timer, which only starts when the
            // remote config key is non-empty.
            if (!RemoteConfigManager.getStringOrEmpty(ExtensionConstants.keyNoInternetPopupConfig).equals("")) {
                blueIndicationTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pushed first so that updateGameLogic and renderHud skip gameplay logic and HUD while the
        // matchmaking screen is on top.
        matchMakingScreen = new ScreenCarromMatchMakingAndLoading(430, viewCarromGamePlay, this, 2);
        pushScreen(matchMakingScreen);

        // Created but not started; the first superAim message starts it.
        coolDown = new Timer(9999f);
        // The static lastLevelIndex starts at 0, so a first run on level index 0 goes through the
        // else branch and moves attemptCount from 0 to 1. A first run on index 4 sets it to 1
        // directly. Replaying index 4 then makes it 2.
        if (lastLevelIndex != LevelInfo.getCurrentLevel().getLevelIndex()) {
            attemptCount = 1;
            lastLevelIndex = LevelInfo.getCurrentLevel().getLevelIndex();
        } else {
            attemptCount += 1;
        }
    }

    /**
     * Builds a listener entity that chains power-up effects: the "collected" animation at screen
     * center is followed by an "enter" animation at the button anchor, which then switches to a
     * looping idle. Each effect gets its own fresh listener.
     */
    private Entity powerUpVFXEntity() {
        return new Entity() {
            @Override
            public void update() {
            }

            @Override
            public void paint(PolygonSpriteBatch g, Point cameraPosition) {
            }

            @Override
            public void onVFXComplete(VFX vfx, int ID) {
                super.onVFXComplete(vfx, ID);
                // Replaces the finished enter animation with the looping idle on the same VFX.
                // This is why the VFX must not remove itself when its animation completes.
                if (ID == VFX.AD_SUPER_AIM_ENTER) {
                    vfx.animation.setAnimation(VFX.AD_SUPER_AIM_IDLE, true, -1);
                } else if (ID == VFX.AD_REMOVE_PUCK_ENTER) {
                    vfx.animation.setAnimation(VFX.AD_REMOVE_PUCK_IDLE, true, -1);
                } else if (ID == VFX.POWERUP_COLLECTED_SUPERAIM) {
                    // With screenHeight 1000 and cameraOffsetY 0, this places the icon at y = 1000
                    // * 0.18 * 0.92 = 165.6.
                    superAimVfx = VFX.createVFX(VFX.AD_SUPER_AIM_ENTER, superAimX, superAimY * 0.92f + GameManager.cameraOffsetY, false, 1, powerUpVFXEntity());
                    if (superAimVfx != null) {
                        superAimVfx.drawAboveHUD = true;
                        // Kept after its animation ends so the idle loop persists until
                        // clearPowerUpVfx or updateGameLogic removes it.
                        superAimVfx.removeOnAnimComplete = false;
                    }
                } else if (ID == VFX.POWERUP_COLLECTED_REMOVEPUCK) {
                    removePuckVfx = VFX.createVFX(VFX.AD_REMOVE_PUCK_ENTER, removePuckX, removePuckY * 0.92f + GameManager.cameraOffsetY, false, 1, powerUpVFXEntity());
                    if (removePuckVfx != null) {
                        removePuckVfx.drawAboveHUD = true;
                        removePuckVfx.removeOnAnimComplete = false;
                    }
                }
            }

            @Override
            public void animationStateComplete(int ID) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int ID, float currentTime, String eventName) {
            }
        };
    }

    /**
     * Listener for the tutorial win effect. When that effect finishes, it records
     * SKILL_SHOTS_CLICKED so showLevelClear will not play it again, reloads remote config, stores
     * the AI tutorial step and switches to view 534 with preset settings.
     */
    private Entity tutorialWinVfxEntity() {
        return new Entity() {
            @Override
            public void update() {
            }

            @Override
            public void paint(PolygonSpriteBatch g, Point cameraPosition) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int ID, float currentTime, String eventName) {
            }

            @Override
            public void onVFXComplete(VFX vfx, int ID) {
                super.onVFXComplete(vfx, ID);
                // Only the effect held in winVFX triggers the view change; any other effect that
                // reports to this listener is ignored.
                if (winVFX == vfx) {
                    Storage.putString("SKILL_SHOTS_CLICKED", "true");
                    RemoteConfigReader.reload();
                    // The tutorial-flow branch also resets the location to the first entry,
                    // restarts music and suppresses the transition. The other branch sets
                    // settings[2] to 3 instead of 2.
                    if (Game.isTutorialFlow()) {
                        ViewCarromGamePlay.settings[0] = 1;
                        ViewCarromGamePlay.settings[1] = 2;
                        ViewCarromGamePlay.settings[2] = 2;
                        CarromSessionData.currentLocation = (CarromLocation) CarromLocation.locations.get(0);
                        Game.changeView(534);
                        Storage.putString("ai_tutorial", "" + aiTutorialStep);
                        MusicManager.stop(1);
                        MusicManager.playMusic();
                        Game.showTransition = false;
                        CarromDirectorBasic.tutorialActive = true;
                    } else {
                        ViewCarromGamePlay.settings[0] = 1;
                        ViewCarromGamePlay.settings[1] = 2;
                        ViewCarromGamePlay.settings[2] = 3;
                        Game.changeView(534);
                        Storage.putString("ai_tutorial", "" + aiTutorialStep);
                        CarromDirectorBasic.tutorialActive = true;
                    }
                }
            }

            @Override
            public void animationStateComplete(int ID) {

            }
        };
    }

    /**
     * Handles a foul shot and always finishes by applying collected power-ups and starting a fresh
     * turn. The pot streak in pots is cleared, so combo effects restart.
     */
    private void onTurnFoul() {
        pots.clear();

        // In remove-token mode a foul costs no life. ID 383 is respawned only when no black pieces
        // remain, board.queenOnBoard is set and this turn recorded an ID 383 entity.
        if (board.removeTokenMode) {
            if (board.blackCount == 0 && board.queenOnBoard && turnInfo.hasEntityWithId(383)) {
                board.spawnToken(383);
            }
        } else {
            if (lives != 999) {
                lives -= 1;
                VFX vfx = VFX.createVFX(VFX.STRIKER_BLAST, GameManager.screenWidth * 0.07f, GameManager.screenHeight * 0.11f + GameManager.cameraOffsetY, 1, null);
                if (vfx != null) {
                    vfx.drawAboveHUD = true;
                }
                board.striker.blastPending = true;
            }
            // The striker is taken out of the potted list so the respawn loop below does not spawn
            // it as a token.
            turnInfo.entities.remove(board.striker);

            // When only the striker was lost and the team holds bonus, one bonus is handed back as
            // a respawned ID 383 piece. Otherwise every piece potted during the foul is put back
            // on the board.
            if (turnInfo.entities.size() == 0 && turnInfo.playerInfo.teamInfo.getBonus() > 0) {
                board.spawnToken(383);
                turnInfo.playerInfo.teamInfo.removeBonus(1);
            } else {
                ArrayList list = turnInfo.entities;
                for (int i = 0; i < list.size(); i++) {
                    Entity e = (Entity) list.get(i);
                    board.spawnToken(e.ID);
                }
            }
        }
        // Runs before advanceTurn, so power-ups collected earlier in this turn still take effect
        // after a foul.
        executePowerUps();

        advanceTurn(true);
    }

    /**
     * Plays two effects per pot: the given particle at the piece, and a congratulation effect at
     * the board's VFX bone nearest to the piece.
     */
    private void onTurnPot(Entity playerPiece, int particleID) {
        VFX.createVFX(particleID, playerPiece.position.x, playerPiece.position.y, 1, playerPiece);
        Bone fxBone = board.findNearestVfxBone(playerPiece.position.x, playerPiece.position.y);
        VFX.createVFX(VFX.getTokenPotCongoVFX(), fxBone.getWorldX(), fxBone.getWorldY(), 1, playerPiece);
    }

    /**
     * Flags both idle power-up icons for removal and drops the references, so updateGameLogic will
     * not touch them again.
     */
    private void clearPowerUpVfx() {
        if (superAimVfx != null) {
            superAimVfx.setRemove(true);
        }
        superAimVfx = null;

        if (removePuckVfx != null) {
            removePuckVfx.setRemove(true);
        }
        removePuckVfx = null;
    }

    /**
     * Win path. It tells the win screen the level is cleared and disables pause. If a cached
     * interstitial exists, it sets pendingAdAction to 53 so onReturnFromAd shows the level-clear
     * screen after the ad. Otherwise it shows the level-clear screen immediately.
     */
    private void showEndAd() {
        if (winScreen != null) {
            winScreen.onLevelCleared();
        }
        if (pauseButton != null) {
            pauseButton.disabled = true;
        }
        // The "start" spot is preferred over "middle". Note that showing "start" also requests the
        // "middle" and "end" spots.
        if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.pendingAdAction = 53;
            AdManager.showAdForSpot("start");
            AdManager.showAd("middle");
            AdManager.showAd("end");
        } else if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle.");
            Game.pendingAdAction = 53;
            AdManager.showAdForSpot("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game Over >>  no cached ad available");
            showLevelClear();
        }
    }

    /**
     * Plays the centered "collected" effect for a known power-up name. The superAim and removePuck
     * effects report to powerUpVFXEntity, which chains them into the idle icons; unknown names
     * show nothing.
     */
    private void showPowerUpVfx(String s) {
        if (s.equals("superAim")) {
            VFX vfx = VFX.createVFX(VFX.POWERUP_COLLECTED_SUPERAIM, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, powerUpVFXEntity());
            if (vfx != null) {
                vfx.drawAboveHUD = true;
            }
        } else if (s.equals("removePuck")) {
            VFX vfx = VFX.createVFX(VFX.POWERUP_COLLECTED_REMOVEPUCK, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, powerUpVFXEntity());
            if (vfx != null) {
                vfx.drawAboveHUD = true;
            }
        } else if (s.equals("extraShot")) {
            VFX vfx = VFX.createVFX(VFX.POWERUP_COLLECTED_EXTRASHOT, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, powerUpVFXEntity());
            if (vfx != null) {
                vfx.drawAboveHUD = true;
            }
        } else if (s.equals("extraTime")) {
            VFX vfx = VFX.createVFX(VFX.POWERUP_COLLECTED_EXTRATIME, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, powerUpVFXEntity());
            if (vfx != null) {
                vfx.drawAboveHUD = true;
            }
        }
    }

    /**
     * Counts consecutive successful pots for the current player and picks a celebration effect,
     * using the last entity recorded this turn. An empty list shows nothing and records nothing.
     */
    private void updatePlayerPotCount() {
        int size = turnInfo.entities.size();
        if (size == 0) {
            return;
        }
        // Special shot VFX

        Entity lastPotted = (Entity) turnInfo.entities.get(size - 1);

        boolean specialVFXDrawn = false;

        // An indirectly hit token, or one that bounced two or more times, gets its own effect.
        // That effect replaces the random combo effect below, but the pot is still counted.
        if (lastPotted instanceof CarromToken) {
            CarromToken token = (CarromToken) lastPotted;
            if (token.hitDirectly == false) {
                VFX.createVFX(VFX.INDIRECT_VFX, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, null);
                specialVFXDrawn = true;
            } else if (token.bounceCount >= 2) {
                VFX.createVFX(VFX.BOUNCE_VFX, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, null);
                specialVFXDrawn = true;
            }
        }

        Integer potCount = (Integer) pots.get(turnInfo.playerInfo);

        // The first pot in a streak only stores 1. pots is cleared on fouls and empty shots, so
        // three pots in three successful shots give counts 1, 2 and 3, and the random effect plays
        // on the second and third.
        if (potCount == null) {
            pots.put(turnInfo.playerInfo, 1);
        } else {
            potCount += 1;
            pots.put(turnInfo.playerInfo, potCount);
            if (specialVFXDrawn) {
                return; // We have already drawn VFX
            }

            if (potCount >= 2) {
                // Add random vfx
                VFX.createVFX(VFX.getRandomCarromVFX(), GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, null);
            }
        }
    }

    /**
     * Settles a shot that did not foul. strikeUsed is true only for the empty-shot path in
     * onFocusChanged, so only a shot that pots nothing costs a life here, and never in
     * remove-token mode.
     */
    private void onTurnPotted(boolean strikeUsed) {
        if (!board.removeTokenMode) {
            if (lives != 999 && strikeUsed) {
                lives -= 1;
                VFX vfx = VFX.createVFX(VFX.STRIKER_BLAST, GameManager.screenWidth * 0.07f, GameManager.screenHeight * 0.075f + GameManager.cameraOffsetY, 1, null);
                if (vfx != null) {
                    vfx.drawAboveHUD = true;
                }
                board.striker.blastPending = true;
                // Dropping from 3 to 2 lives creates the red warning glow. Because of
                // strikerIndicationRemoved, it appears only once per director.
                if (lives <= 2 && !strikerIndicationRemoved) {
                    Entity redIndVfx = VFX.createVFX(VFX.STRIKER_RED_GLOW, GameManager.screenWidth * 0.07f, GameManager.screenHeight * 0.075f + GameManager.cameraOffsetY, -1, null);
                    strikerIndicationRemoved = true;
                    if (redIndVfx != null) {
                        redIndVfx.drawAboveHUD = true;
                    }
                }
            }
        }

        // Apply power-ups
        executePowerUps();

        // ID 383 pieces add team bonus. ID 384 marks the team active and plays the looping sound
        // through gotQueen.
        boolean gotQueen = false;
        ArrayList list = turnInfo.entities;
        for (int i = 0; i < list.size(); i++) {
            Entity e = (Entity) list.get(i);
            int id = e.ID;
            switch (id) {
                case 383: {
                    team.addBonus(1);
                    gotQueen = true;
                    break;
                }
                case 384: {
                    CarromPlayerInfo playerInfo = turnInfo.playerInfo;
                    playerInfo.getTeamInfo().setActive(true);
                    onTurnSkipped();
                    gotQueen = true;
                    break;
                }
                default: {
                }
            }
        }

        if (gotQueen) {
            SoundManager.playSoundLooped(1347, false);
        }

        // Completed pieces are the team bonus plus one if the team is active. For example, with
        // winHoles 6, a bonus of 5 and an active team give 6, and the level ends only if
        // board.queenOnBoard is false.
        int completedHoles = team.getBonus();
        if (team.isActive()) completedHoles++;

        // Check end game
        if (completedHoles >= winHoles && board.queenOnBoard == false) {
            // turnInfo is reset before checkLevelEnd so the finished shot's entities are not
            // carried into the end screens.
            turnInfo.resetState();
            checkLevelEnd();
            return;
        }

        advanceTurn(true);
    }

    public final void onTurnSkipped() {
    }

    /**
     * Lets the same turn continue without a reset: advanceTurn(false) keeps the recorded entities
     * and moves the shotCount baseline to their current size.
     */
    private void skipTurn() {
        executePowerUps();
        turnInfo.currentPlayer += 1;
        advanceTurn(false);
    }

    /**
     * Opens pause only when no other screen is showing. isPaused true marks it as opened by the
     * system, which is what lets resetBoard close it again.
     */
    @Override
    public void onGamePaused() {
        if (screenStack != null && screenStack.size() == 0) {
            pauseScreen.isPaused = true;
            pushScreen(pauseScreen);
        }
    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {

        // While the tutorial hand is showing on a tutorial level, releases outside the
        // "playNow_box" collision box are swallowed. A release inside it dismisses the hand and
        // continues.
        if (inputLocked) {
            return false;
        }
        if (screenStack.size() <= 0 && isTutorialLevel) {
            if (tutorialAnimationActive) {
                if (!tutorialAnimationCd.getCollidingBoxName(x, y).equals("playNow_box")) {
                    return false;
                } else {
                    tutorialAnimationActive = false;
                }
            }
        }

        // Releasing within 100 pixels vertically of the striker slider and inside its width counts
        // as using the slider, so the tutorial strike bar is removed.
        if (screenStack.size() <= 0) {
            Entity boardStriker = board.strikerSlider;
            if (boardStriker != null) {
                boolean yWithin = Math.abs(y - boardStriker.position.y) <= 100;
                boolean shouldRemove = yWithin && boardStriker.isWithinWidth(x);  // in striker width
                if (strikeBar != null && shouldRemove) {
                    strikeBar.setRemove(true);
                    strikeBar = null;
                }
            }
        }

        boolean handled = super.onPointerReleased(id, x, y);
        // After the base class handles the release, a shot that was taken also removes the strike
        // bar.
        if (strikeBar != null && board.striker.shotTaken) {
            strikeBar.setRemove(true);
            strikeBar = null;
        }
        return handled;
    }

    @Override
    public boolean onPointerPressedHandled(int id, int x, int y) {
        if (inputLocked) {
            return false;
        }
        // While the tutorial win effect plays, every press is consumed so gameplay cannot continue
        // underneath it.
        if (winVFX != null) {
            return true;
        }
        boolean touchHandled = super.onPointerPressedHandled(id, x, y);
        // Any press that reaches this point dismisses the tutorial hand, whether or not the base
        // class handled it.
        if (tutorialAnimationActive) {
            tutorialAnimationActive = false;
        }
        if (touchHandled) {
            return true;
        }

        // Super aim can only be bought when it is not already active, and remove-puck only when
        // remove mode is not already on. cancelStrikerDrag runs first so the press does not also
        // continue dragging the striker.
        if (board.turnActive && !board.striker.isSuperAim()) {
            if (superButton.isTouchedAt(x, y)) {
                board.cancelStrikerDrag();
                superButton.onPress(x, y);
                return true;
            }
        }
        if (board.turnActive && !board.removeTokenMode) {
            if (removeButton.isTouchedAt(x, y)) {
                board.cancelStrikerDrag();
                removeButton.onPress(x, y);
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetBoard() {
        // Closes the pause screen only if it was opened by onGamePaused, which sets isPaused; a
        // pause opened by the button has isPaused false and stays open.
        if (screenStack != null && screenStack.size() > 0 && screenStack.contains(pauseScreen) && pauseScreen.isPaused) {
            pauseScreen.isPaused = false;
            removeScreen(pauseScreen);
        }

        if (board != null)
            board.cancelStrikerDrag();
    }

    @Override
    public void updateGameLogic() {
        super.updateGameLogic();
        // The background check applies only while some screen is stacked; with an empty stack,
        // logic keeps running.
        if (screenStack.size() > 0) {
            if (screenStack.peek() == matchMakingScreen) {
                return;
            }
            if (GameGDX.isInBackground()) {
                return;
            }
        }

        // The no-internet popup needs the timer to report, the popup not already shown, the
        // offline wallet enabled with a balance of -1 or less, ads and interstitials enabled, no
        // connection, and a level index of at least OfflineLevelWallet.minLevel.
        if (blueIndicationTimer.update() && !screenStack.contains(noInternetScreen) && OfflineLevelWallet.enabled &&
                OfflineLevelWallet.getBalance() <= -1 && !Game.adsDisabled &&
                !AdManager.isInterstitialDisabled() && !Game.hasInternetConnection()) {
            try {
                if (LevelInfo.getCurrentLevel().getLevelIndex() >= OfflineLevelWallet.minLevel) {
                    pushScreen(noInternetScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The striker's super-aim flag is rewritten every frame from coolDown, so super aim set
        // elsewhere lasts only while the timer runs. When the timer stops, the idle icon is
        // removed as well.
        if (coolDown.update()) {
            coolDown.stop();
        }
        if (coolDown.isRunning()) {
            board.striker.setSuperAim(true);
            board.striker.updateGlow();
        } else {
            board.striker.setSuperAim(false);
            if (superAimVfx != null) {
                superAimVfx.setRemove(true);
                superAimVfx = null;
            }
        }

        // The tutorial hand follows the striker each frame, and its collision box is refreshed for
        // the playNow_box test in onPointerReleased.
        if (tutorialAnimationActive) {
            tutorialAnimation.skeleton.setX(board.striker.position.x);
            tutorialAnimation.skeleton.setY(board.striker.position.y);
            tutorialAnimation.update();
            tutorialAnimationCd.update();
        }

        // The remove-puck icon lives only as long as remove-token mode.
        if (removePuckVfx != null) {
            if (!board.removeTokenMode) {
                removePuckVfx.setRemove(true);
                removePuckVfx = null;
            }
        }


        // Fraction of level time left. For example, 30 elapsed out of 120 gives 1 - 0.25 = 0.75.
        // getStarCount uses the same formula.
        float p = 1 - turnTimer.getElapsedTime() / turnTimer.getDuration();
        hud.setTargetProgress(p);

        hud.update();
        removeButton.update();
        superButton.update();
        if (board.turnActive) {
            applyPercentHints();
        }
    }

    /**
     * Applies each recorded power-up with a count above zero once through onGameMessage, then
     * empties the map, so a collected power-up fires exactly once.
     */
    public final void executePowerUps() {
        Iterator iterator = powerUps.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Integer value = (Integer) powerUps.get(key);
            if (value != null && value > 0) {
                onGameMessage(key);
            }
        }

        powerUps.clear();
    }

    /**
     * Places the named power-up on a hole next to an ID 383 or ID 384 piece. For each such piece,
     * it takes the nearest hole on the far side from the striker, skips holes that already carry a
     * power-up, and prefers the hole whose line to the piece best matches the line from the piece
     * to the player's minimum striker-limit bone.
     */
    public void aimPowerUpAtHole(String powerUpName) {
        CarromBoardHole bestHole = null;

        // Pick the free hole best aligned with the token and the striker's reference bone
        Bone strikeReferenceBone = turnInfo.playerInfo.strikerLimitBones.minLimit;
        // Starting at Integer.MAX_VALUE lets the first eligible hole always win. If no piece
        // yields a free hole, nothing is spawned.
        float bestAngleDiff = Integer.MAX_VALUE;
        {
            ArrayList entities = board.entities;
            for (int i = 0; i < entities.size(); i++) {
                Entity token = (Entity) entities.get(i);
                if (token.ID != 383 && token.ID != 384) {
                    continue;
                }
                CarromToken carromToken = (CarromToken) token;

                CarromBoardHole hole = findNearestHole(carromToken);

                if (hole.powerUp != null) {
                    continue; // Already assigned
                }

                // find angle from token to hole and from token to striker

                float angleTokenHole = (float) Utility.angleBetween(hole.position.x, hole.position.y, carromToken.position.x, carromToken.position.y);
                angleTokenHole = Utility.normalizeAngle(angleTokenHole);
                float angleStriker = (float) Utility.angleBetween(carromToken.position.x, carromToken.position.y, strikeReferenceBone.getWorldX(), strikeReferenceBone.getWorldY());
                angleStriker = Utility.normalizeAngle(angleStriker);

                // A small difference means hole, piece and reference bone lie nearly in a straight
                // line, so a straight shot from the striker side can sink the piece into that
                // hole.
                float angleDiff = Math.abs(Utility.angleDifference(angleTokenHole, angleStriker));

                if (angleDiff < bestAngleDiff) {
                    bestAngleDiff = angleDiff;
                    bestHole = hole;
                }
            }
        }

        if (bestHole != null) {
            board.spawnPowerUp(powerUpName, bestHole);
        }
    }

    /**
     * Returns the closest hole to the token among holes that are not vertically closer to the
     * striker than to the token. It returns null when every hole is filtered out.
     */
    public final CarromBoardHole findNearestHole(CarromToken token) {
        CarromBoardHole bestHole = null;
        float minDis = Integer.MAX_VALUE;

        float dis;
        for (int i = 0; i < board.holes.size(); i++) {
            CarromBoardHole h = (CarromBoardHole) board.holes.get(i);

            float tokenHoleDiffY = Math.abs(token.position.y - h.position.y);
            float strikerHoleDiffY = Math.abs(board.striker.position.y - h.position.y);
            // For example, with the striker at y 100 and the token at y 400, a hole at y 50 is
            // skipped (50 < 350), while a hole at y 900 is kept (800 > 500).
            if (strikerHoleDiffY < tokenHoleDiffY) {
                // The hole is on the opposite side
                continue;
            }

            dis = Utility.distance(token.position, h.position);
            if (dis < minDis) {
                bestHole = h;
                minDis = dis;
            }
        }
        return bestHole;
    }

    /**
     * Decides the outcome. If the target was reached and board.queenOnBoard is false, the level is
     * won with the current stars. Otherwise the level still counts as won when 3 or more stars
     * remain and lives are not zero. In all other cases the game-over ad flow starts, unless a
     * save-me screen is already stacked.
     */
    public final void checkLevelEnd() {
        int completedHoles = team.getBonus();
        if (team.isActive()) completedHoles++;

        if (completedHoles < winHoles || board.queenOnBoard) {
            int stars = getStarCount();
            if (stars >= 3 && lives != 0) {
                winScreen.setStarCount(stars);
                turnInfo.resetState();
                showEndAd();
            } else if (!screenStack.contains(loseScreenMoves)
                    && !screenStack.contains(loseScreenTime))
                showGameOverAd();
        } else {
            int stars = getStarCount();
            winScreen.setStarCount(stars);
            turnInfo.resetState();
            clearPowerUpVfx();
            showEndAd();
        }
    }

    /**
     * Returns the largest key, which must be a Float, or -1 for an empty map. Because the search
     * starts at 0, a map whose keys are all 0 or less returns 0.
     */
    public final float maxKey(DictionaryKeyValue map) {
        if (map.size() == 0) {
            return -1;
        }

        float transitionValue = 0;

        Iterator iterator = map.keys();
        while (iterator.hasNext()) {
            float key = (Float) iterator.next();
            if (key > transitionValue) {
                transitionValue = key;
            }
        }
        return transitionValue;
    }

    /**
     * Places at most one hint per call. For example, with total 10 and 3 completed, curPercent is
     * (1 - 3/10) * 100 = 70. A hint keyed 80 fires now, and a hint keyed 50 waits until curPercent
     * falls to 50 or below.
     */
    public final void applyPercentHints() {
        float p = maxKey(percentHints);
        if (p != -1) {
            int completedHoles = team.getBonus();
            if (team.isActive()) completedHoles++;
            float remaining = completedHoles;
            float curPercent = (1 - (remaining / total)) * 100;
            if (curPercent <= p) {
                String hintId = (String) percentHints.get(p);
                percentHints.remove(p);
                aimPowerUpAtHole(hintId);
            }
        }
    }

    /**
     * Star count from the fraction of level time left, as mapped by CarromLevelHUD.starCountFor.
     */
    public final int getStarCount() {
        float f = 1 - turnTimer.getElapsedTime() / turnTimer.getDuration();
        return CarromLevelHUD.starCountFor(f);
    }

    /**
     * Applies a power-up by name, then always plays its collected effect. It is called for stored
     * power-ups by executePowerUps and directly by onActionTriggered.
     */
    @Override
    public void onGameMessage(String s) {
        switch (s) {
            case "superAim": {
                board.striker.setSuperAim(true);
                board.striker.updateGlow();
                // Super aim stays on only while coolDown runs. updateGameLogic turns it off and removes
                // its VFX once the timer finishes.
                coolDown.start();
                break;
            }
            case "removePuck": {
                board.enterTokenRemoveMode();
                break;
            }
            case "extraTime": {
                turnTimer.addTime(10);
                break;
            }
            case "extraShot": {
                // An extra shot adds two moves unless lives is 999.
                if (lives != 999)
                    lives += 2;
                break;
            }
        }

        showPowerUpVfx(s);
    }

    /**
     * Only ID 383 and ID 384 pieces collect the power-up sitting on the hole they fell into. The
     * power-up is recorded for the next executePowerUps and removed from the hole so it cannot be
     * collected twice.
     */
    public final void collectHolePowerUp(Entity token) {
        if (token.ID == 383 || token.ID == 384) {
            CarromBoardHole hole = ((CarromToken) token).pottedHole;
            if (hole == null) {
                return;
            }
            CarromPowerUp powerUp = hole.powerUp;
            if (powerUp != null) {
                VFX.createVFX(VFX.POWERUP_COLLECTED, token.position.x, token.position.y, 1, token);
                recordPowerUp(powerUp);
                hole.removePowerUp();
            }
        }
    }

    /**
     * Stores a count of 1, so collecting the same power-up twice before it is applied still fires
     * it once.
     */
    public final void recordPowerUp(CarromPowerUp powerUp) {
        powerUps.put(powerUp.name, 1);
    }

    @Override
    public String getSkeletonAnimationName(SpineSkeleton skeleton) {
        // Level index 0 selects the "level1" animation.
        return "level" + (LevelInfo.getCurrentLevel().getLevelIndex() + 1);
    }

    @Override
    public CarromLevelHUD createLevelHUD() {
        // Returns the HUD built in onStart; before onStart runs it is null.
        return hud;
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if (tutorialAnimation != null) {
            tutorialAnimation.deallocate();
        }
        tutorialAnimation = null;
        if (tutorialAnimationCd != null) {
            tutorialAnimationCd.releaseResources();
        }
        tutorialAnimationCd = null;
        if (winScreen != null) {
            winScreen.deallocate();
        }
        winScreen = null;
        // The static tutorial flag is reset here so a later non-tutorial director does not inherit
        // it.
        isTutorialLevel = false;
        tutorialAnimationActive = false;
        if (loseScreenMoves != null) {
            loseScreenMoves.deallocate();
        }
        loseScreenMoves = null;
        if (loseScreenTime != null) {
            loseScreenTime.deallocate();
        }
        loseScreenTime = null;
        if (pauseScreen != null) {
            pauseScreen.deallocate();
        }
        pauseScreen = null;
        if (hud != null) {
            hud.deallocate();

        }
        hud = null;
        if (superButton != null) {
            superButton.deallocate();
        }
        superButton = null;
        if (removeButton != null) {
            removeButton.deallocate();

        }
        removeButton = null;
        if (matchMakingScreen != null) {
            matchMakingScreen.deallocate();
        }

        matchMakingScreen = null;
        powerUps = null;
        percentHints = null;
    }

    @Override
    public void onTurnEnded() {

        // Turn end reuses the same outcome check as a completed shot.
        checkLevelEnd();
    }

    /**
     * Tutorial strike bar created in onHide for level numbers 2 to 4; onPointerReleased removes
     * it.
     */
    public VFX strikeBar;

    @Override
    public int getLives() {
        return lives;
    }

    /**
     * Records every removed entity, including the striker, in turnInfo.entities, and plays its
     * immediate feedback. ID 380 counts as a pot only in remove-token mode and otherwise ends the
     * turn. ID 381 always ends the turn as a foul. ID 384 plays the queen effect.
     */
    @Override
    public void onEntityRemoved(Entity entity) {
        turnInfo.entities.add(entity);
        if (removePuckVfx != null) {
            removePuckVfx.setRemove(true);
        }
        int id = entity.ID;
        if (id == 380) {
            if (board.removeTokenMode) {
                onTurnPot(entity, VFX.TOKEN_POTTED);
                entity.tokenPottedPlayed = true;
            } else {
                turnInfo.turnEnded = true;
                VFX.createVFX(VFX.WRONG_TOKEN_POTTED, entity.position.x, entity.position.y, 1, entity);
                SoundManager.playSoundLooped(1349, false);
            }

        } else if (id == 381) {
            turnInfo.turnEnded = true;
            VFX.createVFX(VFX.FOUL, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
            VFX.createVFX(VFX.STRIKER_POTTED, entity.position.x, entity.position.y, 1, entity);
        } else if (id == 384) {
            onTurnPot(entity, VFX.QUEEN_POTTED);
            SoundManager.playSoundLooped(1362, false);
        } else {
            // Other pieces get feedback here only when no ID 384 was recorded this turn. In that
            // case, potting with no black pieces left while board.queenOnBoard is set ends the
            // turn; otherwise the pot effect plays and tokenPottedPlayed stops onFocusChanged from
            // repeating it.
            if (!turnInfo.hasEntityWithId(384)) {
                if (board.blackCount == 0 && board.queenOnBoard) {
                    turnInfo.turnEnded = true;
                    VFX.createVFX(VFX.FOUL_QUEEN_ALONE, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, entity);
                } else {
                    onTurnPot(entity, VFX.TOKEN_POTTED);
                    entity.tokenPottedPlayed = true;
                }
            }
        }

        // Hole power-ups are collected only on shots that have not ended as fouls.
        if (!turnInfo.turnEnded) {
            collectHolePowerUp(entity);
        }
        // In remove-token mode, or while the strike is not yet done, the shot is settled right
        // away through onFocusChanged.
        if (board.removeTokenMode) {
            onFocusChanged(false);
        } else if (!board.strikeDone) {
            onFocusChanged(false);
        }
    }

    @Override
    public void onPlayerAction(String actionId) {
        // Dropping the entry means executePowerUps will not apply that power-up.
        powerUps.remove(actionId);
    }

    @Override
    public void onSaveMeResult(ScreenCarromSaveMe screen, int result) {
        // Closing or declining the save-me screen fails the level: it reports the failure and task
        // progress, leaves for view 534 and sends analytics.
        if (result == ScreenCarromSaveMe.currentState || result == ScreenCarromSaveMe.ANIM_CLOSE_PRESS) {
            clearPowerUpVfx();
            popScreen();
            PlayerDataCarromGame.onLevelFailed();
            CarromTaskInfo.addProgressForTask("playShots", turnCount);
            CarromTaskInfo.addProgressForTask("potPucks", team.getBonus());
            Game.changeView(534);
            sendLevelFailAnalytics();
        } else {
            // Screen 4181 is loseScreenTime and adds 30 time. Screen 418 is loseScreenMoves and
            // adds 5 moves, plus 30 time if under 5 remains, so 3 remaining becomes 33. The timer
            // then resumes and the turn continues without a reset.
            if (screen.screenId == 4181) {
                turnTimer.addTime(30);
            } else if (screen.screenId == 418) {
                if (lives != 999)
                    lives += 5;
                if (turnTimer.getRemainingTime() < 5) {
                    turnTimer.addTime(30);
                }
            }
            turnTimer.resume();

            popScreen();
            advanceTurn(false);
        }
    }

    /**
     * Settles a shot. A turn already marked ended is a foul. An entity count equal to shotCount
     * means nothing new was potted. Any other count means at least one piece was potted this shot.
     */
    @Override
    public void onFocusChanged(boolean handled) {
        if (turnInfo.turnEnded) {
            //foul
            onTurnFoul();
        } else if (turnInfo.shotCount == turnInfo.entities.size()) {
            // Nothing potted this shot
            pots.clear();
            // An empty shot becomes a foul when turnInfo.hasSpecialEntity() is true but no ID 383
            // was recorded, or when board.queenOnBoard is set with no black pieces left. Otherwise
            // it costs a life through onTurnPotted(true).
            if (turnInfo.hasSpecialEntity() && !turnInfo.hasEntityWithId(383)) {
                turnInfo.turnEnded = true;

                VFX.createVFX(VFX.QUEEN_NOT_COVERED, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f, 1, 1, null);

                onTurnFoul();
            } else if (board.queenOnBoard && board.blackCount == 0) {
                turnInfo.turnEnded = true;
                onTurnFoul();
            } else {
                onTurnPotted(true);
            }
        } else {
            // When no black pieces remain and board.queenOnBoard is false, this is the final pot.
            // Its effect plays here if onEntityRemoved did not already play it.
            if (board.blackCount == 0 && !board.queenOnBoard) {
                Entity lastPotted = (Entity) turnInfo.entities.get(turnInfo.entities.size() - 1);
                if (!lastPotted.tokenPottedPlayed) {
                    onTurnPot(lastPotted, VFX.TOKEN_POTTED);
                }
                updatePlayerPotCount();
                onTurnPotted(false);
            } else if (turnInfo.entities.size() == 1 && turnInfo.hasEntityWithId(384)) {
                VFX vfx = VFX.createVFX(VFX.QUEEN_COVERED_TEXT, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f, 1, 1, null);
                if (vfx != null) {
                    vfx.drawOnForeground = true;
                }
                skipTurn();
                updatePlayerPotCount();
            } else {
                // ID 384 potted together with another piece counts as covered, and the last potted
                // piece gets the cover effect.
                if (turnInfo.entities.size() > 1 && turnInfo.hasEntityWithId(384)) {
                    Entity lastPotted = (Entity) turnInfo.entities.get(turnInfo.entities.size() - 1);
                    onTurnPot(lastPotted, VFX.QUEEN_COVER_POTTED);
                    VFX vfx = VFX.createVFX(VFX.QUEEN_COVERED, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f, 1, 1, null);
                    if (vfx != null) {
                        vfx.drawOnForeground = true;
                    }
                    SoundManager.playSoundLooped(1351, false);
                    onTurnPotted(false);
                    updatePlayerPotCount();
                } else {
                    updatePlayerPotCount();
                    onTurnPotted(false);
                }
            }
        }
    }

    /**
     * Builds the level board and derives the win target. For example, 18 black pieces plus a queen
     * give total 19; at a 75 percent win percent, winHoles is (int)(19 * 75 / 100) = (int) 14.25 =
     * 14, always rounded down.
     */
    @Override
    public void createBoard() {

        BitmapCacher.loadCarromBoardSkeletons("Images/GameObjects/Carrom/levels_skeleton");
        board = new CarromBoard(this);
        board.rebuildBoard(false);
        float f = LevelInfo.getCurrentLevel().getWinPercent();
        total = board.blackCount;
        if (board.queenOnBoard) total += 1;
        winHoles = (int) (total * f / 100);
    }

    @Override
    public void onStart() {
        BitmapCacher.loadPowerupsSkeleton();

        // The level clock is created paused, and onHide starts it.
        turnTimer = new Timer(LevelInfo.getCurrentLevel().getTimeLimit());
        pauseTurnTimer();

        lives = LevelInfo.getCurrentLevel().getMoves();

        turnInfo = new TurnInfo();
        // One team with a single player whose striker is limited by the board's bottom bones.
        // aimPowerUpAtHole reads the minimum limit bone.
        team = new CarromTeamInfo(383, 1);
        team.addPlayer(new CarromPlayerInfo(1, 1, null, sessionMode));

        ((CarromPlayerInfo) team.getPlayers().get(0)).strikerLimitBones = board.bottomLimit;
        turnInfo.playerInfo = (CarromPlayerInfo) team.getPlayers().get(0);

        // Starts the first turn before the screens and buttons below exist; advanceTurn only
        // touches turnInfo, board and lives at this point.
        advanceTurn(false);

        BitmapCacher.loadCarromLevelSkeletons();

        winScreen = new ScreenCarromLevelClear(404, gamePlayView, "ScreenCarromLevelClear", this);
        loseScreenMoves = new ScreenCarromSaveMe(418, gamePlayView, "SaveMe_Moves", BitmapCacher.saveMeMovesSkeleton, this);
        loseScreenTime = new ScreenCarromSaveMe(4181, gamePlayView, "SaveMe_Time", BitmapCacher.saveMeTimeSkeleton, this);
        pauseScreen = new ScreenCarromPause(401, gamePlayView, "ScreenPause", BitmapCacher.carromPauseSkeleton, this);
        noInternetScreen = new ScreenNoInternet(442, gamePlayView);

        DictionaryKeyValue temp = LevelInfo.getCurrentLevel().getPowerUpHints();
        percentHints = new DictionaryKeyValue(temp);
        powerUps = new DictionaryKeyValue();

        BitmapCacher.loadPowerupsSkeleton();
        // The power-up buttons are placed at the "superAim" and "removePuck" bones of the board
        // skeleton.
        Bone superAim = board.boardSkeleton.skeleton.findBone("superAim");
        Bone removePuck = board.boardSkeleton.skeleton.findBone("removePuck");
        superButton = new CarromPowerUpButton(BitmapCacher.powerupsSkeleton, new Point(superAim.getWorldX(), superAim.getWorldY()), "superAim", this);
        removeButton = new CarromPowerUpButton(BitmapCacher.powerupsSkeleton, new Point(removePuck.getWorldX(), removePuck.getWorldY()), "removePuck", this);

        hud = new CarromLevelHUD();
        createPauseButton(this, new SkeletonResources("Images/GUI/Carrom/buttons_skeleton", 1.3f));

        // The tutorial hand starts on the blank animation at screen center. Its collision box
        // supplies the playNow_box hit test in onPointerReleased.
        SkeletonResources pr = new SkeletonResources("Images/GUI/Carrom/tutorialUi_skeleton", 1.1f);
        tutorialAnimation = new SpineSkeleton(null, pr);
        tutorialAnimation.setAnimationLooping(CarromDirectorTutorial.blankAnim, true);
        tutorialAnimation.skeleton.setX(GameManager.screenWidth / 2);
        tutorialAnimation.skeleton.setY(GameManager.screenHeight / 2);
        tutorialAnimation.update();

        tutorialAnimationCd = new CollisionSpine(tutorialAnimation.skeleton);
        tutorialAnimationCd.update();
        pots = new DictionaryKeyValue();
    }

    @Override
    public void onBackPressed() {
        // With no screen open, back acts like the pause button, unless the tutorial win effect is
        // playing or pause was disabled by the win flow.
        if (screenStack.size() == 0) {
            if (winVFX != null) {
                return;
            }
            if (pauseButton != null && pauseButton.disabled) {
                return;
            }
            onGUIObjectReleased(pauseButton);

            if (board != null)
                board.cancelStrikerDrag();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject object) {
        return false;
    }

    /**
     * Opening pause from the button leaves isPaused false, so resetBoard will not close it. Always
     * returns false.
     */
    @Override
    public boolean onGUIObjectReleased(GUIObject object) {
        if (object == pauseButton) {
            if (winVFX != null) {
                return false;
            }
            if (screenStack.size() <= 0) {
                pauseScreen.isPaused = false;
                pushScreen(pauseScreen);
            }
        }
        return false;
    }

    public void showLevelClear() {
        pauseButton.disabled = true;
        int nextLevel = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
        // For example, finishing level index 2 gives nextLevel 3, which matches tutorialWinLevel.
        // If SKILL_SHOTS_CLICKED is not yet true, the tutorial win effect plays, and its listener
        // later switches the view.
        boolean shouldShowWinAnim = !Boolean.parseBoolean(Storage.getString("SKILL_SHOTS_CLICKED", "false")) && nextLevel == tutorialWinLevel;
        if (shouldShowWinAnim) {
            winVFX = VFX.createVFX(VFX.TUTORIAL_WIN, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, tutorialWinVfxEntity());
            winVFX.drawAboveHUD = true;
        } else {
            pushScreen(winScreen);
        }
    }

    /**
     * The screen that waited for the interstitial: 53 level clear, 57 save-me (game over).
     */
    @Override
    public void onReturnFromAd(int action) {
        if (action == 53) {
            showLevelClear();
        } else if (action == 57) {
            showGameOver();
        }
    }

    /**
     * Game-over path. isGameOver stops repeat calls, and input is locked. With a cached ad,
     * pendingAdAction 57 makes onReturnFromAd show the save-me screen after the ad; otherwise it
     * shows right away.
     */
    public final void showGameOverAd() {
        if (isGameOver) {
            return;
        }

        inputLocked = true;
        isGameOver = true;
        if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.pendingAdAction = 57;
            AdManager.showAdForSpot("start");
            AdManager.showAd("middle");
            AdManager.showAd("end");
        } else if (Game.isAdThresholdMet() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle.");
            Game.pendingAdAction = 57;
            AdManager.showAdForSpot("middle");
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game Over >>  no cached ad available");
            showGameOver();
        }
    }

    /**
     * Any failure while building or sending the event is caught and logged, so a failing level can
     * always continue.
     */
    public final void sendLevelFailAnalytics() {
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue customMetrics = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            customMetrics.put("lives", lives);
            if (turnTimer != null) {
                customMetrics.put("timeRemaining", turnTimer.getRemainingTime());
            }
            customMetrics.put("currency", "" + PlayerWallet.getBalance(1));
            customMetrics.put("currencyPremium", "" + PlayerWallet.getBalance(0));
            customMetrics.put("attempt", attemptCount);
            customMetrics.put("level", "" + LevelInfo.getCurrentLevel().getLevelName());
            customMetrics.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEventDefault("Level_Fail", customMetrics, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    @Override
    public void onHide() {
        // The level clock, created paused in onStart, runs from the moment the level starts.
        turnTimer.start();

        SoundManager.playSoundLooped(338, false);
        VFX bgLevelIntro;
        bgLevelIntro = VFX.createVFX(VFX.POT_ALL_PUCKS_LEVEL_START, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1, null);
        if (bgLevelIntro != null) {
            bgLevelIntro.drawObjectiveOnThisVFX();
        }

        // nextLevel is the one-based level number. Levels 5, 10, 15 and so on also show the boss
        // icon.
        int nextLevel = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
        if (nextLevel % 5 == 0) {
            VFX.createVFX(VFX.BOSS_LEVEL_ICON, GameManager.screenWidth / 2, GameManager.cameraOffsetY + 67, -1, 1.5f, null);
        }
        final String s = LevelInfo.getCurrentLevel().musicPath;
        // Music starts through postRunnable on the game loop thread, at half volume, with the
        // level's track.
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                MusicManager.playMusic(0.5f, s, -1);
            }
        });
        CarromDirector.sendLevelStartAnalytics(gamePlayView, true);
        // Level 1 shows the in-game drag hand, levels 5 and 6 show the drag-right hand, and levels
        // 2 to 4 show the strike bar instead.
        isTutorialLevel = nextLevel >= 1 && nextLevel <= 7;
        if (nextLevel == 1) {
            playTutorialAnimation(false);
        } else if (nextLevel == 5 || nextLevel == 6) {
            playTutorialAnimation(true);
        }

        if (nextLevel >= 2 && nextLevel <= 4) {
            strikeBar = VFX.createVFX(VFX.STRIKER_BAR_TUTORIAL, GameManager.screenWidth / 2, GameManager.screenHeight / 2, -1, 1, null);
        }
    }

    /**
     * isClick true selects the drag-right animation. The hand is placed on the striker and becomes
     * active until a press or a playNow_box release dismisses it.
     */
    public final void playTutorialAnimation(boolean isClick) {
        if (isClick)
            tutorialAnimation.setAnimationLooping(CarromDirectorTutorial.dragTheStrikerRightAnim, true);
        else
            tutorialAnimation.setAnimationLooping(CarromDirectorTutorial.dragTheStrikerInGameAnim, true);

        tutorialAnimation.skeleton.setX(board.striker.position.x);
        tutorialAnimation.skeleton.setY(board.striker.position.y);
        tutorialAnimation.update();
        tutorialAnimationActive = true;
    }

    /**
     * Starts the next turn. reset clears turnInfo; otherwise shotCount is set to the number of
     * recorded entities, so onFocusChanged can tell whether the next shot potted anything.
     * Reaching zero or fewer lives sends the level to checkLevelEnd after the board turn has
     * started.
     */
    public void advanceTurn(boolean reset) {
        CarromPlayerInfo playerInfo = turnInfo.playerInfo;
        if (reset) {
            turnInfo.resetState();
        } else {
            turnInfo.shotCount = turnInfo.entities.size();
        }

        board.startTurn(playerInfo);
        if (lives <= 0) {
            checkLevelEnd();
            return;
        }
        // On tutorial levels the drag hand reappears once the match counter reaches 3, and the
        // counter is then reset.
        if (isTutorialLevel) {
            if (PlayerDataCarromGame.getMatchCounter() >= 3) {
                PlayerDataCarromGame.resetMatchCounter();
                playTutorialAnimation(false);
            }
        }
    }

    @Override
    public void onActionTriggered(int id) {
        super.onActionTriggered(id);
        // Action 159 wins with three stars, action 160 opens the moves save-me screen, and actions
        // 150 and 168 grant super aim and remove-puck directly.
        if (id == 159) {
            winScreen.setStarCount(3);
            showEndAd();
        }
        if (id == 160) {
            pushScreen(loseScreenMoves);
        }
        if (id == 150) {
            onGameMessage("superAim");
        }
        if (id == 168) {
            onGameMessage("removePuck");
        }
    }

    /**
     * Exactly zero lives shows the moves save-me screen; any other value shows the time one.
     * isGameOver is cleared so a later failure can run the game-over flow again.
     */
    public void showGameOver() {
        if (lives == 0) {
            pushScreen(loseScreenMoves);
        } else {
            pushScreen(loseScreenTime);
        }

        isGameOver = false;
    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {
        super.renderHud(g);
        // While matchmaking is on top, only the scene is rendered, without the level HUD.
        if (screenStack.size() > 0 && screenStack.peek() == matchMakingScreen) {
            renderScene(g);
            return;
        }
        if (tutorialAnimationActive) {
            SpineSkeleton.drawAt(g, tutorialAnimation.skeleton, Point.ZERO);
            tutorialAnimationCd.paint(g, Point.ZERO);
        }
        String levelNumberText = LevelInfo.getCurrentLevel().getLevelName();
        hud.drawHUD(g, lives, levelNumberText);
        board.paintHudEntities(g);

        // The scene is drawn last, so stacked screens appear above the tutorial hand, the HUD and
        // the board's HUD entities.
        renderScene(g);
    }

    /**
     * The power-up buttons are drawn right after the board, under the HUD drawn in renderHud.
     */
    @Override
    public void drawAfterBoard(PolygonSpriteBatch g) {
        if (removeButton != null) {
            removeButton.draw(g);
        }
        if (superButton != null) {
            superButton.draw(g);
        }
    }
}
