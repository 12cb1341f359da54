/*
 * Drives the game through a shared harness to check the carrom turn rules, level completion, the
 * level clock, and the profile and wallet rules. `game.run` and `game.call` execute code on the
 * game, and the frame helpers advance it. The tests start from and return to view 535, waiting on
 * it with `framesUntil`. Matches and levels are entered the way a player would, through pointer
 * events and taps. Pots are forced by the `shootAndPot` helpers, which slide the striker and then
 * drop chosen pieces into a pocket. The five profile fields kept at construction are written back
 * and saved after each test.
 */
package com.taltavik.newgameproject.carrom;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromSaveMe;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Storage;
import com.taltavik.testsupport.GameHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The turn rules of a match and the profile and wallet rules its end and entry fee rest on. */
public class CarromRulesTest {
    /**
     * One harness is shared by every test; each lambda passed to it is where game state is read or
     * changed.
     */
    private final GameHarness game = GameHarness.get();
    /**
     * JUnit builds a new instance for each test method, so this snapshot is taken before every
     * test. Its order (wins, rank, streak, win streak, losses) must match the indices
     * `restoreProfile` reads back.
     */
    private final int[] kept = game.call(() -> new int[]{PlayerDataCarromGame.wins, PlayerDataCarromGame.rankIndex,
            PlayerDataCarromGame.streak, PlayerDataCarromGame.winStreakCarrom, PlayerDataCarromGame.losses});

    /** The profile goes back as it was, so that later tests see no rank-up or streak of these. */
    @After
    public void restoreProfile() {
        game.run(() -> {
            PlayerDataCarromGame.wins = kept[0];
            PlayerDataCarromGame.rankIndex = kept[1];
            PlayerDataCarromGame.streak = kept[2];
            PlayerDataCarromGame.winStreakCarrom = kept[3];
            PlayerDataCarromGame.losses = kept[4];
            // Saving after the assignments makes storage hold the restored values too, not just
            // the static fields.
            PlayerDataCarromGame.saveData();
        });
    }

    @Test
    public void aPotKeepsTheTurnWhileAPottedStrikerOrAnUncoveredQueenIsRolledBackAndPassesIt() {
        // Up to 600 frames are allowed for view 535 to appear before a match is started from it.
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        CarromMatchTest.startMatch(game, 1);
        // The first shot is only possible once no screen is stacked over the board and a turn is
        // active; 20000 frames covers the match setup.
        game.framesUntil(() -> director() != null && director().board != null && director().screenStack.size() == 0
                && director().board.turnActive, 20000, "pass and play match ready");

        // The striker pocketed with one of the player's own tokens: the token comes back, nothing is scored.
        int first = game.call(() -> director().turnInfo.playerInfo.playerIndex);
        // The team id doubles as the token id that `getPieceCount` and `shootAndPot` match on.
        int colour = game.call(() -> director().turnInfo.playerInfo.getTeamInfo().getTeamId());
        // Token and striker are pocketed together. The asserts then expect the turn to pass to `3
        // - first` (player 1 hands to 2), the count to stay at 6 and no bonus.
        shootAndPot(colour, true);
        game.run(() -> {
            assertEquals(3 - first, director().turnInfo.playerInfo.playerIndex);
            assertEquals(6, director().board.getPieceCount(colour));
            assertEquals(0, director().getTeamByIndex(colour).getBonus());
        });

        // The queen alone gives one more shot to cover it; a shot that covers nothing puts it back.
        int other = colour == 383 ? 380 : 383;
        // Potting id 384 alone keeps the same player (`3 - first`) at the board, with
        // `queenOnBoard` false until the next shot.
        shootAndPot(384, false);
        game.run(() -> {
            assertEquals(3 - first, director().turnInfo.playerInfo.playerIndex);
            assertFalse(director().board.queenOnBoard);
        });
        // An id of 0 matches no token here, so nothing is potted: the turn passes back to `first`,
        // id 384 returns to the board and the other team gains nothing.
        shootAndPot(0, false);
        game.run(() -> {
            assertEquals(first, director().turnInfo.playerInfo.playerIndex);
            assertTrue(director().board.queenOnBoard);
            assertEquals(0, director().getTeamByIndex(other).getBonus());
        });

        // An own token pocketed scores for the team and the same player shoots again.
        shootAndPot(colour, false);
        // After its own token drops, the team's count falls from 6 to 5 and its bonus rises to 1
        // while the same player keeps shooting.
        game.run(() -> {
            assertEquals(first, director().turnInfo.playerInfo.playerIndex);
            assertEquals(5, director().board.getPieceCount(colour));
            assertEquals(1, director().getTeamByIndex(colour).getBonus());
        });

        // A short pull held still keeps its aim: a sideways move then turns the aim less than the finger, not further.
        int[] at = game.call(() -> new int[]{(int) board().striker.position.x, (int) board().striker.position.y});
        // Pressing on the striker's own position starts the aim that the drags below move.
        game.run(() -> GameManager.instance.onPointerPressed(0, at[0], at[1]));
        // A 50-pixel pull straight down is the short pull that is then held.
        game.run(() -> GameManager.instance.onPointerDragged(0, at[0], at[1] + 50));
        // Sixty frames with no pointer movement is the hold.
        game.frames(60);
        // The 20-pixel sideways drag is what the next frame's aim must follow by less than the
        // finger did.
        game.run(() -> GameManager.instance.onPointerDragged(0, at[0] + 20, at[1] + 50));
        game.frames(1);
        game.run(() -> {
            CarromStriker striker = board().striker;
            float finger = (float) Utility.angleBetween(striker.aimOriginX, striker.aimOriginY, at[0] + 20, at[1] + 50);
            float aim = (float) Utility.angleBetween(striker.aimOriginX, striker.aimOriginY, striker.aimTargetX, striker.aimTargetY);
            // Both angles are measured from `lastAimAngle` with `angleDifference`, so the turns
            // compared are the aim's and the finger's since the last recorded aim.
            assertTrue(Math.abs(Utility.angleDifference(striker.lastAimAngle, aim)) < Math.abs(Utility.angleDifference(striker.lastAimAngle, finger)));
        });
        // Release happens at the press point, and the match is then left for the menu so the next
        // test starts from view 535.
        game.run(() -> GameManager.instance.onPointerReleased(0, at[0], at[1]));
        game.run(() -> Game.changeView(535));
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    @Test
    public void clearingASkillShotLevelPaysItsStarCoinsAndUnlocksTheNextLevel() {
        // Currency type 1 is read before the level, so the payout can be checked as an exact
        // difference.
        float coins = game.call(() -> PlayerWallet.getBalance(1));
        openLevel(7);
        // One shot pots the level's black pieces and the queen: the level is cleared with the time left.
        shootAndPot(piece -> piece.ID == 383 || piece.ID == 384);
        // The level ends by stacking a screen, so waiting for a non-empty stack waits for the
        // result.
        game.framesUntil(() -> ViewCarromGamePlay.getInstance().director.screenStack.size() > 0, 20000, "level clear screen");
        game.run(() -> {
            CarromDirectorLevelBased director = (CarromDirectorLevelBased) ViewCarromGamePlay.getInstance().director;
            assertEquals(director.winScreen, director.screenStack.getLast());
            int stars = LevelInfo.getStars(7);
            assertTrue(stars >= 1 && stars <= 3);
            // The payout is 50 coins per star, exactly, with zero tolerance: two stars turn a
            // balance of 400 into 500.
            assertEquals(coins + 50 * stars, PlayerWallet.getBalance(1), 0f);
            // Clearing level 7 unlocks level 8 in memory, and the next two asserts check the same
            // in storage as strings.
            assertEquals(8, LevelInfo.getUnlockedLevel());
            assertEquals("8", Storage.getString("UNLOCKED_LEVEL", ""));
            assertEquals("true", Storage.getString("LEVEL_COMPLETED_7", ""));
            Game.changeView(535);
        });
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    private static CarromDirectorBasic director() {
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        // Returns null before the gameplay view exists, which lets the `framesUntil` conditions
        // poll it safely.
        return view == null ? null : (CarromDirectorBasic) view.director;
    }

    /**
     * A short sideways pull slides the striker slowly along its baseline, clear of the pieces; while it
     * moves, a token of the given id (0: none) and, if asked, the striker drop into a pocket as the
     * contact listener drops them (stopped). Returns when the next turn has started.
     */
    private void shootAndPot(int potId, boolean striker) {
        // The id sits in an array so the lambda can clear it; after the first matching token it
        // becomes -1, so a shot pots at most one token.
        int[] tokenId = {potId};
        shootAndPot(piece -> {
            // `&&` binds tighter than `||`: a token whose `ID` matches, or the striker when
            // `striker` is true.
            boolean pot = piece.ID == tokenId[0] && piece instanceof CarromToken || striker && piece == director().board.striker;
            if (pot && piece instanceof CarromToken) tokenId[0] = -1;
            return pot;
        });
    }

    /**
     * Slides the striker sideways, checks that exactly one strike was counted, then pockets every
     * entity the predicate accepts, and waits for the next turn or an end screen.
     */
    private void shootAndPot(Predicate<Entity> pot) {
        int[] at = game.call(() -> new int[]{(int) board().striker.position.x, (int) board().striker.position.y});
        int strikes = game.call(() -> board().strikeCount);
        game.run(() -> GameManager.instance.onPointerPressed(0, at[0], at[1]));
        // Nine drag events of 5 pixels each, one frame apart, end 45 pixels right of the start.
        for (int dx = 5; dx <= 45; dx += 5) {
            int x = at[0] + dx;
            game.frames(1);
            game.run(() -> GameManager.instance.onPointerDragged(0, x, at[1]));
        }
        game.frames(1);
        game.run(() -> GameManager.instance.onPointerReleased(0, at[0] + 45, at[1]));
        // Fails at once if the release did not count as a shot, before any piece is pocketed.
        assertEquals("the release shoots", strikes + 1, (int) game.call(() -> board().strikeCount));
        // Two frames let the shot begin moving before pieces are removed.
        game.frames(2);
        game.run(() -> {
            CarromBoard board = ViewCarromGamePlay.getInstance().director.board;
            CarromBoardHole hole = null;
            // The last `CarromBoardHole` in the entity list is the one used, so every forced pot
            // goes to the same pocket.
            for (int i = 0; i < board.entities.size(); i++)
                if (board.entities.get(i) instanceof CarromBoardHole) hole = (CarromBoardHole) board.entities.get(i);
            for (int i = 0; i < board.entities.size(); i++) {
                Entity piece = (Entity) board.entities.get(i);
                if (pot.test(piece)) {
                    // The body is stopped before `onPutInHole`, so a moving piece is pocketed at
                    // rest.
                    piece.b2DBody.setLinearVelocity(0, 0);
                    piece.onPutInHole(hole);
                }
            }
        });
        // An end screen also ends the wait, because a level that is cleared or lost may never
        // start another turn; 40000 frames leaves time for the pieces to settle.
        game.framesUntil(() -> board().turnActive && !board().isStrikerMoving() || ViewCarromGamePlay.getInstance().director.screenStack.size() > 0, 40000, "next turn");
    }

    @Test
    public void aLevelWhoseClockRunsOutOffersMoreTimeForGemsAndTheClockRunsOn() {
        openLevel(7);
        // Five gems of type 0 are added first, so the gem button can be paid for even from a zero
        // balance.
        float gems = game.call(() -> {
            PlayerWallet.addCurrency(5, 0);
            return PlayerWallet.getBalance(0);
        });
        // The level's clock is moved on past its limit, as if the player had taken no shot all along.
        CarromDirectorLevelBased director = game.call(CarromRulesTest::level);
        float limit = game.call(() -> director.turnTimer.getDuration());
        // Adding the whole duration to `elapsed` puts the clock past its limit without waiting it
        // out.
        game.run(() -> director.turnTimer.elapsed += limit);
        game.framesUntil(() -> director.screenStack.size() > 0, 600, "level end");
        assertEquals(director.loseScreenTime, game.call(() -> director.screenStack.getLast()));

        // In a session without ads its ad button shows none, and the countdown runs on from where it was.
        game.frames(60);
        ScreenCarromSaveMe saveMe = director.loseScreenTime;
        float[] ad = game.call(() -> CarromMenuTest.centreOf(saveMe.collision, "adButton_box"));
        game.run(() -> Game.noAdsForSession = true);
        float left = game.call(() -> saveMe.skeleton.getAnimationTime());
        game.tap(ad[0], ad[1]);
        // The ad tap is judged done once the skeleton is back on
        // `ScreenCarromSaveMe.currentState`.
        game.framesUntil(() -> saveMe.skeleton.animationId == ScreenCarromSaveMe.currentState, 600, "the countdown again");
        // The no-ads flag is reset right away so later tests see the normal session.
        game.run(() -> Game.noAdsForSession = false);
        // The countdown must be within 0.1 of where it stood before the tap, so the tap did not
        // restart it.
        assertEquals(left, game.call(() -> saveMe.skeleton.getAnimationTime()), 0.1f);

        // Its gem button buys 30 seconds: the same level goes on, its clock from where it ran out.
        float[] gem = game.call(() -> CarromMenuTest.centreOf(director.loseScreenTime.collision, "gemButton_box"));
        game.tap(gem[0], gem[1]);
        game.framesUntil(() -> director.screenStack.size() == 0, 600, "save-me screen gone");
        game.run(() -> {
            assertEquals(director, level());
            // The extra time costs exactly the 5 gems added above.
            assertEquals(gems - 5, PlayerWallet.getBalance(0), 0f);
            // The limit grows by 30 seconds while `elapsed` stays near the old limit (within 1),
            // so the clock resumes rather than restarting.
            assertEquals(limit + 30, director.turnTimer.getDuration(), 0f);
            assertTrue(director.turnTimer.isRunning());
            assertEquals(limit, director.turnTimer.getElapsedTime(), 1f);
        });
        game.frames(2);
        // Two frames later the time is still near the limit, so nothing reset it after the screen
        // closed.
        assertEquals(limit, game.call(() -> director.turnTimer.getElapsedTime()), 1f);
        game.run(() -> Game.changeView(535));
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    @Test
    public void aLevelsClockStandsStillUnderThePauseScreenAndRunsOnAfterIt() {
        int played = game.call(() -> PlayerDataCarromGame.totalGamesPlayed);
        game.run(() -> PlayerDataCarromGame.totalGamesPlayed = Math.max(1, played));
        openLevel(1);
        CarromDirectorLevelBased director = game.call(CarromRulesTest::level);
        float limit = game.call(() -> director.turnTimer.getDuration());
        // The pause button is tapped at its `x` and `y` as they stand.
        float[] pause = game.call(() -> new float[]{director.pauseButton.x, director.pauseButton.y});
        game.tap(pause[0], pause[1]);
        game.framesUntil(() -> director.screenStack.contains(director.pauseScreen), 600, "pause screen");
        // The time already run when the pause screen is up is the value that must not change.
        float ran = game.call(() -> director.turnTimer.getElapsedTime());
        // The challenge bar's chance is set to 0 before the long wait under the pause screen.
        game.run(() -> ChallengeBar.showChance = 0);
        // Longer than the level's whole time under the pause screen: none of it counts.
        game.frames((int) (limit * 60) + 60);
        assertEquals(ran, game.call(() -> director.turnTimer.getElapsedTime()), 0f);
        // Meanwhile the pause screen's challenge bar rolled its chance once per 15 s, not on every frame.
        assertTrue(game.call(() -> director.pauseScreen.challengeBar.showTimer.getElapsedTime()) < 15f);
        game.run(() -> PlayerDataCarromGame.totalGamesPlayed = played);

        float[] next = game.call(() -> CarromMenuTest.centreOf(director.pauseScreen.collision, "next_box"));
        game.tap(next[0], next[1]);
        game.framesUntil(() -> director.screenStack.size() == 0, 600, "pause screen gone");
        // Sixty frames are one second of play, so the clock should stand near `ran + 1`, within
        // half a second.
        game.frames(60);
        game.run(() -> {
            assertEquals(director, level());
            assertTrue(director.turnTimer.isRunning());
            assertEquals(ran + 1, director.turnTimer.getElapsedTime(), 0.5f);
            Game.changeView(535);
        });
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    /** A returning player's way into a level: skill shots on the menu, then the level's button in the level select. */
    private void openLevel(int level) {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        game.run(() -> {
            // Marking the level as unlocked and the tutorial as done, both in storage and in the
            // field, lets the menu lead to the level select.
            Storage.putString("UNLOCKED_LEVEL", "" + level);
            Storage.putString("tutorialDone", "true");
            PlayerDataCarromGame.tutorialDone = true;
        });
        CarromMenuTest.openMenu(game, true);
        // The button centre comes from the named `skillshots_box` in the game mode screen's
        // collision data.
        float[] skillShots = game.call(() -> CarromMenuTest.centreOf(((ViewCarromMenu) GameManager.currentView).gameModeScreen.collision, "skillshots_box"));
        game.tap(skillShots[0], skillShots[1]);
        game.framesUntil(() -> GameManager.currentView instanceof ViewLevelSelect, 600, "level select");
        // Twelve frames pass before the level button's position is read.
        game.frames(12);
        float[] button = game.call(() -> {
            // Level numbers start at 1 and the array at 0, so level 7 is button 6.
            GUIObjectAnimated levelButton = ((ViewLevelSelect) GameManager.currentView).levelButtons[level - 1];
            return new float[]{levelButton.x, levelButton.y};
        });
        game.tap(button[0], button[1]);
        game.framesUntil(() -> ViewCarromGamePlay.getInstance() != null && board() != null
                && ViewCarromGamePlay.getInstance().director.screenStack.size() == 0 && board().turnActive, 20000, "level ready");
        // Confirms that the tapped button opened the requested level.
        assertEquals(level, (int) game.call(() -> LevelInfo.getCurrentLevel().getLevelNumber()));
    }

    private static CarromDirectorLevelBased level() {
        // Casts without a check, so it is only called while a level director is active.
        return (CarromDirectorLevelBased) ViewCarromGamePlay.getInstance().director;
    }

    private static CarromBoard board() {
        return ViewCarromGamePlay.getInstance().director.board;
    }

    @Test
    public void winsClimbSeveralRanksAtOnceAndALossKeepsTheRank() {
        game.run(() -> {
            // playerRank.json: rank 2 above 40 xp, rank 3 above 100, rank 4 above 200; a win is 8 xp.
            PlayerDataCarromGame.wins = 12;
            // Starting from rank index 1 shows that one win can move the rank up by several steps
            // at once.
            PlayerDataCarromGame.rankIndex = 1;
            PlayerDataCarromGame.addModeWin();
            assertEquals("13 wins are 104 xp", 3, PlayerDataCarromGame.getRankIndex());
            // A loss after the climb must leave the rank index at 3.
            PlayerDataCarromGame.addLoss();
            assertEquals(3, PlayerDataCarromGame.getRankIndex());
            assertEquals("13", Storage.getString("wins", ""));
        });
    }

    @Test
    public void aWinSkipsAZeroStreakAndALossPastTheThresholdDropsTwoDownToTheRewardFloor() throws Exception {
        // The reward table is replaced below and put back in `finally`, even if an assert fails.
        JSONObject rewards = PlayerDataCarromGame.streakRewardsCarrom;
        try {
            game.run(() -> {
                // A streak of -1 followed by a win goes straight to 1, never stopping at 0.
                PlayerDataCarromGame.streak = -1;
                PlayerDataCarromGame.winStreakCarrom = 0;
                PlayerDataCarromGame.updateWinStreak();
                assertEquals(1, PlayerDataCarromGame.streak);
                assertEquals("1", Storage.getString("winStreakCarrom", ""));

                // Below the threshold a loss only ends the win streak.
                PlayerDataCarromGame.wins = LudoPlayer.dumbAIWinsThreshold - 1;
                PlayerDataCarromGame.resetStreak();
                assertEquals(1, PlayerDataCarromGame.streak);
                assertEquals(0, PlayerDataCarromGame.winStreakCarrom);

                // Past it the streak drops by two, but not below the floor of the best streak reached.
                PlayerDataCarromGame.wins = LudoPlayer.dumbAIWinsThreshold;
                // Bands of streak values mapped to a floor: the band "4-9" gives floor 3.
                PlayerDataCarromGame.streakRewardsCarrom = new JSONObject("{\"1-3\": 0, \"4-9\": 3}");
                PlayerDataCarromGame.streak = 4;
                Storage.putString("maxReachedStreakLudo", "5");
                // Worked case: 4 drops by two to 2, but the best streak of 5 falls in "4-9", so
                // the floor of 3 holds and the result is 3.
                PlayerDataCarromGame.resetStreak();
                assertEquals(3, PlayerDataCarromGame.streak);
                // A drop that lands on 0 becomes -1.
                PlayerDataCarromGame.streak = 2;
                Storage.putString("maxReachedStreakLudo", "2");
                // Here 2 drops to 0; the best streak of 2 falls in "1-3", whose floor is 0, and 0
                // then becomes -1.
                PlayerDataCarromGame.resetStreak();
                assertEquals(-1, PlayerDataCarromGame.streak);
                assertEquals("-1", Storage.getString("streak", ""));
            });
        } finally {
            game.run(() -> PlayerDataCarromGame.streakRewardsCarrom = rewards);
        }
    }

    @Test
    public void spendingMoreThanTheBalanceEmptiesItAndOnlyWhatIsHeldCanBeAfforded() {
        game.run(() -> {
            boolean premium = Game.isPremiumUser;
            // Premium is turned off for the wallet checks and restored in `finally`.
            Game.isPremiumUser = false;
            try {
                PlayerWallet.rcBalance = 300;
                // Exactly the balance is affordable; one more, or a negative amount, is not.
                assertTrue(PlayerWallet.canAfford(300, 1));
                assertFalse(PlayerWallet.canAfford(301, 1));
                assertFalse(PlayerWallet.canAfford(-1, 1));
                PlayerWallet.spendCurrency(200, 1);
                assertEquals(100f, PlayerWallet.getBalance(1), 0f);
                // Spending 250 from 100 leaves 0, not -150, and storage holds "0.0".
                PlayerWallet.spendCurrency(250, 1);
                assertEquals(0f, PlayerWallet.getBalance(1), 0f);
                assertEquals("0.0", Storage.getString("RC", ""));

                PlayerWallet.pcBalance = 5;
                // The same clamp applies to currency type 0: 9 from 5 leaves 0, stored under "PC".
                PlayerWallet.spendCurrency(9, 0);
                assertEquals(0f, PlayerWallet.getBalance(0), 0f);
                assertEquals("0.0", Storage.getString("PC", ""));
            } finally {
                Game.isPremiumUser = premium;
            }
        });
    }
}
