/*
 * Shows a quit confirmation panel over a carrom match, drawn and hit-tested through one Spine
 * skeleton. Taps on named collision boxes play press animations or toggle music and sound. A
 * choice is committed only through animation callbacks. When a press animation ends,
 * onAnimationComplete stores which one ended and plays the exit animation. When the exit animation
 * ends, that stored choice either records a loss and changes the view, or clears the game view's
 * current screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.carrom.CarromDirectorBasic;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCarromQuit extends Screen {
    public CarromDirectorBasic director;
    public SpineSkeleton skeleton;
    public com.taltavik.gamemanager.collisions.CollisionSpine collision;

    /**
     * Animation names are turned into int ids once per instance, so they can be compared with
     * skeleton.animationId and with the ids passed to onAnimationComplete.
     */
    public int enterAnimation = PlatformService.stringToId("enter");
    public int exitAnimation = PlatformService.stringToId("exit");
    public int idleAnimation = PlatformService.stringToId("idle");
    public int yesPressAnimation = PlatformService.stringToId("yesPress");
    public int noPressAnimation = PlatformService.stringToId("noPress");

    /**
     * Set only when a press animation finishes, and read only when the exit animation finishes; it
     * stays zero until the first press completes.
     */
    public int selectedButton;

    public ScreenCarromQuit(int id, GameView v, CarromDirectorBasic director) {
        super(id, v);

        this.director = director;

        screenName = "ScreenQuit";

        String skeletonPath = "Images/GUI/Carrom/quitScreen_skeleton";
        // The config value must be a numeric string: a missing key makes parseFloat throw a
        // NullPointerException, and malformed text throws a NumberFormatException, so the screen
        // is never built.
        float quitScale= Float.parseFloat((String) BitmapCacher.configMap.get("quitScreenScale"));

        SkeletonResources skeletonResources = new SkeletonResources(skeletonPath, quitScale);
        skeleton = new SpineSkeleton(this, skeletonResources);

        collision = new CollisionSpine(skeleton.skeleton);

        //setting the Position
        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight /2.0f);
        // onEnter sets this same enter animation again each time the screen is shown.
        skeleton.setAnimationLooping(enterAnimation,false);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

        String pressedBox = collision.getCollidingBoxName(x,y);

        // Two box names lead to each press animation. The animationId guard stops a repeated tap
        // from restarting a press already playing, which would push back its completion callback.
        if(pressedBox.equals("yes_box") || pressedBox.equals("leave_box") ){
            if(skeleton.animationId !=yesPressAnimation)
                skeleton.setAnimationLooping(yesPressAnimation,false);
        }

        if(pressedBox.equals("no_box") || pressedBox.equals("watch_box") ){
             if(skeleton.animationId != noPressAnimation)
                 skeleton.setAnimationLooping(noPressAnimation,false);
        }

        if(pressedBox.equals("music_box")){
            Game.playClickSound();
            // The music flag flips at once, but MusicManager is refreshed only while the equipped
            // board skin is "default".
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            if(PlayerDataCarromGame.getEquippedBoardSkin().equals("default"))
                MusicManager.refreshMusic();
        }
        if(pressedBox.equals("sound_box")){
            Game.playClickSound();
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {
        // Afterwards skeleton is null, so update, paint and onEnter must not run on this instance
        // again.
        if(skeleton != null)
            skeleton.deallocate();
        skeleton = null;

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void pointerMoved(int deviceRotation, int deviceAcceleration) {

    }

    @Override
    public void onDialogResult(int command, int tokenId, String[] data) {

    }

    @Override
    public void onExit() {
        SoundManager.resumeAllSounds();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onAnimationComplete(int endedID) {
        // Chain: enter then looping idle; a press animation then exit; exit then act on the stored
        // choice.
        if(endedID == enterAnimation) {
            skeleton.setAnimationLooping(idleAnimation,true);
        }else if(endedID == yesPressAnimation){
            selectedButton = yesPressAnimation;
            skeleton.setAnimationLooping(exitAnimation,false);
        }else if( endedID == noPressAnimation){
            selectedButton = noPressAnimation;
            skeleton.setAnimationLooping(exitAnimation,false);
        }else if(endedID == exitAnimation){
            // If selectedButton matches neither press id, the end of exit does nothing and the
            // panel stays.
            if(selectedButton == yesPressAnimation){
                PlayerDataCarromGame.onCarromLoss();
                Game.changeView(535);
            }else if(selectedButton == noPressAnimation)
                gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void onEnter() {
        skeleton.setAnimationLooping(enterAnimation,false);
        // Two immediate updates advance the freshly set enter animation before the next paint.
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void paint(PolygonSpriteBatch ex) {
        SpineSkeleton.drawAtOrigin(ex,skeleton.skeleton);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {

    }
}
