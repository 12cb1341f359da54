/*
 * Runs one carrom board: it owns a zero-gravity Box2D world, the board and token-respawn Spine
 * skeletons, and a single entity list in which tokens, holes, boundaries, the striker and its
 * slider are created, updated and drawn. Each update() steps physics at a fixed sixtieth of a
 * second, updates every entity, prunes those flagged for removal and decides whether anything is
 * still moving. After a strike, half a second of stillness ends the turn through the director.
 * Pointer callbacks route touches to the striker, the slider, token-removal mode or debug buttons.
 * paint2 must run before paintHudEntities and paintForeground in a frame, because it rebuilds the
 * lists they draw.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardBoundary;
import com.taltavik.newgameproject.carrom.gameobjects.CarromBoardHole;
import com.taltavik.newgameproject.carrom.gameobjects.CarromContactListener;
import com.taltavik.newgameproject.carrom.gameobjects.CarromLuckyTargetArea;
import com.taltavik.newgameproject.carrom.gameobjects.CarromPowerUp;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStriker;
import com.taltavik.newgameproject.carrom.gameobjects.CarromStrikerSlider;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Registers itself as the animation listener of both skeletons it creates; the three listener
 * callbacks at the end are empty, so animation events have no effect here.
 */
public class CarromBoard implements AnimationEventListener {

    /**
     * Scale between screen pixels and Box2D meters: 1 pixel is 0.0008 m, so 1 m is 1250 pixels. It
     * is passed to the entity creator and used to turn body velocities back into pixel units.
     */
    public static float pixelsToMeters = 0.0008f;
    /**
     * Set by the constructor and cleared by deallocate, so getInstance returns null before a board
     * exists and after it is torn down.
     */
    public static CarromBoard instance;
    public final int centerX;
    public final int centerY;
    public boolean paused;
    /**
     * Set when a released aim launches the striker; endTurnIfDone only reports the turn end while
     * this is true, then clears it.
     */
    public boolean strikeDone;
    /**
     * True from startTurn until a strike is released; onPointerPressed ignores every press while
     * it is false.
     */
    public boolean turnActive;
    public boolean editMode;
    public CarromStriker striker;
    public CarromStrikerSlider strikerSlider;
    /**
     * Recomputed from scratch each update; it drives the settle timer that ends a turn.
     */
    public boolean anyObjectMoving;
    public Entity activeToken = null;
    public CarromDirector director;
    /**
     * Maps each Box2D body to its entity, filled in addEntity and emptied in removeEntity, so the
     * contact listener can resolve the entities involved in a contact.
     */
    public DictionaryKeyValue bodyToEntityMap;
    public World world;
    public CarromContactListener contactListener;
    public ArrayList holes;
    public ArrayList tokens;
    public ArrayList boundaries;
    public boolean isSingleMode;

    /**
     * Measures 0.5 s of continuous stillness before a finished strike is reported; any moving body
     * stops it.
     */
    public Timer settleTimer;
    public CarromBoardEntityCreator entityCreator;
    public SpineSkeleton boardSkeleton;
    public String boardAnimation;
    public String passNPlayAnimation;
    public ArrayList vfxBones;
    public SpineSkeleton auxSkeleton;
    public CarromLuckyTargetArea luckyTargetArea;

    /**
     * Candidate respawn positions taken from the respawn skeleton, tried group A first, then B,
     * then C.
     */
    public ArrayList spawnBonesA;
    public ArrayList spawnBonesB;
    public ArrayList spawnBonesC;

    /**
     * Striker limit bones for the four sides; the striker is first created at bottomLimit's
     * strikerBone, and startTurn swaps in the current player's limits.
     */
    public StrikerLimitBones bottomLimit;
    public StrikerLimitBones leftLimit;
    public StrikerLimitBones rightLimit;
    public StrikerLimitBones topLimit;

    public Bitmap background;
    /**
     * Updated and drawn separately from entities; both loops also tolerate it being null.
     */
    public ArrayList scoreTokens;
    public ArrayList entities;
    /**
     * Draw buckets rebuilt from entities on every paint2 call; they hold no state between frames.
     */
    public ArrayList midLayerEntities;
    public ArrayList bannerEntities;
    public ArrayList foregroundEntities;
    public ArrayList hudEntities;
    public CarromAIShooter aiShooter;
    public WorldAI worldAI;

    /**
     * A 2 s timer restarted by startTurn; each tick where its update returns true, update() shows
     * the shine effect on highlightable tokens.
     */
    public Timer turnTimer;
    // -999 means no pointer is currently tracked
    public int activePointerId;
    /**
     * Counts kept by addEntity, which increments them, and onTokenRemoved, which decrements them;
     * getPieceCount reads them and removeEntity does not touch them.
     */
    public int blackCount;
    public int whiteCount;
    public boolean queenOnBoard;
    public boolean removeTokenMode;
    public int strikeCount;
    public GUIObject editModeButton;
    public GUIObject nextLevelButton;
    /**
     * Incremented once per unpaused update; getElapsedSeconds turns it into seconds at 60 frames
     * per second.
     */
    public int frameCount;

    public CarromBoard(CarromDirector director) {
        // Box2D.init loads the native physics library and must run before the World below is
        // constructed.
        Box2D.init();
        this.director = director;
        bodyToEntityMap = new DictionaryKeyValue<>();
        // Zero gravity because bodies slide on a flat board; the false argument turns off body
        // sleeping in libGDX's World.
        world = new World(new Vector2(0f, 0f), false);
        contactListener = new CarromContactListener(bodyToEntityMap, world, this);
        // The listener gets the body map, the world and this board, so contacts can be resolved to
        // entities from the first step on.
        world.setContactListener(contactListener);

        holes = new ArrayList<>();
        tokens = new ArrayList<>();
        boundaries = new ArrayList<>();

        if (director.gameType == 1)
            isSingleMode = true;

        // A restitution velocity threshold of 0 makes Box2D apply bounciness even to very slow
        // impacts, instead of treating them as inelastic.
        World.setVelocityThreshold(0f);
        settleTimer = new Timer(0.5f);

        entityCreator = new CarromBoardEntityCreator(world, pixelsToMeters, this);

        boardSkeleton = new SpineSkeleton(this, BitmapCacher.boardSkeleton);
        boardAnimation = director.getSkeletonAnimationName(boardSkeleton);
        // The pass-and-play variant is this animation name with a suffix; updateBoardAnimation
        // switches between the two.
        passNPlayAnimation = boardAnimation + "_passNplay";


        // The board is placed at the horizontal center and 55% of screen height and updated before
        // any bone is collected below, so later bone values come from this placed pose.
        boardSkeleton.setAnimationByName(boardAnimation, -1);
        boardSkeleton.skeleton.z(GameManager.screenWidth / 2);
        boardSkeleton.skeleton.A(GameManager.screenHeight * 0.55f);
        boardSkeleton.update();
        boardSkeleton.update();


        vfxBones = new ArrayList();
        // The order B, A, C, D is kept in vfxBones, but findNearestVfxBone only compares
        // distances, so the order matters only when two bones tie.
        vfxBones.add(boardSkeleton.skeleton.b("B_vfx"));
        vfxBones.add(boardSkeleton.skeleton.b("A_vfx"));
        vfxBones.add(boardSkeleton.skeleton.b("C_vfx"));
        vfxBones.add(boardSkeleton.skeleton.b("D_vfx"));

        // The respawn skeleton uses the same anchor point as the board, so its numbered spawn
        // bones line up with board coordinates.
        auxSkeleton = new SpineSkeleton(this, BitmapCacher.tokenRespawnSkeleton);
        auxSkeleton.setAnimationByName("animation", -1);
        auxSkeleton.skeleton.z(GameManager.screenWidth / 2);
        auxSkeleton.skeleton.A(GameManager.screenHeight * 0.55f);
        auxSkeleton.update();
        auxSkeleton.update();

        spawnBonesA = new ArrayList();
        spawnBonesB = new ArrayList();
        spawnBonesC = new ArrayList();
        // Collects bones named a1, a2, ... and likewise for b and c; see collectNumberedBones for
        // where each sequence stops.
        collectNumberedBones("a", spawnBonesA, auxSkeleton);
        collectNumberedBones("b", spawnBonesB, auxSkeleton);
        collectNumberedBones("c", spawnBonesC, auxSkeleton);

        bottomLimit = new StrikerLimitBones(boardSkeleton, "bottom");
        leftLimit = new StrikerLimitBones(boardSkeleton, "left");
        rightLimit = new StrikerLimitBones(boardSkeleton, "right");
        topLimit = new StrikerLimitBones(boardSkeleton, "top");

        // Uses the selected location's background image when a location is set, otherwise a
        // default board background.
        if (CarromSessionData.currentLocation != null)
            background = new Bitmap("Images/GUI/Carrom/LocationSelect/" + CarromSessionData.currentLocation.animName + ".png");
        else
            background = new Bitmap("Images/GUI/Carrom/bg.png");
        scoreTokens = new ArrayList();
        entities = new ArrayList();
        midLayerEntities = new ArrayList();
        bannerEntities = new ArrayList();
        foregroundEntities = new ArrayList();
        hudEntities = new ArrayList();

        // Screen center in pixels; findFreeSpawnPoint falls back to it when every spawn bone is
        // occupied.
        centerX = GameManager.screenWidth / 2;
        centerY = GameManager.screenHeight / 2;
        // The singleton is published before the AI helpers are built, so their constructors can
        // already reach the board through getInstance.
        instance = this;
        aiShooter = new CarromAIShooter(this);
        worldAI = new WorldAI(this);
        turnTimer = new Timer(2f);
        // Starts with no tracked pointer; only a press that the striker or slider accepts stores a
        // pointer ID here.
        activePointerId = -999;
        ConfettiGenerator.getInstance().setEnabled(false);

        // The edit-mode toggle exists only in debug builds; onPointerReleased flips editMode when
        // it is tapped.
        if (Debug.enabled) {
            editModeButton = GUIObject.createTextButton(567, "BOARD EDIT MODE OFF", (int) (GameManager.screenWidth * 0.25f), (int) (GameManager.screenHeight * 0.98f), 10 + Bitmap.font.getStringWidth("BOARD EDIT MODE OFF"), 10 + Bitmap.font.getLineHeight());
        }
    }

    public static CarromBoard getInstance() {
        return instance;
    }

    /**
     * Linear scan of tokens returning the first whose circle of tokenRadius overlaps an equal
     * circle at (x, y), or null; a null slot is skipped.
     */
    private Entity entityAt(float x, float y) {
        for (int i = 0; i < tokens.size(); i++) {
            Entity e = (Entity) tokens.get(i);
            if (e != null && Utility.circlesOverlap(e.position.x, e.position.y, CarromBoardEntityCreator.tokenRadius, x, y, CarromBoardEntityCreator.tokenRadius)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Fills result with token entities whose center lies within tokenRadius + 28 of the segment
     * between the limit bones. The comparison uses squared distance: if tokenRadius were 20, r is
     * 48 and r2 is 2304, so a token 40 away (1600) is kept and one 50 away (2500) is not. When a
     * limit is missing it returns before clearing, so result keeps its previous contents.
     */
    public static void collectTokensNearLimits(ArrayList result, StrikerLimitBones limits, CarromBoard boardObj) {
        if (limits == null || limits.minLimit == null || limits.maxLimit == null)
            return;
        result.clear();
        float r = CarromBoardEntityCreator.tokenRadius + 28;
        float r2 = r * r;
        ArrayList ents = boardObj.entities;
        for (int i = 0; i < ents.size(); i++) {
            Entity e = (Entity) ents.get(i);
            if (!CarromToken.isTokenId(e.ID))
                continue;
            if (Utility.distanceToSegmentSquared(e.position.x, e.position.y, limits.minLimit.n(), limits.minLimit.o(), limits.maxLimit.n(), limits.maxLimit.o()) < r2) {
                result.add(e);
            }
        }
    }

    /**
     * Only the counters and queen flag are updated here; the entity still has to be flagged for
     * removal for update() to drop it, and the director is told in every case, including IDs that
     * change no counter.
     */
    public void onTokenRemoved(Entity e) {
        switch (e.ID) {
            case 380:
                whiteCount--;
                break;
            case 383:
                blackCount--;
                break;
            case 384:
                queenOnBoard = false;
                break;
        }
        director.onEntityRemoved(e);
    }

    public void onPointerDragged(int pointerID, int x, int y, boolean playerControl) {

        // Dragging is routed when the current player has no AI behaviour, or when the caller
        // forces playerControl; only the pointer that started the drag moves the striker or
        // slider.
        if ((director.turnInfo != null && director.turnInfo.playerInfo != null && director.turnInfo.playerInfo.aiBehaviour == null) || playerControl) {
            if (striker != null && striker.aiming) {
                if (activePointerId == pointerID) {
                    striker.pointerDragged(x, y);
                }
            }
            if (strikerSlider != null && strikerSlider.dragging) {
                if (activePointerId == pointerID) {
                    strikerSlider.pointerDragged(x, y);
                }
            }
        }

        // In edit mode every entity also receives the drag, whoever owns the turn.
        if (editMode) {
            for (int i = 0; i < entities.size(); i++) {
                Entity e = (Entity) entities.get(i);
                e.pointerDragged(x, y);
            }
        }

    }

    public void onPointerPressed(int pointerID, int x, int y, boolean playerControl) {


        // Presses are ignored for AI players unless playerControl is set, outside an active turn,
        // and while the player is choosing a token to remove.
        if (!((director.turnInfo != null && director.turnInfo.playerInfo != null && director.turnInfo.playerInfo.aiBehaviour == null) || playerControl))
            return;
        if (!turnActive || removeTokenMode)
            return;

        boolean handled = false;

        // The striker gets the first chance when no slider exists, or when no pointer is tracked
        // and the slider is idle; with no slider, it is offered every press regardless of
        // activePointerId.
        if (strikerSlider == null || (activePointerId == -999 && !strikerSlider.dragging)) {
            if (striker.pointerPressed(x, y)) {
                activePointerId = pointerID;
                handled = true;
            }
        }


        // The slider is tried only if the striker declined and no pointer is tracked yet, so a
        // second finger cannot take over a drag in progress.
        if (!handled && strikerSlider != null && activePointerId == -999) {
            if (strikerSlider.pointerPressed(x, y)) {
                activePointerId = pointerID;
                handled = true;
            }
        }

        // Edit-mode dispatch runs only for presses that neither the striker nor the slider
        // claimed.
        if (!handled && editMode) {
            for (int i = 0; i < entities.size(); i++) {
                Entity e = (Entity) entities.get(i);
                e.pointerPressed(x, y);
            }
        }
    }

    /**
     * Returns true when the release was consumed by token removal, a launched strike, or one of
     * the two debug buttons; otherwise false after passing the release to entities in edit mode.
     */
    public boolean onPointerReleased(int pointerID, int x, int y, boolean playerControl) {

        if ((director.turnInfo != null && director.turnInfo.playerInfo != null && director.turnInfo.playerInfo.aiBehaviour == null) || playerControl) {
            // In removal mode, the first touched token is reported to the director, put in its
            // hole, taken off the counters and flagged for removal; the mode then ends, so exactly
            // one token is removed per tap.
            if (removeTokenMode) {
                for (int i = 0; i < entities.size(); i++) {
                    Entity e = (Entity) entities.get(i);
                    if (!CarromToken.isToken(e)) continue;
                    CarromToken token = (CarromToken) e;
                    if (token.isTouched(x, y)) {
                        director.onPlayerAction("removePuck");
                        token.onPutInHole(null);
                        onTokenRemoved(token);
                        token.setRemove(true);
                        removeTokenMode = false;
                        return true;
                    }
                }
            } else {
                if (striker != null && striker.aiming && pointerID == activePointerId) {
                    // A true result launches the shot: the pointer is released, the turn stops
                    // accepting input and strikeCount rises. A false result only releases the
                    // pointer, so the player can aim again.
                    if (striker.pointerReleased(x, y)) {
                        activePointerId = -999;
                        strikeDone = true;
                        turnActive = false;
                        strikeCount++;
                        return true;
                    } else {
                        activePointerId = -999;
                    }
                } else if (strikerSlider != null && strikerSlider.dragging && pointerID == activePointerId) {
                    if (strikerSlider.pointerReleased(x, y)) {
                        activePointerId = -999;
                    }
                }
            }
        }

        // Advances the level number by one and switches to view 534; the button exists only when
        // rebuildBoard found no ads available.
        if (nextLevelButton != null && nextLevelButton.contains(x, y)) {
            int nextLevel = LevelInfo.getCurrentLevel().getLevelNumber() + 1;
            LevelInfo.setLevel(nextLevel);
            Game.changeView(534);
            return true;
        }

        if (editModeButton != null && editModeButton.contains(x, y)) {
            editMode = !editMode;
            String status = "";
            if (editMode) status = "ON";
            else status = "OFF";
            editModeButton.setText("BOARD EDIT MODE " + status);
            return true;
        }

        if (editMode) {
            for (int i = 0; i < entities.size(); i++) {
                Entity e = (Entity) entities.get(i);
                e.pointerReleased(x, y);
            }
        }
        return false;
    }

    /**
     * Adds bones named prefix1, prefix2, ... in order until skel.skeleton.b returns null. The i >
     * 20 check runs after the add, so at most 21 bones are collected: for prefix "a", a1 through
     * a21.
     */
    public final void collectNumberedBones(String prefix, ArrayList out, SpineSkeleton skel) {
        int i = 0;
        while (true) {
            i++;
            Bone b = skel.skeleton.b(prefix + i);
            if (b == null)
                break;
            out.add(b);
            if (i > 20)
                break;
        }
    }

    /**
     * Unlike cancelStrikerDrag, this does not reset activePointerId and assumes both the striker
     * and the slider exist.
     */
    public void resetStrikerDrag() {

        if (striker.aiming)
            striker.aiming = false;
        if (strikerSlider.dragging)
            strikerSlider.dragging = false;
    }

    public void resetFrameCount() {
        frameCount = 0;
    }

    /**
     * Returns null for an ID that is not a token ID; otherwise the token is created at the first
     * free respawn point and registered, which also updates the piece counters.
     */
    public CarromToken spawnToken(Integer type) {
        if (!CarromToken.isTokenId(type)) return null;
        Point pos = new Point();
        findFreeSpawnPoint(pos);
        CarromToken token = entityCreator.createToken(pos.x, pos.y, type, false);
        addEntity(token);
        return token;
    }

    /**
     * Only entities with a token ID are reset; startTurn calls this only after at least one strike
     * has happened.
     */
    public final void resetTokensForTurn() {
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (CarromToken.isTokenId(e.ID)) {
                e.resetTokenVariablesAtStartOfTurn();
            }
        }
    }

    /**
     * Only a gameType 1 board in sessionMode 1 switches art: team 1 gets the normal animation and
     * any other team the pass-and-play one. Other modes keep the current animation.
     */
    public final void updateBoardAnimation(CarromPlayerInfo player) {
        if (director.gameType == 1 && CarromDirector.sessionMode == 1) {
            if (player.teamId == 1)
                boardSkeleton.setAnimationByName(boardAnimation, -1);
            else
                boardSkeleton.setAnimationByName(passNPlayAnimation, -1);
            boardSkeleton.update();
            boardSkeleton.update();
        }
    }

    /**
     * Entering removal mode cancels any aim or slider drag first, so the next release is read as a
     * token pick rather than a shot.
     */
    public void enterTokenRemoveMode() {
        removeTokenMode = true;
        cancelStrikerDrag();
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (!CarromToken.isToken(e)) continue;
            CarromToken token = (CarromToken) e;
            // Tokens with an attached entity get no remove marker.
            if (token.attachedEntity == null) {
                Point vfxPos = e.position;
                token.removeVFX = VFX.createVFX(VFX.REMOVE_MINUS, vfxPos.x, vfxPos.y, false, -1, e);
            }
        }
    }

    /**
     * The queen is always highlightable. A gameType of 2 allows only black pieces; 3 or 5 allow
     * all. A gameType of 1 depends on gameMode, where 2 or 3 needs turnInfo to name the
     * current team's token.
     */
    public final boolean isHighlightable(Entity e) {

        if (e.ID == 384)
            return true;

        int screenW = director.gameType;

        if (screenW == 2) {
            return (e.ID == 383);
        }
        if (screenW == 3 || screenW == 5) {
            return true;
        }
        // With gameType 1, gameMode 1 allows every piece; any other gameType or gameMode falls
        // through to false.
        if (screenW == 1) {
            int h = director.gameMode;
            if (h == 1) {
                return true;
            }
            if (h == 2 || h == 3) {
                // Compares the token's entity ID directly with the current team's ID, so a team's
                // ID must equal its token ID for anything to be highlighted here.
                int myTeam = director.turnInfo.playerInfo.teamInfo.getTeamId();
                return e.ID == myTeam;
            }
        }
        return false;
    }

    /**
     * Prepares the board for the given player's turn: the striker takes that player's limit bones
     * and is reset, contact tracking is cleared and the hint timer restarts.
     */
    public void startTurn(CarromPlayerInfo info) {
        turnActive = true;
        updateBoardAnimation(info);
        striker.setLimitBones(info.strikerLimitBones);
        striker.resetForTurn(info);
        contactListener.reset();
        strikeDone = false;
        if (strikeCount > 0)
            resetTokensForTurn();
        turnTimer.start();

        // When the team has exactly one piece left and the queen is still on the board, general
        // highlighting is switched off and only the queen is highlighted.
        boolean needQueen = getPieceCount(info.getTeamInfo().getTeamId()) == 1;
        CarromToken.highlightEnabled = true;
        if (needQueen && queenOnBoard) {
            CarromToken q = getQueenToken();
            if (q != null) {
                CarromToken.highlightEnabled = false;
                q.startHighlight();
            }
        }
        // Clears any pointer left over from the previous turn, so the first press of this turn can
        // be tracked.
        activePointerId = -999;
    }

    public void stopTurnTimer() {
        turnTimer.stop();
    }

    public void update() {
        // Confetti keeps animating while paused; everything below stops.
        ConfettiGenerator.getInstance().update();

        if (paused)
            return;

        frameCount++;
        aiShooter.update();
        boardSkeleton.update();
        // Fixed step of 1/60 s with 16 velocity and 10 position iterations, independent of the
        // real frame time; getElapsedSeconds relies on the same 60 per second.
        world.step(0.016666668f, 16, 10);
        anyObjectMoving = false;
        // turnTimer.update reports when the hint delay has elapsed; that tick adds shine effects
        // to highlightable tokens.
        boolean canShowHint = turnTimer.update();
        activeToken = null;

        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            e.updateEntity();

            // activeToken ends up as the first token in list order this frame, or null when there
            // are none.
            if (CarromToken.isToken(e) && activeToken == null)
                activeToken = e;

            if (canShowHint) {
                if (CarromToken.isToken(e) && isHighlightable(e))
                    e.showShineVFX();
            }

            // Removal shrinks the list in place, so i is stepped back to visit the entity that
            // moved into this slot; removeEntity then destroys the body and unlinks the token.
            if (e.shouldRemove()) {
                entities.removeAt(i);
                i--;
                removeEntity(e);
            } else {
                if (e.b2DBody == null)
                    continue;
                // Once one moving body is found the rest are not checked, except for removal.
                if (anyObjectMoving)
                    continue;
                if (e.alwaysCountAsMoving()) {
                    anyObjectMoving = true;
                    continue;
                }
                if (e.alwaysCountAsStopped())
                    continue;
                // Velocity is scaled from meters to pixels per second and compared squared with
                // 81, so the threshold is 9 pixels per second: 0.01 m/s gives 12.5 px/s and 156.25
                // > 81 (moving), while 0.005 m/s gives 6.25 px/s and 39 (still).
                if (e.b2DBody.getLinearVelocity().scl(1f / pixelsToMeters).len2() > 81f)
                    anyObjectMoving = true;
            }
        }

        for (int i = 0; scoreTokens != null && i < scoreTokens.size(); i++) {
            ScoreToken st = (ScoreToken) scoreTokens.get(i);
            st.update();
            if (st.shouldRemove()) {
                scoreTokens.removeAt(i);
                i--;
                removeEntity(st);
            }
        }


        // The settle timer starts on the first still frame and keeps running while nothing moves;
        // any movement stops it, so the turn only ends after 0.5 s of continuous stillness.
        if (!anyObjectMoving) {
            if (!settleTimer.isRunning())
                settleTimer.start();
            if (settleTimer.update())
                endTurnIfDone();
        } else {
            settleTimer.stop();
        }

        contactListener.update();
        if (editModeButton != null)
            editModeButton.update();
        if (nextLevelButton != null)
            nextLevelButton.update();
    }

    /**
     * Every entity goes into entities; tokens, holes and boundaries are also kept in their typed
     * lists, and the counters follow token IDs. Bodies are mapped so contacts can find their
     * entity.
     */
    public final void addEntity(Entity e) {
        entities.add(e);
        if (e instanceof CarromToken) {
            switch (e.ID) {
                case 380:
                    whiteCount++;
                    break;
                case 383:
                    blackCount++;
                    break;
                case 384:
                    queenOnBoard = true;
                    break;
            }
            tokens.add((CarromToken) e);
        } else if (e instanceof CarromBoardHole) {
            holes.add((CarromBoardHole) e);
        } else if (e instanceof CarromBoardBoundary) {
            boundaries.add((CarromBoardBoundary) e);
        }
        if (e.b2DBody != null) {
            bodyToEntityMap.put(e.b2DBody, e);
        }
    }

    /**
     * Returns the hit from the first boundary, in list order, that the segment intersects, not the
     * nearest one, and copies that boundary's end points into the optional out vectors.
     */
    public Vector2 raycastBoundary(float fromX, float fromY, float toX, float toY,
                                   Vector2 segStart, Vector2 segEnd) {
        for (int i = 0; i < boundaries.size(); i++) {
            CarromBoardBoundary b = (CarromBoardBoundary) boundaries.get(i);
            Vector2 hit = b.getIntersection(fromX, fromY, toX, toY);
            if (hit != null) {
                if (segStart != null) segStart.set(b.x1, b.y1);
                if (segEnd != null) segEnd.set(b.x2, b.y2);
                return hit;
            }
        }
        return null;
    }

    /**
     * Keeps the hit closest to (fromX, fromY) across all boundaries, starting from a very large
     * sentinel distance, and reports that boundary's end points. It returns null and leaves the
     * out vectors untouched when nothing is hit.
     */
    public Vector2 raycastNearestBoundary(float fromX, float fromY, float toX, float toY,
                                          Vector2 segStart, Vector2 segEnd) {
        Vector2 bestHit = null;
        CarromBoardBoundary bestBoundary = null;
        float bestDist = 2.1474836E9f;
        for (int i = 0; i < boundaries.size(); i++) {
            CarromBoardBoundary b = (CarromBoardBoundary) boundaries.get(i);
            Vector2 hit = b.getNearestIntersection(fromX, fromY, toX, toY);
            if (hit != null) {
                float dist = Utility.distance(fromX, fromY, hit.x, hit.y);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestHit = hit;
                    bestBoundary = b;
                }
            }
        }
        if (bestBoundary != null) {
            if (segStart != null) segStart.set(bestBoundary.x1, bestBoundary.y1);
            if (segEnd != null) segEnd.set(bestBoundary.x2, bestBoundary.y2);
        }
        return bestHit;
    }

    public void populateBoard(int teamColor, int mode) {
        // The queen is left out only in mode 2 with the queen setting turned off.
        boolean skipQueen = !PlayerDataCarromGame.isQueenEnabled()
                && mode == 2;

        // The number of white and black pairs comes from the current location, or 6 when none is
        // set; bones white1..whiteN and black1..blackN must then all exist.
        int tokenCount = (CarromSessionData.currentLocation != null)
                ? CarromSessionData.currentLocation.puckCount : 6;

        for (int n = 1; n <= tokenCount; n++) {
            Bone bone = boardSkeleton.skeleton.c("white" + n);
            Debug.log(bone.f().b() + " " + bone.n() + ", " + bone.o());
            Entity tok = entityCreator.createToken(bone.n(), bone.o(), 380);
            addEntity(tok);
            tok.setPropertyAccToBoneName(bone);

            bone = boardSkeleton.skeleton.c("black" + n);
            Debug.log(bone.f().b() + " " + bone.n() + ", " + bone.o());
            tok = entityCreator.createToken(bone.n(), bone.o(), 383);
            addEntity(tok);
            tok.setPropertyAccToBoneName(bone);
        }

        if (!skipQueen) {
            Bone qb = boardSkeleton.skeleton.c("queen");
            Debug.log(qb.f().b() + " " + qb.n() + ", " + qb.o());
            addEntity(entityCreator.createToken(qb.n(), qb.o(), 384));
        }

        // The striker starts at the bottom limit's striker bone; startTurn later applies each
        // player's own limits.
        striker = (CarromStriker) entityCreator.createStriker(
                bottomLimit.strikerBone.n(), bottomLimit.strikerBone.o());
        addEntity(striker);

        Bone handleLeft = boardSkeleton.skeleton.b("strickerHandleLeft");
        Bone handleRight = boardSkeleton.skeleton.b("strickerHandleRight");
        Bone handleCenter = boardSkeleton.skeleton.b("strikerHandle");
        strikerSlider = (CarromStrikerSlider) entityCreator.createStrikerSlider(handleLeft, handleRight, handleCenter);
        addEntity(strikerSlider);

        Bone edgeLeft = boardSkeleton.skeleton.b("edgeLeft");
        Bone edgeRight = boardSkeleton.skeleton.b("edgeRight");
        Bone edgeTop = boardSkeleton.skeleton.b("edgeTop");
        Bone edgeBottom = boardSkeleton.skeleton.b("edgeBottom");

        // Board edges come from four bones; the four boundary segments below form a closed
        // rectangle through their corners.
        float lx = edgeLeft.n(), rx = edgeRight.n();
        float ty = edgeTop.o(), by = edgeBottom.o();

        addEntity(entityCreator.createBoundary(lx, ty, rx, ty, "top"));
        addEntity(entityCreator.createBoundary(lx, ty, lx, by, "left"));
        addEntity(entityCreator.createBoundary(lx, by, rx, by, "bottom"));
        addEntity(entityCreator.createBoundary(rx, by, rx, ty, "right"));

        // Holes are placed at the bones A, B, C and D.
        addEntity(entityCreator.createHole(boardSkeleton.skeleton.b("A")));
        addEntity(entityCreator.createHole(boardSkeleton.skeleton.b("B")));
        addEntity(entityCreator.createHole(boardSkeleton.skeleton.b("C")));
        addEntity(entityCreator.createHole(boardSkeleton.skeleton.b("D")));
    }

    /**
     * instance is cleared first, so getInstance no longer returns this board; the world and every
     * cached bitmap are disposed, and the board must not be updated or painted afterwards.
     */
    public void deallocate() {
        instance = null;
        world.dispose();
        BitmapCacher.disposeAll();
        Bitmap.disposeAll();
        aiShooter = null;
        if (worldAI != null) worldAI.deallocate();
        worldAI = null;
        if (editModeButton != null) editModeButton.deallocate();
        editModeButton = null;
        if (nextLevelButton != null) nextLevelButton.deallocate();
        nextLevelButton = null;
        if (boardSkeleton != null) boardSkeleton.deallocate();
        boardSkeleton = null;
        entities = null;
        foregroundEntities = null;
        midLayerEntities = null;
        holes = null;
        tokens = null;
        if (background != null) background.dispose();
        background = null;
        if (auxSkeleton != null) auxSkeleton.dispose();
        auxSkeleton = null;
        contactListener = null;
    }

    /**
     * Builds a level from the board skeleton's bone names instead of the fixed layout in
     * populateBoard. highlightMode sets the glow of bones named with "glow" and leaves out the
     * striker slider.
     */
    public void rebuildBoard(boolean highlightMode) {
        if (!Game.adsAvailable) {
            nextLevelButton = GUIObject.createTextButton(
                    567, "NEXT LVL",
                    (int) (GameManager.screenWidth * 0.9f),
                    (int) (GameManager.screenHeight * 0.98f),
                    10 + Bitmap.font.getStringWidth("NEXT LVL"),
                    10 + Bitmap.font.getLineHeight());
        }
        boardSkeleton.update();
        boardSkeleton.update();
        // Highlighting is off for the whole level, unlike startTurn, which switches it on.
        CarromToken.highlightEnabled = false;

        Array bones = boardSkeleton.skeleton.g();
        ArrayList activeBones = new ArrayList();
        for (int i = 0; i < bones.size; i++) {
            Bone b = (Bone) bones.get(i);
            // Bones named with "ignore", or whose p() and q() both return 0, produce no entity.
            if (b.f().b().contains("ignore"))
                continue;
            if (b.p() == 0f && b.q() == 0f)
                continue;
            activeBones.add(b);
        }

        for (int i = 0; i < activeBones.size(); i++) {
            Bone b = (Bone) activeBones.get(i);
            String name = b.f().b();

            // The first matching word wins, in the order white, black, queen, hole, obstacle,
            // targetArea, so a bone whose name contains two of them becomes the earlier kind.
            if (name.contains("white")) {
                CarromToken tok = entityCreator.createToken(b.n(), b.o(), 380, false);
                addEntity(tok);
                if (name.contains("glow"))
                    tok.setGlow(highlightMode);
            } else if (name.contains("black")) {
                CarromToken tok = entityCreator.createToken(b.n(), b.o(), 383, false);
                addEntity(tok);
                if (name.contains("glow"))
                    tok.setGlow(highlightMode);
            } else if (name.contains("queen")) {
                CarromToken tok = entityCreator.createToken(b.n(), b.o(), 384, false);
                addEntity(tok);
                if (name.contains("glow"))
                    tok.setGlow(highlightMode);
            } else if (name.contains("hole")) {
                addEntity(entityCreator.createHole(b));
            } else if (name.contains("obstacle")) {
                // Each obstacle bone needs a collision shape named after it with "_box" appended;
                // "circle" in the name picks a circular body and anything else a polygon.
                CollisionSpine shape = new CollisionSpine(boardSkeleton.skeleton, name + "_box");
                shape.update();
                if (name.contains("circle")) {
                    addEntity(entityCreator.createCircleObstacle(b, shape));
                } else {
                    addEntity(entityCreator.createPolygonObstacle(b, shape));
                }
            } else if (name.contains("targetArea")) {
                Bone ta = boardSkeleton.skeleton.b("targetArea");
                Bone big = boardSkeleton.skeleton.b("big");
                Bone mid = boardSkeleton.skeleton.b("medium");
                Bone sm = boardSkeleton.skeleton.b("small");
                CarromLuckyTargetArea lta = entityCreator.createLuckyTargetArea(ta, big, mid, sm);
                addEntity(lta);
                lta.activate();
                luckyTargetArea = lta;
            }
        }

        striker = (CarromStriker) entityCreator.createStriker(
                bottomLimit.strikerBone.n(), bottomLimit.strikerBone.o());
        addEntity(striker);

        Bone hl = boardSkeleton.skeleton.b("strickerHandleLeft");
        Bone hr = boardSkeleton.skeleton.b("strickerHandleRight");
        Bone hc = boardSkeleton.skeleton.b("strikerHandle");
        if (!highlightMode) {
            strikerSlider = (CarromStrikerSlider) entityCreator.createStrikerSlider(hl, hr, hc);
            addEntity(strikerSlider);
        }

        // The outer box shape is built and updated but not passed to any entity; the boundaries
        // come from the edge bones below, as in populateBoard.
        CollisionSpine outerBox = new CollisionSpine(boardSkeleton.skeleton, "carrom_box");
        outerBox.update();

        Bone edgeLeft = boardSkeleton.skeleton.b("edgeLeft");
        Bone edgeRight = boardSkeleton.skeleton.b("edgeRight");
        Bone edgeTop = boardSkeleton.skeleton.b("edgeTop");
        Bone edgeBottom = boardSkeleton.skeleton.b("edgeBottom");

        float ex = edgeLeft.n(), rx = edgeRight.n();
        float ty = edgeTop.o(), by = edgeBottom.o();

        addEntity(entityCreator.createBoundary(ex, ty, rx, ty, "top"));
        addEntity(entityCreator.createBoundary(ex, ty, ex, by, "left"));
        addEntity(entityCreator.createBoundary(ex, by, rx, by, "bottom"));
        addEntity(entityCreator.createBoundary(rx, by, rx, ty, "right"));
    }

    /**
     * The power-up is linked to its hole before being registered as an entity.
     */
    public void spawnPowerUp(String type, CarromBoardHole hole) {
        CarromPowerUp pu = entityCreator.createPowerUp(type, hole);
        hole.setPowerUp(pu);
        addEntity(pu);
    }

    /**
     * True while the striker is being aimed or, if a slider exists, while it is being dragged.
     */
    public boolean isStrikerMoving() {
        if (strikerSlider != null) {
            return striker.aiming || strikerSlider.dragging;
        }
        return striker.aiming;
    }

    public void runAIShot(CarromPlayerInfo aiPlayer) {
        if (aiPlayer.aiBehaviour == null)
            return;

        // evaluateBoardState fills five values: indices 0 to 3 become the shooter's target X,
        // target Y, base X and aim ratio, and a 1 at index 4 cancels the shot. It assumes the
        // director is a CarromDirectorBasic.
        float[] result = new float[5];
        worldAI.evaluateBoardState(aiPlayer, (CarromDirectorBasic) director, result);
        if (result[4] == 1f)
            return;

        aiShooter.targetX = result[0];
        aiShooter.targetY = result[1];
        aiShooter.baseX = result[2];
        aiShooter.aimRatio = result[3];
        aiShooter.planShot(aiPlayer);
        worldAI.setDebugPosition(result);
    }

    /**
     * Draws the entities that paint2 put in hudEntities this frame, so it must run after paint2.
     */
    public void paintHudEntities(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < hudEntities.size(); i++) {
            Entity e = (Entity) hudEntities.get(i);
            e.paintEntity(spriteBatch, Point.ZERO);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventTime, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    /**
     * Returns the vfx bone closest to (x, y), or null if the list is empty; the sentinel is larger
     * than any screen distance.
     */
    public Bone findNearestVfxBone(float x, float y) {
        Bone best = null;
        float bestD = 2.1474836E9f;
        for (int i = 0; i < vfxBones.size(); i++) {
            Bone b = (Bone) vfxBones.get(i);
            float d = Utility.distance(b.n(), b.o(), x, y);
            if (d < bestD) {
                bestD = d;
                best = b;
            }
        }
        return best;
    }

    /**
     * Accepts the token IDs used by addEntity; the queen counts as 1 while on the board and any
     * other ID returns 0.
     */
    public int getPieceCount(int type) {
        if (type == 383) {
            return blackCount;
        } else if (type == 380) {
            return whiteCount;
        } else if (type == 384) {
            return queenOnBoard ? 1 : 0;
        }
        return 0;
    }

    /**
     * Writes the first unoccupied spawn bone into out, trying group A, then B, then C. If every
     * bone is covered by a token, out stays at the screen center even if that spot is taken.
     */
    public final void findFreeSpawnPoint(Point out) {
        out.x = centerX;
        out.y = centerY;
        int i;

        for (i = 0; i < spawnBonesA.size(); i++) {
            Bone b = (Bone) spawnBonesA.get(i);
            float bx = b.n(), by = b.o();
            if (entityAt(bx, by) == null) {
                out.x = bx;
                out.y = by;
                return;
            }
        }

        for (i = 0; i < spawnBonesB.size(); i++) {
            Bone b = (Bone) spawnBonesB.get(i);
            float bx = b.n(), by = b.o();
            if (entityAt(bx, by) == null) {
                out.x = bx;
                out.y = by;
                return;
            }
        }

        for (i = 0; i < spawnBonesC.size(); i++) {
            Bone b = (Bone) spawnBonesC.get(i);
            float bx = b.n(), by = b.o();
            if (entityAt(bx, by) == null) {
                out.x = bx;
                out.y = by;
                return;
            }
        }
    }

    /**
     * Linear search of tokens; returns null once the queen has been removed or when it was never
     * created.
     */
    public final CarromToken getQueenToken() {
        for (int i = 0; i < tokens.size(); i++) {
            if (((CarromToken) tokens.get(i)).ID == 384)
                return (CarromToken) tokens.get(i);
        }
        return null;
    }

    /**
     * Counts only unpaused updates since the last resetFrameCount: 120 frames gives 2.0 s.
     */
    public float getElapsedSeconds() {
        return frameCount / 60f;
    }

    public Slot getStrikerHandleSlot() {
        return boardSkeleton.skeleton.d("strikerHandle");
    }

    /**
     * Does nothing unless the director is active; otherwise it forgets the tracked pointer, stops
     * aiming and resets the slider, each only if it exists.
     */
    public void cancelStrikerDrag() {
        if (director == null || !director.isActive())
            return;
        activePointerId = -999;
        if (striker != null)
            striker.aiming = false;
        if (strikerSlider != null)
            strikerSlider.resetDrag();
    }

    public boolean isTurnActive() {
        return turnActive;
    }

    public void setStrikerBounds(int sliderMode) {
        // 155 places the striker at a random spot inside the board edges
        if (sliderMode == 155) {
            Bone edgeLeft = boardSkeleton.skeleton.b("edgeLeft");
            Bone edgeRight = boardSkeleton.skeleton.b("edgeRight");
            Bone edgeTop = boardSkeleton.skeleton.b("edgeTop");
            Bone edgeBottom = boardSkeleton.skeleton.b("edgeBottom");

            float lx = edgeLeft.n(), rx = edgeRight.n();
            float ty = edgeTop.o(), by = edgeBottom.o();
            // Both coordinates are cast to int before the random pick, so the striker lands on
            // whole-pixel positions between the edges.
            int fromX = PlatformService.randomIntInRange((int) lx, (int) rx);
            int fromY = PlatformService.randomIntInRange((int) ty, (int) by);
            striker.placeAt(fromX, fromY);
        }
    }

    /**
     * Called once the settle timer expires; without a pending strike it does nothing and the timer
     * keeps running.
     */
    public final void endTurnIfDone() {
        if (strikeDone) {
            settleTimer.stop();
            director.onFocusChanged(false);
            strikeDone = false;
        }
    }

    public void sendDirectorMessage(String msg) {
        director.onGameMessage(msg);
    }

    /**
     * Does not remove the entity from entities or update counters; update() does the list removal
     * and onTokenRemoved does the counts.
     */
    public final void removeEntity(Entity e) {
        if (e.b2DBody != null) {
            world.destroyBody(e.b2DBody);
            bodyToEntityMap.remove(e.b2DBody);
        }
        e.onDestroy();
        if (CarromToken.isToken(e)) {
            tokens.remove((CarromToken) e);
        }
    }

    /**
     * Draws background, director overlay, board skeleton, then entities flagged for the
     * background. The remaining entities are sorted: HUD, banner and foreground ones are deferred,
     * five IDs go to a mid layer, and the rest are drawn at once.
     */
    public void paint2(PolygonSpriteBatch spriteBatch) {

        Bitmap.drawBitmap(spriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        director.drawAfterBoard(spriteBatch);
        SpineSkeleton.drawAtOrigin(spriteBatch, boardSkeleton.skeleton);

        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (e == null)
                continue;
            if (e.drawOnBackGround)
                e.paintEntity(spriteBatch, Point.ZERO);
        }

        // The buckets are emptied and refilled every call, which is why paintHudEntities and
        // paintForeground only show the current frame's entities after this runs.
        midLayerEntities.clear();
        bannerEntities.clear();
        hudEntities.clear();
        foregroundEntities.clear();

        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            if (e == null || e.drawOnBackGround)
                continue;

            if (e.drawAboveHUD) {
                hudEntities.add(e);
                continue;
            }
            if (e.isBannerVFX) {
                bannerEntities.add(e);
                continue;
            }
            if (e.drawOnForeground) {
                foregroundEntities.add(e);
                continue;
            }

            // The listed IDs are drawn after every other regular entity, so they appear above
            // them.
            switch (e.ID) {
                case 422:
                case 423:
                case 433:
                case 388:
                case 381:
                    midLayerEntities.add(e);
                    break;
                default:
                    e.paintEntity(spriteBatch, Point.ZERO);
                    break;
            }
        }

        for (int i = 0; i < midLayerEntities.size(); i++) {
            Entity e = (Entity) midLayerEntities.get(i);
            e.paintEntity(spriteBatch, Point.ZERO);
        }

        // Banner effects are drawn after the mid layer, so they sit above the board's pieces.
        for (int i = 0; i < bannerEntities.size(); i++) {
            Entity e = (Entity) bannerEntities.get(i);
            e.paintEntity(spriteBatch, Point.ZERO);
        }

        // Debug overlays for each entity are drawn only in debug builds.
        if (Debug.enabled) {
            for (int i = 0; i < entities.size(); i++) {
                Entity e = (Entity) entities.get(i);
                e.entityPaintDebug(spriteBatch, Point.ZERO);
            }
        }

        for (int i = 0; scoreTokens != null && i < scoreTokens.size(); i++) {
            ScoreToken st = (ScoreToken) scoreTokens.get(i);
            st.paint(spriteBatch, Point.ZERO);
        }

        if (editModeButton != null)
            editModeButton.paint(spriteBatch);

        if (nextLevelButton != null)
            nextLevelButton.paint(spriteBatch);

        // The contact listener and AI helpers draw after the buttons, so their output sits above
        // the whole board.
        if (contactListener != null)
            contactListener.paint(spriteBatch);

        String[] debugStrings = Debug.debugStrings;
        if (aiShooter != null)
            aiShooter.draw(spriteBatch);

        if (worldAI != null)
            worldAI.paintDebug(spriteBatch);
    }

    /**
     * Draws the foreground bucket filled by the latest paint2; calling it first would draw the
     * previous frame's list.
     */
    public void paintForeground(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < foregroundEntities.size(); i++) {
            Entity e = (Entity) foregroundEntities.get(i);
            e.paintEntity(spriteBatch, Point.ZERO);
        }
    }
}
