/*
 * Shows the end-of-game "you lost" overlay for both Ludo and Snakes and Ladders on top of the
 * frozen board. The constructor picks a skeleton by game mode and looks up its bones. onEnter
 * records the loss once and plays the enter animation. update and paintOverlay then fill the
 * player rows, stats and avatars every frame. Button taps only start a press animation, and
 * onAnimationComplete does the navigation once that animation ends. In PvP a rewarded ad can
 * refund part of the entry fee held in recoverableCoins.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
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

public class ScreenLoser extends Screen implements GUIObjectEventListener, AdEventListener {

    /**
     * Animation ids for the two buttons. They are compared against skeleton.animationId and
     * against the id passed to onAnimationComplete.
     */
    public static final int homePressId = PlatformService.stringToId("homePress");
    public static final int replayPressId = PlatformService.stringToId("replayPress");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Stays 0 if the parent is neither gameplay view; then the animation names become "0P_enter"
     * etc. and no player rows are built.
     */
    public int playerCount;
    public int playerEnterAnim;
    public int playerIdleAnim;
    public int playerExitAnim;
    public Bone killsBone;
    public Bone deathsBone;
    public Bone winsBone;
    public Bone lossesBone;
    public Bone themeBone;
    public GameFont font;
    /**
     * One entry per player slot, in slot order, mapping "name" and "score" to the bones named
     * P<n>_name and P<n>_score.
     */
    public ArrayList<DictionaryKeyValue<String, Bone>> playerRows;
    /**
     * Guards onEnter so analytics and loss counters are written once per game; resetStatsRecorded
     * clears it for the next game.
     */
    public boolean statsRecorded;
    public GUIObjectAnimated recoverButton;

    /**
     * Coins the player may win back through the rewarded ad. It is set to the PvP entry fee in
     * onEnter and stays 0 in other modes, which keeps the recover button parked away.
     */
    public double recoverableCoins;


    public ScreenLoser(int id, GameView parent) {
        super(id, parent);
        screenName = "ScreenLoser";
        // resolveSkeletonPath reads the gameView field, which super(id, parent) has set by this
        // point. The scale comes from the "loseScreenScale" config entry and must parse as a
        // float.
        SkeletonResources resources = new SkeletonResources(resolveSkeletonPath(), Float.parseFloat((String) BitmapCacher.configMap.get("loseScreenScale")));
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);

        // The count is read from the view's static instance, not from the parent argument.
        if (parent instanceof LudoGamePlayView) {
            playerCount = LudoGamePlayView.instance.getPlayerCount();
        } else if (parent instanceof SnakesAndLaddersGamePlayView) {
            playerCount = SnakesAndLaddersGamePlayView.instance.getPlayerCount();
        }

        // Animation names are keyed by player count, for example 4 players gives "4P_enter",
        // "4P_idle" and "4P_exit".
        playerEnterAnim = PlatformService.stringToId(playerCount + "P_enter");
        playerIdleAnim = PlatformService.stringToId(playerCount + "P_idle");
        playerExitAnim = PlatformService.stringToId(playerCount + "P_exit");
        killsBone = skeleton.skeleton.findBone("kills");
        deathsBone = skeleton.skeleton.findBone("deaths");
        winsBone = skeleton.skeleton.findBone("wins");
        lossesBone = skeleton.skeleton.findBone("losses");
        themeBone = skeleton.skeleton.findBone("theme");
        // A font load failure is only printed, and construction continues.
        try {
            font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerRows = new ArrayList<>();
        // Slot i maps to 1-based bone names, so i = 0 looks up "P1_name" and "P1_score".
        for (int i = 0; i < playerCount; i++) {
            DictionaryKeyValue<String, Bone> row = new DictionaryKeyValue<>();
            row.put("name", skeleton.skeleton.findBone("P" + (i + 1) + "_name"));
            row.put("score", skeleton.skeleton.findBone("P" + (i + 1) + "_score"));
            playerRows.add(row);
        }
        // This screen is the button's event listener, so onGUIObjectReleased below handles its
        // release. Its four state names pair "recover" with its pressed frames.
        recoverButton = GUIObjectAnimated.create(id, new SpineSkeleton(this, new SkeletonResources("Images/GUI/buttons_skeleton", 0.5f)), GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.9f, new String[]{"recover", "recover", "recoverPreassed", "recoverPreassed"}, this);
        recoverButton.visible = false;
    }

    /**
     * PvP in either game uses the PvP layout with stats bones; every other mode, including
     * vsComputer, uses the pass-and-play layout.
     */
    private String resolveSkeletonPath() {
        if (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp ||
                gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            return "Images/GUI/loseScreen_skeleton";
        } else {
            return "Images/GUI/loseScreenPnP_skeleton";
        }
    }


    /**
     * Gathers wallet balance, both win streaks, player count, base and secondary mode names and
     * win/loss text from ScreenWinner, then logs a "Level_Fail" event. Any exception is caught and
     * logged, so analytics problems never stop the caller.
     */
    public static void sendLevelFailAnalytics(GameView gameView) {
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue params = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            // The balance is truncated to an int before being sent as text.
            params.put("currency", (int) PlayerWallet.getBalance(1) + "");

            int streak = PlayerDataCarromGame.getStreak();
            params.put("streak", streak + "");

            int streakSnL = PlayerDataCarromGame.getStreakSnL();
            params.put("streakSnL", streakSnL + "");

            String gameMode = ScreenWinner.getGameModeName(gameView, true);
            String secondaryMode = ScreenWinner.getGameModeName(gameView, false);

            String players = "" + ScreenWinner.getPlayerCount(gameView);
            params.put("totalPlayers", players);
            params.put("baseGameMode", gameMode);
            params.put("secondaryGameMode", secondaryMode);

            params.put("wins", ScreenWinner.getWins(gameView));
            params.put("losses", ScreenWinner.getLosses(gameView));

            AnalyticsManager.logEventDefault("Level_Fail", params, false);

            DebugScreenDisplay.addDebugText("Level_FailBase " + gameMode + "Secondary " + secondaryMode, 10000);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    /**
     * Taps only start the matching press animation. Leaving the screen or replaying happens in
     * onAnimationComplete once it ends, and the animationId check keeps repeated taps from
     * restarting it.
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String button = collision.getCollidingBoxName(x, y);
        switch (button) {
            case "replay_box":
                if (skeleton.animationId != replayPressId)
                    skeleton.setAnimationLooping(replayPressId, false);
                break;
            case "home_box":
                if (skeleton.animationId != homePressId)
                    skeleton.setAnimationLooping(homePressId, false);
                break;
        }
        // Forwarded every release so the button can detect its own tap; after a reward it is null
        // and skipped.
        if (recoverButton != null) recoverButton.pointerReleased(x, y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        collision.update();
        skeleton.skeleton.v(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.update();
        // Same PvP test as resolveSkeletonPath. The labels are chosen per game, so Ludo shows
        // capture labels and Snakes and Ladders shows snake and ladder labels.
        if (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp ||
                gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            if (gameView instanceof LudoGamePlayView) {
                skeleton.skeleton.p("deaths", "tokenCaptured");
                skeleton.skeleton.p("kills", "myTokensCaptured");
            } else {
                skeleton.skeleton.p("deaths", "snakeBites");
                skeleton.skeleton.p("kills", "ladderClimbed");
            }
        }
        // With nothing to recover, the button is moved to 9999, 9999 rather than hidden. Otherwise
        // it is placed at coordinates read from the theme bone each frame.
        if (recoverButton != null) {
            if (recoverableCoins <= 0) {
                recoverButton.setPosition(9999, 9999);
            } else {
                recoverButton.setPosition(themeBone.n(), themeBone.o());
            }
            recoverButton.update();
        }
        // Finds the human's selected index, defaulting to 1, with the last human in the list
        // winning. The entries "P<index>" and "P<index>_you" are paired with "P1" and "you"; for
        // example index 3 gives "P3" with "P1" and "P3_you" with "you".
        if (gameView instanceof SnakesAndLaddersGamePlayView) {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                int humanNumber = 1;
                for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
                    if (SnakesAndLaddersGamePlayView.instance.players.get(i).isHuman) {
                        humanNumber = SnakesAndLaddersGamePlayView.instance.players.get(i).getSelectedIndex();
                    }
                }
                skeleton.skeleton.p("P" + humanNumber, "P1");
                skeleton.skeleton.p("P" + humanNumber + "_you", "you");
            }
        } else if (gameView instanceof LudoGamePlayView && (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer)) {
            int humanNumber = 1;
            for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                if (LudoGamePlayView.instance.players.get(i).isHuman) {
                    humanNumber = LudoGamePlayView.instance.players.get(i).getSelectedIndex();
                }
            }
            skeleton.skeleton.p("P" + humanNumber, "P1");
            skeleton.skeleton.p("P" + humanNumber + "_you", "you");
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int id, int value, String[] args) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Clearing the button stops its update and paint, and stops the home press from recording a
     * pending recovery. The refund is capped at 2000, so 5000 recoverable credits 2000, and the
     * message shows the amount truncated to an int.
     */
    @Override
    public void onAdRewarded() {
        recoverButton = null;
        PlatformService.showMessage("Congratulations", "You have recovered ~" + (int) Math.min(recoverableCoins, 2000) + " coins");
        PlayerWallet.addCurrency((float) Math.min(recoverableCoins, 2000), 1);
        ScoreManager.logCurrencyEarned("ScreenLoserRecoverAd", (int) Math.min(recoverableCoins, 2000), ScreenWinner.getGameModeName(gameView, true), ScreenWinner.getGameModeName(gameView, false));
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject owner) {
        return false;
    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Any released object that reports here starts a rewarded ad. This screen is passed as the ad
     * listener, so onAdRewarded handles the payout.
     */
    @Override
    public boolean onGUIObjectReleased(GUIObject owner) {
        Game.showRewardedAd("ScreenLoserRecoverAd", this, "ScreenLoserRecoverAd");
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {
        // The enter animation runs once and then hands over to the looping idle.
        if (id == playerEnterAnim) {
            skeleton.setAnimationLooping(playerIdleAnim, true);
        } else if (id == homePressId) {
            // The pending recovery is recorded only while the recover button still exists, that
            // is, when no reward was earned on this screen. The amount is capped at
            // Constants.maxCoinsOnRecoverLostCoins.
            if (recoverButton != null)
                LudoMenuView.setRecoverableCoins("ScreenLoser", (int) Math.min(recoverableCoins, Constants.maxCoinsOnRecoverLostCoins));
            Game.changeView(508);
        } else if (id == replayPressId) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                LudoMenuView.queueReplay();
                Game.changeView(508);
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                LudoMenuView.queueReplay();
                Game.changeView(508);
            } else {
                if (gameView instanceof LudoGamePlayView) {
                    LudoGamePlayView.instance.restartGame();
                } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
                    SnakesAndLaddersGamePlayView.instance.restartGame();
                } else {
                    Game.changeView(508);
                }
            }
        }
    }

    @Override
    public void onEnter() {
        // Requests the "middle" ad only when it is neither downloading nor loaded, so re-entering
        // does not start duplicate requests.
        if(!Game.adsDisabled){
            if (!AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")) {
                System.out.println("<<AdFlow>> Level fail >>  downloading middle...");
                AdManager.showAd("middle");
            }
        }

        // Tells the gameplay view the match is over before the loss is recorded.
        if (gameView instanceof LudoGamePlayView) {
            ((LudoGamePlayView) gameView).onGameEnded();
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            ((SnakesAndLaddersGamePlayView) gameView).onGameEnded();
        }

        // PvP losses store the entry fee as recoverable and count a loss. vsComputer counts a loss
        // only while the stored loss total is still 0. Snakes and Ladders PvP mirrors PvP through
        // onSnlLoss.
        if (!statsRecorded) {
            sendLevelFailAnalytics(gameView);
            statsRecorded = true;
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                recoverableCoins = PvpGameSettings.getEntryFee();
                PlayerDataCarromGame.onCarromLoss();

            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
                if (PlayerDataCarromGame.getLosses() == 0) {
                    PlayerDataCarromGame.onCarromLoss();
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder) {
                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                    recoverableCoins = PvpGameSettings.getEntryFee();
                    PlayerDataCarromGame.onSnlLoss();
                }
            }
        }
        // The skeleton is advanced three times right after the enter animation is set, before the
        // screen's first regular update and paint.
        skeleton.setAnimationLooping(playerEnterAnim, false);
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    public void deactivate() {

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

    @Override
    public void onExit() {

    }

    /**
     * Only the underlying board is drawn here; the lose skeleton and text are drawn in
     * paintOverlay above it.
     */
    @Override
    public void paint(PolygonSpriteBatch g) {
        if (gameView instanceof LudoGamePlayView) {
            LudoGamePlayView.instance.paintGame(g);
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            SnakesAndLaddersGamePlayView.instance.paintGame(g);
        }
    }

    /**
     * Draws the skeleton, then writes text at bone positions for each of playerCount rows. Ludo
     * rows follow rankedPlayers order, while Snakes and Ladders rows follow the plain players
     * list.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
        for (int i = 0; i < playerCount; i++) {
            DictionaryKeyValue<String, Bone> node = playerRows.get(i);

            //Player
            if (gameView instanceof LudoGamePlayView) {
                LudoPlayer p = LudoGamePlayView.instance.rankedPlayers.get(i);
                // In PvP each row shows a name, a "~ " prefixed prize from getRecoverCost and an
                // avatar. A finished AI shows "Left" instead of its prize.
                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                    String name = "";
                    String score = "";
                    Bone nameSlot;
                    Bone scoreSlot;
                    if (p.isHuman) {
                        name = PlayerDataCarromGame.getPlayerName();
                        nameSlot = node.get("name");
                        font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());

                        score = "~ " + Utility.formatNumber(getRecoverCost(p.getSelectedIndex()) + "");
                        scoreSlot = node.get("score");
                        font.drawString(g, score, scoreSlot.n(), scoreSlot.o(), scoreSlot.h(), scoreSlot.g());
                        skeleton.skeleton.p("P" + (i + 1) + "_avatar", PlayerDataCarromGame.getAvatar());

                    } else {
                        score = "~ " + Utility.formatNumber(getRecoverCost(p.getSelectedIndex()) + "");
                        name = p.aiData.getName();
                        nameSlot = node.get("name");
                        font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());

                        if (p.isFinished()) score = "Left";

                        scoreSlot = node.get("score");
                        font.drawString(g, score, scoreSlot.n(), scoreSlot.o(), scoreSlot.h(), scoreSlot.g());
                        skeleton.skeleton.p("P" + (i + 1) + "_avatar", p.aiData.getAvatar());
                    }

                    //Stats
                    int kills = PlayerDataCarromGame.getKills();
                    int deaths = PlayerDataCarromGame.getDeaths();
                    int wins = PlayerDataCarromGame.getWins();
                    int losses = PlayerDataCarromGame.getLosses();

                    font.drawString(g, kills + "", killsBone.n(), killsBone.o(), killsBone.h(), killsBone.g());
                    font.drawString(g, deaths + "", deathsBone.n(), deathsBone.o(), deathsBone.h(), deathsBone.g());
                    font.drawString(g, wins + "", winsBone.n(), winsBone.o(), winsBone.h(), winsBone.g());
                    font.drawString(g, losses + "", lossesBone.n(), lossesBone.o(), lossesBone.h(), lossesBone.g());

                } else {
                    String name;

                    // Outside PvP there is no score column. Pass-and-play names come from settings
                    // by playerId, and avatars use "avatar/P<playerId>".
                    if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay) {
                        name = PassNPlayGameSettings.getPlayerName(p.playerId);
                    } else {
                        if (p.isHuman) {
                            name = PlayerDataCarromGame.getPlayerName();
                        } else {
                            name = p.aiData.getName();
                        }
                    }
                    Bone nameSlot = node.get("name");
                    font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());
                    skeleton.skeleton.p("P" + (i + 1) + "_avatar", "avatar/P" + p.playerId);
                }

            } else {
                SnakesAndLadderPlayer p = SnakesAndLaddersGamePlayView.instance.players.get(i);
                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp){
                    String name = "";
                    String score = "";
                    if (p.isHuman) {
                        name = PlayerDataCarromGame.getPlayerName();
                        Bone nameSlot = node.get("name");
                        font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());

                        // Unlike the Ludo rows, the Snakes and Ladders prize is printed without
                        // Utility.formatNumber.
                        score = "~ " + getRecoverCost(p.getSelectedIndex());
                        Bone scoreSlot = node.get("score");
                        font.drawString(g, score, scoreSlot.n(), scoreSlot.o(), scoreSlot.h(), scoreSlot.g());
                        skeleton.skeleton.p("P" + (i + 1) + "_avatar", PlayerDataCarromGame.getAvatar());

                    } else {
                        score = "~ " + getRecoverCost(p.getSelectedIndex());
                        name = p.aiData.getName();
                        Bone nameSlot = node.get("name");
                        font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());

                        if (p.isFinished()) score = "Left";

                        Bone scoreSlot = node.get("score");
                        font.drawString(g, score, scoreSlot.n(), scoreSlot.o(), scoreSlot.h(), scoreSlot.g());
                        skeleton.skeleton.p("P" + (i + 1) + "_avatar", p.aiData.getAvatar());
                    }

                    //Stats
                    int kills = PlayerDataCarromGame.getLadders();
                    int deaths = PlayerDataCarromGame.getSnakes();
                    int wins = PlayerDataCarromGame.getWinsSnL();
                    int losses = PlayerDataCarromGame.getLossesSnL();

                    font.drawString(g, kills + "", killsBone.n(), killsBone.o(), killsBone.h(), killsBone.g());
                    font.drawString(g, deaths + "", deathsBone.n(), deathsBone.o(), deathsBone.h(), deathsBone.g());
                    font.drawString(g, wins + "", winsBone.n(), winsBone.o(), winsBone.h(), winsBone.g());
                    font.drawString(g, losses + "", lossesBone.n(), lossesBone.o(), lossesBone.h(), lossesBone.g());

                }else {
                    String name;
                    if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
                        // Pass-and-play names are looked up by playerNumber here, where Ludo uses
                        // playerId.
                        name = PassNPlayGameSettings.getPlayerName(p.playerNumber);
                    } else {
                        if (p.isHuman) {
                            name = PlayerDataCarromGame.getPlayerName();
                        } else {
                            name = p.aiData.getName();
                        }
                    }
                    Bone nameSlot = node.get("name");
                    font.drawString(g, name, nameSlot.n(), nameSlot.o(), nameSlot.h(), nameSlot.g());
                    skeleton.skeleton.p("P" + (i + 1) + "_avatar", "avatar/P" + p.playerNumber);
                }
            }
        }

        if (recoverButton != null) recoverButton.paint(g);
    }

    /**
     * Index 1 gets the full prize amount. Other indices get a factor for the mode and player count
     * times the prize, truncated to an int; for example a factor of 0.33 with a prize of 1000
     * gives 330. In PvP the factor is keyed by the PvP sub-mode name, otherwise by the game mode
     * name.
     */
    public final int getRecoverCost(int playerId) {
        if (playerId == 1) {
            return PvpGameSettings.getPrizeAmount();
        } else {
            return (int) ((GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp
                    ? GameModeCosts.getPrizeFactor(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount(), playerId)
                    : GameModeCosts.getPrizeFactor(GameModeSettings.getGameMode().toString(), PvpGameSettings.getPlayerCount(), playerId))
                    * PvpGameSettings.getPrizeAmount());
        }
    }

    @Override
    public void deallocate() {

    }

    public void resetStatsRecorded() {
        statsRecorded = false;
    }
}
