/*
 * Runs the settings screen for an online match, where the player picks a player count, classic or
 * quick mode, a seat slot and an entry fee. Each frame, update() reads the shared static state in
 * PvpGameSettings and GameModeSettings and recomputes the fee from GameModeCosts. It then shows or
 * hides skeleton attachments to mirror those choices, and paint() draws the fee, the reward and
 * the coin balance at bone positions. Taps in pointerReleased change the shared state at once, but
 * play, back, plus and minus only start one-shot animations. The work for play and back runs in
 * onAnimationComplete once their animation ends. onEnter resets the settings, so every visit
 * starts from quick mode with repeatTimes at zero.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenGameSettingPvp extends Screen implements AdEventListener {

    /**
     * Animation ids are made from names by PlatformService.stringToId, and are compared with
     * SpineSkeleton.animationId and with the id passed to onAnimationComplete.
     */
    public static final int componentLeague = PlatformService.stringToId("tutorialSetting");
    public static final int quickIdle4P = PlatformService.stringToId("4P_quick_idle");
    public static final int classicIdle4P = PlatformService.stringToId("4P_idle");
    public static final int classicIdle5P = PlatformService.stringToId("5P_idle");
    public static final int classicIdle6P = PlatformService.stringToId("6P_idle");
    public static final int plus = PlatformService.stringToId("plusPress");
    public static final int minus = PlatformService.stringToId("minusPress");
    public static final int play = PlatformService.stringToId("playPress");
    public static final int back = PlatformService.stringToId("backPress");
    public static final int classicEnter = PlatformService.stringToId("classic_enter");
    public static final int classicIdle = PlatformService.stringToId("classic_idle");
    public static final int classicExit = PlatformService.stringToId("classic_exit");
    public static final int quickEnter = PlatformService.stringToId("quick_enter");
    public static final int modeQuickIdle = PlatformService.stringToId("quick_idle");
    public static final int quickExit = PlatformService.stringToId("quick_exit");
    /**
     * Unlike the others this id is not final; it is the looping rest animation for the popup and
     * the finger's first animation.
     */
    public static int modeClassicExit = PlatformService.stringToId("blank");
    public final SpineSkeleton finger;
    /**
     * Recomputed every update as the base cost plus repeatTimes steps, clamped to the mode's
     * minimum and maximum; 0 when a cost lookup throws.
     */
    public int entryCost;
    /**
     * Set in paint rather than update, so play uses the value from the last drawn frame, for
     * example an entryCost of 500 with a multiplier of 1.8 gives (int) 900.0 = 900.
     */
    public int winRefarralreward;
    /**
     * Both flags come from the unclamped fee in update; a true flag hides its button and makes
     * pointerReleased ignore taps on it.
     */
    public boolean minusMax;
    public boolean plusMax;
    /**
     * Captured once in onEnter; update subtracts cameraOffsetY from it each frame for the hud
     * bone.
     */
    public float hudUpY;
    /**
     * Matched in onDialogResult to tell this dialog's result from others.
     */
    public int insufficientCoinsDialogId = 10001;

    /**
     * Both set by setModeAnimations every frame from the current PvP mode.
     */
    public int modeEnter;
    public int modeAnimIndex;
    /**
     * Net count of plus taps minus minus taps; update adds this many fee steps to the base cost
     * and resets it to 0 when the player count changes.
     */
    public int repeatTimes = 0;
    /**
     * Starts at -999 so the first update always sees a changed count and resets repeatTimes.
     */
    public int noOfPlayersSelected = -999;
    public SpineSkeleton mainSettings;
    public GameFont font;
    public SpineSkeleton popupSettings;
    public CollisionSpine mainSettingsCollision, popupSettingsCollision;
    /**
     * Bones looked up by name in the constructor; paint draws the fee, reward and balance at their
     * values, and the finger follows P2.
     */
    public Bone entry;
    public Bone win;
    public Bone total;
    public Bone minusBone;
    public Bone plusBone;
    public Bone hudBone;
    public Bone P2;

    /**
     * Skeleton scales come from BitmapCacher.configMap as strings parsed with Float.parseFloat, so
     * a missing or non-numeric entry throws here.
     */
    public ScreenGameSettingPvp(int id, GameView view) {
        super(id, view);
        screenName = "ScreenGameSettingsPvP";

        SkeletonResources playersResources = new SkeletonResources(
                "Images/GUI/gameSettings_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("gameSettingsPvpScale")));
        mainSettings = new SpineSkeleton(this, playersResources);
        mainSettingsCollision = new CollisionSpine(mainSettings.skeleton);

        finger = new SpineSkeleton(this, new SkeletonResources("Images/GUI/hand_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("tutorialFingerScale"))));

        finger.setAnimationLooping(modeClassicExit, true);

        SkeletonResources gameModeResources = new SkeletonResources(
                "Images/GUI/gameSettingsPopup_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("gameSettingsPvpPopupScale")));
        popupSettings = new SpineSkeleton(this, gameModeResources);
        popupSettingsCollision = new CollisionSpine(popupSettings.skeleton);

        popupSettings.setAnimationLooping(modeClassicExit, true);

        // Sets the idle layout for the current player count before the bones are looked up.
        ensureIdleAnimation();

        entry = mainSettings.skeleton.b("entryCost");
        win = mainSettings.skeleton.b("winCost");
        total = mainSettings.skeleton.b("totalCoin");
        minusBone = mainSettings.skeleton.b("minus");
        plusBone = mainSettings.skeleton.b("plus");
        hudBone = mainSettings.skeleton.b("hudBone");
        P2 = mainSettings.skeleton.b("2P");

        try {
            font = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
        } catch (IOException e) {
            // A failed font load is only printed, leaving font null.
            e.printStackTrace();
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Centres the background bitmap on the screen before any skeleton is drawn over it.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.backgroundBitmap, GameManager.screenWidth / 2.0f - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.screenHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, mainSettings.skeleton);
        mainSettingsCollision.paint(polygonSpriteBatch, Point.ZERO);
        font.drawString(polygonSpriteBatch, Utility.formatNumber(entryCost + ""), entry.n(), entry.o(), entry.h());
        font.drawString(polygonSpriteBatch, Utility.formatNumber((int) PlayerWallet.getBalance(1) + ""), total.n(), total.o(), total.h());
        try {
            // When the multiplier lookup throws, the reward becomes 0 and the win text is not
            // drawn that frame.
            float gstAmount = GameModeCosts.getWinMultiplier(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            winRefarralreward = (int) (entryCost * gstAmount);
            font.drawString(polygonSpriteBatch, Utility.formatNumber(winRefarralreward + ""), win.n(), win.o(), win.h());
        } catch (Exception e) {
            winRefarralreward = 0;
        }

        // Draw order puts the finger over the main panel and the popup over both.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, finger.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, popupSettings.skeleton);
        popupSettingsCollision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void update() {
        hudBone.s(hudBone.p(), hudUpY - GameManager.cameraOffsetY);

        ensureIdleAnimation();
        setModeAnimations();

        // With four or fewer players, a slot above 4 falls back to slot 1; slots 3 and 4 stay
        // allowed even with 2 players.
        if (PvpGameSettings.getPlayerCount() <= 4 && Integer.parseInt(PvpGameSettings.getSelectedSlot()) > 4) {
            PvpGameSettings.setSelectedSlot("1");
        }

        // Must run before noOfPlayersSelected is overwritten below, since it compares the new
        // count with the one from the last frame.
        if (PvpGameSettings.getPlayerCount() != noOfPlayersSelected) {
            repeatTimes = 0;
        }
        finger.skeleton.v(P2.n(), P2.o());
        //Tutorial
        if (PlayerDataCarromGame.totalOnlineSessions == 0 && PlayerDataCarromGame.totalGamesPlayed == 0 && PvpGameSettings.getPlayerCount() != 2)
        {
            // The tutorial hand loops idleAnimId only while no online sessions and no games have
            // been played and the count is not 2; otherwise it loops blankAnimId. The id check
            // stops the loop restarting every frame.
            if (finger.animationId != TutorialManagerLudoGame.idleAnimId)
            {
                finger.setAnimationLooping(TutorialManagerLudoGame.idleAnimId, true);
            }
        } else {
            if (finger.animationId != TutorialManagerLudoGame.blankAnimId)
            {
                finger.setAnimationLooping(TutorialManagerLudoGame.blankAnimId, true);
            }
        }
        // Both skeletons are re-centred each frame, and each collision is updated after its
        // skeleton.
        mainSettings.skeleton.v(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        mainSettings.update();
        mainSettingsCollision.update();

        popupSettings.skeleton.v(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        popupSettings.update();
        popupSettingsCollision.update();

        updatePlayerTicks();

        noOfPlayersSelected = PvpGameSettings.getPlayerCount();

        try {
            // For example, a base of 100, a step of 50 and repeatTimes 3 give 250; with a maximum
            // of 200, plusMax becomes true and the clamp lowers the fee to 200.
            entryCost = GameModeCosts.getBaseEntryCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()) + (repeatTimes * GameModeCosts.getEntryCostStep(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()));
            int inappWinCost = GameModeCosts.getMaxEntryCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            int defaultWinCost = GameModeCosts.getMinEntryCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            // A fee at or below the minimum blocks minus, at or above the maximum it blocks plus,
            // and in between both stay active.
            if (entryCost <= defaultWinCost) {
                minusMax = true;
                plusMax = false;

            } else if (entryCost >= inappWinCost) {
                minusMax = false;
                plusMax = true;
            } else {
                minusMax = false;
                plusMax = false;
            }
            entryCost = (int) Utility.clamp(defaultWinCost, inappWinCost, entryCost);
        } catch (Exception e) {
            // The plus and minus flags keep their values from the previous frame when a lookup
            // fails.
            entryCost = 0;
        }

        // The buttons at a limit are hidden here, and shown again once they are off it.
        if (minusMax)
            mainSettings.skeleton.p("minus", null);
        else mainSettings.skeleton.p("minus", "minus");
        if (plusMax)
            mainSettings.skeleton.p("plus", null);
        else mainSettings.skeleton.p("plus", "plus");
        finger.update();
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Each one-shot press animation ends here and hands the skeleton back to the idle layout
        // for the current count.
        if (animationId == plus || animationId == minus) {
            updatePlayerCountAnimation();
        } else if (animationId == back) {//back
            updatePlayerCountAnimation();
            // Leaves this screen once the back animation has finished.
            gameView.setCurrentScreen(null, false);
        } else if (animationId == play) {//play
            updatePlayerCountAnimation();
            // With no online sessions and no games played, an offline tap turns the match into a
            // vs-computer game with the same count and mode. An online tap records a free entry
            // with the computed reward.
            if (PlayerDataCarromGame.totalOnlineSessions == 0 && PlayerDataCarromGame.totalGamesPlayed == 0) {
                if (!Game.hasInternetConnection()) {
                    GameModeSettings.PvpGameModes gameMode = GameModeSettings.getPvpGameMode();
                    VsComputerGameSettings.reset();
                    // The count is copied into VsComputerGameSettings before PvpGameSettings.reset
                    // runs.
                    VsComputerGameSettings.setPlayerCount(PvpGameSettings.getPlayerCount());
                    PvpGameSettings.reset();
                    if (gameMode == GameModeSettings.PvpGameModes.quick) {
                        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.quick);
                    } else {
                        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
                    }
                    Game.changeView(500);
                    return;
                }
                PvpGameSettings.setMatchCosts(0, winRefarralreward);
            } else {
                // Costs are recorded before the internet check, so they stay set even if the match
                // does not start.
                PvpGameSettings.setMatchCosts(entryCost, winRefarralreward);
            }

            // For the first-match path this check only runs online, because the offline case
            // returned above.
            if (!Game.hasInternetConnection()) {
                PlatformService.showMessage("No Internet", "You need to be connected to internet to play online");
                updatePlayerCountAnimation();
                return;
            }

            // The coin check is skipped when Debug is enabled. The match takes its entry fee as it starts.
            if (entryCost > PlayerWallet.getBalance(1) && !Debug.enabled)
            {
                // The test uses entryCost even on the free first-match path. Any button on this
                // dialog leads to a rewarded ad through onDialogResult.
                PlatformService.showDialog(insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match",new String[]{"^~" + Utility.formatNumber("1000")}, null);
            } else {
                // Spends the fee held by PvpGameSettings, not this screen's entryCost field.
                PlayerWallet.spendCurrency(PvpGameSettings.getEntryFee(), 1);
                Game.changeView(500);
            }
        }
        else if (animationId == modeEnter)
        { //Popup Enter
            // When the popup's enter animation ends, it loops the idle animation of the current
            // mode.
            popupSettings.setAnimationLooping(modeAnimIndex, true);
        } else if (animationId == classicExit || animationId == quickExit) { //Popup Exit
            // When either exit animation ends, the popup goes back to its rest animation.
            popupSettings.setAnimationLooping(modeClassicExit, true);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // The popup is tested first and each of its cases returns, so a tap on it, including its
        // plain bounding box, never reaches the main panel.
        switch (popupSettingsCollision.getCollidingBoxName(x, y)) {
            case "boundingbox":
                return;
            case "classic_box":
                Game.playClickSound();
                popupSettings.setAnimationLooping(classicIdle, true);
                return;
            case "close_box":
                // Close picks the exit animation that matches the idle animation on show; in any
                // other state it does nothing.
                if (popupSettings.animationId == classicIdle) {
                    popupSettings.setAnimationLooping(classicExit, false);
                } else if (popupSettings.animationId == modeQuickIdle) {
                    popupSettings.setAnimationLooping(quickExit, false);
                }
                return;
            case "quick_box":
                Game.playClickSound();
                popupSettings.setAnimationLooping(modeQuickIdle, true);
                return;
        }

        // Three switches test the same name; a name matches at most one case across them.
        String boxName = mainSettingsCollision.getCollidingBoxName(x, y);

        switch (boxName) {
            case "2P_box":
                // A count tap shows plus and minus at once; the next update hides one again if the
                // new fee is at a limit.
                mainSettings.skeleton.p("minus", "minus");
                mainSettings.skeleton.p("plus", "plus");
                Game.playClickSound();
                PvpGameSettings.setPlayerCount(2);
                break;
            case "4P_box":
                mainSettings.skeleton.p("minus", "minus");
                mainSettings.skeleton.p("plus", "plus");
                Game.playClickSound();
                PvpGameSettings.setPlayerCount(4);
                break;
            case "5P_box":
                mainSettings.skeleton.p("minus", "minus");
                mainSettings.skeleton.p("plus", "plus");
                Game.playClickSound();
                PvpGameSettings.setPlayerCount(5);
                break;
            case "6P_box":
                mainSettings.skeleton.p("minus", "minus");
                mainSettings.skeleton.p("plus", "plus");
                Game.playClickSound();
                PvpGameSettings.setPlayerCount(6);
                break;
        }

        switch (boxName) {
            case "plus_box":
                // The press animation is not restarted while it is already playing, but each tap
                // below the limit still adds a step, so three quick taps add three.
                if (!plusMax) {
                    if (mainSettings.animationId != plus) {
                        mainSettings.setAnimationLooping(plus, false);
                    }
                    repeatTimes++;
                }
                break;
            case "minus_box":
                if (!minusMax) {
                    if (mainSettings.animationId != minus) {
                        mainSettings.setAnimationLooping(minus, false);
                    }
                    repeatTimes--;
                }
                break;
            case "info_box":
                Game.playClickSound();
                // Opens the popup with the enter animation chosen by setModeAnimations for the
                // current mode.
                if (popupSettings.animationId != modeEnter) {
                    popupSettings.setAnimationLooping(modeEnter, false);
                }
                break;
            case "play_box":
                // Play and back only start their animation; onAnimationComplete carries out the
                // action when it ends.
                if (mainSettings.animationId != play) {
                    mainSettings.setAnimationLooping(play, false);
                }
                break;
            case "back_box":
                if (mainSettings.animationId != back) {
                    mainSettings.setAnimationLooping(back, false);
                }
                break;
            // Reached only when the popup collision did not report the tap, so these are the main
            // panel's mode boxes.
            case "classic_box":
                Game.playClickSound();
                GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
                break;
            case "quick_box":
                Game.playClickSound();
                GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);
                break;
        }

        switch (boxName) {
            // The chosen slot can be cleared again by update when it exceeds the player count
            // rule.
            case "P1_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("1");
                break;
            case "P2_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("2");
                break;
            case "P3_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("3");
                break;
            case "P4_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("4");
                break;
            case "P5_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("5");
                break;
            case "P6_box":
                Game.playClickSound();
                PvpGameSettings.setSelectedSlot("6");
                break;
        }

    }


    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onMessage(int eventType, String actionType) {

    }

    @Override
    public void onDialogResult(int eventId, int actionId, String[] buttonLabels) {
        // actionId is not checked, so any button of the insufficient-coins dialog starts the
        // rewarded ad with this screen as listener.
        if (eventId == insufficientCoinsDialogId) {
            Game.showRewardedAd("InsufficientCoinsLudo", this, "InsufficientCoins");
        }
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdRewarded() {
        // Adds 1000 of currency 1 and logs it under the PvPInsufficientCoins source.
        PlayerWallet.addCurrency(1000.0f, 1);
        PlatformService.showMessage("Congratulations", "You got ~1000 free coins");
        ScoreManager.logCurrencyEarned("PvPInsufficientCoins", 1000, "NA", "NA");
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onEnter() {
        // Resets the shared PvP settings and forces quick mode, so earlier choices do not carry
        // over.
        PvpGameSettings.reset();
        updatePlayerCountAnimation();
        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);

        // The main skeleton is updated twice before hudUpY is read from the hud bone.
        mainSettings.update();
        mainSettings.update();
        hudUpY = hudBone.q();
    }

    @Override
    public void pointerMoved(int id, int progress) {

    }

    public void onFocusGained() {

    }

    public void onFocusLost() {

    }

    @Override
    public void resume() {

    }

    /**
     * Restores the idle layout only when no plus, minus, play or back animation is playing, so a
     * press animation is never cut short.
     */
    public final void ensureIdleAnimation() {
        if (mainSettings.animationId != plus && mainSettings.animationId != minus && mainSettings.animationId != play && mainSettings.animationId != back) {
            updatePlayerCountAnimation();
        }
    }

    /**
     * For each of the six slots, only the selected slot's tick is attached. For example, slot "3"
     * with four players shows P3Tick and 4P and hides the other ticks. The mode tick is set after
     * the loop.
     */
    public final void updatePlayerTicks() {
        for (int i = 0; i < 6; i++) {
            if (("" + (i + 1)).equals(PvpGameSettings.getSelectedSlot())) {
                mainSettings.skeleton.p("P" + PvpGameSettings.getSelectedSlot() + "Tick", "P" + PvpGameSettings.getSelectedSlot() + "Tick");
            } else {
                mainSettings.skeleton.p("P" + (i + 1) + "Tick", null);
            }

            // Only player counts that have a slot in the skeleton get a tick
            if (mainSettings.skeleton.d((i + 1) + "P") != null) {
                if (("" + (i + 1)).equals(PvpGameSettings.getPlayerCountString())) {
                    mainSettings.skeleton.p(PvpGameSettings.getPlayerCountString() + "P", PvpGameSettings.getPlayerCountString() + "P");
                } else {
                    mainSettings.skeleton.p((i + 1) + "P", null);
                }
            }
        }
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            mainSettings.skeleton.p("classicTick", "classicTick");
            mainSettings.skeleton.p("quickTick", null);
        } else {
            mainSettings.skeleton.p("quickTick", "quickTick");
            mainSettings.skeleton.p("classicTick", null);
        }
    }

    /**
     * Runs each frame so the info button and the popup's enter handler use the animations of the
     * current mode.
     */
    public final void setModeAnimations() {
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            modeEnter = classicEnter;
            modeAnimIndex = classicIdle;
        } else {
            modeEnter = quickEnter;
            modeAnimIndex = modeQuickIdle;
        }
    }

    /**
     * Counts 2 and 4 share a layout: the tutorial layout while no online sessions or games exist
     * and showAllOptions is off, otherwise quickIdle4P. Any count other than 2, 4, 5 or 6 leaves
     * the animation unchanged.
     */
    public final void updatePlayerCountAnimation() {
        switch (PvpGameSettings.getPlayerCountString()) {
            case "2":
            case "4":
                if (PlayerDataCarromGame.totalOnlineSessions == 0 && PlayerDataCarromGame.totalGamesPlayed == 0 && !RemoteConfigReader.showAllOptions) {
                    if (mainSettings.animationId != componentLeague) {
                        mainSettings.setAnimationLooping(componentLeague, true);
                    }
                } else {
                    if (mainSettings.animationId != quickIdle4P) {
                        mainSettings.setAnimationLooping(quickIdle4P, true);
                    }
                }
                break;
            case "5":
                if (mainSettings.animationId != classicIdle5P) {
                    mainSettings.setAnimationLooping(classicIdle5P, true);
                }
                break;
            case "6":
                if (mainSettings.animationId != classicIdle6P) {
                    mainSettings.setAnimationLooping(classicIdle6P, true);
                }
                break;
        }
    }

}
