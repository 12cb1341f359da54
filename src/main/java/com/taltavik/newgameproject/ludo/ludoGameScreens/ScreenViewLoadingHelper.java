/*
 * Shows a loading screen that runs a supplied Runnable over its first updates, then hands control
 * back to its view. The first update starts the platform loading thread, the second runs
 * loadAction and exits that thread, and the next picks the following screen. That is the menu's
 * firstLaunchScreen for a LudoMenuView when the player has no wins or losses and
 * RemoteConfigReader.showAllOptions is off, and null otherwise. Meanwhile paintOverlay draws a
 * centred background and a spinner skeleton whose hudBone is turned by the elapsed time.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenViewLoadingHelper extends Screen {

    public GameFont nameFont;
    public Bitmap background;
    public SpineSkeleton spinner;
    public Bone hudBone;

    public ScreenViewLoadingHelper(Runnable loadData, GameView view) {
        // The screen is registered with the fixed id 437.
        super(437, view);

        this.loadAction = loadData;
        screenName = "ScreenViewLoadingHelper";

        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
           e.printStackTrace();
        }

        // The shared loading skeleton must be loaded before the spinner is built from
        // BitmapCacher.loadingSkeleton.
        BitmapCacher.loadLoadingSkeleton();
        spinner = new SpineSkeleton(this, BitmapCacher.loadingSkeleton);
        spinner.setAnimationByNameLooping("idle", true);
        spinner.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        hudBone = spinner.skeleton.b("hudBone");
        spinner.update();
        spinner.update();

        // Read after the two updates and kept as the base value that paintOverlay offsets by the
        // elapsed time.
        initialRotation = hudBone.q();
    }

    public Runnable loadAction;

    public boolean loadingThreadStarted, loadingFinished;
    public boolean transitionDone = false;
    public final float initialRotation;

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        try {
            // Each step returns, so starting the thread, running the load and switching screens
            // happen on separate updates.
            if (!loadingThreadStarted) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingThreadStarted = true;
                return;
            } else if (!loadingFinished) {
                loadAction.run();
                loadingFinished = true;
                PlatformService.exitLoadingThread();
                return;
            }

        } catch (Exception ex) {

            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            ex.printStackTrace();
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.exitLoadingThread();
                }
            } else {
                PlatformService.exitLoadingThread();
            }

            return;
        }

        // Switches screens once; transitionDone is set even when the switch was already done.
        if (!transitionDone) {
            if (this.gameView instanceof LudoMenuView && PlayerDataCarromGame.getWins() == 0 && PlayerDataCarromGame.getLosses() == 0 && !RemoteConfigReader.showAllOptions) {
                this.gameView.setCurrentScreen(((LudoMenuView)this.gameView).firstLaunchScreen, false);
            } else {
                this.gameView.setCurrentScreen(null, false);
            }
        }

        transitionDone = true;
    }

    @Override
    public void onMessage(String key) {
        
    }

    @Override
    public void onDialogResult(int reward, int id, String[] options) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void releaseResources() {
        // The background exists only after initialize, so it is disposed only when it was created.
        if (this.background != null) {
            this.background.dispose();
        }
    }

    @Override
    public void pointerMoved(int width, int height) {

    }

    @Override
    public void initialize() {
        this.background = new Bitmap("Images/GUI/backgrounds/bg_gui.png");
    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch ex) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {

        // The background is centred on screen and drawn with rotation 0 and scale 1.
        Bitmap.drawTransformed(ex,background ,(GameManager.screenWidth/2f - background.getWidth()/2f), (GameManager.screenHeight/2f - background.getHeight()/2f), background.getWidth()/2f, background.getHeight()/2f, 0, 1, 1);

        // spins the hud bone with the elapsed time
        hudBone.s(hudBone.p(), initialRotation - GameGDX.elapsedTime);
        // The spinner is updated after the bone change so the new rotation shows in this frame's
        // draw.
        spinner.update();

        SpineSkeleton.drawAtOrigin(ex, spinner.skeleton);
    }

    @Override
    public void deallocate() {
    
    }

    public static float scaleFactor = 0.67f;

}
