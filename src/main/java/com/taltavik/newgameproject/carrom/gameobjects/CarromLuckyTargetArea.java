package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.Bitmap;

/**
 * The lucky-shot target: three rings around the area bone. Each of the big, medium and small
 * bones sits on the edge of its ring, so its distance from the area bone is the ring's radius. A
 * token that comes to rest inside the big ring is marked potted; its ring's goal animation then
 * plays and, when it ends, the director gets the ring's name ("big", "medium" or "small") as a
 * spine event.
 */
public class CarromLuckyTargetArea extends GameObject {
    public final CarromBoard board;
    public final Bone area;
    public final Bone big;
    public final Bone medium;
    public final Bone small;
    public float bigRadius;
    public float mediumRadius;
    public float smallRadius;
    public boolean active;
    public String outcome;
    public VFX idleVFX;
    public VFX goalVFX;

    public CarromLuckyTargetArea(CarromBoard board, Bone area, Bone big, Bone medium, Bone small) {
        super(389);
        this.board = board;
        this.area = area;
        this.big = big;
        this.medium = medium;
        this.small = small;
        position.set(area.getWorldX(), area.getWorldY());
        bigRadius = Utility.distance(position.x, position.y, big.getWorldX(), big.getWorldY());
        mediumRadius = Utility.distance(position.x, position.y, medium.getWorldX(), medium.getWorldY());
        smallRadius = Utility.distance(position.x, position.y, small.getWorldX(), small.getWorldY());
        drawOnBackGround = true;
    }

    public void activate() {
        active = true;
        outcome = null;
        idleVFX = VFX.createVFX(VFX.TARGET_IDLE_BIG, position.x, position.y, 1, null);
        if (idleVFX != null) {
            idleVFX.drawOnBackGround = true;
        }
    }

    /**
     * The ring the token lies in, smallest first, or null outside the big ring. A hit starts the
     * ring's goal animation.
     */
    public String getOutcomeAnimation(CarromToken token) {
        String ring = getRingAt(token.position.x, token.position.y);
        if (ring == null) {
            return null;
        }
        outcome = ring;
        int goalAnim = VFX.TARGET_GOAL_BIG;
        if (ring.equals("small")) {
            goalAnim = VFX.TARGET_GOAL_SMALL;
        } else if (ring.equals("medium")) {
            goalAnim = VFX.TARGET_GOAL_MEDIUM;
        }
        if (idleVFX != null) {
            idleVFX.setRemove(true);
            idleVFX = null;
        }
        goalVFX = VFX.createVFX(goalAnim, position.x, position.y, 1, this);
        if (goalVFX == null) {
            // no effect to wait for: the outcome is reported at once
            reportOutcome();
        }
        return ring;
    }

    public final String getRingAt(float x, float y) {
        float d = Utility.distance(position.x, position.y, x, y);
        if (d <= smallRadius) {
            return "small";
        }
        if (d <= mediumRadius) {
            return "medium";
        }
        if (d <= bigRadius) {
            return "big";
        }
        return null;
    }

    public final void reportOutcome() {
        String ring = outcome;
        outcome = null;
        active = false;
        if (ring != null) {
            board.director.onSpineEvent(ring);
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int trackIndex) {
        if (vfx == goalVFX) {
            int idleAnim = VFX.TARGET_GOAL_IDLE_BIG;
            if ("small".equals(outcome)) {
                idleAnim = VFX.TARGET_GOAL_IDLE_SMALL;
            } else if ("medium".equals(outcome)) {
                idleAnim = VFX.TARGET_GOAL_IDLE_MEDIUM;
            }
            goalVFX.setRemove(true);
            goalVFX = null;
            VFX.createVFX(idleAnim, position.x, position.y, 1, null);
            reportOutcome();
        }
    }

    @Override
    public boolean alwaysCountAsStopped() {
        return true;
    }

    /**
     * Marks the first token resting inside the big ring after the strike.
     */
    @Override
    public void update() {
        if (!active || !board.strikeDone) {
            return;
        }
        for (int i = 0; i < board.entities.size(); i++) {
            Entity e = (Entity) board.entities.get(i);
            if (!CarromToken.isToken(e)) {
                continue;
            }
            CarromToken token = (CarromToken) e;
            if (token.isPotted || token.b2DBody == null) {
                continue;
            }
            if (token.b2DBody.getLinearVelocity().len2() / CarromBoard.pixelsToMeters > 1.0f) {
                continue;
            }
            if (getRingAt(token.position.x, token.position.y) != null) {
                token.isPotted = true;
                return;
            }
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camera) {
        if (Debug.enabled) {
            Bitmap.drawCircle(polyBatch, position.x, position.y, bigRadius, 2, 30, 255, 0, 255, 255, camera);
            Bitmap.drawCircle(polyBatch, position.x, position.y, mediumRadius, 2, 30, 255, 0, 255, 255, camera);
            Bitmap.drawCircle(polyBatch, position.x, position.y, smallRadius, 2, 30, 255, 0, 255, 255, camera);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int animId) {
    }

    @Override
    public void animationEvent(int animId, float time, String name) {
    }
}
