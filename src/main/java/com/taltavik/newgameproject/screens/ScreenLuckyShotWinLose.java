/*
 * Shows the result of a lucky-shot carrom round with a Spine skeleton and pays out the prize. The
 * director first calls setNormalRewards or setGoldenRewards to pick the three shot animations and
 * copy the reward table. It then calls playOutcomeAnimation, which starts the matching animation
 * and grants its reward immediately. Animation events then reveal reward numbers and tick marks,
 * show or hide the won-amount text, and swap the coin-bunch attachment; paint draws the skeleton,
 * that overlay and the collision shape. The end of any animation is reported back to the director.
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
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromDirectorLuckyShot;
import com.taltavik.newgameproject.carrom.LuckyShotRewards;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenLuckyShotWinLose extends Screen {
    public SpineSkeleton skeleton;

    public static int noShotAnimId = PlatformService.stringToId("betterLuckNextTime");
    /**
     * These static ids stay 0 until setNormalRewards or setGoldenRewards assigns them, so one of
     * those must run before playOutcomeAnimation.
     */
    public static int bigShotAnimId, midShotAnimId, smallShotAnimId;
    public static int niceShotBigAnimId = PlatformService.stringToId("niceShot_big");
    public static int niceShotMidAnimId = PlatformService.stringToId("niceShot_mid");
    public static int niceShotSmallAnimId = PlatformService.stringToId("niceShot_small");
    public static int goldShotBigAnimId = PlatformService.stringToId("golenShot_big");
    public static int goldShotMidAnimId = PlatformService.stringToId("golenShot_mid");
    public static int goldShotSmallAnimId = PlatformService.stringToId("golenShot_small");


    public CarromDirectorLuckyShot director;
    /**
     * Bones reward1 through rewardN, one per reward slot, filled in the constructor and passed to
     * drawRewardNumbers.
     */
    public Bone[] rewardBones;
    public Bone coinCountBone;
    public String[] rewardTypes;
    public int[] rewardAmounts;
    /**
     * Toggled by animation events; they decide what paintOverlay draws.
     */
    public boolean rewardsShown, showWinText;
    /**
     * Set by grantReward for the text that is shown while showWinText is true.
     */
    public int rewardAmount;
    public String rewardLabel, rewardEffectName;
    public boolean isGoldenRound;
    public CollisionSpine skeletonCollision;

    /**
     * Every array is sized by CarromDirectorLuckyShot.bonesCount, which also bounds the
     * reward-copy loops, so the LuckyShotRewards lists need at least that many entries.
     */
    public ScreenLuckyShotWinLose(int activityId, GameView view, String animationName, CarromDirectorLuckyShot luckyShot) {
        super(activityId, view, animationName);

        SkeletonResources resources = new SkeletonResources("Images/GUI/Carrom/LuckyShot/winLooseSequence_skeleton", 1);
        skeleton = new SpineSkeleton(this, resources);
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);

        rewardBones = new Bone[CarromDirectorLuckyShot.bonesCount];
        rewardAmounts = new int[CarromDirectorLuckyShot.bonesCount];
        rewardTypes = new String[CarromDirectorLuckyShot.bonesCount];
        coinCountBone = skeleton.skeleton.findBone("coinCount");
        for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
            rewardBones[i] = skeleton.skeleton.findBone("reward" + (i + 1));
        }

        // The collision shape follows the skeleton and is refreshed in update.
        skeletonCollision = new CollisionSpine(skeleton.skeleton);
        this.director = luckyShot;
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {


        // Re-centred every frame, so the skeleton stays at screen centre if the screen size
        // changes.
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();


        skeletonCollision.update();

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        // The overlay is drawn on top of the skeleton within paint, and the collision shape after
        // it, at the origin.
        paintOverlay(polygonSpriteBatch);
        skeletonCollision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The text reads amount then label, for example "50 Coins", at values taken from
        // coinCountBone.
        if (showWinText)
            Game.carromHudFont.drawString(polygonSpriteBatch, rewardAmount + " " + rewardLabel, coinCountBone.n(), coinCountBone.o(), coinCountBone.h(), 255, 192, 0, 255);
        if (rewardsShown)
            director.drawRewardNumbers(polygonSpriteBatch, rewardBones, isGoldenRound);
    }



    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int p, int x, int y) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onDialogResult(int id, int params, String[] values) {

    }


    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void keyPressed(int id) {

    }

    @Override
    public void keyReleased(int id) {

    }

    @Override
    public void pointerMoved(int w, int h) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void deallocate() {
        // Clears the director reference and frees the skeleton.
        director = null;
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;

    }

    @Override
    public void onAnimationEvent(int animationId, float animationTime, String animationName) {
        // Event 100 applies the tick marks before the reward numbers start drawing; 101 shows the
        // won amount and 102 hides it.
        if (animationId == 100) {
            applyRewardTickMarks();
            rewardsShown = true;
        } else if (animationId == 101) {
            showWinText = true;
        } else if (animationId == 102) {
            showWinText = false;
        }


        // Events 61 and 62 set and clear the coinBunch slot's attachment, using rewardEffectName
        // from the last grantReward.
        if (animationId == 61) {
            skeleton.skeleton.setAttachment("coinBunch", rewardEffectName);
        } else if (animationId == 62) {
            skeleton.skeleton.setAttachment("coinBunch", null);
        }
    }

    /**
     * Indexes 0, 1 and 2 are the small, medium and big shots, as mapped by playOutcomeAnimation. A
     * type of exactly "gems" credits currency slot 0 and is tracked as premium, while every other
     * type is paid as coins in slot 1. Example: rewardAmounts[2] = 50 with type "coins" adds 50 to
     * slot 1 and sets the text to "50 Coins".
     */
    public final void grantReward(int index) {
        rewardAmount = rewardAmounts[index];
        // A golden round collects its ring's reward; the tick marks show it.
        if (isGoldenRound) {
            LuckyShotRewards.setRewardCollected(index);
        }
        if (rewardTypes[index].equals("gems")) {
            rewardLabel = "Gems";
            rewardEffectName = "gemsBunch";
            PlayerWallet.addCurrency(rewardAmount, 0);
            PlayerWallet.trackCurrencySource("luckyShot_Reward", rewardAmount, "currencyPremium");


        } else {
            rewardLabel = "Coins";
            rewardEffectName = "coinBunch";
            PlayerWallet.addCurrency(rewardAmount, 1);
            PlayerWallet.trackCurrencySource("luckyShot_Reward", rewardAmount, "currency");

        }
    }

    /**
     * Forwards the end of every animation to the director, whatever its id.
     */
    @Override
    public void onAnimationComplete(int animationId) {
        director.onWinLoseAnimationEnd();
    }

    /**
     * Shot types other than the four listed change nothing. "none" plays the no-win animation and
     * grants nothing.
     */
    public void playOutcomeAnimation(String shotType) {
        switch (shotType) {
            case "big":
                skeleton.setAnimationLooping(bigShotAnimId, false);
                grantReward(2);
                break;
            case "medium":
                skeleton.setAnimationLooping(midShotAnimId, false);
                grantReward(1);
                break;
            case "small":
                skeleton.setAnimationLooping(smallShotAnimId, false);
                grantReward(0);
                break;
            case "none":
                skeleton.setAnimationLooping(noShotAnimId, false);
                break;
        }
    }

    /**
     * Switches the static shot ids to the golden set and copies the golden amounts and types slot
     * by slot; the casts expect Integer amounts and String types in those lists.
     */
    public void setGoldenRewards() {
        bigShotAnimId = goldShotBigAnimId;
        midShotAnimId = goldShotMidAnimId;
        smallShotAnimId = goldShotSmallAnimId;



        for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
            rewardAmounts[i] = (Integer) LuckyShotRewards.goldenRewardAmounts.get(i);
            rewardTypes[i] = (String) LuckyShotRewards.goldenRewardTypes.get(i);
        }
        isGoldenRound = true;
    }

    /**
     * Same as the golden setup but with the normal animations and tables, and it clears
     * isGoldenRound.
     */
    public void setNormalRewards() {
        bigShotAnimId = niceShotBigAnimId;
        midShotAnimId = niceShotMidAnimId;
        smallShotAnimId = niceShotSmallAnimId;

        for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++) {
            rewardAmounts[i] = (Integer) LuckyShotRewards.normalRewardAmounts.get(i);
            rewardTypes[i] = (String) LuckyShotRewards.normalRewardTypes.get(i);
        }
        isGoldenRound = false;

    }

    /**
     * Attachments come from the active table's types. A tick is then set for each collected slot,
     * except the slot whose golden animation is playing now. Example: during the golden big-shot
     * animation with slots 0 and 2 collected, only tickMark is set, because slot 2 matches the
     * playing animation.
     */
    public final void applyRewardTickMarks(){
        if (isGoldenRound) {
            LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.goldenRewardTypes, skeleton);
        } else {
            LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.normalRewardTypes, skeleton);
        }

        if(LuckyShotRewards.isRewardCollected(0) && (skeleton.animationId != goldShotSmallAnimId) ){
            skeleton.skeleton.setAttachment( "tickMark", "tickMark");
        }
        if(LuckyShotRewards.isRewardCollected(1) && (skeleton.animationId != goldShotMidAnimId)){
            skeleton.skeleton.setAttachment("tickMark2", "tickMark");
        }
        if(LuckyShotRewards.isRewardCollected(2) && (skeleton.animationId != goldShotBigAnimId)){
            skeleton.skeleton.setAttachment("tickMark3", "tickMark");
        }
    }
}
