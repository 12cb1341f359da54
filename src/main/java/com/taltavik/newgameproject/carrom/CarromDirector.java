/*
 * Base for the carrom game modes: it owns the board, a stack of overlay screens, the per-player
 * HUD infos and the pause button, and routes updates, drawing and input among them. Input goes to
 * the top stacked screen whenever one exists, otherwise to the pause button and board. Each frame
 * the top screen, or with none the turn timer, is updated, then the pause button, board, mode
 * logic and player infos. board stays null until initialize() runs createBoard(), and most paths
 * check for that. Many hooks are empty for subclasses to override. deallocate() releases
 * everything and nulls the fields.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromSaveMe;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public abstract class CarromDirector {

    public boolean isGameOver;
    /**
     * Last element is the top screen; only it gets input and updates, while renderScene paints
     * every screen from the bottom up.
     */
    public ArrayList screenStack;
    /**
     * Elements are cast to CarromPlayerInfo in update, renderScene and deallocate, so only that
     * type may be added.
     */
    public ArrayList playerInfos = new ArrayList();
    public CarromBoard board;
    public GUIObjectAnimated pauseButton;

    /**
     * These anchors are computed once at class load, so later changes to the GameManager values
     * are not reflected. For example, screenWidth 1080 gives x 540.
     */
    public static final int hudAnchorX = (int) (GameManager.screenWidth * 0.5f);
    /**
     * Y anchors sit at 20% of screenHeight shifted by cameraOffsetY; 1920 with offset 0 gives 384.
     * The second pair uses the same formulas as the first.
     */
    public static final int hudAnchorY = (int) (GameManager.screenHeight * 0.20f + GameManager.cameraOffsetY);
    public static final int hudAnchorX2 = (int) (GameManager.screenWidth * 0.5f);
    public static final int hudAnchorY2 = (int) (GameManager.screenHeight * 0.20f + GameManager.cameraOffsetY);
    /**
     * Static, so each constructor call overwrites it for every director; the two-argument
     * constructor resets it to 0.
     */
    public static int sessionMode;
    public TurnInfo turnInfo;
    public Timer turnTimer;
    public int turnCount;
    public int gameType, gameMode;
    public ViewCarromGamePlay gamePlayView;
    /**
     * Checked only by onPointerDragged; presses and releases still pass through while it is set.
     */
    public boolean inputLocked;

    public CarromDirector(ViewCarromGamePlay viewGp, int gameType) {
        // Delegates with 0 for both the game mode and the session mode.
        this(viewGp, gameType, 0, 0);
    }

    /**
     * screenStack must exist before any input or update, so it is created here; the board waits
     * for initialize().
     */
    public CarromDirector(ViewCarromGamePlay viewGp, int gameType, int gameMode, int sessionMode) {
        this.gameType = gameType;
        this.gameMode = gameMode;
        CarromDirector.sessionMode = sessionMode;
        gamePlayView = viewGp;
        screenStack = new ArrayList();
    }

    public void initialize() {
        createBoard();
    }

    public void onGamePaused() {
    }

    public void onEntityRemoved(Entity entity) {
    }

    /**
     * The view's press. Returns true when a stacked screen took it or the board started tracking
     * the pointer.
     */
    public boolean onPointerPressedHandled(int id, int x, int y) {
        // Read before dispatch, so a screen that closes itself while handling the press still
        // counts as having taken it.
        boolean toScreen = screenStack.size() > 0;
        onPointerPressed(id, x, y);
        return toScreen || (board != null && board.activePointerId == id);
    }

    /**
     * A stacked screen takes the press exclusively and the board never sees it; the trailing false
     * is passed to the board unchanged.
     */
    public void onPointerPressed(int id, int x, int y) {
        if (screenStack.size() > 0) {
            ((Screen) screenStack.getLast()).pointerPressed(id, x, y);
            return;
        }
        if (board != null) {
            board.onPointerPressed(id, x, y, false);
        }
    }

    /**
     * Priority is top screen, then pause button, then board; the first that handles the release
     * ends the chain, and a stacked screen always counts as handling it.
     */
    public boolean onPointerReleased(int id, int x, int y) {
        if (screenStack.size() > 0) {
            ((Screen) screenStack.getLast()).pointerReleased(id, x, y);
            return true;
        }
        if (pauseButton != null && pauseButton.pointerReleased(x, y)) {
            return true;
        }
        return board != null && board.onPointerReleased(id, x, y, false);
    }

    public void onTurnEnded() {
    }

    public String getSkeletonAnimationName(SpineSkeleton skeleton) {
        return null;
    }

    public void onGameMessage(String message) {
    }

    /**
     * The board receives every action type through setStrikerBounds before the view-change check
     * runs.
     */
    public void onActionTriggered(int actionType) {
        if (board != null) {
            board.setStrikerBounds(actionType);
        }
        // action 172 leaves the game for view 534
        if (actionType == 172) {
            Game.changeView(534);
        }
    }

    public void onSpineEvent(String event) {
    }

    public void onPlayerAction(String action) {
    }

    /**
     * A timer whose elapsed time is still 0 is left as it is; otherwise it is paused and marked
     * inactive.
     */
    public void pauseTurnTimer() {
        if (turnTimer == null) return;
        if (turnTimer != null && turnTimer.getElapsedTime() == 0.0f) return;
        turnTimer.pause();
        turnTimer.setActive(false);
    }

    public void resumeTurnTimer() {
        // When update() reports true, the timer is reset before onTurnEnded runs; it still reads
        // the time it ran, which the hook's star count uses.
        if (turnTimer != null && turnTimer.update()) {
            turnTimer.reset();
            onTurnEnded();
        }
    }

    //region static
    public static void sendLevelStartAnalytics(ViewCarromGamePlay gamePlay, boolean includeLevelInfo) {
        // Any exception while gathering values or logging is caught and logged, so an analytics
        // failure does not reach the caller.
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            // Balances are sent as strings after an int cast.
            data.put("currency", "" + (int) PlayerWallet.getBalance(1));
            data.put("currencyPremium", "" + (int) PlayerWallet.getBalance(0));
            data.put("streak", "" + PlayerDataCarromGame.getStreak());
            String baseGameMode = gamePlay.getModeName();
            data.put("wins", PlayerDataCarromGame.getWins());
            data.put("losses", PlayerDataCarromGame.getLosses());
            // Level id and attempt count are sent only when requested; the attempt comes from
            // CarromDirectorLevelBased's static counter.
            if (includeLevelInfo) {
                data.put("level", LevelInfo.getCurrentLevel().getLevelId());
                data.put("attempt", CarromDirectorLevelBased.attemptCount);
            }
            data.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            // The mode name is left out when null or the literal "NA".
            if (baseGameMode != null && !baseGameMode.equals("NA"))
                data.put("baseGameMode", baseGameMode);
            CarromLocation selectedIsland = CarromSessionData.currentLocation;
            if (selectedIsland != null) {
                data.put("location", selectedIsland.animName);
            }
            AnalyticsManager.logEventDefault("Level_Start", data, false);
            DebugScreenDisplay.addDebugText("Level_StartBase " + baseGameMode, 10000);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Called when the interstitial shown at a match end closes: the running director shows the
     * screen the code names (see Game.pendingAdAction).
     */
    public static void onAdFlowReturned(int action) {
        // Does nothing when there is no gameplay view instance or it has no director.
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        if (view != null && view.director != null) {
            view.director.onReturnFromAd(action);
        }
    }

    //endregion
    public void onReturnFromAd(int action) {
    }

    public void createBoard() {
        board = new CarromBoard(this);
    }

    public boolean isPauseAllowed() {
        return true;
    }

    public int getBoardMode() {
        return 0;
    }

    /**
     * Loads the sounds, emoji bubbles and VFX resources the board needs; VFX.initVFXPool is given
     * 15.
     */
    public void loadSharedResources() {
        SoundManager.loadCarromAndLudoSounds();
        BitmapCacher.loadCarromEmojiBubbles();
        SpriteVFX.initVFXPool();
        BitmapCacher.loadVfxSkeleton(false, false);
        VFX.initVFXPool(15);
    }

    public void onStart() {
    }

    public boolean isOverlayActive() {
        return false;
    }

    /**
     * Back presses are ignored when no screen is stacked.
     */
    public void onBackPressed() {
        if (screenStack.size() > 0) {
            ((Screen) screenStack.getLast()).onBackPressed();
        }
    }

    /**
     * Dialog results go only to the top screen and are dropped when the stack is empty.
     */
    public void onScreenInput(int sceneId, int buttonId, String[] cmd) {
        if (screenStack.size() > 0) ((Screen) screenStack.getLast()).onDialogResult(sceneId, buttonId, cmd);
    }

    public void onFocusChanged(boolean isFocused) {
    }

    public void onResume() {
    }

    /**
     * The mode's own per-frame logic (turn timer, AI shot, HUD upkeep); update() runs it after the
     * board.
     */
    public void updateGameLogic() {
    }

    /**
     * Called by the loading screen once the board and players are ready: the match begins.
     */
    public void onHide() {
    }

    public void startLevel() {
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * True while the match is running.
     */
    public boolean isActive() {
        return !isGameOver;
    }

    /**
     * Shots left for modes that count them; 999 means no limit.
     */
    public int getLives() {
        return 999;
    }

    /**
     * Stacked screens and the turn timer still advance while the app is in the background;
     * everything after the background check does not. The pause button is disabled while the
     * striker moves and reads board directly, so board must be set whenever pauseButton is.
     */
    public void update() {

        if (screenStack.size() > 0) ((Screen) screenStack.getLast()).update();
        else resumeTurnTimer();

        if (GameGDX.isInBackground()) return;
        if(pauseButton != null) {
            pauseButton.disabled = board.isStrikerMoving();
            pauseButton.update();
        }
        if(board != null) {
            board.update();
        }
        updateGameLogic();
        for (int i = 0; i < playerInfos.size(); i++)
        {
            ((CarromPlayerInfo) playerInfos.get(i)).update();
        }
    }

    /**
     * A null argument pops the top screen instead. initialize() and onEnter() run every time, even
     * for a screen already on the stack, which is then not added a second time.
     */
    public void pushScreen(Screen screen) {
        if (screen == null) {
            popScreen();
        } else {
            screen.initialize();
            screen.onEnter();
            if (screenStack.contains(screen)) {
                return;
            }
            screenStack.add(screen);
        }
    }

    /**
     * onExit runs while the screen is still on top, before it is removed; an empty stack is
     * ignored.
     */
    public void popScreen()
    {
        if (screenStack.size() == 0) return;
        ((Screen) screenStack.getLast()).onExit();
        screenStack.removeLast();
    }

    /**
     * Removes the screen from any position, then calls onExit; a screen not on the stack gets no
     * call.
     */
    public void removeScreen(Screen screen)
    {
        if (screenStack.size() == 0) return;
        if (screenStack.contains(screen))
        {
            screenStack.remove(screen);
            screen.onExit();
        }
    }

    public void renderHud(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameGDX.isInBackground()) return;
        if (board != null) {
            board.paint2(polygonSpriteBatch);
        }
        if (pauseButton != null) {
            pauseButton.paint(polygonSpriteBatch);
        }
    }

    public void renderScene(PolygonSpriteBatch polygonSpriteBatch) {
        // Every stacked screen paints, bottom first, even in the background.
        for (int i = 0; i < screenStack.size(); i++) {
            ((Screen) screenStack.get(i)).paint(polygonSpriteBatch);
        }
        if (GameGDX.isInBackground()) return;
        // Player infos draw only when no screen is stacked. The loop stops after the first info
        // whose render returns true, so later infos are skipped that frame.
        if (playerInfos != null && screenStack != null && screenStack.size() == 0) {
            for (int i = 0; i < playerInfos.size(); i++) {
                boolean turnTimerOver = ((CarromPlayerInfo) playerInfos.get(i)).render(polygonSpriteBatch);
                if (turnTimerOver) {
                    break;
                }
            }
        }
        // The foreground is skipped while a subclass reports an overlay; confetti paints last,
        // above everything else drawn here.
        if (board != null && !isOverlayActive()) {
            board.paintForeground(polygonSpriteBatch);
        }
        ConfettiGenerator.getInstance().paint(polygonSpriteBatch);
    }

    public void drawAfterBoard(PolygonSpriteBatch polygonSpriteBatch) {
    }

    /**
     * Frees the board, each screen, each player info and the pause button, then nulls the fields.
     * Update and input methods read screenStack, now null, so the director must not be used
     * afterwards.
     */
    public void deallocate() {

        if (board != null) {
            board.deallocate();
        }
        board = null;

        if (screenStack != null) {
            for (int i = 0; i < screenStack.size(); i++) {
                Screen screen = (Screen) screenStack.get(i);
                if (screen != null) {
                    screen.deallocate();
                }
            }
            screenStack.clear();
        }
        screenStack = null;

        if (playerInfos != null) {
            for (int i = 0; i < playerInfos.size(); i++) {
                CarromPlayerInfo info = (CarromPlayerInfo) playerInfos.get(i);
                if (info != null) info.deallocate();
            }
            playerInfos.clear();
        }
        playerInfos = null;

        if (pauseButton != null) pauseButton.deallocate();
        pauseButton = null;
    }

    public void onPointerDragged(int sceneId, int x, int y) {
        // With input locked, the drag reaches neither the top screen nor the board.
        if (inputLocked) { return; }
        if (screenStack.size() > 0) {
            ((Screen) screenStack.getLast()).pointerDragged(sceneId, x, y);
        } else if (board != null) {
            board.onPointerDragged(sceneId, x, y, false);
        }
    }

    /**
     * Only cancels a striker drag; with no board it does nothing.
     */
    public void resetBoard() {
        if (board != null) board.cancelStrikerDrag();
    }

    public void onSaveMeResult(ScreenCarromSaveMe screen, int result) {
    }

    public void createPauseButton(GUIObjectEventListener eventListener, SkeletonResources skeletonResources) {
        // The button sits at 90% of screenWidth. For example, 1080 gives x 972, and y is 100
        // below cameraOffsetY.
        pauseButton = GUIObjectAnimated.create(102, new SpineSkeleton(null, skeletonResources),
                GameManager.screenWidth * 0.90f, 100 + GameManager.cameraOffsetY,
                new String[]{"pause", "pause", "pausePress", "pausePress"}, eventListener);
    }

    public CarromLevelHUD createLevelHUD() {
        return null;
    }
}
