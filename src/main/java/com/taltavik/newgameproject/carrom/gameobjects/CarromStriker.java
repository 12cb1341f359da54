/*
 * Drives the carrom striker through a turn: sliding onto the baseline at a free spot, pull-back
 * aiming with a raycast preview, launching by force on release, and sinking into a pocket. The
 * input handlers fill shared aim state (aiming, aimOriginX/Y, touchX/Y). Each frame update() turns
 * that state into aimTargetX/Y and calls AimLine.computeRays, and paint() and pointerReleased()
 * then read the hit results. Position is kept in pixels while the Box2D body uses meters,
 * converted through CarromBoard.pixelsToMeters. While moving is true, update() places the body
 * from position; otherwise position follows the body. resetForTurn must run before a turn so that
 * playerInfo, tokenList and the placement slide are set.
 */
package com.taltavik.newgameproject.carrom.gameobjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.AITokenInfo;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.carrom.CarromBoardEntityCreator;
import com.taltavik.newgameproject.carrom.CarromPlayerInfo;
import com.taltavik.newgameproject.carrom.StrikerLimitBones;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CarromStriker extends GameObject {

    /**
     * Casts three parallel rays along the shot direction through the Box2D world and keeps the
     * nearest body any of them reaches. From that body it derives the target center and the point
     * where the striker would meet it. As an inner class it reads and writes the striker's aim
     * fields, targetToken and aiInfo directly.
     */
    public class AimLine implements RayCastCallback {
        public RayCastInfo centerHit;
        public RayCastInfo leftHit;
        public RayCastInfo rightHit;
        public float rightEndY;
        public float rightEndX;
        public float leftEndY;
        public float leftEndX;
        public float centerEndX;
        public float centerEndY;
        /**
         * Reused for each of the three casts: reset before a cast, filled by reportRayFixture,
         * then copied into leftHit, rightHit or centerHit.
         */
        public RayCastInfo scratchHit = new RayCastInfo();
        /**
         * Center the striker would have when it touches the hit body; targetX/targetY hold that
         * body's center in pixels.
         */
        public float reflectX;
        public float reflectY;
        public float targetX;
        public float targetY;
        public float leftStartX;
        public float rightStartY;
        public float rightStartX;
        /**
         * Body chosen by the last computeRays, or null when no ray found a candidate.
         */
        public Body hitBody;
        public float leftStartY;

        public AimLine() {
            this.leftHit = new RayCastInfo();
            this.rightHit = new RayCastInfo();
            this.centerHit = new RayCastInfo();
            this.intersectionPoint = new Vector2();
        }

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            // The striker's own body lies at the ray origin and is skipped.
            if (fixture.getBody() == b2DBody) {
                return -1;
            }
            // Assumes every body the rays can touch carries an Integer id as user data.
            int id = (Integer) fixture.getBody().getUserData();
            // Bodies with this id never become the hit. They only lower scratchHit.fraction, which
            // resetIfFarther later compares with the nearest hit to decide whether the ray is
            // blocked.
            if (id == 388) {
                scratchHit.fraction = Math.min(scratchHit.fraction, fraction);
                return -1;
            }

            // Ids 382, 385 and 381 leave scratchHit unchanged; any other body is a candidate hit.
            if (id == 382 || id == 385 || id == 388) {
                // Do nothing as of now.
            } else if (id == 381) {
                return -1;
            } else {
                // maxFraction starts at 1 and shrinks to each accepted fraction, so only a fixture
                // nearer than the current best replaces it. Example: fixtures reported at 0.6 and
                // then 0.3 end with 0.3 stored; reported at 0.3 and then 0.6, the 0.6 one is
                // rejected here.
                if (fraction > scratchHit.maxFraction) {
                    return -1;
                }
                scratchHit.fixture = fixture;
                // Copies are stored because libGDX passes the same point and normal vector objects
                // to every callback of a cast.
                scratchHit.hitPoint = new Vector2(point);
                scratchHit.hitNormal = new Vector2(normal);
                scratchHit.maxFraction = fraction;
                scratchHit.nearestFraction = Math.min(scratchHit.nearestFraction, fraction);
            }
            return -1;
        }

        public Vector2 intersectionPoint;

        /**
         * Only with multiTokenEnabled and a team 1 player does the entity mapped to hitBody become
         * targetToken. Comparing UIDs means updateAimInfo runs only when the aimed-at entity
         * changes, not on every frame the aim stays on it. A hitBody with no mapped entity leaves
         * the current target in place.
         */
        public final void switchTargetToken() {
            float m = CarromStriker.minAimOffset;
            if (multiTokenEnabled && playerInfo.teamId == 1) {
                Entity entity = (Entity) board.bodyToEntityMap.get(hitBody);
                if (entity != null) {
                    if (targetToken == null || (entity.UID != targetToken.UID)) {
                        targetToken = (CarromToken) entity;
                        targetToken.updateAimInfo(aiInfo, CarromStriker.this.playerInfo, false);
                    }
                }
            }
        }

        public void clearAim() {
        }

        /**
         * Draws nothing for AI-controlled players. With any recorded ray hit, it draws the ring at
         * the reflect point and an arrow starting at the target's center. With no hit while
         * aiming, it marks where the shot line meets a board edge.
         */
        public void drawAimLine(PolygonSpriteBatch pbb, Point camera) {
            if (playerInfo.aiBehaviour != null) {
                return;
            }
            if (rightHit.fixture != null || leftHit.fixture != null || centerHit.fixture != null) {
                //draw ring
                Bitmap.drawBitmap(pbb, ringBitmap, reflectX - ringBitmap.getWidth() / 2, reflectY - ringBitmap.getHeight() / 2);
                // Direction from the reflect point to the target's center; the arrow is drawn from
                // the target along it.
                float angle = (float) Utility.angleBetween(reflectX, reflectY, targetX, targetY);

                if (isSuperAim()) {
                    // End of an arrow-length segment from the target along that direction, used as
                    // the probe for raycastBoundary.
                    float ex = Utility.getRotatedPointX(targetX, targetY, targetX + smallArrowBitmap.getWidth(), targetY, angle);
                    float ey = Utility.getRotatedPointY(targetX, targetY, targetX + smallArrowBitmap.getWidth(), targetY, angle);
                    // With super aim, the small arrow is cut to the length raycastBoundary
                    // returns. A null end point draws nothing past the ring.
                    Vector2 point = board.raycastBoundary(targetX, targetY, ex, ey, null, null);
                    if (point == null) {
                        return;
                    }
                    // The region is drawn len pixels wide from the bitmap's left edge, so a
                    // boundary nearer than the bitmap's width shortens the arrow.
                    float len = Utility.distance(targetX, targetY, point.x, point.y);
                    Bitmap.drawRegion(pbb, smallArrowBitmap, targetX, targetY - smallArrowBitmap.getHeight() / 2, 0, 0, len, smallArrowBitmap.getHeight(), 255, 255, 255, 255, 0, smallArrowBitmap.getHeight() / 2, angle, 1, 1);
                } else {
                    Bitmap.drawTransformed(pbb, arrowBitmap, targetX, targetY - arrowBitmap.getHeight() / 2, 0, arrowBitmap.getHeight() / 2, angle, 1, 1);
                }
            } else if (aiming) {
                // nothing hit: ring where the striker's path ends
                float angle = (float) Utility.angleBetween(aimTargetX, aimTargetY, CarromStriker.this.position.x, CarromStriker.this.position.y);
                // The angle runs from the pull point to the striker, opposite the pull. A 1000 px
                // segment along it is tested against the nearest boundary.
                float ex = Utility.getRotatedPointX(CarromStriker.this.position.x, CarromStriker.this.position.y, CarromStriker.this.position.x + 1000, CarromStriker.this.position.y, angle);
                float ey = Utility.getRotatedPointY(CarromStriker.this.position.x, CarromStriker.this.position.y, CarromStriker.this.position.x + 1000, CarromStriker.this.position.y, angle);
                Vector2 point = board.raycastNearestBoundary(CarromStriker.this.position.x, CarromStriker.this.position.y, ex, ey, null, null);
                if (point != null) {
                    Bitmap.drawBitmap(pbb, ringBitmap, point.x - ringBitmap.getWidth() / 2, point.y - ringBitmap.getHeight() / 2);
                }
            }

        }

        /**
         * px, py end the center ray, and angle is the shot direction in degrees. The two side rays
         * start strikerIndex - 14 pixels either side of aimOriginX/Y, perpendicular to the shot,
         * and each runs 800 px parallel to it. Together the three rays sweep a band around the
         * striker's path. Casts take meters, and the hit points come back in meters.
         */
        public void computeRays(float px, float py, double angle) {
            this.centerEndX = px;
            this.centerEndY = py;
            this.leftStartX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + (strikerIndex - 14), aimOriginY, (float) (angle + 90));
            this.leftStartY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + (strikerIndex - 14), aimOriginY, (float) (angle + 90));
            this.rightStartX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + (strikerIndex - 14), aimOriginY, (float) (angle - 90));
            this.rightStartY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + (strikerIndex - 14), aimOriginY, (float) (angle - 90));

            this.leftEndX = Utility.getRotatedPointX(this.leftStartX, this.leftStartY, this.leftStartX + 800, this.leftStartY, (float) (angle));
            this.leftEndY = Utility.getRotatedPointY(this.leftStartX, this.leftStartY, this.leftStartX + 800, this.leftStartY, (float) (angle));
            this.rightEndX = Utility.getRotatedPointX(this.rightStartX, this.rightStartY, this.rightStartX + 800, this.rightStartY, (float) (angle));
            this.rightEndY = Utility.getRotatedPointY(this.rightStartX, this.rightStartY, this.rightStartX + 800, this.rightStartY, (float) (angle));

            // Each cast follows the same order: clear scratchHit, cast, drop the hit if a blocking
            // body came first, then copy the result out. Skipping the reset would carry one ray's
            // hit into the next.
            this.scratchHit.reset();
            board.world.rayCast(this, this.leftStartX * CarromBoard.pixelsToMeters, this.leftStartY * CarromBoard.pixelsToMeters, this.leftEndX * CarromBoard.pixelsToMeters, this.leftEndY * CarromBoard.pixelsToMeters);
            this.scratchHit.resetIfFarther();
            leftHit.copyFrom(this.scratchHit);

            this.scratchHit.reset();
            board.world.rayCast(this, this.rightStartX * CarromBoard.pixelsToMeters, this.rightStartY * CarromBoard.pixelsToMeters, this.rightEndX * CarromBoard.pixelsToMeters, this.rightEndY * CarromBoard.pixelsToMeters);
            this.scratchHit.resetIfFarther();
            rightHit.copyFrom(this.scratchHit);

            this.scratchHit.reset();
            board.world.rayCast(this, aimOriginX * CarromBoard.pixelsToMeters, aimOriginY * CarromBoard.pixelsToMeters, this.centerEndX * CarromBoard.pixelsToMeters, this.centerEndY * CarromBoard.pixelsToMeters);
            this.scratchHit.resetIfFarther();
            centerHit.copyFrom(this.scratchHit);

            // Integer.MAX_VALUE marks a ray without a hit. Hit points are divided by
            // pixelsToMeters, so each distance is in squared pixels, measured from that ray's own
            // start.
            float leftDistance = 2147483647f;
            if (leftHit.hitPoint != null) {
                leftDistance = Utility.distanceSquared(leftHit.hitPoint.x / CarromBoard.pixelsToMeters, leftHit.hitPoint.y / CarromBoard.pixelsToMeters, leftStartX, leftStartY);
            }
            float rightDistance = 2147483647f;
            if (rightHit.hitPoint != null) {
                rightDistance = Utility.distanceSquared(rightHit.hitPoint.x / CarromBoard.pixelsToMeters, rightHit.hitPoint.y / CarromBoard.pixelsToMeters, rightStartX, rightStartY);
            }
            float centerDistance = 2147483647f;
            if (centerHit.hitPoint != null) {
                centerDistance = Utility.distanceSquared(centerHit.hitPoint.x / CarromBoard.pixelsToMeters, centerHit.hitPoint.y / CarromBoard.pixelsToMeters, aimOriginX, aimOriginY);
            }

            //SHORTEST DISTANCE
            float shortestDistance = Math.min(leftDistance, Math.min(centerDistance, rightDistance));
            hitBody = null;
            if (shortestDistance != 2147483647) {
                // Checks run left, center, right, and each match overwrites hitBody, so on equal
                // distances right wins over center, and center over left. A distance below the
                // sentinel implies its ray stored a fixture, since hitPoint and fixture are set
                // together.
                if (shortestDistance == leftDistance) {
                    hitBody = leftHit.fixture.getBody();
                }
                if (shortestDistance == centerDistance) {
                    hitBody = centerHit.fixture.getBody();
                }
                if (shortestDistance == rightDistance) {
                    hitBody = rightHit.fixture.getBody();
                }
            }

            if (hitBody != null) {
                //TARGET
                Vector2 vector2 = hitBody.getPosition();
                this.targetX = vector2.x / CarromBoard.pixelsToMeters;
                this.targetY = vector2.y / CarromBoard.pixelsToMeters;


                //Reorient LF
                float lfx1 = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + 800, aimOriginY, (float) angle);
                float lfy1 = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + 800, aimOriginY, (float) angle);
                float lfx2 = Utility.getRotatedPointX(targetX, targetY, targetX + 40, targetY, (float) (angle + 90));
                float lfy2 = Utility.getRotatedPointY(targetX, targetY, targetX + 40, targetY, (float) (angle + 90));

                // Zeroed first because intersectLines writes the output only when the lines meet.
                intersectionPoint.set(0, 0);
                Intersector.intersectLines(aimOriginX, aimOriginY, lfx1, lfy1,
                        targetX, targetY, lfx2, lfy2, intersectionPoint);
                //Building right triangle, solving for third side
                float a = Utility.distance(targetX, targetY, intersectionPoint.x, intersectionPoint.y);

                // a is the target's sideways offset from the shot line and r is the center
                // distance at contact. side = sqrt(r² - a²) is how far back along the shot line
                // the striker's center sits when it touches; for r = 25 and a = 7, side = 24.
                float r = strikerIndex - 1 + CarromBoardEntityCreator.tokenRadius;
                float side = (float) Math.sqrt((r * r) - (a * a));

                // The angle -(180 - angle) equals angle - 180, the direction back toward the
                // striker, so the reflect point lies side pixels before the foot point.
                reflectX = Utility.getRotatedPointX(intersectionPoint.x, intersectionPoint.y, intersectionPoint.x + side, intersectionPoint.y, (float) -(180 - angle));
                reflectY = Utility.getRotatedPointY(intersectionPoint.x, intersectionPoint.y, intersectionPoint.x + side, intersectionPoint.y, (float) -(180 - angle));

                switchTargetToken();
            } else {
                // With no body on any ray, targetToken becomes null, which skips the release
                // assist and the debug cone until a new target is found.
                targetToken = null;
                aiInfo.reset();
            }

        }

    }

    /**
     * Result of one ray. fixture, hitPoint and hitNormal describe the nearest candidate;
     * maxFraction and nearestFraction hold its fraction; fraction holds the nearest blocking body.
     */
    public class RayCastInfo {
        public float maxFraction;
        public Fixture fixture;
        public Vector2 hitPoint;
        public Vector2 hitNormal;
        public float fraction;
        public float nearestFraction;

        /**
         * Only maxFraction is set here; reset must run before a cast so that fraction and
         * nearestFraction start above any real value.
         */
        public RayCastInfo() {
            maxFraction = 1.0f;
        }

        public void reset() {
            fixture = null;
            hitPoint = null;
            hitNormal = null;
            maxFraction = 1f;
            // 999 lies above any fraction Box2D reports, which never exceeds 1, so an untouched
            // field cannot win a comparison.
            fraction = 999f;
            nearestFraction = 999;
        }

        /**
         * Only the hit itself is copied; fraction and nearestFraction matter only on scratchHit.
         * The vectors are shared, which holds because reset replaces them with null instead of
         * changing them.
         */
        public void copyFrom(RayCastInfo rayCastInfo) {
            this.fixture = rayCastInfo.fixture;
            this.hitPoint = rayCastInfo.hitPoint;
            this.hitNormal = rayCastInfo.hitNormal;
            this.maxFraction = rayCastInfo.maxFraction;
        }

        /**
         * Example: a blocking body at 0.4 and a nearest hit at 0.7 clear the result, while a
         * blocking body at 0.8 and a hit at 0.5 keep it. With no blocking body, fraction stays 999
         * and nothing is cleared.
         */
        public void resetIfFarther() {
            // a blocking body lies before the nearest hit
            if (fraction < nearestFraction) {
                reset();
            }

        }
    }

    /**
     * Animation ids for strikerSkeleton, picked in update() from superAim.
     */
    public static final int normalAnimId = PlatformService.stringToId("normal");
    public static final int superAimAnimId = PlatformService.stringToId("superAim");
    /**
     * Angle tolerance in degrees, used by getAimOffset and scaled between these bounds by how far
     * the target sits from its hole. At nearTokenDistance or closer it is minAimOffset; at
     * farTokenDistance or farther it is maxAimOffset.
     */
    public static float minAimOffset = 10f;
    public static float maxAimOffset = 30f;
    public static float nearTokenDistance = 100;
    public static float farTokenDistance = 500;
    /**
     * Pixels per update for the scripted slide: placementSpeed when entering the baseline at turn
     * start, restSpeed when sliding off an overlapped token.
     */
    public static float placementSpeed = 15f;
    public static float restSpeed = 10f;

    /**
     * Latest drag point, read by update() while aiming.
     */
    public int touchX;
    public int touchY;

    public final CarromBoard board;

    public SpineSkeleton strikerSkeleton;
    public Slot normalSlot;

    /**
     * Used as a length in pixels: the striker's radius in hole and contact checks, and the base of
     * the side-ray offset.
     */
    public final int strikerIndex;

    /**
     * True from a press within reach of the striker until the release.
     */
    public boolean aiming;
    /**
     * aimOrigin is the striker's center at press time. aimTarget is the pull point update()
     * derives from the touch; the drawing code treats (0, 0) as unset.
     */
    public float aimOriginX;
    public float aimOriginY;
    public float aimTargetX;
    public float aimTargetY;
    public Bone rotateBone;
    /**
     * Pull lengths in pixels. Pulls are clamped to maxPullDistance, and the meter shows from
     * minPullDistance. A release below minReleaseDistance launches nothing, and a team 1 release
     * below strongPullDistance bumps the match counter.
     */
    public int maxPullDistance = 130;
    public int minPullDistance = 30;
    public int minReleaseDistance = 40;
    public int strongPullDistance = 80;
    public Bone forceBone;
    public float scaleTarget;
    /**
     * Runs after the striker settles in a pocket; when it finishes, update() reports the removal
     * to the board.
     */
    public Timer holdTimer;
    /**
     * Non-null from onPutInHole until resetState; while set, update() runs the pocketing
     * animation.
     */
    public CarromBoardHole pocketHole;
    /**
     * While it runs after a press, lastAimAngle follows the touch directly, so the swipe smoothing
     * starts from the first direction.
     */
    public Timer pointerTimer;
    /**
     * Reference angle for the swipe smoothing in update(). It moves only while pointerTimer runs
     * or after a long pull.
     */
    public float lastAimAngle;

    public Bitmap smallArrowBitmap;
    public Bitmap arrowBitmap;
    public Bitmap ringBitmap;
    public Bitmap forceBarBitmap;
    public Bitmap forceBaseBitmap;
    public CarromPlayerInfo playerInfo;

    public Bone strikerCountBone;
    public SpineSkeleton lineSkeleton;
    /**
     * Started once the moving body drops below the slow speed. When it finishes after the strike,
     * damping is raised to bring the striker to rest.
     */
    public Timer stillTimer;
    /**
     * The next scripted slide to finish spawns the blast effect once and clears this flag.
     */
    public boolean blastPending;
    public SpineSkeleton glowSkeleton;
    public boolean superAim;
    /**
     * While true, update() moves position toward dropTarget at moveSpeed and places the body
     * there, instead of reading position from physics.
     */
    public boolean moving;
    /**
     * Set when the pocketing animation reaches the hole center.
     */
    public boolean settled;
    public float moveSpeed;
    public Point dropTarget = new Point();
    public Point snapPoint = new Point();
    public Point leftSnapPoint = new Point();
    public Point rightSnapPoint = new Point();
    /**
     * Scratch vector for the slide direction. sub changes it in place, so update() refills it
     * every frame.
     */
    public Vector2 moveTarget = new Vector2();
    public float strikeLimit = 100f;
    public float scale = 1.0f;
    /**
     * Tokens near the baseline, filled by collectTokensNearLimits in resetForTurn; findEntityAt
     * looks only here.
     */
    public ArrayList tokenList;
    public StrikerLimitBones limitBones;
    public Vector2 aimVelocity = new Vector2(GameManager.screenWidth * 0.1f, GameManager.screenHeight / 2);
    public boolean aimVisible;
    public String skinName;
    /**
     * Token the aim currently points at, chosen by switchTargetToken; null when no ray finds a
     * body.
     */
    public CarromToken targetToken;
    public AITokenInfo aiInfo = new AITokenInfo();
    public AimLine aimLine;
    /**
     * While true, the striker slider follows the slide and is set to the final x when the slide
     * ends.
     */
    public boolean snapActive;
    public boolean multiTokenEnabled = false;
    // true once a valid release has struck the striker in this turn
    public boolean shotTaken;
    /**
     * Share of the raw touch angle used for aiming, from 0.00001 to 1; recomputed on every aiming
     * update.
     */
    public float forceBlend = 0.5f;

    public CarromStriker(int id, Body body, CarromBoard board, int strikerIndex) {
        super(id);
        this.board = board;
        this.strikerIndex = strikerIndex;
        this.b2DBody = body;
        this.animation = new SkeletonAnimation(this, BitmapCacher.strickersSkeleton);
        strikerSkeleton = new SpineSkeleton(this, BitmapCacher.strikerAngleSkeleton);
        forceBone = strikerSkeleton.skeleton.findBone("strikerForce");
        scaleTarget = 1.0f;
        holdTimer = new Timer(0.3f);
        tokenList = new ArrayList();
        smallArrowBitmap = new Bitmap("Images/GameObjects/Carrom/strikerAngle_skeleton/small_arrow.png");
        arrowBitmap = new Bitmap("Images/GameObjects/Carrom/strikerAngle_skeleton/arrow.png");
        ringBitmap = new Bitmap("Images/GameObjects/Carrom/strikerAngle_skeleton/ring.png");
        forceBarBitmap = new Bitmap("Images/GUI/Carrom/forceBar.png");
        forceBaseBitmap = new Bitmap("Images/GUI/Carrom/forceBase.png");
        // The stored striker skin is read into skinName, and the stored value is then set back to
        // the default; later skin use goes through skinName.
        skinName = PlayerDataCarromGame.getStrikerSkin();
        PlayerDataCarromGame.setStrikerSkin(PlayerDataCarromGame.defaultStrikerSkin);
        // resetState needs b2DBody, the animation and holdTimer, all assigned above this call.
        resetState();

        aimLine = new AimLine();
        stillTimer = new Timer(CarromToken.stopDelay);

        strikerSkeleton.setAnimationLooping(normalAnimId, true);
        rotateBone = strikerSkeleton.skeleton.findBone("rotate");
        rotateBone.u(0f);
        strikerSkeleton.update();


        moving = false;
        pointerTimer = new Timer(0.5f);

        normalSlot = strikerSkeleton.skeleton.findSlot("normal");

        lineSkeleton = new SpineSkeleton(this, BitmapCacher.strikerGlowSkeleton);
        glowSkeleton = new SpineSkeleton(this, BitmapCacher.strikerGlowSkeleton);

        // Only in this game type is strikerCountBone looked up; paint draws the striker count only
        // when it is non-null.
        if (board.director.gameType == 2) {
            strikerCountBone = this.animation.spineSkeleton.skeleton.findBone("strikerCount");
        }

        multiTokenEnabled = PlayerDataCarromGame.isEligibleForOffer(board.director);
    }

    /**
     * Draws the base at full size, then the bar cropped to percentage of its height and tinted
     * with the given color. Both are rotated 180 degrees about their centers and placed and scaled
     * by values read from the bone. percentage 0.5 keeps half the bar's height.
     */
    public final void drawForceBar(PolygonSpriteBatch batch, float percentage, Bone bone, float red, float green, float blue) {
        float centerX = bone.n();
        float centerY = bone.o();
        float scaleX = bone.h();
        float scaleY = bone.i();
        Bitmap.drawRegion(batch, forceBaseBitmap, centerX - forceBaseBitmap.getWidth() / 2, centerY - forceBaseBitmap.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, forceBaseBitmap.getWidth() / 2, forceBaseBitmap.getHeight() / 2, 180, scaleX, scaleY);
        Bitmap.drawRegion(batch, forceBarBitmap, centerX - forceBarBitmap.getWidth() / 2, centerY - forceBarBitmap.getHeight() / 2, 0, 0, forceBarBitmap.getWidth(), forceBarBitmap.getHeight() * percentage, (int) (red * 255), (int) (green * 255), (int) (blue * 255), 255, forceBarBitmap.getWidth() / 2, forceBarBitmap.getHeight() / 2, 180, scaleX, scaleY);
    }

    /**
     * Requires targetToken and both aiInfo tokens with holes. It uses the target's distance to the
     * nearer of the two holes: 300 px gives 10 + (300 - 100) / (500 - 100) × (30 - 10) = 20
     * degrees with the default bounds.
     */
    public final float getAimOffset() {
        float distance1 = Utility.distance(targetToken.position, aiInfo.tokenOne.hole.position);
        float distance2 = Utility.distance(targetToken.position, aiInfo.tokenTwo.hole.position);
        float shortestDistance = Math.min(distance1, distance2);
        if (shortestDistance <= nearTokenDistance) {
            return minAimOffset;
        } else if (shortestDistance >= farTokenDistance) {
            return maxAimOffset;
        } else {
            return (minAimOffset + (shortestDistance - nearTokenDistance) / (farTokenDistance - nearTokenDistance) * (maxAimOffset - minAimOffset));
        }
    }

    /**
     * Finds the free baseline spot nearest the starting values read from limitBones.strikerBone.
     * If a token covers that spot, it walks past overlapping tokens one spacing at a time in each
     * direction. The rightward result is kept in leftSnapPoint and the leftward one in
     * rightSnapPoint; the nearer wins, and the rightward one wins a tie. Only tokenList is
     * searched, so it must be filled first.
     */
    public final void snapToFreeSpot(Point point) {
        float startX = limitBones.strikerBone.n();
        float currentY = limitBones.strikerBone.o();
        Entity token = findEntityAt(startX, currentY);
        if (token == null) {
            point.set(startX, currentY);
            return;
        }
        int spacing = CarromBoardEntityCreator.tokenRadius + 28;
        float x = startX;
        // search rightward
        while (token != null) {
            // Each step lands one spacing past the token just found and then checks that spot
            // again, so a chain of touching tokens is passed over.
            x = token.position.x + spacing;
            token = findEntityAt(x, currentY);
        }
        leftSnapPoint.set(x, currentY);

        x = startX;
        token = findEntityAt(x, currentY);
        while (token != null) {
            x = token.position.x - spacing;
            token = findEntityAt(x, currentY);
        }
        rightSnapPoint.set(x, currentY);

        float leftDistance = Math.abs(startX - leftSnapPoint.x);
        float rightDistance = Math.abs(startX - rightSnapPoint.x);

        if (leftDistance <= rightDistance) {
            point.copyFrom(leftSnapPoint);
        } else if (leftDistance > rightDistance) {
            point.copyFrom(rightSnapPoint);
        }
    }

    /**
     * Returns the first non-null token in tokenList whose tokenRadius circle overlaps a radius-28
     * circle at the point, or null. List order decides between several overlaps.
     */
    public final Entity findEntityAt(float worldX, float worldY) {
        for (int j = 0; j < tokenList.size(); j++) {
            Entity token = (Entity) tokenList.get(j);
            if (token != null) {
                Point position = token.position;
                if (Utility.circlesOverlap(position.x, position.y, CarromBoardEntityCreator.tokenRadius, worldX, worldY, 28)) {
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * Reports movement while the post-pocket hold runs, so the striker counts as moving until the
     * board is told of its removal.
     */
    @Override
    public boolean alwaysCountAsMoving() {
        return holdTimer.isRunning();
    }

    public boolean isMoving() {
        return moving;
    }

    @Override
    public void delayedUpdate() {
    }

    public boolean isSuperAim() {
        return superAim;
    }

    /**
     * Sets damping from the current speed and hole distances, then plays one of three strike
     * sounds picked at random and pauses another sound. The velocity argument is only passed on.
     */
    public void playStrikeSound(float velocity) {
        updateCollisionFilter(velocity);
        int n = PlatformService.randomIndex(3);
        switch (n) {
            case 0:
                SoundManager.setSoundLooping(1346, false);
                break;
            case 1:
                SoundManager.setSoundLooping(1357, false);
                break;
            case 2:
                SoundManager.setSoundLooping(1358, false);
                break;
        }
        SoundManager.pauseSound(1343);
    }

    /**
     * Moves the striker off a token it was dropped on; with no token at the drop point nothing
     * changes. dir is -1 when position.x exceeds the strikerBone value, else 1. The first search
     * steps that way past each overlapping token, and the second steps the other way. A search
     * that passes minLimit or maxLimit yields 9999, which loses the distance comparison.
     */
    public void computeTargetPosition() {
        float dropX = position.x;
        float dropY = position.y;
        int collisionStep = CarromBoardEntityCreator.tokenRadius + 29;
        int dir;
        if (dropX > limitBones.strikerBone.n()) {
            dir = -1;
        } else {
            dir = 1;
        }
        Entity occupant = findEntityAt(dropX, dropY);
        if (occupant == null) {
            return;
        }

        // --- Compute drop-right ---
        float rightDropX = dir == 1 ? 9999 : 9999;
        Entity obs = occupant;
        while (obs != null) {
            rightDropX = obs.position.x + (collisionStep * dir);
            if (dir == 1 && rightDropX > limitBones.maxLimit.n()) {
                rightDropX = 9999;
                break;
            }
            if (dir == -1 && rightDropX < limitBones.minLimit.n()) {
                rightDropX = 9999;
                break;
            }
            obs = findEntityAt(rightDropX, dropY);
        }

        // --- Compute drop-left  ---
        int leftDir = -dir;
        float leftDropX = position.x;
        obs = findEntityAt(leftDropX, dropY);
        while (obs != null) {
            leftDropX = obs.position.x + (collisionStep * leftDir);
            if (leftDir == 1 && leftDropX > limitBones.maxLimit.n()) {
                leftDropX = 9999;
                break;
            }
            if (leftDir == -1 && leftDropX < limitBones.minLimit.n()) {
                leftDropX = 9999;
                break;
            }
            obs = findEntityAt(leftDropX, dropY);
        }

        //Evaluate
        float dropR = Math.abs(position.x - rightDropX);
        float dropL = Math.abs(position.x - leftDropX);

        // Ties go to the first search's result.
        if (dropR <= dropL) {
            dropTarget.set(rightDropX, dropY);
        } else if (dropR > dropL) {
            dropTarget.set(leftDropX, dropY);
        }
        // Starts the slide at restSpeed, with the slider following it.
        moving = true;
        snapActive = true;
        moveSpeed = restSpeed;
    }

    /**
     * Marks the turn's shot as taken and counts the turn for team 1. It makes the first fixture
     * solid again after its sensor role during placement, then stops the turn timer and any slider
     * drag.
     */
    public final void onStrikeComplete() {
        shotTaken = true;
        if (playerInfo.teamId == 1) {
            board.director.turnCount += 1;
        }
        b2DBody.getFixtureList().get(0).setSensor(false);
        board.stopTurnTimer();
        if (board.strikerSlider != null) {
            board.strikerSlider.dragging = false;
        }
        SoundManager.pauseSound(160);
    }

    /**
     * Shown only while aiming with a pull point set. rotateBone receives angle + 180 even for
     * short pulls, but nothing is drawn below minPullDistance.
     */
    public final void drawPowerMeter(PolygonSpriteBatch polyBatch) {
        if (aiming && aimTargetX != 0 && aimTargetY != 0) {
            float powerDistance = Utility.distance(aimOriginX, aimOriginY, aimTargetX, aimTargetY);
            if (powerDistance > maxPullDistance) {
                powerDistance = maxPullDistance;
            }
            double angle = Utility.angleBetween(aimOriginX, aimOriginY, aimTargetX, aimTargetY);
            rotateBone.t((float) angle + 180);

            if (powerDistance >= minPullDistance) {

                // With the defaults, factor is (d - 30) / 100. An 80 px pull shows 50% and a color
                // halfway from green to red, used for both normalSlot and the force bar.
                float factor = (powerDistance - minPullDistance) / (maxPullDistance - minPullDistance);

                rotateBone.u(3.57f * factor);
                Game.carromWhiteFont.drawStringAtBone(polyBatch, (int) (100 * factor) + "%", forceBone);

                SpineSkeleton.drawAtOrigin(polyBatch, strikerSkeleton.skeleton);

                Interpolation i = Interpolation.linear;
                float red = i.apply(Color.GREEN.r, Color.RED.r, factor);
                float green = i.apply(Color.GREEN.g, Color.RED.g, factor);
                float blue = i.apply(Color.GREEN.b, Color.RED.b, factor);
                normalSlot.f().set(red, green, blue, normalSlot.f().a);
                drawForceBar(polyBatch, factor, forceBone, red, green, blue);
            }
        }
    }


    /**
     * Puts the striker at the point at rest, as on the lucky-shot board.
     */
    public void placeAt(int x, int y) {
        // Velocity is zeroed and moving is cleared, so update() reads the position back from the
        // body and no slide resumes.
        position.set(x, y);
        dropTarget.set(x, y);
        moving = false;
        b2DBody.setTransform(x * CarromBoard.pixelsToMeters, y * CarromBoard.pixelsToMeters, 0);
        b2DBody.setLinearVelocity(0, 0);
    }

    /**
     * Keeps the body's current y in meters and resets its angle to 0.
     */
    public void setX(float x) {
        position.x = x;
        b2DBody.setTransform(x * CarromBoard.pixelsToMeters, b2DBody.getPosition().y, 0);
    }

    /**
     * Prepares the striker for a new turn: it clears the previous aim and finds a free baseline
     * spot. The striker then starts 200 px off the baseline, above or below according to
     * limitBones.flipped, and slides in at placementSpeed. AI players get a locked slider.
     */
    public void resetForTurn(CarromPlayerInfo playerInfo) {
        shotTaken = false;
        targetToken = null;
        aiming = false;
        aiInfo.reset();
        this.playerInfo = playerInfo;

        // tokenList must be filled before snapToFreeSpot, which searches it.
        CarromBoard.collectTokensNearLimits(tokenList, limitBones, board);
        snapToFreeSpot(snapPoint);
        dropTarget.copyFrom(snapPoint);

        //Start off line...
        moving = true;
        moveSpeed = placementSpeed;
        if (limitBones.flipped) {
            position.set(dropTarget.x, dropTarget.y + 200f);
        } else {
            position.set(dropTarget.x, dropTarget.y - 200f);
        }
        b2DBody.setTransform(position.x * CarromBoard.pixelsToMeters, position.y * CarromBoard.pixelsToMeters, 0);
        b2DBody.setLinearVelocity(0, 0);
        resetState();
        SoundManager.setSoundLooping(1345, false);
        if (board.strikerSlider != null) {
            board.strikerSlider.dragging = false;
            board.strikerSlider.setStrikerX(position.x);
            if (playerInfo.aiBehaviour != null) {
                board.strikerSlider.locked = true;
            } else {
                board.strikerSlider.locked = false;
            }
        }
        // As a sensor, the body does not push tokens during the slide-in; onStrikeComplete makes
        // it solid again.
        b2DBody.getFixtureList().get(0).setSensor(true);
        aimVisible = true;
        updateSkeletonPositions();
        updateSkeletonPositions();
        setAnimationForPlayer(playerInfo);

        rotateBone.u(0f);
    }

    /**
     * True while the striker moves fast, with v being the squared body speed divided by
     * pixelsToMeters, or once it is already in a pocket.
     */
    @Override
    public boolean ignoreHoleCheck() {
        Vector2 velocity = b2DBody.getLinearVelocity();
        float v = velocity.len2() / CarromBoard.pixelsToMeters;
        if (v > 1099.9835f) {
            return true;
        }
        if (pocketHole == null) {
            return false;
        }
        return true;
    }

    /**
     * Undoes the pocketing state: shows the striker, reactivates the body, stops the hold, and
     * clears the hole and the patch attachment. It also restores scale 1 and the default damping.
     */
    public final void resetState() {
        hide = false;
        b2DBody.setActive(true);
        holdTimer.stop();
        this.pocketHole = null;
        this.animation.spineSkeleton.skeleton.setAttachment("patch", null);
        setScale(1.0f);
        this.scaleTarget = 1.0f;
        this.settled = false;
        b2DBody.setLinearDamping(CarromBoardEntityCreator.strikerLinearDamping);
    }

    /**
     * Picks linear damping. If the striker is fast (v at least spineScaleLimit squared) and its
     * center lies within strikerIndex plus the hole radius of any hole, obstacleRadiusLimit is
     * used and the search stops; otherwise holeRadiusFactor is used. Distances are compared
     * squared, so no roots are taken.
     */
    public final void updateCollisionFilter(float velocity) {
        Vector2 vc = b2DBody.getLinearVelocity();
        float v = vc.len2() / CarromBoard.pixelsToMeters;

        for (int i = 0; i < board.holes.size(); i++) {
            int radiusA = strikerIndex;
            float radiusB = CarromBoardHole.radius;
            Point tokenPoint2 = ((CarromBoardHole) board.holes.get(i)).position;
            float distance = Utility.distanceSquared(tokenPoint2, position);
            if (v >= CarromBoardEntityCreator.spineScaleLimit * CarromBoardEntityCreator.spineScaleLimit && distance <= (radiusA + radiusB) * (radiusA + radiusB)) {
                b2DBody.setLinearDamping(CarromBoardEntityCreator.obstacleRadiusLimit);
                return;
            }
        }
        b2DBody.setLinearDamping(CarromBoardEntityCreator.holeRadiusFactor);
    }

    public void setLimitBones(StrikerLimitBones bones) {
        this.limitBones = bones;
    }

    public void setAimVelocity(float x, float y) {
        aimVelocity.set(x, y);
    }

    /**
     * Team 2 uses the AI's skin, or the default skin when there is no AI; other teams use
     * skinName. If that animation cannot be set, the default is stored, read back into skinName
     * and used, and this retry is not guarded. The slider and the glow line follow the chosen
     * skin.
     */
    public final void setAnimationForPlayer(CarromPlayerInfo playerInfo) {
        if (playerInfo.teamId == 2) {
            String skinName = PlayerDataCarromGame.defaultStrikerSkin;
            if (playerInfo.aiBehaviour != null) {
                skinName = playerInfo.aiBehaviour.skinName;
            }
            this.animation.setAnimation(PlatformService.stringToId(skinName), true, -1);
            if (board.strikerSlider != null) {
                board.strikerSlider.setStrikerSkin(skinName);
            }
            int value = PlayerDataCarromGame.getStrikerGlowAnim(skinName);
            lineSkeleton.setAnimationLooping(value, true);
        } else {
            String skinName = this.skinName;
            try {
                this.animation.setAnimation(PlatformService.stringToId(skinName), true, -1);
            } catch (Exception e) {
                PlayerDataCarromGame.setStrikerSkin(PlayerDataCarromGame.defaultStrikerSkin);
                skinName = PlayerDataCarromGame.getStrikerSkin();
                this.skinName = skinName;
                this.animation.setAnimation(PlatformService.stringToId(skinName), true, -1);
                e.printStackTrace();
            }
            if (board.strikerSlider != null) {
                board.strikerSlider.setStrikerSkin(skinName);
            }
            int value = PlayerDataCarromGame.getStrikerGlowAnim(skinName);
            lineSkeleton.setAnimationLooping(value, true);
        }
    }

    /**
     * Turning super aim off blanks the glow. Turning it on starts nothing here; updateGlow does
     * that.
     */
    public void setSuperAim(boolean superAim) {
        this.superAim = superAim;
        if (!superAim) {
            this.glowSkeleton.setAnimationLooping(VFX.BLANK, true);
        }
    }

    /**
     * Deactivating the body removes it from the simulation. update() then pulls the striker to the
     * hole center and shrinks it toward 0.8.
     */
    @Override
    public void onPutInHole(CarromBoardHole pocketHole) {
        this.pocketHole = pocketHole;
        this.scaleTarget = 0.8f;
        b2DBody.setActive(false);
    }

    @Override
    public void animationStateComplete(int animId) {
    }

    @Override
    public void animationEvent(int animId, float time, String name) {
    }

    /**
     * Positions and advances the glow only when switching to the super-aim animation, so calling
     * it every frame does not restart it.
     */
    public void updateGlow() {
        if (glowSkeleton.animationId != VFX.STRIKER_GLOW_SUPER_AIM) {
            glowSkeleton.setAnimationLooping(VFX.STRIKER_GLOW_SUPER_AIM, true);
            glowSkeleton.skeleton.setX(position.x);
            glowSkeleton.skeleton.setY(position.y);
            glowSkeleton.update();
            glowSkeleton.update();
        }
    }

    /**
     * Draw order: guide skeleton, power meter, striker, aim line, striker count, then debug
     * output. The glow shows in super aim even while aiming; the plain line shows only when not
     * aiming.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
        if (hide) {
            return;
        }

        //ghost line skeleton
        if (aimVisible || aiming) {
            if (isSuperAim()) {
                SpineSkeleton.drawAt(polyBatch, glowSkeleton.skeleton, camera);
            } else if (!aiming) {
                SpineSkeleton.drawAt(polyBatch, lineSkeleton.skeleton, camera);
            }
        }

        drawPowerMeter(polyBatch);
        SpineSkeleton.drawAt(polyBatch, animation.spineSkeleton.skeleton, camera);
        // The tint set after drawing takes effect on the next frame's draw.
        animation.spineSkeleton.skeleton.setColor(tintColor);

        // Uses the same clamp and threshold as drawPowerMeter, so the aim line and the meter
        // appear together.
        if (aiming && aimTargetX != 0 && aimTargetY != 0) {
            float powerDistance = Utility.distance(aimOriginX, aimOriginY, aimTargetX, aimTargetY);
            if (powerDistance > maxPullDistance) {
                powerDistance = maxPullDistance;
            }
            if (powerDistance >= minPullDistance) {
                aimLine.drawAimLine(polyBatch, camera);
            }
        }

        if (strikerCountBone != null) {
            // The count is hidden while aiming, outside an active turn, or when getLives returns
            // 999.
            boolean show = board.turnActive && !aiming;
            int strikerCount = board.director.getLives();
            if (!show || strikerCount == 999) {
                this.animation.spineSkeleton.skeleton.setAttachment("strikerCount", null);
            } else {
                this.animation.spineSkeleton.skeleton.setAttachment("strikerCount", "strikerCount");
                Game.carromWhiteFont.drawStringAtBone(polyBatch, "" + strikerCount, strikerCountBone);
            }
        }

        if (Debug.enabled) {
            // Speed in pixels, truncated to two decimals.
            String vStr = "" + (int) (b2DBody.getLinearVelocity().scl(1 / CarromBoard.pixelsToMeters).len() * 100) / 100f;
            Bitmap.drawString(polyBatch, vStr, position.x, position.y + 40);

            if (targetToken != null) {
                //Draw original line
                if (Utility.distance(targetToken.position, position) > 70) {
                    float distance1 = Utility.distance(targetToken.position, aiInfo.tokenOne.hole.position);
                    float distance2 = Utility.distance(targetToken.position, aiInfo.tokenTwo.hole.position);
                    float offset = getAimOffset();
                    if (distance1 < distance2) {
                        double angle = Utility.angleBetween(targetToken.position, aiInfo.tokenOne.hole.position);
                        Bitmap.drawLineAtAngle(polyBatch, targetToken.position.x, targetToken.position.y, (float) (angle + offset), 500, Point.ZERO);
                        Bitmap.drawLineAtAngle(polyBatch, targetToken.position.x, targetToken.position.y, (float) (angle - offset), 500, Point.ZERO);
                    } else {
                        double angle = Utility.angleBetween(targetToken.position, aiInfo.tokenTwo.hole.position);
                        Bitmap.drawLineAtAngle(polyBatch, targetToken.position.x, targetToken.position.y, (float) (angle + offset), 500, Point.ZERO);
                        Bitmap.drawLineAtAngle(polyBatch, targetToken.position.x, targetToken.position.y, (float) (angle - offset), 500, Point.ZERO);
                    }
                }
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camera) {
        super.paintDebug(polyBatch, camera);
        if (Debug.enabled) {
            float radius = b2DBody.getFixtureList().get(0).getShape().getRadius();
            Bitmap.drawCircle(polyBatch, position.x, position.y, radius / CarromBoard.pixelsToMeters, 2, 20, 255, 0, 0, 255, camera);
            Bitmap.drawPoint(polyBatch, position.x, position.y, ColorRGBA.debugPointColor);
        }
    }

    @Override
    public void pointerDragged(int pX, int pY) {
        if (aiming) {
            touchX = pX;
            touchY = pY;
        }
    }

    @Override
    public boolean pointerPressed(int pX, int pY) {
        // Accepts a press only within 80 px of the body's center (6400 is 80 squared). The origin
        // comes from the body rather than from position, and the pull point starts at the touch.
        Vector2 position = b2DBody.getPosition();
        float x = position.x / CarromBoard.pixelsToMeters;
        float y = position.y / CarromBoard.pixelsToMeters;
        float distanceSq = Utility.distanceSquared(x, y, pX, pY);
        if (distanceSq < 6400.0f) {
            aimOriginX = position.x / CarromBoard.pixelsToMeters;
            aimOriginY = position.y / CarromBoard.pixelsToMeters;
            aimTargetX = pX;
            aimTargetY = pY;
            touchX = pX;
            touchY = pY;
            aiming = true;
            pointerTimer.start();
            return true;
        }
        return false;
    }

    @Override
    public boolean pointerReleased(int pX, int pY) {
        // Any release while aiming ends aiming. The team 1 counter step runs before the release
        // check, so cancelled short pulls count too. From 40 px up, factor runs from 0.1 to 1 with
        // the defaults.
        if (aiming) {
            aiming = false;
            float powerDistance = Utility.distance(aimOriginX, aimOriginY, aimTargetX, aimTargetY);
            if (powerDistance > maxPullDistance) {
                powerDistance = maxPullDistance;
            }
            if (playerInfo.teamId == 1) {
                if (powerDistance < strongPullDistance) {
                    PlayerDataCarromGame.incrementMatchCounter();
                }
            }
            if (powerDistance < minReleaseDistance) {
                return false;
            }
            //VALID SHOT
            float factor = (powerDistance - minPullDistance) / (maxPullDistance - minPullDistance);

            // A full 130 px pull gives factor 1 and the whole strikerHitMaxForce - strikerHitMinForce
            // as force. An 80 px pull gives half.
            float strongStrike = CarromBoardEntityCreator.strikerHitMaxForce - CarromBoardEntityCreator.strikerHitMinForce;
            float force = (strongStrike * factor);

            float cueX = aimTargetX;
            float cueY = aimTargetY;

            // Assist, used only when the target is farther than 70 px. If the reflect-to-target
            // direction lies within getAimOffset degrees of the direction from the selected token
            // to hole one (tried first) or hole two, the player's direction is replaced. The cue
            // point moves onto the line through that hole entry's anchor and aimOrigin, at the
            // same pull length.
            if (aiInfo.selectedToken != null && targetToken != null && Utility.distance(targetToken.position, position) > 70) {
                float angleToTokenOne = Utility.normalizeAngle((float) Utility.angleBetween(aiInfo.selectedToken.position, aiInfo.tokenOne.hole.position));
                float angleToTokenTwo = Utility.normalizeAngle((float) Utility.angleBetween(aiInfo.selectedToken.position, aiInfo.tokenTwo.hole.position));
                float cueAngle = Utility.normalizeAngle((float) Utility.angleBetween(aimLine.reflectX, aimLine.reflectY, aimLine.targetX, aimLine.targetY));
                float offset = getAimOffset();
                float angleOneDiff = Math.abs(Utility.angleDifference(angleToTokenOne, cueAngle));
                float angleTwoDiff = Math.abs(Utility.angleDifference(angleToTokenTwo, cueAngle));

                float distanceFactor = Utility.distance(aimTargetX, aimTargetY, aimOriginX, aimOriginY);

                if (angleOneDiff < offset) {
                    float angle = (float) Utility.angleBetween(aiInfo.tokenOne.anchorX, aiInfo.tokenOne.anchorY, aimOriginX, aimOriginY);
                    cueX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + distanceFactor, aimOriginY, angle);
                    cueY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + distanceFactor, aimOriginY, angle);
                } else if (angleTwoDiff < offset) {
                    float angle = (float) Utility.angleBetween(aiInfo.tokenTwo.anchorX, aiInfo.tokenTwo.anchorY, aimOriginX, aimOriginY);
                    cueX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + distanceFactor, aimOriginY, angle);
                    cueY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + distanceFactor, aimOriginY, angle);
                }
            }

            this.aimVisible = false;
            // The force points along the normalized vector between the cue point and aimOrigin,
            // scaled by force.
            com.taltavik.gamemanager.Vector2 vector = com.taltavik.gamemanager.Vector2.between(cueX, cueY, aimOriginX, aimOriginY);
            vector.normalize();
            Debug.log("force to apply: " + force + ", factor: " + factor);
            SoundManager.setSoundLooping(1343, false);
            SoundManager.pauseSound(1344);
            b2DBody.applyForceToCenter(new Vector2(vector.x * force, vector.y * force), true);
            onStrikeComplete();
            return true;
        }
        return false;
    }

    /**
     * The line skeleton follows only while aimVisible, and the glow only in super aim; hidden ones
     * keep their last place.
     */
    public final void updateSkeletonPositions() {
        if (aimVisible) {
            lineSkeleton.skeleton.setX(position.x);
            lineSkeleton.skeleton.setY(position.y);
            lineSkeleton.update();
        }
        if (isSuperAim()) {
            glowSkeleton.skeleton.setX(position.x);
            glowSkeleton.skeleton.setY(position.y);
            glowSkeleton.update();
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public String toString() {
        return "STRIKER";
    }

    /**
     * Branches by state in this order: settled in a pocket, sliding into a pocket, scripted slide,
     * physics. Aiming, tint and skeleton work follow every frame.
     */
    @Override
    public void update() {
        if (settled) {
            if (holdTimer.hasFinished()) {
                board.onTokenRemoved(this);
                // Stopping the timer after the removal call keeps hasFinished from firing it
                // again.
                holdTimer.stop();
            }
        } else if (pocketHole != null) {
            // Moves 5 px per update on each axis, with the scale easing 10% of the way to
            // scaleTarget. Being within 5 px on both axes counts as arrived.
            position.x = Utility.moveTowards(position.x, pocketHole.position.x, 5.0f);
            position.y = Utility.moveTowards(position.y, pocketHole.position.y, 5.0f);
            setScale(Utility.lerp(getScaleX(), scaleTarget, 0.1f));
            if (Math.abs(position.x - pocketHole.position.x) < 5 && Math.abs(position.y - pocketHole.position.y) < 5) {
                settled = true;
                holdTimer.start();
                this.animation.spineSkeleton.skeleton.setAttachment("patch", "patch");
            }
            SoundManager.pauseSound(1343);
        } else if (b2DBody != null) {
            if (moving) {
                // sub changes moveTarget in place, so it is refilled from dropTarget before each
                // use.
                moveTarget.x = dropTarget.x;
                moveTarget.y = dropTarget.y;
                Vector2 direction = moveTarget.sub(this.position.x, this.position.y);
                direction.nor();
                float nextX = this.position.x + direction.x * moveSpeed;
                float nextY = this.position.y + direction.y * moveSpeed;
                // Both are squared distances cut to int. If a full step would reach or pass the
                // target, the striker lands on it: moveSpeed 15 with 10 px left gives 100 against
                // 225, so it snaps.
                int remainingX = (int) Utility.distanceSquared(this.position.x, this.position.y, nextX, nextY);
                int distanceLeft = (int) Utility.distanceSquared(position.x, position.y, dropTarget.x, dropTarget.y);
                if (distanceLeft > remainingX) {
                    this.position.set(nextX, nextY);
                    if (snapActive) {
                        board.strikerSlider.setStrikerX(nextX);
                    }
                } else {
                    position.copyFrom(dropTarget);
                    if (snapActive) {
                        board.strikerSlider.setStrikerX(dropTarget.x);
                        snapActive = false;
                    }
                    moving = false;
                    if (blastPending) {
                        int effectId = VFX.STRIKER_BLAST_COUNT;
                        int layer = 1;
                        VFX.createVFX(effectId, board.striker.position.x, board.striker.position.y, layer, null);
                        blastPending = false;
                    }
                }
                //Update body pos
                b2DBody.setTransform(position.x * CarromBoard.pixelsToMeters, position.y * CarromBoard.pixelsToMeters, 0);
            } else {
                this.position.x = b2DBody.getPosition().x / CarromBoard.pixelsToMeters;
                this.position.y = b2DBody.getPosition().y / CarromBoard.pixelsToMeters;
                Vector2 velocity = b2DBody.getLinearVelocity();
                // v is the squared body speed over pixelsToMeters; at 1 or less, the body is
                // stopped outright.
                float v = velocity.len2() / CarromBoard.pixelsToMeters;
                if (v <= 1.0f) {
                    b2DBody.setLinearVelocity(0, 0);
                } else {
                    if (v <= CarromToken.slowSpeedThreshold * CarromToken.slowSpeedThreshold) {
                        // Started once and not restarted while the speed stays slow; any faster
                        // frame stops it.
                        if (!stillTimer.isRunning()) {
                            stillTimer.start();
                        }
                    } else {
                        stillTimer.stop();
                    }
                }
                // Only after the strike: heavy damping once the striker has been slow for the
                // whole stillTimer period.
                if (board.strikeDone && stillTimer.hasFinished()) {
                    SoundManager.pauseSound(1343);
                    b2DBody.setLinearDamping(CarromToken.stopDamping);
                    stillTimer.stop();
                }
            }
        }

        if (aiming) {
            // For the first pointerTimer period after a press, the reference angle tracks the
            // touch exactly.
            if (pointerTimer.isRunning()) {
                lastAimAngle = (float) Utility.angleBetween(aimOriginX, aimOriginY, touchX, touchY);
                lastAimAngle = Utility.normalizeAngle(lastAimAngle);
                if (pointerTimer.hasFinished()) {
                    pointerTimer.stop();
                }
            }
            float angle = (float) Utility.angleBetween(aimOriginX, aimOriginY, touchX, touchY);
            angle = Utility.normalizeAngle(angle);
            float powerDistance = Utility.distance(aimOriginX, aimOriginY, touchX, touchY);
            // swipeRatio maps the pull length from minPullDistance to maxPullDistance onto 0..1,
            // and forceBlend is that value clamped to between 0.00001 and 1.
            float swipeRatio = Utility.inverseLerp(minPullDistance, maxPullDistance, powerDistance);
            float diff = Utility.angleDifference(lastAimAngle, angle);

            forceBlend = Utility.clamp(0.00001f, 1.0f, swipeRatio);
            float maxSwipeAngle = 90;
            // A short pull swung more than 90 degrees from the reference blends by the swing
            // instead: swings up to 135 degrees give 0.5, and 180 gives 1.
            if (forceBlend < 0.9f && Math.abs(diff) > maxSwipeAngle) {
                swipeRatio = Utility.inverseLerp(90, 180, Math.abs(diff));
                forceBlend = Utility.clamp(0.5f, 1.0f, swipeRatio);
            }
            // Only forceBlend of diff is kept. forceBlend 1 uses the touch angle as it is; 0.25,
            // which a 55 px pull gives, takes three quarters of diff off it.
            float angleToUse = angle - (diff * (1 - forceBlend));
            // A pull of at least 120 px (ratio 0.9), or a swing past 171 degrees in the override,
            // moves the reference to the current angle.
            if (swipeRatio >= 0.9f) {
                lastAimAngle = angle;
            }

            // aimTarget keeps the touch's pull length but uses the smoothed angle.
            aimTargetX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + powerDistance, aimOriginY, angleToUse);
            aimTargetY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + powerDistance, aimOriginY, angleToUse);
            double aimAngle = Utility.angleBetween(aimOriginX, aimOriginY, aimTargetX, aimTargetY);
            // The shot direction is opposite the pull. Its angle is cut to whole degrees for the
            // 800 px center ray end, while computeRays gets the normalized angle without the cut.
            float rayAngle = (int) aimAngle - 180;
            float lightFantasticX = Utility.getRotatedPointX(aimOriginX, aimOriginY, aimOriginX + 800, aimOriginY, rayAngle);
            float lightFantasticY = Utility.getRotatedPointY(aimOriginX, aimOriginY, aimOriginX + 800, aimOriginY, rayAngle);
            aimLine.computeRays(lightFantasticX, lightFantasticY, Utility.normalizeAngle((float) (aimAngle - 180)));

            if (isSuperAim()) {
                strikerSkeleton.setAnimationLooping(superAimAnimId, true);
            } else {
                strikerSkeleton.setAnimationLooping(normalAnimId, true);
            }
            strikerSkeleton.skeleton.setX(position.x);
            strikerSkeleton.skeleton.setY(position.y);
            strikerSkeleton.update();
            aimLine.clearAim();
        }
        // While the slider is dragged, the striker is tinted red when it overlaps a token in
        // tokenList.
        if (board.strikerSlider != null && board.strikerSlider.dragging) {
            Entity token = findEntityAt(position.x, position.y);
            if (token != null) {
                tintColor.set(1.0f, 100.0f / 255.0f, 100.0f / 255.0f, 1f);
            } else {
                tintColor.set(1f, 1f, 1f, 1f);
            }
        } else {
            tintColor.set(1f, 1f, 1f, 1f);
        }
        updateSkeletonPositions();
        // Any skin other than striker1 uses the super-aim dots as well.
        if (isSuperAim() || !skinName.equals("striker1")) {
            strikerSkeleton.skeleton.setAttachment("dots", "superDots");
        } else {
            strikerSkeleton.skeleton.setAttachment("dots", "dots");
        }
        animation.spineSkeleton.skeleton.getRootBone().u(getScaleX());
        animation.update();
    }
}
