/*
 * Builds and runs the lucky shot menu. initialize loads reward data and bitmaps, then picks the
 * skeleton and reward set from PlayerDataCarromGame.loadLuckyShot(), and paintOverlay checks the
 * same flag every frame to decide which amounts to draw. Taps are mapped by CollisionSpine box
 * names to one-shot animations. onAnimationComplete acts only when such an animation ends: it
 * switches to the gameplay view and writes ViewCarromGamePlay.settings, or it falls back to
 * buyGoldenShots when the player has no golden shots. The golden shot count, the reset-board flag
 * and the intro flag are static state that this screen and the carrom classes both read and write.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromDirectorLuckyShot;
import com.taltavik.newgameproject.carrom.LuckyShotRewards;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Lucky shot menu. PlayerDataCarromGame.loadLuckyShot() decides which skeleton, reward names and
 * reward values are used. Button presses start non-looping animations whose ids are then matched
 * in onAnimationComplete.
 */
public class ScreenMenuLuckyShot extends CarromMenuTabScreen {

    /**
     * Animation ids are derived from the skeleton's animation names, so pointerPressed starts them
     * and onAnimationComplete compares the finished id against the same constants.
     */
    public static final int idleState = PlatformService.stringToId("idle"),
            playFreeState = PlatformService.stringToId("playFreePress"),
            buyShotsState = PlatformService.stringToId("buyShotsPress"),
            closeState = PlatformService.stringToId("closePress");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public SkeletonResources skeletonResources;
    /**
     * Holds one bone per reward, filled in initialize in the same order the reward amount lists
     * are indexed, so rewardBones[i] is where amount i is drawn.
     */
    public Bone[] rewardBones;
    /**
     * This can be null if the skeleton has no "buyShots" bone; paintOverlay checks for that before
     * drawing the price.
     */
    public Bone buyShotsBone;
    /**
     * Read once in initialize, so a price change after construction is not shown until initialize
     * runs again.
     */
    public String shotPriceText;

    public ScreenMenuLuckyShot(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenMenuLuckyShot");
        // Everything is built here at construction, so the skeleton, bones and collision exist
        // before the first update or paint.
        initialize();
    }

    @Override
    public void initialize() {
        LuckyShotRewards.loadRewards();
        BitmapCacher.loadLuckyShotBitmaps();

        // When the flag is true, the golden rewards are selected and luckyShootSkeleton is used;
        // otherwise goldenShotSkeleton is used. The second check below must follow the same branch
        // so the attachments match the chosen skeleton.
        if (PlayerDataCarromGame.loadLuckyShot()) {
            LuckyShotRewards.selectGoldenRewards();
            skeletonResources = BitmapCacher.luckyShootSkeleton;
        } else {
            skeletonResources = BitmapCacher.goldenShotSkeleton;
        }

        shotPriceText = LuckyShotRewards.getShotPriceText();

        skeleton = new SpineSkeleton(this, skeletonResources);
        // The skeleton is centred on the screen and shifted right by getSkeletonOffsetX(); update
        // repeats this every frame so it follows changes in screen size or offset.
        skeleton.skeleton.z(GameManager.screenWidth / 2 + getSkeletonOffsetX());
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();

        // The array length comes from CarromDirectorLuckyShot.bonesCount, the same bound the paint
        // loops use, so every index they read exists.
        rewardBones = new Bone[CarromDirectorLuckyShot.bonesCount];

        if (PlayerDataCarromGame.loadLuckyShot()) {
            LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.goldenRewardTypes, skeleton);
        } else {
            LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.normalRewardTypes, skeleton);
        }

        // Reward bones are named "reward1", "reward2", ...
        for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
            rewardBones[i] = skeleton.skeleton.findBone("reward" + (i + 1));
        }

        buyShotsBone = skeleton.skeleton.findBone("buyShots");

        skeleton.skeleton.p("close", null);

        // The collision is built only after the attachments are applied, so its boxes come from
        // the skeleton as it is drawn.
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.setAnimationLooping(idleState, true);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void keyPressed(int keycode) {

    }

    @Override
    public void keyReleased(int keycode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        paintOverlay(polygonSpriteBatch);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gameBatch) {
        // The branch must agree with initialize: the normal branch draws normalRewardAmounts, tick
        // marks and the price, while the golden branch draws only goldenRewardAmounts.
        if (!PlayerDataCarromGame.loadLuckyShot()) {
            for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
                Game.carromHudFont.drawStringAtBone(gameBatch, LuckyShotRewards.normalRewardAmounts.get(i).toString(), rewardBones[i]);
            }
            // Tick marks are shown only while the rewards are not all claimed and the player holds at least
            // one golden shot.
            if (!LuckyShotRewards.isClaimed() && PlayerDataCarromGame.getGoldenShots() > 0)
                drawRewardIcons(gameBatch, rewardBones, BitmapCacher.tickMarkBitmap, 80f, 10f, 0.6f);
            if (buyShotsBone != null) {
                // The font scale is 0.6 times the value buyShotsBone.h() returns; for example, 1.5
                // gives 0.9.
                float scale = (buyShotsBone.h() * 0.6f);
                Game.carromYellowFont.drawStringAtBone(gameBatch, shotPriceText, buyShotsBone, scale);
            }
        } else {
            for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
                Game.carromHudFont.drawStringAtBone(gameBatch, LuckyShotRewards.goldenRewardAmounts.get(i).toString(), rewardBones[i]);
            }
        }
    }

    public final void buyGoldenShots() {
        // The balance of currency 0 is truncated to an int before the comparison, so a balance of
        // 99.9 against a price of 100 fails.
        if ((int) PlayerWallet.getBalance(0) >= LuckyShotRewards.getGoldenShotPrice()) {

            // A pending reset is applied before the purchase; then the flag is set to true again,
            // so the next play-free or buy press also resets the board.
            if(PlayerDataCarromGame.loadShouldResetBoard()) {
                CarromDirectorLuckyShot.resetLuckyShot();
            }

            // Three shots are granted only when the count is zero, so buying while shots remain
            // does not add more.
            if (PlayerDataCarromGame.getGoldenShots() == 0) {
                PlayerDataCarromGame.setGoldenShots(3);
            }

            PlayerDataCarromGame.setShouldResetBoard(true);
            PlayerWallet.spendCurrency(LuckyShotRewards.getGoldenShotPrice(), 0);
            Game.changeView(534);
            ViewCarromGamePlay.settings[0] = 3;

        } else {
            PlatformService.showMessage("Insufficient Gems", "You dont have enough gems to buy Golden Shots");
            // On failure the screen returns to the looping idle animation, because the buy
            // animation has already finished.
            skeleton.setAnimationLooping(idleState, true);
        }
    }


    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int x, int y, String[] dataArray) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        String v = collision.getCollidingBoxName(x,y);

        // A hit on "close_Box" does nothing here; closing goes through the "back" box and
        // closeState.
        if(!v.equals("close_Box")) {
            if (v.equals("playFree_box")) {
                // Each press plays its animation once; the action happens in onAnimationComplete,
                // so it runs only after the animation ends. Only the play-free press plays a click
                // sound.
                skeleton.setAnimationLooping(playFreeState, false);
                Game.playClickSound();
            } else if (v.equals("buyBounding")) {
                skeleton.setAnimationLooping(buyShotsState, false);
            } else if (v.equals("back")) {
                skeleton.setAnimationLooping(closeState, false);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void update() {
        skeleton.skeleton.z(GameManager.screenWidth / 2 + getSkeletonOffsetX());
        skeleton.skeleton.A(GameManager.screenHeight / 2);

        skeleton.update();
        collision.update();
    }

    public float getSkeletonOffsetX() {
        // offset is a fraction of the screen width. For example, 0.1 at a width of 1280 gives
        // 128.
        return offset * GameManager.screenWidth;
    }

    @Override
    public void onAnimationComplete(int actionId) {
        super.onAnimationComplete(actionId);

        // Play free marks the intro as active, applies a pending board reset and clears the flag,
        // then opens the gameplay view with settings 3, 0, 0.
        if (actionId == playFreeState) {
            CarromDirectorLuckyShot.luckyShotIntroActive = true;

            if(PlayerDataCarromGame.loadShouldResetBoard()) {
                CarromDirectorLuckyShot.resetLuckyShot();
            }

            PlayerDataCarromGame.setShouldResetBoard(false);

            Game.changeView(534);
            ViewCarromGamePlay.settings[0] = 3;
            ViewCarromGamePlay.settings[1] = 0;
            ViewCarromGamePlay.settings[2] = 0;
        } else if (actionId == closeState) {
            Game.changeView(534);
            ViewCarromGamePlay.settings[0] = 3;
            ViewCarromGamePlay.settings[1] = 0;
            ViewCarromGamePlay.settings[2] = 0;
        } else if (actionId == buyShotsState) {
            CarromDirectorLuckyShot.luckyShotIntroActive = true;

            int goldenShots = PlayerDataCarromGame.getGoldenShots();

            if (goldenShots > 0) {
                Game.changeView(534);
                ViewCarromGamePlay.settings[0] = 3;
            } else {
                buyGoldenShots();
            }
        }
    }

    /**
     * Only indices 2, 1 and 0 are checked, so with more than three bones the rest get no icon.
     * Each icon is centred on the bone's n() and o() values and then shifted by iconX and iconY;
     * for example, a 40-wide icon with n() = 300 and iconX = 80 is drawn at x = 300 - 20 + 80 =
     * 360.
     */
    public void drawRewardIcons(PolygonSpriteBatch gameBatch, Bone[] bones, Bitmap icon, float iconX, float iconY, float scale) {

        if (LuckyShotRewards.isRewardCollected(2)) {
            Bitmap.drawBitmap(gameBatch, icon, bones[2].n() - icon.getWidth() / 2 + iconX, bones[2].o() - icon.getHeight() / 2 + iconY, scale);
        }

        if (LuckyShotRewards.isRewardCollected(1)) {
            Bitmap.drawBitmap(gameBatch, icon, bones[1].n() - icon.getWidth() / 2 + iconX, bones[1].o() - icon.getHeight() / 2 + iconY, scale);
        }

        if (LuckyShotRewards.isRewardCollected(0)) {
            Bitmap.drawBitmap(gameBatch, icon, bones[0].n() - icon.getWidth() / 2 + iconX, bones[0].o() - icon.getHeight() / 2 + iconY, scale);
        }

    }

    @Override
    public void deallocate() {

        // The skeleton is released before its resources are disposed, and both fields are set to
        // null so later calls see them as gone.
        if (skeleton != null)
            skeleton.deallocate();

        if(skeletonResources != null)
            skeletonResources.dispose();

        skeletonResources = null;
        skeleton = null;
    }
}
