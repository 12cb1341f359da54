/*
 * Shows a player's status badge as a Spine animation that plays an enter clip at the middle of the
 * screen, slides to its bone, then plays an idle clip. Each update moves the icon, advances the
 * skeleton and re-requests the player's current status while the player's showStatus flag is set.
 * The skeleton's completion callbacks chain enter into idle, count idle loops and, once the idle
 * clip has run out its loops, report a finished player to the shared game view. That report can
 * open the quit screen or the result screen.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GamePlayStatusIconSnakesAndLadder extends Entity {
        public SnakesAndLadderPlayer player;
        public Bone bone;
        public int enterAnimation;
        public int idleAnimation;
        public Point targetPoint;
        public float progress;
        public boolean entered;
        /**
         * One id shared by every icon; the constructor and reset both use it to show nothing.
         */
        public static final int blankAnimation = PlatformService.stringToId("blank");
        /**
         * maxLoops is 1, so the first idle completion already reaches the finish handling in
         * animationStateCompleteOfSkeleton.
         */
        public int loopCount = 0;
        public int maxLoops = 1;

        /**
         * The board win icon is loaded before its skeleton is read, so the icon starts blank and
         * stays hidden until playStatus is given a non-negative type.
         */
        public GamePlayStatusIconSnakesAndLadder(SnakesAndLadderPlayer player, Bone bone) {
            BitmapCacher.loadBoardWinIcon();
            animation = new SkeletonAnimation(this, BitmapCacher.boardWinIconSkeleton);
            animation.setAnimation(blankAnimation, false, -1);
            this.bone = bone;
            this.player = player;
        }

        private void playBlankAnimation() {
            animation.setAnimation(blankAnimation, false, -1);
        }

        public void drawIcon(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);

            // Debug only: prints the player's debug state value, offset from the bone values.
            if (Debug.enabled && player.debugState != null)
                Bitmap.drawString(polygonSpriteBatch, player.debugState.value + "", bone.n() - 50, bone.o() - 100, 255, 255, 255, 255);
        }

        /**
         * Clip names are built from the status number, so type 3 selects "3enter" and "3idle"; a
         * negative type leaves the current clip alone.
         */
        public void playStatus(int type) {
            if (type < 0) return;

            enterAnimation = PlatformService.stringToId(type + "enter");
            idleAnimation = PlatformService.stringToId(type + "idle");

            // update calls this every frame, so the guard stops the enter clip from restarting
            // while the same status is still entering or idling; a new status starts a fresh
            // fly-in from screen centre.
            if (animation.currentAnimation != enterAnimation && animation.currentAnimation != idleAnimation) {
                targetPoint = new Point(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
                progress = 0;
                entered = false;
                animation.setAnimation(enterAnimation, false, 1);
            }
        }

        @Override
        public void update() {
            // While a target is set, the icon lerps from screen centre to the bone; progress stays
            // at 0 until the enter clip finishes, so that clip plays at centre.
            if (targetPoint != null) {
                // Steps of about 1/30 push progress past 1 after roughly thirty frames.
                if (entered)
                    progress += 0.0333333333f;
                float tx = LudoUtils.lerp(targetPoint.x, bone.n(), progress);
                float ty = LudoUtils.lerp(targetPoint.y, bone.o(), progress);
                position.set(tx, ty);
                // Clearing targetPoint ends the slide, and from then on the icon follows the bone
                // directly.
                if (progress > 1)
                {
                    targetPoint = null;
                    progress = 1;
                }
            } else {
                position.set(bone.n(), bone.o());
            }

            animation.update();


            // Polling here is what starts a status clip when the player's status changes.
            if(player.playerData.showStatus)
                playStatus(player.getStatus());
        }

        /**
         * The blank clip is applied at once through animation.update, and the slide state is
         * cleared so the next status starts from centre again.
         */
        @Override
        public void reset()
        {
            playBlankAnimation();
            animation.update();
            loopCount = 0;
            targetPoint = null;
            progress = 0;
            entered = false;
        }

        @Override
        public void resetEntity() {

        }

        @Override
        public void animationEvent(int trackIndex, float loopCount, String event) {
            // Track index 200 hands control to the winner screen's event handler.
            if (trackIndex == 200)
            {
                ScreenWinner.handleWinnerEvent();
            }
            System.out.println("Data int " + trackIndex);
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float loopCount, String event) {
            super.animationEventOfSkeleton(trackIndex, loopCount, event);
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

        }

        @Override
        public void animationStateComplete(int state) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int state)
        {
            // Enter finishing sets entered, which lets update start the slide toward the bone.
            if (state == enterAnimation)
            {
                entered = true;

                animation.setAnimation(idleAnimation, false, 1);
            }
            else if (state == idleAnimation)
            {
                // An "auto_idle" status is exempt from loop counting and the finish checks.
                if (idleAnimation != PlatformService.stringToId("auto_idle"))
                {
                    loopCount++;
                    // Replays idle until maxLoops completions have been counted.
                    if (loopCount < maxLoops) {
                        animation.setAnimation(idleAnimation, true, 1);
                    } else {
                        // The finish is only reported while the game is still running and the view
                        // says this player has finished.
                        if (!SnakesAndLaddersGamePlayView.instance.isGameOver()) {
                            if (SnakesAndLaddersGamePlayView.instance.hasPlayerFinished(player)) {
                                SnakesAndLaddersGamePlayView.instance.onPlayerFinished(player.playerIndex);
                                if (player.equals(SnakesAndLaddersGamePlayView.instance.localPlayer)) {
                                    // The quit screen opens in play mode for the local player,
                                    // unless the active screen has id 441.
                                    if (SnakesAndLaddersGamePlayView.activeScreen == null || SnakesAndLaddersGamePlayView.activeScreen.screenId != 441)
                                    {
                                        SnakesAndLaddersGamePlayView.instance.quitScreen.setMode(SnakesAndLaddersGamePlayView.instance.quitScreen.playMode);
                                        SnakesAndLaddersGamePlayView.instance.setCurrentScreen(SnakesAndLaddersGamePlayView.instance.quitScreen, false);
                                    }
                                } else if ((GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) && player.isHuman) {
                                    SnakesAndLaddersGamePlayView.instance.setCurrentScreen(SnakesAndLaddersGamePlayView.instance.resultScreen, false);
                                }
                            }
                        }

                        // After the finish handling, the idle clip keeps looping with the -1
                        // argument.
                        animation.setAnimation(idleAnimation, true, -1);
                    }
                }
            }

        }

        @Override
        public void delayedUpdate() {

        }

        @Override
        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        }
    }
