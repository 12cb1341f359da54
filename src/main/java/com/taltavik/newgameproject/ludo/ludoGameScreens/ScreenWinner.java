/*
 * Shows the end-of-match winner screen for either a Ludo or a Snakes and Ladders game view, using
 * a Spine skeleton whose layout depends on player count and on whether the match was pvp. The
 * constructor resolves bones, animation ids and the two double-coin buttons once. onEnter grants
 * the level-clear coins only while rewardGiven is false (resetReward clears it), logs analytics,
 * starts confetti and balloons, and picks a coin button by reward size. update and paintOverlay
 * run each frame to place the skeleton and button and to draw names, prizes and stats read live
 * from the owning view. pointerDragged starts home or replay press animations, onAnimationComplete
 * acts when they finish, and releasing the coin button requests a rewarded ad whose completion
 * lands in onAdRewarded.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class ScreenWinner extends Screen implements  GUIObjectEventListener, AdEventListener {
	/**
	 * Spine animation ids played when the home or replay hit box is dragged over;
	 * onAnimationComplete compares finished animations against these to decide navigation.
	 */
	public static final int homePressId = PlatformService.stringToId("homePress");
	public static final int replayPressId = PlatformService.stringToId("replayPress");

	/**
	 * skeleton holds the whole screen layout; collision maps touch points to its named boxes for
	 * pointerDragged and is refreshed in update.
	 */
	public SpineSkeleton skeleton;
	public CollisionSpine collision;

	/**
	 * Read from whichever game view owns this screen and left at 0 for any other view, which then
	 * builds no rows. It also picks the animation set, e.g. 4 gives "4P_enter", "4P_idle" and
	 * "4P_exit".
	 */
	public int playerCount;
	public int enterAnimId;
	public int idleAnimId;
	public int exitAnimId;

	/**
	 * Anchor bones for the four stat values; in Snakes and Ladders killsBone and deathsBone carry
	 * ladder and snake counts. themeBone is where the coin button is placed once a reward exists.
	 */
	public Bone killsBone;
	public Bone deathsBone;
	public Bone winsBone;
	public Bone lossesBone;
	public Bone themeBone;
	public GameFont nameFont;

	/**
	 * One DictionaryKeyValue per player with "name" and "score" bones; entry i is bound to the
	 * "P(i+1)_" bones and paintOverlay fills it from the player at index i.
	 */
	public ArrayList playerRows;
	public GUIObjectAnimated freeCoinButton;
	public GUIObjectAnimated freeCoin2Button;
	/**
	 * The coin button actually updated and painted: null before the first onEnter and after an ad
	 * reward, otherwise one of the two buttons above.
	 */
	public GUIObjectAnimated currentButton;
	/**
	 * Coins granted at level clear; update hides the button when this is 0 or less, and onEnter
	 * and onAdRewarded use it to choose and size the ad bonus.
	 */
	public int rewardAmount;
	/**
	 * Guards onEnter so the level-clear payout, streak update and analytics run once per match
	 * until resetReward is called.
	 */
	public boolean rewardGiven = false;

	public ScreenWinner(int id,GameView g){
		super(id,g);
		this.screenName = "ScreenWinner";
		// The scale comes from the "winScreenScale" config string; Float.parseFloat throws if that
		// entry is missing or not a number, so construction fails outright.
		SkeletonResources sr = new SkeletonResources(getSkeletonPath(), Float.parseFloat((String) BitmapCacher.configMap.get("winScreenScale")));
		skeleton = new SpineSkeleton(this,sr);
		collision = new CollisionSpine(skeleton.skeleton);

		// Any other view type leaves playerCount at 0.
		if(g instanceof LudoGamePlayView){
			playerCount = LudoGamePlayView.instance.getPlayerCount();
		}else if(g instanceof SnakesAndLaddersGamePlayView){
			playerCount = SnakesAndLaddersGamePlayView.instance.getPlayerCount();
		}

		enterAnimId = PlatformService.stringToId(playerCount+"P_enter");
		idleAnimId = PlatformService.stringToId(playerCount+"P_idle");
		exitAnimId = PlatformService.stringToId(playerCount+"P_exit");

		killsBone = skeleton.skeleton.findBone("kills");
		deathsBone = skeleton.skeleton.findBone("deaths");
		winsBone = skeleton.skeleton.findBone("wins");
		lossesBone = skeleton.skeleton.findBone("losses");
		themeBone = skeleton.skeleton.findBone("theme");

		// A font load failure is only printed and leaves nameFont null.
		try{
			nameFont = new GameFont("fonts/ludo/nameFont/fonts");

		} catch (Exception e){
			e.printStackTrace();
		}

		playerRows = new ArrayList();
		// Rows use bones named "P1_name", "P1_score", "P2_name" and so on; Spine's findBone
		// returns null for a name the skeleton lacks.
		for(int i = 0; i < playerCount; i++){
			DictionaryKeyValue playerRow = new DictionaryKeyValue();
			playerRow.put("name",skeleton.skeleton.findBone("P"+(i+1)+"_name"));
			playerRow.put("score",skeleton.skeleton.findBone("P"+(i+1)+"_score"));
			playerRows.add(playerRow);
		}

		// Both buttons start at 82% of the screen width and 90% of its height, and both report to
		// this screen as listener; update later moves whichever one is current.
		freeCoinButton = GUIObjectAnimated.create(id, new SpineSkeleton(this, new SkeletonResources("Images/GUI/freeCoin_skeleton", 0.75f)), GameManager.screenWidth *0.82f, GameManager.screenHeight*0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
		freeCoin2Button = GUIObjectAnimated.create(id, new SpineSkeleton(this, new SkeletonResources("Images/GUI/freeCoin2_skeleton", 0.75f)), GameManager.screenWidth *0.82f, GameManager.screenHeight*0.9f, new String[]{"doubleCoin", "doubleCoin", "doubleCoinPress", "doubleCoinPress"}, this);
		freeCoinButton.highlightOnTouch = false;
		freeCoin2Button.highlightOnTouch = false;
	}

	/**
	 * Index 1 receives the whole prize amount. Any other index gets a prize factor from
	 * GameModeCosts, keyed by the pvp sub-mode name in pvp or else by the game mode name, plus the
	 * PvpGameSettings player count, multiplied by the prize amount and truncated toward zero. For
	 * example a factor of 0.333 with a prize of 100 yields 33.
	 */
	private int computeReward(int selectedIndex) {
		if (selectedIndex==1){
			return PvpGameSettings.getPrizeAmount();
		}
		else {
			float rewardAmountFloat = 0;

			if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
				rewardAmountFloat = GameModeCosts.getPrizeFactor(GameModeSettings.getPvpGameMode().toString(),
						PvpGameSettings.getPlayerCount(), selectedIndex);
			} else {
				rewardAmountFloat = GameModeCosts.getPrizeFactor(GameModeSettings.getGameMode().toString(),
						PvpGameSettings.getPlayerCount(), selectedIndex);
			}

			rewardAmountFloat *= PvpGameSettings.getPrizeAmount();
			return (int) rewardAmountFloat;
		}

	}

	/**
	 * A status icon's rank animation reached its winner event: once the match is over and the local player finished
	 * the race, the view of the match (Ludo or Snakes and Ladders) shows its winner screen.
	 */
	public static void handleWinnerEvent() {
		// Ludo is checked first, so when both instances exist only the Ludo view can switch; the
		// activeScreen comparison stops repeated events from setting the same screen again.
		if (LudoGamePlayView.instance != null) {
			LudoGamePlayView view = LudoGamePlayView.instance;
			if (view.gameOver && view.localFinishedRace && LudoGamePlayView.activeScreen != view.winnerScreen)
				view.setCurrentScreen(view.winnerScreen, false);
		} else if (SnakesAndLaddersGamePlayView.instance != null) {
			SnakesAndLaddersGamePlayView view = SnakesAndLaddersGamePlayView.instance;
			if (view.gameOver && view.localFinishedRace && SnakesAndLaddersGamePlayView.activeScreen != view.winnerScreen)
				view.setCurrentScreen(view.winnerScreen, false);
		}
	}

	/**
	 * Starts a sound and two foreground sprite effects from one image sequence, mirrored around
	 * the combo VFX position. Because x - (0 - 300) is x + 300, the first sits 300 to the right
	 * and the second 300 to the left, both at y + 60; a null effect is simply skipped.
	 */
	public static void createSideConfetti() {
		SoundManager.playSoundLooped(925, false);
		int imageId = PlatformService.stringToId(Utility.toPlatformPath("Images/Sprites/sideConfetti/1"));
		float x = VFX.COMBO_VFX_X;
		float y = VFX.COMBO_VFX_Y;
		float yOffset = 60;
		float xOffset = +300;
		float fps = 1.6f;
		Entity vfxLeft =  SpriteVFX.createVFX(imageId, x - (0 - xOffset), y - (0 - yOffset), false, 1, 340, fps, true, InvalidEntity.getInstance());
		if(vfxLeft != null){
			vfxLeft.drawOnForeground = true;
		}
		Entity vfxRight =  SpriteVFX.createVFX(imageId, x + (0 - xOffset), y - (0 - yOffset), false, 1, 20, fps, false, InvalidEntity.getInstance());
		if(vfxRight != null){
			vfxRight.drawOnForeground = true;
		}
	}



	/**
	 * Gives 0 when the view is neither game type; sendLevelClearAnalytics uses this rather than
	 * the field.
	 */
	public static int getPlayerCount(GameView g) {
		int playerCount = 0;
		if (g instanceof LudoGamePlayView) {
			playerCount = LudoGamePlayView.instance.getPlayerCount();
		} else if (g instanceof SnakesAndLaddersGamePlayView) {
			playerCount = SnakesAndLaddersGamePlayView.instance.getPlayerCount();
		}
		return playerCount;
	}

	/**
	 * Ludo and Snakes and Ladders keep separate win and loss counters; other views report 0.
	 */
	public static int getWins(GameView g) {
		int wins = 0;
		if (g instanceof LudoGamePlayView) {
			wins = PlayerDataCarromGame.getWins();
		} else if (g instanceof SnakesAndLaddersGamePlayView) {
			wins = PlayerDataCarromGame.getWinsSnL();
		}
		return wins;
	}


	public static int getLosses(GameView g) {
		int losses = 0;
		if (g instanceof LudoGamePlayView) {
			losses = PlayerDataCarromGame.getLosses();
		} else if (g instanceof SnakesAndLaddersGamePlayView) {

			losses = PlayerDataCarromGame.getLossesSnL();
		}
		return losses;

	}


	/**
	 * Names are the game prefix plus enum names, e.g. Ludo in pvp gives base "Ludo_pvp" and
	 * secondary "Ludo_" plus the pvp sub-mode name. Snakes and Ladders always has base
	 * "SnL_snakesNLadder". "NA" remains when the view is neither type or the Ludo mode matches
	 * none of the three branches.
	 */
	public static String getGameModeName(GameView c, boolean isBase) {
		String baseGameMode = "NA";
		String secondaryGameMode = "NA";

		if (c instanceof LudoGamePlayView) {

			if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
				baseGameMode = "Ludo_" + GameModeSettings.GameModes.pvp.name();
				secondaryGameMode = "Ludo_" + GameModeSettings.getPvpGameMode().name();
			} else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
				baseGameMode = "Ludo_" + GameModeSettings.GameModes.vsComputer.name();
				secondaryGameMode = "Ludo_" + GameModeSettings.getVsComputerGameMode().name();
			} else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
				baseGameMode = "Ludo_" + GameModeSettings.GameModes.passAndPlay.name();
				secondaryGameMode = "Ludo_" + GameModeSettings.getPassAndPlayMode().name();
			}
		} else if (c instanceof SnakesAndLaddersGamePlayView) {
			baseGameMode = "SnL_" + GameModeSettings.GameModes.snakesNLadder.name();
			secondaryGameMode = "SnL_" + GameModeSettings.getSnakesNLadderGameMode().name();
		}
		if (isBase) {
			return baseGameMode;
		}
		else {
			return secondaryGameMode;
		}
	}

	/**
	 * Any exception while building or sending the event is logged and swallowed, so level-clear
	 * flow continues without analytics. The wallet balance is cast to int before being sent.
	 */
	public static void sendLevelClearAnalytics(GameView c) {
		try {
			com.taltavik.riextensions.utilities.DictionaryKeyValue levelClear = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
			levelClear.put("currency", "" + (int) PlayerWallet.getBalance(1));
			levelClear.put("streak", "" + PlayerDataCarromGame.getStreak());
			levelClear.put("streakSnL", "" + PlayerDataCarromGame.getStreakSnL());

			String baseGameMode = getGameModeName(c, true);
			String secondaryGameMode = getGameModeName(c, false);
			int players = getPlayerCount(c);

			levelClear.put("totalPlayers", players);
			levelClear.put("baseGameMode", baseGameMode);
			levelClear.put("secondaryGameMode", secondaryGameMode);
			levelClear.put("wins", getWins(c));
			levelClear.put("losses", getLosses(c));
			AnalyticsManager.logEventDefault("Level_Clear", levelClear, false);
			DebugScreenDisplay.addDebugText("Level_ClearBase " + baseGameMode + "Secondary " + secondaryGameMode, 10000);
		} catch (Exception e) {
			Debug.log("Error While Creating Analytics Level clear Event");
		}

	}

	/**
	 * && binds tighter than ||, so each view type is paired with its own mode check: pvp Ludo or
	 * pvp Snakes and Ladders get the skeleton with stat bones, every other case gets the
	 * pass-and-play layout.
	 */
	private String getSkeletonPath() {
		if (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp || gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
			return "Images/GUI/winScreen_skeleton";
		}
		return "Images/GUI/winScreenPnP_skeleton";
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
		BurstingConfettiGenerator.getInstance().paint(polygonSpriteBatch);
		SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

		for(int i = 0; i < playerCount; i++){
			DictionaryKeyValue playerRow = (DictionaryKeyValue) playerRows.get(i);

			// Ludo rows follow rankedPlayers, so row 1 is the top-ranked player; Snakes and
			// Ladders rows below follow the plain players list.
			if(gameView instanceof LudoGamePlayView){
				LudoPlayer player = (LudoPlayer)LudoGamePlayView.instance.rankedPlayers.get(i);

				if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
					if (player.isHuman) {
						String name = PlayerDataCarromGame.getPlayerName();
						Bone nameBone = (Bone) playerRow.get("name");
						nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());

						// Each pvp row shows the prize for that player's selected index, so a
						// player at index 1 shows the full prize amount.
						String score = "~ "+ Utility.formatNumber("" + (computeReward(player.getSelectedIndex())));
						Bone scoreBone = (Bone) playerRow.get("score");
						nameFont.drawString(polygonSpriteBatch, score, scoreBone.n(), scoreBone.o(), scoreBone.h(), scoreBone.g());
						skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", PlayerDataCarromGame.getAvatar());
					} else {
						String name = player.aiData.getName();
						Bone nameBone = (Bone) playerRow.get("name");
						nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());

						String score = "~ "+ Utility.formatNumber("" + (computeReward(player.getSelectedIndex())));
						// An AI player whose isFinished() is true shows "Left" instead of a prize
						// amount.
						if (player.isFinished()) {
							score = "Left";
						}

						Bone scoreBone = (Bone) playerRow.get("score");
						nameFont.drawString(polygonSpriteBatch, score, scoreBone.n(), scoreBone.o(), scoreBone.h(), scoreBone.g());
						skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", player.aiData.getAvatar());
					}

					// These stat lines sit inside the row loop, so they are drawn once per row at
					// the same four bones.
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getKills(), killsBone.n(), killsBone.o(), killsBone.h(), killsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getDeaths(), deathsBone.n(), deathsBone.o(), deathsBone.h(), deathsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getWins(), winsBone.n(), winsBone.o(), winsBone.h(), winsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getLosses(), lossesBone.n(), lossesBone.o(), lossesBone.h(), lossesBone.g());
				}else{
					String name = "";
					// Pass-and-play names come from PassNPlayGameSettings by player id; other
					// non-pvp modes use the profile name for humans and the AI name otherwise.
					if(LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay)
						name = PassNPlayGameSettings.getPlayerName(player.playerId);
					else{
						if(player.isHuman) name = PlayerDataCarromGame.getPlayerName();
						else name = player.aiData.getName();
					}
					Bone nameBone = (Bone) playerRow.get("name");
					nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());

					// Avatars are chosen by player id, e.g. player 2 gets attachment "avatar/P2".
					skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", "avatar/P"+player.playerId);
				}
			}else{
				SnakesAndLadderPlayer player = (SnakesAndLadderPlayer)SnakesAndLaddersGamePlayView.instance.players.get(i);

				if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
					if (player.isHuman) {
						String name = PlayerDataCarromGame.getPlayerName();
						Bone nameBone = (Bone) playerRow.get("name");
						nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());

						// Unlike the Ludo branch, the Snakes and Ladders prize is shown without
						// Utility.formatNumber.
						String score = "~ "+computeReward(player.getSelectedIndex()) ;
						Bone scoreBone = (Bone) playerRow.get("score");
						nameFont.drawString(polygonSpriteBatch, score, scoreBone.n(), scoreBone.o(), scoreBone.h(), scoreBone.g());
						skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", PlayerDataCarromGame.getAvatar());
					} else {
						String name = player.aiData.getName();
						Bone nameBone = (Bone) playerRow.get("name");
						nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());

						String score = "~ "+computeReward(player.getSelectedIndex());
						if (player.isFinished()) {
							score = "Left";
						}

						Bone scoreBone = (Bone) playerRow.get("score");
						nameFont.drawString(polygonSpriteBatch, score, scoreBone.n(), scoreBone.o(), scoreBone.h(), scoreBone.g());
						skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", player.aiData.getAvatar());
					}

					// Ladder and snake counts reuse the kills and deaths bones, matching the
					// labels that update attaches to those slots.
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getLadders(), killsBone.n(), killsBone.o(), killsBone.h(), killsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getSnakes(), deathsBone.n(), deathsBone.o(), deathsBone.h(), deathsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getWinsSnL(), winsBone.n(), winsBone.o(), winsBone.h(), winsBone.g());
					nameFont.drawString(polygonSpriteBatch, "" + PlayerDataCarromGame.getLossesSnL(), lossesBone.n(), lossesBone.o(), lossesBone.h(), lossesBone.g());
				}else{
					String name = "";
					if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay)
						name = PassNPlayGameSettings.getPlayerName(player.playerNumber);
					else{
						if(player.isHuman) name = PlayerDataCarromGame.getPlayerName();
						else name = player.aiData.getName();
					}
					Bone nameBone = (Bone) playerRow.get("name");
					nameFont.drawString(polygonSpriteBatch, name, nameBone.n(), nameBone.o(), nameBone.h(), nameBone.g());
					skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar",  "avatar/P"+player.playerNumber);
				}
			}
		}
		if (currentButton != null) {
			currentButton.paint(polygonSpriteBatch);
		}
	}

	@Override
	public void update() {
		// Confetti, hit boxes and skeleton animation all advance here, once per frame, before the
		// button is positioned.
		BurstingConfettiGenerator.getInstance().update();
		collision.update();
		// Re-centres the skeleton every frame at half of screenWidth and screenHeight.
		skeleton.skeleton.v(GameManager.screenWidth/2.0f, GameManager.screenHeight/2.0f);
		skeleton.update();

		// The same two stat slots are relabelled per game so the pvp layout serves both: token
		// captures for Ludo, snake bites and ladders climbed for Snakes and Ladders.
		if(gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp ||gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp ){
			if(gameView instanceof LudoGamePlayView ) {
				skeleton.skeleton.setAttachment("deaths", "tokenCaptured");
				skeleton.skeleton.setAttachment("kills", "myTokensCaptured");
			} else {
				skeleton.skeleton.setAttachment("deaths", "snakeBites");
				skeleton.skeleton.setAttachment("kills", "ladderClimbed");
			}
		}


		if (currentButton != null) {
			// Any exception from positioning or updating the button is ignored so it cannot stop
			// the rest of this frame's update.
			try {
				// without a reward the button is moved off screen
				if (rewardAmount <= 0) {
					currentButton.setPosition(9999, 9999);
				} else {
					currentButton.setPosition(themeBone.n(), themeBone.o());
				}
				currentButton.update();
			} catch (Exception ignored) {
			}
		}

		// winnerIndex takes the selected index of the last human in the players list, defaulting
		// to 1. For example a human at selected index 3 puts attachment "P1" into slot "P3" and
		// "you" into "P3_you"; this applies only in pvp and vsComputer modes.
		if(gameView instanceof SnakesAndLaddersGamePlayView){
			int winnerIndex = 1;
			if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
				for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {

					if (((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).isHuman) {
						winnerIndex = ((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).getSelectedIndex();
					}
				}

				skeleton.skeleton.setAttachment("P" + winnerIndex, "P1");
				skeleton.skeleton.setAttachment("P" + winnerIndex+"_you", "you");
			}
		}else if(gameView instanceof LudoGamePlayView){

			if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
				int winnerIndex = 1;
				for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {

					if (((LudoPlayer) LudoGamePlayView.instance.players.get(i)).isHuman) {
						winnerIndex = ((LudoPlayer) LudoGamePlayView.instance.players.get(i)).getSelectedIndex();
					}
				}

				skeleton.skeleton.setAttachment("P" + winnerIndex, "P1");
				skeleton.skeleton.setAttachment("P" + winnerIndex+"_you", "you");
			}

		}
	}

	@Override
	public void onEnter() {
		if(!rewardGiven) {
			// Requests the "middle" ad only when ads are enabled and it is neither downloading nor
			// already loaded, so repeat entries don't queue duplicates.
			if(!Game.adsDisabled && !AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")){
				System.out.println("<<AdFlow>> Level clear >>  downloading middle...");
				AdManager.showAd("middle");
			}
			if (gameView instanceof LudoGamePlayView) {
				((LudoGamePlayView) gameView).onLevelClear();
				// The local player's prize comes from computeReward, goes to wallet currency type
				// 1, is logged with both mode names and is kept in rewardAmount for the button
				// logic.
				if (LudoGamePlayView.instance.localPlayer != null) {
					int selectedIndex = LudoGamePlayView.instance.localPlayer.getSelectedIndex();
					int rew = computeReward(selectedIndex);
					PlayerWallet.addCurrency(rew, 1);
					ScoreManager.logCurrencyEarned("LevelClear", rew,getGameModeName(gameView,true),getGameModeName(gameView,false));
					rewardAmount = rew;
				}

				// vsComputer pays fixed amounts: quick mode gives 500 with two or fewer players
				// and 800 otherwise; other modes give 1000 or 1500.
				if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
					int gold_cost;
					if (GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
						if (LudoGamePlayView.instance.getPlayerCount() <= 2) {
							gold_cost = 500;
						} else {
							gold_cost = 800;
						}
					} else {
						if (LudoGamePlayView.instance.getPlayerCount() <= 2) {
							gold_cost = 1000;
						} else {
							gold_cost = 1500;
						}
					}
					rewardAmount = gold_cost;
					PlayerWallet.addCurrency(gold_cost, 1);
					ScoreManager.logCurrencyEarned("LevelClear", gold_cost,getGameModeName(gameView,true),getGameModeName(gameView,false));
				}
			} else if (gameView instanceof SnakesAndLaddersGamePlayView) {
				((SnakesAndLaddersGamePlayView) gameView).onLevelClear();
				int gold;
				// With no local player, only vsComputer pays, 500 for two or fewer players and 800
				// otherwise; any other mode leaves rewardAmount unchanged.
				if (SnakesAndLaddersGamePlayView.instance.localPlayer != null) {
					gold = computeReward(SnakesAndLaddersGamePlayView.instance.localPlayer.getSelectedIndex());

					PlayerWallet.addCurrency(gold, 1);
					ScoreManager.logCurrencyEarned("LevelClear", gold,getGameModeName(gameView,true),getGameModeName(gameView,false));
					rewardAmount = gold;
				} else {
					if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
						if (SnakesAndLaddersGamePlayView.instance.getPlayerCount() <= 2) {
							gold = 500;
						} else {
							gold = 800;
						}
						PlayerWallet.addCurrency(gold, 1);
						ScoreManager.logCurrencyEarned("LevelClear", gold,getGameModeName(gameView,true),getGameModeName(gameView,false));
						rewardAmount = gold;
					}
				}
			}
			// Streak and win bookkeeping: pvp always counts a win, vsComputer only while the Ludo
			// win count is 0, and the Snakes and Ladders branch needs both the snakesNLadder game
			// mode and its pvp sub-mode.
			rewardGiven = true;
			if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
				PlayerDataCarromGame.onCarromWin();
			} else {
				if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer &&
						PlayerDataCarromGame.getWins() == 0) {
					PlayerDataCarromGame.onCarromWin();
				}
				else //streak updation for snl;
				if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder &&
						GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
					PlayerDataCarromGame.onSnlWin();
				}

			}
			sendLevelClearAnalytics(gameView);
			BurstingConfettiGenerator.getInstance().setActive(true);
			createSideConfetti();
			// The anonymous GameObject exists only to receive onVFXComplete: when the one-shot
			// balloon start animation ends it launches the loop animation with itself as owner;
			// its other callbacks do nothing.
			VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_START, GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 1, new GameObject(-1) {
				@Override
				public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraAdjustment) {

				}

				@Override
				public void update() {

				}

				@Override
				public void onVFXComplete(VFX vfx, int vfxAnimationIdEnd) {
					if (vfxAnimationIdEnd == VFX.LEVEL_CLEAR_BALOON_START)
						VFX.createVFX(VFX.LEVEL_CLEAR_BALOON_LOOP, GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, -1, this);
				}

				@Override
				public void animationEvent(int animId, float time, String eventName) {

				}

				@Override
				public void animationStateComplete(int animId) {

				}

				@Override
				public void delayedUpdate() {

				}

				@Override
				public void resetGameObject() {

				}
			});
		}
		// The enter animation plays once; onAnimationComplete then switches to the looping idle
		// animation.
		skeleton.setAnimationLooping(enterAnimId, false);
		skeleton.update();
		skeleton.update();

		// Runs on every entry, after the reward block: rewards up to
		// Constants.maxCoinsOnDoubleCoins use freeCoinButton, larger ones freeCoin2Button. It also
		// restores a button that onAdRewarded cleared.
		if (rewardAmount <= Constants.maxCoinsOnDoubleCoins) {
			currentButton = freeCoinButton;
		} else {
			currentButton = freeCoin2Button;
		}
	}

	@Override
	public void onAdFailed() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void onExit() {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void onAdRewarded() {
		// Clearing the button first makes update and paintOverlay skip it, so the bonus cannot be
		// claimed again until the next onEnter picks a button.
		currentButton = null;
		// The bonus is rewardAmount passed through Utility.min with adRewardLimit.
		int i = (int) Utility.min((int) rewardAmount, Constants.maxCoinsOnDoubleCoins);
		PlatformService.showMessage("Congratulations", "You got ~" + i + " extra coins");
		PlayerWallet.addCurrency(i, 1);
		ScoreManager.logCurrencyEarned("LevelClearWatchAd", i,getGameModeName(gameView,true),getGameModeName(gameView,false));
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch) {
		// Draws the owning game's board underneath, so the winner overlay appears on top of the
		// finished match.
		if(gameView instanceof LudoGamePlayView){
			LudoGamePlayView.instance.paintGame(polygonSpriteBatch);
		} else if(gameView instanceof SnakesAndLaddersGamePlayView){
			SnakesAndLaddersGamePlayView.instance.paintGame(polygonSpriteBatch);
		}
	}

	@Override
	public void onAnimationComplete(int spineAnimationId) {
		// Navigation happens only when a press animation finishes, not at touch time, so the press
		// animation always plays out first.
		if (spineAnimationId == enterAnimId) {
			skeleton.setAnimationLooping(idleAnimId, true);
		} else if (spineAnimationId == homePressId) {
			Game.changeView(508);
		} else if (spineAnimationId == replayPressId) {
			// pvp matches of either game queue a replay in the menu and leave the game view; other
			// modes restart in place, and any other view type just changes view.
			if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && gameView instanceof LudoGamePlayView) {
				LudoMenuView.queueReplay();
				Game.changeView(508);
			} else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp &&gameView instanceof SnakesAndLaddersGamePlayView) {
				LudoMenuView.queueReplay();
				Game.changeView(508);
			} else {
				if(gameView instanceof LudoGamePlayView) {
					LudoGamePlayView.instance.restartGame();
				} else if(gameView instanceof SnakesAndLaddersGamePlayView) {
					SnakesAndLaddersGamePlayView.instance.restartGame();
				} else {
					Game.changeView(508);
				}
			}
		}
	}


	@Override
	public void pointerPressed(int pointer, int x, int y) {

	}

	@Override
	public void pointerDragged(int pointer, int x, int y) {
		// A drag over "replay_box" or "home_box" starts its one-shot press animation; the id check
		// keeps repeated drag events from restarting it mid-play.
		String region = collision.getCollidingBoxName(x, y);

		switch (region){

			case "replay_box":
				if(skeleton.animationId != replayPressId)
					skeleton.setAnimationLooping(replayPressId, false);
				break;

			case "home_box":
				if(skeleton.animationId != homePressId)
					skeleton.setAnimationLooping(homePressId, false);
				break;
		}

		// Forwarded so the coin button can react to the same drag.
		if (currentButton != null) {
			currentButton.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {

	}

	@Override
	public void pointerMoved(int x, int y) {

	}

	@Override
	public void keyPressed(int keyCode) {

	}

	@Override
	public void keyReleased(int keyChar) {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void onMessage(String eName) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void onDialogResult(int id, int index, String[] values) {

	}

	@Override
	public boolean onGUIObjectReleased(GUIObject b) {
		Game.showRewardedAd("LevelClearWatchAd", this, "LevelClearWatchAd");
		return false;
	}

	/**
	 * Must be called before the screen is shown for a new match, otherwise onEnter skips the
	 * payout, streak update and analytics.
	 */
	public void resetReward() {
		rewardGiven=false;
	}

	@Override
	public void onBackPressed() {

	}


	@Override
	public boolean onGUIObjectPressed(GUIObject g) {
		return false;
	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdShown() {

	}
}
