package com.taltavik.newgameproject.carrom;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.Storage;
import com.taltavik.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tutorial a first start leads to: reveal and drag the slider, pull the striker, pot the one token. */
public class CarromTutorialTest {
    private final GameHarness game = GameHarness.get();
    private final boolean done = game.call(() -> PlayerDataCarromGame.tutorialDone);
    private final String stored = game.call(() -> Storage.getString("tutorialDone", "false"));
    private final LevelInfo level = game.call(LevelInfo::getCurrentLevel);

    /** The tutorial flag and the current level go back as they were and the menu is shown again, for the other classes. */
    @After
    public void restore() {
        game.run(() -> {
            PlayerDataCarromGame.tutorialDone = done;
            Storage.putString("tutorialDone", stored);
            LevelInfo.currentLevel = level;
            if (GameManager.currentView == null || GameManager.currentView.viewId != 535) Game.changeView(535);
        });
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "back to the menu");
    }

    @Test
    public void aTapOnTheSliderThenAPulledStrikerPotsTheTokenAndTheWellDoneButtonEndsTheTutorial() {
        game.framesUntil(() -> GameManager.currentView != null && GameManager.currentView.viewId == 535, 600, "Carrom menu");
        // As the menu does on a first start.
        game.run(() -> {
            PlayerDataCarromGame.tutorialDone = false;
            ViewCarromGamePlay.settings[0] = 5;
            ViewCarromGamePlay.settings[1] = 0;
            ViewCarromGamePlay.settings[2] = 0;
            Game.changeView(534);
        });
        game.framesUntil(() -> tutorial() != null && tutorial().screenStack.size() == 0
                && tutorial().state == CarromDirectorTutorial.stateStart && !tutorial().board.striker.isMoving(), 20000, "tutorial start");
        assertTrue(game.call(() -> tutorial().board.striker.hide && tutorial().board.strikerSlider.hidden));

        // A touch on the slider row, where the prompt's hand moves, reveals striker and slider; the slider is
        // dragged to where the striker, the token and the first (top-left) pocket stand in one line.
        float[] slider = game.call(() -> new float[]{tutorial().board.strikerSlider.position.x, tutorial().board.strikerSlider.position.y});
        float[] token = game.call(() -> new float[]{tutorial().pottingToken.position.x, tutorial().pottingToken.position.y});
        float[] pocket = game.call(() -> {
            for (Object e : tutorial().board.entities)
                if (e instanceof CarromBoardHole) return new float[]{((CarromBoardHole) e).position.x, ((CarromBoardHole) e).position.y};
            return null;
        });
        float strikerY = game.call(() -> tutorial().board.striker.position.y);
        int lineX = Math.round(token[0] + (token[0] - pocket[0]) * (strikerY - token[1]) / (token[1] - pocket[1]));
        game.run(() -> GameManager.instance.onPointerPressed(0, (int) slider[0], (int) slider[1]));
        game.frames(1);
        assertEquals(CarromDirectorTutorial.stateWaitSliderRelease, (int) game.call(() -> tutorial().state));
        assertFalse(game.call(() -> tutorial().board.striker.hide || tutorial().board.strikerSlider.hidden));
        drag((int) slider[0], (int) slider[1], lineX, (int) slider[1]);
        assertEquals(CarromDirectorTutorial.stateDragStriker, (int) game.call(() -> tutorial().state));
        float[] striker = game.call(() -> new float[]{tutorial().board.striker.position.x, tutorial().board.striker.position.y});

        // A finger on the striker pulls it straight back from the token and lets go: the shot flies.
        float dx = striker[0] - token[0], dy = striker[1] - token[1], len = (float) Math.hypot(dx, dy);
        game.run(() -> GameManager.instance.onPointerPressed(0, (int) striker[0], (int) striker[1]));
        game.frames(1);
        assertEquals(CarromDirectorTutorial.stateWaitStrikerRelease, (int) game.call(() -> tutorial().state));
        drag((int) striker[0], (int) striker[1], Math.round(striker[0] + dx / len * 150), Math.round(striker[1] + dy / len * 150));
        assertEquals(1, (int) game.call(() -> tutorial().board.strikeCount));

        // The pot brings the well-done prompt; its button ends the tutorial and opens the first level.
        game.framesUntil(() -> tutorial().state == CarromDirectorTutorial.stateTokenPotted, 20000, "token potted");
        game.framesUntil(() -> tutorial().mainSkeleton.animationId == tutorial().congoIdleAnim, 600, "well done prompt");
        float[] button = game.call(() -> CarromMenuTest.centreOf(tutorial().buttonCollision, "playNow_box"));
        game.tap(button[0], button[1]);
        game.framesUntil(() -> PlayerDataCarromGame.tutorialDone, 600, "tutorial done");
        assertEquals("true", game.call(() -> Storage.getString("tutorialDone", "false")));
        game.framesUntil(() -> ViewCarromGamePlay.getInstance() != null && ViewCarromGamePlay.getInstance().director instanceof CarromDirectorLevelBased,
                20000, "first level");
        assertEquals(2, ViewCarromGamePlay.settings[0]);
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        for (int i = 1; i <= 10; i++) {
            int x = fromX + (toX - fromX) * i / 10, y = fromY + (toY - fromY) * i / 10;
            game.run(() -> GameManager.instance.onPointerDragged(0, x, y));
            game.frames(1);
        }
        game.run(() -> GameManager.instance.onPointerReleased(0, toX, toY));
        game.frames(1);
    }

    private static CarromDirectorTutorial tutorial() {
        ViewCarromGamePlay view = ViewCarromGamePlay.getInstance();
        return view == null || !(view.director instanceof CarromDirectorTutorial) ? null : (CarromDirectorTutorial) view.director;
    }
}
