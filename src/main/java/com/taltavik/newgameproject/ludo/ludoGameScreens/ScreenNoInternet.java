/*
 * Shows a connection-lost overlay over the carrom board and either waits for the connection to
 * return or ends the game as a loss. setState chooses between a disconnected view with a 60-second
 * countdown and a notice view with a single OK button; it must be called before onEnter, which
 * starts the matching animation. In the disconnected state, update starts the home-press animation
 * when the countdown ends, or the exit animation once the 4-second reconnect delay has passed and
 * Game reports a connection. onAnimationComplete turns those animations into a counted loss with a
 * view change, or into resuming sounds and clearing the screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenNoInternet extends Screen {

    public static boolean isShowingNoInternet;
    /**
     * These values are not final, and the constructor's initial state of 1 matches
     * stateDisconnected only while they keep these values.
     */
    public static int stateDisconnected = 1;
    public static int stateNotice = 2;
    public static final int disconnectedEnterAnim = PlatformService.stringToId("disconnected_enter");
    public static final int disconnectedExitAnim = PlatformService.stringToId("disconnected_exit");
    public static final int disconnectedIdleAnim = PlatformService.stringToId("disconnected_idle");
    public static final int homePressId = PlatformService.stringToId("homePress");
    public static final int noticeEnterAnim = PlatformService.stringToId("notice_enter");
    public static final int noticeExitAnim = PlatformService.stringToId("notice_exit");
    public static final int noticeIdleAnim = PlatformService.stringToId("notice_idle");
    public static final int okPressId = PlatformService.stringToId("okPress");
    /**
     * Sixty-second countdown, started in onEnter for the disconnected state, after which the game
     * is forfeited.
     */
    public Timer disconnectTimer;
    /**
     * Started once in the constructor and never restarted here. After its 4 seconds the connection
     * check runs on every disconnected frame.
     */
    public Timer reconnectTimer;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public CarromDirector director;
    public Bone timerBone;
    public GameFont font;
    public int state;

    public ScreenNoInternet(int id, GameView parent, CarromDirector director) {
        super(id, parent);
        state = 1;
        disconnectTimer = new Timer(60.0f);
        reconnectTimer = new Timer(4.0f);

        screenName = "ScreenNoInternet";
        this.director = director;
        SkeletonResources resources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("internetDisconnect_skeleton")));
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.v(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.setAnimationLooping(disconnectedEnterAnim, false);

        timerBone = skeleton.skeleton.findBone("timer");
        font = Game.mediumFont;
        reconnectTimer.start();
        isShowingNoInternet = false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String button = collision.getCollidingBoxName(x, y);
        // One hit box serves both layouts: it acts as Home while disconnected and as OK in the
        // notice state. Both paths lead to the same loss in onAnimationComplete.
        if (button.equals("home_box")) {
            if (state == stateDisconnected) {
                if (skeleton.animationId != homePressId)
                    skeleton.setAnimationLooping(homePressId, false);
            } else {
                if (skeleton.animationId != okPressId)
                    skeleton.setAnimationLooping(okPressId, false);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        if (state == stateDisconnected) {
            // Stopping the timer also makes paint show "0". The home-press animation then runs as
            // if tapped, forfeiting the game.
            if (disconnectTimer.hasFinished()) {
                disconnectTimer.stop();
                if (skeleton.animationId != homePressId)
                    skeleton.setAnimationLooping(homePressId, false);
            }
            if (reconnectTimer.hasFinished() && Game.hasInternetConnection()) {
                if (skeleton.animationId != disconnectedExitAnim)
                    skeleton.setAnimationLooping(disconnectedExitAnim, false);
            }
        }
        skeleton.update();
        collision.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int id, int value, String[] args) {

    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == disconnectedEnterAnim) {
            skeleton.setAnimationLooping(disconnectedIdleAnim, true);
        } else if (id == noticeEnterAnim) {
            skeleton.setAnimationLooping(noticeIdleAnim, true);
        } else if (id == homePressId || id == okPressId) {
            // A timeout, a Home tap or an OK tap all count as a loss before changing to view 536.
            PlayerDataCarromGame.onCarromLoss();
            Game.changeView(536);
        } else if (id == disconnectedExitAnim) {
            // Sounds stopped in onEnter resume only on this reconnect path. The loss path changes
            // view instead.
            SoundManager.resumeAllSounds();
            gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void onEnter() {
        // Game audio stops while the overlay is shown, whichever state it opens in.
        SoundManager.stopAllSounds();
        if (state == stateDisconnected) {
            disconnectTimer.start();
            skeleton.setAnimationLooping(disconnectedEnterAnim, false);
        } else if (state == stateNotice) {
            skeleton.setAnimationLooping(noticeEnterAnim, false);
        }
        // The flag is true only between onEnter() and onExit(). The constructor clears it.
        isShowingNoInternet = true;
    }

    @Override
    public void onExit() {
        isShowingNoInternet = false;
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void keyPressed(int id) {

    }

    @Override
    public void keyReleased(int id) {

    }

    public void deactivate() {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        Bitmap background = director.board.background;
        // The board background is centred; for example a 1920-wide screen and a 1600-wide image
        // give an x of 160.
        Bitmap.drawBitmap(g, background, GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - director.board.background.getHeight() / 2.0f);
        SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
        if (state == stateDisconnected) {
            // Shows the whole seconds left while counting down, and "0" once the timer has been
            // stopped.
            if (disconnectTimer.isRunning()) {
                font.drawString(g, disconnectTimer.getRemainingSeconds() + "", timerBone.n(), timerBone.o(), timerBone.h());
            } else {
                font.drawString(g, "0", timerBone.n(), timerBone.o(), timerBone.h());
            }
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void deallocate() {

    }
}
