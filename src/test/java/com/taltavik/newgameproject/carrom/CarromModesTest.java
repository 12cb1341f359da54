/*
 * Plays the menu's other modes through the harness: an online room bought from the room page,
 * quitting a vs-computer match, a lucky box pick, and the lucky shot with its golden shot offer
 * and back button. JUnit builds a new instance for each test, so the fields snapshot the profile
 * counters, the wallet's balances and spends, and five stored keys before each one. restore, run
 * after each test, returns to the menu if needed and writes every value back, to the static fields
 * and to Storage, so wins, losses and balances changed here don't reach other classes. Taps are
 * placed with CarromMenuTest.centreOf, and the directors come from ViewCarromGamePlay's current
 * instance.
 */
package com.taltavik.newgameproject.carrom;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.LuckyBoxLevelStrip;
import com.taltavik.newgameproject.screens.ScreenCarromAskGoldenShot;
import com.taltavik.newgameproject.screens.ScreenMenuLuckyShot;
import com.taltavik.platform.Storage;
import com.taltavik.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The modes a user reaches from the menu besides playing a vs-computer match out: an online room, the lucky box, the lucky shot, quitting a match. */
public class CarromModesTest {
    private final GameHarness game = GameHarness.get();
    /**
     * Order is wins, rankIndex, streak, winStreakCarrom, losses; restore reads back by the same
     * indices.
     */
    private final int[] profile = game.call(() -> new int[]{PlayerDataCarromGame.wins, PlayerDataCarromGame.rankIndex,
            PlayerDataCarromGame.streak, PlayerDataCarromGame.winStreakCarrom, PlayerDataCarromGame.losses});
    /**
     * Order is coins balance, gems balance, coins spent, gems spent, matching the RC, PC, SPEND_RC
     * and SPEND_PC keys restore writes.
     */
    private final float[] wallet = game.call(() -> new float[]{PlayerWallet.rcBalance, PlayerWallet.pcBalance,
            PlayerWallet.spentRc, PlayerWallet.spentPc});
    /** The lucky box's round and the lucky shot's layout and collected rings, with the values they default to. */
    private static final String[][] STORED = {{"LuckyBoxLevelStripCard", "1"}, {"currentAnimLuckyShot", "null"},
            {"luckyShotCollected0", "false"}, {"luckyShotCollected1", "false"}, {"luckyShotCollected2", "false"}};
    /**
     * Each key is read with its default, so for a key that was never set restore writes that
     * default back.
     */
    private final String[] stored = game.call(() -> {
        String[] values = new String[STORED.length];
        for (int i = 0; i < values.length; i++) values[i] = Storage.getString(STORED[i][0], STORED[i][1]);
        return values;
    });

    /** The profile, the wallet and the stored mode state go back as they were, for the other classes. */
    @After
    public void restore() {
        game.run(() -> {
            // A test can end inside a match or a mode, so the menu is opened again only when it
            // isn't already the current view.
            if (GameManager.currentView == null || GameManager.currentView.viewId != 535) Game.changeView(535);
            PlayerDataCarromGame.wins = profile[0];
            PlayerDataCarromGame.rankIndex = profile[1];
            PlayerDataCarromGame.streak = profile[2];
            PlayerDataCarromGame.winStreakCarrom = profile[3];
            PlayerDataCarromGame.losses = profile[4];
            // The restored counters are saved as well as set, so the profile in storage matches
            // them.
            PlayerDataCarromGame.saveData();
            PlayerWallet.rcBalance = wallet[0];
            PlayerWallet.pcBalance = wallet[1];
            PlayerWallet.spentRc = wallet[2];
            PlayerWallet.spentPc = wallet[3];
            // The balances are written to Storage as strings too, so a later load of the balances
            // returns the snapshot, not a test's changes.
            Storage.putString("RC", "" + wallet[0]);
            Storage.putString("PC", "" + wallet[1]);
            Storage.putString("SPEND_RC", "" + wallet[2]);
            Storage.putString("SPEND_PC", "" + wallet[3]);
            for (int i = 0; i < stored.length; i++) Storage.putString(STORED[i][0], stored[i]);
        });
        // Waiting for the menu lets the next test start from it.
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    @Test
    public void anOnlineRoomTakesItsEntryFeeWhenTheMatchStartsAndLeavingCountsALoss() {
        menu();
        // As the game mode page's "play online" does; the room page centres the first room the wallet affords.
        game.run(() -> {
            // The 1000 coins make sure some room is affordable, so the room page has a card to
            // centre.
            PlayerWallet.addCurrency(1000, 1);
            ViewCarromGamePlay.settings[0] = 1;
            ViewCarromGamePlay.settings[1] = 2;
            // Session mode 2 is the one the game mode page's "play online" sets, next to 3 for vs
            // the computer and 1 for pass and play.
            ViewCarromGamePlay.settings[2] = 2;
            Game.changeView(536);
        });
        game.framesUntil(() -> GameManager.currentView.viewId == 536, 600, "room page");
        game.frames(30);
        ViewCarromLocationSelect.LocationCard card = game.call(() -> ((ViewCarromLocationSelect) GameManager.currentView).locationCards.get(0));
        // The tap point comes from the card skeleton's n() and o(), and contains confirms it falls
        // on the card before the tap.
        int[] at = game.call(() -> new int[]{(int) card.skeleton.skeleton.n(), (int) card.skeleton.skeleton.o()});
        assertTrue(game.call(() -> card.contains(at[0], at[1])));
        float coins = game.call(() -> PlayerWallet.getBalance(1));
        int losses = game.call(PlayerDataCarromGame::getLosses);
        game.tap(at[0], at[1]);

        // The card's press ends, the room is chosen and the match loads: the fee is paid only when the loader goes.
        game.framesUntil(() -> GameManager.currentView.viewId == 534, 600, "match view");
        // When the match view appears the coins are still untouched, because the fee waits for the
        // loader to go.
        assertEquals(coins, game.call(() -> PlayerWallet.getBalance(1)), 0f);
        game.framesUntil(() -> director() != null && director().board != null && director().screenStack.size() == 0
                && director().inputEnabled, 20000, "loader gone");
        // The room the match uses is the one on the tapped card.
        assertEquals(card.location, game.call(() -> CarromSessionData.currentLocation));
        // After the loader, the balance is lower by exactly one entry fee.
        assertEquals(coins - card.location.getEntryFee(), game.call(() -> PlayerWallet.getBalance(1)), 0f);

        // A tap on the back button brings the quit screen, whose "no" returns to the match; the back key brings it
        // again, and its leave button ends the match as a loss and returns to the menu.
        game.framesUntil(() -> director().board.isTurnActive(), 20000, "a turn");
        float[] back = game.call(() -> new float[]{director().backButton.x, director().backButton.y});
        game.tap(back[0], back[1]);
        game.framesUntil(() -> director().screenStack.size() > 0 && director().screenStack.getLast() == director().quitScreen, 120, "quit screen");
        // Sixty frames let the quit screen settle before its no box is measured.
        game.frames(60);
        float[] no = game.call(() -> CarromMenuTest.centreOf(director().quitScreen.collision, "no_box"));
        game.tap(no[0], no[1]);
        game.framesUntil(() -> director().screenStack.size() == 0, 600, "back in the match");
        // Key 131 is the back key that reopens the quit screen.
        game.key(131);
        game.framesUntil(() -> director().screenStack.size() > 0 && director().screenStack.getLast() == director().quitScreen, 120, "quit screen");
        game.frames(60);
        float[] leave = game.call(() -> CarromMenuTest.centreOf(director().quitScreen.collision, "leave_box"));
        game.tap(leave[0], leave[1]);
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "menu after leaving");
        // Leaving counts one loss, and the balance stays one fee down, with no refund.
        assertEquals(losses + 1, (int) game.call(PlayerDataCarromGame::getLosses));
        assertEquals(coins - card.location.getEntryFee(), game.call(() -> PlayerWallet.getBalance(1)), 0f);
    }

    @Test
    public void backInAVsComputerMatchAsksToQuitAndYesCountsALossAndReturnsToTheMenu() {
        menu();
        CarromMatchTest.startMatch(game, 3);
        game.framesUntil(() -> director() != null && director().board != null && director().screenStack.size() == 0
                && director().inputEnabled && director().board.isTurnActive(), 20000, "a turn");
        int losses = game.call(PlayerDataCarromGame::getLosses);
        // asked marks how many dialogs came before the back key, so the dialog it raises sits at
        // that index.
        int asked = game.dialogsShown.size();
        // Answer 0 is the Yes the test's name describes; it is set before the key so the Quit?
        // dialog is answered at once.
        game.dialogAnswer = 0;
        try {
            game.key(131);
            game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "menu after Yes");
        } finally {
            // The answer goes back to -1 in a finally block, so a failure doesn't leave later
            // dialogs answered.
            game.dialogAnswer = -1;
        }
        assertEquals("Quit?", game.dialogsShown.get(asked));
        assertEquals(losses + 1, (int) game.call(PlayerDataCarromGame::getLosses));
    }

    @Test
    public void aLuckyBoxPickRevealsItsRewardAndLeavingPaysItToTheWallet() {
        menu();
        // Every fifth round of the strip is a milestone, whose gifts hold no bomb: the pick always rewards.
        game.run(() -> {
            // Round 5 is a milestone with no bomb, so the pick below always yields a reward.
            Storage.putString("LuckyBoxLevelStripCard", "5");
            Game.changeView(537);
        });
        game.framesUntil(() -> GameManager.currentView.viewId == 537, 600, "lucky box");
        game.frames(10);
        // The strip's cards share one skeleton for each look; each look's animation steps once a frame.
        LuckyBoxLevelStrip strip = game.call(() -> luckyBox().levelStrip);
        float[] before = game.call(() -> new float[]{strip.idleSkeleton.getAnimationTime(), strip.starSkeleton.getAnimationTime()});
        game.frames(1);
        // One frame at 60 frames a second moves each animation by timeScale/60 times
        // speedMultiplier: timeScale 1 and multiplier 1 give about 0.0167.
        float step = game.call(() -> strip.idleSkeleton.timeScale / 60f * strip.idleSkeleton.speedMultiplier);
        assertEquals(step, game.call(() -> strip.idleSkeleton.getAnimationTime()) - before[0], 1e-4f);
        // The star skeleton must move by the same step as the idle skeleton, to within 1e-4.
        assertEquals(step, game.call(() -> strip.starSkeleton.getAnimationTime()) - before[1], 1e-4f);
        float coins = game.call(() -> PlayerWallet.getBalance(1));
        float gems = game.call(() -> PlayerWallet.getBalance(0));
        // The second gift box is picked and tapped at its anchor bone's world position.
        GiftBox picked = game.call(() -> (GiftBox) luckyBox().giftBoxes.get(1));
        float[] at = game.call(() -> new float[]{picked.anchor.getWorldX(), picked.anchor.getWorldY()});
        game.tap(at[0], at[1]);
        game.framesUntil(() -> picked.revealed, 600, "the picked gift shows its content");

        String content = game.call(() -> picked.content);
        int amount = game.call(() -> picked.amount);
        assertTrue(content + " " + amount, (content.equals("coins") || content.equals("gems")) && amount > 0);
        // The totals map holds the pick's amount under its content name, and holds nothing else.
        assertEquals(amount, (int) game.call(() -> (Integer) luckyBox().getRewardTotals().get(content)));
        assertEquals("only the pick is collected", 1, (int) game.call(() -> luckyBox().getRewardTotals().size()));
        // Nothing is paid until the player leaves.
        assertEquals(coins, game.call(() -> PlayerWallet.getBalance(1)), 0f);

        float[] leave = game.call(() -> CarromMenuTest.centreOf(luckyBox().collision, "leave_box"));
        game.tap(leave[0], leave[1]);
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "menu after leaving");
        // On leaving, only the revealed content's balance grows, by the amount shown.
        assertEquals(coins + (content.equals("coins") ? amount : 0), game.call(() -> PlayerWallet.getBalance(1)), 0f);
        assertEquals(gems + (content.equals("gems") ? amount : 0), game.call(() -> PlayerWallet.getBalance(0)), 0f);
    }

    @Test
    public void aLuckyShotEndsOnTheResultScreenAndItsRefusedGoldenShotOfferStillCloses() {
        startLuckyShot();
        int idle = game.call(() -> CarromLuckyShotHUD.currentGamePlayIdleAnim);
        // The HUD starts in the HUD class's idle animation, with one shot to play.
        assertEquals(idle, (int) game.call(() -> luckyShot().hud.skeleton.animationId));
        assertEquals(1, (int) game.call(() -> luckyShot().shotsLeft));

        // A finger on the striker pulls it back and lets go: the one shot flies, and when the board settles it is judged.
        int[] at = game.call(() -> new int[]{(int) luckyShot().board.striker.position.x, (int) luckyShot().board.striker.position.y});
        game.run(() -> GameManager.instance.onPointerPressed(0, at[0], at[1]));
        game.frames(2);
        // The finger is dragged 120 px down in ten 12 px steps, a frame apart, before the release
        // at the full pull.
        for (int dy = 12; dy <= 120; dy += 12) {
            int y = at[1] + dy;
            game.run(() -> GameManager.instance.onPointerDragged(0, at[0], y));
            game.frames(1);
        }
        game.run(() -> GameManager.instance.onPointerReleased(0, at[0], at[1] + 120));
        // The release fires exactly one strike.
        assertEquals(1, (int) game.call(() -> luckyShot().board.strikeCount));
        // The bound is large because the judgement waits for the board to settle.
        game.framesUntil(() -> luckyShot().screenStack.contains(luckyShot().winLoseScreen), 200000, "lucky shot result screen");
        assertEquals(0, (int) game.call(() -> luckyShot().shotsLeft));

        // The HUD's button then offers golden shots; with no golden shot and too few gems the purchase is refused,
        // and the offer comes back so that its close box still leads to the menu, with nothing spent.
        game.run(() -> {
            // Storing 10 gems and reloading the balances puts the wallet at 10 gems, too few for
            // the purchase.
            Storage.putString("PC", "10");
            PlayerWallet.loadBalances();
        });
        game.framesUntil(() -> luckyShot().hud.buttonsEnabled, 2000, "HUD button");
        game.frames(10);
        float[] offer = game.call(() -> CarromMenuTest.centreOf(luckyShot().hud.collision, "buttons_box"));
        game.tap(offer[0], offer[1]);
        ScreenCarromAskGoldenShot ask = game.call(() -> luckyShot().askGoldenShotScreen);
        // The offer's buy box is tapped only once the offer has reached its idle animation.
        game.framesUntil(() -> luckyShot().screenStack.contains(ask) && ask.skeleton.animationId == ScreenCarromAskGoldenShot.idleAnimId, 2000, "golden shot offer");
        float[] buy = game.call(() -> CarromMenuTest.centreOf(ask.collision, "buyBounding"));
        game.tap(buy[0], buy[1]);
        // The refusal shows the "Insufficient Gems" dialog, and the offer returns to its idle
        // animation.
        game.framesUntil(() -> game.dialogsShown.contains("Insufficient Gems") && ask.skeleton.animationId == ScreenCarromAskGoldenShot.idleAnimId, 2000, "refusal");
        float[] close = game.call(() -> CarromMenuTest.centreOf(ask.collision, "close_Box"));
        game.tap(close[0], close[1]);
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 2000, "menu after closing the offer");
        // The gems remain 10 and no golden shot was granted.
        assertEquals(10, game.call(() -> PlayerWallet.getBalance(0)), 0f);
        assertEquals(0, (int) game.call(PlayerDataCarromGame::getGoldenShots));
    }

    @Test
    public void theLuckyShotsBackButtonLeavesForTheMenu() {
        startLuckyShot();
        float[] back = game.call(() -> new float[]{luckyShot().backButton.x, luckyShot().backButton.y});
        game.tap(back[0], back[1]);
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "menu after the back button");
    }

    /** A returning player's lucky shots tab: its page slides in, and its play button starts the lucky shot. */
    private void startLuckyShot() {
        menu();
        CarromMenuTest.openMenu(game, true);
        // Index 2 of menuScreens is the lucky shots page, which the 90 frames let slide in before
        // its play box is measured.
        float[] tab = game.call(() -> CarromMenuTest.centreOf(((ViewCarromMenu) GameManager.currentView).mainCollision, "luckyshots_box"));
        game.tap(tab[0], tab[1]);
        game.frames(90);
        float[] play = game.call(() -> CarromMenuTest.centreOf(((ScreenMenuLuckyShot) ((ViewCarromMenu) GameManager.currentView).menuScreens.get(2)).collision, "playFree_box"));
        game.tap(play[0], play[1]);
        // The lucky shot is ready once its HUD exists, no screen is stacked, the intro is over and
        // a turn is active.
        game.framesUntil(() -> luckyShot() != null && luckyShot().hud != null && luckyShot().screenStack.size() == 0
                && !CarromDirectorLuckyShot.luckyShotIntroActive && luckyShot().board.isTurnActive(), 2000, "lucky shot ready");
    }

    private static CarromDirectorLuckyShot luckyShot() {
        // Returns null while no gameplay view exists, so the wait conditions can test for it
        // before use.
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        return view == null ? null : (CarromDirectorLuckyShot) view.director;
    }

    private static ViewCarromLuckyBox luckyBox() {
        return (ViewCarromLuckyBox) GameManager.currentView;
    }

    private void menu() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
    }

    private static CarromDirectorBasic director() {
        // The cast assumes the gameplay view's director is a CarromDirectorBasic, as it is in the
        // match and the online room here.
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        return view == null ? null : (CarromDirectorBasic) view.director;
    }
}
