/*
 * Game-mode page of the carrom menu, built on one Spine skeleton whose hit boxes stand for pass
 * and play, vs computer, play online and skill shots. A tap only starts the matching "pressed"
 * animation. The real action happens in onAnimationComplete, which writes three values into
 * ViewCarromGamePlay.settings and changes the view. Until skillShotsClicked is set, either from
 * storage or by offline mode, the skill-shots tutorial loops and only its box answers taps. Each
 * frame, update moves the top and bottom bones by the camera offset and, on timer ticks, swaps
 * between the play-online and vs-computer tutorials depending on the connection state.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.carrom.CarromSessionData;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ScreenChooseGameMode extends CarromMenuTabScreen {
    public static final int ANIM_IDLE = PlatformService.stringToId("idle");
    public static final int ANIM_PLAY_ONLINE_TUTORIAL = PlatformService.stringToId("playOnline_tutorial");
    public static final int ANIM_SKILL_SHOTS_TUTORIAL = PlatformService.stringToId("skillShots_tutorial");
    public static final int ANIM_VS_COMPUTER_TUTORIAL = PlatformService.stringToId("vsComputer_tutorial");
    public static final int ANIM_PASS_AND_PLAY_PRESSED = PlatformService.stringToId("passandPlay_pressed");
    public static final int ANIM_PLAY_ONLINE_PRESSED = PlatformService.stringToId("playOnline_pressed");
    public static final int ANIM_SKILL_SHOTS_PRESSED = PlatformService.stringToId("skillShots_pressed");
    public static final int ANIM_VS_COMPUTER_PRESSED = PlatformService.stringToId("vsComputer_pressed");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * update offsets the bones from these stored values rather than from their current positions,
     * so the camera shift does not build up from frame to frame.
     */
    public float topBaseY;
    public float bottomBaseY;
    public Bone topBone;
    public Bone bottomBone;
    public Timer delayTimer;
    /**
     * Unlocks the full menu; while it is false, only the skill-shots box responds.
     */
    public boolean skillShotsClicked = false;

    public ScreenChooseGameMode(int id, GameView parentView) {
        super(id, parentView, "ScreenChooseGameMode");

        skeleton = new SpineSkeleton(this, BitmapCacher.mainScreenSkeleton);
        // Half the screen width plus getOffsetX is passed here and again in every update, so the
        // page follows changes in offset.
        skeleton.skeleton.z(GameManager.screenWidth / 2 + getOffsetX());
        skeleton.skeleton.A(GameManager.screenHeight / 2);

        // parseBoolean gives true only for the stored text "true", in any case. Anything else,
        // including the default "false", keeps the tutorial.
        skillShotsClicked = Boolean.parseBoolean(Storage.getString("SKILL_SHOTS_CLICKED", "false"));
        // Offline mode always skips the tutorial and unlocks the menu.
        if (Game.isOfflineMode) skillShotsClicked = true;

        if (!skillShotsClicked) {
            skeleton.setAnimationLooping(ANIM_SKILL_SHOTS_TUTORIAL, true);
        } else {
            skeleton.setAnimationLooping(ANIM_IDLE, true);
        }

        skeleton.update();
        // Both updates run before the bone values and collision boxes are read below.
        skeleton.update();

        collision = new CollisionSpine(skeleton.skeleton);
        topBone = skeleton.skeleton.b("top");
        bottomBone = skeleton.skeleton.b("bottom");
        // Base values are read once from the bones. update shifts them by cameraOffsetY in
        // opposite directions. Example: base 100 and offset 20 give 80 for top and 120 for bottom.
        topBaseY = topBone.q();
        bottomBaseY = bottomBone.q();

        // One-second timer that drives the tutorial swap check in update.
        delayTimer = new Timer(1.0f);
        delayTimer.start();
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (!skillShotsClicked) {
            // Locked: a tap counts only while the tutorial animation plays and only when it lands
            // on the skill-shots box.
            if (skeleton.animationId == ANIM_SKILL_SHOTS_TUTORIAL) {
                String collisionString = this.collision.getCollidingBoxName(x, y);
                if (collisionString.equals("skillshots_box")) {
                    skeleton.setAnimationLooping(ANIM_SKILL_SHOTS_PRESSED, false);
                }
            }
        } else {
            // Unlocked: the current animation is not checked, so a new tap replaces a pressed
            // animation that is still playing.
            String collisionString = this.collision.getCollidingBoxName(x, y);
            if (collisionString.equals("pass&play_box")) {
                skeleton.setAnimationLooping(ANIM_PASS_AND_PLAY_PRESSED, false);
            } else if (collisionString.equals("vscomputer_box")) {
                skeleton.setAnimationLooping(ANIM_VS_COMPUTER_PRESSED, false);
            } else if (collisionString.equals("playonline_box")) {
                skeleton.setAnimationLooping(ANIM_PLAY_ONLINE_PRESSED, false);
            } else if (collisionString.equals("skillshots_box")) {
                skeleton.setAnimationLooping(ANIM_SKILL_SHOTS_PRESSED, false);
            }

        }

    }

    @Override
    public void resume() {

    }

    public float getOffsetX() {
        // Example: ratio 0.5 with screenWidth 1280 gives an offset of 640.
        return offset * GameManager.screenWidth;
    }

    @Override
    public void update() {
        topBone.A(topBaseY - GameManager.cameraOffsetY);
        bottomBone.A(bottomBaseY + GameManager.cameraOffsetY);

        skeleton.skeleton.z(GameManager.screenWidth / 2 + getOffsetX());
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        skeleton.update();
        this.collision.update();

        // The swap is checked only on ticks the timer reports, not every frame.
        if (delayTimer.update()) {
            // Only the play-online and vs-computer tutorials are swapped; other animations are
            // left alone. Example: with no connection, a looping play-online tutorial becomes the
            // vs-computer one at the next tick.
            if (skeleton.animationId == ANIM_PLAY_ONLINE_TUTORIAL || skeleton.animationId == ANIM_VS_COMPUTER_TUTORIAL) {
                if (Game.hasInternetConnection()) {
                    if (skeleton.animationId == ANIM_VS_COMPUTER_TUTORIAL) {
                        skeleton.setAnimationLooping(ANIM_PLAY_ONLINE_TUTORIAL, true);
                    }
                } else {
                    if (skeleton.animationId == ANIM_PLAY_ONLINE_TUTORIAL) {
                        skeleton.setAnimationLooping(ANIM_VS_COMPUTER_TUTORIAL, true);
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(String event) {

    }

    @Override
    public void onDialogResult(int aX, int aY, String[] tokens) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int id, int pressure) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int keyCode2) {

    }

    @Override
    public void keyReleased(int keyCode2) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void deallocate() {
        if (this.skeleton != null) this.skeleton.deallocate();
        this.skeleton = null;
        // After this the skeleton is null, so update and paint must not run again.
        gameView = null;
    }

    @Override
    public void onAnimationComplete(int eventID) {
        // The base class handles the event first.
        super.onAnimationComplete(eventID);

        if (eventID == ANIM_PLAY_ONLINE_PRESSED) {
            // The connection is checked when the animation ends, not at tap time. Without a
            // connection, the menu returns to idle and shows a message.
            if (Game.hasInternetConnection()) {
                // Play online leaves CarromSessionData.currentLocation as it is, while the other
                // modes clear it.
                ViewCarromGamePlay.settings[0] = 1;
                ViewCarromGamePlay.settings[1] = 2;
                ViewCarromGamePlay.settings[2] = 2;
                Game.changeView(536);
                // The skeleton is reset to idle after changeView, so the page shows idle if it is
                // shown again.
                skeleton.setAnimationLooping(ANIM_IDLE, true);
            } else {
                skeleton.setAnimationLooping(ANIM_IDLE, true);
                PlatformService.showMessage("No internet", "Please connect to the internet");
            }

        } else if (eventID == ANIM_VS_COMPUTER_PRESSED) {
            // Vs computer and pass and play differ only in settings[2], 3 versus 1, and both go to
            // view 534.
            skeleton.setAnimationLooping(ANIM_IDLE, true);
            CarromSessionData.currentLocation = null;
            ViewCarromGamePlay.settings[0] = 1;
            ViewCarromGamePlay.settings[1] = 2;
            ViewCarromGamePlay.settings[2] = 3;
            Game.changeView(534);
        } else if (eventID == ANIM_PASS_AND_PLAY_PRESSED) {
            skeleton.setAnimationLooping(ANIM_IDLE, true);
            CarromSessionData.currentLocation = null;
            ViewCarromGamePlay.settings[0] = 1;
            ViewCarromGamePlay.settings[1] = 2;
            ViewCarromGamePlay.settings[2] = 1;
            Game.changeView(534);
        } else if (eventID == ANIM_SKILL_SHOTS_PRESSED) {
            // Before the tutorial is done, skill shots opens view 534 with settings 5, 0, 0 and
            // returns at once, leaving the pressed animation in place instead of going back to
            // idle.
            if (!PlayerDataCarromGame.tutorialDone) {
                CarromSessionData.currentLocation = null;
                ViewCarromGamePlay.settings[0] = 5;
                ViewCarromGamePlay.settings[1] = 0;
                ViewCarromGamePlay.settings[2] = 0;
                Game.changeView(534);
                return;
            }
            // With the menu unlocked, skill shots opens view 505. Otherwise the levels are
            // reloaded and play starts directly in view 534.
            if (skillShotsClicked) {
                skeleton.setAnimationLooping(ANIM_IDLE, true);
                CarromSessionData.currentLocation = null;
                ViewCarromGamePlay.settings[0] = 2;
                ViewCarromGamePlay.settings[1] = 0;
                ViewCarromGamePlay.settings[2] = 0;
                Game.changeView(505);

            } else {
                LevelInfo.loadProgress();
                LevelInfo.loadLevels();
                // Selects one below the unlocked level; for example, an unlocked level of 3 passes
                // 2.
                LevelInfo.setCurrentLevel(LevelInfo.getUnlockedLevel() - 1);
                skeleton.setAnimationLooping(ANIM_IDLE, true);
                CarromSessionData.currentLocation = null;
                ViewCarromGamePlay.settings[0] = 2;
                ViewCarromGamePlay.settings[1] = 0;
                ViewCarromGamePlay.settings[2] = 0;
                Game.changeView(534);
            }

        }
    }

    /**
     * True while a mode tutorial (the pointing hand) is shown; the menu then sends every touch to
     * this page.
     */
    public boolean isPopupShowing() {
        int anim = skeleton.animationId;
        return anim == ANIM_SKILL_SHOTS_TUTORIAL || anim == ANIM_PLAY_ONLINE_TUTORIAL || anim == ANIM_VS_COMPUTER_TUTORIAL;
    }

    public boolean isSkillShotsLocked() {
        // The inverse of skillShotsClicked, so it is true while the skill-shots tutorial gating is
        // active.
        return !skillShotsClicked;
    }
}
