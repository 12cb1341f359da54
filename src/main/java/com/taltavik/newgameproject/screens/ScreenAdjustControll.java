/*
 * Runs a controller-setup overlay over the gameplay world, driven by a Spine skeleton whose
 * bounding boxes act as three choices. A press on a box plays its click animation, and
 * onAnimationComplete acts when that animation ends. The two preset choices store
 * PlayerProfile.controllerType and save it, while the custom choice switches into binding mode,
 * where pointer events go to ControllerManager and the confirm and cancel buttons finish or reset
 * the layout. The static inPauseMenu flag picks the enter animation and decides whether leaving
 * goes back to the pause screen or plays the exit animation first.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAdjustControll extends Screen {

    /**
     * Shared by every instance and reassigned from BitmapCacher.pauseScreenSkeleton on each
     * initComponents call; resetStatics drops the reference without disposing it, while
     * disposeSkeletonResources disposes it first.
     */
    public static SkeletonResources skeletonResources;
    public GUIObject cancelButton;
    public GUIObject confirmButton;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Point buttonPosition;
    /**
     * True while the custom layout is being edited; it routes drags, presses and releases to
     * ControllerManager and makes paintOverlay draw the controller layout and cancel button
     * instead of the skeleton.
     */
    public boolean isBinding;
    /**
     * Re-entry guard for releaseResources; it is set for the length of the call and cleared at its
     * end, so a later call still runs.
     */
    public boolean isDisposing = false;

    /**
     * When true, entry plays enterFromPause and leaving returns to ViewGameplay.pauseScreen;
     * onExit clears it.
     */
    public static boolean inPauseMenu;
    public static boolean pendingReturn;

    public static void resetStatics() {
        inPauseMenu = pendingReturn = false;
        skeletonResources = null;
    }

    public static void disposeSkeletonResources() {
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
    }


    public ScreenAdjustControll(int screenID, GameView gameView) {
        super(screenID, gameView);
        initComponents();
    }


    /**
     * Called from the constructor and again by onEnter, so each entry gets new buttons, a new
     * SpineSkeleton and a new CollisionSpine built from the shared resources.
     */
    public void initComponents() {
        cancelButton = createCancelButton();
        confirmButton = createConfirmButton();
        BitmapCacher.loadPauseScreenAssets();
        skeletonResources = BitmapCacher.pauseScreenSkeleton;
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (isBinding) {
            ControllerManager.pointerDragged(id,x,y);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Confirm has three outcomes: in binding mode it ends editing; otherwise from the pause
        // menu it returns straight to the pause screen with ScreenPause.returnedFromSubScreen set;
        // otherwise it plays the exit animation, whose completion removes this screen.
        if (confirmButton.contains(x, y)){
            SoundManager.setSoundLooping(156, false);
            if (isBinding){
                isBinding=false;
                confirmButton.highlighted=false;
                ControllerManager.finishEditing();
            }else if (inPauseMenu) {
                ScreenPause.returnedFromSubScreen = true;
                ViewGameplay.setActiveScreen(ViewGameplay.pauseScreen);
            }else {
                skeleton.playAnimation(Constants.pauseAnimConstants.exit,1);
            }
        }

        // Because isBinding was cleared above when confirm ended editing, that same press falls
        // through to the skeleton hit test below. While binding, the return keeps presses away
        // from the skeleton boxes.
        if(isBinding){
            ControllerManager.pointerPressed(id,x,y);
            if (cancelButton.contains(x,y)){
                ControllerManager.resetLayout();
                SoundManager.setSoundLooping(157, false);
            }
            return;
        }

        // Box names are matched with contains, so any box whose name includes the text counts; the
        // action itself runs when the click animation completes.
        String bound = collision.getCollidingBoxName(x, y);
        if (bound.contains("button1Bound")) {
            skeleton.playAnimation(Constants.pauseAnimConstants.button1Click, 1);
        } else if (bound.contains("button2Bound")) {
            skeleton.playAnimation(Constants.pauseAnimConstants.button2Click, 1);
        }else if (bound.contains("customBound")){
            skeleton.playAnimation(Constants.pauseAnimConstants.customClick,1);
        }

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (isBinding){
            ControllerManager.pointerReleased(id,x,y);
        }
    }

    @Override
    public void onExit() {
        // Clearing both flags means the next entry takes the non-pause path unless inPauseMenu is
        // set again before it.
        inPauseMenu = pendingReturn = false;
    }

    @Override
    public void onEnter() {
        initComponents();
        if (inPauseMenu) {
            skeleton.playAnimation(Constants.pauseAnimConstants.enterFromPause, 1);
        } else {
            skeleton.playAnimation(Constants.pauseAnimConstants.enter, 1);
        }
        // The highlight marks binding mode, so a fresh entry clears it.
        confirmButton.highlighted=false;
        skeleton.update();
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    /**
     * Both buttons sit at 10% of screen height; on a 1920 by 1080 screen confirm is at (1728, 108)
     * and cancel at (192, 108).
     */
    public final GUIObject createConfirmButton() {
        return GUIObject.createButton(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.confirmButtonBitmap);
    }
    public final GUIObject createCancelButton() {
        return GUIObject.createButton(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.cancelButtonBitmap);
    }



    @Override
    public void releaseResources() {
        if(isDisposing){
            return;
        }

        isDisposing = true;

        // Each field is released only when non-null and then nulled, so a second call finds
        // nothing left to release.
        if (this.cancelButton != null) {
            this.cancelButton.deallocate();
        }
        this.cancelButton = null;

        if (this.confirmButton != null) {
            this.confirmButton.deallocate();
        }
        this.confirmButton = null;

        if (this.skeleton != null) {
            this.skeleton.dispose();
        }
        this.skeleton = null;

        if (this.collision != null) {
            this.collision.releaseResources();
        }
        this.collision = null;

        if (this.buttonPosition != null) {
            this.buttonPosition.releaseResources();
        }
        this.buttonPosition = null;

        super.releaseResources();
        isDisposing = false;
    }


    @Override
    public void deallocate() {
        // The resources disposed here are the static ones every instance shares.
        skeletonResources.dispose();
        cancelButton.deallocate();
        confirmButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onAnimationEvent(int index, float trackTime, String event) {

    }

    @Override
    public void onAnimationComplete(int index) {
        // An entry animation hands over to the looping idle animation; paintOverlay draws the
        // pointer hint only during idle.
        if (index == Constants.pauseAnimConstants.enter || index == Constants.pauseAnimConstants.enterFromPause) {
            skeleton.playAnimation(Constants.pauseAnimConstants.idle, -1);
        }
        if (index == Constants.pauseAnimConstants.exit) {
            // How the screen is removed depends on the current view: a view whose viewId is not
            // 500 is cast to GUIGameView and its screen cleared, otherwise ViewGameplay clears its
            // active screen.
            if (GameManager.currentView.viewId!=500) {
                ((GUIGameView) GameManager.currentView).setCurrentScreen(null, false);
            }else{
                ViewGameplay.setActiveScreen(null);
            }
        }else if (index == Constants.pauseAnimConstants.button1Click){
            // Preset choices: button1Click stores controllerType 3 and button2Click stores 2, each
            // saved before leaving by the same pause-menu rule as confirm.
            PlayerProfile.controllerType = 3;
            PlayerProfile.save();
            if (!inPauseMenu) {
                skeleton.playAnimation(Constants.pauseAnimConstants.exit, 1);
            } else {
                ScreenPause.returnedFromSubScreen = true;
                ViewGameplay.setActiveScreen(ViewGameplay.pauseScreen);
            }
        }else if (index == Constants.pauseAnimConstants.button2Click){
            PlayerProfile.controllerType = 2;
            PlayerProfile.save();
            if (GameManager.currentView != null && GameManager.currentView instanceof GUIGameView) {
            }
            if (!inPauseMenu) {
                skeleton.playAnimation(Constants.pauseAnimConstants.exit, 1);
            } else {
                ScreenPause.returnedFromSubScreen = true;
                ViewGameplay.setActiveScreen(ViewGameplay.pauseScreen);
            }
        }else if (index == Constants.pauseAnimConstants.customClick){
            // The custom choice enters binding mode; the three ControllerManager calls run in this
            // order before any pointer event is forwarded.
            isBinding = true;
            confirmButton.highlighted=true;
            ControllerManager.prepareForEditing();
            ControllerManager.showControls();
            ControllerManager.enableEditing();
        }

    }

    @Override
    public void onMessage(String data) {

    }

    @Override
    public void onDialogResult(int id, int buttonSelected, String[] buttons) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int value) {

    }
    @Override
    public void onBackPressed() {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gSB) {

        // Uses the same viewId 500 test as onAnimationComplete to decide whether the full-screen
        // overlay bitmap is drawn.
        if (GameManager.currentView.viewId!=500) {
            Bitmap.drawTransformed(gSB, BitmapCacher.overlayBitmap, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }

        if (!isBinding){
            SpineSkeleton.drawAtOrigin(gSB, skeleton.skeleton);

            // The hint is drawn at buttonPosition offset by -130 and -280, so it follows whichever
            // preset bone update picked.
            if (skeleton.animationId == Constants.pauseAnimConstants.idle){
                Bitmap.drawTransformed(gSB, BitmapCacher.pointerHintBitmap, (int)buttonPosition.x-130, (int)buttonPosition.y-280, 0, 0, 0, 1, 1);
            }

        }else{
            ControllerManager.paint(gSB);
            cancelButton.paint(gSB);
        }
        // Confirm is painted in both modes, after everything else.
        confirmButton.paint(gSB);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay world is painted beneath the overlay.
        ViewGameplay.getInstance().paintWorld(polygonSpriteBatch);
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();

        collision.update();


        // buttonPosition is rebuilt every frame from bone rcINRButton1 when controllerType is 3
        // and from rcINRButton2 otherwise, so a new controllerType moves the hint on the next
        // frame.
        if (PlayerProfile.controllerType == 3){
            buttonPosition = new Point(skeleton.skeleton.b("rcINRButton1").n(), skeleton.skeleton.b("rcINRButton1").o());
        }else{
            buttonPosition = new Point(skeleton.skeleton.b("rcINRButton2").n(), skeleton.skeleton.b("rcINRButton2").o());
        }

    }

    @Override
    public void resume() {

    }


}
