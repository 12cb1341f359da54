/*
 * Builds the meta-loop map view. On construction it loads the area data if none is held yet,
 * creates the map, HUD and pointer skeletons, and opens either the task list or the area list,
 * depending on the static choice left for it. Each update advances the skeletons, the HUD
 * collision and the shown screen, then updates the effect entities and drops the finished ones.
 * Drawing, touch and the back key go to the current screen whenever one is set. Only with no
 * screen does the view draw the map and HUD itself and treat a release as a HUD button tap.
 * deallocate exits the screen, empties the entities and clears the static instance.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenAreaSelect;
import com.taltavik.newgameproject.screens.ScreenMLTaskList;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * View 532: the meta-loop map. It belongs to another version of the game; nothing on the carrom
 * menu leads here. While it exists, VFX add themselves to its entities.
 * The map opens on the area list, or on the task list of the area chosen there (areaChosen). Its HUD skeleton has
 * the boxes "areas_box" (area list) and "play_box" (go and earn stars: the level select) and the bone "stars".
 */
public class ViewMetaLoop extends GameView implements AnimationEventListener {
    /**
     * Animation id computed once from the name and shared by the map skeleton and the pointer
     * skeleton.
     */
    public static final int idleAnim = PlatformService.stringToId("idle");

    /**
     * Set by the constructor and cleared by deallocate, so getInstance returns null once the view
     * is released.
     */
    public static ViewMetaLoop instance;
    /**
     * Static so the choice outlives the view that made it; the constructor uses it once and then
     * clears it through reset.
     */
    public static boolean areaChosen;
    public static int chosenAreaIndex;

    /**
     * Raw list: every element is cast to GameObject when it is painted or updated.
     */
    public ArrayList entities = new ArrayList();
    public SpineSkeleton viewSkeleton;
    public SpineSkeleton hudSkeleton;
    /**
     * Built on the HUD skeleton and updated each frame, so the boxes follow the skeleton's current
     * pose.
     */
    public CollisionSpine hudCollision;
    public SpineSkeleton pointerSkeleton;
    /**
     * Gates both the pointer's update and its drawing; setTutorialPointer sets it and onAreaClosed
     * clears it.
     */
    public boolean showPointer;
    /** Number (1-based) of the area whose task list is open. */
    public int selectedArea = 1;
    /**
     * While non-null it takes over painting, the overlay, touch input and the back key.
     */
    public Screen currentScreen;
    public ScreenAreaSelect areaSelectScreen;
    public ScreenMLTaskList taskListScreen;

    public static ViewMetaLoop getInstance() {
        return instance;
    }

    /** Forgets the area chosen for the next opening of the map. */
    public static void reset() {
        areaChosen = false;
        chosenAreaIndex = 0;
    }

    public ViewMetaLoop() {
        super("ViewMetaLoop");
        viewId = 532;
        instance = this;
        // The data is loaded only while the area list is empty, so later openings reuse what is
        // already held.
        if (MetaLoopJsonInfo.getAreaInfoList().size() == 0)
            MetaLoopJsonInfo.load();
        viewSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/MetaLoop/map_skeleton", 1f));
        viewSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        viewSkeleton.setAnimationLooping(idleAnim, true);
        hudSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/MetaLoop/hud_skeleton", 1f));
        hudSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        hudCollision = new CollisionSpine(hudSkeleton.skeleton);
        pointerSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/hand_skeleton", 1f));
        pointerSkeleton.setAnimationLooping(idleAnim, true);
        areaSelectScreen = new ScreenAreaSelect(this);
        taskListScreen = new ScreenMLTaskList(428, "ScreenMLTaskList", this);
        // The index is copied into selectedArea before reset zeroes it; reversing these steps
        // would open area 0. After the reset, the next opening starts on the area list again.
        if (areaChosen) {
            selectedArea = chosenAreaIndex;
            reset();
            setCurrentScreen(taskListScreen, false);
        } else {
            setCurrentScreen(areaSelectScreen, false);
        }
    }

    /** The HUD buttons over the map and its screens; true when the tap was one of them. */
    public boolean handleHudClick(int x, int y) {
        // Null when no HUD box lies under the tap, and the tap is then reported as not handled.
        String box = hudCollision.getCollidingBoxName(x, y);
        if (box == null)
            return false;
        if (box.equals("areas_box")) {
            setCurrentScreen(areaSelectScreen, false);
            return true;
        }
        if (box.equals("play_box")) {
            openPlay();
            return true;
        }
        return false;
    }

    /** Leaves the map for the levels, where stars are earned. */
    public void openPlay() {
        Game.changeView(505);
    }

    public void onTaskComplete(MetaLoopTaskInfo task) {
        task.setCompleted();
    }

    public void onAreaClosed(MetaLoopAreaInfo area) {
        showPointer = false;
    }

    public void setTutorialPointer(float x, float y) {
        pointerSkeleton.skeleton.setPosition(x, y);
        showPointer = true;
    }

    /** The map and its effects. */
    public void paintBackground(PolygonSpriteBatch batch) {
        // The map is drawn first, so the entities' effects appear on top of it.
        SpineSkeleton.drawAtOrigin(batch, viewSkeleton.skeleton);
        for (int i = 0; i < entities.size(); i++)
            ((GameObject) entities.get(i)).paint(batch, Point.ZERO);
    }

    /** The HUD: its skeleton and the star count. */
    public void paintHud(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, hudSkeleton.skeleton);
        Bone stars = hudSkeleton.skeleton.findBone("stars");
        // A HUD skeleton without a "stars" bone simply shows no count.
        if (stars != null)
            Game.smallFont.drawString(batch, "" + PlayerProfile.getStars(), stars.getWorldX(), stars.getWorldY(), 1f);
    }

    /** Darkens everything drawn so far, so what is drawn next stands out for the tutorial. */
    public void paintTutorialShade(PolygonSpriteBatch batch) {
        // The rectangle reaches 500 px past every screen edge, so it still covers the screen when
        // the drawing is offset. On a 1280x720 screen it spans -500 to 1780 by -500 to 1220; alpha
        // 150 of 255 gives about 59% black.
        Bitmap.fillRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 150);
    }

    @Override
    public void setCurrentScreen(Screen screen, boolean flag) {
        if (currentScreen != null)
            currentScreen.onExit();
        currentScreen = screen;
        if (screen != null)
            screen.onEnter();
    }

    @Override
    public void update() {
        viewSkeleton.update();
        hudSkeleton.update();
        hudCollision.update();
        if (showPointer)
            pointerSkeleton.update();
        if (currentScreen != null)
            currentScreen.update();
        // Walking backwards means removing index i never shifts an element that has not been
        // visited yet.
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject entity = (GameObject) entities.get(i);
            entity.update();
            if (entity.shouldRemove())
                entities.remove(i);
        }
    }

    @Override
    public void deallocate() {
        // The screen gets the same onExit call it would get on a switch, so it is not left
        // entered.
        if (currentScreen != null)
            currentScreen.onExit();
        currentScreen = null;
        entities.clear();
        instance = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float alpha) {
        // The view's own map and effects are drawn only when no screen is set.
        if (currentScreen != null)
            currentScreen.paint(batch);
        else
            paintBackground(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        if (currentScreen == null)
            paintHud(batch);
        else
            currentScreen.paintOverlay(batch);
        // The pointer is drawn last, above either the HUD or the screen's overlay.
        if (showPointer)
            SpineSkeleton.drawAtOrigin(batch, pointerSkeleton.skeleton);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (currentScreen != null)
            currentScreen.pointerPressed(pointerId, x, y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (currentScreen != null)
            currentScreen.pointerDragged(pointerId, x, y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // HUD buttons react only on release and only with no screen shown; the handled flag is not
        // used here.
        if (currentScreen != null)
            currentScreen.pointerReleased(pointerId, x, y);
        else
            handleHudClick(x, y);
    }

    @Override
    public void backKeyPressed() {
        // With no screen shown, back leaves the map for view 535.
        if (currentScreen != null)
            currentScreen.onBackPressed();
        else
            Game.changeView(535);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }
}
