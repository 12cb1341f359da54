/*
 * Loss screen shown after a carrom match. On entry it fetches AI data, asks the ad manager for the
 * "middle" ad when ads are allowed and that ad is neither loaded nor downloading, and records the
 * result: streak reset, task progress, and fail analytics plus a loss count logged once per
 * instance. It then plays the enter animation and activates the task progress bar. Pressing the
 * replay or home boxes plays a press animation, and its completion switches views. A reward
 * button, created hidden, requests a rewarded ad when released, and onAdRewarded grants coins and
 * removes the button. While the task panel is open, it takes every press.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.CarromTaskProgressBar;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenCarromLoser extends Screen implements GUIObjectEventListener, AdEventListener {
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;
    public static final int replayPressId = PlatformService.stringToId("replayPress");
    public static final int homePressId = PlatformService.stringToId("homePress");

    public CarromDirectorBasic director;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public GUIObjectAnimated recoverButton;
    public final GameFont font;
    public final CarromTaskProgressBar taskBar;

    public Bone p1NameBone;
    public Bone p2NameBone;
    public Bone themeBone;

    public Bitmap background;
    public AIData aiData;

    public int playerCount;
    public boolean analyticsLogged;

    /**
     * sessionMode is read here to choose the skeleton, so the layout is fixed at construction.
     * With playerCount set to 2, the animations used are "2P_enter", "2P_idle" and "2P_exit".
     */
    public ScreenCarromLoser( int id, GameView v, CarromDirectorBasic _director) {
        super(id, v);
        screenName = "ScreenLoser";

        director = _director;

        String skeletonPath = getSkeletonPath();
        SkeletonResources skeletonResources = new SkeletonResources( skeletonPath, Float.parseFloat( (String) BitmapCacher.configMap.get("loseScreenScale")));
        skeleton = new SpineSkeleton( this, skeletonResources);
        collision = new CollisionSpine( skeleton.skeleton);

        playerCount = 2;

        enterAnimId = PlatformService.stringToId( playerCount + "P_enter");
        idleAnimId = PlatformService.stringToId( playerCount + "P_idle");
        exitAnimId = PlatformService.stringToId( playerCount + "P_exit");

        p1NameBone = skeleton.skeleton.b( "P1_name");
        p2NameBone = skeleton.skeleton.b( "P2_name");
        themeBone = skeleton.skeleton.b( "theme");

        font = Game.carromHudFont;

        recoverButton = GUIObjectAnimated.create(
                id,
                new SpineSkeleton(this, new SkeletonResources("Images/GUI/Carrom/buttons_skeleton", 1f)),
                GameManager.screenWidth * 15,
                GameManager.screenHeight * 15 - GameManager.cameraOffsetY,
                new String[]{"freeCoins", "freeCoins", "freeCoinsPreassed", "freeCoinsPreassed"},
                this
        );
        // The button starts hidden; the screen still updates it, paints it and passes presses to
        // it while it is non-null.
        recoverButton.visible = false;

        background = new Bitmap( "Images/GUI/Carrom/bg.png");

        taskBar = new CarromTaskProgressBar(skeleton.skeleton.b("task"));
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // An open task panel consumes the press before any box is checked.
        if( taskBar.isPanelOpen()){
            taskBar.onTouch( x, y);
            return;
        }

        // Each press animation is started once; onAnimationComplete changes the view when it
        // finishes.
        switch (collision.getCollidingBoxName(x, y)) {
            case "replay_box":
                if (skeleton.animationId != replayPressId) {
                    skeleton.setAnimationLooping( replayPressId, false);
                }
                break;

            case "home_box":
                if (skeleton.animationId != homePressId) {
                    skeleton.setAnimationLooping( homePressId, false);
                }
                break;

        }

        // The button is null after a reward has been granted, so every use of it is guarded.
        if( recoverButton != null) {
            recoverButton.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {


    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        collision.update();

        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.update();

        if( recoverButton != null) {
            recoverButton.update();
        }

        taskBar.update();
    }

    @Override
    public void onMessage(String buttonName) {

    }

    @Override
    public void onDialogResult(int x, int y, String[] pArray) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmap( polygonSpriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        SpineSkeleton.drawAtOrigin( polygonSpriteBatch, skeleton.skeleton);

        // Names depend on session mode: mode 3 shows Computer against the player's name, mode 1
        // shows Player2 against Player1, and other modes draw no names.
        if( CarromDirector.sessionMode == 3) {
            font.drawString(polygonSpriteBatch, "Computer", p1NameBone.n(), p1NameBone.o(), p1NameBone.h());
            font.drawString(polygonSpriteBatch, PlayerDataCarromGame.getPlayerName() + " (You)", p2NameBone.n(), p2NameBone.o(), p2NameBone.h());
        } else if( CarromDirector.sessionMode == 1){
            font.drawString(polygonSpriteBatch, "Player2", p1NameBone.n(), p1NameBone.o(), p1NameBone.h());
            font.drawString(polygonSpriteBatch, "Player1", p2NameBone.n(), p2NameBone.o(), p2NameBone.h());
        }

        if( recoverButton != null) {
            recoverButton.paint(polygonSpriteBatch);
        }

        taskBar.paint( polygonSpriteBatch);
    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int stateId, int action) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void keyPressed(int deviceType) {

    }

    @Override
    public void keyReleased(int deviceType) {

    }

    @Override
    public void onBackPressed() {
        if( taskBar.isPanelOpen()){
            return;
        }
    }

    @Override
    public void onAnimationComplete(int animID) {
        // Enter hands over to a looping idle. The home and replay press animations each call
        // Game.changeView with their own view id.
        if(animID == enterAnimId){
            skeleton.setAnimationLooping( idleAnimId, true);
        } else if(animID == homePressId){
            Game.changeView(535);
        } else if(animID == replayPressId){
            Game.changeView(534);
        }
    }

    @Override
    public void onEnter() {
        // AI data is fetched again on every entry.
        aiData = MatchMakingAIDataInfo.getAIData(2);

        if( !Game.adsDisabled) {
            if (!AdManager.isAdLoaded("middle") && !AdManager.isAdDownloading("middle")) {
                System.out.println("<<AdFlow>> Level fail >>  downloading middle...");
                AdManager.showAd("middle");
            }
        }

        // Results are recorded before the enter animation starts.
        recordResults();

        skeleton.setAnimationLooping( enterAnimId, false);

        taskBar.activate();

        skeleton.update();
        skeleton.update();
        skeleton.update();

        updateAvatars();
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {
        // Nulling the button removes it from update, paint and press handling, so the coin reward
        // can be earned only once per screen instance. It is released after the frame.
        GUIObjectAnimated claimed = recoverButton;
        recoverButton = null;
        // Deallocation is posted to run later instead of running inside the ad callback.
        if (claimed != null) GameGDX.postRunnable(claimed::deallocate);
        PlatformService.showMessage( "Congratulations", "You got ~3000 extra coins");
        PlayerWallet.addCurrency( 3000.0f, 1);
        PlayerWallet.trackCurrencySource( "LevelClearWatchAd", 3000.0f, "currency");
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public boolean onGUIObjectReleased(GUIObject button) {
        // Any released GUI object using this listener starts the rewarded ad. Both callbacks
        // return false.
        Game.showRewardedAd( "ScreenLoserRecoverAd", this, "ScreenLoserRecoverAd");
        return false;

    }

    @Override
    public boolean onGUIObjectPressed(GUIObject button) {
        return false;
    }

    @Override
    public void onAnimationEvent(int animID, float trackTime, String event) {
        // A matching animation id opens the purple task panel.
        if( animID == 150){
            taskBar.showPanel("purplePanel");
        }
    }

    public void recordResults() {
        // The streak is reset and saved every time results are recorded, even when analytics were
        // already logged.
        PlayerDataCarromGame.resetStreak();
        PlayerDataCarromGame.saveData();

        CarromTaskInfo.addProgressForTask("playShots", director.turnCount);

        // When director.gameMode is 1, the size of the pottedPucks list is reported instead of
        // getBonus(), the potted count.
        int potPucks = ( director.userTeam.getBonus());
        CarromTaskInfo.addProgressForTask(
            "potPucks",
            director.gameMode == 1 ? director.userTeam.pottedPucks.size()
                    : potPucks);

        // analyticsLogged makes a repeat entry on the same instance skip the fail event and the
        // loss. Task progress and the streak reset are not guarded this way. A loss is counted
        // only in session modes 2 and 3.
        if( !analyticsLogged) {
            logLevelFail(director);
            analyticsLogged = true;
            if( CarromDirector.sessionMode == 2 || CarromDirector.sessionMode == 3) {
                PlayerDataCarromGame.addLoss();
            }
        }
    }

    /**
     * Builds the Level_Fail event from wallet balances, streak, player count, base mode and
     * win/loss totals. Any exception is caught and only logged, so a failure here never interrupts
     * the screen.
     */
    public static void logLevelFail(CarromDirectorBasic _director) {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("currency", "" + (int) PlayerWallet.getBalance(1));
            dkv.put("currencyPremium", "" + (int) PlayerWallet.getBalance(0));
            dkv.put( "streak", "" + PlayerDataCarromGame.getStreak());
            String baseGameMode = _director.gamePlayView.getModeName();
            dkv.put("totalPlayers", _director.playerInfos.size());

            // The base mode is added only when it is present and not "NA".
            if( baseGameMode != null && !baseGameMode.equals("NA")) {
                dkv.put("baseGameMode", baseGameMode);
            }

            dkv.put("wins", PlayerDataCarromGame.getWins());
            dkv.put("losses", PlayerDataCarromGame.getLosses());
            AnalyticsManager.logEventDefault("Level_Fail", dkv, false);

            DebugScreenDisplay.addDebugText("Level_FailBase " + baseGameMode, 10000);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final String getSkeletonPath() {
        String defaultSkeletonPath = "Images/GUI/Carrom/loseScreenPnP_skeleton";
        // Session mode 1 uses the win-screen skeleton; every other mode uses the lose-screen one.
        if( CarromDirector.sessionMode == 1){
            defaultSkeletonPath = "Images/GUI/Carrom/winScreenPnP_skeleton";
        }

        return defaultSkeletonPath;
    }

    public final void updateAvatars(){
        // P1's avatar depends on whether the mode is 1 or 3, and other modes leave it unchanged.
        // P2 always gets "avatar/P1".
        if( CarromDirector.sessionMode == 1){
          skeleton.skeleton.p( "P1_avatar", "avatar/P2");
        }else if( CarromDirector.sessionMode == 3){
          skeleton.skeleton.p( "P1_avatar", "avatar/P6");
        }

        skeleton.skeleton.p( "P2_avatar", "avatar/P1");
    }

    @Override
    public void deallocate() {
        // Each resource is released only when present and then set to null, so a second call does
        // nothing further.
        director = null;

        if( skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;

        if( recoverButton != null){
            recoverButton.deallocate();
        }
        recoverButton = null;

        if( background != null) {
            background.dispose();
        }
        background = null;
    }
}
