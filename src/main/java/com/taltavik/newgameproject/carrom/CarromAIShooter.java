/*
 * Plans and plays back a computer turn as simulated input events. Set baseX, targetX, targetY and
 * aimRatio before calling planShot. planShot queues a striker slide target in pathPoints, plus a
 * list of aimPoints that pull back from the striker on the side away from the target. Each update
 * call then runs one stage: slide the striker by interpolation, wait on shotDelayTimer, press at
 * the first aim point and drag toward the rest at moveSpeed per call, wait on idleTimer, and
 * finally release through the board. draw shows these plans only when debugging is on.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStrikerSlider;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class CarromAIShooter
{
    /**
     * Striker position along its baseline that planShot slides to. It is used as x for a
     * horizontal baseline and as y otherwise.
     */
    public float baseX;
    /**
     * Point the shot aims at; the pull-back line is built opposite to it.
     */
    public float targetX;
    public float targetY;
    public CarromPlayerInfo playerInfo;

    public float delayFactor;
    public int lastTargetX, lastTargetY;
    public float startX;
    /**
     * Fraction of the slide added per update. At 0.03, progress reaches 0.99 after 33 calls and is
     * clamped to 1 on the 34th.
     */
    public float progressStep = 0.03f;
    public float progress = 0f;
    /**
     * Zero means no ratio is used; any other value picks the pull distance between the striker's
     * max and min pull distances.
     */
    public float aimRatio;
    public Interpolation interpolation;

    public final CarromBoard board;
    /**
     * Striker targets still to be reached, consumed from the front by update.
     */
    public ArrayList<Float> pathPoints;
    /**
     * Pointer positions to visit in order: the first is pressed, the rest are dragged to.
     */
    public ArrayList<Point> aimPoints;
    public Timer shotDelayTimer;
    public Timer idleTimer;
    /**
     * Pixels the simulated pointer moves per update, fixed per instance at a random value from 3
     * to 5.
     */
    public float moveSpeed;
    /**
     * Reused for direction math, so update allocates no vector per call.
     */
    public Vector2 tempVector;

    public CarromAIShooter(CarromBoard board) {
        this.board = board;
        pathPoints = new ArrayList<>();
        aimPoints = new ArrayList<>();
        shotDelayTimer = new Timer(0.5f);
        idleTimer = new Timer(0.5f);
        moveSpeed = PlatformService.randomFloatInRange(3f, 5f);
        tempVector = new Vector2();
    }

    public final float randomInRange(float center, float range) {
        return PlatformService.randomFloatInRange(center - range, center + range);
    }

    /**
     * Picks one of five easing curves for the slide; the index range 5 matches the five cases.
     */
    public final Interpolation randomInterpolation() {
        int i = PlatformService.randomIndex(5);
        switch (i)
        {
            case 0:
                Debug.log("interpolation used: fastSlow"); return Interpolation.fastSlow;
            case 1:
                Debug.log("interpolation used: linear"); return Interpolation.linear;
            case 2:
                Debug.log("interpolation used: pow2"); return Interpolation.pow2;
            case 3:
                Debug.log("interpolation used: pow2In"); return Interpolation.pow2In;
            case 4:
                Debug.log("interpolation used: pow2Out"); return Interpolation.pow2Out;
        }
        return null;
    }

    /**
     * Debug overlay: path targets drawn on the striker bone's row, every aim point, and the
     * current pointer position highlighted.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch)
    {
        if (playerInfo == null) return;
        if (!Debug.enabled) return;

        for (int i = 0; i < pathPoints.size(); i++) {
            Bitmap.drawPoint(polygonSpriteBatch, pathPoints.get(i), playerInfo.strikerLimitBones.strikerBone.o());
        }

        for (int i = 0; i < aimPoints.size(); i++) {
            Point point = aimPoints.get(i);
            Bitmap.drawPoint(polygonSpriteBatch, point.x, point.y);
        }

        Bitmap.drawPoint(polygonSpriteBatch, lastTargetX, lastTargetY, ColorRGBA.highlight);
    }

    public final void reset() {
        shotDelayTimer.stop();
        idleTimer.stop();
        pathPoints.clear();
        // -999 marks that no pointer press has been sent yet
        lastTargetX = -999;
        lastTargetY = -999;
    }

    /**
     * reset clears leftovers of the previous turn before new points are queued.
     */
    public void planShot(CarromPlayerInfo playerInfo)
    {
        this.playerInfo = playerInfo;
        reset();
        StrikerLimitBones strikerLimitBones = this.playerInfo.strikerLimitBones;

        boolean isTutor = playerInfo != null && playerInfo.aiBehaviour != null && playerInfo.aiBehaviour.profile != null && playerInfo.aiBehaviour.profile.isTutorial;
        pathPoints.add(baseX);
        delayFactor = PlatformService.randomIntInRange(3, 4);

        float startX;
        float startY;

        // A horizontal baseline varies in x, so baseX becomes x and strikerBone supplies y; a
        // vertical baseline swaps the roles.
        if (strikerLimitBones.isHorizontal)
        {
            startX = baseX;
            startY = strikerLimitBones.strikerBone.o();
        }
        else
        {
            startX = strikerLimitBones.strikerBone.n();
            startY = baseX;
        }


        // The first aim point is the striker start, so the press lands on the striker.
        aimPoints.add(new Point((int) startX, (int) startY));

        // Adding 180 turns the rotation away from the target, so the pull-back lies behind the
        // striker.
        float reversedAngle = (float) (Utility.angleBetween(startX, startY, targetX, targetY) + 180.0);

        int pointerError = PlatformService.randomIntInRange(0, 100);

        int aimLineDisplacement = (isTutor ? PlatformService.randomIntInRange(-60, -10) : pointerError);

        CarromStriker striker = board.striker;
        float displacementFromBase;

        if (aimRatio != 0 && !isTutor)
        {
            // Example: maxPullDistance 200, minPullDistance 50 and aimRatio 0.4 give 200 - 150 *
            // 0.4 = 140.
            displacementFromBase = striker.maxPullDistance - (striker.maxPullDistance - striker.minPullDistance) * aimRatio;
        }
        else
        {
            // Outside a tutorial this pulls past maxPullDistance by pointerError (0 to 100); in a
            // tutorial it falls 10 to 60 short of it.
            displacementFromBase = aimLineDisplacement + striker.maxPullDistance;
        }

        // The offset is laid along +x from the start and then rotated about the start. Its
        // distance from the striker therefore stays displacementFromBase for either baseline.
        float aimBaseX = displacementFromBase + startX;

        float aimX = Utility.getRotatedPointX(startX, startY, aimBaseX, startY, reversedAngle);
        float aimY = Utility.getRotatedPointY(startX, startY, aimBaseX, startY, reversedAngle);

        Point aimPoint = new Point(aimX, aimY);

        int ghostPieceDisplacement = PlatformService.randomIntInRange(50, 100);
        // The ghost point lies 50 to 100 further out on the same line, or on the aim point itself
        // in a tutorial. It is visited before aimPoint, so the drag overshoots and then comes
        // back.
        float ghostBaseX = (isTutor ? 0 : ghostPieceDisplacement) + aimBaseX;

        float ghostX = Utility.getRotatedPointX(startX, startY, ghostBaseX, startY, reversedAngle);
        float ghostY = Utility.getRotatedPointY(startX, startY, ghostBaseX, startY, reversedAngle);

        Point ghostPoint = new Point(ghostX, ghostY);

        // Half-width in degrees of the random deviation used for the optional wobble points.
        int minErrorAngle = PlatformService.randomIntInRange(5, 10);

        // Optionally add aim points with a small random angular deviation
        float deviation = PlatformService.randomFloatInRange(1f, 100f);
        // The draw runs from 1 to 100. Below 50 it adds a point at the same pull distance but a
        // slightly rotated angle, and a second draw below 25 may add another.
        if (deviation < 50f)
        {
            float safeDegreeError = randomInRange(reversedAngle, minErrorAngle);
            float aimXa = Utility.getRotatedPointX(startX, startY, aimBaseX, startY, safeDegreeError);
            float aimYa = Utility.getRotatedPointY(startX, startY, aimBaseX, startY, safeDegreeError);
            aimPoints.add(new Point((int) aimXa, (int) aimYa));
        }

        deviation = PlatformService.randomFloatInRange(1f, 100f);
        if (deviation < 25f)
        {
            float safeDegreeError = randomInRange(reversedAngle, minErrorAngle);
            float aimXa = Utility.getRotatedPointX(startX, startY, aimBaseX, startY, safeDegreeError);
            float aimYa = Utility.getRotatedPointY(startX, startY, aimBaseX, startY, safeDegreeError);
            aimPoints.add(new Point((int) aimXa, (int) aimYa));
        }

        aimPoints.add(ghostPoint);
        aimPoints.add(aimPoint);

        // This field is the slide's origin and is read from the striker itself, unlike the local
        // startX used for aiming.
        this.startX = board.striker.position.x;
        this.progress = 0f;
        this.interpolation = randomInterpolation();

    }

    /**
     * Called once per frame. The branches are exclusive, so a later stage runs only once the
     * earlier queues are empty and their timers have stopped.
     */
    public void update()
    {
        if (pathPoints.size() > 0) {
            Float target = pathPoints.get(0);
            progress += progressStep;
            // The clamp lets progress land exactly on 1, so the interpolated value reaches the
            // target and the equality test below can succeed.
            if (progress > 1f) progress = 1f;

            float newX = interpolation.apply(startX, target, progress);
            board.striker.setX(newX);

            if (newX == target) {
                pathPoints.remove(0);
                // Reaching the last path target starts the shot delay; otherwise the next slide
                // begins from the striker's current position.
                if (pathPoints.size() == 0) {
                    shotDelayTimer.start();
                } else {
                    startX = board.striker.position.x;
                    progress = 0f;
                }

                // The slider is resynced from the striker each time a path target is reached.
                CarromStrikerSlider.updateFromStriker();
            }

        } else if(shotDelayTimer.isRunning()) {
            if (shotDelayTimer.update()) {
                shotDelayTimer.stop();
            }
        } else if(idleTimer.isRunning()) {
            if (idleTimer.update()) {
                // The release uses the last pointer position, which by now is the final aim point.
                board.onPointerReleased(-1, lastTargetX, lastTargetY, true);
                idleTimer.stop();
            }
        } else if (aimPoints.size() > 0) {
            Point target = aimPoints.get(0);
            if (target == null) return;
            // The first aim point is pressed rather than dragged to, because nothing has been
            // pressed yet.
            if (lastTargetX == -999 && lastTargetY == -999) {
                lastTargetX = (int) target.x;
                lastTargetY = (int) target.y;
                board.onPointerPressed(-1, lastTargetX, lastTargetY, true);
                aimPoints.remove(0);
            } else {
                tempVector.x = target.x;
                tempVector.y = target.y;
                Vector2 direction = tempVector.sub(lastTargetX, lastTargetY);
                direction.nor();
                // Steps moveSpeed along the unit direction; the int casts truncate toward zero.
                int newX = (int) (lastTargetX + direction.x * moveSpeed);
                int newY = (int) (lastTargetY + direction.y * moveSpeed);


                // If the step is shorter than the remaining distance, the pointer moves and a drag
                // is sent. Otherwise it snaps to the target, which is removed; for example, 4
                // pixels left with moveSpeed 5 snaps.
                if ((int)Utility.distance(lastTargetX,lastTargetY,newX,newY) < (int)Utility.distance(lastTargetX,lastTargetY,target.x,target.y)) {
                    lastTargetX = newX;
                    lastTargetY = newY;
                    board.onPointerDragged(-1, lastTargetX, lastTargetY, true);
                } else {
                    lastTargetX = (int) target.x;
                    lastTargetY = (int) target.y;
                    aimPoints.remove(0);
                    // Emptying the aim list starts idleTimer, which later triggers the release.
                    if (aimPoints.size() == 0) {
                        idleTimer.start();
                    }
                }
            }
        }
    }

}
