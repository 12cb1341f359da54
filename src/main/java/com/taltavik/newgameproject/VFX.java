/*
 * Provides pooled, Spine-skeleton-based visual effects that play an animation chosen by an integer
 * id and then remove themselves. initVFXPool must run first: it builds the banner lookup table and
 * a shared ObjectPool of VFX, and each pooled object builds its own skeleton when constructed.
 * Every createVFX overload fills in defaults and ends in the sixteen-argument version, which takes
 * an object from the pool, resets it through the private initialize, and adds it to the first
 * active game view it finds. Each frame, update moves the effect and advances its skeleton, and
 * paint draws it. When the animation completes, the caller is notified and the effect is marked
 * for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFX extends GameObject {

    /**
     * Each id is built by PlatformService.stringToId from an animation name, and createVFX later
     * passes it to setAnimation as that animation.
     */
    public static final int BLANK = PlatformService.stringToId("blank");
    public static final int STRIKER_GLOW_SUPER_AIM = PlatformService.stringToId("strikerGlow");
    public static final int STRIKER_BAR_TUTORIAL = PlatformService.stringToId("strikerBarTutorial");
    public static final int AD_SUPER_AIM_ENTER = PlatformService.stringToId("AD_side_superAim_enter");
    public static final int AD_SUPER_AIM_IDLE = PlatformService.stringToId("AD_side_superAim_idle");
    public static final int AD_REMOVE_PUCK_ENTER = PlatformService.stringToId("AD_side_removePuck_enter");
    public static final int AD_REMOVE_PUCK_IDLE = PlatformService.stringToId("AD_side_removePuck_idle");
    public static final int INDIRECT_VFX = PlatformService.stringToId("indirectVFX");
    public static final int BOUNCE_VFX = PlatformService.stringToId("bounceVFX");
    public static final int SHINE = PlatformService.stringToId("playerTokensShine");
    public static final int UNABLE_TO_COVER_RED = PlatformService.stringToId("unableToCoverRed");
    public static final int POT_COVER = PlatformService.stringToId("potCover");
    public static final int POT_ALL_PUCKS = PlatformService.stringToId("potAllPucks");
    public static final int POT_QUEEN_N_COVER = PlatformService.stringToId("potQueenNCover");
    public static final int SCORE_FIRST_TO_WIN = PlatformService.stringToId("scoreFirstToWin");
    public static final int YOU_START = PlatformService.stringToId("youStart");
    public static final int YOU_START_POT_3_PUCKS = PlatformService.stringToId("pot3Pucks");

    //Indicator tags
    public static final int SPLENDED = PlatformService.stringToId("combo_Splendid");
    public static final int PERFECT = PlatformService.stringToId("combo_Perfect");
    public static final int OUTSTANDING = PlatformService.stringToId("combo_Outstanding");
    public static final int INSANE = PlatformService.stringToId("combo_Insane");
    public static final int INCREDIBLE = PlatformService.stringToId("combo_Incredible");
    public static final int IMPRESSIVE = PlatformService.stringToId("combo_Impressive");
    public static final int FANTASTIC = PlatformService.stringToId("combo_Fantastic");
    public static final int FABULOUS = PlatformService.stringToId("combo_Fabulous");
    public static final int EXCELLENT = PlatformService.stringToId("combo_Excellent");

    public static final int YOU_START_40 = PlatformService.stringToId("40_youStart");
    public static final int OPP_START_40 = PlatformService.stringToId("40_oppStart");
    public static final int YOU_START_70 = PlatformService.stringToId("70_youStart");
    public static final int OPP_START_70 = PlatformService.stringToId("70_oppStart");
    public static final int YOU_START_120 = PlatformService.stringToId("120_youStart");
    public static final int OPP_START_120 = PlatformService.stringToId("120_oppStart");
    public static final int YOU_START_160 = PlatformService.stringToId("160_youStart");
    public static final int OPP_START_160 = PlatformService.stringToId("160_oppStart");
    public static final int POT_ALL_PUCKS_LEVEL_START = PlatformService.stringToId("potAllPucks_levelStart");
    public static final int OPP_UNABLE_TO_COVER_RED = PlatformService.stringToId("opp_unableToCoverRed");
    public static final int OPP_POT_COVER = PlatformService.stringToId("opp_potCover");
    public static final int OPP_POT_QUEEN_N_COVER = PlatformService.stringToId("opp_potQueenNCover");
    public static final int TUTORIAL_LOSE = PlatformService.stringToId("tutorial_loose");
    public static final int TUTORIAL_WIN = PlatformService.stringToId("tutorial_win");

    //match result
    public static final int YOU_WIN = PlatformService.stringToId("youWin");
    public static final int OPPONENT_WINS = PlatformService.stringToId("opponentWins");
    public static final int PLAYER_1_WIN = PlatformService.stringToId("player1Win");
    public static final int PLAYER_2_WIN = PlatformService.stringToId("player2Win");
    public static final int COMPUTER_WIN = PlatformService.stringToId("computerWin");


    public static final int LUCKY_SHOT_START = PlatformService.stringToId("landThePuckOnTarget");


    //VFX animation names
    public static final int TOKEN_POTTED = PlatformService.stringToId("tokenPotted");
    public static final int STRIKER_POTTED = PlatformService.stringToId("strikerPotted");
    public static final int WRONG_TOKEN_POTTED = PlatformService.stringToId("wrongTokenPotted");
    public static final int FOUL_OPPONENT_PUCK = PlatformService.stringToId("foulOpponentPuck");
    public static final int OPP_FOUL_OPPONENT_PUCK = PlatformService.stringToId("opp_foulOpponentPuck");
    public static final int QUEEN_POTTED = PlatformService.stringToId("queenPotted");
    public static final int QUEEN_COVERED = PlatformService.stringToId("queenCovered");
    public static final int QUEEN_COVER_POTTED = PlatformService.stringToId("queenCoverPotted");
    public static final int QUEEN_COVERED_TEXT = PlatformService.stringToId("queenPottedText");
    public static final int FOUL_OPPONENT_PUCK_POTTED = PlatformService.stringToId("foul2");
    public static final int TUTORIAL_FINGER = PlatformService.stringToId("tutorialHand");
    public static final int MATCH_START = PlatformService.stringToId("matchStart");
    public static final int FOUL = PlatformService.stringToId("foul");
    public static final int FOUL_QUEEN_ALONE = PlatformService.stringToId("foulQueenAlone");

    //powerup tag
    public static final int POWERUP_COLLECTED = PlatformService.stringToId("PowerupCollected");
    public static final int POWERUP_COLLECTED_EXTRASHOT = PlatformService.stringToId("PowerupCollected_extraShot");
    public static final int POWERUP_COLLECTED_EXTRATIME = PlatformService.stringToId("PowerupCollected_extraTime");
    public static final int POWERUP_COLLECTED_REMOVEPUCK = PlatformService.stringToId("PowerupCollected_removePuck");
    public static final int POWERUP_COLLECTED_SUPERAIM = PlatformService.stringToId("PowerupCollected_superAim");

    //banner animation tag
    public static DictionaryKeyValue<Integer, Integer> bannerVFXList;

    //firework animation tag
    public static final int REMATCH_SCREEN_FIREWORKS = PlatformService.stringToId("text_good");
    /**
     * Both firework ids are built from the same name string as the private GOOD id, "text_good".
     */
    public static final int LEVEL_CLEAR_SCREEN_FIREWORKS = PlatformService.stringToId("text_good");

    /**
     * Built from the same name string as STRIKER_GLOW_SUPER_AIM.
     */
    public static final int STRIKER_GLOW = PlatformService.stringToId("strikerGlow");

    /**
     * Built from the same "matchStart" name as MATCH_START, so asking for OPP_START plays the
     * match start animation.
     */
    public static final int OPP_START = PlatformService.stringToId("matchStart"); //not using oppStart

    public static final int REMOVE_MINUS = PlatformService.stringToId("removeMinus");

    public static final int QUEEN_NOT_COVERED = PlatformService.stringToId("queenNotCovered");

    public static final int BOSS_LEVEL_ICON = PlatformService.stringToId("bossLevelIcon");

    //striker blast
    public static final int STRIKER_BLAST = PlatformService.stringToId("strikerBlast");
    public static final int STRIKER_BLAST_COUNT = PlatformService.stringToId("strikerBlastCount");
    public static final int STRIKER_BLAST_ADD = PlatformService.stringToId("strikerBlast_add");
    public static final int STRIKER_RED_GLOW = PlatformService.stringToId("redGlow");


    private static final int NICE = PlatformService.stringToId("text_nice");
    private static final int GOOD = PlatformService.stringToId("text_good");
    private static final int SWEET = PlatformService.stringToId("text_sweet");
    private static final int AMAZING = PlatformService.stringToId("text_amazing");
    private static final int AWESOME = PlatformService.stringToId("text_awesome");
    private static final int BEAUTIFUL = PlatformService.stringToId("text_beautiful");
    private static final int GREAT = PlatformService.stringToId("text_great");
    private static final int MARVELLEOUS = PlatformService.stringToId("text_marvellous");
    private static final int SUPERB = PlatformService.stringToId("text_superb");
    private static final int MIRACULOUS = PlatformService.stringToId("text_miraculous");
    private static final int WONDERFUL = PlatformService.stringToId("text_wonderful");


    //Level clear balloons
    public static final int LEVEL_CLEAR_BALOON_START = PlatformService.stringToId("levelClear_start");
    public static final int LEVEL_CLEAR_BALOON_LOOP = PlatformService.stringToId("levelClear_loop");


    /**
     * Pool that getTokenPotCongoVFX picks from.
     */
    private final static int[] tokenPotVFX = {SPLENDED, PERFECT, OUTSTANDING, INSANE,
            INCREDIBLE, IMPRESSIVE, FANTASTIC, FABULOUS, EXCELLENT};

    private final static int[] killVFX = {NICE, GOOD, SWEET};

    private final static int[] targetReachedVFX =
            {AMAZING, AWESOME, BEAUTIFUL, GREAT, MARVELLEOUS, SUPERB};

    /**
     * Pool for getRandomCarromVFX, ten ids from the private text constants.
     */
    private final static int[] carromCombo = {
            NICE,
            SWEET,
            AMAZING,
            AWESOME,
            BEAUTIFUL,
            GREAT,
            MARVELLEOUS,
            SUPERB,
            MIRACULOUS,
            WONDERFUL

    };
    /**
     * combo2VFX and combo3VFX hold the same five ids in the same order, so the 2x and 3x getters
     * draw from identical choices.
     */
    private final static int[] combo2VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private final static int[] combo3VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    /**
     * combo4VFX and combo5VFX hold the same six ids, so the 4x and 5x getters draw from identical
     * choices.
     */
    private final static int[] combo4VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};
    private final static int[] combo5VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};


    public static final int CUSTOMER_ENTRY_1 = PlatformService.stringToId("_customerEntry1");
    public static final int CUSTOMER_ENTRY_2 = PlatformService.stringToId("_customerEntry2");
    public static final int CUSTOMER_SPAWN = PlatformService.stringToId("customerSpawn");
    public static final int CUSTOMER_EXIT = PlatformService.stringToId("customerExit");
    public static final int CUSTOMER_EXIT_1 = PlatformService.stringToId("_customerExit1");
    public static final int CUSTOMER_EXIT_2 = PlatformService.stringToId("_customerExit2");
    public static final int POWER_UP_TAKEN = PlatformService.stringToId("_powerupTaken");
    public static final int FIRST_ORDER_TAKEN = PlatformService.stringToId("_firstOrderTaken");

    public static final int PLAYER_FAST_RUN_1 = PlatformService.stringToId("_fastServeTrail1");
    public static final int PLAYER_FAST_RUN_2 = PlatformService.stringToId("_fastServeTrail2");
    public static final int PLAYER_FAST_RUN_3 = PlatformService.stringToId("_fastServeTrail3");
    public static final int PLAYER_FAST_RUN_4 = PlatformService.stringToId("_fastServeTrail4");
    public static final int PLAYER_FAST_RUN_5 = PlatformService.stringToId("_fastServeTrail5");
    public static final int UNLOCK = PlatformService.stringToId("unlock");
    public static final int EXCLAMATION = PlatformService.stringToId("exclamation");
    public static final int FOOD_SPAWN = PlatformService.stringToId("foodSpawn");
    public static final int NOT_ENOUGH_MONEY = PlatformService.stringToId("noMoney");
    public static final int FOOD_SERVED = PlatformService.stringToId("_foodServed");
    public static final int SMALL_BLAST = PlatformService.stringToId("smallBlast");
    public static final int PLAYER_IN = PlatformService.stringToId("in");
    public static final int PLAYER_OUT = PlatformService.stringToId("out");
    public static final int GO = PlatformService.stringToId("go");
    public static final int GLOW = PlatformService.stringToId("glow");

    public static final int HUD_STAR_1 = PlatformService.stringToId("star_hud1");
    public static final int HUD_STAR_2 = PlatformService.stringToId("star_hud2");
    public static final int HUD_STAR_3 = PlatformService.stringToId("star_hud3");

    /**
     * Unlike most ids here these are not final, so other code can reassign them.
     */
    public static int SPAWN_EFFECT_X = PlatformService.stringToId("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService.stringToId("ray_horizontal");
    public static int TARGET_IDLE_BIG = PlatformService.stringToId("targetBig_idle");
    public static int TARGET_IDLE_MEDIUM = PlatformService.stringToId("targetMid_idle");
    public static int TARGET_IDLE_SMALL = PlatformService.stringToId("targetSmall_idle");
    public static int TARGET_GOAL_BIG = PlatformService.stringToId("targetBig_goal");
    public static int TARGET_GOAL_MEDIUM = PlatformService.stringToId("targetMid_goal");
    public static int TARGET_GOAL_SMALL = PlatformService.stringToId("targetSmall_goal");
    public static int TARGET_GOAL_IDLE_BIG = PlatformService.stringToId("targetBig_goal_idle");
    public static int TARGET_GOAL_IDLE_MEDIUM = PlatformService.stringToId("targetMid_goal_idle");
    public static int TARGET_GOAL_IDLE_SMALL = PlatformService.stringToId("targetSmall_goal_idle");
    /**
     * Computed once, when the class is initialised, from the screen size at that time; with a
     * screenWidth of 1280 this is 640, and later changes to the screen size are not reflected.
     */
    public static final float COMBO_VFX_X = GameManager.screenWidth / 2.0f;
    public static final float COMBO_VFX_Y = GameManager.screenHeight / 2.0f;
    /**
     * Shared pool behind every createVFX call; it is null until initVFXPool runs and again after
     * either deallocation method.
     */
    public static ObjectPool pool;
    /**
     * The single live NOT_ENOUGH_MONEY effect, if there is one; createVFX refuses a second one
     * while this is set, and onDestroy clears it.
     */
    private static VFX notEnoughMoneyVFX;
    /**
     * When true, onDestroy subtracts 50 from HUDPlayerInfo.textVFXOffset. initialize resets it to
     * false, so a caller sets it after createVFX returns.
     */
    public boolean isTextVFX;
    public boolean isImpVFX = false;
    /**
     * Set to true by initialize on each reuse; a caller can set it to false to keep the effect
     * alive after its animation completes.
     */
    public boolean removeOnAnimComplete;
    private SkeletonAnimation vfxAnimation;
    /**
     * Re-entry guard for _deallocateClass, because that method also deallocates the caller.
     */
    boolean blockDeallocation = false;
    /**
     * When true, update copies the position from bone every frame, so a non-null bone must be
     * supplied.
     */
    private boolean moveWithBone;
    /**
     * Bone named "coin" in the effect skeleton; paint draws coinsStr at it for the
     * NOT_ENOUGH_MONEY animation.
     */
    private Bone coinBone;
    private String coinsStr;
    private Bone bone;
    /**
     * Set only by drawObjectiveOnThisVFX; while strikerBitmapBone is non-null, update hands these
     * three bones to the level HUD each frame.
     */
    private Bone strikerBitmapBone;
    private Bone strikerTurnsBone;
    private Bone strikerblackBGBone;
    /**
     * Entity that receives this effect's animation events and completion, and that supplies its
     * draw order.
     */
    private Entity caller;
    private boolean flipX;
    private float offset;
    /**
     * Makes paint register the effect with PolygonMap's above-GUI draw list instead of drawing it
     * directly on alternate calls.
     */
    private boolean shouldAddToAboveGUIDrawList = false;

    /**
     * Called by the pool when it creates objects; the skeleton is built here once, and pooled
     * reuse goes through the private initialize instead.
     */
    public VFX() {
        super(422);
        initialize();
    }

    /**
     * Walks every list the pool holds, deallocates each VFX in it, and empties the lists and the
     * pool. It then drops both the pool and the no-money slot, so createVFX cannot be used again
     * until initVFXPool runs.
     */
    public static void _deallocateStatic() {

            if (pool != null) {
                Object[] list = pool.objectLists.getAllValues();
                for (int i = 0; i < pool.objectLists.size(); i++) {
                    ArrayList l = ((ArrayList) list[i]);
                    for (int j = 0; j < l.size(); j++) {
                        if (l.get(j) != null)
                            ((VFX) l.get(j))._deallocateClass();
                    }
                    // Each list is cleared after its objects are deallocated, so the pool cannot
                    // hand out a torn-down VFX.
                    l.clear();
                }
                pool.clear();
            }
            pool = null;


        notEnoughMoneyVFX = null;
    }

    /**
     * All overloads end here. It returns null when a no-money effect is already showing or the
     * pool has nothing to give; otherwise it returns the effect, already reset and added to a
     * scene. Because pool is dereferenced directly, initVFXPool must have run first.
     */
    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, boolean flipX, float colR, float colG, float colB, float colA, Bone bone, Entity caller, boolean changeBoneXY, boolean flag) {

        //return if showing not enough money on repeat
        if (id == NOT_ENOUGH_MONEY && notEnoughMoneyVFX != null)
            return null;

        VFX vfx;
        // Pool exhaustion is only logged; the effect is silently skipped, and callers receive
        // null.
        vfx = (VFX) pool.getNewObject(VFX.class);
        if (vfx == null) {
            Debug.log("VFX Pool Empty");
            return null;
        }

        // A pooled object carries state from its last use, so initialize resets every per-use
        // field before the effect goes into a scene.
        vfx.initialize(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, flipX, colR, colG, colB, colA, bone, caller, changeBoneXY, flag);
        // Clears any gameObject reference left over from the object's last use.
        vfx.gameObject = null;
        // Views are checked in a fixed order: Ludo, then Snakes and Ladders, then Carrom, then the
        // meta loop, and finally PolygonMap. Only the first one with a live instance receives the
        // effect.
        if (LudoGamePlayView.instance != null) {
            // The two Ludo-style views keep effects whose caller is an InvalidEntity apart,
            // through addVFXWithInvalidCaller.
            if (caller instanceof InvalidEntity)
                LudoGamePlayView.instance.addVFXWithInvalidCaller(vfx);
            else
                LudoGamePlayView.instance.addVFX(vfx);

        } else if (SnakesAndLaddersGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity)
                SnakesAndLaddersGamePlayView.instance.addVFXWithInvalidCaller(vfx);
            else
                SnakesAndLaddersGamePlayView.instance.addVFX(vfx);
        } else if (CarromBoard.getInstance() != null) {
            // Carrom and the meta loop take the effect straight into their entities list rather
            // than through an add method.
            CarromBoard.getInstance().entities.add(vfx);
        }else if(ViewMetaLoop.getInstance()!=null){
            ViewMetaLoop.getInstance().entities.add(vfx);
        }
        else
            PolygonMap.getInstance().addEntity(vfx);

        // Registered only after a successful allocation, so a failed attempt does not block the
        // next no-money effect.
        if (id == NOT_ENOUGH_MONEY)
            notEnoughMoneyVFX = vfx;

        return vfx;
    }

    /**
     * Performs the same teardown as _deallocateStatic, except that it leaves notEnoughMoneyVFX
     * untouched.
     */
    public static void deallocateVFXPool() {

            if (pool != null) {
                Object[] list = pool.objectLists.getAllValues();
                for (int i = 0; i < pool.objectLists.size(); i++) {
                    ArrayList l = ((ArrayList) list[i]);
                    for (int j = 0; j < l.size(); j++) {
                        if (l.get(j) != null)
                            ((VFX) l.get(j))._deallocateClass();
                    }
                    l.clear();
                }
                pool.clear();
            }
            pool = null;

    }

    /**
     * Each random getter indexes its array with PlatformService.randomIndex over that array's
     * length, so the result is always one of that array's ids.
     */
    public static int getRandom2XComboVFX() {
        return combo2VFX[PlatformService.randomIndex(combo2VFX.length)];
    }

    public static int getRandom3XComboVFX() {
        return combo3VFX[PlatformService.randomIndex(combo3VFX.length)];
    }

    public static int getRandom4XComboVFX() {
        return combo4VFX[PlatformService.randomIndex(combo4VFX.length)];
    }

    public static int getRandom5XComboVFX() {
        return combo5VFX[PlatformService.randomIndex(combo5VFX.length)];
    }

    /**
     * Picks from the ten carrom text ids.
     */
    public static int getRandomCarromVFX() {
        return carromCombo[PlatformService.randomIndex(carromCombo.length)];
    }

    public static int getRandomKillVFX() {
        return killVFX[PlatformService.randomIndex(killVFX.length)];
    }

    public static int getRandomTargetReachedVFX() {
        return targetReachedVFX[PlatformService.randomIndex(targetReachedVFX.length)];
    }

    /**
     * Picks one of the nine combo indicator ids.
     */
    public static int getTokenPotCongoVFX() {
        return tokenPotVFX[PlatformService.randomIndex(tokenPotVFX.length)];
    }

    /**
     * Every entry maps to 12, but initialize only checks whether an id is present, to set
     * isBannerVFX; the value itself is not read here. Some names here, such as "oppStart", have no
     * constant in this class.
     */
    private static void initBannerList() {
        bannerVFXList = new DictionaryKeyValue<Integer, Integer>();
        bannerVFXList.put(PlatformService.stringToId("120_oppStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("120_youStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("160_oppStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("160_youStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("PowerupCollected_extraShot"), 12);
        bannerVFXList.put(PlatformService.stringToId("PowerupCollected_extraTime"), 12);
        bannerVFXList.put(PlatformService.stringToId("PowerupCollected_removePuck"), 12);
        bannerVFXList.put(PlatformService.stringToId("PowerupCollected_superAim"), 12);
        bannerVFXList.put(PlatformService.stringToId("computerWin"), 12);
        bannerVFXList.put(PlatformService.stringToId("foul"), 12);
        bannerVFXList.put(PlatformService.stringToId("foulQueenAlone"), 12);
        bannerVFXList.put(PlatformService.stringToId("matchStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("opponentWins"), 12);
        bannerVFXList.put(PlatformService.stringToId("player1Win"), 12);
        bannerVFXList.put(PlatformService.stringToId("player2Win"), 12);
        bannerVFXList.put(PlatformService.stringToId("potAllPucks_levelStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("queenPotted"), 12);
        bannerVFXList.put(PlatformService.stringToId("queenCovered"), 12);
        bannerVFXList.put(PlatformService.stringToId("queenNotCovered"), 12);
        bannerVFXList.put(PlatformService.stringToId("queenPottedText"), 12);
        bannerVFXList.put(PlatformService.stringToId("youWin"), 12);
        bannerVFXList.put(PlatformService.stringToId("youStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("oppStart"), 12);
        bannerVFXList.put(PlatformService.stringToId("youWinVScomputer"), 12);
        bannerVFXList.put(PlatformService.stringToId("potAllPucks"), 12);
    }

    /**
     * Default pool size of 20 effects alive at once.
     */
    public static void initVFXPool() {
        initVFXPool(20);
    }

    /**
     * Rebuilds the banner table and clears the no-money slot before creating the pool, so a
     * re-initialisation starts from empty shared state. Each of the n VFX objects runs the
     * constructor and so builds a skeleton from BitmapCacher.vfxSkeleton.
     */
    public static void initVFXPool(int n) {
        try {
            initBannerList();
            notEnoughMoneyVFX = null;
            pool = new ObjectPool();
            // Any exception here is logged and swallowed; pool may then already be non-null, but
            // it may hold fewer objects than requested.
            pool.createObjects(VFX.class, n);
        } catch (Exception e) {
            Debug.log("Error creating VFX Pool");
            e.printStackTrace();
        }

    }

    /**
     * Defaults: no bone, changeBoneXY true, and no above-GUI drawing.
     */
    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, boolean flipX, float colR, float colG, float colB, float colA, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, flipX, colR, colG, colB, colA, null, caller, true, false);
    }

    public static VFX createVFX(int id, float XPos, float YPos, int trackIndex, Entity caller) {
        // Plain placement: no bone following, no rotation, scale 1, no flip, and an opaque white
        // tint.
        return createVFX(id, XPos, YPos, false, trackIndex, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float XPos, float YPos, int trackIndex, float scale, Entity caller) {
        return createVFX(id, XPos, YPos, false, trackIndex, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point position, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(id, position.x, position.y, moveWithBone, trackIndex, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point position, boolean moveWithBone, int trackIndex, float angle, float scale, Entity caller) {
        return createVFX(id, position.x, position.y, moveWithBone, trackIndex, angle, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point position, boolean moveWithBone, int trackIndex, float angle, float scale, boolean flipX, Entity caller) {
        return createVFX(id, position.x, position.y, moveWithBone, trackIndex, angle, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, boolean flipX, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /**
     * Converts 0–255 channels to the 0–1 floats the tint uses; for example, colR 128 becomes about
     * 0.502 and colA 255 becomes 1.0.
     */
    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, int colR, int colG, int colB, int colA, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, false, (float) colR / 255.0f, (float) colG / 255.0f, (float) colB / 255.0f, (float) colA / 255.0f, caller);
    }

    /**
     * Copies the four channels out of col; col must not be null.
     */
    public static VFX createVFX(int id, float XPos, float YPos, boolean moveWithBone, int trackIndex, float angle, float scale, Color col, Entity caller) {
        return createVFX(id, XPos, YPos, moveWithBone, trackIndex, angle, scale, false, col.r, col.g, col.b, col.a, caller);
    }

    /**
     * Bone-based overloads pass 0,0 as coordinates, because initialize takes the start position
     * from the bone whenever one is given.
     */
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(id, 0, 0, moveWithBone, trackIndex, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int trackIndex, boolean flipX, Entity caller) {
        return createVFX(id, 0, 0, moveWithBone, trackIndex, 0.0f, 1.0f, flipX, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int trackIndex, float scale, Entity caller) {
        return createVFX(id, 0, 0, moveWithBone, trackIndex, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    /**
     * The only overload that lets a caller turn on above-GUI drawing.
     */
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int trackIndex, Entity caller, boolean shouldAddToAboveGUIDrawList) {
        return createVFX(id, 0, 0, moveWithBone, trackIndex, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, shouldAddToAboveGUIDrawList);
    }

    /**
     * Called once per object by the constructor. _deallocateClass later nulls vfxAnimation, so a
     * deallocated VFX has no skeleton until this runs again.
     */
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        coinBone = vfxAnimation.spineSkeleton.skeleton.b("coin");
    }

    /**
     * Resets every per-use field of a pooled VFX. Fields that are not touched here, such as
     * velocity integration state kept by GameObject, can carry over from the previous effect.
     */
    private void initialize(int id, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, float colR, float colG, float colB, float colA, Bone bone, Entity caller, boolean changeBoneXY, boolean shouldAddToAboveGUIDrawList) {

        // With a bone, the start position comes from the bone's n() and o() values, and x and y
        // are ignored.
        if (bone != null) {
            position.x = bone.n();
            position.y = bone.o();
        } else {
            position.x = x;
            position.y = y;
        }
        // True only for ids registered in bannerVFXList by initBannerList.
        this.isBannerVFX = bannerVFXList.get(id) != null;

        // All three layer flags are cleared so the previous use's layer does not carry over.
        drawOnBackGround = false;
        drawAboveHUD = false;
        drawOnForeground = false;
        velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = id;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // Draws one step above the caller, so an effect spawned on an entity appears over it; with
        // no caller, the previous draw order values remain.
        if (caller != null)
            baseDrawOrder = caller.baseDrawOrder + 1;
        if (caller != null)
            drawOrder = caller.drawOrder + 1;
        // Every effect on this object shares the one skeleton built in the parameterless
        // initialize.
        animation = vfxAnimation;
        animation.spineSkeleton.skeleton.y();
        // Starts the id's animation on the requested track; an id with no matching animation is
        // handled by SkeletonAnimation.
        animation.setAnimation(id, true, trackIndex);
        // The tint is stored on the object and pushed onto the skeleton through r.
        tintColor.set(colR, colG, colB, colA);
        animation.spineSkeleton.skeleton.r(tintColor);
        removeOnAnimComplete = true;
        // Bounds are computed once here from the start position; update does not recompute them as
        // the effect moves.
        updateObjectBounds();
        setVolume();
        // The skeleton is advanced twice before the first paint.
        animation.update();
        animation.update();
        // Clears the removal flag left from the previous use; otherwise the effect would be
        // removed at once.
        this.setRemove(false);
        isGUIEntity = false;
        hide = false;
        this.shouldAddToAboveGUIDrawList = shouldAddToAboveGUIDrawList;
        this.isTextVFX = false;
        // Objective bones from a previous use are dropped so update does not bind stale bones to
        // the level HUD.
        this.strikerBitmapBone = null;
        strikerTurnsBone = null;
        strikerblackBGBone = null;
    }

    /**
     * Marks the effect for removal by the owning scene.
     */
    private void removeVFX() {
        setRemove(true);
    }

    /**
     * Deallocates the caller as well as this effect. The guard makes a nested call during that
     * work return immediately, and the flag is cleared at the end so the object can be deallocated
     * again later.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation == true) {
            return;
        }

        blockDeallocation = true;

        // The caller is torn down through this effect, so an entity passed as caller must not be
        // still in use elsewhere.
        if (caller != null)
            caller._deallocateClass();
        caller = null;

        bone = null;
        if (this.vfxAnimation != null)
            this.vfxAnimation.deallocate();
        vfxAnimation = null;
        super._deallocateClass();
        // Reset so that a later, separate deallocation is not blocked.
        blockDeallocation = false;
    }

    /**
     * Forwards every skeleton event to the caller, then handles the objective hand-off.
     */
    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
        if (caller != null)
            caller.onVFXEvent(this, trackIndex, loopCount, eventName);

        // Only events on track 747 with objective bones bound start the level HUD moving; all
        // other events are just forwarded.
        if (trackIndex == 747) {
            if (strikerBitmapBone != null) {
                if (CarromBoard.getInstance() != null)
                    if (CarromBoard.getInstance().director != null)
                        if (CarromBoard.getInstance().director.createLevelHUD() != null) {
                            CarromBoard.getInstance().director.createLevelHUD().startMoving();
                            // Dropping the bones ends the per-frame bindBones calls in update.
                            strikerBitmapBone = null;
                            strikerTurnsBone = null;
                            strikerblackBGBone = null;
                        }
            }
        }
    }

    /**
     * The caller hears about completion before the effect is flagged, so it can clear
     * removeOnAnimComplete first and keep the effect alive.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null)
            caller.onVFXComplete(this, trackIndex);

        if (removeOnAnimComplete) {
            setRemove(true);
        }
    }

    /**
     * Always reports itself inside the rect, so the effect is never culled for being off screen.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * The sound check uses only the position point, not the 20-unit bounds box.
     */
    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.contains(position);
    }

    /**
     * Clears the shared static banner table, not just this object's state; initVFXPool rebuilds
     * it.
     */
    @Override
    public void deallocate() {
        if (bannerVFXList != null) {
            bannerVFXList.clear();
            bannerVFXList = null;
        }


        caller = null;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Looks up bones A1, A2 and A3 in the current skeleton. From the next update they are bound to
     * the level HUD each frame, until the track 747 event clears them.
     */
    public void drawObjectiveOnThisVFX() {
        strikerBitmapBone = animation.spineSkeleton.skeleton.b("A1");
        strikerTurnsBone = animation.spineSkeleton.skeleton.b("A2");
        strikerblackBGBone = animation.spineSkeleton.skeleton.b("A3");
    }

    /**
     * Runs when the effect leaves its scene, and gives the object back to the shared pool for the
     * next createVFX.
     */
    @Override
    public void onDestroy() {
        // Undoes the stacking offset for text effects, 50 units per text effect destroyed.
        if (isTextVFX)
            HUDPlayerInfo.textVFXOffset -= 50;
        pool.returnObject(this);

        // Frees the no-money slot so the next NOT_ENOUGH_MONEY request is accepted.
        if (this == notEnoughMoneyVFX)
            notEnoughMoneyVFX = null;
    }

    /**
     * Coin text is drawn on every call that is not hidden, even the one that only registers the
     * effect with the above-GUI list.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        if (hide)
            return;
        // The flag alternates: a call with it false registers the effect for the above-GUI list
        // and skips drawing, and the next call draws and resets it. Without the flag, every call
        // would only re-register the effect.
        if (shouldAddToAboveGUIDrawList && ignoreGUIListFlagAfterAdding == false) {
            PolygonMap.getInstance().addToAboveGUIDrawList(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            // Effects without the above-GUI option always take this branch and draw on every call.
            ignoreGUIListFlagAfterAdding = false;
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
        }
        //draw coin bone text here
        if (animation.currentAnimation == NOT_ENOUGH_MONEY)
            Game.titleFont.drawString(polygonSpriteBatch, coinsStr, coinBone.n() - cameraOffset.x, coinBone.o() - cameraOffset.y, coinBone.h());
    }

    /**
     * Pool reset only clears velocity; the rest is reset by initialize on reuse.
     */
    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    /**
     * Text drawn at the coin bone while the NOT_ENOUGH_MONEY animation plays; it must be set
     * before that effect is painted.
     */
    public void setCoinBoneText(String coinText) {
        coinsStr = coinText;
    }

    /**
     * Inside the meta loop view the draw order set from the caller is kept instead of being
     * recomputed from the bottom edge.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        if (ViewMetaLoop.getInstance() != null)
        return;
        super.setDrawOrderAccToBottom();
    }

    /**
     * Velocity is in units per second; update scales it by deltaTime.
     */
    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    /**
     * Effects are not placed in the map's spatial cells.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    /**
     * Updated every frame regardless of the view rect.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Order matters: the bone position is applied first, velocity second, and the scroll offset
     * last. Bone-following effects therefore still drift by velocity within one frame, but restart
     * from the bone on the next.
     */
    @Override
    public void update() {
        // Requires a non-null bone whenever moveWithBone is true.
        if (moveWithBone) {
            position.x = bone.n();
            position.y = bone.o();
        }
        // For example, a velocity of (100, 0) with a deltaTime of 0.016 moves the effect 1.6 units
        // right this frame.
        position.x += (velocity.x * deltaTime);
        position.y += (velocity.y * deltaTime);

        // The flip flag and current scale are pushed to the skeleton each frame through t and
        // k().v before it advances.
        animation.spineSkeleton.skeleton.t(flipX);
        animation.spineSkeleton.skeleton.k().v(this.getScaleX(), getScaleY());
        animation.update();

        // Keeps the level HUD bound to the objective bones every frame until the track 747 event
        // releases them.
        if (strikerBitmapBone != null)
            if (CarromBoard.getInstance() != null)
                if (CarromBoard.getInstance().director != null)
                    if (CarromBoard.getInstance().director.createLevelHUD() != null)
                        CarromBoard.getInstance().director.createLevelHUD().bindBones(strikerBitmapBone, strikerTurnsBone, strikerblackBGBone);

        // While a SimpleObject instance exists, its moveSpeed is subtracted, scaled by deltaTime,
        // so the effect shifts opposite to that movement.
        if (SimpleObject.getInstance() != null) {
            position.x -= ((SimpleObject.getInstance().moveSpeed.x) * deltaTime);
            position.y -= ((SimpleObject.getInstance().moveSpeed.y) * deltaTime);
        }
    }

    /**
     * A fixed 20 by 20 box centred on the position; at (100, 200) this gives left 90, right 110,
     * top 190 and bottom 210.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * Effects never react to collisions.
     */
    public boolean onCollision(GameObject gameObject) {
        return false;
    }


}
