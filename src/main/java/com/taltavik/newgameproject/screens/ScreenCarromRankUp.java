/*
 * Shows a rank-up reward popup driven by one Spine skeleton and its collision boxes. onEnter plays
 * the enter animation, restores the persisted reward count and looks up the bones used for text.
 * When enter completes, the coinCollected animation repeats, and each completion pays one reward
 * until the count reaches the player's rank index; then idle loops. While idle, releasing on
 * close_box plays exit, and when exit completes the current screen is cleared.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ScreenCarromRankUp extends Screen {

    /**
     * Animation ids are hashed once at class load from the Spine animation names, so every later
     * check is an int comparison against skeleton.animationId or a completion id.
     */
    public static final int enterAnimation = PlatformService.stringToId("enter");
    public static final int idleAnimation = PlatformService.stringToId("idle");
    public static final int coinCollectedAnimation = PlatformService.stringToId("coinCollected");
    public static final int exitAnimation = PlatformService.stringToId("exit");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Count of rank rewards already paid; it is persisted under "rewardsGivenToRank" and compared
     * with PlayerDataCarromGame.getRankIndex() to decide when the payout loop stops.
     */
    public int rewardsGiven;
    public Bone coinCountBone;
    public Bone starBone;
    public int maxRewards;
    /**
     * Number drawn at the star bone; it starts one past rewardsGiven and rises by one for each
     * extra coinCollected run.
     */
    public int nextRewardIndex;

    public ScreenCarromRankUp(int id, GameView gv) {
        super(id, gv);
        screenName = "ScreenCarromRankUp";
        // The collision is built from this same skeleton, so its hit boxes follow the skeleton's
        // scale and centred position.
        SkeletonResources sk = new SkeletonResources("Images/GUI/Carrom/Menu/rankup_skeleton", 0.6f);
        skeleton = new SpineSkeleton(this, sk);
        skeleton.skeleton.v(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        collision = new CollisionSpine(skeleton.skeleton);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releases count only while idle plays, so the popup cannot be closed during enter or
        // while rewards are still being paid out.
        if (skeleton.animationId != idleAnimation) {
            return;
        }
        String box = collision.getCollidingBoxName(x, y);
        if (box != null && box.equals("close_box")) {
            Game.playClickSound();
            skeleton.playAnimation(exitAnimation, 1);
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        // The skeleton advances before the collision boxes so hit tests use this frame's pose.
        skeleton.update();

        collision.update();
    }

    public final void grantRankReward() {
        // The count is saved right after each increment, so a later onEnter resumes from it
        // instead of paying the same ranks again.
        rewardsGiven++;
        Storage.putString("rewardsGivenToRank", rewardsGiven + "");
        // Pays 20 of currency type 0, the amount shown by the "|20" label in paintOverlay.
        PlayerWallet.addCurrency(20,0);
    }

    @Override
    public void onMessage(String key) {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonId, String[] results) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int keyCode, int repeat) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // starBone and coinCountBone are looked up in onEnter, so this draw depends on onEnter
        // having run first.
        Game.carromYellowFont.drawString(polygonSpriteBatch, nextRewardIndex + "", starBone.n(), starBone.o(), starBone.h());
        Game.carromYellowFont.drawString(polygonSpriteBatch, "|20", coinCountBone.n(), coinCountBone.o(), coinCountBone.h());
    }

    @Override
    public void animationEventOfSkeleton(final int id, final float trackTime, final String animEventName) {
        super.animationEventOfSkeleton(id, trackTime, animEventName);

    }

    @Override
    public void animationInterruptedOfSkeleton(final int id, final int TrackIndex) {
        super.animationInterruptedOfSkeleton(id, TrackIndex);
    }

    @Override
    public void animationStateCompleteOfSkeleton(final int id) {
        super.animationStateCompleteOfSkeleton(id);
        // Example: stored count "1" and rank index 3 give rewardsGiven 1 and nextRewardIndex 2;
        // after enter, the first coinCollected pays (count 2, below 3, index 3) and replays, and
        // the second pays (count 3) and switches to idle, so two rewards are granted.
        if (id == enterAnimation) {
            skeleton.playAnimation(coinCollectedAnimation, 1);
        } else if (id == coinCollectedAnimation) {
            grantRankReward();
            if (rewardsGiven >= PlayerDataCarromGame.getRankIndex()) {
                skeleton.setAnimationLooping(idleAnimation, true);
            } else {
                nextRewardIndex++;
                skeleton.playAnimation(coinCollectedAnimation, 1);
            }
        } else if (id == exitAnimation) {
            gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
    }

    @Override
    public void onEnter() {
        skeleton.playAnimation(enterAnimation, 1);
        maxRewards = PlayerDataCarromGame.getRankIndex();
        // Defaults to "1" when nothing is stored; Integer.parseInt throws NumberFormatException if
        // the stored text is not an integer.
        rewardsGiven = Integer.parseInt(Storage.getString("rewardsGivenToRank", "1"));
        starBone = skeleton.skeleton.b("star");
        coinCountBone = skeleton.skeleton.b("coinCount");
        nextRewardIndex = rewardsGiven + 1;
    }
}
