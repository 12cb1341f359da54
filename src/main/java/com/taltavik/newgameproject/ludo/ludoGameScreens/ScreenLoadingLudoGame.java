/*
 * Loads gameplay resources over successive update calls while showing a loading skeleton, then
 * hands control back to the gameplay view. The first update starts the platform loading thread and
 * returns. The next runs the one-time loading steps and exits that thread, and a later one sends
 * the Level_Start analytics event and clears the current screen. The type of gameView decides
 * whether Ludo or Snakes and Ladders is initialized and started, and only Ludo is told that the
 * level has loaded.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.HudManagerLudoGame;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;

public class ScreenLoadingLudoGame extends Screen {

    /**
     * Both flags only ever go from false to true; together they split update into its three
     * stages.
     */
    public boolean threadStarted;

    public Bitmap background;

    public GameFont font;
    public SpineSkeleton loadingSkeleton;
    public boolean levelInitialized;
    public Bone hudBone;
    public float hudBoneStartY;
    public ScreenLoadingLudoGame(int id, GameView gv) {
        super(id, gv);
        screenName = "ScreenLoading";

        background = new Bitmap("Images/GUI/backgrounds/bg_gui.png");

        try {
            font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The platform decides between the dice and no-dice loading skeleton; both use
        // ScreenViewLoadingHelper.scaleFactor.
        SkeletonResources skeletonResources;
        if (PlatformService.isLoadingWithoutDice())
            skeletonResources = new SkeletonResources("Images/GUI/loadingWithoutDice_skeleton", ScreenViewLoadingHelper.scaleFactor);
        else
            skeletonResources =  new SkeletonResources("Images/GUI/loadingDice_skeleton", ScreenViewLoadingHelper.scaleFactor);

        loadingSkeleton = new SpineSkeleton(this, skeletonResources);
        loadingSkeleton.setAnimationByNameLooping("idle",true);
        loadingSkeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight /  2f);
        hudBone = loadingSkeleton.skeleton.b("hudBone");
        loadingSkeleton.update();
        loadingSkeleton.update();
        // The start Y is captured once, after the skeleton has been updated. paint derives the
        // bone's Y from it each frame, so cameraOffsetY is applied once and does not add up over
        // frames.
        hudBoneStartY = hudBone.q();

    }

    @Override
    public void onExit() { }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        try {

            // Returning here leaves all loading work to a later update, after the loading thread
            // has been started.
            if( !threadStarted ) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                threadStarted = true;

                return;
            }
            // Config values, sounds, effect pools, bitmaps, confetti and the HUD are loaded first,
            // then all remote config, and the game view is initialized and started last.
            if (!levelInitialized) {
                RemoteConfigReader.loadMiscValues();
                SoundManager.loadCarromAndLudoSounds();
                SpriteVFX.initVFXPool();
                BitmapCacher.loadVfx(false);
                VFX.initVFXPool();
                BitmapCacher.loadGameplayBitmaps();
                BurstingConfettiGenerator.getInstance().initialize(false);
                HudManagerLudoGame.load();
                RemoteConfigReader.loadAll();
                // A gameView that is not a LudoGamePlayView is treated as Snakes and Ladders, and
                // that game's static instance is used rather than gameView.
                if (gameView instanceof LudoGamePlayView) {
                    LudoGamePlayView.instance.initialize();
                    startLudoGamePlay(LudoGamePlayView.instance);
                } else {
                    SnakesAndLaddersGamePlayView.instance.initialize();
                    startSnakesAndLaddersGamePlay(SnakesAndLaddersGamePlayView.instance);
                }
                // levelInitialized is set only after every step succeeds. An exception above
                // leaves it false, so the next update runs the whole loading block again.
                levelInitialized = true;
                MusicManager.playMusic();
                PlatformService.exitLoadingThread();
                return;
            }
        }catch ( Exception e ){
            System.out.println("Exit Loading Thread exception..."+Thread.currentThread().getName());
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId())
                    PlatformService.exitLoadingThread();
            } else PlatformService.exitLoadingThread();


            if(Debug.enabled) e.printStackTrace();
            return;
        }

        // resources are loaded
        sendLevelStartEvent(gameView);
        if (gameView instanceof LudoGamePlayView) {
            // Clearing the screen returns control to the gameplay view, and only Ludo gets the
            // extra onLevelLoaded call.
            gameView.setCurrentScreen(null, false);
            ((LudoGamePlayView) gameView).onLevelLoaded();
        } else {
            gameView.setCurrentScreen(null, false);
        }

    }

    public void startLudoGamePlay(LudoGamePlayView ludoGameView){
        ludoGameView.startGame();
    }

    public final void startSnakesAndLaddersGamePlay(SnakesAndLaddersGamePlayView snakesAndLaddersGameView) {
        snakesAndLaddersGameView.startGame();
    }

    @Override
    public void onMessage(String scheme) {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonId, String[] inputTextFields) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerMoved(int keyCode, int repeatCount) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public void exit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawTransformed(polygonSpriteBatch, background, GameManager.screenWidth / 2f - background.getWidth() / 2f, GameManager.screenHeight /  2f - background.getHeight() / 2f, background.getWidth() / 2f, background.getHeight() / 2f, 0f, 1f, 1f);

        hudBone.s(hudBone.p(),hudBoneStartY-  GameManager.cameraOffsetY);

        // update never advances the skeleton after construction, so the loading animation moves
        // only through this call.
        loadingSkeleton.update();

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, loadingSkeleton.skeleton);
    }

    @Override
    public void deallocate() {

    }
    /**
     * Builds the Level_Start parameters from the wallet balance, both streaks, and the mode names,
     * player count, wins and losses that ScreenWinner derives from the view. getGameModeName is
     * called with true for the base mode and false for the secondary one. Any exception while
     * building or sending is only logged, so it does not stop the transition in update.
     */
    public static void sendLevelStartEvent(GameView g) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("currency", "" + (int)PlayerWallet.getBalance(1));
            dictionaryKeyValue.put("streak", "" + PlayerDataCarromGame.getStreak());
            dictionaryKeyValue.put("streakSnL", "" + PlayerDataCarromGame.getStreakSnL());

            String baseGameMode = ScreenWinner.getGameModeName(g, true);
            String secondaryGameMode = ScreenWinner.getGameModeName(g, false);

            dictionaryKeyValue.put("totalPlayers", ScreenWinner.getPlayerCount(g));
            dictionaryKeyValue.put("baseGameMode", baseGameMode);
            dictionaryKeyValue.put("secondaryGameMode", secondaryGameMode);
            dictionaryKeyValue.put("wins", ScreenWinner.getWins(g));
            dictionaryKeyValue.put("losses", ScreenWinner.getLosses(g));

            AnalyticsManager.logEventDefault("Level_Start", dictionaryKeyValue, false);
            DebugScreenDisplay.addDebugText("Level_StartBase " + baseGameMode + "Secondary " + secondaryGameMode, 10000);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

}
