/*
 * Shows the pause overlay for level-based carrom and turns button taps into resume, restart, home,
 * music and sound actions. onEnter pauses the board and the audio and plays the enter animation;
 * onExit undoes both. Buttons react on release by starting a click animation. onAnimationComplete
 * then starts the exit animation, storing the chosen action in pendingAction and acting on it once
 * exit ends, or for home it first asks for confirmation in a dialog. Music and sound flags flip
 * only when their toggle animation completes, and update re-syncs both icons each frame. The
 * ChallengeBar receives the press, release, update and draw calls alongside the panel.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.ChallengeBar;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCarromPause extends Screen implements AdEventListener {
   /**
    * These ids are compared against completed animation ids, so they must match the animation
    * names in the pause skeleton.
    */
   public static final int enterId = PlatformService.stringToId("enter");
   public static final int exitId = PlatformService.stringToId("exit");
   public static final int homeClickId = PlatformService.stringToId("homeClick");
   public static final int resumeClickId = PlatformService.stringToId("resumeClick");
   public static final int restartClickId = PlatformService.stringToId("restartClick");
   public static final int pauseIdleId = PlatformService.stringToId("pauseScreenIdle");
   public static final int musicOffId = PlatformService.stringToId("music_off");
   public static final int musicOnId = PlatformService.stringToId("music_on");
   public static final int soundOffId = PlatformService.stringToId("sound_off");
   public static final int soundOnId = PlatformService.stringToId("sound_on");
   public final CarromDirectorLevelBased levelDirector;
   public SpineSkeleton skeleton;
   public CollisionSpine collision;
   /**
    * Holds resumeClickId, restartClickId or homeClickId until the exit animation completes. It
    * starts at 0, which handlePauseAction ignores.
    */
   public int pendingAction;
   public boolean isPaused;
   public ChallengeBar challengeBar;

   /**
    * The skeleton is centred but no animation is set until onEnter plays the enter animation.
    */
   public ScreenCarromPause(int id, GameView view, String name, SkeletonResources resources, CarromDirectorLevelBased levelDirector) {
      super(id, view, name);
      this.skeleton = new SpineSkeleton(this, resources);
      this.skeleton.skeleton.setX(GameManager.screenWidth / 2);
      this.skeleton.skeleton.setY(GameManager.screenHeight / 2);
      this.skeleton.update();
      this.collision = new CollisionSpine(this.skeleton.skeleton);
      this.levelDirector = levelDirector;
      this.challengeBar = new ChallengeBar();
   }

   @Override
   public void pause() {
   }

   @Override
   public void pointerDragged(int pointerId, int x, int y) {
   }

   @Override
   public void pointerPressed(int pointerId, int x, int y) {
      // Presses go only to the challenge bar, and the result of isActionTouched is not used here.
      // Panel buttons react on release.
      this.challengeBar.isActionTouched(x, y);
   }

   @Override
   public void pointerReleased(int pointerId, int x, int y) {
      // Each box only starts an animation, and the stored setting changes in onAnimationComplete.
      // Turning music on starts playback at once, while turning it off waits for the animation to
      // end.
      CollisionSpine collision = this.collision;
      float touchX = (float)x;
      float touchY = (float)y;
      String boxName = collision.getCollidingBoxName(touchX, touchY);
      if (boxName.equals("music_box")) {
         if (PlayerProfile.isMusicEnabled()) {
            this.skeleton.playAnimation(musicOffId, 1);
         } else {
            this.skeleton.playAnimation(musicOnId, 1);
            MusicManager.playMusic();
         }
      } else if (boxName.equals("sound_box")) {
         if (PlayerProfile.isSoundEnabled()) {
            this.skeleton.playAnimation(soundOffId, 1);
         } else {
            this.skeleton.playAnimation(soundOnId, 1);
         }
      } else if (boxName.equals("next_box")) {
         this.skeleton.setAnimationLooping(resumeClickId, false);
      } else if (boxName.equals("retry_box")) {
         this.skeleton.setAnimationLooping(restartClickId, false);
      } else if (boxName.equals("home_box")) {
         this.skeleton.setAnimationLooping(homeClickId, false);
      }

      // The challenge bar receives the release even when a panel button box was hit, as long as
      // the bar is showing.
      if (this.challengeBar.isShowing()) {
         this.challengeBar.handleTouch(touchX, touchY);
      }

   }

   @Override
   public void resume() {
   }

   @Override
   public void update() {
      this.skeleton.skeleton.setX(GameManager.screenWidth / 2);
      this.skeleton.skeleton.setY(GameManager.screenHeight / 2);
      this.skeleton.update();
      this.collision.update();
      this.challengeBar.update();
      this.refreshSoundIcon();
      this.refreshMusicIcon();
   }

   @Override
   public void onMessage(String text) {
   }

   /**
    * Button 0 of dialog 1 (the "Yes" of this screen's quit dialog) or of dialog 3 stores the
    * action and plays exit. Any other button leaves the panel idle.
    */
   @Override
   public void onDialogResult(int dialogId, int buttonIndex, String[] values) {
      if (dialogId == 1) {
         if (buttonIndex == 0) {
            this.pendingAction = homeClickId;
            this.skeleton.setAnimationLooping(exitId, false);
         }
      } else if (dialogId == 3 && buttonIndex == 0) {
         this.pendingAction = restartClickId;
         this.skeleton.setAnimationLooping(exitId, false);
      }

   }

   /**
    * Resume clears the current screen, while restart and home change view through Game.changeView.
    * Any other value, such as the initial 0, does nothing.
    */
   public final void handlePauseAction(int action) {
      if (action == resumeClickId) {
         gameView.setCurrentScreen(null, false);
      } else if (action == restartClickId) {
         Game.changeView(534);
      } else if (action == homeClickId) {
         Game.changeView(535);
      }

   }

   /**
    * Called every update, so the icon follows the profile flag even when the flag changes outside
    * this screen.
    */
   public void refreshMusicIcon() {
      if (PlayerProfile.isMusicEnabled()) {
         this.skeleton.skeleton.setAttachment("music", "MUSIC");
      } else {
         this.skeleton.skeleton.setAttachment("music", "MUSIC_off");
      }

   }

   public void refreshSoundIcon() {
      if (PlayerProfile.isSoundEnabled()) {
         this.skeleton.skeleton.setAttachment("sound", "SOUND");
      } else {
         this.skeleton.skeleton.setAttachment("sound", "SOUND_off");
      }

   }

   @Override
   public void onAdShown() {
   }

   @Override
   public void deallocate() {
      SpineSkeleton spineSkeleton = this.skeleton;
      if (spineSkeleton != null) {
         spineSkeleton.deallocate();
      }

      this.skeleton = null;
      ChallengeBar bar = this.challengeBar;
      if (bar != null) {
         bar.deallocate();
      }

      this.challengeBar = null;
   }

   @Override
   public void onAdClosed() {
   }

   @Override
   public void onAdFailed() {
   }

   @Override
   public void onAdRewarded() {
   }

   /**
    * Enter leads into the looping idle animation. Resume and restart clicks store themselves and
    * play exit, while a home click opens the quit dialog and returns to idle, so exit runs only
    * after "Yes". Toggle animations flip the stored flag and then act on its new value; for
    * example music going from off to on calls playMusic.
    */
   @Override
   public void onAnimationComplete(int animationId) {
      if (animationId == enterId) {
         this.skeleton.setAnimationLooping(pauseIdleId, true);
      } else {
         int exit = exitId;
         if (animationId == exit) {
            this.handlePauseAction(this.pendingAction);
         } else if (animationId == resumeClickId) {
            this.pendingAction = animationId;
            this.skeleton.setAnimationLooping(exit, false);
         } else if (animationId == restartClickId) {
            this.pendingAction = animationId;
            this.skeleton.setAnimationLooping(exit, false);
         } else if (animationId == homeClickId) {
            PlatformService.showDialog(1, "Quit?", "Are you sure you want to Quit?", new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            this.skeleton.setAnimationLooping(pauseIdleId, true);
         } else if (animationId != musicOffId && animationId != musicOnId) {
            if (animationId == soundOffId || animationId == soundOnId) {
               PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
               this.refreshSoundIcon();
               SoundManager.pauseAllSounds();
               this.skeleton.setAnimationLooping(pauseIdleId, true);
            }
         } else {
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            this.refreshMusicIcon();
            if (PlayerProfile.isMusicEnabled()) {
               MusicManager.playMusic();
            } else {
               MusicManager.stopMusic();
            }

            this.skeleton.setAnimationLooping(pauseIdleId, true);
         }
      }

   }

   @Override
   public void onEnter() {
      // Setting the board's paused flag and silencing audio happen before the enter animation
      // starts, so nothing plays behind the panel.
      this.levelDirector.board.paused = true;
      MusicManager.pauseMusic();
      SoundManager.stopAllSounds();
      this.skeleton.setAnimationLooping(enterId, false);
      this.skeleton.update();
      this.skeleton.update();
   }

   @Override
   public void onExit() {
      // This undoes onEnter: the board resumes, and music and sounds are resumed.
      this.levelDirector.board.paused = false;
      MusicManager.playMusic();
      SoundManager.resumeAllSounds();
   }

   @Override
   public void pointerMoved(int width, int height) {
   }

   @Override
   public void releaseResources() {
   }

   @Override
   public void keyPressed(int keyCode) {
   }

   @Override
   public void keyReleased(int keyCode) {
   }

   @Override
   public void onBackPressed() {
      // The back key acts like resume, but through the guarded exit path.
      this.playExitAnimation();
   }

   @Override
   public void paint(PolygonSpriteBatch batch) {
      // The fill reaches 500 beyond each edge of screenWidth by screenHeight, so it covers the
      // whole area behind the panel.
      Bitmap.fillRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
      SpineSkeleton.drawAtOrigin(batch, this.skeleton.skeleton);
      this.collision.paint(batch, Point.ZERO);
      // The challenge bar is drawn after the panel, so it appears over it.
      this.challengeBar.draw(batch);
   }

   @Override
   public void paintOverlay(PolygonSpriteBatch batch) {
   }

   private void playExitAnimation() {
      // While exit is already the current animation, repeated back presses neither restart it nor
      // overwrite the stored action, for example a confirmed home action stays pending.
      if (this.skeleton.animationId != exitId) {
         this.pendingAction = resumeClickId;
         this.skeleton.setAnimationLooping(exitId, false);
      }

   }
}
