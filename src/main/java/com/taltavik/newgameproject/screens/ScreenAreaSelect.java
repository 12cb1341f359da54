/*
 * Shows a row of area tabs scrolled by horizontal drags, one AreaButton per entry in
 * MetaLoopJsonInfo's area list, each following a numbered area bone of a placement skeleton. On
 * entry each tab is set to completed, current or locked, and a tap on a tab plays a press or click
 * animation whose completion sets exitRequested or selectedArea. update acts on those flags on the
 * next frame: exiting returns the meta-loop view to its idle animation with no screen, while a
 * chosen area is written to ViewMetaLoop's static fields before Game.changeView(532). Otherwise
 * each frame updates the placement skeleton, makes every tab follow its anchor bone and applies
 * the drag velocity with friction.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAreaSelect extends Screen {


    public ViewMetaLoop metaLoopView;
    public SpineSkeleton placementSkeleton;

    // Slot (sockets) in the placement skeleton
    public Bone mainBone, leftBone, rightBone;
    public ArrayList areaButtons;
    /**
     * Set by a tab when its completed-click animation ends and consumed by update on the next
     * frame.
     */
    public AreaButton selectedArea;

    /**
     * Set by onBackPressed or by the current tab's press animation ending; update clears it before
     * acting, so it fires once.
     */
    public boolean exitRequested;

    //Drag; -999 marks that no pointer is active
    public int activePointer = -999;
    /**
     * Running total of the smoothed drag speed for the tracked pointer; more than 10 at release
     * turns the release into a scroll instead of a tap.
     */
    public int dragDistance;
    /**
     * Holds the last pointer x passed to pointerPressed or handleDrag.
     */
    public int lastTouchY;
    public float scrollVelocity=0;
    /**
     * Factor passed to Utility.lerp when easing the velocity toward zero each frame.
     */
    public float scrollFriction=0.1f;

    // Bitmaps
    public Bitmap areasBitmap;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;

    //Animations
    public static int completedIdleAnim = PlatformService.stringToId("completedArea_idle");
    public static int completedClickAnim = PlatformService.stringToId("completedArea_viewClick");
    public static int currentIdleAnim = PlatformService.stringToId("currentArea_idle");
    public static int currentPressAnim = PlatformService.stringToId("currentArea_press");
    public static int lockIdleAnim = PlatformService.stringToId("lockArea_idle");

    public ScreenAreaSelect(GameView gameView) {
        super(427, gameView, "ScreenAreaSelect");

        metaLoopView = (ViewMetaLoop) gameView;
        areaButtons = new ArrayList();

        // The placement skeleton is updated once here before its bones are fetched.
        SkeletonResources placementSkeletonResource = new SkeletonResources("Images/MetaLoop/areaSelectPlacement_skeleton", 0.67f);
        placementSkeleton = new SpineSkeleton(this, placementSkeletonResource);
        placementSkeleton.skeleton.z(GameManager.screenWidth / 2);
        placementSkeleton.skeleton.A(GameManager.screenHeight / 2);
        placementSkeleton.update();

        mainBone = placementSkeleton.skeleton.b("main");
        leftBone = placementSkeleton.skeleton.b("left");
        rightBone = placementSkeleton.skeleton.b("right");

        // All tabs share one SkeletonResources; tab 0 is anchored to bone area1, tab 1 to area2,
        // and so on, in list order.
        SkeletonResources areaSkeletonResources = new SkeletonResources("Images/MetaLoop/areaSelectTab_skeleton", 0.67f);
        ArrayList metaLoopAreaInfoList = MetaLoopJsonInfo.getAreaInfoList();
        for (int i = 0; i < metaLoopAreaInfoList.size(); i++) {
            MetaLoopAreaInfo metaLoopAreaInfo = (MetaLoopAreaInfo) metaLoopAreaInfoList.get(i);
            AreaButton areaButton = new AreaButton(areaSkeletonResources, metaLoopAreaInfo, placementSkeleton.skeleton.b("area" + (i + 1)));
            areaButtons.add(areaButton);
        }

        areasBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/Areas.png");
        barBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/bar.png");
        fillBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/fill.png");
    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (activePointer == id) {
            handleDrag(x, y);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Only the first pointer down is tracked; others are ignored until its release sets
        // activePointer back to -999.
        if (activePointer == -999) {
            activePointer = id;
            lastTouchY = x;
            dragDistance = 0;

        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        if (activePointer == id) {
            activePointer = -999;
            // A release after more than 10 of drag keeps scrollVelocity so the row keeps moving; a
            // shorter one counts as a tap, stops scrolling and is tested against the HUD first and
            // then the tabs, first hit only. Releases of untracked pointers skip the drag check
            // and go straight to the tap path.
            if (dragDistance > 10) return;
        }
        scrollVelocity=0;

        if (metaLoopView.handleHudClick(x, y)) return;
        for (int j = 0; j < areaButtons.size(); j++) {
            AreaButton areaButton = (AreaButton) areaButtons.get(j);
            if (areaButton.contains(x, y)) {
                areaButton.onClick();
                return;
            }
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onEnter() {
        // The area number is 1-based here: area 2 marks the tab at index 1 as current. A completed
        // tab stays completed even when its index matches.
        int areaIndex = MetaLoopJsonInfo.getCurrentAreaNumber();
        placementSkeleton.skeleton.q();
        // Ends as the last completed or current tab in list order; with tabs 1 and 2 completed and
        // tab 3 current, tab 3 is used. If none qualifies, mainBone is left unchanged.
        AreaButton completedAreaButton = null;
        for (int i = 0; i < areaButtons.size(); i++) {
            AreaButton areaButton = (AreaButton) areaButtons.get(i);
            int setIndex = i + 1;
            if (areaButton.getAreaInfo().isCompleted()) {
                areaButton.setState("completed", setIndex);
                completedAreaButton = areaButton;
            } else if (i == areaIndex - 1) {
                areaButton.setState("current", setIndex);

                completedAreaButton = areaButton;
            } else {
                if (!areaButton.getAreaInfo().isCompleted()){
                    areaButton.setState("locked", setIndex);
                }
            }
        }

        if (completedAreaButton != null) {
            float offset = mainBone.n() - completedAreaButton.getAnchorBone().n();
            mainBone.z(mainBone.p() + offset);
        }

        // updateProgress acts only on tabs in currentIdleAnim, so completed and locked tabs keep
        // their progress value.
        for (int j = 0; j < areaButtons.size(); j++) {
            AreaButton areaButton = (AreaButton) areaButtons.get(j);
            areaButton.updateProgress();
        }
    }

    @Override
    public void pointerMoved(int id, int value) {

    }


    @Override
    public void onBackPressed() {
        exitRequested = true;
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gSB) {
        SpineSkeleton.drawAtOrigin(gSB, placementSkeleton.skeleton);

        // Draw area buttons
        for (int i = 0; i < areaButtons.size(); i++) {
            AreaButton areaButton = (AreaButton) areaButtons.get(i);
            areaButton.drawButton(gSB);
        }

        // draw areas bitmaps
        int areasX = GameManager.screenWidth / 2 - areasBitmap.getWidth() / 2;
        // The areas bitmap is centred on screen width at a fixed y of -45; a 600 wide bitmap on a
        // 1920 wide screen starts at x 660.
        Bitmap.drawBitmap(gSB, areasBitmap,areasX, -45);

        metaLoopView.paintHud(gSB);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // exitRequested takes priority over selectedArea, and either one skips the skeleton, tab
        // and scroll updates for that frame.
        if (exitRequested) {
            exitRequested = false;
            metaLoopView.viewSkeleton.setAnimationLooping(ViewMetaLoop.idleAnim, true);
            metaLoopView.setCurrentScreen(null, false);
        } else {

            if (selectedArea != null) {
                // ViewMetaLoop is reset before the choice is written, so the reset runs before
                // areaChosen and chosenAreaIndex are set.
                ViewMetaLoop.reset();
                ViewMetaLoop.areaChosen = true;
                ViewMetaLoop.chosenAreaIndex = selectedArea.getAreaIndex();
                selectedArea = null;
                Game.changeView(532);
            } else {
                placementSkeleton.update();

                // Tabs sync after the placement update so they read its latest anchor bone values.
                for (int i = 0; i < areaButtons.size(); i++) {
                    AreaButton areaButton = (AreaButton) areaButtons.get(i);
                    areaButton.syncToAnchor();
                }

                applyScrollVelocity();

            }

        }
    }

    @Override
    public void onMessage(String data) {

    }

    @Override
    public void onDialogResult(int id, int buttonSelected, String[] buttons) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    public void handleDrag(int x, int y) {
        // The delta is the previous x minus the new x, so dragging left is positive; from 500 to
        // 480 it is 20.
        float deltaX = -x + lastTouchY;
        scrollVelocity = Utility.lerp(scrollVelocity, deltaX, 0.5f);
        lastTouchY = x;
        // The absolute smoothed velocity is truncated to int, so steps slower than 1 add nothing
        // to dragDistance.
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    private void applyScrollVelocity() {

        // Positive velocity is refused once rightBone.n() is under 90% of screenWidth (1728 on a
        // 1920 wide screen), negative once leftBone.n() is over 200. These returns come before the
        // friction step, so the velocity is kept rather than eased.
        if (scrollVelocity > 0 && rightBone.n() < 0.90f*GameManager.screenWidth) return;
        if (scrollVelocity < 0 && leftBone.n() > 200) return;


        // Velocity is subtracted from mainBone.p(), so a leftward drag, which gives a positive
        // delta, lowers the value passed to mainBone.z.
        mainBone.z(mainBone.p() - scrollVelocity);


        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    @Override
    public void onAnimationComplete(int index) {

    }

    /**
     * Non-static so its animation callbacks can set the enclosing screen's selectedArea and
     * exitRequested.
     */
    public class AreaButton implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Bone anchorBone;
        public MetaLoopAreaInfo areaInfo;
        public int areaIndex;
        public float progress;

        public Bone nameBone, barBone, numberBone;

        public AreaButton(SkeletonResources skeletonResources, MetaLoopAreaInfo areaInfo, Bone anchorBone) {
            skeleton = new SpineSkeleton(this, skeletonResources);
            collision = new CollisionSpine(skeleton.skeleton);
            this.anchorBone = anchorBone;
            this.areaInfo = areaInfo;

            nameBone = skeleton.skeleton.b("areaName");
            barBone = skeleton.skeleton.b("areaBar");
            numberBone = skeleton.skeleton.b("areaNumber");
        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            // A finished click or press only flags the screen and puts the tab back in its idle
            // loop; update then leaves the screen or opens the chosen area.
            if (trackIndex == completedClickAnim) {
                selectedArea = AreaButton.this;
                skeleton.setAnimationLooping(completedIdleAnim, true);
            }else if (trackIndex == currentPressAnim){

                exitRequested=true;
                skeleton.setAnimationLooping(currentIdleAnim, true);
            }
        }

        @Override
        public void animationEventOfSkeleton(int index, float trackTime, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int index, int skeletonIndex) {

        }

        /**
         * Each state starts its idle loop and passes "item" with itemName, or itemName plus
         * "_lock" when locked, to skeleton.skeleton.p; areaIndex is the 1-based number drawn as
         * "Area n". An unknown state name changes only areaIndex.
         */
        public void setState(String areaStateName, int areaIndex) {
            if (areaStateName.equals("current")) {
                String itemName = areaInfo.itemName;
                skeleton.setAnimationLooping(currentIdleAnim, true);
                skeleton.skeleton.p("item", itemName);
                // Float division: 3 of 4 tasks gives 0.75; a total of 0 throws nothing but gives a
                // non-finite value.
                progress = (float) areaInfo.getCompletedTaskCount() / areaInfo.getTotalTaskCount();

            } else if (areaStateName.equals("completed")) {
                String itemName = areaInfo.itemName;
                skeleton.setAnimationLooping(completedIdleAnim, true);
                skeleton.skeleton.p("item", itemName);
            }else if (areaStateName.equals("locked")) {
                String itemName = areaInfo.itemName;
                skeleton.setAnimationLooping(lockIdleAnim, true);
                skeleton.skeleton.p("item", itemName + "_lock");
            }

            this.areaIndex = areaIndex;
        }

        public Bone getAnchorBone() {
            return anchorBone;
        }

        public void syncToAnchor() {
            skeleton.skeleton.z(anchorBone.n());
            skeleton.skeleton.A(anchorBone.o());
            skeleton.update();
            collision.update();
        }

        public boolean contains(float x, float y) {
            // A hit counts only while the tab is in one of the three idle loops, so taps during a
            // press or click animation are ignored and cannot start another one.
            if (skeleton.animationId == currentIdleAnim) {
                if (collision.getCollidingBoxName(x, y).equals("boundingbox")) {
                    return true;
                }
            }else if (skeleton.animationId == completedIdleAnim) {
                if (collision.getCollidingBoxName(x, y).equals("boundingbox")) {
                    return true;
                }
            }else if (skeleton.animationId == lockIdleAnim) {
                if (collision.getCollidingBoxName(x, y).equals("boundingbox")) {
                    return true;
                }
            }
            return false;
        }

        public void onClick() {
            // Locked tabs only play a sound; the other two states start the animation whose
            // completion does the work.
            if (skeleton.animationId == lockIdleAnim) {
                SoundManager.setSoundLooping(927, false);
            }else if (skeleton.animationId == currentIdleAnim) {
                skeleton.setAnimationLooping(currentPressAnim, false);
            }else if (skeleton.animationId == completedIdleAnim) {
                skeleton.setAnimationLooping(completedClickAnim, false);
            }
        }

        public void drawButton(PolygonSpriteBatch batch) {
            SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
            collision.paint(batch, Point.ZERO);

            Game.titleFont.drawString(batch, areaInfo.name, nameBone.n(), nameBone.o(), nameBone.h());
            Game.smallFont.drawString(batch, "Area " + areaIndex, numberBone.n(), numberBone.o(), numberBone.h());

            // The bar shows for the current tab both while idle and while its press animation
            // plays.
            if (skeleton.animationId == currentIdleAnim || skeleton.animationId == currentPressAnim) {
                drawProgressBar(batch);
            }
        }

        private void drawProgressBar(PolygonSpriteBatch batch) {
            float x = barBone.n();
            float y = barBone.o();
            float progress = this.progress;

            Bitmap barBitmap = getBarBitmap();
            float boxLeft = x - barBitmap.getWidth() / 2;
            float boxTop = y - barBitmap.getHeight() / 2;
            Bitmap.drawRegion(batch, barBitmap, boxLeft, boxTop, -1, -1, -1, -1, 255, 255, 255, 255, barBitmap.getWidth() / 2, barBitmap.getHeight() / 2, 0, 1, 1);

            Bitmap fillBitmap = getFillBitmap();
            boxLeft = x - fillBitmap.getWidth()  / 2;
            boxTop = y - fillBitmap.getHeight() / 2;
            // Bar and fill are centred on barBone, and the fill region is cut from the left with
            // its width scaled by progress, so a 300 wide fill at 0.75 shows its left 225 pixels.
            Bitmap.drawRegion(batch, fillBitmap, boxLeft, boxTop, 0, 0, fillBitmap.getWidth() * progress, fillBitmap.getHeight(), 255, 255, 255, 255, fillBitmap.getWidth() / 2, fillBitmap.getHeight() / 2, 0, 1, 1);
        }

        public void updateProgress() {
            // Only a tab idling as current refreshes progress; tabs in other states keep the last
            // value.
            if (skeleton.animationId == currentIdleAnim) {
                progress = (float) areaInfo.getCompletedTaskCount() / areaInfo.getTotalTaskCount();
            }
        }


        public int getAreaIndex() {
            return areaIndex;
        }


        public MetaLoopAreaInfo getAreaInfo() {
            return areaInfo;
        }
    }

    public Bitmap getBarBitmap() {
        return barBitmap;
    }

    public Bitmap getFillBitmap() {
        return fillBitmap;
    }

    public static int getCurrentIdleAnim() {
        return currentIdleAnim;
    }

    public static int getCompletedIdleAnim() {
        return completedIdleAnim;
    }

    public static int getLockIdleAnim() {
        return lockIdleAnim;
    }

    public static int getCurrentPressAnim() {
        return currentPressAnim;
    }

    public static int getCompletedClickAnim() {
        return completedClickAnim;
    }

}
