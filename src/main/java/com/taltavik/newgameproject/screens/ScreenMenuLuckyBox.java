/*
 * Shows the lucky-box menu tab as one Spine skeleton, centred vertically and offset horizontally
 * by the tab's offset. Taps on its info, play and back boxes each start a click animation. When
 * that animation completes, the skeleton returns to idle, and a play click also calls
 * Game.changeView(537).
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenMenuLuckyBox extends CarromMenuTabScreen {

    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int entryAnim = PlatformService.stringToId("entry");
    public static final int exitAnim = PlatformService.stringToId("exit");
    public static final int infoClickAnim = PlatformService.stringToId("infoClick");
    public static final int playClickAnim = PlatformService.stringToId("playClick");
    public static final int backClickAnim = PlatformService.stringToId("backClick");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public ScreenMenuLuckyBox(int id, GameView gameView) {
        super(id, gameView, "ScreenMenuLuckyBox");

        // The screen is the skeleton's listener, so its animation completions reach
        // onAnimationComplete.
        skeleton = new SpineSkeleton(this, BitmapCacher.luckBoxMenuSkeleton);

        // Placed horizontally at half screenWidth plus getOffsetX. update() repeats this every
        // frame, so the menu follows offset.
        skeleton.skeleton.setX(GameManager.screenWidth / 2 + getOffsetX());
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);

        // Idle is the resting animation that every click animation returns to.
        skeleton.setAnimationLooping(idleAnim, true);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch) {
        SpineSkeleton.drawAtOrigin(polyBatch, skeleton.skeleton);
        collision.paint(polyBatch, Point.ZERO);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatch) {

    }

    @Override
    public void onDialogResult(int freq, int remaining, String msg[]) {

    }

    @Override
    public void onMessage(String data) {

    }

    /**
     * The pointer's x and y are used as the hit-test point.
     */
    @Override
    public void pointerReleased(int pointerId, int row, int col) {
        // A tap outside the three named boxes starts nothing.
        String tappedBox = collision.getCollidingBoxName(row, col);
        if(tappedBox.equals("info_box")) {
            skeleton.setAnimationLooping(infoClickAnim, false);
        } else if(tappedBox.equals("playNow_box")) {
            skeleton.setAnimationLooping(playClickAnim, false);
        } else if(tappedBox.equals("back")) {
            skeleton.setAnimationLooping(backClickAnim, false);
        }
    }


    @Override
    public void keyPressed(int keyEventCode) {
    }

    @Override
    public void keyReleased(int keyEventCode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // Recomputed every frame, with collision updated after the skeleton so the hit boxes match
        // the current pose and offset.
        skeleton.skeleton.setX(GameManager.screenWidth / 2 + getOffsetX());
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }



    @Override
    public void onEnter() {

    }

    @Override
    public void onAnimationComplete(int animID) {
        // The tab base class handles the animation first, then this menu's own click animations
        // are resolved.
        super.onAnimationComplete(animID);
        if (animID == infoClickAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        }
        if (animID == playClickAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
            // The view changes only after the play click animation has finished.
            Game.changeView(537);
        } else if(animID == backClickAnim) {
            skeleton.setAnimationLooping(idleAnim, true);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void pointerMoved(int base, int subState) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Scales offset by screenWidth: 0.5 with 800 gives 400.
     */
    public float getOffsetX() {
        // offset is inherited from CarromMenuTabScreen.
        return offset*GameManager.screenWidth;
    }
}
