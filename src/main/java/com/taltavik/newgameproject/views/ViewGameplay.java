package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.menu.PlainGameView;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.platform.PlatformService;

import org.json.JSONObject;

/**
 * The gameplay view of another version of the game; nothing on the carrom menu leads here. Its
 * statics are read elsewhere: the screen shown on top of the gameplay, and the slow motion that
 * skeleton events request.
 */
public class ViewGameplay extends PlainGameView {
    public static Screen currentScreen;
    public static float slowMotionScale = 1f;
    public static float slowMotionDuration = 0f;
    /**
     * Time (ms) at which the requested slow motion starts.
     */
    public static long slowMotionStartTime = 0;
    /**
     * The cinematic playing over the gameplay; null when none.
     */
    public static Cinematic cinematic;

    public static ViewGameplay instance;
    /**
     * The screens of the gameplay, built by the loading screen.
     */
    public static Screen pauseScreen;
    public static Screen gameOverScreen;
    public static Screen levelClearScreen;
    public static Screen fadeOutScreen;
    public static Screen bossFightScreen;
    public static Screen resetScreen;
    /**
     * The loading screen hands over to this one when the load is done.
     */
    public static Screen decorationAnimScreen;
    public static PlayerManager playerManager = new PlayerManager();
    /**
     * The level's camera settings; null = the camera does not follow.
     */
    public static JSONObject cameraSettings;

    public static ViewGameplay getInstance() {
        return instance;
    }

    /*
     * The gameplay's load steps, run in this order by the loading screen.
     */
    public static void loadGameConfig(int first, int second, int third) {
        // The gameplay config files and what the three numbers select exist nowhere in this program.
    }

    public static void loadAdditionalConfig() {
        // Which further config the gameplay reads exists nowhere in this program.
    }

    public static void loadAssets() {
        // The gameplay view's own asset list exists nowhere in this program.
    }

    public static void initGameplay() {
        // How the gameplay builds its level and players is told nowhere in this program.
    }

    public static void finalizeSetup() {
        // What the gameplay sets up last is told nowhere in this program.
    }

    /**
     * Puts screen on top of the gameplay (null = none): the shown one exits, the new one enters.
     */
    public static void setActiveScreen(Screen screen) {
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        currentScreen = screen;
        if (screen != null) {
            screen.onEnter();
        }
    }

    /**
     * The player let the save-me offer go (back pressed or its time ran out): the game is over.
     */
    public void skipSaveMe() {
        setActiveScreen(gameOverScreen);
    }

    /**
     * Brings the players back after a save: the screen on top closes and every player shows
     * again, at position when one is given.
     */
    public static void respawnPlayer(Point position) {
        setActiveScreen(null);
        for (GameObject player : playerManager.getPlayers()) {
            if (position != null) {
                player.position.set(position.x, position.y);
            }
            player.hide = false;
        }
    }

    /**
     * Draws the gameplay world, for a screen shown over it.
     */
    public void paintWorld(PolygonSpriteBatch batch) {
        paint(batch, 1f);
    }

    public static void setCinematic(Cinematic playing) {
        cinematic = playing;
    }

    /**
     * Slows time to scale for duration seconds, starting after delay seconds.
     */
    public static void startSlowMotion(float scale, float duration, float delay) {
        slowMotionScale = scale;
        slowMotionDuration = duration;
        slowMotionStartTime = PlatformService.currentTimeMillis() + (long) (delay * 1000);
    }

    public ViewGameplay() {
        super("ViewGameplay");
        instance = this;
    }

    /**
     * One gameplay step, run while a screen such as the boss fight is on top.
     */
    public void updateGameplay() {
        update();
    }

    public void releaseView() {
        deallocate();
    }
}
