package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;

/**
 * A score ("+20") that rises from where it was earned for one second and is then removed. The
 * board updates and draws the ones in its scoreTokens list.
 */
public class ScoreToken extends Entity {
    public final String text;
    public final Timer lifeTimer;

    public ScoreToken(int score, float x, float y) {
        text = (score >= 0 ? "+" : "") + score;
        position.set(x, y);
        lifeTimer = new Timer(1f);
        lifeTimer.start();
    }

    @Override
    public void update() {
        position.y -= 1.5f;
        if (lifeTimer.update()) {
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        Game.carromWhiteFont.drawString(batch, text, position.x - camera.x, position.y - camera.y, 1f);
    }

    @Override
    public void animationEvent(int id, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int id) {
    }

    @Override
    public void resetEntity() {
    }
}
