/*
 * A per-player Spine status icon that follows one of two bones and picks its animation each frame
 * from the player's state and the game mode. The choices are a numbered enter/idle pair for the
 * player's selected index, an "auto" pair at the exit bone while a turn is pending, a "playerExit"
 * pair once the player has finished, or blank. A numbered enter starts at screen centre and slides
 * to the bone once its enter animation completes. Completion callbacks chain enter into idle, and
 * after idleLoopLimit idle completions they end the turn and open the quit screen or the
 * computer-turn screen.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GamePlayStatusIcon extends Entity {
	public static final int blankAnimationId = PlatformService.stringToId("blank");

	public int enterAnimationId;
	public int idleAnimationId;
	public Bone anchorBone;
	public Bone homeBone;
	public Bone exitBone;
	public Point targetPosition;

	public boolean enterFinished;
	public float moveProgress;
	public LudoPlayer player;

	/**
	 * The first bone is both the starting anchor and the home, and bone2 is the exit anchor used
	 * only by the auto animation.
	 */
	public GamePlayStatusIcon(LudoPlayer player, Bone bone, Bone bone2) {
		BitmapCacher.loadBoardWinIcon();
		animation = new SkeletonAnimation(this, BitmapCacher.boardWinIconSkeleton);
		animation.setAnimation(blankAnimationId, false, -1);

		anchorBone = bone;
		this.player = player;
		homeBone = bone;
		exitBone = bone2;
	}

	/**
	 * In debug builds, draws the player's debug state, the current animation name, enterFinished
	 * and moveProgress next to the anchor bone.
	 */
	public void drawIcon(PolygonSpriteBatch batch) {
		SpineSkeleton.drawAtOrigin(batch, animation.spineSkeleton.skeleton);
		if (Debug.enabled) {
			if (player.debugState != null) {
				Bitmap.drawString(batch, "" + player.debugState.value, anchorBone.n() - 50f, anchorBone.o() - 100f, 255, 255, 255, 255);
			}
			Bitmap.drawString(batch, "" + PlatformService.idToString(animation.currentAnimation), anchorBone.n(), anchorBone.o(), 255, 255, 255, 255);
			Bitmap.drawString(batch, "" + enterFinished, anchorBone.n(), anchorBone.o() - 200f, 255, 255, 255, 255);
			Bitmap.drawString(batch, "" + moveProgress, anchorBone.n(), anchorBone.o() - 150f, 255, 255, 255, 255);
		}
	}

	@Override
	public void update() {
		if (targetPosition != null) {
			// Progress grows by 1/30 per frame only after the enter animation completes, so the
			// icon sits at targetPosition until then and slides over about 30 frames.
			if (enterFinished) moveProgress = moveProgress + 0.033333335f;
			float x = LudoUtils.lerp(targetPosition.x, anchorBone.n(), moveProgress);
			float y = LudoUtils.lerp(targetPosition.y, anchorBone.o(), moveProgress);

			position.set(x, y);
			// Clearing targetPosition switches the icon to plain bone tracking from the next
			// frame.
			if (moveProgress > 1) {
				targetPosition = null;
				moveProgress = 1;
			}
		} else {
			position.set(anchorBone.n(), anchorBone.o());
		}
		animation.update();

		// update animation;
		if (player.isHuman) {
			// A human player with every token in home hides the turn indicator and shows the
			// numbered enter for the selected index.
			if (player.allTokensInHome()) {
				if(LudoGamePlayView.instance!=null && LudoGamePlayView.instance.turnIndicator!=null)
				LudoGamePlayView.instance.turnIndicator.hide =true;
				playEnter(player.getSelectedIndex());
			} else if (player.hasTokenInHome()) {
				// In either quick mode, one token in home is enough to show the numbered enter,
				// while other modes fall through to the pending-turn or finished checks.
				if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
					playEnter(player.getSelectedIndex());
				} else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
					playEnter(player.getSelectedIndex());
				} else {
					if (player.allTokensInHome()) {
						playEnter(player.getSelectedIndex());
					} else {
						if (player.isTurnPending()) {
							playAutoEnter();
						} else {
							showBlank();
						}
					}
				}
			} else {
				if (player.isTurnPending()) {
					playAutoEnter();
				} else {
					showBlank();
				}
			}
		} else {
			// Computer players never get the auto animation; they show the exit animation once
			// finished.
			if (player.hasTokenInHome()) {
				if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
					playEnter(player.getSelectedIndex());
				} else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
					playEnter(player.getSelectedIndex());
				} else {
					if (player.allTokensInHome()) {
						playEnter(player.getSelectedIndex());
					} else {
						if (player.isFinished()) {
							playExitEnter();
						} else {
							showBlank();
						}
					}
				}
			} else {
				if (player.isFinished()) {
					playExitEnter();
				} else {
					showBlank();
				}
			}
		}
	}

	public final void showBlank() {
		anchorBone = homeBone;
		animation.setAnimation(blankAnimationId, false, -1);
	}


	public void playExitEnter() {
		anchorBone = homeBone;
		this.enterAnimationId = PlatformService.stringToId("playerExit_enter");
		this.idleAnimationId = PlatformService.stringToId("playerExit_idle");
		// The guard lets update call this every frame without restarting an enter or idle that is
		// already playing.
		if (animation.currentAnimation != enterAnimationId && animation.currentAnimation != idleAnimationId) {
			animation.setAnimation(enterAnimationId, false, 1);
		}

	}

	public int idleCount = 0;
	public int idleLoopLimit = 1;

	public void playAutoEnter() {
		anchorBone = exitBone;
		this.enterAnimationId = PlatformService.stringToId("auto_enter");
		this.idleAnimationId = PlatformService.stringToId("auto_idle");
		if (animation.currentAnimation != enterAnimationId && animation.currentAnimation != idleAnimationId) {
			animation.setAnimation(enterAnimationId, false, 1);
		}
	}

	public void playEnter(int index) {
		// A negative selected index leaves the current animation and anchor unchanged.
		if (index < 0) return;
		anchorBone = homeBone;
		this.enterAnimationId = PlatformService.stringToId(index + "enter");
		this.idleAnimationId = PlatformService.stringToId(index + "idle");
		if (animation.currentAnimation != enterAnimationId && animation.currentAnimation != idleAnimationId) {
			// The slide target and progress are reset only when a new enter starts, so each fresh
			// enter begins again at screen centre.
			targetPosition = new Point(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
			moveProgress = 0;
			enterFinished = false;
			animation.setAnimation(enterAnimationId, false, 1);
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

	}

	@Override
	public void animationEvent(int i, float v, String s) {
		// Animation event 200 starts the winner-screen handling.
		if (i == 200) {
			ScreenWinner.handleWinnerEvent();
		}
		System.out.println("Data int " + i);
	}

	@Override
	public void animationEventOfSkeleton(int stateIndex, float trackTime, String eventName) {
		super.animationEventOfSkeleton(stateIndex, trackTime, eventName);
	}

	@Override
	public void animationStateComplete(int i) {
	}

	@Override
	public void animationStateCompleteOfSkeleton(int i) {
		// The end of any enter except "auto_enter" marks the enter as finished, which starts the
		// slide in update, and switches to the matching idle.
		if (i == enterAnimationId && i != PlatformService.stringToId("auto_enter")) {
			enterFinished = true;
			animation.setAnimation(idleAnimationId, false, 1);

		} else if (i == idleAnimationId && idleAnimationId != PlatformService.stringToId("auto_idle") && idleAnimationId != PlatformService.stringToId("playerExit_idle")) {

			// With the default limit of 1, the first idle completion makes idleCount 1, which is
			// not below 1, so it goes straight to the turn-ending branch.
			idleCount++;
			if (idleCount < idleLoopLimit) {
				animation.setAnimation(idleAnimationId, true, 1);

			} else {


				// The turn ends only when the game view is not busy and this icon's player is
				// current; the six flag is cleared and turn input is switched off.
				if (!LudoGamePlayView.instance.isBusy() && LudoGamePlayView.instance.isCurrentPlayer(player)) {

					player.rolledSix = false;

					LudoGamePlayView.instance.setTurnActive(false);
					if (player.equals(LudoGamePlayView.instance.currentPlayer)) {
						if (LudoGamePlayView.activeScreen == null || LudoGamePlayView.activeScreen.screenId != 441) {

							ScreenQuit screenQuit = LudoGamePlayView.instance.quitScreen;
							screenQuit.setMode(screenQuit.playMode);

							LudoGamePlayView.instance.setCurrentScreen(LudoGamePlayView.instance.quitScreen, false);
						}
					} else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && player.isHuman) {
						LudoGamePlayView.instance.setCurrentScreen(LudoGamePlayView.instance.computerTurnScreen, false);
					}
				}
				// After the limit is reached, the idle plays looping, and idleCount stays at or
				// above the limit until reset.
				animation.setAnimation(idleAnimationId, true, -1);
			}
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int stateIndex, int i1) {

	}

	@Override
	public void resetEntity() {

	}

	@Override
	public void reset() {
		// Returns to the blank animation on the home bone and clears the slide and idle-count
		// state.
		showBlank();
		animation.update();

		targetPosition = null;
		moveProgress = 0;
		enterFinished = false;
		idleCount = 0;

		anchorBone = homeBone;
	}

	@Override
	public void delayedUpdate() {

	}
}
