package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;

/**
 * What the Ludo and the Snakes and Ladders match views do alike: their effects, restarts, and
 * handing paint, drag, release and back to the screen shown over the match. Each game keeps that
 * screen in its own static activeScreen (read by its HUD and screens) and answers it from
 * activeScreen().
 */
public abstract class BoardGamePlayView extends GameView implements AnimationEventListener {

    public ArrayList vfxList = new ArrayList();
    public ArrayList vfxListInvalidCaller = new ArrayList();
    public boolean gameStarted;

    protected BoardGamePlayView(String name) {
        super(name);
    }

    /** The screen shown over the match, null for none. */
    protected abstract Screen activeScreen();

    public abstract void startGame();

    public abstract void paintGame(PolygonSpriteBatch batch);

    public abstract void onExitPressed();

    /** The same match again from the start: new players and tokens on the same board. */
    public void restartGame() {
        setCurrentScreen(null, false);
        startGame();
    }

    /** A rematch: the same seats and settings again. */
    public void restartMatch() {
        restartGame();
    }

    public void addVFX(VFX vfx) {
        vfxList.add(vfx);
    }

    public void addVFXWithInvalidCaller(VFX vfx) {
        vfxListInvalidCaller.add(vfx);
    }

    public void updateVFX(ArrayList list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            GameObject vfx = (GameObject) list.get(i);
            vfx.update();
            if (vfx.shouldRemove())
                list.remove(i);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float alpha) {
        if (activeScreen() != null)
            activeScreen().paint(batch);
        else if (gameStarted)
            paintGame(batch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (activeScreen() != null)
            activeScreen().pointerDragged(pointerId, x, y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (activeScreen() != null)
            activeScreen().pointerReleased(pointerId, x, y);
    }

    @Override
    public void backKeyPressed() {
        if (activeScreen() != null)
            activeScreen().onBackPressed();
        else if (gameStarted)
            onExitPressed();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }
}
