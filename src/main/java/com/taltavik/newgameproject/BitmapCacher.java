/*
 * Keeps the game's shared bitmaps, skeletons, sprite-frame arrays, fonts and scale factors in
 * public static fields, so any screen can load an asset once and read it directly. loadScales
 * reads a named config into configMap and copies numeric entries into the scale fields. Many
 * loaders read their scale from configMap or from those fields, so loadScales has to run first or
 * they fail on a null map or build at the zero default. Most loaders check their field for null
 * and reuse what is there, while a few build new objects on every call. disposeAll disposes what
 * it covers and nulls the fields; resetStatics mostly drops references without disposing them. The
 * draw helpers centre text and flag bitmaps on a Spine bone's values.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenAvatarAndCountrySelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BitmapCacher {
    /**
     * Large flag bitmaps keyed by country code. loadBigFlags fills it for every entry of
     * ScreenAvatarAndCountrySelect.countryCodes, and loadFlags adds single entries. The draw
     * helpers read it without a null check, so one of those loaders must run before drawing.
     */
    public static DictionaryKeyValue<String, Bitmap> bigFlags;
    /**
     * Laser anticipation bitmaps keyed by the last '/'-separated segment of each PNG path, that
     * is, the file name with its extension. Created only inside loadLaserAssets, so it stays null
     * until that method has run once.
     */
    public static DictionaryKeyValue<String, Bitmap> laserAnticipations;
    /**
     * Small flag bitmaps keyed by the identifier passed to loadFlags; drawSmallFlag reads it by
     * the same key.
     */
    public static DictionaryKeyValue<String, Bitmap> smallFlags;

    public static SpriteFrame[] extraFrames;
    /**
     * Filled by loadTrailFrames on every call, with no null guard, and freed by disposeAll through
     * SpriteFrame.disposeFrames.
     */
    public static SpriteFrame[] trailFrames;
    public static SpriteFrame[] trailArmFrames;

    /**
     * disposeAll disposes each non-null entry, removes it through the iterator, and then sets the
     * map to null.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonsByKey;

    public static DictionaryKeyValue<String, SkeletonResources> skeletonsByName;

    /**
     * Frame animations for lasers, keyed by the file name at the end of each collected PNG path.
     * The frame duration comes from laserAnimSpeeds.csv when it has an entry for that name.
     * disposeAll calls deallocate on each animation rather than dispose.
     */
    public static DictionaryKeyValue<String, FrameAnimation> laserAnimations;

    /**
     * Raw string values from the config that loadScales read. Besides the scale fields, loaders
     * look up per-skeleton scales here by key. It must be non-null before any of those loaders
     * run, and neither disposeAll nor resetStatics clears it.
     */
    public static DictionaryKeyValue<String, String> configMap;

    /**
     * The confetti and ribbon arrays are each filled by loadConfettiFrames, and each is guarded on
     * its own, so a failed load can be retried by a later call.
     */
    public static SpriteFrame[] confettiCircleOrangeFrames;
    public static SpriteFrame[] confettiCircleRedFrames;
    public static SpriteFrame[] confettiCircleYellowFrames;
    public static SpriteFrame[] confettiSquareBlueFrames;
    public static SpriteFrame[] confettiSquareGreenFrames;
    public static SpriteFrame[] confettiSquarePinkFrames;
    public static SpriteFrame[] confettiSquareOrangeFrames;
    public static SpriteFrame[] confettiSquareRedFrames;
    public static SpriteFrame[] confettiGroupFrames;
    public static SpriteFrame[] confettiSparkleFrames;
    public static SpriteFrame[] ribbonFrames1;
    public static SpriteFrame[] ribbonFrames2;
    public static SpriteFrame[] ribbonFrames3;
    public static SpriteFrame[] ribbonFrames4;
    public static SpriteFrame[] ribbonFrames5;
    public static SpriteFrame[] ribbonFrames6;
    /**
     * The three burst arrays are loaded together by loadConfettiBurst, guarded only on
     * burstConfettiFrames1.
     */
    public static SpriteFrame[] burstConfettiFrames1;
    public static SpriteFrame[] burstConfettiFrames2;
    public static SpriteFrame[] burstConfettiFrames3;


    /**
     * The small bar, its outline and its fill are loaded as a group by loadHealthBars, which
     * checks only smallBarBitmap before creating all three.
     */
    public static Bitmap smallBarBitmap;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap healthBarBitmap;
    public static Bitmap pinBitmap;
    public static Bitmap backgroundBitmap;
    public static Bitmap lockIcon;
    public static Bitmap customerBgBitmap;
    public static Bitmap customerFillBitmap;
    public static Bitmap timeIcon;

    /**
     * The green and red timer layers are created by loadGameplayAssets on every call, without a
     * null check, and are freed one by one in disposeAll.
     */
    public static Bitmap bgGreenTimer;
    public static Bitmap ringGreenTimer;
    public static Bitmap fgGreenTimer;
    public static Bitmap bgRedTimer;
    public static Bitmap ringRedTimer;
    public static Bitmap fgRedTimer;

    public static Bitmap droneBulletBitmap;
    public static Bitmap avatarFill;
    public static Bitmap giftIcon;
    public static Bitmap coinPanel;
    public static Bitmap avatarFillCover;
    public static Bitmap chatIcon;
    public static Bitmap foodCountBitmap;
    public static Bitmap bubblesBitmap;
    public static Bitmap usdIcon;
    public static Bitmap rcIcon;
    public static Bitmap rankIcon;
    public static Bitmap textIcon;
    public static Bitmap pcIcon;

    /**
     * disposeFirstBitmapSet checks only firstSetBitmap1 before disposing all fifteen. Whenever the
     * first field is set, the other fourteen must be set too, or the call throws a
     * NullPointerException.
     */
    public static Bitmap firstSetBitmap1, firstSetBitmap2, firstSetBitmap3, firstSetBitmap4, firstSetBitmap5,
            firstSetBitmap6, firstSetBitmap7, firstSetBitmap8, firstSetBitmap9, firstSetBitmap10, firstSetBitmap11,
            firstSetBitmap12, firstSetBitmap13, firstSetBitmap14, firstSetBitmap15;
    /**
     * disposeSecondBitmapSet checks secondSetBitmap1 and then disposes 2 through 11 unchecked, so
     * those must be set whenever the first is. Numbers 12 to 14 may be null.
     */
    public static Bitmap secondSetBitmap1, secondSetBitmap2, secondSetBitmap3, secondSetBitmap4, secondSetBitmap5,
            secondSetBitmap6, secondSetBitmap7, secondSetBitmap8, secondSetBitmap9, secondSetBitmap10,
            secondSetBitmap11, secondSetBitmap12, secondSetBitmap13, secondSetBitmap14;
    public static Bitmap extraBitmap1, extraBitmap2, extraBitmap3, extraBitmap4, extraBitmap5, extraBitmap6,
            extraBitmap7, extraBitmap8, extraBitmap9, extraBitmap10, extraBitmap11, extraBitmap12, extraBitmap13,
            extraBitmap14, extraBitmap15, extraBitmap16, extraBitmap17, extraBitmap18, extraBitmap19, extraBitmap20,
            extraBitmap21, extraBitmap22, extraBitmap23, extraBitmap24, extraBitmap25, extraBitmap26, extraBitmap27,
            extraBitmap28, extraBitmap29, extraBitmap30, extraBitmap31, extraBitmap32, extraBitmap33, extraBitmap34,
            extraBitmap35, extraBitmap36, extraBitmap37, extraBitmap38, extraBitmap39;

    public static NumberPool numberPool;
    public static Bitmap noAdsBitmap;
    public static Bitmap reviewFull;
    public static Bitmap reviewEmpty;
    public static Bitmap rateUsBase;
    public static Bitmap submitButton;
    public static Bitmap submitPressedButton;
    public static Bitmap redTickBitmap;
    public static Bitmap fontCrossBitmap;
    public static Bitmap tickMarkBitmap;

    /**
     * vfxScale starts at 0.5 and vfxScaleGUI at 0.15; loadScales replaces them only when the
     * config names them. The other floats start at 0, and resetStatics returns most of them to 0.
     * Neither vfxScale, vfxScaleGUI, hudScale, watchScale nor formationBlastScale is touched by
     * resetStatics.
     */
    public static float vfxScale = 0.5f, hudScale, tutorialSceneScale, watchScale, tutorialPanelScale, bigGuyScale, vfxScaleGUI = 0.15f;
    public static float formationBlastScale, smallGuyScale, fatGuyScale, humanTurretScale, bombThrowerPlaneScale, smasherPlaneScale, directionScale;
    public static float ariesBossScale, scorpioBossScale, sagittariusBossScale, geminiBossScale, zodiacBossScale, wallMachineBossScale, wallMachineBossSpawnerScale, wallMachineBossWeakSpotScale, komodoBossScale, giantRoboBossScale, laserNodeScale, platformScale, collapsingPlatformScale, raftPlatformScale, machineGunScale, crawlerBotScale, directionPointerScale;
    public static float waveCompleteScale;
    public static float truckScale;
    public static float smallBugBotScale;
    public static float robotWithShieldScale;
    public static float jellyFishScale, waterMineScale, sensorBombScale;
    public static float submarine1Scale, submarine2Scale, submarine3Scale, parachuteScale;
    /**
     * Not read from the config. loadLevelSelectAssets builds viewLevelSelectSkeleton at this
     * scale, and resetStatics restores it to 1.
     */
    public static float viewLevelSelectScale = 1;
    public static float bugBossScale, jumBossScale, jumBossWaveScale, motherSpawnerBossScale;
    public static float policeJeepScale, bulletsScale, bulletsGUIScale, shotGunBulletScale;
    public static float armyTruckScale;
    public static float helicopterScale;
    public static float flyingBot1Scale, flyingBot2Scale, wallTurretScale, tank1Scale, tank2Scale, tank3Scale, tank4Scale, tank5Scale;
    public static float powerUpGUIScale;
    public static float powerUpScale, playerScale, ninjaRoboScale;
    public static float mothertankBossScale, aerialAIScale, motherbotScale, runningBombScale, antBossScale, smasherScale, airStrikePlaneScale, explosiveObjectScale, formationAttackScale, playerDroneScale, dancingBotScale, switchScale, crawlerScale, wallCrawlerBossScale, dropPodScale, bombSiteScale;

    public static Bitmap middleBgBitmap;
    /**
     * Holds whatever Game.smallFont referred to when initGameFont last ran.
     */
    public static GameFont gameFont;
    public static GameFont whiteFont;
    public static SkeletonResources tutorialHandSkeleton;
    public static SkeletonResources viewLevelSelectSkeleton;
    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources loadingSkeleton;
    public static SkeletonResources additiveVfxSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources assistantSkeleton;
    public static SkeletonResources assistantMiniSkeleton;
    public static SkeletonResources levelClearVfxSkeleton;
    public static SkeletonResources containerUpgradeSkeleton;
    public static SkeletonResources templateMessageSkeleton;
    public static SkeletonResources boardSkeleton;
    public static SkeletonResources tokenRespawnSkeleton;
    public static SkeletonResources saveMeTimeSkeleton;
    public static SkeletonResources saveMeMovesSkeleton;
    public static SkeletonResources levelClearCarromSkeleton;
    public static SkeletonResources themeCardSkeleton;
    public static SkeletonResources diceCardSkeleton;
    public static SkeletonResources diceUnlockBgSkeleton;
    public static SkeletonResources emojiSkeleton;
    public static SkeletonResources palletteSkeleton;
    public static SkeletonResources comboTextSkeleton;
    public static SkeletonResources tableSkeleton;
    public static SkeletonResources tableFormationSkeleton;
    public static SkeletonResources chairSkeleton;
    public static SkeletonResources carromTokensSkeleton;
    public static SkeletonResources boardWinIconSkeleton;
    public static SkeletonResources carromTokensAltSkeleton;
    public static SkeletonResources strickersSkeleton;
    public static SkeletonResources strikerAngleSkeleton;
    public static SkeletonResources carromPauseSkeleton;
    public static SkeletonResources pauseScreenSkeleton;
    public static SkeletonResources strikerGlowSkeleton;
    public static SkeletonResources powerupsSkeleton;

    public static SkeletonResources dockSkeleton;
    public static SkeletonResources mainScreenSkeleton;
    public static SkeletonResources luckBoxMenuSkeleton;
    public static SkeletonResources luckyShootSkeleton;
    public static SkeletonResources goldenShotSkeleton;
    public static SkeletonResources carromLevelSelectSkeleton;
    public static SkeletonResources hudSkeleton;
    public static SkeletonResources taskScreenSkeleton;

    public static SkeletonResources giftAnimationSkeleton;
    public static SkeletonResources levelPlacementSkeleton;
    public static SkeletonResources luckyBoxSkeleton;
    public static SkeletonResources wrongChoiceSkeleton;
    public static SkeletonResources bombSkeleton;
    public static SkeletonResources rewardsSkeleton;
    public static SkeletonResources achievementSkeleton;

    public static SkeletonResources levelClearSkeleton;
    public static SkeletonResources metaloopSkeleton;
    public static SkeletonResources victoryStarSkeleton;

    /**
     * Replaced on every call to loadCarromEmojiBubbles, and disposed and nulled by disposeAll.
     */
    public static Bitmap emojiBubbleLeft, emojiBubbleRight;

    public static SkeletonResources playerSkeleton, playerGuiSkeleton, chefGuiSkeleton;

    public static SkeletonResources directionSkeleton;
    public static SkeletonResources powerUpSkeleton;

    /**
     * disposeAll disposes and nulls every numbered extra skeleton, each one only if it is
     * non-null.
     */
    public static SkeletonResources extraSkeleton1;
    public static SkeletonResources extraSkeleton2;
    public static SkeletonResources extraSkeleton3;
    public static SkeletonResources extraSkeleton4;
    public static SkeletonResources extraSkeleton5;
    public static SkeletonResources extraSkeleton6;
    public static SkeletonResources extraSkeleton7;
    public static SkeletonResources extraSkeleton8;
    public static SkeletonResources extraSkeleton9;
    public static SkeletonResources extraSkeleton10;
    public static SkeletonResources extraSkeleton11;
    public static SkeletonResources extraSkeleton12;

    public static void preloadEmpty() {

    }

    public static void preloadStub() {
    }

    public static void preloadNothing() {

    }

    public static void preloadPlaceholder(boolean isLazyLoad) {
    }

    /**
     * Replaces configMap with the named config, then assigns each scale field whose key is
     * present. Absent keys leave the field at its current value, which is either its initializer,
     * a value from an earlier call, or 0. For example, a config without "vfxScale" keeps vfxScale
     * at 0.5. A value that Float.parseFloat rejects throws NumberFormatException, and the
     * assignments after it do not run.
     */
    public static void loadScales(String configName) {
        configMap = LoadResources.loadConfig(configName);

        // Every block has the same shape: look the key up, then parse the value into the field.
        // The config's other keys, such as the per-skeleton scales, stay in configMap for the
        // loaders to read later.
        if (configMap.containsKey("hudScale"))
            hudScale = Float.parseFloat(configMap.get("hudScale"));

        if (configMap.containsKey("tutorialSceneScale"))
            tutorialSceneScale = Float.parseFloat(configMap.get("tutorialSceneScale"));

        if (configMap.containsKey("tutorialPanelScale"))
            tutorialPanelScale = Float.parseFloat(configMap.get("tutorialPanelScale"));

        if (configMap.containsKey("watchScale"))
            watchScale = Float.parseFloat(configMap.get("watchScale"));

        if (configMap.containsKey("bigGuyScale"))
            bigGuyScale = Float.parseFloat(configMap.get("bigGuyScale"));

        if (configMap.containsKey("fatGuyScale"))
            fatGuyScale = Float.parseFloat(configMap.get("fatGuyScale"));

        if (configMap.containsKey("smallGuyScale"))
            smallGuyScale = Float.parseFloat(configMap.get("smallGuyScale"));

        if (configMap.containsKey("humanTurretScale"))
            humanTurretScale = Float.parseFloat(configMap.get("humanTurretScale"));

        // These keys lack the "Scale" suffix their fields have, as do "aerialAI" and "playerDrone"
        // further down. A config must use the short key for the value to be picked up.
        if (configMap.containsKey("bombThrowerPlane"))
            bombThrowerPlaneScale = Float.parseFloat(configMap.get("bombThrowerPlane"));

        if (configMap.containsKey("smasherPlane"))
            smasherPlaneScale = Float.parseFloat(configMap.get("smasherPlane"));

        if (configMap.containsKey("flyingBot1Scale"))
            flyingBot1Scale = Float.parseFloat(configMap.get("flyingBot1Scale"));

        if (configMap.containsKey("flyingBot2Scale"))
            flyingBot2Scale = Float.parseFloat(configMap.get("flyingBot2Scale"));

        if (configMap.containsKey("wallTurretScale"))
            wallTurretScale = Float.parseFloat(configMap.get("wallTurretScale"));

        if (configMap.containsKey("tank1Scale"))
            tank1Scale = Float.parseFloat(configMap.get("tank1Scale"));
        if (configMap.containsKey("tank2Scale"))
            tank2Scale = Float.parseFloat(configMap.get("tank2Scale"));
        if (configMap.containsKey("tank3Scale"))
            tank3Scale = Float.parseFloat(configMap.get("tank3Scale"));
        if (configMap.containsKey("tank4Scale"))
            tank4Scale = Float.parseFloat(configMap.get("tank4Scale"));
        if (configMap.containsKey("tank5Scale"))
            tank5Scale = Float.parseFloat(configMap.get("tank5Scale"));
        if (configMap.containsKey("bulletsScale"))
            bulletsScale = Float.parseFloat(configMap.get("bulletsScale"));

        if (configMap.containsKey("powerUpGUIScale"))
            powerUpGUIScale = Float.parseFloat(configMap.get("powerUpGUIScale"));

        if (configMap.containsKey("shotGunBulletScale"))
            shotGunBulletScale = Float.parseFloat(configMap.get("shotGunBulletScale"));

        if (configMap.containsKey("bulletsGUIScale"))
            bulletsGUIScale = Float.parseFloat(configMap.get("bulletsGUIScale"));

        // Only updates the field here; whoever reads vfxScaleGUI picks the new value up from that
        // point on.
        if (configMap.containsKey("vfxScaleGUI"))
            vfxScaleGUI = Float.parseFloat(configMap.get("vfxScaleGUI"));

        if (configMap.containsKey("formationBlastScale"))
            formationBlastScale = Float.parseFloat(configMap.get("formationBlastScale"));

        if (configMap.containsKey("policeJeepScale"))
            policeJeepScale = Float.parseFloat(configMap.get("policeJeepScale"));

        if (configMap.containsKey("truckScale"))
            truckScale = Float.parseFloat(configMap.get("truckScale"));

        if (configMap.containsKey("waveCompleteScale"))
            waveCompleteScale = Float.parseFloat(configMap.get("waveCompleteScale"));

        if (configMap.containsKey("armyTruckScale"))
            armyTruckScale = Float.parseFloat(configMap.get("armyTruckScale"));

        if (configMap.containsKey("helicopterScale"))
            helicopterScale = Float.parseFloat(configMap.get("helicopterScale"));

        if (configMap.containsKey("smallBugBotScale"))
            smallBugBotScale = Float.parseFloat(configMap.get("smallBugBotScale"));

        if (configMap.containsKey("robotWithShieldScale"))
            robotWithShieldScale = Float.parseFloat(configMap.get("robotWithShieldScale"));

        if (configMap.containsKey("jellyFishScale"))
            jellyFishScale = Float.parseFloat(configMap.get("jellyFishScale"));

        if (configMap.containsKey("submarine1Scale"))
            submarine1Scale = Float.parseFloat(configMap.get("submarine1Scale"));

        if (configMap.containsKey("submarine2Scale"))
            submarine2Scale = Float.parseFloat(configMap.get("submarine2Scale"));

        if (configMap.containsKey("submarine3Scale"))
            submarine3Scale = Float.parseFloat(configMap.get("submarine3Scale"));

        // Only skeletons built after this point see the new value. loadVfxSkeleton,
        // loadAdditiveVfxSkeleton and loadFireVfx read vfxScale once, when their field is still
        // null.
        if (configMap.containsKey("vfxScale"))vfxScale = Float.parseFloat(configMap.get("vfxScale"));

        if (configMap.containsKey("waterMineScale"))waterMineScale= Float.parseFloat(configMap.get("waterMineScale"));

        if (configMap.containsKey("sensorBombScale"))sensorBombScale= Float.parseFloat(configMap.get("sensorBombScale"));

        if (configMap.containsKey("bugBossScale"))bugBossScale= Float.parseFloat(configMap.get("bugBossScale"));

        if (configMap.containsKey("jumBossScale"))jumBossScale= Float.parseFloat(configMap.get("jumBossScale"));

        if (configMap.containsKey("jumBossWaveScale"))jumBossWaveScale= Float.parseFloat(configMap.get("jumBossWaveScale"));

        if (configMap.containsKey("ninjaRoboScale"))ninjaRoboScale= Float.parseFloat(configMap.get("ninjaRoboScale"));

        if (configMap.containsKey("motherSpawnerBossScale"))motherSpawnerBossScale= Float.parseFloat(configMap.get("motherSpawnerBossScale"));

        if (configMap.containsKey("parachuteScale"))parachuteScale= Float.parseFloat(configMap.get("parachuteScale"));

        // loadPlayerSkeleton reads playerScale when it builds the skin's SkeletonBinary.
        if (configMap.containsKey("playerScale"))playerScale= Float.parseFloat(configMap.get("playerScale"));

        // loadPowerUpSkeleton uses this value directly; if the key is missing it stays 0 and the
        // power-up skeleton is built at scale 0.
        if (configMap.containsKey("powerUpScale"))powerUpScale= Float.parseFloat(configMap.get("powerUpScale"));

        if (configMap.containsKey("mothertankBossScale"))mothertankBossScale= Float.parseFloat(configMap.get("mothertankBossScale"));

        if (configMap.containsKey("aerialAI"))aerialAIScale= Float.parseFloat(configMap.get("aerialAI"));

        if (configMap.containsKey("motherbotScale"))motherbotScale= Float.parseFloat(configMap.get("motherbotScale"));

        if (configMap.containsKey("runningBombScale"))runningBombScale= Float.parseFloat(configMap.get("runningBombScale"));

        if (configMap.containsKey("runningBombScale"))runningBombScale= Float.parseFloat(configMap.get("runningBombScale"));

        if (configMap.containsKey("antBossScale"))antBossScale= Float.parseFloat(configMap.get("antBossScale"));

        if (configMap.containsKey("smasherScale"))smasherScale= Float.parseFloat(configMap.get("smasherScale"));

        if (configMap.containsKey("airStrikePlaneScale"))airStrikePlaneScale= Float.parseFloat(configMap.get("airStrikePlaneScale"));

        if (configMap.containsKey("explosiveObjectScale"))explosiveObjectScale= Float.parseFloat(configMap.get("explosiveObjectScale"));

        if (configMap.containsKey("formationAttackScale"))formationAttackScale= Float.parseFloat(configMap.get("formationAttackScale"));

        // loadDirectionSkeleton reads directionScale the same way.
        if (configMap.containsKey("playerDrone"))playerDroneScale= Float.parseFloat(configMap.get("playerDrone"));

        if (configMap.containsKey("dancingBotScale"))dancingBotScale= Float.parseFloat(configMap.get("dancingBotScale"));

        if (configMap.containsKey("switchScale"))switchScale= Float.parseFloat(configMap.get("switchScale"));

        if (configMap.containsKey("crawlerScale"))crawlerScale= Float.parseFloat(configMap.get("crawlerScale"));

        if (configMap.containsKey("directionScale"))directionScale= Float.parseFloat(configMap.get("directionScale"));

        if (configMap.containsKey("wallCrawlerBossScale"))wallCrawlerBossScale= Float.parseFloat(configMap.get("wallCrawlerBossScale"));

        if (configMap.containsKey("ariesBossScale"))ariesBossScale= Float.parseFloat(configMap.get("ariesBossScale"));

        if (configMap.containsKey("scorpioBossScale"))scorpioBossScale= Float.parseFloat(configMap.get("scorpioBossScale"));

        if (configMap.containsKey("sagittariusBossScale"))sagittariusBossScale= Float.parseFloat(configMap.get("sagittariusBossScale"));

        if (configMap.containsKey("geminiBossScale"))geminiBossScale= Float.parseFloat(configMap.get("geminiBossScale"));

        if (configMap.containsKey("zodiacBossScale"))zodiacBossScale= Float.parseFloat(configMap.get("zodiacBossScale"));

        if (configMap.containsKey("wallMachineBossScale"))wallMachineBossScale= Float.parseFloat(configMap.get("wallMachineBossScale"));

        if (configMap.containsKey("wallMachineBossSpawnerScale"))wallMachineBossSpawnerScale= Float.parseFloat(configMap.get("wallMachineBossSpawnerScale"));

        if (configMap.containsKey("wallMachineBossWeakSpotScale"))wallMachineBossWeakSpotScale= Float.parseFloat(configMap.get("wallMachineBossWeakSpotScale"));

        if (configMap.containsKey("komodoBossScale"))komodoBossScale= Float.parseFloat(configMap.get("komodoBossScale"));

        if (configMap.containsKey("komodoBossScale"))komodoBossScale= Float.parseFloat(configMap.get("komodoBossScale"));

        if (configMap.containsKey("giantRoboBossScale"))giantRoboBossScale= Float.parseFloat(configMap.get("giantRoboBossScale"));

        if (configMap.containsKey("laserNodeScale"))laserNodeScale= Float.parseFloat(configMap.get("laserNodeScale"));

        if (configMap.containsKey("platformScale"))platformScale= Float.parseFloat(configMap.get("platformScale"));

        if (configMap.containsKey("collapsingPlatformScale"))collapsingPlatformScale= Float.parseFloat(configMap.get("collapsingPlatformScale"));

        if (configMap.containsKey("raftPlatformScale"))raftPlatformScale= Float.parseFloat(configMap.get("raftPlatformScale"));

        if (configMap.containsKey("machineGunScale"))machineGunScale= Float.parseFloat(configMap.get("machineGunScale"));

        if (configMap.containsKey("crawlerBotScale"))crawlerBotScale= Float.parseFloat(configMap.get("crawlerBotScale"));

        if (configMap.containsKey("directionPointerScale"))directionPointerScale= Float.parseFloat(configMap.get("directionPointerScale"));

        if (configMap.containsKey("dropPodScale"))dropPodScale= Float.parseFloat(configMap.get("dropPodScale"));

        if (configMap.containsKey("bombSiteScale"))bombSiteScale= Float.parseFloat(configMap.get("bombSiteScale"));


    }

    /**
     * Each menu skeleton is guarded on its own, so a call after a partial load fills only the
     * missing ones. All of them use scale 1.
     */
    public static void loadCarromMenuSkeletons() {
        if (dockSkeleton == null)
            dockSkeleton = new SkeletonResources("Images/GUI/Carrom/Menu/dock_skeleton", 1f);
        if (mainScreenSkeleton == null)
            mainScreenSkeleton = new SkeletonResources("Images/GUI/Carrom/Menu/mainScreen_skeleton", 1f);
        if (luckBoxMenuSkeleton == null)
            luckBoxMenuSkeleton = new SkeletonResources("Images/GUI/Carrom/Menu/luckBox_skeleton", 1f);
        if (luckyShootSkeleton == null)
            luckyShootSkeleton = new SkeletonResources("Images/GUI/Carrom/Menu/luckyShoot_skeleton", 1f);
        if (goldenShotSkeleton == null)
            goldenShotSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyShot/goldenShot_skeleton", 1f);
        if (hudSkeleton == null)
            hudSkeleton = new SkeletonResources("Images/GUI/Carrom/Menu/hud_skeleton", 1f);
    }

    /**
     * Builds both skeletons anew on every call and replaces the earlier references. The palette
     * skeleton uses a fixed scale of 0.55.
     */
    public static void loadCarromLevelSelect() {
        carromLevelSelectSkeleton = new SkeletonResources("Images/GUI/Carrom/viewLevelSelect", 1f);
        palletteSkeleton = new SkeletonResources("Images/GUI/Carrom/viewLevelSelect/pallette", 0.55f);


    }
    /**
     * Loads the board skeleton once, taking its scale from the config entry named after the
     * folder. After that, a later call with a different name keeps the first board until
     * disposeAll clears boardSkeleton. The token-respawn skeleton and the confetti burst assets
     * follow.
     */
    public static void loadCarromBoardSkeletons(String name) {

        if (boardSkeleton == null) {
            // The trailing slash is removed so the text after the last '/' is the folder name.
            // That name becomes the config key.
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            // For example, "Images/GameObjects/Carrom/boards/wood/" becomes ".../boards/wood", so
            // the key is "wood". A name with no '/' gives lastIndexOf -1, and the whole name is
            // used as the key. When the key is missing, the default "1f" parses to 1.0, because
            // Float.parseFloat accepts a trailing f suffix.
            boardSkeleton = new SkeletonResources(name, Float.parseFloat(configMap.getOrDefault(name.substring(name.lastIndexOf("/") + 1), "1f")));

        }
        if (tokenRespawnSkeleton == null)
            tokenRespawnSkeleton = new SkeletonResources("Images/GameObjects/Carrom/boards/tokenRespawn_skeleton", 1f);
        // Runs on every call, including when the board was already loaded.
        loadConfettiBurst();
    }

    /**
     * Each skeleton is guarded on its own. The level-clear skeleton is scaled up to 1.2, and the
     * carrom pause skeleton is loaded as well.
     */
    public static void loadCarromLevelSkeletons() {
        if (levelClearCarromSkeleton == null)
            levelClearCarromSkeleton = new SkeletonResources("Images/GUI/Carrom/Levels/levelClear_skeleton", 1.2f);

        if (saveMeMovesSkeleton == null)
            saveMeMovesSkeleton = new SkeletonResources("Images/GUI/Carrom/Levels/saveMeMoves_skeleton", 1f);
        if (saveMeTimeSkeleton == null)
            saveMeTimeSkeleton = new SkeletonResources("Images/GUI/Carrom/Levels/saveMeTime_skeleton", 1f);
        loadCarromPauseScreen();
    }

    /**
     * The two bubble bitmaps are replaced on every call. The tokens, strikers and striker-angle
     * skeletons, plus the glow, load as one group guarded only by carromTokensSkeleton. If the
     * config lacks their keys, they fall back to 0.1, 0.1 and 0.17.
     */
    public static void loadCarromEmojiBubbles() {
        emojiBubbleLeft = new Bitmap("Images/GUI/Carrom/emojiBubbleLeft.png");
        emojiBubbleRight = new Bitmap("Images/GUI/Carrom/emojiBubbleRight.png");

        if (carromTokensSkeleton == null) {
            carromTokensSkeleton = new SkeletonResources("Images/GameObjects/Carrom/tokens_skeleton", Float.parseFloat(configMap.getOrDefault("tokens_skeleton", "0.1f")));

            strickersSkeleton = new SkeletonResources("Images/GameObjects/Carrom/strickers_skeleton", Float.parseFloat(configMap.getOrDefault("strickers_skeleton", "0.1f")));

            strikerAngleSkeleton = new SkeletonResources("Images/GameObjects/Carrom/strikerAngle_skeleton", Float.parseFloat(configMap.getOrDefault("strikerAngle_skeleton", "0.17f")));


            // The striker glow has its own null guard, so calling it inside this block does not
            // reload a glow that loadStrikerGlow already created.
            loadStrikerGlow();
        }
    }

    /**
     * Builds a second instance from the same folder and config key as carromTokensSkeleton, with a
     * fallback of 0.5 instead of 0.1. When the config has "tokens_skeleton", both instances get
     * the same scale.
     */
    public static void loadCarromTokens() {
        if (carromTokensAltSkeleton == null) {
            carromTokensAltSkeleton = new SkeletonResources("Images/GameObjects/Carrom/tokens_skeleton", Float.parseFloat(configMap.getOrDefault("tokens_skeleton", "0.5f")));
        }
    }

    /**
     * The config must contain a numeric "templateMessageScale", because this uses get with no
     * default. The emoji skeleton is then loaded through loadEmojiMessage.
     */
    public static void loadTemplateMessage() {
        if (templateMessageSkeleton == null) {
            templateMessageSkeleton = new SkeletonResources("Images/GUI/templateMessage_skeleton", Float.parseFloat(configMap.get("templateMessageScale")));
        }
        loadEmojiMessage();
    }

    /**
     * Shares emojiSkeleton with loadEmojiMessageGui, and whichever runs first while the field is
     * null decides the scale. This one reads "emojiMessageScale", and the key must be present.
     */
    public static void loadEmojiMessage() {
        if (emojiSkeleton == null) {
            emojiSkeleton = new SkeletonResources("Images/GUI/emoji_skeleton", Float.parseFloat(configMap.get("emojiMessageScale")));
        }
    }
    /**
     * Reads "emojiMessageGUIScale" instead and clears the atlas reference right after
     * construction. While emojiSkeleton is non-null, neither this method nor loadEmojiMessage
     * replaces it.
     */
    public static void loadEmojiMessageGui() {
        if (emojiSkeleton == null) {
            emojiSkeleton = new SkeletonResources("Images/GUI/emoji_skeleton", Float.parseFloat(configMap.get("emojiMessageGUIScale")));
            emojiSkeleton.atlas = null;
        }
    }

    /**
     * Requires "themeCardScale" in the config; it is parsed without a default.
     */
    public static void loadThemeUnlockPanel() {
        if (themeCardSkeleton == null) {
            themeCardSkeleton = new SkeletonResources("Images/GUI/themeUnlockPanel_skeleton", Float.parseFloat(configMap.get("themeCardScale")));
        }
    }

    /**
     * Requires "diceCardScale" in the config; it is parsed without a default.
     */
    public static void loadDiceUnlockPanel() {
        if (diceCardSkeleton == null) {
            diceCardSkeleton = new SkeletonResources("Images/GUI/diceUnlockPanel_skeleton", Float.parseFloat(configMap.get("diceCardScale")));
        }
    }

    /**
     * The background skeleton needs "diceScreenScale" in the config. The middle bitmap comes from
     * the same folder and is guarded separately.
     */
    public static void loadDiceUnlockBackground() {
        if (diceUnlockBgSkeleton == null) {
            diceUnlockBgSkeleton = new SkeletonResources("Images/GUI/diceUnlockBg_skeleton", Float.parseFloat(configMap.get("diceScreenScale")));
        }
        if (middleBgBitmap == null) {
            middleBgBitmap = new Bitmap("Images/GUI/diceUnlockBg_skeleton/middleBg.png");
        }
    }

    /**
     * The folder is chosen once, from PlatformService.isLoadingWithoutDice() at the time of the
     * first load. The scale comes from ScreenViewLoadingHelper.scaleFactor at that same moment;
     * later changes to either have no effect until disposeAll nulls the field.
     */
    public static void loadLoadingSkeleton() {
        if (loadingSkeleton == null) {
            if (PlatformService.isLoadingWithoutDice()) {
                loadingSkeleton = new SkeletonResources("Images/GUI/loadingWithoutDice_skeleton", ScreenViewLoadingHelper.scaleFactor);
            } else {
                loadingSkeleton = new SkeletonResources("Images/GUI/loadingDice_skeleton", ScreenViewLoadingHelper.scaleFactor);
            }
        }
    }

    /**
     * Fixed scale 0.7; the path keeps its trailing slash, unlike the carrom skeleton paths.
     */
    public static void loadTaskScreenSkeleton() {
        if (taskScreenSkeleton == null)
            taskScreenSkeleton = new SkeletonResources("Images/GUI/taskScreen_skeleton/", 0.7f);
    }

    /**
     * The default 0.17 matches the striker-angle fallback in loadCarromEmojiBubbles.
     */
    public static void loadStrikerGlow() {
        if (strikerGlowSkeleton == null) {
            strikerGlowSkeleton = new SkeletonResources("Images/GameObjects/Carrom/strikerGlow_skeleton", Float.parseFloat(configMap.getOrDefault("strikerGlow_skeleton", "0.17f")));
        }
    }

    public static void loadPowerupsSkeleton() {
        if (powerupsSkeleton == null) {
            powerupsSkeleton = new SkeletonResources("Images/GameObjects/Carrom/powerups_skeleton", 0.4f);
        }
    }

    /**
     * Fills list with PNG paths under parent. Only one tree is scanned: the local extracted-bundle
     * copy when that folder exists, and otherwise the internal assets, with no merging of the two.
     * The method returns false in every case, so results come only through list.
     */
    public static boolean collectAssetPaths(String parent, ArrayList<String> list, boolean externalPath) {
        // extracted asset bundles take precedence over the packaged assets
        if (Gdx.files.local("assets_bundles_extracted/" + parent).exists()) {
            collectPngPaths(Gdx.files.local("assets_bundles_extracted/" + parent), list, externalPath);
        } else {
            collectPngPaths(Gdx.files.internal(parent), list, externalPath);
        }
        return false;
    }

    /**
     * Walks the tree depth first in the order fh.list() returns. A file counts when its name
     * contains "png" anywhere, not only as the extension. externalPath selects the absolute
     * file-system path; otherwise the handle's own path string is added.
     */
    public static void collectPngPaths(FileHandle fh, ArrayList<String> list, boolean externalPath) {
        for (FileHandle fh1 : fh.list()) {
            if (fh1.isDirectory())  // its a folder
            {
                collectPngPaths(fh1, list, externalPath);
            } else {
                if (fh1.name().contains("png")) {
                    if (externalPath) {
                        list.add(fh1.file().getAbsolutePath());
                    } else {
                        list.add(fh1.path());
                    }
                }
            }
        }
    }


    /**
     * Centres the text horizontally on bone.n() by subtracting half its width times bone.h(). It
     * also shifts down by half a line height times bone.h(), and passes bone.h() as the last
     * drawString argument. For example, width 40 with bone.h() 1.5 moves x left by 30.
     * Concatenating with "" turns a null text into "null".
     */
    public static void drawText(PolygonSpriteBatch spriteBatch, Bone bone, String text) {
        Game.userLevelFont.drawString(spriteBatch, "" + text, bone.n() - (Game.userLevelFont.getStringWidth("" + text) * bone.h()) / 2.0f, bone.o() - (Game.userLevelFont.getLineHeight() / 2) * bone.h(), bone.h());
    }

    /**
     * Uses the same centring as drawText, applied to the rank index from PlayerDataCarromGame,
     * which is turned into a string twice: once to draw it and once to measure it.
     */
    public static void drawScore(PolygonSpriteBatch spriteBatch, Bone bone) {
        Game.userLevelFont.drawString(spriteBatch, "" + PlayerDataCarromGame.getRankIndex(), bone.n() - (Game.userLevelFont.getStringWidth("" + PlayerDataCarromGame.getRankIndex()) * bone.h()) / 2.0f, bone.o() - (Game.userLevelFont.getLineHeight() / 2) * bone.h(), bone.h());

    }


    /**
     * Looks up the big flag for the player's country and silently skips drawing when there is no
     * bitmap or it has no region. The bitmap is offset by half its size from the bone's values and
     * passes half its size as the origin, so it stays centred under bone.g(), bone.h() and
     * bone.i().
     */
    public static void drawPlayerFlag(PolygonSpriteBatch spriteBatch, Bone bone) {
        Bitmap flagBitmap = BitmapCacher.bigFlags.get(PlayerDataCarromGame.getCountry());

        if (flagBitmap == null || flagBitmap.region == null) return;
        Bitmap.drawTransformed(spriteBatch, flagBitmap, bone.n() - flagBitmap.getWidth() / 2.0f, bone.o() - flagBitmap.getHeight() / 2.0f, flagBitmap.getWidth() / 2.0f, flagBitmap.getHeight() / 2.0f, bone.g(), bone.h(), bone.i());
    }


    /**
     * Same drawing as drawPlayerFlag, with an explicit key. It requires bigFlags to be non-null,
     * since get is called on it directly.
     */
    public static void drawBigFlag(PolygonSpriteBatch spriteBatch, String key, Bone bigFlagSlot) {
        Bitmap flagBitmap = BitmapCacher.bigFlags.get(key);
        if (flagBitmap == null || flagBitmap.region == null) return;
        Bitmap.drawTransformed(spriteBatch, flagBitmap, bigFlagSlot.n() - flagBitmap.getWidth() / 2.0f, bigFlagSlot.o() - flagBitmap.getHeight() / 2.0f, flagBitmap.getWidth() / 2.0f, flagBitmap.getHeight() / 2.0f, bigFlagSlot.g(), bigFlagSlot.h(), bigFlagSlot.i());

    }

    /**
     * Uses smallFlags, and multiplies both bone.h() and bone.i() by 1.6; for example, 0.5 becomes
     * 0.8. The slot parameter is applied exactly as in drawBigFlag.
     */
    public static void drawSmallFlag(PolygonSpriteBatch spriteBatch, String key, Bone bigFlagSlot) {
        Bitmap flagBitmap = BitmapCacher.smallFlags.get(key);
        if (flagBitmap == null || flagBitmap.region == null) return;
        Bitmap.drawTransformed(spriteBatch, flagBitmap, bigFlagSlot.n() - flagBitmap.getWidth() / 2.0f, bigFlagSlot.o() - flagBitmap.getHeight() / 2.0f, flagBitmap.getWidth() / 2.0f, flagBitmap.getHeight() / 2.0f, bigFlagSlot.g(), bigFlagSlot.h() * 1.6f, bigFlagSlot.i() * 1.6f);

    }

    /**
     * Creates either flag map on demand and stores one small and one big bitmap under identifier.
     * Once this has created bigFlags, loadBigFlags sees a non-null map and skips loading the full
     * country list.
     */
    public static void loadFlags(String identifier) {
        if (smallFlags == null) {
            smallFlags = new DictionaryKeyValue<>();
        }
        if (bigFlags == null) {
            bigFlags = new DictionaryKeyValue<>();
        }

        Bitmap bmp = new Bitmap("Images\\GUI\\flags\\smallFlags\\" + identifier + ".png");
        smallFlags.put(identifier, bmp);

        bmp = new Bitmap("Images\\GUI\\flags\\bigFlags\\" + identifier + ".png");
        bigFlags.put(identifier, bmp);


    }

    /**
     * Runs only while bigFlags is null. It loads the package first, then creates one bitmap per
     * code in ScreenAvatarAndCountrySelect.countryCodes. Low-memory devices read from the lowEnd
     * package and folder instead; the keys are the same country codes either way.
     */
    public static void loadBigFlags() {
        if (Game.isLowMemory()) {
            if (bigFlags == null) {
                Bitmap.loadPackage("Images/GUI/flags/bigFlags/lowEnd/package");
                bigFlags = new DictionaryKeyValue<>();
                for (int i = 0; i < ScreenAvatarAndCountrySelect.countryCodes.length; i++) {
                    String[] codes = ScreenAvatarAndCountrySelect.countryCodes;
                    Bitmap bmp = new Bitmap("Images\\GUI\\flags\\bigFlags\\lowEnd\\" + codes[i] + ".png");
                    bigFlags.put(codes[i], bmp);
                }
            }
        } else if (bigFlags == null) {
            Bitmap.loadPackage("Images/GUI/flags/bigFlags/package");
            bigFlags = new DictionaryKeyValue<>();
            for (int i = 0; i < ScreenAvatarAndCountrySelect.countryCodes.length; i++) {
                String[] codes = ScreenAvatarAndCountrySelect.countryCodes;
                Bitmap bmp = new Bitmap("Images\\GUI\\flags\\bigFlags\\" + codes[i] + ".png");
                bigFlags.put(codes[i], bmp);
            }
        }
    }

    /**
     * Only smallBarBitmap is checked, so the three bitmaps are always created together.
     */
    public static void loadHealthBars() {
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * isLazyLoad is passed as scaleDown, so a lazy load builds the skeleton at 0.15 instead of
     * vfxScale. This applies only if it is still null.
     */
    public static void loadVfx(boolean isLazyLoad) {
        loadVfxSkeleton(isLazyLoad, false);
    }

    /**
     * Like loadVfx, isLazyLoad picks the reduced 0.15 scale, and metaLoop is fixed to false.
     */
    public static void loadAdditiveVfx(boolean isLazyLoad) {
        loadAdditiveVfxSkeleton(isLazyLoad, false);
    }

    /**
     * Built once, at whatever vfxScale holds on the first call.
     */
    public static void loadFireVfx() {
        {
            if (BitmapCacher.fireVfxSkeleton == null)
                BitmapCacher.fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);

        Bitmap.resetPacking();
    }

    /**
     * scaleDown gives 0.15, and otherwise vfxScale is used. metaLoop changes only the folder, not
     * the scale. Only the arguments of the first call while the field is null take effect. For
     * example, loadDroneAssets running first fixes it at 0.15 for the rest of the session.
     */
    public static void loadAdditiveVfxSkeleton(boolean scaleDown, boolean metaLoop) {
        float scale = vfxScale;
        if (scaleDown) {
            scale = 0.15f;
        }
        if (BitmapCacher.additiveVfxSkeleton == null) {
            if (metaLoop) {
                BitmapCacher.additiveVfxSkeleton = new SkeletonResources("Images/MetaLoop/AdditiveVFX/", scale);
            } else {
                BitmapCacher.additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
            }
        }

    }

    /**
     * The folder priority is meta loop, then low memory (the lowRes folder), then the default
     * folder. As with the additive version, the first call while the field is null fixes the
     * scale.
     */
    public static void loadVfxSkeleton(boolean scaleDown, boolean metaLoop) {
        float scale = vfxScale;
        if (scaleDown) {
            scale = 0.15f;
        }

        // the meta loop effects always use the reduced scale
        if (metaLoop) {
            scale = 0.15f;
        }


        if (BitmapCacher.vfxSkeleton == null) {
            if (metaLoop) {
                BitmapCacher.vfxSkeleton = new SkeletonResources("Images/MetaLoop/VFX/", scale);
            } else if (Game.isLowMemory()) {
                BitmapCacher.vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/lowRes", scale);
            } else {
                BitmapCacher.vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
            }
        }

        Bitmap.setPacking(Bitmap.Packing.NONE);


        Bitmap.resetPacking();
    }

    /**
     * The skeleton is created once at a fixed scale of 0.2, whatever is passed.
     */
    public static void loadLevelClearVfx(boolean scaleDown) {
        if (levelClearVfxSkeleton == null)
            levelClearVfxSkeleton = new SkeletonResources("Images/GameObjects/levelClearVFX/", 0.2f);
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }


    /**
     * Builds a new skeleton on every call and replaces the earlier reference. loadGameplayAssets
     * calls it each time it runs.
     */
    public static void loadContainerUpgradePanel() {
        containerUpgradeSkeleton = new SkeletonResources("Images/GameObjects/ContainerUpgradePanel/", 1f);
    }

    /**
     * submitPressedButton is created together with submitButton, under submitButton's check.
     * loadLevelClearScreen fills these same fields from its own rateUs folder, and whichever runs
     * first while they are null supplies the images.
     */
    public static void loadRateUsBitmaps() {
        if (reviewEmpty == null)
            reviewEmpty = new Bitmap("Images/GUI/rateUs/reviewEmpty.png");

        if (reviewFull == null)
            reviewFull = new Bitmap("Images/GUI/rateUs/reviewFull.png");

        if (rateUsBase == null)
            rateUsBase = new Bitmap("Images/GUI/rateUs/base.png");

        if (submitButton == null) {
            submitButton = new Bitmap("Images/GUI/rateUs/submit.png");
            submitPressedButton = new Bitmap("Images/GUI/rateUs/submitPressed.png");
        }
    }

    /**
     * The font is created with packing set to NONE. An IOException is printed and leaves whiteFont
     * null. resetPacking comes after the try, so it runs for a caught IOException; an unchecked
     * exception would skip it.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont == null) {
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    /**
     * Copies the reference once; assigning a new font to Game.smallFont afterwards does not update
     * gameFont.
     */
    public static void initGameFont() {
        gameFont = Game.smallFont;
    }

    public static void loadNoAdsIcon() {
        if (noAdsBitmap == null)
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
    }

    /**
     * loadGameplayBitmaps also assigns backgroundBitmap inside its own avatarFill block, without
     * looking at this field.
     */
    public static void loadBackground() {
        if (backgroundBitmap == null)
            backgroundBitmap = new Bitmap("Images/GUI/backgrounds/bg");
    }


    /**
     * Uses the same folder and config key as assistantSkeleton in loadPlayerSkeleton, but with a
     * fallback of 0.5 instead of 1.
     */
    public static void loadAssistant() {

        if (assistantMiniSkeleton == null)
            assistantMiniSkeleton = new SkeletonResources("Images/GameObjects/Assistant", Float.parseFloat(configMap.getOrDefault("Assistant", "0.5f")));

    }

    /**
     * Each of the three is guarded on its own and falls back to scale 1 when its key is missing.
     */
    public static void loadTableFormation() {
        if (tableFormationSkeleton == null)
            tableFormationSkeleton = new SkeletonResources("Images/GameObjects/tableFormation_skeleton/", Float.parseFloat(configMap.getOrDefault("tableFormation_skeleton", "1")));

        if (tableSkeleton == null)
            tableSkeleton = new SkeletonResources("Images/GameObjects/table_skeleton/", Float.parseFloat(configMap.getOrDefault("table_skeleton", "1")));

        if (chairSkeleton == null)
            chairSkeleton = new SkeletonResources("Images/GameObjects/chair_skeleton/", Float.parseFloat(configMap.getOrDefault("chair_skeleton", "1")));

    }

    /**
     * The three burst arrays load once, guarded by the first. An IOException is printed, and any
     * array assigned before the failure stays set. The SpriteVFX frames after the try load on
     * every call, from lowEnd folders on low-memory devices, with paths passed through
     * Utility.toPlatformPath.
     */
    public static void loadConfettiBurst() {
        try {
            if (burstConfettiFrames1 == null) {
                burstConfettiFrames1 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/1");
                burstConfettiFrames2 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/2");
                burstConfettiFrames3 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/3");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!Game.isLowMemory()) {
            SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/sideConfetti/1"));
            SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/confetti/2"));
        } else {
            SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/sideConfetti/lowEnd/1"));
            SpriteVFX.loadSpriteFrame(Utility.toPlatformPath("Images/Sprites/confetti/lowEnd/2"));
        }
    }

    /**
     * Loads the confetti package on every call, before any frames. Each array has its own null
     * guard inside one try, so an IOException skips the rest of this call, and a later call
     * retries only those still null.
     */
    public static void loadConfettiFrames() {

        Bitmap.loadPackage("Images/Confetti/package");
        try {
            if (confettiCircleOrangeFrames == null)
                confettiCircleOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
            if (confettiCircleRedFrames == null)
                confettiCircleRedFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
            if (confettiCircleYellowFrames == null)
                confettiCircleYellowFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            if (confettiSquareBlueFrames == null)
                confettiSquareBlueFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
            if (confettiSquareGreenFrames == null)
                confettiSquareGreenFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
            if (confettiSquarePinkFrames == null)
                confettiSquarePinkFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
            if (confettiSquareOrangeFrames == null)
                confettiSquareOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
            if (confettiSquareRedFrames == null)
                confettiSquareRedFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
            if (confettiGroupFrames == null)
                confettiGroupFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
            if (confettiSparkleFrames == null)
                confettiSparkleFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");

            if (ribbonFrames1 == null)
                ribbonFrames1 = SpriteFrame.loadFrames("Images/Confetti/ribbons/1");
            if (ribbonFrames2 == null)
                ribbonFrames2 = SpriteFrame.loadFrames("Images/Confetti/ribbons/2");
            if (ribbonFrames3 == null)
                ribbonFrames3 = SpriteFrame.loadFrames("Images/Confetti/ribbons/3");
            if (ribbonFrames4 == null)
                ribbonFrames4 = SpriteFrame.loadFrames("Images/Confetti/ribbons/4");
            if (ribbonFrames5 == null)
                ribbonFrames5 = SpriteFrame.loadFrames("Images/Confetti/ribbons/5");
            if (ribbonFrames6 == null)
                ribbonFrames6 = SpriteFrame.loadFrames("Images/Confetti/ribbons/6");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The skeleton is built at viewLevelSelectScale as it stands on the first load; the red tick
     * bitmap is guarded separately.
     */
    public static void loadLevelSelectAssets() {

        if (viewLevelSelectSkeleton == null)
            viewLevelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", viewLevelSelectScale);


        if (redTickBitmap == null)
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
    }

    /**
     * Each bitmap is guarded separately; the paths carry no extension.
     */
    public static void loadLuckyShotBitmaps() {
        if (fontCrossBitmap == null) {
            fontCrossBitmap = new Bitmap("Images/GUI/Carrom/LuckyShot/fontCross");

        }
        if (tickMarkBitmap == null) {
            tickMarkBitmap = new Bitmap("Images/GUI/Carrom/LuckyShot/tickMark");

        }
    }

    /**
     * Each of the seven Lucky Box skeletons is guarded on its own and built at scale 1. All are
     * freed by disposeAll.
     */
    public static void loadLuckyBoxSkeletons() {

        if (giftAnimationSkeleton == null)
            giftAnimationSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/giftAnimation_skeleton", 1f);

        if (levelPlacementSkeleton == null)
            levelPlacementSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/levelPlacement_skeleton", 1f);
        if (luckyBoxSkeleton == null)
            luckyBoxSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/luckyBox1_skeleton", 1f);
        if (wrongChoiceSkeleton == null)
            wrongChoiceSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/wrongChoice_skeleton", 1f);
        if (bombSkeleton == null)
            bombSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/bomb_skeleton", 1f);
        if (rewardsSkeleton == null)
            rewardsSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/rewards_skeleton", 1f);
        if (achievementSkeleton == null)
            achievementSkeleton = new SkeletonResources("Images/GUI/Carrom/LuckyBox/achievement_skeleton", 1f);

    }

    /**
     * These fields are filled by the loaders just below, and disposeSkinScreens disposes and nulls
     * all of them.
     */
    public static SkeletonResources emojiPurchaseScreenSkeleton;
    public static Bitmap emojiPurchaseBackground;
    public static SkeletonResources itemBoxSkeleton;
    public static SkeletonResources puckSelectSkeleton;
    public static Bitmap puckSelectBackground;
    public static SkeletonResources skinButtonSkeleton;
    public static SkeletonResources puckIconSkeleton;

    /**
     * Both this background and puckSelectBackground load Images/GUI/Carrom/bg.png as separate
     * Bitmap objects. Each is disposed on its own by disposeSkinScreens.
     */
    public static void loadEmojiPurchaseScreen() {
        if (emojiPurchaseScreenSkeleton == null)
            emojiPurchaseScreenSkeleton = new SkeletonResources("Images/GUI/Carrom/emojiPurchase_skeleton", Float.parseFloat(configMap.getOrDefault("emojiPurchaseScreenScale", "1f")));
        if (emojiPurchaseBackground == null)
            emojiPurchaseBackground = new Bitmap("Images/GUI/Carrom/bg.png");
    }

    /**
     * The scale comes from "itemBoxScale", defaulting to 1.
     */
    public static void loadItemBox() {
        if (itemBoxSkeleton == null)
            itemBoxSkeleton = new SkeletonResources("Images/GUI/Carrom/itemBox_skeleton", Float.parseFloat(configMap.getOrDefault("itemBoxScale", "1f")));
    }

    /**
     * The scale comes from "puckSelectScreenScale", defaulting to 1, and the background is loaded
     * once.
     */
    public static void loadPuckSelectAssets() {
        if (puckSelectSkeleton == null)
            puckSelectSkeleton = new SkeletonResources("Images/GUI/Carrom/puckSelect_skeleton", Float.parseFloat(configMap.getOrDefault("puckSelectScreenScale", "1f")));
        if (puckSelectBackground == null)
            puckSelectBackground = new Bitmap("Images/GUI/Carrom/bg.png");
    }

    /**
     * The scale comes from "skinButtonScale", defaulting to 1.
     */
    public static void loadSkinButtonAssets() {
        if (skinButtonSkeleton == null)
            skinButtonSkeleton = new SkeletonResources("Images/GUI/Carrom/skinButton_skeleton", Float.parseFloat(configMap.getOrDefault("skinButtonScale", "1f")));
    }

    /**
     * The scale comes from "puckIconScale", defaulting to 1.
     */
    public static void loadPuckIconAssets() {
        if (puckIconSkeleton == null)
            puckIconSkeleton = new SkeletonResources("Images/GUI/Carrom/puckIcon_skeleton", Float.parseFloat(configMap.getOrDefault("puckIconScale", "1f")));
    }

    /**
     * Frees what the emoji purchase, puck select and skin button loaders above created.
     */
    public static void disposeSkinScreens() {
        // Each field is nulled after it is disposed, so the null-guarded loaders above build it
        // again on their next call.
        if (emojiPurchaseScreenSkeleton != null) emojiPurchaseScreenSkeleton.dispose();
        emojiPurchaseScreenSkeleton = null;
        if (emojiPurchaseBackground != null) emojiPurchaseBackground.dispose();
        emojiPurchaseBackground = null;
        if (itemBoxSkeleton != null) itemBoxSkeleton.dispose();
        itemBoxSkeleton = null;
        if (puckSelectSkeleton != null) puckSelectSkeleton.dispose();
        puckSelectSkeleton = null;
        if (puckSelectBackground != null) puckSelectBackground.dispose();
        puckSelectBackground = null;
        if (skinButtonSkeleton != null) skinButtonSkeleton.dispose();
        skinButtonSkeleton = null;
        if (puckIconSkeleton != null) puckIconSkeleton.dispose();
        puckIconSkeleton = null;
    }

    /**
     * The two GUI character skeletons are guarded separately, with the chef at 1.3 and the player
     * at 1.
     */
    public static void loadLevelClearCharacters() {
        if (playerGuiSkeleton == null)
            playerGuiSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/PlayerGUI/", 1f);

        if (chefGuiSkeleton == null)
            chefGuiSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/chefGUI/", 1.3f);
    }

    /**
     * Replaces all four icons with GUIData.getIcon results on every call.
     */
    public static void loadGuiIcons() {
        usdIcon = GUIData.getIcon("USD");
        rcIcon = GUIData.getIcon("RC");
        pcIcon = GUIData.getIcon("PC");
        timeIcon = GUIData.getIcon("time");
    }

    /**
     * Only drops the four references; disposeAll disposes these same icons when they are still
     * set.
     */
    public static void clearGuiIcons() {
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
    }

    /**
     * Builds the player skeleton for PlayerProfile.getSelectedSkin() as it is at the first
     * successful load. The atlas is loaded and the binary scaled by playerScale before the bundle
     * check. When ensureBundleLoaded returns true, the method returns with playerSkeleton still
     * null, so a later call tries again. That early return also skips loading the assistant.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            Debug.log("Loading loadPlayerSkeleton");

            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/skeleton.atlas");

            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);

            String path = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSelectedSkin() + "/";
            if (AssetsBundleManager.ensureBundleLoaded(path + "/skeleton.skel")) {
                return;
            }

            // The SkeletonData comes from binary.f applied to the file that AssetsBundleManager
            // resolves, so it may come from a bundle rather than the packaged assets.
            SkeletonData d = binary.f(AssetsBundleManager.resolveBundleFile(path + "/skeleton.skel"));

            playerSkeleton = new SkeletonResources(atlas, d);

        }

        // Reads the same "Assistant" key as loadAssistant, but with a fallback of 1.
        if (assistantSkeleton == null)
            assistantSkeleton = new SkeletonResources("Images/GameObjects/Assistant/", Float.parseFloat(configMap.getOrDefault("Assistant", "1")));

    }

    /**
     * Runs the VFX loaders first, since each one handles its own packing. bubblesBitmap is created
     * under whatever packing is current. Everything from setPacking(NONE) to the final
     * resetPacking, including the container panel, confetti, power-up and assistant loads, is
     * created with packing NONE. The timers, tutorial hand and combo text are rebuilt on every
     * call.
     */
    public static void loadGameplayAssets() {
        BitmapCacher.loadVfx(false);
        BitmapCacher.loadLevelClearVfx(false);

        BitmapCacher.loadFireVfx();
        BitmapCacher.loadAdditiveVfx(false);
        BitmapCacher.loadHealthBars();

        bubblesBitmap = new Bitmap("Images/bubbles.png");

        Bitmap.setPacking(Bitmap.Packing.NONE);

        BitmapCacher.pinBitmap = new Bitmap("Images/GameObjects/Player/pin.png");
        BitmapCacher.bgGreenTimer = new Bitmap("Images/GameObjects/timer/bgGreen.png");
        BitmapCacher.ringGreenTimer = new Bitmap("Images/GameObjects/timer/ringGreen.png");
        BitmapCacher.fgGreenTimer = new Bitmap("Images/GameObjects/timer/fgGreen.png");

        BitmapCacher.bgRedTimer = new Bitmap("Images/GameObjects/timer/bgRed.png");
        BitmapCacher.ringRedTimer = new Bitmap("Images/GameObjects/timer/ringRed.png");
        BitmapCacher.fgRedTimer = new Bitmap("Images/GameObjects/timer/fgRed.png");

        BitmapCacher.foodCountBitmap = new Bitmap("Images/GUI/GamePlayView/foodCount.png");

        BitmapCacher.loadContainerUpgradePanel();
        BitmapCacher.customerFillBitmap = new Bitmap("Images/GameObjects/timer/customer/fill.png");
        BitmapCacher.customerBgBitmap = new Bitmap("Images/GameObjects/timer/customer/bg.png");

        BitmapCacher.tutorialHandSkeleton = new SkeletonResources("Images/GameObjects/TutorialHand/", 1f);

        BitmapCacher.loadConfettiBurst();

        BitmapCacher.loadPowerUpSkeleton();
        BitmapCacher.loadAssistant();

        // The config key "comboTextScale" defaults to 0.8.
        BitmapCacher.comboTextSkeleton = new SkeletonResources("Images/GameObjects/comboText/", Float.parseFloat(configMap.getOrDefault("comboTextScale", "0.8")));
        Bitmap.resetPacking();
    }

    /**
     * The arms are loaded before the trail, with no null guard. An IOException on the arms leaves
     * both fields as they were, while a failure on the trail leaves the arms updated.
     */
    public static void loadTrailFrames() {
        try {
            trailArmFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once at powerUpScale, which is 0 unless loadScales set it.
     */
    public static void loadPowerUpSkeleton() {
        if (powerUpSkeleton == null)
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
    }

    /**
     * Fixed scale 0.75; it is guarded by its own null check.
     */
    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null)
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 0.75f);
    }

    public static Bitmap confirmButtonBitmap;
    public static Bitmap cancelButtonBitmap;
    public static Bitmap overlayBitmap;
    public static Bitmap pointerHintBitmap;

    /**
     * The pause skeleton and the control-layout screen's confirm/cancel buttons, dimming overlay
     * and pointer hint.
     */
    public static void loadPauseScreenAssets() {
        loadPauseScreen();
        // All four bitmaps are guarded by confirmButtonBitmap only, so they are always created
        // together.
        if (confirmButtonBitmap == null) {
            confirmButtonBitmap = new Bitmap("Images/GUI/PauseScreen/confirm");
            cancelButtonBitmap = new Bitmap("Images/GUI/PauseScreen/cancel");
            overlayBitmap = new Bitmap("Images/GUI/PauseScreen/overlay");
            pointerHintBitmap = new Bitmap("Images/GUI/PauseScreen/pointerHint");
        }
    }

    /**
     * Fixed scale 0.6; loadCarromLevelSkeletons calls this as well.
     */
    public static void loadCarromPauseScreen() {
        if (carromPauseSkeleton == null)
            carromPauseSkeleton = new SkeletonResources("Images/GUI/Carrom/Levels/pauseScreen_skeleton", 0.6f);
    }

    /**
     * The nine bitmaps load as a group guarded by avatarFill, which also replaces
     * backgroundBitmap. Burst confetti is then loaded on every call.
     */
    public static void loadGameplayBitmaps() {

        if (avatarFill == null) {
            backgroundBitmap = new Bitmap("Images/GUI/backgrounds/bg");
            avatarFill = new Bitmap("Images/GUI/gameplay/avatarFill");
            giftIcon = new Bitmap("Images/GUI/gameplay/gift");
            avatarFillCover = new Bitmap("Images/GUI/gameplay/avatarFill_cover");
            coinPanel = new Bitmap("Images/GUI/gameplay/coinPanel");
            chatIcon = new Bitmap("Images/GUI/gameplay/chat");
            lockIcon = new Bitmap("Images/GUI/gameplay/lock");
            textIcon = new Bitmap("Images/GUI/gameplay/text");
            rankIcon = new Bitmap("Images/GUI/gameplay/rank");
        }
        loadConfettiBurst();
    }

    /**
     * The three level-clear skeletons are rebuilt on every call at fixed scales. The rate-us
     * bitmaps come from this folder only while the fields are null.
     */
    public static void loadLevelClearScreen() {
        levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 0.65f);
        metaloopSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/metaloop/", 0.65f);
        victoryStarSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStar/", 0.3f);
        if (reviewEmpty == null)
            reviewEmpty = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");

        if (reviewFull == null)
            reviewFull = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");

        if (rateUsBase == null)
            rateUsBase = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");

        if (submitButton == null) {
            submitButton = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedButton = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }

    }

    /**
     * The whole body runs once, while laserAnimations is null. Animated lasers are collected as
     * absolute PNG paths, and each becomes a FrameAnimation with its frame bitmaps' wrap set.
     * Anticipations use the non-absolute paths and become plain Bitmaps. Both maps are keyed by
     * file name.
     */
    public static void loadLaserAssets() {
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue<>();
            DictionaryKeyValue<String, String> animSpeeds = LoadResources.loadConfig("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList<String> animatedPaths = new ArrayList<>();
            collectAssetPaths("Images/lasers/animated", animatedPaths, true);
            for (int i = 0; i < animatedPaths.size(); i++) {
                FrameAnimation animation = new FrameAnimation(null);
                // An IOException here skips only this laser. The FrameAnimation already created
                // for it is never stored in the map.
                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames(animatedPaths.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].bitmap.setWrap(1, 0);
                    }
                    // The key is the last '/'-separated segment of the path, which is also how the
                    // speed config is looked up.
                    String[] parts = animatedPaths.get(i).split("/");
                    // frame duration comes from the config, 150 when the laser has no entry
                    animation.initialize(frames,
                            animSpeeds.get(parts[parts.length - 1]) != null ? Integer.parseInt(animSpeeds.get(parts[parts.length - 1]))
                            : 150);
                    laserAnimations.put(parts[parts.length - 1], animation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            laserAnticipations = new DictionaryKeyValue<>();
            ArrayList<String> anticipationPaths = new ArrayList<>();
            collectAssetPaths("Images/lasers/anticipations", anticipationPaths, false);
            for (int i = 0; i < anticipationPaths.size(); i++) {
                // The same last-segment rule is used, so each anticipation key is its file name
                // with the extension.
                String[] parts = anticipationPaths.get(i).split("/");
                laserAnticipations.put(parts[parts.length - 1], new Bitmap(anticipationPaths.get(i)));
            }
        }
    }

    /**
     * Calls the VFX loaders with the lazy flag, so whichever of them are still null are built at
     * the reduced 0.15 scale. The drone bullet bitmap is created with packing NONE.
     */
    public static void loadDroneAssets() {

        loadTrailFrames();
        loadNoAdsIcon();
        preloadPlaceholder(true);
        loadVfx(true);
        loadAdditiveVfx(true);

        loadDirectionSkeleton();
        Bitmap.setPacking(Bitmap.Packing.NONE);

        BitmapCacher.droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");

        Bitmap.resetPacking();

    }

    /**
     * Uses directionScale as it is on the first load; it stays 0 unless loadScales read
     * "directionScale".
     */
    public static void loadDirectionSkeleton() {
        if (BitmapCacher.directionSkeleton == null)
            BitmapCacher.directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);

    }

    public static void loadBoardWinIcon() {
        if (boardWinIconSkeleton == null) {

            // Requires "crownScale" in the config, since it uses get with no default.
            boardWinIconSkeleton = new SkeletonResources("Images/GUI/boardWinIcon_skeleton", Float.parseFloat(BitmapCacher.configMap.get("crownScale")));
        }
    }

    public static void deallocate() {
        // Hands this class to Deallocator.deallocateClass, with "configMap" in the name array
        // passed alongside it.
        Deallocator.deallocateClass(BitmapCacher.class, new String[]{"configMap"}, true);
    }

    public static void disposeFirstBitmapSet() {
        // Only the first field is checked. Once firstSetBitmap1 is set, all fifteen must be set,
        // or a later dispose throws.
        if (firstSetBitmap1 != null) {
            firstSetBitmap1.dispose();
            firstSetBitmap2.dispose();
            firstSetBitmap3.dispose();
            firstSetBitmap4.dispose();
            firstSetBitmap5.dispose();
            firstSetBitmap6.dispose();
            firstSetBitmap7.dispose();
            firstSetBitmap8.dispose();
            firstSetBitmap9.dispose();
            firstSetBitmap10.dispose();
            firstSetBitmap11.dispose();
            firstSetBitmap12.dispose();
            firstSetBitmap13.dispose();
            firstSetBitmap14.dispose();
            firstSetBitmap15.dispose();
        }
        // The fields are nulled whether or not anything was disposed.
        firstSetBitmap1 = null;
        firstSetBitmap2 = null;
        firstSetBitmap3 = null;
        firstSetBitmap4 = null;
        firstSetBitmap5 = null;
        firstSetBitmap6 = null;
        firstSetBitmap7 = null;
        firstSetBitmap8 = null;
        firstSetBitmap9 = null;
        firstSetBitmap10 = null;
        firstSetBitmap11 = null;
        firstSetBitmap12 = null;
        firstSetBitmap13 = null;
        firstSetBitmap14 = null;
        firstSetBitmap15 = null;
    }

    public static void disposeSecondBitmapSet() {
        if (secondSetBitmap1 != null) {
            secondSetBitmap1.dispose();
            secondSetBitmap2.dispose();
            secondSetBitmap3.dispose();
            secondSetBitmap4.dispose();
            secondSetBitmap5.dispose();
            secondSetBitmap6.dispose();
            secondSetBitmap7.dispose();
            secondSetBitmap8.dispose();
            secondSetBitmap9.dispose();
            secondSetBitmap10.dispose();
            secondSetBitmap11.dispose();
            // Numbers 12 to 14 are checked separately and may be absent; 2 through 11 are disposed
            // unchecked.
            if (secondSetBitmap12 != null) {
                secondSetBitmap12.dispose();
            }
            if (secondSetBitmap13 != null) {
                secondSetBitmap13.dispose();
            }
            if (secondSetBitmap14 != null) {
                secondSetBitmap14.dispose();
            }
        }
        secondSetBitmap1 = null;
        secondSetBitmap2 = null;
        secondSetBitmap3 = null;
        secondSetBitmap4 = null;
        secondSetBitmap5 = null;
        secondSetBitmap6 = null;
        secondSetBitmap7 = null;
        secondSetBitmap8 = null;
        secondSetBitmap9 = null;
        secondSetBitmap10 = null;
        secondSetBitmap11 = null;
        secondSetBitmap12 = null;
        secondSetBitmap13 = null;
        secondSetBitmap14 = null;
    }

    /**
     * Disposes each covered resource that is non-null and then nulls its field, so the
     * null-guarded loaders rebuild it on their next call. It does not touch configMap or the scale
     * floats, so reloading after this call uses the same config and scales without another
     * loadScales.
     */
    public static void disposeAll() {
        // The skin screens are freed first, through their own disposer.
        disposeSkinScreens();
        if (diceUnlockBgSkeleton != null) {
            diceUnlockBgSkeleton.dispose();
        }
        diceUnlockBgSkeleton = null;
        if (middleBgBitmap != null) {
            middleBgBitmap.dispose();
        }
        middleBgBitmap = null;
        if (strikerGlowSkeleton != null) {
            strikerGlowSkeleton.dispose();
        }
        strikerGlowSkeleton = null;
        if (emojiSkeleton != null) {
            emojiSkeleton.dispose();
        }
        emojiSkeleton = null;
        if (templateMessageSkeleton != null) {
            templateMessageSkeleton.dispose();
        }
        templateMessageSkeleton = null;
        // The SpriteVFX static deallocation is called at this point. loadConfettiBurst is the
        // method in this class that calls SpriteVFX.loadSpriteFrame.
        SpriteVFX._deallocateStatic();
        // Here the field is nulled only inside the check; the result is the same as the pattern
        // used elsewhere.
        if (carromTokensAltSkeleton != null) {
            carromTokensAltSkeleton.dispose();
            carromTokensAltSkeleton = null;
        }
        if (emojiBubbleLeft != null) {
            emojiBubbleLeft.dispose();
        }
        emojiBubbleLeft = null;
        if (emojiBubbleRight != null) {
            emojiBubbleRight.dispose();
        }
        emojiBubbleRight = null;
        if (boardSkeleton != null) {
            boardSkeleton.dispose();
        }
        boardSkeleton = null;
        if (tokenRespawnSkeleton != null) {
            tokenRespawnSkeleton.dispose();
        }
        tokenRespawnSkeleton = null;
        if (levelClearCarromSkeleton != null) {
            levelClearCarromSkeleton.dispose();
        }
        levelClearCarromSkeleton = null;
        if (saveMeMovesSkeleton != null) {
            saveMeMovesSkeleton.dispose();
        }
        saveMeMovesSkeleton = null;
        if (saveMeTimeSkeleton != null) {
            saveMeTimeSkeleton.dispose();
        }
        saveMeTimeSkeleton = null;
        if (carromPauseSkeleton != null) {
            carromPauseSkeleton.dispose();
        }
        carromPauseSkeleton = null;
        if (powerupsSkeleton != null) {
            powerupsSkeleton.dispose();
        }
        powerupsSkeleton = null;
        if (carromTokensSkeleton != null) {
            carromTokensSkeleton.dispose();
        }
        carromTokensSkeleton = null;
        if (strickersSkeleton != null) {
            strickersSkeleton.dispose();
        }
        strickersSkeleton = null;
        if (strikerAngleSkeleton != null) {
            strikerAngleSkeleton.dispose();
        }
        strikerAngleSkeleton = null;
        if (giftAnimationSkeleton != null) {
            giftAnimationSkeleton.dispose();
        }
        giftAnimationSkeleton = null;
        if (levelPlacementSkeleton != null) {
            levelPlacementSkeleton.dispose();
        }
        levelPlacementSkeleton = null;
        if (luckyBoxSkeleton != null) {
            luckyBoxSkeleton.dispose();
        }
        luckyBoxSkeleton = null;
        if (wrongChoiceSkeleton != null) {
            wrongChoiceSkeleton.dispose();
        }
        wrongChoiceSkeleton = null;
        if (bombSkeleton != null) {
            bombSkeleton.dispose();
        }
        bombSkeleton = null;
        if (dockSkeleton != null) {
            dockSkeleton.dispose();
        }
        dockSkeleton = null;
        if (mainScreenSkeleton != null) {
            mainScreenSkeleton.dispose();
        }
        mainScreenSkeleton = null;
        if (luckBoxMenuSkeleton != null) {
            luckBoxMenuSkeleton.dispose();
        }
        luckBoxMenuSkeleton = null;
        if (luckyShootSkeleton != null) {
            luckyShootSkeleton.dispose();
        }
        luckyShootSkeleton = null;
        if (goldenShotSkeleton != null) {
            goldenShotSkeleton.dispose();
        }
        goldenShotSkeleton = null;
        if (hudSkeleton != null) {
            hudSkeleton.dispose();
        }
        hudSkeleton = null;
        if (taskScreenSkeleton != null) {
            taskScreenSkeleton.dispose();
        }
        taskScreenSkeleton = null;
        if (rewardsSkeleton != null) {
            rewardsSkeleton.dispose();
        }
        rewardsSkeleton = null;
        if (achievementSkeleton != null) {
            achievementSkeleton.dispose();
        }
        achievementSkeleton = null;
        if (textIcon != null) {
            textIcon.dispose();
        }
        textIcon = null;
        if (boardWinIconSkeleton != null) {
            boardWinIconSkeleton.dispose();
        }
        boardWinIconSkeleton = null;
        if (loadingSkeleton != null) {
            loadingSkeleton.dispose();
        }
        loadingSkeleton = null;
        if (lockIcon != null) {
            lockIcon.dispose();
        }
        lockIcon = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
        if (chatIcon != null) {
            chatIcon.dispose();
        }
        chatIcon = null;
        if (rankIcon != null) {
            rankIcon.dispose();
        }
        rankIcon = null;
        if (coinPanel != null) {
            coinPanel.dispose();
        }
        coinPanel = null;
        // Disposes the value of every key, so neither flag map may hold a null value. getAllKeys
        // is taken before clear, so removing entries does not disturb the loop.
        if (bigFlags != null) {
            Object[] keys = bigFlags.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                bigFlags.get((String) keys[i]).dispose();
            }
            bigFlags.clear();
        }
        bigFlags = null;
        if (smallFlags != null) {
            Object[] keys = smallFlags.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                smallFlags.get((String) keys[i]).dispose();
            }
            smallFlags.clear();
        }
        smallFlags = null;
        if (themeCardSkeleton != null) {
            themeCardSkeleton.dispose();
        }
        themeCardSkeleton = null;
        if (diceCardSkeleton != null) {
            diceCardSkeleton.dispose();
        }
        diceCardSkeleton = null;
        if (giftIcon != null) {
            giftIcon.dispose();
        }
        giftIcon = null;
        if (avatarFill != null) {
            avatarFill.dispose();
        }
        avatarFill = null;
        if (avatarFillCover != null) {
            avatarFillCover.dispose();
        }
        avatarFillCover = null;
        if (extraSkeleton7 != null) {
            extraSkeleton7.dispose();
        }
        extraSkeleton7 = null;
        // Parachute's skeleton reference is only nulled here, not disposed.
        Parachute.skeletonResources = null;
        // The second set is disposed before the first; each disposer nulls its own fields.
        disposeSecondBitmapSet();
        disposeFirstBitmapSet();
        // The health-bar bitmaps and the pin are disposed here but nulled further down, after
        // skeletonsByName is cleared.
        if (smallBarBitmap != null) {
            smallBarBitmap.dispose();
        }
        if (tableSkeleton != null) {
            tableSkeleton.dispose();
        }
        tableSkeleton = null;
        if (chairSkeleton != null) {
            chairSkeleton.dispose();
        }
        chairSkeleton = null;
        if (smallFillBitmap != null) {
            smallFillBitmap.dispose();
        }
        if (smallBarOutlineBitmap != null) {
            smallBarOutlineBitmap.dispose();
        }
        if (pinBitmap != null) {
            pinBitmap.dispose();
        }
        if (tableFormationSkeleton != null) {
            tableFormationSkeleton.dispose();
        }
        tableFormationSkeleton = null;
        if (confettiCircleOrangeFrames != null) {
            SpriteFrame.disposeFrames(confettiCircleOrangeFrames);
        }
        confettiCircleOrangeFrames = null;
        if (confettiCircleRedFrames != null) {
            SpriteFrame.disposeFrames(confettiCircleRedFrames);
        }
        confettiCircleRedFrames = null;
        if (confettiCircleYellowFrames != null) {
            SpriteFrame.disposeFrames(confettiCircleYellowFrames);
        }
        confettiCircleYellowFrames = null;
        if (confettiSquareBlueFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareBlueFrames);
        }
        confettiSquareBlueFrames = null;
        if (confettiSquareGreenFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareGreenFrames);
        }
        confettiSquareGreenFrames = null;
        if (confettiSquarePinkFrames != null) {
            SpriteFrame.disposeFrames(confettiSquarePinkFrames);
        }
        confettiSquarePinkFrames = null;
        if (confettiSquareOrangeFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareOrangeFrames);
        }
        confettiSquareOrangeFrames = null;
        if (confettiSquareRedFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareRedFrames);
        }
        confettiSquareRedFrames = null;
        if (confettiGroupFrames != null) {
            SpriteFrame.disposeFrames(confettiGroupFrames);
        }
        confettiGroupFrames = null;
        if (confettiSparkleFrames != null) {
            SpriteFrame.disposeFrames(confettiSparkleFrames);
        }
        confettiSparkleFrames = null;
        if (ribbonFrames1 != null) {
            SpriteFrame.disposeFrames(ribbonFrames1);
        }
        ribbonFrames1 = null;
        if (ribbonFrames2 != null) {
            SpriteFrame.disposeFrames(ribbonFrames2);
        }
        ribbonFrames2 = null;
        if (ribbonFrames3 != null) {
            SpriteFrame.disposeFrames(ribbonFrames3);
        }
        ribbonFrames3 = null;
        if (ribbonFrames4 != null) {
            SpriteFrame.disposeFrames(ribbonFrames4);
        }
        ribbonFrames4 = null;
        if (ribbonFrames5 != null) {
            SpriteFrame.disposeFrames(ribbonFrames5);
        }
        ribbonFrames5 = null;
        if (ribbonFrames6 != null) {
            SpriteFrame.disposeFrames(ribbonFrames6);
        }
        ribbonFrames6 = null;
        // Each entry is removed through the iterator while looping, after its skeleton is
        // disposed. The map itself is then set to null.
        if (skeletonsByName != null) {
            Iterator iterator = skeletonsByName.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                SkeletonResources resources = skeletonsByName.get(key);
                if (resources != null) {
                    resources.dispose();
                }
                iterator.remove();
            }
        }
        skeletonsByName = null;
        numberPool = null;
        smallBarBitmap = null;
        smallFillBitmap = null;
        smallBarOutlineBitmap = null;
        pinBitmap = null;
        if (bgGreenTimer != null) {
            bgGreenTimer.dispose();
        }
        bgGreenTimer = null;
        if (ringGreenTimer != null) {
            ringGreenTimer.dispose();
        }
        ringGreenTimer = null;
        if (fgGreenTimer != null) {
            fgGreenTimer.dispose();
        }
        fgGreenTimer = null;
        if (containerUpgradeSkeleton != null) {
            containerUpgradeSkeleton.dispose();
        }
        containerUpgradeSkeleton = null;
        if (foodCountBitmap != null) {
            foodCountBitmap.dispose();
        }
        foodCountBitmap = null;
        // Same disposal as skeletonsByName, but here the field is nulled inside the check.
        if (skeletonsByKey != null) {
            Iterator iterator = skeletonsByKey.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                SkeletonResources resources = skeletonsByKey.get(key);
                if (resources != null) {
                    resources.dispose();
                }
                iterator.remove();
            }
            skeletonsByKey = null;
        }
        if (bgRedTimer != null) {
            bgRedTimer.dispose();
        }
        bgRedTimer = null;
        if (extraSkeleton12 != null) {
            extraSkeleton12.dispose();
        }
        extraSkeleton12 = null;
        if (extraSkeleton11 != null) {
            extraSkeleton11.dispose();
        }
        extraSkeleton11 = null;
        if (ringRedTimer != null) {
            ringRedTimer.dispose();
        }
        ringRedTimer = null;
        if (fgRedTimer != null) {
            fgRedTimer.dispose();
        }
        fgRedTimer = null;
        if (customerBgBitmap != null) {
            customerBgBitmap.dispose();
        }
        customerBgBitmap = null;
        if (assistantMiniSkeleton != null) {
            assistantMiniSkeleton.dispose();
        }
        assistantMiniSkeleton = null;
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }
        playerSkeleton = null;
        if (assistantSkeleton != null) {
            assistantSkeleton.dispose();
        }
        assistantSkeleton = null;
        if (playerGuiSkeleton != null) {
            playerGuiSkeleton.dispose();
        }
        playerGuiSkeleton = null;
        if (chefGuiSkeleton != null) {
            chefGuiSkeleton.dispose();
        }
        chefGuiSkeleton = null;
        if (customerFillBitmap != null) {
            customerFillBitmap.dispose();
        }
        customerFillBitmap = null;
        if (extraFrames != null) {
            SpriteFrame.disposeFrames(extraFrames);
        }
        extraFrames = null;
        if (trailFrames != null) {
            SpriteFrame.disposeFrames(trailFrames);
        }
        trailFrames = null;
        if (trailArmFrames != null) {
            SpriteFrame.disposeFrames(trailArmFrames);
        }
        trailArmFrames = null;
        if (extraSkeleton10 != null) {
            extraSkeleton10.dispose();
        }
        extraSkeleton10 = null;
        if (extraSkeleton1 != null) {
            extraSkeleton1.dispose();
        }
        extraSkeleton1 = null;
        if (extraSkeleton2 != null) {
            extraSkeleton2.dispose();
        }
        extraSkeleton2 = null;
        if (comboTextSkeleton != null) {
            comboTextSkeleton.dispose();
        }
        comboTextSkeleton = null;
        if (tutorialHandSkeleton != null) {
            tutorialHandSkeleton.dispose();
        }
        tutorialHandSkeleton = null;
        if (levelClearVfxSkeleton != null) {
            levelClearVfxSkeleton.dispose();
        }
        levelClearVfxSkeleton = null;
        if (extraSkeleton3 != null) {
            extraSkeleton3.dispose();
        }
        extraSkeleton3 = null;
        extraSkeleton3 = null;
        if (fireVfxSkeleton != null) {
            fireVfxSkeleton.dispose();
        }
        fireVfxSkeleton = null;
        if (additiveVfxSkeleton != null) {
            additiveVfxSkeleton.dispose();
        }
        additiveVfxSkeleton = null;
        if (vfxSkeleton != null) {
            vfxSkeleton.dispose();
        }
        vfxSkeleton = null;
        if (powerUpSkeleton != null) {
            powerUpSkeleton.dispose();
        }
        powerUpSkeleton = null;
        if (extraSkeleton4 != null) {
            extraSkeleton4.dispose();
        }
        extraSkeleton4 = null;
        if (extraSkeleton5 != null) {
            extraSkeleton5.dispose();
        }
        extraSkeleton5 = null;
        if (burstConfettiFrames1 != null) {
            SpriteFrame.disposeFrames(burstConfettiFrames1);
        }
        burstConfettiFrames1 = null;
        if (burstConfettiFrames2 != null) {
            SpriteFrame.disposeFrames(burstConfettiFrames2);
        }
        burstConfettiFrames2 = null;
        if (burstConfettiFrames3 != null) {
            SpriteFrame.disposeFrames(burstConfettiFrames3);
        }
        burstConfettiFrames3 = null;
        // Resets the burst generator once the burst frames it could use are freed.
        BurstingConfettiGenerator.reset();
        if (extraSkeleton6 != null) {
            extraSkeleton6.dispose();
        }
        extraSkeleton6 = null;
        if (extraSkeleton9 != null) {
            extraSkeleton9.dispose();
        }
        extraSkeleton9 = null;
        if (extraSkeleton8 != null) {
            extraSkeleton8.dispose();
        }
        extraSkeleton8 = null;
        if (directionSkeleton != null) {
            directionSkeleton.dispose();
        }
        directionSkeleton = null;
        if (extraBitmap1 != null) {
            extraBitmap1.dispose();
        }
        extraBitmap1 = null;
        if (extraBitmap2 != null) {
            extraBitmap2.dispose();
        }
        extraBitmap2 = null;
        if (extraBitmap3 != null) {
            extraBitmap3.dispose();
        }
        extraBitmap3 = null;
        if (extraBitmap4 != null) {
            extraBitmap4.dispose();
        }
        extraBitmap4 = null;
        if (extraBitmap5 != null) {
            extraBitmap5.dispose();
        }
        extraBitmap5 = null;
        if (extraBitmap6 != null) {
            extraBitmap6.dispose();
        }
        extraBitmap6 = null;
        if (bubblesBitmap != null) {
            bubblesBitmap.dispose();
        }
        bubblesBitmap = null;
        if (extraBitmap7 != null) {
            extraBitmap7.dispose();
        }
        extraBitmap7 = null;
        if (extraBitmap8 != null) {
            extraBitmap8.dispose();
        }
        extraBitmap8 = null;
        if (extraBitmap9 != null) {
            extraBitmap9.dispose();
        }
        extraBitmap9 = null;
        if (viewLevelSelectSkeleton != null) {
            viewLevelSelectSkeleton.dispose();
        }
        viewLevelSelectSkeleton = null;
        if (extraBitmap10 != null) {
            extraBitmap10.dispose();
        }
        extraBitmap10 = null;
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;
        // extraSkeleton10 was already disposed and nulled above, so this check finds null.
        if (extraSkeleton10 != null) {
            extraSkeleton10.dispose();
        }
        extraSkeleton10 = null;
        if (usdIcon != null) {
            usdIcon.dispose();
        }
        usdIcon = null;
        if (rcIcon != null) {
            rcIcon.dispose();
        }
        rcIcon = null;
        if (pcIcon != null) {
            pcIcon.dispose();
        }
        pcIcon = null;
        if (timeIcon != null) {
            timeIcon.dispose();
        }
        timeIcon = null;
        if (extraBitmap11 != null) {
            extraBitmap11.dispose();
        }
        extraBitmap11 = null;
        if (extraBitmap12 != null) {
            extraBitmap12.dispose();
        }
        extraBitmap12 = null;
        if (extraBitmap13 != null) {
            extraBitmap13.dispose();
        }
        extraBitmap13 = null;
        if (extraBitmap14 != null) {
            extraBitmap14.dispose();
        }
        extraBitmap14 = null;
        if (extraBitmap15 != null) {
            extraBitmap15.dispose();
        }
        extraBitmap15 = null;
        if (pauseScreenSkeleton != null) {
            pauseScreenSkeleton.dispose();
        }
        pauseScreenSkeleton = null;
        if (submitButton != null) {
            submitButton.dispose();
        }
        submitButton = null;
        if (submitPressedButton != null) {
            submitPressedButton.dispose();
        }
        submitPressedButton = null;
        if (rateUsBase != null) {
            rateUsBase.dispose();
        }
        rateUsBase = null;
        if (reviewFull != null) {
            reviewFull.dispose();
        }
        reviewFull = null;
        if (reviewEmpty != null) {
            reviewEmpty.dispose();
        }
        reviewEmpty = null;
        if (extraBitmap16 != null) {
            extraBitmap16.dispose();
        }
        extraBitmap16 = null;
        if (extraBitmap17 != null) {
            extraBitmap17.dispose();
        }
        extraBitmap17 = null;
        if (extraBitmap18 != null) {
            extraBitmap18.dispose();
        }
        extraBitmap18 = null;
        if (extraBitmap19 != null) {
            extraBitmap19.dispose();
        }
        extraBitmap19 = null;
        if (extraBitmap20 != null) {
            extraBitmap20.dispose();
        }
        extraBitmap20 = null;
        if (redTickBitmap != null) {
            redTickBitmap.dispose();
        }
        redTickBitmap = null;
        if (fontCrossBitmap != null) {
            fontCrossBitmap.dispose();
        }
        fontCrossBitmap = null;
        if (tickMarkBitmap != null) {
            tickMarkBitmap.dispose();
        }
        tickMarkBitmap = null;
        if (extraBitmap21 != null) {
            extraBitmap21.dispose();
        }
        extraBitmap21 = null;
        if (extraBitmap22 != null) {
            extraBitmap22.dispose();
        }
        extraBitmap22 = null;
        if (extraBitmap23 != null) {
            extraBitmap23.dispose();
        }
        extraBitmap23 = null;
        if (extraBitmap24 != null) {
            extraBitmap24.dispose();
        }
        extraBitmap24 = null;
        if (droneBulletBitmap != null) {
            droneBulletBitmap.dispose();
        }
        droneBulletBitmap = null;
        if (noAdsBitmap != null) {
            noAdsBitmap.dispose();
        }
        noAdsBitmap = null;
        if (extraBitmap25 != null) {
            extraBitmap25.dispose();
        }
        extraBitmap25 = null;
        if (extraBitmap26 != null) {
            extraBitmap26.dispose();
        }
        extraBitmap26 = null;
        if (extraBitmap27 != null) {
            extraBitmap27.dispose();
        }
        extraBitmap27 = null;
        if (extraBitmap28 != null) {
            extraBitmap28.dispose();
        }
        extraBitmap28 = null;
        if (extraBitmap29 != null) {
            extraBitmap29.dispose();
        }
        extraBitmap29 = null;
        if (extraBitmap30 != null) {
            extraBitmap30.dispose();
        }
        extraBitmap30 = null;
        if (extraBitmap31 != null) {
            extraBitmap31.dispose();
        }
        extraBitmap31 = null;
        if (extraBitmap32 != null) {
            extraBitmap32.dispose();
        }
        extraBitmap32 = null;
        if (extraBitmap33 != null) {
            extraBitmap33.dispose();
        }
        extraBitmap33 = null;
        if (healthBarBitmap != null) {
            healthBarBitmap.dispose();
        }
        healthBarBitmap = null;
        if (extraBitmap34 != null) {
            extraBitmap34.dispose();
        }
        extraBitmap34 = null;
        if (extraBitmap35 != null) {
            extraBitmap35.dispose();
        }
        extraBitmap35 = null;
        if (extraBitmap36 != null) {
            extraBitmap36.dispose();
        }
        extraBitmap36 = null;
        if (extraBitmap39 != null) {
            extraBitmap39.dispose();
        }
        extraBitmap39 = null;
        if (extraBitmap37 != null) {
            extraBitmap37.dispose();
        }
        extraBitmap37 = null;
        if (extraBitmap38 != null) {
            extraBitmap38.dispose();
        }
        extraBitmap38 = null;
        if (levelClearSkeleton != null) {
            levelClearSkeleton.dispose();
        }
        levelClearSkeleton = null;
        if (metaloopSkeleton != null) {
            metaloopSkeleton.dispose();
        }
        metaloopSkeleton = null;
        if (victoryStarSkeleton != null) {
            victoryStarSkeleton.dispose();
        }
        victoryStarSkeleton = null;
        // Lasers are FrameAnimations, so they are released with deallocate. The anticipation
        // bitmaps below use dispose.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                laserAnimations.get((String) keys[i]).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        if (laserAnticipations != null) {
            Object[] keys = laserAnticipations.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                laserAnticipations.get((String) keys[i]).dispose();
            }
            laserAnticipations.clear();
            laserAnticipations = null;
        }
    }

    /**
     * Nulls references so the null-guarded loaders create fresh objects. palletteSkeleton is the
     * only resource disposed here. Most scale floats return to 0, so loadScales has to run again
     * before loaders that use those fields, or those skeletons are built at scale 0. configMap,
     * vfxScale, vfxScaleGUI, hudScale and watchScale are left unchanged.
     */
    public static void resetStatics() {
        textIcon = null;
        boardWinIconSkeleton = null;
        loadingSkeleton = null;
        lockIcon = null;
        backgroundBitmap = null;
        bigFlags = null;
        chatIcon = null;
        rankIcon = null;
        smallFlags = null;
        coinPanel = null;
        avatarFillCover = null;
        emojiSkeleton = null;
        themeCardSkeleton = null;
        diceCardSkeleton = null;
        templateMessageSkeleton = null;
        avatarFill = null;
        giftIcon = null;
        extraSkeleton7 = null;
        trailFrames = null;
        trailArmFrames = null;
        // A skeleton reference held by IAPGUIButtonScrollable is cleared here too.
        IAPGUIButtonScrollable.sharedSkeleton = null;
        noAdsBitmap = null;
        numberPool = null;
        skeletonsByName = null;
        containerUpgradeSkeleton = null;
        burstConfettiFrames1 = null;
        // Unlike the other fields in this method, this skeleton is disposed before being nulled.
        if (palletteSkeleton != null) {
            palletteSkeleton.dispose();
        }
        palletteSkeleton = null;
        burstConfettiFrames2 = null;
        burstConfettiFrames3 = null;
        customerFillBitmap = null;
        customerBgBitmap = null;
        bgRedTimer = null;
        tableFormationSkeleton = null;
        ringRedTimer = null;
        fgRedTimer = null;
        bgGreenTimer = null;
        ringGreenTimer = null;
        fgGreenTimer = null;
        extraFrames = null;
        redTickBitmap = null;
        tutorialHandSkeleton = null;
        comboTextSkeleton = null;
        extraSkeleton2 = null;
        levelClearVfxSkeleton = null;
        extraSkeleton3 = null;
        truckScale = 0;
        waveCompleteScale = 0;
        playerSkeleton = null;
        playerGuiSkeleton = null;
        chefGuiSkeleton = null;
        extraSkeleton4 = null;
        assistantSkeleton = null;
        extraSkeleton11 = null;
        extraSkeleton12 = null;
        extraBitmap14 = null;
        extraBitmap15 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        // Restores the initializer value, so loadLevelSelectAssets builds at scale 1 again.
        viewLevelSelectScale = 1;
        extraSkeleton1 = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        extraSkeleton6 = null;
        bulletsScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        extraSkeleton9 = null;
        extraSkeleton8 = null;
        directionSkeleton = null;
        extraBitmap1 = null;
        extraBitmap2 = null;
        extraBitmap3 = null;
        extraBitmap4 = null;
        extraBitmap5 = null;
        extraBitmap6 = null;
        bubblesBitmap = null;
        extraBitmap7 = null;
        extraBitmap8 = null;
        extraBitmap9 = null;
        viewLevelSelectSkeleton = null;
        extraBitmap10 = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        extraBitmap11 = null;
        extraBitmap12 = null;
        extraBitmap13 = null;
        // Resets BloodSplatter's state along with the cached references.
        BloodSplatter.reset();
        viewLevelSelectScale = 1;
        extraSkeleton1 = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        extraSkeleton6 = null;
        bulletsScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        waveCompleteScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        tableSkeleton = null;
        chairSkeleton = null;
        extraSkeleton9 = null;
        extraSkeleton8 = null;
        directionSkeleton = null;
        extraBitmap1 = null;
        extraBitmap2 = null;
        extraBitmap3 = null;
        extraBitmap4 = null;
        extraBitmap5 = null;
        extraBitmap6 = null;
        bubblesBitmap = null;
        extraBitmap7 = null;
        extraBitmap8 = null;
        extraBitmap9 = null;
        viewLevelSelectSkeleton = null;
        extraBitmap10 = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        extraBitmap11 = null;
        extraBitmap12 = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        extraBitmap13 = null;
        extraBitmap14 = null;
        extraBitmap15 = null;
        pauseScreenSkeleton = null;
    }

}
