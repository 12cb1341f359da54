/*
 * Sets up and hosts a carrom match. On construction it fills the static settings array with
 * defaults on first use, fits the classic variant to whether the queen is enabled, and builds one
 * of four director types from settings[0]. After that, pointer presses, drags and releases, key
 * releases, back, pause, resume, frame updates, dialog results, screen pushes and HUD painting are
 * passed straight to that director. Two queries read the director's state for other code: a config
 * code taken from the bottom of its screen stack, and a mode label. The static instance is set
 * when the view is built and cleared on deallocation, which also releases shared graphics, sound
 * and collision state.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.admanager.AdManager;

public class ViewCarromGamePlay extends GameView {
    public int playerCount;
    /**
     * Director for the selected game mode; the view forwards its events to it
     **/
    public CarromDirector director;
    /**
     * Game Play Settings; index 0 holds the game mode
     **/
    public static final int[] settings = {0, 0, 0};
    /**
     * Static and public, so it is shared by every instance of this view.
     */
    public static AIData aiData;
    /**
     * Set by the constructor and set back to null in deallocate, so getInstance returns null once
     * the view has been torn down.
     */
    public static ViewCarromGamePlay instance;

    public ViewCarromGamePlay() {
        ListsToDisposeLists.enabled = true;
        super.name = "ViewCarromGamePlay";
        super.viewId = 534;
        instance = this;
        playerCount = 2;

        // settings is static, so its values outlive a single view; a first value of 0 means
        // nothing has been chosen yet, and the defaults are then mode 1 with 2 and 2 for the other
        // two slots.
        if (settings[0] == 0) {
            settings[0] = 1;
            settings[1] = 2;
            settings[2] = 2;
        }

        // With settings[2] at 2, a settings[1] of 2 or 3 becomes 2 (classic with the queen) once the
        // queen is enabled for the player, otherwise 3 (classic without the queen).
        if (settings[2] == 2 && (settings[1] == 2 || settings[1] == 3)) {
            settings[1] = PlayerDataCarromGame.isQueenEnabled() ? 2 : 3;
        }
        // A director is only created for the values 1, 2, 3 and 5; only the basic director gets
        // the other two settings.
        switch (settings[0]) {
            case 1:
                director = new CarromDirectorBasic(this, playerCount, settings[1], settings[2]);
                break;

            case 3:
                director = new CarromDirectorLuckyShot(this, playerCount);
                break;

            case 2:
                director = new CarromDirectorLevelBased(this);
                break;
            case 5:
                director = new CarromDirectorTutorial(this);
                break;
        }
        // The ad request comes after the director is built, at the end of construction.
        AdManager.showAd("middle");

    }

    public static ViewCarromGamePlay getInstance() {
        return instance;
    }

    @Override
    public void swiped(int keyCode, int keyChar) {

    }

    @Override
    public void pointerReleased(int pointerId, int SCREEN_X, int SCREEN_Y) {
        director.onPointerReleased(pointerId, SCREEN_X, SCREEN_Y);
    }

    @Override
    public void pointerDragged(int pointerId, int SCREEN_X, int SCREEN_Y) {
        director.onPointerDragged(pointerId, SCREEN_X, SCREEN_Y);
    }

    @Override
    public void pointerPressed(int pointerId, int SCREEN_X, int SCREEN_Y) {
        // Presses go to the director's onPointerPressedHandled, unlike drags and releases, which
        // go to the plain handlers.
        director.onPointerPressedHandled(pointerId, SCREEN_X, SCREEN_Y);
    }

    @Override
    public void keyPressed(int keyCode, int keyChar) {
    }

    @Override
    public void keyReleased(int keyCode, int keyChar) {
        // Only the release is forwarded, and only its keyCode; keyPressed does nothing.
        director.keyReleased(keyCode);
    }

    @Override
    public void onMessageReceived(int id, String message) {

    }

    @Override
    public void backKeyPressed() {
        director.onBackPressed();
    }

    @Override
    public void setCurrentScreen(Screen pushedScreen, boolean f) {
        // The boolean flag is ignored; every screen handed to the view goes onto the director's
        // screen stack.
        director.pushScreen(pushedScreen);
    }

    @Override
    public void pause() {
        director.onGamePaused();

    }

    @Override
    public void resume() {
        director.onResume();
    }

    @Override
    public void update() {
        director.update();
    }

    @Override
    public void onDialogResult(int type, int eventId, String[] eventValues) {
        director.onScreenInput(type, eventId, eventValues);
    }

    //Returns a code for the first screen in the director's stack, or -1 when none applies
    @Override
    public int getConfigId() {
        ArrayList<Screen> arr = director.screenStack;
        if (arr == null) return -1;
        int returnValue = -1;

        // An empty stack also gives -1. Example: if the first screen has id 404 or 438, the code
        // is 5 for any director except the lucky-shot one, which gets -1.
        if (arr.size() > 0) {
            switch (arr.get(0).screenId) {
                case 400:
                    returnValue = 3;
                    break;
                case 404:
                case 438:
                    if (director instanceof CarromDirectorLuckyShot) {
                        returnValue = -1;
                    } else {
                        returnValue = 5;
                    }
                    break;
                case 405:
                case 442:
                    if (director instanceof CarromDirectorLuckyShot) {
                        returnValue = -1;
                    } else {
                        returnValue = 6;
                    }
                    break;
                case 401:
                    returnValue = 4;
                    break;
                default:
                    returnValue = -1;
                    break;
            }
        }
        return returnValue;
    }

    /**
     * The checks use director.gameType with the values 1, 2, 3 and 5. For 1 they also use
     * gameMode and the static sessionMode. Example: gameType 1, gameMode 2, sessionMode
     * 3 gives "vsCPU". Any unmatched combination, including a sessionMode outside 1 to 3, gives
     * "NA".
     */
    public String getModeName() {
        if (director != null) {
            if (director.gameType == 1) {
                if (director.gameMode == 3 || director.gameMode == 2) {
                    // sessionMode is static on CarromDirector, so the label follows the current
                    // session even if it was set by another director.
                    if (CarromDirector.sessionMode == 3)
                        return "vsCPU";
                    else if (CarromDirector.sessionMode == 1)
                        return "PassNPlay";
                    else if (CarromDirector.sessionMode == 2)
                        return "OnlineBasic";
                } else if (director.gameMode == 1) {
                    // For gameMode 1 the session mode is not checked.
                    return "OnlineFreeStyle";
                }
            } else if (director.gameType == 2) return "SkillShot";
            else if (director.gameType == 3) return "LuckyShot";
            else if (director.gameType == 5) return "Tutorial";
        }

        return "NA";
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float x) {
        director.renderHud(polygonSpriteBatch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void deallocate() {
        // instance is cleared before the rest of the teardown, so nothing can reach this view
        // through getInstance while it is being released.
        instance = null;
        ConfettiGenerator.clear();
        director.deallocate();
        BitmapCacher.disposeAll();
        SoundManager.stopAllSounds();
        CollisionManager.deallocate();
        // Music is stopped and released only when Game.showTransition is true; otherwise it keeps
        // playing into the next view.
        if (Game.showTransition) {
            MusicManager.stopMusic();
            MusicManager.deallocate();
        }
    }
}
