/*
 * Golden-shot offer popup for carrom lucky-shot mode, driven by a chain of Spine animation
 * completions. onEnter loads the reward text and plays the enter animation, which settles into a
 * looping idle. A press is accepted only during idle and plays a one-shot press animation; its
 * completion records the choice and plays exit. When exit completes, the stored choice either asks
 * the director to buy a golden shot or switches to view 535, and paint layers reward numbers, tick
 * icons and text over the skeleton.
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
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCarromAskGoldenShot extends Screen
{
    public final CarromDirectorLuckyShot director;
    /**
     * Animation ids are resolved from names once at class load and compared with
     * skeleton.animationId and with the ids passed to onAnimationComplete.
     */
    public static int  buyShotsPress = PlatformService.stringToId("buyShotsPress");
    public static int  closePress = PlatformService.stringToId("closePress");
    public static int  enterAnimId = PlatformService.stringToId("enter");
    public static int  exit = PlatformService.stringToId("exit");
    public static int  idleAnimId = PlatformService.stringToId("idle");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone[]  rewardBones;
    public Bone buyShotsBone;
    public String rewardText;
    /**
     * Holds buyShotsPress or closePress once a press animation finishes; it stays 0 until then and
     * is read when the exit animation ends.
     */
    public int selectedPress;
    public ScreenCarromAskGoldenShot(int viewId, GameView gv, String name, CarromDirectorLuckyShot carromDirectorLuckyShot)
    {
        super(viewId, gv, name);
        SkeletonResources resources = new SkeletonResources("Images/GUI/Carrom/LuckyShot/goldenShot_skeleton", 1f);
        skeleton = new SpineSkeleton(this, resources);
        skeleton.skeleton.z(GameManager.screenWidth/2);
        skeleton.skeleton.A(GameManager.screenHeight/2);
        // One bone per reward slot, looked up by a 1-based name, so with a bonesCount of 4 the
        // bones are reward1 to reward4 at indices 0 to 3.
        rewardBones = new Bone[CarromDirectorLuckyShot.bonesCount];
        for (int i = 0; i < CarromDirectorLuckyShot.bonesCount; i++)
        {
            rewardBones[i]=skeleton.skeleton.findBone("reward"+(i+1));
        }
        buyShotsBone = skeleton.skeleton.findBone("buyShots");
        skeleton.skeleton.p("reward4", null);
        collision = new CollisionSpine(skeleton.skeleton);
        director = carromDirectorLuckyShot;
    }

    public void onBackPressed()
    {

    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerDragged(int button, int x, int y)
    {

    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerReleased(int button, int x, int y)
    {

    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerPressed(int button, int x, int y)
    {
        // Touches outside the idle loop are ignored, so taps during the enter, press or exit
        // animations cannot start a second press.
        if(skeleton.animationId == idleAnimId)
        {
            String activeBoneName = collision.getCollidingBoxName(x,y);
            // The hit-box names decide the action, not the bone names; a touch on any other box
            // does nothing.
            if(activeBoneName.equals("buyBounding"))
            {
                skeleton.setAnimationLooping(buyShotsPress, false);
            }
            else if(activeBoneName.equals("close_Box"))
            {
                skeleton.setAnimationLooping(closePress, false);
            }
        }
    }

    public void onPointerCancelled()
    {

    }

    public void update()
    {
        // The half-width and half-height values are passed to the skeleton on every frame, not
        // only in the constructor, before the skeleton and the collision advance.
        skeleton.skeleton.z(GameManager.screenWidth/2);
        skeleton.skeleton.A(GameManager.screenHeight/2);
        skeleton.update();
        collision.update();
    }

    /**
     * @param message
     */
    public void onExternalEvent(String message)
    {

    }

    public void onRequestResult(int requestCode, int resultCode, String[] result)
    {

    }

    /**
     * Use this method to deallocate screen resources
     */
    public void deallocate()
    {
        // Only the skeleton is freed; the collision, bones and director references are left as
        // they are.
        if(skeleton!=null)
        {
            skeleton.deallocate();
        }
        skeleton = null;
    }

    public void onAnimationEvent(int trackId, float ev, String em){

    }

    /**
     * @param id the animation's ID
     */
    @Override
    public void onAnimationComplete(int id)
    {
        // In time the press branches below run before exit, and selectedPress must be set there
        // before exit can complete.
        if(id == enterAnimId)
        {
            skeleton.setAnimationLooping(idleAnimId, true);
        }
        else if(id == exit)
        {
            if(selectedPress == buyShotsPress)
            {
                director.buyGoldenShot();
            }
            else if(selectedPress == closePress)
            {
                Game.changeView(535);
            }
        }
        else if(id == buyShotsPress)
        {
            selectedPress = buyShotsPress;
            skeleton.setAnimationLooping(exit, false);
        }
        else if(id == closePress)
        {
            selectedPress = closePress;
            skeleton.setAnimationLooping(exit, false);
        }
    }

    public void onEnter()
    {
        rewardText = LuckyShotRewards.getRewardText();
        // Played without looping so that onAnimationComplete fires for enterAnimId and moves to
        // idle; the two update calls advance the new pose at once rather than on the next frame.
        skeleton.setAnimationLooping(enterAnimId, false);
        skeleton.update();
        skeleton.update();
    }

    public void releaseHeldEvents()
    {

    }

    public void onKeyEvent(int keycode, int value)
    {

    }

    public void onFinish()
    {

    }

    /**
     * @param state
     */
    public void keyReleased(int state)
    {

    }

    /**
     * @param state
     */
    public void keyPressed(int state)
    {

    }

    public void onResume()
    {

    }

    /**
     * Use this method to draw graphical data.
     *
     * @param polyBatcher
     */
    public void paint(PolygonSpriteBatch polyBatcher)
    {
        SpineSkeleton.drawAtOrigin(polyBatcher, skeleton.skeleton);
        // The overlay is drawn from paint, so the numbers and text sit above the skeleton and the
        // collision is painted last.
        paintOverlay(polyBatcher);
        collision.paint(polyBatcher, Point.ZERO);
    }

    /**
     * Use this method to draw graphical data.
     *
     * @param polyBatcher
     */
    public void paintOverlay(PolygonSpriteBatch polyBatcher) {
        director.drawRewardNumbers(polyBatcher, rewardBones, !PlayerDataCarromGame.loadLuckyShot());
        // Tick icons need three things: the reward is unclaimed, exit is not playing, and at least
        // one golden shot is held.
        if(!LuckyShotRewards.isClaimed() && skeleton.animationId != exit)
        {
            if(PlayerDataCarromGame.getGoldenShots() > 0)
            {
                director.drawLuckyShotIcons(polyBatcher, rewardBones, BitmapCacher.tickMarkBitmap, 80f, 10f, 0.60f);
            }
        }
        // The text size follows the bone: 0.60 times buyShotsBone.h(), so a value of 2 gives a
        // scale of 1.2.
        float fontScale = 0.60f * buyShotsBone.h();
        Game.carromGoldenFont.drawStringAtBone(polyBatcher, rewardText, buyShotsBone, fontScale);
    }
}
