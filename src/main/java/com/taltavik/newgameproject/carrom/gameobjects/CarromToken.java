package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.AITokenInfo;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.carrom.CarromBoardEntityCreator;
import com.taltavik.newgameproject.carrom.CarromPlayerInfo;
import com.taltavik.newgameproject.carrom.GhostTokenInfo;
import com.taltavik.newgameproject.carrom.StrikerLimitBones;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A carrom man: white (380), black (383) or the queen (384). The body's user data is the same id.
 * Positions are in pixels; the body works in meters through CarromBoard.pixelsToMeters.
 */
public class CarromToken extends GameObject {

    public static boolean highlightEnabled = true;
    // A squared-speed measure (len2 / pixelsToMeters, as in CarromStriker) at or below this value
    // squared counts as slow.
    public static float slowSpeedThreshold = 4f;
    // Seconds a token must stay slow before stopDamping is applied.
    public static float stopDelay = 0.4f;
    public static float stopDamping = 3f;

    public final CarromBoard board;
    public boolean isPotted;
    public CarromBoardHole pottedHole;
    // true when the striker touched this token first in the current shot
    public boolean hitDirectly;
    // wall hits in the current shot
    public int bounceCount;
    public Entity attachedEntity;
    public VFX removeVFX;
    public boolean glow;
    public boolean highlighted;
    public boolean settled;
    public float scaleTarget = 1.0f;
    public Timer stillTimer;
    public Timer holdTimer;

    public CarromToken(int id, Body body, CarromBoard board) {
        super(id);
        this.board = board;
        this.b2DBody = body;
        Vector2 p = body.getPosition();
        position.set(p.x / CarromBoard.pixelsToMeters, p.y / CarromBoard.pixelsToMeters);
        this.animation = new SkeletonAnimation(this, BitmapCacher.carromTokensSkeleton);
        this.animation.setAnimation(PlatformService.stringToId(getSkinName()), true, -1);
        stillTimer = new Timer(stopDelay);
        holdTimer = new Timer(0.2f);
        updateSkeletonPosition();
    }

    public static boolean isTokenId(int id) {
        return id == 380 || id == 383 || id == 384;
    }

    public static boolean isToken(Entity e) {
        return e instanceof CarromToken;
    }

    public static boolean isCarromToken(Entity e) {
        return e instanceof CarromToken && !((CarromToken) e).isPotted;
    }

    public final String getSkinName() {
        switch (ID) {
            case 380:
                return "white";
            case 383:
                return "black";
            default:
                return "queen";
        }
    }

    public boolean isTouched(int x, int y) {
        return Utility.distance(position.x, position.y, x, y) <= CarromBoardEntityCreator.tokenRadius + 10;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    /**
     * Marks this token for the turn hint even while highlightEnabled is off.
     */
    public void startHighlight() {
        highlighted = true;
        showShineVFX();
    }

    @Override
    public void showShineVFX() {
        if (isPotted || (!highlightEnabled && !highlighted)) {
            return;
        }
        VFX.createVFX(VFX.SHINE, position.x, position.y, 1, null);
    }

    /**
     * Clears the per-shot flags. The break-shot damping and density give way to the normal ones.
     */
    @Override
    public void resetTokenVariablesAtStartOfTurn() {
        hitDirectly = false;
        bounceCount = 0;
        highlighted = false;
        if (b2DBody != null && !isPotted) {
            b2DBody.setLinearDamping(CarromBoardEntityCreator.tokenLinearDamping);
            Fixture fixture = b2DBody.getFixtureList().get(0);
            if (fixture.getDensity() != CarromBoardEntityCreator.tokenDensity) {
                fixture.setDensity(CarromBoardEntityCreator.tokenDensity);
                b2DBody.resetMassData();
            }
        }
        stillTimer.stop();
    }

    /**
     * A bone whose name contains "glow" makes the token glow.
     */
    @Override
    public void setPropertyAccToBoneName(Bone bone) {
        if (bone.getData().getName().contains("glow")) {
            setGlow(true);
        }
    }

    /**
     * Puts the token back on the board at the point, at rest, as if never potted.
     */
    public void resetToPosition(Point point) {
        isPotted = false;
        pottedHole = null;
        settled = false;
        holdTimer.stop();
        stillTimer.stop();
        setRemove(false);
        setScale(1.0f);
        scaleTarget = 1.0f;
        hide = false;
        position.set(point.x, point.y);
        b2DBody.setActive(true);
        b2DBody.setTransform(point.x * CarromBoard.pixelsToMeters, point.y * CarromBoard.pixelsToMeters, 0);
        b2DBody.setLinearVelocity(0, 0);
        b2DBody.setAngularVelocity(0);
        if (!board.entities.contains(this)) {
            board.addEntity(this);
        }
        updateSkeletonPosition();
    }

    /**
     * A null hole (the remove-puck power-up) only marks the token; the caller removes it. With a
     * hole, update slides the token in and then reports the removal to the board.
     */
    @Override
    public void onPutInHole(CarromBoardHole hole) {
        if (isPotted) {
            return;
        }
        isPotted = true;
        pottedHole = hole;
        scaleTarget = 0.7f;
        if (b2DBody != null) {
            b2DBody.setLinearVelocity(0, 0);
            b2DBody.setActive(false);
        }
        if (removeVFX != null) {
            removeVFX.setRemove(true);
            removeVFX = null;
        }
    }

    @Override
    public boolean ignoreHoleCheck() {
        return isPotted;
    }

    @Override
    public boolean alwaysCountAsMoving() {
        // A token on its way into a hole keeps the board from settling until it is removed.
        return isPotted && pottedHole != null;
    }

    @Override
    public boolean alwaysCountAsStopped() {
        return isPotted && pottedHole == null;
    }

    /**
     * Aim assist for the human striker: the two ghosts are the striker-contact points that send
     * this token to its two easiest holes.
     */
    public void updateAimInfo(AITokenInfo aiInfo, CarromPlayerInfo playerInfo, boolean wrongAngle) {
        fillAITokenInfo(aiInfo, playerInfo, wrongAngle);
    }

    /**
     * Places tokenOne and tokenTwo of aiInfo for this token. Each ghost lies on the line from a
     * hole through this token, one striker radius plus one token radius behind it; rangeLeft is
     * the angle from this token toward that ghost, the direction the striker has to come from. The
     * holes are ranked by the cut angle seen from the nearest point of the striker line; a hole
     * that needs the striker to move away from the board scores worse. With wrongAngle set, each
     * ghost is turned 4 to 8 degrees around the token, so the shot misses its hole.
     */
    public void fillAITokenInfo(AITokenInfo aiInfo, CarromPlayerInfo playerInfo, boolean wrongAngle) {
        aiInfo.reset();
        aiInfo.selectedToken = this;
        StrikerLimitBones limits = playerInfo.strikerLimitBones;

        CarromBoardHole best = null;
        CarromBoardHole second = null;
        float bestCut = Float.MAX_VALUE;
        float secondCut = Float.MAX_VALUE;
        float reach = 28 + CarromBoardEntityCreator.tokenRadius;
        for (int i = 0; i < board.holes.size(); i++) {
            CarromBoardHole hole = (CarromBoardHole) board.holes.get(i);
            float gx = ghostX(hole, reach);
            float gy = ghostY(hole, reach);
            float sx = gx;
            float sy = gy;
            if (limits != null && limits.minLimit != null) {
                if (limits.isHorizontal) {
                    sx = Utility.clamp(limits.minLimit.getWorldX(), limits.maxLimit.getWorldX(), gx);
                    sy = limits.strikerBone.getWorldY();
                } else {
                    sx = limits.strikerBone.getWorldX();
                    sy = Utility.clamp(limits.minLimit.getWorldY(), limits.maxLimit.getWorldY(), gy);
                }
            }
            float cut = Math.abs(Utility.angleDifference((float) Utility.angleBetween(sx, sy, gx, gy),
                    (float) Utility.angleBetween(position.x, position.y, hole.position.x, hole.position.y)));
            // The striker must travel into the board to reach the ghost.
            if (limits != null && limits.minLimit != null) {
                float along = limits.isHorizontal ? gy - sy : gx - sx;
                if (limits.flipped) {
                    along = -along;
                }
                if (along < 0) {
                    cut += 180;
                }
            }
            if (cut < bestCut) {
                second = best;
                secondCut = bestCut;
                best = hole;
                bestCut = cut;
            } else if (cut < secondCut) {
                second = hole;
                secondCut = cut;
            }
        }
        // A board with a single hole gives both ghosts that hole.
        if (second == null) {
            second = best;
        }
        placeGhost(aiInfo.tokenOne, best, reach, wrongAngle);
        placeGhost(aiInfo.tokenTwo, second, reach, wrongAngle);
    }

    public final void placeGhost(GhostTokenInfo ghost, CarromBoardHole hole, float reach, boolean wrongAngle) {
        if (hole == null) {
            ghost.rangeLeft = 9999;
            return;
        }
        float gx = ghostX(hole, reach);
        float gy = ghostY(hole, reach);
        if (wrongAngle) {
            float turn = PlatformService.randomFloatInRange(4f, 8f);
            if (PlatformService.randomIndex(2) == 0) {
                turn = -turn;
            }
            float angle = (float) Utility.angleBetween(position.x, position.y, gx, gy) + turn;
            gx = Utility.getRotatedPointX(position.x, position.y, position.x + reach, position.y, angle);
            gy = Utility.getRotatedPointY(position.x, position.y, position.x + reach, position.y, angle);
        }
        ghost.place(gx, gy, hole);
        ghost.rangeLeft = Utility.normalizeAngle((float) Utility.angleBetween(position.x, position.y, gx, gy));
    }

    public final float ghostX(CarromBoardHole hole, float reach) {
        float dx = position.x - hole.position.x;
        float dy = position.y - hole.position.y;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        return len == 0 ? position.x : position.x + dx / len * reach;
    }

    public final float ghostY(CarromBoardHole hole, float reach) {
        float dx = position.x - hole.position.x;
        float dy = position.y - hole.position.y;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        return len == 0 ? position.y : position.y + dy / len * reach;
    }

    public final void updateSkeletonPosition() {
        animation.spineSkeleton.skeleton.setX(position.x);
        animation.spineSkeleton.skeleton.setY(position.y);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
    }

    @Override
    public void update() {
        if (settled) {
            // Reported once, after a short hold inside the hole.
            if (holdTimer.hasFinished()) {
                holdTimer.stop();
                board.onTokenRemoved(this);
                setRemove(true);
            }
        } else if (isPotted && pottedHole != null) {
            position.x = Utility.moveTowards(position.x, pottedHole.position.x, 5.0f);
            position.y = Utility.moveTowards(position.y, pottedHole.position.y, 5.0f);
            setScale(Utility.lerp(getScaleX(), scaleTarget, 0.1f));
            if (Math.abs(position.x - pottedHole.position.x) < 5 && Math.abs(position.y - pottedHole.position.y) < 5) {
                settled = true;
                hide = true;
                holdTimer.start();
            }
        } else if (!isPotted && b2DBody != null) {
            Vector2 p = b2DBody.getPosition();
            position.x = p.x / CarromBoard.pixelsToMeters;
            position.y = p.y / CarromBoard.pixelsToMeters;
            Vector2 velocity = b2DBody.getLinearVelocity();
            float v = velocity.len2() / CarromBoard.pixelsToMeters;
            // The same slow-down rule as the striker: nearly still is stopped outright, and a token
            // that stays slow for stopDelay gets stopDamping.
            if (v <= 1.0f) {
                if (v > 0) {
                    b2DBody.setLinearVelocity(0, 0);
                    b2DBody.setAngularVelocity(0);
                }
            } else if (v <= slowSpeedThreshold * slowSpeedThreshold) {
                if (!stillTimer.isRunning()) {
                    stillTimer.start();
                }
            } else {
                stillTimer.stop();
            }
            if (stillTimer.isRunning() && stillTimer.hasFinished()) {
                b2DBody.setLinearDamping(stopDamping);
                stillTimer.stop();
            }
        }
        updateSkeletonPosition();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
        if (hide) {
            return;
        }
        if (glow) {
            Bitmap.drawCircle(polyBatch, position.x, position.y, CarromBoardEntityCreator.tokenRadius + 4, 3, 20, 255, 230, 80, 255, camera);
        }
        SpineSkeleton.drawAt(polyBatch, animation.spineSkeleton.skeleton, camera);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camera) {
        super.paintDebug(polyBatch, camera);
        if (Debug.enabled) {
            Bitmap.drawCircle(polyBatch, position.x, position.y, CarromBoardEntityCreator.tokenRadius, 2, 20, 0, 0, 255, 255, camera);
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

    @Override
    public String toString() {
        return getSkinName().toUpperCase() + "(" + (int) position.x + ", " + (int) position.y + ")";
    }
}
