/*
 * Shows the lucky-shot or golden-shot Spine panel and drives its flow from animation completions.
 * showLuckyShot and showGoldenShot point the static current* ids at one variant, apply that
 * variant's reward attachments and start the enter animation. The completion callback then chains
 * the states: enter goes to the looping gameplay idle, and the button press goes to the same idle
 * and notifies the director. The price button leads to exit, and the end of exit switches the game
 * view. render draws the skeleton, its collision boxes, and the director's reward numbers and
 * icons at the reward bones.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CarromLuckyShotHUD implements AnimationEventListener
{
    public SpineSkeleton skeleton;
    /**
     * Each id is computed once from its animation name, so the comparisons in the completion
     * callback are plain int checks.
     */
    public final static int goldenShotEnterAnim = PlatformService.stringToId("goldenShot_enter");
    public final static int goldenShotExitAnim = PlatformService.stringToId("goldenShot_exit");
    public final static int goldenShotIdleAnim = PlatformService.stringToId("goldenShot_idle");
    public final static int goldenShotPriceButtonAnim = PlatformService.stringToId("goldenShot_priceButton");
    public final static int luckyShotIdleGamePlayAnim = PlatformService.stringToId("luckyShot_idle_gamePlay");
    public final static int luckyShotEnterAnim = PlatformService.stringToId("luckyShot_enter");
    public final static int luckyShotExitAnim = PlatformService.stringToId("luckyShot_exit");
    public final static int luckyShotIdleAnim = PlatformService.stringToId("luckyShot_idle");
    public final static int luckyShotPriceButtonAnim = PlatformService.stringToId("luckyShot_priceButton");
    public final static int goldenShotIdleGamePlayAnim = PlatformService.stringToId("goldenShot_idle_gamePlay");
    public final static int buttonPressAnim = PlatformService.stringToId("ButtonPress");
    /**
     * These are static, so they are shared by every instance; the last show call decides which
     * variant all panels use.
     */
    public static int currentEnterAnim;
    public static int currentExitAnim;
    public static int currentIdleAnim;
    public static int currentPriceButtonAnim;
    public static int currentGamePlayIdleAnim;
    public boolean isGoldenShot;
    public CollisionSpine collision;
    /**
     * Holds one bone per reward slot, named reward1 to rewardN, where N is
     * CarromDirectorLuckyShot.bonesCount.
     */
    public Bone[] rewardBones;
    public CarromDirectorLuckyShot director;
    public boolean buttonsEnabled = false;

    public CarromLuckyShotHUD(SkeletonResources spineResources ,CarromDirectorLuckyShot carromDirectorLuckyShot)
    {
        skeleton = new SpineSkeleton(this, spineResources);
        // The constructor centers the panel on the screen without cameraOffsetY.
        // repositionSkeleton adds that offset.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        rewardBones = new Bone[CarromDirectorLuckyShot.bonesCount];
        for (int i = 0; i < rewardBones.length; i++) {
            rewardBones[i] = skeleton.skeleton.findBone("reward" + (i + 1));
        }
        collision = new CollisionSpine(skeleton.skeleton);
        director = carromDirectorLuckyShot;
    }

    public void render(PolygonSpriteBatch batch)
    {
        SpineSkeleton.drawAt(batch, skeleton.skeleton, Point.ZERO);
        collision.paint(batch, Point.ZERO);
        director.drawRewardNumbers(batch , rewardBones, isGoldenShot);
        // The current animation name is drawn as text only when ads are not available.
        if(!Game.adsAvailable){
        Bitmap.drawString(batch, PlatformService.idToString(skeleton.animationId) + "", GameManager.screenWidth / 2, GameManager.screenHeight * 0.8f);}
        director.drawLuckyShotIcons(batch, rewardBones, BitmapCacher.fontCrossBitmap, 0, 0, 1);

    }

    @Override
    public void animationEventOfSkeleton(int animationId, float trackIndex, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // A finished button press returns to the gameplay idle loop, disables buttons and lets the
        // director act on the press.
        if(animationId == buttonPressAnim){
            buttonsEnabled = false;
            skeleton.setAnimationLooping(currentGamePlayIdleAnim, true);
            director.onGoldenShotPressed();
        }
        else if (animationId == currentEnterAnim) {
            buttonsEnabled = false;
            skeleton.setAnimationLooping(currentGamePlayIdleAnim, true);

        } else if (animationId == currentPriceButtonAnim) {
            skeleton.setAnimationLooping(currentExitAnim, false);
        } else if(animationId == currentExitAnim)
        {
            buttonsEnabled = false;
            Game.changeView(535);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {

    }

    public boolean handleTouch(float x, float y) {

        // Returning false lets the touch pass on while buttons are disabled. During any animation
        // other than the current idle, the touch is swallowed so nothing behind the panel reacts
        // mid-transition.
        if(!buttonsEnabled) return false;

        if(skeleton.animationId != currentIdleAnim) return true;

        String collideButton;
        collideButton = collision.getCollidingBoxName(x,y);

        // Only a hit on the box named "buttons_box" starts the press. Any other touch in the idle
        // state is still consumed.
        if(collideButton.equals("buttons_box")){
            skeleton.setAnimationLooping(buttonPressAnim, false);
        }

        return true;
    }

    public void showGoldenShot() {
        currentEnterAnim = goldenShotEnterAnim;
        currentExitAnim = goldenShotExitAnim;
        currentIdleAnim = goldenShotIdleAnim;
        currentPriceButtonAnim = goldenShotPriceButtonAnim;
        currentGamePlayIdleAnim = goldenShotIdleGamePlayAnim;
        // Attachments are applied before the enter animation is set, and update() runs right away,
        // so the first drawn frame already shows the golden rewards.
        LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.goldenRewardTypes, skeleton);
        skeleton.setAnimationLooping(currentEnterAnim, false);
        skeleton.update();
        // Buttons stay disabled through the enter animation; its completion handler keeps them off
        // as well.
        buttonsEnabled = false;
        isGoldenShot = true;

    }
    public void showLuckyShot() {
        currentEnterAnim = luckyShotEnterAnim;
        currentExitAnim = luckyShotExitAnim;
        currentIdleAnim = luckyShotIdleAnim;
        currentPriceButtonAnim = luckyShotPriceButtonAnim;
        currentGamePlayIdleAnim = luckyShotIdleGamePlayAnim;
        LuckyShotRewards.applyRewardAttachments(LuckyShotRewards.normalRewardTypes, skeleton);
        skeleton.setAnimationLooping(currentEnterAnim, false);
        skeleton.update();
        buttonsEnabled = false;
        isGoldenShot = false;

    }
    public void deallocate() {
        if(skeleton!= null)
            skeleton.deallocate();
        // The director is dropped here, and render calls into it, so render must not be called
        // after this.
        director = null;
    }

    public void repositionSkeleton() {
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        // cameraOffsetY is added here, and collision is refreshed afterward so touch hit boxes
        // match the drawn position.
        skeleton.skeleton.setY((GameManager.screenHeight / 2 + GameManager.cameraOffsetY));
        skeleton.update();

        collision.update();
    }
}
