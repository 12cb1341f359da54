/*
 * Shows a quit-confirmation overlay on top of a running Ludo or Snakes and Ladders game and acts
 * on the player's choice. Whoever opens it should call setMode first, because onEnter reads mode
 * to choose which set of enter, exit and idle animations to play. Taps are mapped to collision box
 * names in pointerReleased, which either start a press animation or flip the music or sound
 * setting. The real action happens later, in onAnimationComplete, once the press animation
 * finishes. Each frame, update mirrors the two settings onto the skeleton, and onExit resets mode
 * to pvpMode and resumes sounds.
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
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenQuit extends Screen {

    /**
     * These five ids are all reassigned in onEnter, so the starting values only matter for the
     * enter animation the constructor begins.
     */
    public int enterId = PlatformService.stringToId("enter");

    public int exitId = PlatformService.stringToId("exit");

    public int idleId = PlatformService.stringToId("idle");

    public int yesPressId = PlatformService.stringToId("yesPress");

    public int noPressId = PlatformService.stringToId("noPress");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    // mode is reset to pvpMode whenever the screen is left
    public int playMode = 1;
    /**
     * mode is only ever compared against pvpMode, so playMode, or any value other than 2, takes
     * the watch or exit-screen branches.
     */
    public int pvpMode = 2;
    public int mode = pvpMode;

    public ScreenQuit(int viewID, GameView controller) {
        super(viewID, controller);
        this.screenName = "ScreenQuit";
        // The scale must be stored in the config map as a numeric String; a missing key or a
        // non-numeric value makes Float.parseFloat throw.
        SkeletonResources sr = new SkeletonResources("Images/GUI/quitScreen_skeleton",Float.parseFloat((String) BitmapCacher.configMap.get("quitScreenScale")));
        skeleton = new SpineSkeleton(this, sr);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.v(GameManager.screenWidth/2.0F,GameManager.screenHeight/2.0F);
        skeleton.setAnimationLooping(enterId,false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String collisionboxName = collision.getCollidingBoxName(x, y);

        // Yes and leave share one press animation, and the id check keeps repeated taps from
        // restarting it; the actual leave happens in onAnimationComplete.
        if (collisionboxName.equals("yes_box") || collisionboxName.equals("leave_box")) {
            if (skeleton.animationId != yesPressId) {
                skeleton.setAnimationLooping(yesPressId, false);
            }
        }
        // No and watch share the noPress animation; when it completes, the fallback branch of
        // onAnimationComplete closes the overlay.
        if (collisionboxName.equals("no_box") || collisionboxName.equals("watch_box")) {
            if (skeleton.animationId != noPressId) {
                skeleton.setAnimationLooping(noPressId, false);
            }
        }

        if ( collisionboxName.equals("music_box")){
            Game.playClickSound();
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());

            // Music is only refreshed straight away when the equipped board skin is "default";
            // with other skins the toggle just updates the profile flag.
            if(PlayerDataCarromGame.getEquippedBoardSkin().equals("default")){
                MusicManager.refreshMusic();
            }
        }
        if ( collisionboxName.equals("sound_box")){
            Game.playClickSound();
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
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
        skeleton.update();
        collision.update();

        // The icon attachments are set again on every frame from the profile flags, so they stay
        // in step with toggles made here or anywhere else.
        if (!PlayerProfile.isMusicEnabled()) {
            skeleton.skeleton.p("music", "musicPressed");
        } else {
            skeleton.skeleton.p("music", "music");
        }
        if (!PlayerProfile.isSoundEnabled()) {
            skeleton.skeleton.p("sound", "soundPressed");
        } else {
            skeleton.skeleton.p("sound", "sound");
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, String[] strings) {

    }

    /**
     * onEnter and onAnimationComplete read this value, so it must be set before the screen is
     * entered; onExit puts it back to pvpMode.
     */
    public void setMode(int i) {
        mode = i;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == enterId) {
            skeleton.setAnimationLooping(idleId, true);
        } else if (animationId == yesPressId) {
            if(gameView instanceof LudoGamePlayView){
                // An online match is left outright; any other mode switches the game view to its
                // own exitScreen instead.
                if (mode == pvpMode) {
                    ((LudoGamePlayView)gameView).leaveMatch();
                } else {
                    ((LudoGamePlayView)gameView).setCurrentScreen(((LudoGamePlayView)gameView).exitScreen, false);
                }
            }else if(gameView instanceof SnakesAndLaddersGamePlayView){
                if (mode == pvpMode) {
                    ((SnakesAndLaddersGamePlayView)gameView).leaveMatch();
                } else {
                    ((SnakesAndLaddersGamePlayView)gameView).setCurrentScreen(((SnakesAndLaddersGamePlayView)gameView).exitScreen, false);
                }
            }else{
                // Views that are neither Ludo nor Snakes and Ladders simply change to another view
                // once yes is confirmed.
                Game.changeView(508);
            }
        } else {
            // Any other completed animation, such as noPress, closes the overlay by clearing the
            // current screen.
            gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void onEnter() {
        // online matches use the leave/watch animation sets, other games the pass-and-play set
        if ((gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) ||
                (gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)) {
            // For example, an online Ludo game opened with setMode(playMode) plays enterWatch and
            // idleWatch, while the press animations stay the same in every branch.
            if (mode == pvpMode) {
                enterId = PlatformService.stringToId("enter");
                exitId = PlatformService.stringToId("exit");
                idleId = PlatformService.stringToId("idle");
                yesPressId = PlatformService.stringToId("yesPress");
                noPressId = PlatformService.stringToId("noPress");
            } else {
                enterId = PlatformService.stringToId("enterWatch");
                exitId = PlatformService.stringToId("exitWatch");
                idleId = PlatformService.stringToId("idleWatch");
                yesPressId = PlatformService.stringToId("yesPress");
                noPressId = PlatformService.stringToId("noPress");
            }
        } else {
            // Only the pass-and-play path stops sounds here, but onExit resumes them however the
            // screen was entered.
            SoundManager.stopAllSounds();
            enterId = PlatformService.stringToId("enterPnP");
            exitId = PlatformService.stringToId("exitPnP");
            idleId = PlatformService.stringToId("idlePnP");
            yesPressId = PlatformService.stringToId("yesPress");
            noPressId = PlatformService.stringToId("noPress");
        }
        // The enter animation is restarted on every entry, and its completion moves the skeleton
        // to the chosen idle id.
        skeleton.setAnimationLooping(enterId, false);
    }

    @Override
    public void onExit() {
        SoundManager.resumeAllSounds();
        mode = pvpMode;
    }

    @Override
    public void pointerMoved(int width, int height) {

    }

    public void onStop() {

    }

    public void onOrientationChanged(int screenOrientation) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    public void onStart() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The game is drawn first so the board stays visible under the overlay; for other view
        // types nothing is drawn underneath.
        if(gameView instanceof LudoGamePlayView){
            ((LudoGamePlayView)gameView).paintGame(polygonSpriteBatch);
        }else if(gameView instanceof SnakesAndLaddersGamePlayView){
            ((SnakesAndLaddersGamePlayView)gameView).paintGame(polygonSpriteBatch);
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

    }

    @Override
    public void deallocate() {

    }
}
