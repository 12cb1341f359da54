/*
 * Drives the playable character: it loads tuning values from a shared CSV config, builds a Spine
 * animation and collision box, and each frame walks toward a queue of destination points. Movement
 * uses pathfinder nodes from the moving polygon decoration when pathFollowing is set, or steps
 * straight at the point otherwise. Animation and facing are picked from the displacement since the
 * last frame. Switch, cinematic and animation events change speed, visibility, time effects and
 * save-me costs. At level end it plays a clear or fail animation and pays out a star bonus on a
 * short timer. The constructor must finish loadConfig, initPlayer and initialize before update
 * runs, because update reads the timers, skeleton and hands they create.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player extends GameObject implements ControllerListener {
    /**
     * Shared by every Player: when true, updatePathMovement steers through path nodes and
     * updateMovement skips its own direct step. When false, only the direct step moves the player.
     */
    public static boolean pathFollowing = true;
    /**
     * These ids stay at their default value until loadAnimationIds copies them from
     * Constants.Player during initPlayer.
     */
    public static int jumpAnimId;
    /**
     * The five IDLE ids are the set isIdleAnim tests, and reaching the end of any of them hands
     * control back to the default idle.
     */
    public static final int IDLE = PlatformService.stringToId("idle");
    public static int landAnimId;
    public static int diagonalRunAnimId;
    public static int defaultIdleAnimId;
    public static int slideAnimId;
    public static int walkAnimId;
    public static int walkIdleAnimId;
    public static int fastRunAnimId;

    public static final int IDLE2 = PlatformService.stringToId("idle2");
    public static final int IDLE3 = PlatformService.stringToId("idle3");
    public static final int IDLE4 = PlatformService.stringToId("idle4");
    public static final int IDLE5 = PlatformService.stringToId("idle5");
    public static final int LEVEL_CLEAR = PlatformService.stringToId("levelClear");
    public static final int LEVEL_FAIL = PlatformService.stringToId("levelFail");
    public static final int STAR2_PLAYER = PlatformService.stringToId("2Star_player");
    public static final int STAR1_PLAYER = PlatformService.stringToId("1Star_player");
    public static final int STATE_SAD =PlatformService.stringToId("state_sad") ;
    public static final int STAR3_PLAYER = PlatformService.stringToId("3Star_player");
    public static final  int STAR2_CHEF = PlatformService.stringToId("2Star_chef");
    public static final  int STAR1_CHEF = PlatformService.stringToId("1Star_chef");
    public static final  int STATE_SAD_CHEF = PlatformService.stringToId("state_sad_chef");
    public static final  int STAR3_CHEF = PlatformService.stringToId("3Star_chef");

    /**
     * Static, so a "runSpeed" switch event on one player changes it for all of them. It is both
     * the per-update step length and the tolerance isNearPosition uses on each axis.
     */
    public static float runSpeedX;
    public static float runSpeedY;
    public static float timeToIdle;
    /**
     * Loaded once and cached; _deallocateStatic clears it so the next loadConfig reads the file
     * again.
     */
    public static DictionaryKeyValue playerConfig;
    public static float timeScale = 1.f;

    public static final float halfScreenWidth = GameManager.screenWidth / 2f;


    public static final float screenHeightFraction = GameManager.screenHeight * 0.4f;
    public PlayerStateManager stateManager;
    /**
     * Created from position in initialize and overwritten with the settled position in
     * delayedUpdate.
     */
    public Point previousPosition;
    /**
     * Raised while _deallocateClass runs and lowered at its end, so it only blocks a re-entrant
     * call made during that teardown.
     */
    public boolean deallocated = false;
    public Timer abilityTimer;
    public Timer dashTimer;
    public Timer stunTimer;
    public Timer footstepTimer;
    public Timer idleTimer;
    public Timer reviveTimer;
    public Slot slot;
    /**
     * Anchor bone for the footstep VFX spawned by spawnRunVFX.
     */
    public Bone rootBone;


    public Point spawnPoint = new Point();
    public float cameraScale;
    public boolean visible;
    public int controllerId;
    public DecorationPolygonMoving decoration;
    /**
     * FIFO queue of targets: element 0 is the current goal, and updateMovement removes it once the
     * player is near it.
     */
    public LinkedList<DestinationPoint> destinationPoints;
    /**
     * When it fires, updateTimers stops it and ends the level through ViewGameplay.
     */
    public Timer restartTimer = new Timer(1f);
    public boolean disabled;
    public boolean levelEnded;

    /**
     * Index into currentPathV2 of the node being approached; each new path sets it to 1, so the
     * node at index 0 is never steered to.
     */
    public int pathIndex;

    /**
     * Counts save-me offers already made and is used as the index into the per-level cost array in
     * animationEvent.
     */
    public int saveMeCount = 0;
    /**
     * Each time this fires during the level-clear sequence, awardStarBonus pays out one bonus.
     */
    public Timer scoreStarTimer = new Timer(0.12f);
    public Point starBonusPosition = new Point();
    public Point starBonusDrawPos = new Point();

    /**
     * Compared against the level's star count to stop the bonus payout; it grows by starsPerBonus
     * on each tick.
     */
    public int starsCollected = 0;
    public int starsPerBonus = 1;

    public Timer levelStartTimer = new Timer(1f);


    public Player(EntityMapInfo entityMapInfo) {
        this(-1, null, entityMapInfo);
        VFXData.preload("sideConfetti/1");
    }

    public Player(int type, Object data, EntityMapInfo entityMapInfo) {
        super(100);
        // Lowers the spawn y by 200 before config and animation are set up; loadFromMapInfo later
        // replaces the position when it is called with resetPos.
        position.set(position.x, position.y - 200.0f);
        Debug.log("Player start");
        this.type = type;
        // loadConfig comes before initPlayer, and initPlayer must come before createCollision
        // because the collision box is built from the skeleton that initPlayer creates.
        loadConfig(entityMapInfo);
        initPlayer(entityMapInfo);
        createCollision();
        collision.setCollisionType("playerLayer");
        destinationPoints = new LinkedList<>();
        // Ten HP is the fallback when no health config exists or the lookup throws; in that case
        // the chained assignment below never runs and both values stay 10.
        currentHP = 10.0f;
        maxHP = 10.0f;
        JSONObject healthConfig = Game.playerHealthConfig;
        if (healthConfig != null) {
            try {
                // Keys are 1-based level numbers as strings, so level index 0 reads key "1".
                maxHP = currentHP = healthConfig.getInt("" + (LevelInfo.getInstance().getLevelIndex() + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Creates the timers that update and the movement helpers depend on.
        initialize();
        saveMeCount = 0;
        leftHand = new PlayerHand(this, "left1", "left2", "left3");
        rightHand = new PlayerHand(this, "right1", "right2", "right3");
        levelTimer = new Timer(LevelInfo.getInstance().levelTime);
        // The intro timer starts right away; when it fires in update, the moving decoration is
        // activated.
        introTimer = new Timer(Timer.scaleDuration(5.0f));
        introTimer.start();
    }

    /**
     * These three vectors are kept as fields and reused by updatePathMovement on every call.
     */
    public Vector2 currentPositionVector = new Vector2();
    public Vector2 targetVector = new Vector2();
    public Vector2 moveDirection = new Vector2(); // Stores movement direction
    /**
     * Holds the last target a path was computed for; updatePathMovement compares it with
     * pathTarget to decide whether to search again.
     */
    public Point lastTargetPoint = new Point(-1, -1);
    public float pathStepRange = 15f;

    public float pathElapsed = 0f;

    public float minStepDistance = 0.1f, maxStepDistance = 0.1f;  // Min and max step distances can be adjusted

    public Point pathTarget = new Point();
    public PlayerHand leftHand;
    public PlayerHand rightHand;

    public Timer levelTimer;
    public Timer introTimer;

    public static void _deallocateStatic() {
        playerConfig = null;
    }

    /**
     * Draws the overlay of the current gameplay player's decoration; does nothing if there is no
     * player or no decoration yet.
     */
    public static void drawDecoration(PolygonSpriteBatch spriteBatch, Point cameraOffest) {
        Player player = ViewGameplay.getPlayer();
        if (player != null && player.decoration != null) {
            player.decoration.paintOverlay(spriteBatch, cameraOffest);
        }
    }



    /**
     * Returns double the configured speed while the ability timer is running, for example 4
     * becomes 8. The check reads the gameplay player's timer, not necessarily this instance's.
     */
    public final float getRunSpeedX()
    {
        float speed = runSpeedX;
        if (ViewGameplay.getPlayer().isAbilityActive())
        {
            speed = runSpeedX * 2f;
        }
        return speed;
    }

    public final float getRunSpeedY()
    {
        float speed = runSpeedY;
        if (ViewGameplay.getPlayer().isAbilityActive())
        {
            speed = runSpeedY * 2f;
        }
        return speed;
    }
    /**
     * True when pathTarget differs from the point the last path was built for, on either axis.
     */
    public final boolean hasTargetChanged() {
        return lastTargetPoint.x != pathTarget.x || lastTargetPoint.y != pathTarget.y;
    }

    /**
     * The unset marker is -1 on both axes, so a point such as (-1, 5) still counts as a target.
     */
    public final boolean hasPathTarget() {
        return pathTarget.x != -1 || pathTarget.y != -1;
    }


    public static void loadAnimationIds() {
        jumpAnimId = Constants.Player.JUMP;
        landAnimId =  Constants.Player.LAND;
        diagonalRunAnimId =  Constants.Player.DIAGONAL_RUN;
        defaultIdleAnimId =  Constants.Player.DEFAULT_IDLE;
        slideAnimId =  Constants.Player.SLIDE;
        walkAnimId =  Constants.Player.WALK;
        walkIdleAnimId =  Constants.Player.WALK_IDLE;
        fastRunAnimId = Constants.Player.FAST_RUN;

    }

    public void setControllerId(int i1) {
        this.controllerId = i1;
    }

    public final float computeCameraScale() {
        float startY = CameraController.getStartY();
        float maxY = CameraController.getEndY();
        if (position.y < startY) {
            return 1f;
        } else if (position.y > startY && position.y < maxY) {
            float scale = 1f + 0f * ((position.y - startY) / (maxY - startY));
            return scale;
        } else {
            float posYFactor = position.y;
            return 1f;
        }
    }

    public void onNewLevel(boolean resetPlayer) {

    }

    public void onLevelReset(boolean firstLoad) {
    }

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }


    /**
     * Compares position with oldX/oldY. With no movement, a walk becomes walk-idle and anything
     * else becomes the default idle, unless an idle variant or the slide is already playing. With
     * movement on both axes, any upward motion plays the diagonal run and downward motion plays
     * the walk: dx 3, dy -2 gives the walk. Movement along a single axis leaves the current
     * animation unchanged.
     */
    public final void updateAnimationFromVelocity() {
        float dx = position.x - oldX;
        float dy = position.y - oldY;

        // If position hasn't changed, play idle
        if (dx == 0 && dy == 0) {
            if (!isIdleAnim(animation.currentAnimation) && !isSlideAnim(animation.currentAnimation)) {
                if(animation.currentAnimation == walkAnimId){
                    animation.setAnimation(walkIdleAnimId,false, -1);
                }else{
                    animation.setAnimation(defaultIdleAnimId, false, -1);
                }
            }
            return;
        }

        boolean movingRight = dx > 0;
        boolean movingUp = dy > 0;

        if (dx != 0 && dy != 0) {
            if (movingRight && movingUp) {
                animation.setAnimation(diagonalRunAnimId, false, -1);
            } else if (!movingRight && movingUp) {
                animation.setAnimation(diagonalRunAnimId, false, -1);
            } else {
                animation.setAnimation(walkAnimId, false, -1);
            }
        }
    }
    /**
     * Which shadow name is passed "shadow" and which is passed null depends on
     * LevelInfo.usesLightShadow. onCreatedAllObjects calls this inside a try, so a failure here is
     * only logged.
     */
    public final void updateShadowSkin() {
        if(LevelInfo.getInstance().usesLightShadow()){
            this.animation.spineSkeleton.skeleton.p("shadow_light","shadow");
            this.animation.spineSkeleton.skeleton.p("shadow_dark",null);

        }else{
            this.animation.spineSkeleton.skeleton.p("shadow_dark","shadow");
            this.animation.spineSkeleton.skeleton.p("shadow_light",null);
        }
    }
    public void unlockControls() {
        ControllerManager.unlockAll();
    }

    public void refreshAnimation() {
        animation.update();
        collision.update();
    }

    /**
     * Each timer is stopped in the same call in which it fires, so none of them fires twice in a
     * row on its own. The restart timer also ends the level.
     */
    public void updateTimers() {
        if (restartTimer.update()) {
            restartTimer.stop();
            ViewGameplay.getInstance().endLevel();
        }
        if (reviveTimer.update()) {
            reviveTimer.stop();
        }

        if (stunTimer.update()) {
            stunTimer.stop();
        }

        if (dashTimer.update()) {
            dashTimer.stop();
        }
        if (abilityTimer.update()) {
            // The end of the ability also stops the footstep timer, so the run VFX stop when the
            // ability does.
            footstepTimer.stop();
            abilityTimer.stop();
        }

        // Footstep VFX are skipped while the slide or any default or walk idle variant is playing,
        // because isInAirState matches exactly those idles.
        if (footstepTimer.update() && !isInAirState() && !isSlideAnim(animation.currentAnimation)) {
            spawnRunVFX();

        }
    }

    public void startStunTimer() {
        stunTimer.start();
    }

    public void startAbilityTimer() {
        abilityTimer.start();
        // Pairs with updateTimers, which stops footstepTimer again when the ability expires.
        footstepTimer.setActive(true);
    }

    public void startDashTimer() {
        dashTimer.start();
    }

    public void startReviveTimer() {
        reviveTimer.start();
    }

    /**
     * Float.parseFloat accepts a trailing "f", so the "0.1f" from initPlayer parses as 0.1. The
     * mix is set for every ordered pair of animations, each with itself included, so 10 animations
     * make 100 setMixBetween calls.
     */
    public final void setAnimationMixes(String mixDuration) {
        float mix = Float.parseFloat(mixDuration);
        Array animations = animation.spineSkeleton.skeleton.i().j();
        int len = animations.size;
        for (int i = 0; i < len; i++) {
            com.esotericsoftware.spine.Animation anim1 = (com.esotericsoftware.spine.Animation) animations.get(i);
            for (int j = 0; j < len; j++) {
                com.esotericsoftware.spine.Animation anim2 = (com.esotericsoftware.spine.Animation) animations.get(j);
                animation.spineSkeleton.setMixBetween(anim1, anim2, mix);
            }
        }
    }

    /**
     * Steers toward the head of destinationPoints through the decoration's pathfinder. A new path
     * is searched only when the target changes. If there is no path, or the player and target
     * share a node, it heads straight at the destination. Otherwise it walks the path nodes and
     * moves one runSpeed step along the normalized direction.
     */
    public final void updatePathMovement() {
        if (!pathFollowing) {
            return;
        }

        Point currentTarget = null;
        if (destinationPoints.size() > 0) {
            DestinationPoint d = (DestinationPoint) destinationPoints.get(0);
            currentTarget = d.position;
            pathTarget.copyFrom(currentTarget);
        }

        // Without a decoration or a queued destination there is no graph to search or point to
        // reach, so nothing moves.
        if (decoration == null || currentTarget == null) {
            return;
        }

        int fromNodeId = decoration.getNodeIndexAt(position.x, position.y);
        int toNodeId = decoration.getNodeIndexAt(pathTarget.x, pathTarget.y);

        // After the final node is reached, pathTarget is set to -1 but lastTargetPoint keeps the
        // old target. On the next call pathTarget is copied back to that same value, so no new
        // search happens and the cleared path sends the player straight at the destination.
        if (hasTargetChanged() && hasPathTarget()) {
            lastTargetPoint.x = pathTarget.x;
            lastTargetPoint.y = pathTarget.y;
            pathIndex = 1;
            currentPathV2 = this.decoration.pathFinder.findPath(
                    currentPathV2,
                    this.decoration.pathFinder.nodes[fromNodeId],
                    this.decoration.pathFinder.nodes[toNodeId]
            );
        }

        boolean isInSameNode = fromNodeId == toNodeId;
        Point nextPoint = new Point();

        if (currentPathV2 == null || currentPathV2.size() <= 0 || isInSameNode) {
            nextPoint.set(destinationPoints.get(0).position.x ,
                    destinationPoints.get(0).position.y);
        } else {
            // Advancing here keeps pathIndex at most size-1. For example, with a path of 4 nodes,
            // reaching node 2 moves the index to 3, the last node, so the get stays in range.
            if (pathIndex < currentPathV2.size() - 1) {
                NodeV2 node = (NodeV2) currentPathV2.get(pathIndex);
                nextPoint.set(node.getX(), node.getY());
                if (isNearPosition(nextPoint.x, nextPoint.y)) {
                    pathIndex++;
                    node = (NodeV2) currentPathV2.get(pathIndex);
                    nextPoint.set(node.getX(), node.getY());
                }
            } else if (pathIndex == currentPathV2.size() - 1) {
                NodeV2 node = (NodeV2) currentPathV2.get(pathIndex);
                nextPoint.set(node.getX(), node.getY());
                if (isNearPosition(nextPoint.x, nextPoint.y)) {
                    nextPoint.set(destinationPoints.get(0).position.x, destinationPoints.get(0).position.y);
                    pathTarget.x = -1;
                    pathTarget.y = -1;
                    pathIndex = 1;
                    currentPathV2.clear();
                    pathElapsed = 0;
                }
            }
        }

        currentPositionVector.x = position.x;
        currentPositionVector.y = position.y;
        targetVector.x = nextPoint.x;
        targetVector.y = nextPoint.y;

        moveDirection = Vector2.direction(currentPositionVector, targetVector, moveDirection);
        moveDirection.normalize();

        // The step is the X run speed for both axes; because the vector is normalized first, every
        // move covers the same distance whatever the direction.
        float stepDistance = getRunSpeedX();
        Vector2.scale(moveDirection, stepDistance);

        // Update position
        if(!isNearPosition(nextPoint.x, nextPoint.y))
        {
            position.x += moveDirection.x;
            position.y += moveDirection.y;
        }
    }

    /**
     * Does nothing during the level clear or fail animation. The idle timer starts IDLE;
     * animationStateComplete then restarts the timer and returns to the default idle, so idles
     * repeat on the 5-second timer.
     */
    public final void updateIdleAnimation() {
        if (animation.currentAnimation == LEVEL_CLEAR || animation.currentAnimation == LEVEL_FAIL) {
            return;
        }
        if (idleTimer.update()) {
            animation.setAnimation(IDLE, false, 1);
        }

        if (levelTimer.update()) {
            levelTimer.stop();
        }
    }

    public final void spawnRunVFX() {
        int vfxId = randomFastRunVfxId();
        VFX.createVFX(vfxId, rootBone, false, 1, 1, this);
    }

    /**
     * Picks one of five fast-run effects; any value outside 1 to 5 falls back to the first.
     */
    public final int randomFastRunVfxId() {
        int random = PlatformService.randomIntInRange(1, 6);
        if (random == 1)
            return VFX.PLAYER_FAST_RUN_1;
        if (random == 2)
            return VFX.PLAYER_FAST_RUN_2;
        if (random == 3)
            return VFX.PLAYER_FAST_RUN_3;
        if (random == 4)
            return VFX.PLAYER_FAST_RUN_4;
        if (random == 5)
            return VFX.PLAYER_FAST_RUN_5;
        return VFX.PLAYER_FAST_RUN_1;
    }

    /**
     * Direct stepping moves each axis separately with its own speed, and only when pathFollowing
     * is off. The arrival check below runs in both modes, so path mode still relies on it to
     * dequeue points.
     */
    public final void updateMovement() {
        if (animation.currentAnimation == LEVEL_CLEAR || animation.currentAnimation == LEVEL_FAIL) {
            return;
        }
        updateAnimationFromVelocity();
        updateFacing();
        if (destinationPoints.size() > 0) {
            DestinationPoint d = (DestinationPoint) destinationPoints.get(0);
            if(!Player.pathFollowing)
            {
                this.position.x = Utility.moveTowards(this.position.x, d.position.x, getRunSpeedX());
                this.position.y = Utility.moveTowards(this.position.y, d.position.y, getRunSpeedY());

            }

            if (isNearPosition(d.position.x, d.position.y)) {
                // On arrival the player faces right if it stands left of the point's lookAtX, and
                // left otherwise.
                if (position.x < d.lookAtX) {
                    setFacing(1);
                } else {
                    setFacing(-1);
                }
                // The linked entity is notified with event 622 and the point itself, the point is
                // flagged for removal, and then it is dequeued so the next point becomes the
                // target.
                d.linkedEntity.onExternalEvent(622, d);
                d.setRemove(true);
                destinationPoints.remove(0);
            }

        }
    }

    public final void createAnimation() {
        // Relies on BitmapCacher.playerSkeleton having been loaded first, as initPlayer does.
        this.animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
    }

    /**
     * The skeleton must be loaded before the animation is created, and the animation must exist
     * before the state manager, root bone and mixes can use it.
     */
    public void initPlayer(EntityMapInfo entityMapInfo) {
        BitmapCacher.loadPlayerSkeleton();
        createAnimation();
        stateManager = new PlayerStateManager(this);
        findRootBone();
        loadAnimationIds();
        setAnimationMixes("0.1f");
    }

    public final void findRootBone() {
        rootBone = animation.spineSkeleton.skeleton.b("root");
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;

        // Each owned resource is released and then nulled before the superclass teardown.
        if (stateManager != null) stateManager.deallocate();
        stateManager = null;

        if (previousPosition != null) previousPosition.releaseResources();
        previousPosition = null;


        if (restartTimer != null) restartTimer.deallocate();
        restartTimer = null;

        slot = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void onActionPressed(AG2Action input) {

    }

    /**
     * With resetPos, the player starts 40 units right of the map position, or at the checkpoint if
     * one is set. Facing is the opposite sign of the map's x scale, so a scale of -1 faces 1. The
     * scale itself is applied as an absolute value in both cases, which leaves mirroring to the
     * facing flip.
     */
    public void loadFromMapInfo(EntityMapInfo entityMapInfo, boolean resetPos) {
        this.entityMapInfo = entityMapInfo;
        this.name = entityMapInfo.name;
        float startX, startY;
        if (resetPos) {
            startX = entityMapInfo.position[0] + 40;
            startY = entityMapInfo.position[1];
            CheckpointInfo cp;
            cp = ViewGameplay.checkpoint;
            if (cp != null) {
                startX = cp.getX();
                startY = cp.getY();
            }

            setPosition(startX, startY);
            position.z = entityMapInfo.position[2];
            setFacing(-Utility.sign(entityMapInfo.scale[0]));
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
        }
        this.setScale(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);
        this.refreshAnimation();

    }

    @Override
    public void animationEvent(int track, float time, String eventName) {

        // Uses contains rather than equals, so any event name that includes these words takes
        // these branches.
        if (eventName.contains("playerExit")) {
            int id = PlatformService.stringToId("playerExit");
            AdditiveVFX.createAdditiveVFX(id, position.x, position.y, true, 1, 0f, 1, false, 1, 1, 1, 1, 1, this, true, animation.spineSkeleton.skeleton.b("body"));
        } else if (eventName.contains("saveMe")) {
            // Costs come from a per-level array indexed by saveMeCount. With [100, 200], the first
            // event costs 100, the second 200, and the third reuses 200 and switches to the
            // game-over state. Without a cost config every event costs 100 and counts as a
            // save-me.
            boolean returnToSaveScreen = true;
            int saveCost = 100;
            if (Game.saveMeCosts != null) {
                JSONObject obj = Game.saveMeCosts;
                try {
                    JSONArray arr = obj.getJSONArray("" + (LevelInfo.getInstance().getLevelIndex() + 1));
                    if (arr.length() > saveMeCount) {
                        saveCost = arr.getInt(saveMeCount);
                        returnToSaveScreen = true;
                    } else {
                        returnToSaveScreen = false;
                        saveCost = arr.getInt(arr.length() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ScreenSaveME.setSaveCost(saveCost);
            if (returnToSaveScreen) {
                saveMeCount++;
            } else {
                ViewGameplay.setGameState(ViewGameplay.gameOverState);
            }

        } else {
            // All other animation events are passed to the state manager.
            stateManager.onAnimationEvent(track, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        if (isIdleAnim(animId)) {
            idleTimer.start();
            animation.setAnimation(defaultIdleAnimId, false, -1);
        }
    }

    public boolean hasActiveTimer() {
        return isStunned() || isAbilityActive() || isDashing() || isDashActive();
    }

    public boolean isDashing() {
        return false;
    }

    /**
     * Both axes use the X run speed as the tolerance, and it doubles during the ability. At speed
     * 5, a player at (100, 100) is near (104, 97) but not near (106, 100).
     */
    public boolean isNearPosition(float x, float y) {
        return (Math.abs(position.x - x) <= getRunSpeedX()) && (Math.abs(position.y - y) <= getRunSpeedX());
    }

    @Override
    public void deallocateGameObject() {
        if (animation != null) animation.deallocate();
        collision = null;
        super.deallocateGameObject();
    }

    @Override
    public void delayedUpdate() {
        // Records the settled position after the frame's update.
        previousPosition.x = position.x;
        previousPosition.y = position.y;
    }

    public final boolean isSlideAnim(int animId) {
        return animId == slideAnimId;
    }

    public boolean isStunned() {
        return stunTimer.isRunning();
    }

    public boolean isAbilityActive() {
        return abilityTimer.isRunning();
    }

    @Override
    public void onActionReleased(AG2Action input) {

    }

    public final boolean isIdleAnim(int animId) {
        return animId == IDLE || animId == IDLE2 || animId == IDLE3 || animId == IDLE4 || animId == IDLE5;
    }

    public boolean isDashActive() {
        return dashTimer.isRunning();
    }

    /**
     * Durations are in the Timer's units: the footstep timer (0.04) is the shortest and the revive
     * timer (60) the longest. All of them must exist before update and updateTimers run.
     */
    public void initialize() {
        previousPosition = new Point(position);
        abilityTimer = new Timer(25f);
        dashTimer = new Timer(25f);
        stunTimer = new Timer(25f);
        footstepTimer = new Timer(0.04f);
        idleTimer = new Timer(5f);
        reviveTimer = new Timer(60f);
    }

    /**
     * Despite its name, this returns true only for the default and walk idle variants listed here.
     */
    public final boolean isInAirState() {
        int a = animation.currentAnimation;
        return a == Constants.Player.DEFAULT_IDLE || a == Constants.Player.DEFAULT_IDLE_2 || a == Constants.Player.DEFAULT_IDLE_3 || a == Constants.Player.DEFAULT_IDLE_4
                || a == Constants.Player.WALK_IDLE || a == Constants.Player.WALK_IDLE_2
                || a == Constants.Player.WALK_IDLE_3 || a == Constants.Player.WALK_IDLE_4;
    }

    public final void loadConfig(EntityMapInfo entityMapInfo) {

        if (playerConfig == null) {
            playerConfig = LoadResources.loadConfig("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        // A missing key gives 0, which leaves the player unable to move and makes isNearPosition
        // need an exact match. A value that is not a number throws from parseFloat.
        runSpeedX = playerConfig.containsKey("runSpeedX") ? Float.parseFloat((String) playerConfig.get("runSpeedX")) : 0.0f;
        runSpeedY = playerConfig.containsKey("runSpeedY") ? Float.parseFloat((String) playerConfig.get("runSpeedY")) : 0.0f;
        timeToIdle = playerConfig.containsKey("timeToIdle") ? Float.parseFloat((String) playerConfig.get("timeToIdle")) : 0.0f;
        visible = Boolean.parseBoolean(getConfigString("visible", "true"));
    }

    public final String getConfigString(String key, String defaultValue) {
        return (String) playerConfig.getOrDefault(key, defaultValue);
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(eventName, params, cinematic);
        String deltaTimeEffect = "deltaTime";
        if (eventName.equals(deltaTimeEffect)) {
            // params[1] is a dash-separated list, with an optional third value defaulting to 0.2.
            // For example, "0.5-2" calls setDeltaTimeEffect(0.5, 2, 0.2).
            String valuesArr[] = Utility.splitString(params[1], "-");
            ViewGameplay.setDeltaTimeEffect(Float.parseFloat(valuesArr[0]), Float.parseFloat(valuesArr[1]), valuesArr.length > 2 ? Float.parseFloat(valuesArr[2]) : 0.2f);
        } else if (eventName.equals("autoMoveInAir")) {

        }
    }

    @Override
    public void onClick(float xPos, float yPos) {
        super.onClick(xPos, yPos);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The decoration singleton is picked up only after all objects exist; updatePathMovement
        // and drawDecoration do nothing until it is set.
        this.decoration = DecorationPolygonMoving.instance;
        try {
            updateShadowSkin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        ViewGameplay.playerManager.remove(this);
    }

    @Override
    public void onExternalEvent(int eventId, Entity userData) {
        super.onExternalEvent(eventId, userData);

        // Event 612 completes the level with the cheat flag set, and 617 resets the state manager.
        if (eventId == 612) {
            onLevelComplete(true);
        } else if (eventId == 617) {
            if (stateManager != null) {
                stateManager.reset();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventToReceive, float data) {
        if (eventToReceive.equalsIgnoreCase("setParachuteState")) {

        } else if (eventToReceive.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.startLevelTimer();
        } else if (eventToReceive.equalsIgnoreCase("lock")) {
            // A value of 1 locks this player's controller; any other value unlocks all
            // controllers.
            if (data == 1) {
                lockControls();
            } else {
                unlockControls();
            }
        }else if (eventToReceive.equalsIgnoreCase("runSpeed")) {
            // Overrides the shared static X speed only, so getRunSpeedY keeps the configured
            // value.
            runSpeedX = data;
        }else if (eventToReceive.equalsIgnoreCase("facingDirection")) {
            // Values other than 1 and -1 are ignored, so facing is never left at 0.
            if(data == 1 || data == -1){
                facingDirection = (int)data;
            }
        } else if (eventToReceive.equalsIgnoreCase("visible")) {
            visible = data == 1;
        } else if (eventToReceive.equalsIgnoreCase("levelClear")) {
            if (data == 1) {
                onLevelComplete(false);
            }
        } else if (eventToReceive.equalsIgnoreCase("showTutorial")) {

        } else if (eventToReceive.equalsIgnoreCase("stopTutorial")) {

        }


    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventToReceive, String data) {
        if (eventToReceive.equalsIgnoreCase("deltaTime")) {
            // Same dash-separated format as the cinematic deltaTime event, with 0.2 as the third
            // value when it is missing.
            String[] valuesArr = Utility.splitString(data, "-");
            ViewGameplay.setDeltaTimeEffect(Float.parseFloat(valuesArr[0]), Float.parseFloat(valuesArr[1]), valuesArr.length > 2 ? Float.parseFloat(valuesArr[2]) : 0.2f);
        } else if (eventToReceive.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.startLevelTimer();
        }
    }

    public void lockControls() {
        ControllerManager.lock(controllerId);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffest) {
        // In path debug mode, draws a pin at pathTarget scaled to 0.2 and centered on the point,
        // then a line between each pair of consecutive nodes.
        if (currentPathV2 != null && currentPathV2.size() > 0 && Debug.showPaths) {
            Bitmap.drawTransformed(spriteBatch, BitmapCacher.pinBitmap, (pathTarget.x - cameraOffest.x) - (BitmapCacher.pinBitmap.getWidth() / 2f), (pathTarget.y- cameraOffest.y) - (BitmapCacher.pinBitmap.getHeight() / 2f),
                    BitmapCacher.pinBitmap.getWidth() / 2,
                    BitmapCacher.pinBitmap.getHeight() / 2, rotation, 0.2f, 0.2f);
            for (int i = 0; i < currentPathV2.size() - 1; i++) {
                Bitmap.drawLine(spriteBatch, ((NodeV2) currentPathV2.get(i)).getX() - cameraOffest.x, ((NodeV2) currentPathV2.get(i)).getY() - cameraOffest.y, ((NodeV2) currentPathV2.get(i + 1)).getX() - cameraOffest.x, ((NodeV2) currentPathV2.get(i + 1)).getY() - cameraOffest.y, 4, 255, 255, 255, 255, Point.ZERO);
            }
        }


        if (Debug.showEntityProperties) {
            entityProperiesDebug.addText("deltTime: " + deltaTime);
            entityProperiesDebug.addText("deltaTimeWorld: " + ViewGameplay.getWorldDeltaTime());
            entityProperiesDebug.addText("lives: " + PlayerProfile.getLives());
            entityProperiesDebug.addText("pos: " + position);
        }

        // The skeleton is drawn only when it is neither hidden nor set invisible; collision and
        // hands are painted either way, and the hands stop once the level has ended.
        if (!hide && visible) {
            SpineSkeleton.drawAt(spriteBatch, animation.spineSkeleton.skeleton, cameraOffest);
            Color c = tintColor;
            if (c != null) {
                animation.spineSkeleton.skeleton.r(c);
            }
        }
        collision.paint(spriteBatch, cameraOffest);
        if (!levelEnded) {
            leftHand.paint(spriteBatch, cameraOffest);
            rightHand.paint(spriteBatch, cameraOffest);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        this.drawPosition(spriteBatch, cameraOffset);
        DebugScreenDisplay.addDebugText("pos: ", position);
        // The equipped gun's name is shown only when one is equipped.
        if(PlayerInventory.getEquippedGun(this) != null)
        {
            DebugScreenDisplay.addDebugText("gun", PlayerInventory.getEquippedGun(this).name);
        }

    }

    @Override
    public void releaseAllActions() {
        // Sends a release for every action to onActionReleased.
        onActionReleased(AG2Action.RIGHT);
        onActionReleased(AG2Action.LEFT);
        onActionReleased(AG2Action.UP);
        onActionReleased(AG2Action.DOWN);
        onActionReleased(AG2Action.SHOOT);
        onActionReleased(AG2Action.JUMP);
        onActionReleased(AG2Action.THROW);
        onActionReleased(AG2Action.STOP_PLAYER);
        onActionReleased(AG2Action.CHARGE_GUN);
    }

    public void onPostUpdate() {
    }

    public void onPreUpdate() {

    }

    public void onLateUpdate() {

    }

    @Override
    public void searchForFootBone() {
        if (animation != null) {
            if (animation.spineSkeleton != null) {
                // Sets feetBone with the same "root" name that findRootBone uses.
                feetBone = animation.spineSkeleton.skeleton.b("root");
            }

        }
    }

    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }

    @Override
    public void setFacing(int dir) {
        // Only stores the direction; update applies it to the skeleton each frame.
        facingDirection = dir;
    }

    @Override
    public void update() {
        // When the intro ends, the decoration starts moving. In rated mode a one-step level start
        // timer begins, and when it fires the next level index is set and the view changes; the
        // early return skips the rest of that frame.
        if(introTimer.update()){
            if(DecorationPolygonMoving.instance != null)
            {
                DecorationPolygonMoving.instance.activate();
            }
            introTimer.stop();
            if(Game.isRated){
                Debug.log("Level loaded: "+LevelInfo.getInstance().getLevelName());
                levelStartTimer.start();
            }
        }
        if(levelStartTimer.update()){
            if(Game.isRated){
                LevelInfo.setCurrentLevel(LevelInfo.getInstance().getLevelIndex() + 1);
                Game.changeView(500);
                return;
            }else{
                levelStartTimer.stop();

            }
        }
        leftHand.update();
        rightHand.update();

        updateIdleAnimation();
        // Path steering runs before updateMovement, so the arrival check sees this frame's step.
        updatePathMovement();
        updateMovement();
        cameraScale = computeCameraScale();

        // Facing and scale are pushed to the skeleton before its update; collision is updated
        // after the animation, the same order used in refreshAnimation and loadFromMapInfo.
        animation.spineSkeleton.skeleton.t(facingDirection == -1);
        animation.spineSkeleton.skeleton.k().u(getScaleX() * cameraScale);
        animation.update();
        collision.update();
        updateTimers();
        onPreUpdate();
        onLateUpdate();
        awardStarBonus();
    }



    @Override
    public boolean isInputBlocked() {
        return false;
    }

    public void createCollision() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        return true;
    }

    @Override
    public void takeDamage(Entity entity, float damage) {
    }

    /**
     * Changes facing only on diagonal motion: right-up and left-down face 1, the other two
     * diagonals face -1. Movement along one axis keeps the current facing.
     */
    public final void updateFacing() {

        float dx = position.x - oldX;
        float dy = position.y - oldY;

        if (dx == 0 || dy == 0) return;

        boolean movingRight = dx > 0;
        boolean movingUp = dy > 0;

        if (movingRight && movingUp) {
            setFacing(1);

        } else if (!movingRight && !movingUp) {
            setFacing(1);
        } else {
            setFacing(-1);
        }

    }

    public void handleDeath() {
        // Returns early while the death timer is active or a screen is already showing, so
        // repeated calls during death do nothing.
        if(ViewGameplay.deathTimer.isActive())
        {
            return;
        }
        if (ViewGameplay.activeScreen != null) {
            return;
        }

        MusicManager.stopMusic();
        velocity.y = 0;
        ControllerManager.lock(controllerId);
        // Switching collision to "ignoreCollisions" keeps further hits from reaching the dead
        // player before the view handles the death.
        ViewGameplay.playerManager.getPlayer().collision.setCollisionType("ignoreCollisions");
        ViewGameplay.playerManager.getPlayer();
        ViewGameplay.getInstance().onPlayerDied();
    }

    public void playLevelClearAnim() {
        scoreStarTimer.start();
        animation.setAnimation(LEVEL_CLEAR,false,-1);

    }

    public void onLevelComplete(boolean isCheat) {
        // With at least one star, the clear animation plays and the star payout timer starts. With
        // none, the fail animation plays and the level ends immediately. In both cases the HUD is
        // turned off and levelEnded stops the hands from being painted.
        int starCount = ScreenLevelClear.getStarCount();
        HUDManager.enabled = false;
        if (starCount >= 1) {
            playLevelClearAnim();
        }else{
            animation.setAnimation(LEVEL_FAIL,false,1);
            ViewGameplay.getInstance().endLevel();
        }
        levelEnded = true;
    }


    /**
     * Runs every frame but acts only on each tick of scoreStarTimer. Each tick shows "+3" at the
     * screen position of starBonusPosition, adds 3 to the score and sends an orb to the score box
     * in world coordinates. With 3 stars and starsPerBonus 1, this takes three ticks and gives 9
     * points before the timer stops.
     */
    public final void awardStarBonus()
    {
        if (scoreStarTimer.isRunning()) {
            if (scoreStarTimer.update()) {
                starBonusDrawPos.x = Utility.toScreenX(starBonusPosition.x);
                starBonusDrawPos.y = Utility.toScreenY(starBonusPosition.y);

                PolygonMap.getInstance().addFloatingText("+" + 3 , 2000, starBonusDrawPos, new Point(0, -1.5f), 255, 255, 255, 0.8f, true, 67, Game.carromGoldenFont);
                ScoreManager.addScore(3);

                FlyingScoreOrb orb = FlyingScoreOrb.create(1, starBonusPosition, 45, Utility.toWorldX(HUDManager.scoreBox.getX()), Utility.toWorldY(HUDManager.scoreBox.getY()), false, 150, 0.001f);
                if (orb != null) {
                    orb.setTarget("scoreStars");
                }
                starsCollected += starsPerBonus;
                if (starsCollected >= ScreenLevelClear.getStarCount()) {
                    scoreStarTimer.stop();
                }
            }
        }
    }


}
