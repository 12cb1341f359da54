/*
 * Builds a scrollable level map from a Spine skeleton, puts one animated button on each "levelN"
 * bone, and sends touches either to a modal activeScreen or to map scrolling and button taps. The
 * constructor loads level data and progress before it creates the skeleton, bones and buttons,
 * because button states and the first scroll position depend on the unlocked level. Each update
 * applies the scroll velocity to the map bone, re-poses the skeleton, then moves the on-screen
 * buttons to their bones' world positions. Dragging feeds scrollVelocity through handleDrag, and a
 * release counts as a tap only if the drag stayed short.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * While this is non-null it takes all input, update and paint calls, and the map stops
     * scrolling and updating; being static, it is shared by every instance.
     */
    public static Screen activeScreen;
    /**
     * Animation names are turned into ids once; createLevelButtons turns them back into strings
     * for GUIObjectAnimated.create and uses the ids for setAnimationLooping.
     */
    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int clickedAnim = PlatformService.stringToId("clicked");
    public static final int idleCurrentLevelAnim = PlatformService.stringToId("idle_currentLevel");
    public static final int idleLockAnim = PlatformService.stringToId("idle_lock");
    public static final int bossAnim = PlatformService.stringToId("boss");
    public static final int bossLockAnim = PlatformService.stringToId("boss_lock");
    public static final int bossCurrentLevelAnim = PlatformService.stringToId("boss_currentLevel");

    public SpineSkeleton mapSkeleton; //map
    public CollisionSpine mapCollision;
    public Bone mapBone;
    public Bone extraBone;
    public Bone[] levelBones;
    public GUIObjectAnimated[] levelButtons;
    public Bone comingSoonBone; //coming soon

    /**
     * Checked only in pointerReleased, so presses and drags still register while this is set.
     */
    public boolean inputLocked;
    /**
     * Set by the dialog callback and acted on at the start of the next update, which tears down
     * the current view and restarts the app.
     */
    public boolean restartRequested;

    public GameFont font;
    public int levelCount;

    public int lastTouchY;
    /**
     * -999 means no pointer is captured; only the captured pointer drives scrolling, and
     * dragDistance adds up its movement so a drag can be told apart from a tap.
     */
    public int activeTouchId = -999;
    public float scrollVelocity = 0;
    public int dragDistance;

    /**
     * Lerp factor by which scrollMap pulls scrollVelocity toward zero each update; with a linear
     * lerp, 20 becomes 18 after one update.
     */
    public float scrollMaxStep = 0.1f;

    public Bitmap background;
    public GUIObjectAnimated backButton;
    /**
     * The background stays centred for any scale, because paintOverlay subtracts half the scaled
     * width and height.
     */
    public float bgScale = 1;
    public Bitmap header;
    // input is ignored until this reaches 10 paint frames
    public int introFrames;

    public ViewLevelSelect() {
        super("ViewLevelSelect");

        // Level data and saved progress must load before createLevelButtons, which reads the
        // unlocked level and the star counts.
        SoundManager.loadMinimalSounds();
        LevelInfo.loadLevels();
        LevelInfo.loadProgress();


        background = new Bitmap("Images/GUI/Carrom/viewLevelSelect/bg.png");
        BitmapCacher.loadCarromLevelSelect();
        BitmapCacher.initGameFont();

        // Fixes the number of bone lookups ("level1" to "level100") and the size of both arrays.
        levelCount = 100;

        // Order matters: loadBones needs mapSkeleton, and createLevelButtons needs levelBones and
        // may move the map skeleton so the current level is centred.
        createMapSkeleton();
        loadBones();
        createLevelButtons();
        font = Game.carromLevelSelectFont;
        MusicManager.playMusic();

        LevelInfo.prepareLevelSelect();
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/Carrom/buttons_skeleton", 1.3f);
        SpineSkeleton skeleton = new SpineSkeleton(null, skeletonResources);
        // Four animation slots: the back button reuses "back" and "backPress" for two slots each.
        String[] animationNames = new String[]{"back", "back", "backPress", "backPress"};
        backButton = GUIObjectAnimated.create(102, skeleton, (GameManager.screenWidth * .1f), GameManager.screenHeight * .95f, animationNames, this);
        header = new Bitmap("Images/GUI/Carrom/viewLevelSelect/header.png");
        // Presses and releases are ignored until paintOverlay has raised this to 10.
        introFrames = 0;
    }

    /**
     * Each end of the map is a stop: positive velocity is refused once level 1's bone is above 35%
     * of screen height plus the camera offset, and negative velocity once the last level's bone is
     * below 50% minus the offset. Velocity decays only while the map may move, so a blocked
     * velocity stays unchanged.
     */
    private void scrollMap() {
        if(scrollVelocity > 0 && levelBones[0].getWorldY() > GameManager.screenHeight * 0.35f+GameManager.cameraOffsetY) return;
        if(scrollVelocity < 0 && levelBones[99].getWorldY() < GameManager.screenHeight * 0.5f-GameManager.cameraOffsetY) return;
        // Moves only the local bone value; update calls mapSkeleton.update right after scrollMap,
        // and that recomputes the world positions the buttons follow.
        mapBone.setY(mapBone.getY() - scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollMaxStep);
    }

    /**
     * Bones are looked up by name, so a level with no matching bone gets a null entry;
     * createLevelButtons skips it and leaves that button null, which every button loop checks.
     */
    private void loadBones() {
        mapBone = mapSkeleton.skeleton.findBone("map");

        levelBones = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }

        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {

        // Clamped at 10 so it cannot grow without limit; reaching 10 unlocks input.
        if (++introFrames > 10) introFrames = 10;
        Bitmap.drawTransformed(g, background, (GameManager.screenWidth * 0.5f) - background.getWidth() * bgScale / 2, GameManager.screenHeight * 0.5f - background.getHeight() * bgScale / 2, 0, 0, 0, bgScale, bgScale);

        // Only buttons that update marked visible are drawn; update hides buttons whose bones are
        // off screen.
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                if (levelButtons[i].visible) {
                    levelButtons[i].paintWithFont(g, font);
                    // In debug or test builds each button's id is drawn at its position.
                    if (Debug.enabled || Game.isTestBuild)
                        Bitmap.font.drawString(g, "" + levelButtons[i].getId(), levelButtons[i].getX(), levelButtons[i].getY(), 1f);
                }
            }
        }

        // The map is drawn after the buttons, so it is layered above them; the header and back
        // button go over both.
        SpineSkeleton.drawAtOrigin(g, mapSkeleton.skeleton); //map is being rendered
        Bitmap.drawBitmap(g, header, 0, GameManager.cameraOffsetY + 0.0f); //header is being rendered
        backButton.paint(g);

        // The modal screen is painted last so it sits above everything else.
        if (activeScreen != null) activeScreen.paint(g);
    }

    @Override
    public void backKeyPressed() {
        // The back key follows the same path as releasing the back button.
        onGUIObjectReleased(backButton);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventLabel) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int nextTrackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

        // Only the pointer captured in pointerPressed scrolls; that capture already passed the
        // intro and activeScreen checks.
        if (activeTouchId == id) handleDrag(x, y);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Presses during the first 10 painted frames are dropped.
        if (introFrames < 10) return;
        if (activeScreen != null) {
            activeScreen.pointerPressed(id, x, y);
            return;
        }
        // Only the first finger is captured; a second press while one is held is ignored.
        if (activeTouchId == -999) {
            activeTouchId = id;
            lastTouchY = y;
            dragDistance = 0;
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (introFrames < 10) return;
        if (inputLocked) return;
        if (activeScreen != null) {
            activeScreen.pointerReleased(id, x, y);
            return;
        }
        // The back button gets the release first; if it handles it, the capture is cleared and no
        // level button sees the release.
        if (backButton.pointerReleased(x, y)) {
            activeTouchId = -999;
            return;
        }

        // A release from the captured pointer frees it, and if the drag went past 10 units it
        // counts as a scroll, so no button is released; releases from other pointers go on to the
        // buttons.
        if (activeTouchId == id) {
            activeTouchId = -999;
            if (dragDistance > 10) return;
        }

        // Releases at or above the bottom of the header (drawn at cameraOffsetY) don't reach level
        // buttons, so buttons scrolled behind the header can't be tapped.
        if (y > (GameManager.cameraOffsetY + header.getHeight())) {
            for (int i = 0; i < levelCount; i++) {
                GUIObjectAnimated button = levelButtons[i];
                if (button != null) button.pointerReleased(x, y);
            }
        }
        // A tap stops any remaining scroll momentum.
        scrollVelocity = 0;
    }

    @Override
    public void scrolled(int xDragAmount, int yDragAmount) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode, int unicode) {

    }

    @Override
    public void onMessageReceived(int keyCode, String keyName) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // currentView is cleared first so nothing else targets the view being torn down; then
        // tracked lists are disposed, the old view is deallocated and list tracking is turned off.
        // Exceptions are only logged, and the restart happens either way.
        if (restartRequested) {
            try {
                GameView prev = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (prev != null) {
                    prev.deallocate();
                }
                ListsToDisposeLists.enabled = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.restartApp();
        }

        // A modal screen freezes the map, its buttons and the back button.
        if (activeScreen != null) {
            activeScreen.update();
            return;
        }

        scrollMap();
        backButton.update();
        mapSkeleton.update(); //map updated for bone movement
        // Off-screen buttons are hidden and not updated; visible ones are snapped to their bone's
        // world position each frame, which is what makes them scroll with the map.
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                if (isBoneOnScreen(levelBones[i])) {
                    levelButtons[i].visible = true;
                    levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                    levelButtons[i].update();
                } else {
                    levelButtons[i].visible = false;
                }
            }
        }
    }

    @Override
    public void swiped(int xDragAmount, int yDragAmount) {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] textInputs) {
        // Only the first button of dialog 123 requests a restart; every other dialog result is
        // ignored.
        if (dialogId == 123 && buttonIndex == 0) {
            restartRequested = true;
        }
    }

    @Override
    public void deallocate() {
        // Shared caches and statics are cleared before this view's own references, so the view
        // cannot be painted or updated after this call.
        Bitmap.clearCache();
        releaseResources();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.resetStatics();

        //levelButtons
        if (levelButtons != null) {
            levelButtons = null;
        }


        font = null;

        if (backButton != null) backButton.deallocate();
        backButton = null;


        if (mapSkeleton != null) mapSkeleton.deallocate();
        mapSkeleton = null;

        if (mapCollision != null) mapCollision.releaseResources();
        mapCollision = null;

        mapBone = null;
        extraBone = null;
        levelBones = null;
        comingSoonBone = null;

        if (background != null) background.dispose();
        background = null;

        if (backButton != null) backButton.deallocate();
        backButton = null;

        if (header != null) header.dispose();
        header = null;


    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public int getConfigId() {
        return 1;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject obj) {

        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject obj) {
        if (obj == backButton) {
            Game.changeView(535);
            return false;
        }

        // A level is locked when its id is above the unlocked level, locking is on, and this is
        // not a test build; with unlocked level 7, tapping 8 shows the dialog and tapping 7 opens
        // the level.
        if ((obj.getId() > LevelInfo.getUnlockedLevel()) && Game.levelLockEnabled && !Game.isTestBuild) {
            PlatformService.showDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!", new String[]{"Ok"}, null,
                    new boolean[]{true});
            return false;
        }
        // Button ids start at 1 and the current level starts at 0: tapping button 8 sets level 7
        // and then switches to view 534.
        LevelInfo.setCurrentLevel(obj.getId() - 1);
        Game.changeView(534);
        return false;
    }

    public final boolean isBoneOnScreen(Bone bone) {
        // Keeps a band from -20% to 120% of screen height, so buttons just past the edges stay
        // active; with height 1000 that is -200 to 1200. The camera offset is not applied here.
        return bone.getWorldY() > -GameManager.screenHeight * 0.2 && bone.getWorldY() < (GameManager.screenHeight * 1.2f);
    }

    /**
     * The velocity moves half way toward the latest finger delta: from 0, a 20-pixel move gives 10
     * and a second 20-pixel move gives 15. dragDistance adds the absolute value, truncated to int
     * by the compound assignment.
     */
    public void handleDrag(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, 0.5f);
        lastTouchY = y;
        dragDistance += Math.abs(scrollVelocity);
    }

    public final void createMapSkeleton() {
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.carromLevelSelectSkeleton);
        // Centres the map horizontally at 80% of screen height plus the camera offset; the update
        // call computes world transforms so loadBones and createLevelButtons read valid bone
        // positions.
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * .5f, GameManager.screenHeight * .8f+GameManager.cameraOffsetY);
        mapCollision = new CollisionSpine(mapSkeleton.skeleton);
        mapSkeleton.update();
    }

    public final void createLevelButtons() {
        levelButtons = new GUIObjectAnimated[levelCount];

        // The unlocked level, numbered from 1 like buttonId.
        int leveL = LevelInfo.getUnlockedLevel();
        for (int i = 0; i < levelCount; i++) {
            if (levelBones[i] == null) continue;
            int buttonId = i + 1;
            // Each button gets its own skeleton built from the shared pallette data, so each
            // button has its own animations and attachments; all seven state animations are
            // registered.
            levelButtons[i] = GUIObjectAnimated.create(buttonId, new SpineSkeleton(this, BitmapCacher.palletteSkeleton), GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, new String[]{PlatformService.idToString(idleAnim), PlatformService.idToString(idleLockAnim), PlatformService.idToString(clickedAnim), PlatformService.idToString(idleCurrentLevelAnim), PlatformService.idToString(bossAnim), PlatformService.idToString(bossCurrentLevelAnim), PlatformService.idToString(bossLockAnim) }, this);
            levelButtons[i].value = buttonId;

            // Three states: current, completed (below the unlocked level) and locked (above it).
            // For every fifth level the boss variant is set after the regular animation.
            if (buttonId == leveL) {
                levelButtons[i].skeleton.setAnimationLooping(idleCurrentLevelAnim, true);
                if (buttonId % 5 == 0) {
                    levelButtons[i].skeleton.setAnimationLooping(bossCurrentLevelAnim, true);
                }
                levelButtons[i].skeleton.skeleton.getRootBone().w(0.1f);
                levelButtons[i].skeleton.skeleton.getRootBone().x(0.1f);
                // If the current level's bone is above 70% of screen height, the whole map shifts
                // by diff so that bone sits at mid-height; with height 1000 and the bone at 900,
                // diff is -400.
                if (levelBones[i].getWorldY() > GameManager.screenHeight * .7f) {
                    float y = mapSkeleton.skeleton.getY();
                    float diff = GameManager.screenHeight / 2 - levelBones[i].getWorldY();
                    mapSkeleton.skeleton.setPosition(GameManager.screenWidth * .5f, y + diff);
                }
            } else if (buttonId < leveL) {
                levelButtons[i].skeleton.setAnimationLooping(idleAnim, true);
                if (buttonId % 5 == 0) {
                    levelButtons[i].skeleton.setAnimationLooping(bossAnim, true);
                }
            } else {
                levelButtons[i].skeleton.setAnimationLooping(idleLockAnim, true);
                if (buttonId % 5 == 0) {
                    levelButtons[i].skeleton.setAnimationLooping(bossLockAnim, true);
                }
            }

            // A star count of n hides the first n blank placeholders and shows n star attachments;
            // 0 or any other value leaves the skeleton's default attachments.
            switch (LevelInfo.getStars(buttonId)) {
                case 1:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    break;
                case 2:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    break;
                case 3:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                    break;
            }

            // Initial placement only; update moves each button again every frame.
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].update();
        }
    }
}
