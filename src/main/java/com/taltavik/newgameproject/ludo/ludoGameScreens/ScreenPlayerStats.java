/*
 * Shows a stats card for either an AI opponent or the local player over a Spine skeleton. The
 * constructor loads flag assets, builds the skeleton and its hit boxes, and caches one bone per
 * displayed value. Each frame, update sets the avatar, centres the skeleton and refreshes
 * collisions, and paint then draws the skeleton and writes each value at its bone. Values come
 * from aiData when setAiData has stored one, and otherwise from PlayerDataCarromGame and
 * PlayerWallet. onEnter plays the enter animation, which hands over to idle, and a back tap plays
 * backPress, whose completion clears the view's current screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.carrom.ViewCarromLocationSelect;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenPlayerStats extends Screen {

	public SpineSkeleton skeleton;
	/**
	 * onAnimationComplete compares against these ids, and onEnter resolves the same names again
	 * before playing them.
	 */
	public int enterAnim = PlatformService.stringToId("playerStats_enter");
	public int idleAnim = PlatformService.stringToId("playerStats_idle");
	public int backPressAnim = PlatformService.stringToId("playerStats_backPress");
	public GameFont font;
	public CollisionSpine collision;
	/**
	 * When null, the card shows the local player; setAiData replaces it, and passing null switches
	 * back to the player.
	 */
	public AIData aiData;
	/**
	 * These are anchors for the values drawn in paint, filled once by initBones.
	 */
	public Bone gamesWonBone;
	public Bone winRateBone;
	public Bone currentStreakBone;
	public Bone bestStreakBone;
	public Bone nameBone;
	public Bone coinsBone;
	public Bone userLevelBone;
	public Bone countryBone;

	public ScreenPlayerStats(int id, GameView gameView, CarromDirector cd) {
		super(id, gameView);
		screenName = "SceenPlayerStats";

        // Assets load first because the skeleton scale comes from BitmapCacher.configMap; if
        // "playerStatsScreenScale" is missing, Float.parseFloat(null) throws NullPointerException.
        BitmapCacher.loadBigFlags();

        // set skeleton
        SkeletonResources sr = new SkeletonResources("Images/GUI/Carrom/playerStats_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("playerStatsScreenScale")));
        skeleton = new SpineSkeleton(this,sr);
		collision = new CollisionSpine(skeleton.skeleton);
		// Must run after the skeleton exists, since every bone is read from skeleton.skeleton.
		initBones();
		// This font draws only the level value. The other rows use Game.carromWhiteFont.
		font = Game.userLevelFont;

    }
	/**
	 * Caches one bone per row that paint() writes, so paint does no name lookups each frame.
	 */
	private void initBones() {
		gamesWonBone = skeleton.skeleton.b("gamesWon");
		winRateBone = skeleton.skeleton.b("winRate");
		currentStreakBone = skeleton.skeleton.b("currentStreak");
		bestStreakBone = skeleton.skeleton.b("bestStreak");
		nameBone = skeleton.skeleton.b("name");
		coinsBone = skeleton.skeleton.b("coins");
		countryBone = skeleton.skeleton.b("country");
		userLevelBone = skeleton.skeleton.b("userLevel");
	}

	@Override
	public void pointerPressed(int pointerId, int x, int y) {

	}

	@Override
	public void pointerDragged(int pointerId , int x, int y) {

	}

	@Override
	public void pointerReleased(int pointerId, int x, int y) {
		String boneName=collision.getCollidingBoxName(x, y);
		if(boneName.equals("back_box")){
			// Ignores further back taps while backPress runs, so it is not restarted; its
			// completion closes the screen in onAnimationComplete.
			if(skeleton.animationId!=backPressAnim){
				skeleton.setAnimationLooping(backPressAnim,false);
			}
		}else if (boneName.equals("avatar_box")) {
			// The menu view uses openScreen and location select uses pushScreen. Any other view
			// ignores the avatar tap.
			if(gameView instanceof ViewCarromMenu){
				Game.playClickSound();
				((ViewCarromMenu) gameView).openScreen(((ViewCarromMenu) gameView).avatarScreen);
				((ViewCarromMenu) gameView).closeScreen(ScreenPlayerStats.this);
			} else if(gameView instanceof ViewCarromLocationSelect){
				Game.playClickSound();
				((ViewCarromLocationSelect) gameView).pushScreen(((ViewCarromLocationSelect) gameView).avatarScreen);
				((ViewCarromLocationSelect) gameView).removeScreen(this);
			}
		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void update() {
		// Runs every frame, so a new aiData or a changed player avatar shows on the next update.
		if(aiData!=null)
			skeleton.skeleton.p("avatar", aiData.getAvatar());
		else
			skeleton.skeleton.p("avatar",PlayerDataCarromGame.getAvatar());
		// Recentred every frame, so a change in GameManager.screenWidth or screenHeight is picked
		// up at once.
		skeleton.skeleton.v(GameManager.screenWidth/2f,GameManager.screenHeight/2f);
		skeleton.update();
		// Runs after skeleton.update so the hit boxes used by pointerReleased match the pose of
		// this frame.
		collision.update();

	}

	@Override
	public void onMessage(String uri) {

	}

	@Override
	public void onDialogResult(int emptyBitmap, int selectedLan, String[] lan) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void pointerMoved(int x, int y) {

	}

	public void onStart() {

	}

	public void onScreenAdded(int screenId) {

	}

	public void onScreenRemoved(int screenId) {

	}

	public void onStop() {

	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch) {
		SpineSkeleton.drawAtOrigin(polygonSpriteBatch,skeleton.skeleton);
		// AI branch: every value comes from aiData, and the flag is drawn with drawBigFlag at
		// countryBone.
		if(aiData!=null){
			BitmapCacher.drawBigFlag(polygonSpriteBatch,aiData.getCountry(),countryBone);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + aiData.getName(), nameBone.n(), nameBone.o(), nameBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + aiData.getGamesWon(), gamesWonBone.n(), gamesWonBone.o(), gamesWonBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, aiData.getWinRate() + "%", winRateBone.n(), winRateBone.o(), winRateBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + aiData.getCurrentStreak(), currentStreakBone.n(), currentStreakBone.o(), currentStreakBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + aiData.getBestStreak(), bestStreakBone.n(), bestStreakBone.o(), bestStreakBone.h(), 255, 192, 0, 255);
			// Unlike the rows above, coins and level pass their bone's g() as the last argument
			// instead of four fixed numbers.
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "~" + Utility.formatNumber(aiData.getCoins()), coinsBone.n(), coinsBone.o(), coinsBone.h(), coinsBone.g());
			font.drawString(polygonSpriteBatch, "" + aiData.getLevel(), userLevelBone.n(), userLevelBone.o(), userLevelBone.h(), userLevelBone.g());
		}else{
			// Player branch: the level row shows PlayerDataCarromGame.getRankIndex(), and coins
			// come from the wallet.
			BitmapCacher.drawPlayerFlag(polygonSpriteBatch,countryBone);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getPlayerName(), nameBone.n(), nameBone.o(), nameBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getWins(), gamesWonBone.n(), gamesWonBone.o(), gamesWonBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, PlayerDataCarromGame.getWinPercentage() + "%", winRateBone.n(), winRateBone.o(), winRateBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getWinStreakCarrom(), currentStreakBone.n(), currentStreakBone.o(), currentStreakBone.h(), 255, 192, 0, 255);
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getBestWinStreakCarrom(), bestStreakBone.n(), bestStreakBone.o(), bestStreakBone.h(), 255, 192, 0, 255);
			// The balance is cast to int before formatting, so any fraction is dropped, for
			// example 1250.9 becomes 1250.
			Game.carromWhiteFont.drawString(polygonSpriteBatch, "~" + Utility.formatNumber((int) PlayerWallet.getBalance(1)), coinsBone.n(), coinsBone.o(), coinsBone.h(), coinsBone.g());
			font.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getRankIndex(), userLevelBone.n(), userLevelBone.o(), userLevelBone.h(), userLevelBone.g());
		}
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

	}

	@Override
 public void deallocate() {
        // The null check makes a second call harmless, but skeleton is null afterwards, so update
        // and paint must not run again.
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;
    }

	@Override
	public void onAnimationComplete(int animId) {
		// enter is non-looping and hands over to a looping idle, while the end of backPress asks
		// the view to clear its current screen.
		if (animId == enterAnim) {
			skeleton.setAnimationLooping(idleAnim,true);
		}else if (animId == backPressAnim) {
			gameView.setCurrentScreen(null,false);
		}
	}

	@Override
	public void onEnter() {
		enterAnim = PlatformService.stringToId("playerStats_enter");
		idleAnim = PlatformService.stringToId("playerStats_idle");
		backPressAnim = PlatformService.stringToId("playerStats_backPress");
		skeleton.setAnimationLooping(enterAnim,false);
		skeleton.update();
		// Only in the gameplay view is "edit" given null through p(); the other views leave it as
		// set by the skeleton data.
		if(gameView instanceof ViewCarromGamePlay){
			skeleton.skeleton.p("edit",null);
		}
	}

	@Override
	public void onExit() {

	}

	/**
	 * Loads flag assets for both the AI's country and the player's; ai must not be null, since
	 * getCountry is called on it.
	 */
	public void preloadAvatarAssets(AIData ai){
		BitmapCacher.loadFlags(ai.getCountry());
		BitmapCacher.loadFlags(PlayerDataCarromGame.getCountry());
	}

	/**
	 * Takes effect on the next update and paint, with no reload, because both read aiData
	 * directly.
	 */
	public void setAiData(AIData aiData) {
		this.aiData = aiData;
	}
}
