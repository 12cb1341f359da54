/*
 * Runs the Snakes and Ladders match setup screen. The player picks a mode (online, versus computer
 * or pass-and-play), a player count of 2 or 4, and a stake. pointerPressed only records these
 * choices and starts one-shot press animations. update derives the entry cost and the plus/minus
 * locks from stakeLevel and playerCount each frame, paint draws the amounts and computes
 * winAmount, and onAnimationComplete acts on back and play once their press animation ends. A
 * rewarded ad offered through the insufficient-coins dialog reports back to onAdRewarded, because
 * this screen passes itself as the ad listener. onEnter sets the count, stake and mode defaults
 * that update and paint rely on.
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
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenGameSettingSnakeAndLadder extends Screen implements AdEventListener {

    /**
     * Animation ids are looked up once from their names. The press animations are started without
     * looping, and their completion is handled in onAnimationComplete.
     */
    public static final int idleAnimation = PlatformService.stringToId("idle");
    public static final int idlePnPAnimation = PlatformService.stringToId("idlePnP");
    public static final int plusPressAnimation = PlatformService.stringToId("plusPress");
    public static final int minusPressAnimation = PlatformService.stringToId("minusPress");
    public static final int playPressAnimation = PlatformService.stringToId("playPress");
    public static final int backPressAnimation = PlatformService.stringToId("backPress");
    public static int blankAnimation = PlatformService.stringToId("blank");

    public SpineSkeleton settingsSkeleton;
    public CollisionSpine collisionBoxes;
    public Bone entryCostBone, winCostBone, totalCoinBone, twoPlayerBone;
    public GameFont font;
    /**
     * Number of steps above the base entry cost. It can go below zero through the minus button,
     * and it is set back to 0 on entry and whenever the player count changes.
     */
    public int stakeLevel = 0;

    /**
     * previousPlayerCount starts at -999, so it never equals a real count and the first update
     * resets stakeLevel. winAmount is written by paint and read by onAnimationComplete, so it
     * holds the value from the last drawn frame.
     */
    public int previousPlayerCount = -999, winAmount;
    /**
     * Recomputed every update from the unclamped entry cost; pointerPressed skips stake changes
     * while the matching flag is set.
     */
    public boolean minusLocked, plusLocked;
    public int playerCount, entryCost;
    public ScreenGameSettingSnakeAndLadder(int id, GameView gv) {
        super(id, gv);
        screenName = "ScreenGameSettingsSnL";
        // The skeleton scale is parsed from the string config entry gameSettingsPvpScale, so that
        // entry must be present and numeric or the constructor throws.
        SkeletonResources pvpSkeletonResource = new SkeletonResources("Images/GUI/snakeNLadderSettings_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("gameSettingsPvpScale")));
        settingsSkeleton = new SpineSkeleton(this, pvpSkeletonResource);
        // Hit testing in pointerPressed uses box names from this skeleton, and the bones fetched
        // below anchor the numbers drawn in paint and the tutorial hand.
        collisionBoxes = new CollisionSpine(settingsSkeleton.skeleton);
        entryCostBone = settingsSkeleton.skeleton.b("entryCost");
        winCostBone = settingsSkeleton.skeleton.b("winCost");
        totalCoinBone = settingsSkeleton.skeleton.b("totalCoin");
        twoPlayerBone = settingsSkeleton.skeleton.b("2P");
        // If the font fails to load, the error is only printed and font stays null.
        try {
            font = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Tutorial Hand
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/hand_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("tutorialFingerScale")));
        // The hand starts on blankAnimation; update switches it to the tutorial idle animation
        // when the tutorial conditions hold.
        handSkeleton = new SpineSkeleton(this, skeletonResources);
        handSkeleton.setAnimationLooping(blankAnimation, true);

    }

    /**
     * Passes null to p for the three mode ticks and both player-count slots, then passes the
     * current count's name twice (playerCount 4 gives "4P"). update calls this before naming the
     * active mode tick again.
     */
    private void resetTicks() {
        settingsSkeleton.skeleton.p("playOnlineTick", null);
        settingsSkeleton.skeleton.p("vsComputerTick", null);
        settingsSkeleton.skeleton.p("playOfflineTick", null);
        settingsSkeleton.skeleton.p( "2P", null);
        settingsSkeleton.skeleton.p( "4P", null);

        settingsSkeleton.skeleton.p(  playerCount + "P", playerCount + "P");

    }

    /**
     * Online mode gets the idle loop; both offline modes (versus computer and pass-and-play) get
     * idlePnP.
     */
    private void setModeIdleAnimation() {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
            settingsSkeleton.setAnimationLooping(idleAnimation, true);
        else settingsSkeleton.setAnimationLooping(idlePnPAnimation, true);
    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // The three switches below test the same box name, so a press matches at most one case
        // across them. Mode boxes change the stored mode, count boxes change playerCount, and
        // action boxes start press animations.
        String selectedButton = collisionBoxes.getCollidingBoxName(x, y);
        switch (selectedButton) {
            case "playOnline_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);
                setModeIdleAnimation();

                break;
            case "vsComputer_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
                setModeIdleAnimation();
                break;
            case "playOfflineTick_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.passNPlay);
                setModeIdleAnimation();
                break;
        }

        switch (selectedButton) {
            // After a count box is chosen, the next update sees the changed count, resets
            // stakeLevel to 0 and decides plus and minus again from the new locks.
            case "2P_box":
                Game.playClickSound();
                settingsSkeleton.skeleton.p("minus", "minus");
                settingsSkeleton.skeleton.p("plus", "plus");

                playerCount = 2;
                break;
            case "4P_box":
                Game.playClickSound();
                settingsSkeleton.skeleton.p("minus", "minus");
                settingsSkeleton.skeleton.p("plus", "plus");

                playerCount = 4;
                break;
        }

        switch (selectedButton) {
            case "back_box":
                // A press animation is started only if it isn't already playing, so repeated taps
                // don't restart it. The screen change itself waits for onAnimationComplete.
                int backAnim = backPressAnimation;
                if (settingsSkeleton.animationId != backAnim)
                    settingsSkeleton.setAnimationLooping(backAnim, false);
                break;
            case "play_box":
                int playAnim = playPressAnimation;
                if (settingsSkeleton.animationId != playAnim)
                    settingsSkeleton.setAnimationLooping(playAnim, false);
                break;
            case "plus_box":
                int plusAnim = plusPressAnimation;
                // stakeLevel moves only while the button is unlocked. The locks come from the last
                // update, so the new cost is checked against the limits on the next update.
                if (!plusLocked) {
                    if (settingsSkeleton.animationId != plusAnim)
                        settingsSkeleton.setAnimationLooping(plusAnim, false);
                    stakeLevel++;
                }

                break;
            case "minus_box":
                int minusAnim = minusPressAnimation;
                if (!minusLocked) {
                    if (settingsSkeleton.animationId != minusAnim)
                        settingsSkeleton.setAnimationLooping(minusAnim, false);
                    stakeLevel--;
                }

                break;
        }

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {
        // Grants 1000 of currency type 1, the same type that the play check and the coin display
        // read.
        PlayerWallet.addCurrency(1000.0F, 1);
        PlatformService.showMessage("Congratulations", "You got ~1000 free coins");
        ScoreManager.logCurrencyEarned("PvPInsufficientCoins", 1000, "NA", "NA");
    }

    @Override
    public void update() {
        // This runs before previousPlayerCount is updated, so a count change made in
        // pointerPressed resets the stake exactly once.
        if (playerCount != previousPlayerCount) stakeLevel = 0;
        settingsSkeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        settingsSkeleton.update();
        collisionBoxes.update();
        resetTicks();
        previousPlayerCount = playerCount;

        //calculating entry cost and its limits
        GameModeSettings.GameModes gameModes = GameModeSettings.GameModes.snakesNLadder;

        int baseCharge = GameModeCosts.getBaseEntryCost(gameModes.toString(), playerCount);
        int stepCharge = GameModeCosts.getEntryCostStep(gameModes.toString(), playerCount);
        // Example: a base of 100, a step of 50 and stakeLevel 3 give 100 + 3 * 50 = 250.
        entryCost = baseCharge + (stakeLevel * stepCharge);

        int upperLimit = GameModeCosts.getMaxEntryCost(gameModes.toString(), playerCount);
        int setLowerLimit = GameModeCosts.getMinEntryCost(gameModes.toString(), playerCount);
        // Locks are decided on the unclamped cost, and the lower limit is tested first. With min
        // 50 and max 200, a cost of 250 sets plusLocked before being passed to Utility.clamp with
        // both limits, while stakeLevel itself stays at 3.
        if (entryCost <= setLowerLimit) {
            minusLocked = true;
            plusLocked = false;
        } else if (entryCost >= upperLimit) {
            minusLocked = false;
            plusLocked = true;
        } else {
            minusLocked = false;
            plusLocked = false;
        }

        entryCost = (int) Utility.clamp(setLowerLimit, upperLimit, entryCost);
        //Tutorial Hand Position Update
        handSkeleton.skeleton.v( twoPlayerBone.n(),  twoPlayerBone.o());
        int animId = handSkeleton.animationId;
        // The hand animation is switched only when it differs, so a looping animation isn't
        // restarted each frame. The tutorial idle animation is used only for a player with no
        // Snakes and Ladders wins or losses whose count is not 2.
        if (PlayerDataCarromGame.getWinsSnL() == 0 && PlayerDataCarromGame.getLossesSnL() == 0 && playerCount != 2) {
            if (animId != TutorialManagerLudoGame.idleAnimId) {
                handSkeleton.setAnimationLooping(TutorialManagerLudoGame.idleAnimId, true);
            }

        } else {

            if (animId != TutorialManagerLudoGame.blankAnimId) {
                handSkeleton.setAnimationLooping(TutorialManagerLudoGame.blankAnimId, true);
            }
        }
        handSkeleton.update();
        //tick the active mode
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
            settingsSkeleton.skeleton.p("playOnlineTick", "playOnlineTick");
        else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay)
            settingsSkeleton.skeleton.p("playOfflineTick", "playOfflineTick");
        else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer)
            settingsSkeleton.skeleton.p("vsComputerTick", "vsComputerTick");

        // A locked button is nulled every frame, and an unlocked one is shown again.
        if (minusLocked) {
            settingsSkeleton.skeleton.p("minus", null);

        } else settingsSkeleton.skeleton.p("minus", "minus");
        if (plusLocked)
            settingsSkeleton.skeleton.p("plus", null);
        else settingsSkeleton.skeleton.p("plus", "plus");
    }

    @Override
    public void onMessage(String scheme) {

    }

    /**
     * Identifies the insufficient-coins dialog in onDialogResult; any button result for it starts
     * the rewarded ad.
     */
    public int insufficientCoinsDialogId = 10001;

    @Override
    public void onDialogResult(int dialogId, int buttonId, String[] inputTextFields) {
        if (dialogId == insufficientCoinsDialogId) {
            Game.showRewardedAd("InsufficientCoinsSNL", this, "InsufficientCoins");
        }

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Plus and minus only return to the mode's idle loop. Back also leaves this screen by
        // setting no current screen.
        if (animationId == plusPressAnimation || animationId == minusPressAnimation) {
            setModeIdleAnimation();
            return;
        }
        if (animationId == backPressAnimation) {
            setModeIdleAnimation();
            gameView.setCurrentScreen(null, false);
            return;
        }
        if (animationId == playPressAnimation) {
            setModeIdleAnimation();
            // Each mode stores the player count in its own settings and resets the other two, so
            // only the chosen mode's settings carry a count forward.
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                PvpGameSettings.setPlayerCount(playerCount);
                PassNPlayGameSettings.reset();
                VsComputerGameSettings.reset();

                // Costs are stored before the internet and balance checks, so they are set even if
                // neither check passes. The match takes its entry fee as it starts.
                PvpGameSettings.setMatchCosts(entryCost, winAmount);
                // Checks run in this order: no internet shows a message; otherwise a balance below
                // entryCost opens the coin dialog unless Debug.enabled. Only when both checks pass
                // is the fee spent and the view changed.
                if (!Game.hasInternetConnection()) {
                    PlatformService.showMessage("No Internet", "You need to be connected to internet to play online");
                    setModeIdleAnimation();
                } else if (entryCost > PlayerWallet.getBalance(1) && !Debug.enabled) {
                    PlatformService.showDialog(insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + Utility.formatNumber("1000")}, null);
                } else {
                    PlayerWallet.spendCurrency(PvpGameSettings.getEntryFee(), 1);
                    Game.changeView(533);
                }
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
                PassNPlayGameSettings.setPlayerCount(playerCount);
                PvpGameSettings.reset();
                VsComputerGameSettings.reset();

                Game.changeView(533);

            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                VsComputerGameSettings.setPlayerCount(playerCount);
                PassNPlayGameSettings.reset();
                PvpGameSettings.reset();

                Game.changeView(533);

            }
        }
    }

    @Override
    public void onEnter() {
        // Every entry starts at 2 players, the base stake and online mode, with all three mode
        // settings cleared.
        stakeLevel = 0;
        playerCount = 2;
        PvpGameSettings.reset();
        PassNPlayGameSettings.reset();
        VsComputerGameSettings.reset();
        GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);
        setModeIdleAnimation();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerMoved(int keyCode, int repeatCount) {

    }

    public final SpineSkeleton handSkeleton;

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

        // The background is centred on screen; the three numbers are drawn at bones of the
        // settings skeleton.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.backgroundBitmap, GameManager.screenWidth / 2f - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.screenHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, settingsSkeleton.skeleton);
        collisionBoxes.paint(polygonSpriteBatch, Point.ZERO);
        Bone b = entryCostBone;
        font.drawString(polygonSpriteBatch, Utility.formatNumber("" + entryCost), b.n(), b.o(), b.h());

        b = totalCoinBone;
        // The balance is truncated to an int before formatting, so 1234.7 becomes "1234".
        String availableCoinString = Utility.formatNumber("" + (int) PlayerWallet.getBalance(1));
        font.drawString(polygonSpriteBatch, availableCoinString, b.n(), b.o(), b.h());

        b = winCostBone;
        float winAmountMultiplyer = GameModeCosts.getWinMultiplier(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        // Win amount is the entry cost times the mode multiplier, truncated: 250 * 1.8 = 450.
        winAmount = (int) ((float) entryCost * winAmountMultiplyer);
        font.drawString(polygonSpriteBatch, Utility.formatNumber("" + winAmount), b.n(), b.o(), b.h());

        //Tutorial Hand
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, handSkeleton.skeleton);
    }

    @Override
    public void deallocate() {

    }


}
