package com.taltavik.newgameproject.carrom;

import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.testsupport.GameHarness;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A match against the computer, as the game mode page starts it, played to its result screen. */
public class CarromMatchTest {
    private final GameHarness game = GameHarness.get();

    @Test
    public void vsComputerMatchPlaysTurnsUntilAResultScreen() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        int results = game.call(() -> PlayerDataCarromGame.getWins() + PlayerDataCarromGame.getLosses());
        // The game's own forced opponent: the hard profile pots well, so the match is short.
        game.run(() -> PlayerDataCarromGame.setForceAIProfile("hard", 1));
        startMatch(game, 3);
        game.framesUntil(() -> director() != null && director().board != null && director().screenStack.size() == 0
                && director().inputEnabled, 20000, "loader gone and the start banner over");
        game.run(() -> {
            assertEquals(6, director().board.getPieceCount(380));
            assertEquals(6, director().board.getPieceCount(383));
            assertTrue(director().board.queenOnBoard);
        });

        int humanShots = 0, aiShots = 0;
        // The game's timers run on the wall clock, so the frames a match takes depend on the machine: the bound is generous.
        for (int frames = 0; !game.call(() -> director().screenStack.size() > 0); frames += 20) {
            if (frames >= 1_000_000) throw new AssertionError("no result screen after " + frames + " frames: " + game.call(() -> state()));
            boolean humanReady = game.call(() -> {
                CarromDirectorBasic d = director();
                if (!d.board.turnActive || d.board.isStrikerMoving()) return false;
                // Each team's tokens off the board are the bonus it was scored (pots less respawned fouls).
                for (CarromTeamInfo team : new CarromTeamInfo[]{d.userTeam, d.opponentTeam})
                    assertEquals(6, team.getBonus() + d.board.getPieceCount(team.getTeamId()));
                return d.turnInfo.playerInfo.aiBehaviour == null;
            });
            if (humanReady) {
                humanShots++;
                shootAtOwnToken();
            }
            int strikes = game.call(() -> director().board.strikeCount);
            game.frames(20);
            if (game.call(() -> director().board.strikeCount > strikes && director().turnInfo.playerInfo.aiBehaviour != null))
                aiShots++;
        }
        assertTrue("the human shot " + humanShots + ", the computer " + aiShots, humanShots > 0 && aiShots > 0);

        // The winner cleared its colour after the queen left the board; its result screen shows.
        boolean userWon = game.call(() -> director().board.getPieceCount(383) == 0);
        game.run(() -> {
            CarromDirectorBasic d = director();
            assertFalse(d.board.queenOnBoard);
            assertEquals(0, d.board.getPieceCount(userWon ? 383 : 380));
            assertEquals(6, (userWon ? d.userTeam : d.opponentTeam).getBonus());
            assertEquals(userWon ? 404 : 405, ((Screen) d.screenStack.getLast()).screenId);
            assertEquals(results + 1, PlayerDataCarromGame.getWins() + PlayerDataCarromGame.getLosses());
        });
        game.run(() -> Game.changeView(535));
        game.framesUntil(() -> GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    private static CarromDirectorBasic director() {
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        return view == null ? null : (CarromDirectorBasic) view.director;
    }

    /** What a stuck match was doing, for the failure message. */
    private static String state() {
        CarromDirectorBasic d = director();
        return "player " + d.turnInfo.playerInfo.playerIndex + " active " + d.board.turnActive + " striker moving " + d.board.isStrikerMoving()
                + " any moving " + d.board.anyObjectMoving + " strike done " + d.board.strikeDone + " black " + d.board.getPieceCount(383)
                + "/" + d.userTeam.getBonus() + " white " + d.board.getPieceCount(380) + "/" + d.opponentTeam.getBonus() + " queen " + d.board.queenOnBoard
                + " potted " + d.turnInfo.entities.size() + " ended " + d.turnInfo.turnEnded + " end vfx " + (d.endGameVfx != null)
                + " aiming " + d.board.striker.aiming + " dragging " + d.board.strikerSlider.dragging + " pointer " + d.board.activePointerId
                + " ai " + d.board.aiShooter.pathPoints.size() + "/" + d.board.aiShooter.aimPoints.size() + "/" + d.board.aiShooter.shotDelayTimer.isRunning()
                + "/" + d.board.aiShooter.idleTimer.isRunning() + " timer " + d.turnInfo.turnTimer.isRunning() + " " + d.turnInfo.turnTimer.getRemainingTime()
                + " delay " + d.turnInfo.delayTimer.isRunning() + " input " + d.inputEnabled + " striker " + d.board.striker.position.x + "," + d.board.striker.position.y;
    }

    /**
     * A finger on the striker pulls it back, away from one of the player's own tokens still on the board (the next one
     * each turn), and lets go: the striker flies towards that token.
     */
    private void shootAtOwnToken() {
        int[] at = game.call(() -> new int[]{(int) director().board.striker.position.x, (int) director().board.striker.position.y});
        float[] pull = game.call(() -> {
            CarromDirectorBasic d = director();
            java.util.List<CarromToken> own = new java.util.ArrayList<>();
            for (Object o : d.board.tokens) {
                CarromToken t = (CarromToken) o;
                if (!t.isPotted && t.ID == d.userTeam.getTeamId()) own.add(t);
            }
            if (own.isEmpty()) return new float[]{0.25f, 1f};
            CarromToken t = own.get(shots++ % own.size());
            float dx = at[0] - t.position.x, dy = at[1] - t.position.y, len = (float) Math.sqrt(dx * dx + dy * dy);
            return len == 0 ? new float[]{0f, 1f} : new float[]{dx / len, dy / len};
        });
        int strikes = game.call(() -> director().board.strikeCount);
        game.run(() -> GameManager.instance.onPointerPressed(0, at[0], at[1]));
        game.frames(2);
        for (int step = 1; step <= 10; step++) {
            int d = step * 12;
            game.run(() -> GameManager.instance.onPointerDragged(0, at[0] + (int) (pull[0] * d), at[1] + (int) (pull[1] * d)));
            game.frames(1);
        }
        game.run(() -> GameManager.instance.onPointerReleased(0, at[0] + (int) (pull[0] * 120), at[1] + (int) (pull[1] * 120)));
        assertEquals("the release shoots", strikes + 1, (int) game.call(() -> director().board.strikeCount));
        assertFalse(game.call(() -> director().board.turnActive));
    }

    private static int shots;

    /** A match with no room of the given session mode (3 vs the computer, 1 pass and play), as the menu starts one. */
    static void startMatch(GameHarness game, int sessionMode) {
        game.run(() -> {
            CarromSessionData.currentLocation = null;
            ViewCarromGamePlay.settings[0] = 1;
            ViewCarromGamePlay.settings[1] = 2;
            ViewCarromGamePlay.settings[2] = sessionMode;
            Game.changeView(534);
        });
    }
}
