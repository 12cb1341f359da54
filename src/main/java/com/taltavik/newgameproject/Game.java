/*
 * Keeps game-wide static state and routes views and ads. startGame creates the single Game
 * instance that receives remote-config, purchase and ad callbacks, then loads fonts, core systems
 * and matchmaking data; initManagers loads profile, shop and carrom data and decides whether
 * interstitials run. Views are built by numeric id in createViewById. changeViewWithHistory
 * records history and hands the id to the current view, while switchViewWithAds tears the old view
 * down and either builds the new one at once or parks the id in pendingViewId while an
 * interstitial shows. When an ad closes, onReturnFromAdEvent builds the parked view or resumes a
 * carrom match through pendingAdAction, and rewarded results reach the stored adEventListener.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PostNotificationRuntimePermissionManager;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.carrom.CarromAIProfilesInfo;
import com.taltavik.newgameproject.carrom.CarromDirector;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.CarromLocation;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.carrom.ViewCarromGamePlay;
import com.taltavik.newgameproject.carrom.ViewCarromLocationSelect;
import com.taltavik.newgameproject.carrom.ViewCarromLuckyBox;
import com.taltavik.newgameproject.carrom.ViewCarromMenu;
import com.taltavik.newgameproject.ludo.AIMessageProfileManager;
import com.taltavik.newgameproject.ludo.LuckProfileManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.newgameproject.matchmaking.SnakesAndLadderMatchMakingLogic;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Holds game-wide static state. The single instance, created in startGame, receives ad,
 * remote-config and IAP callbacks.
 */
public class Game implements AdManagerEvents, RemoteConfigListener, MessageListener {
    /**
     * Cleared by initCoreSystems; this class only ever clears it.
     */
    public static boolean resourcesReady = false;
    public static boolean isPaused = false;
    public static boolean isControl = false;
    public static float FADE_SPEED = 0.2f;
    public static float MAX_DISTANCE = 10000.0f;
    public static float PPM = 100.0f;
    public static float TIME_SCALE = 1.0f;
    public static boolean isDebugMode = false;
    public static boolean isTestBuild = false;
    public static boolean isSplashShown = false;
    public static GameView lastView;
    public static int timeLimit = 45;
    public static int maxCount = 50;
    public static GameFont smallFont = null;
    public static boolean isDebugLevelSelect = false;
    /**
     * Levels above the highest unlocked one can't be opened from level select while this is set.
     */
    public static boolean levelLockEnabled = true;
    /**
     * Set once initManagers has loaded the shop information.
     */
    public static boolean informationCenterInitialized = false;
    public static GameFont mediumFont = null;
    public static GameFont largeFont = null;
    public static GameFont titleFont = null;
    public static GameFont subtitleFont = null;
    public static GameFont captionFont = null;
    public static GameFont scoreFont = null;
    public static GameFont buttonFont = null;
    public static GameFont carromBlackFont = null;
    public static GameFont carromGoldenFont = null;
    public static GameFont carromGreenFont = null;
    public static GameFont carromHudFont = null;
    public static GameFont carromLevelSelectFont = null;
    public static GameFont carromLuckyBoxFont = null;
    public static GameFont carromOrangeFont = null;
    public static GameFont carromPurpleFont = null;
    public static GameFont carromRedFont = null;
    public static GameFont carromWhiteFont = null;
    public static GameFont carromYellowFont = null;
    public static boolean pendingReset = false;
    /**
     * RAM size in gigabytes at or below which isLowMemory reports a low-memory device;
     * onRemoteConfigStateChanged overwrites it from LOW_END_DEVICE_RAM_THRESHOLD when that value
     * parses as a float.
     */
    public static float lowRamThresholdGb = 2.5f;
    public static boolean showAdsOnStart = true;
    public static int maxRetries = 2;

    public static String defaultMatchConfig = "10-any";
    /**
     * Set by onRewardedVideoCompleted and cleared by onReturnFromAdEvent, so the sound played
     * there follows only a rewarded video that finished.
     */
    public boolean adWasShown = false;
    public static int metaLoopTime = 0;
    public static String lastMessage = null;
    /**
     * Created by initCoreSystems as a fixed pool of two threads; null until then.
     */
    public static ExecutorService threadPool;

    public static int frameLimit = 20;

    /**
     * Created in startGame; showRewardedAd calls its callbacks directly on desktop, so rewarded
     * ads need startGame to have run first.
     */
    public static Game instance;
    public static int sessionCounter = 0;
    public static boolean wasResumed = false;

    /**
     * Reset to -1 when a video is skipped or an ad download fails; this class sets no other value.
     */
    public static int adResultCode = -1;

    /**
     * View id parked by switchViewWithAds before any ad decision; onReturnFromAdEvent builds it
     * when no carrom action is pending. Starts at -1.
     */
    public static int pendingViewId = -1;
    /**
     * Computed in initManagers from the remove-ads purchase, noAdsForSession, isPremiumUser and
     * adsAvailable, and set by onRemoveAdsPurchased; every interstitial branch in
     * switchViewWithAds checks it.
     */
    public static boolean adsDisabled = false;
    public static boolean remoteConfigFetched = false;
    /**
     * Set in startGame for premium users; it makes showRewardedAd return at once without calling
     * the listener, and forces adsDisabled in initManagers.
     */
    public static boolean noAdsForSession = false;
    /**
     * hasInternetConnection returns this flag instead of a real check when running on desktop.
     */
    public static boolean hasDesktopInternet = true; // For desktop testing
    /**
     * Premium users get shop view 519 for shop ids 515, 517 and 518, and no ads for the session.
     */
    public static boolean isPremiumUser;
    public static boolean isNetworkReady;

    /**
     * Holds the transition flag of the latest changeViewWithHistory call.
     */
    public static boolean showTransition = true;
    public static float uiScale = 1.0f;

    public static int maxRewardCount = 4;
    public static JSONObject remoteConfigJson = null;
    public static int maxHistorySize = 10;
    public static boolean adsAvailable = true;
    /**
     * isAdThresholdMet compares carrom wins plus losses against this count.
     */
    public static int minSessionsForAd = 5;
    /**
     * Listener of the rewarded ad in progress; set by showRewardedAd and cleared by
     * onReturnFromAdEvent, onRewardedAdClosed and initCoreSystems, so callbacks reach only the
     * most recent caller.
     */
    public static AdEventListener adEventListener;
    public static boolean isDebugOverlay = false;
    public static boolean isRated = false;
    /**
     * Filled from storage by loadCarromSessionCount during startGame.
     */
    public static int carromSessionCount = 0;
    public static boolean isFirstSession = false;

    /**
     * Example: a device reporting 2 GB with the default threshold 2.5 is low memory; one reporting
     * 3 GB is not. Equal values count as low.
     */
    public static boolean isLowMemory() {
        return GameGDX.instance.deviceHelper.getDeviceRamGb() <= lowRamThresholdGb;
    }

    /**
     * Always requests a transition; music and history handling live in changeViewWithHistory.
     */
    public static void changeView(int viewId) {
        changeViewWithHistory(viewId, true);

    }

    public static void changeViewWithHistory(int viewId, boolean transition) {
        // Clears the no-internet screen flag on every view change.
        ScreenNoInternet.isShowingNoInternet = false;

        // Entering carrom gameplay stops the menu music unless coming from location select
        if (transition && viewId == 534) {
            // Coming from location select (536) keeps the music playing; any other source view, or
            // none (id -1 from getCurrentViewId), stops and frees it.
            if (getCurrentViewId() != 536) {
                MusicManager.stopMusic();
                MusicManager.deallocate();
            }
        }

        showTransition = transition;
        // History records the pair of source and target ids before the switch; currentView must
        // not be null here because its viewId is read directly.
        StackOfViewsEntered.push(GameManager.currentView.viewId, viewId);
        // The current view itself carries out the switch to the new id.
        GameManager.currentView.switchTo(viewId);

    }

    /**
     * Builds the view for an id and installs it as GameManager.currentView; currentViewId is set
     * even for an unknown id, in which case currentView is left as it was.
     */
    public static void createViewById(int viewId) {

        // Every id except carrom gameplay (534) resets the level-based carrom counters, so only a
        // gameplay entry keeps them.
        if (viewId != 534) {
            resetCarromState();
        }

        GameManager.currentViewId = viewId;
        switch (viewId) {

            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;

            case 999:
                GameManager.currentView = new ViewDownloader();
                break;

            case 540:
                GameManager.currentView = new ViewTitle();
                break;

            case 502:
                GameManager.currentView = new ViewCredits();
                break;

            case 9999:
                GameManager.currentView = new ViewTest();
                break;

            case 508:
                GameManager.currentView = new LudoMenuView();
                break;
            case 500:
                // Ludo gameplay reuses its static instance when one exists, so the same object
                // returns instead of a new one.
                if (LudoGamePlayView.instance != null) {
                    GameManager.currentView = LudoGamePlayView.instance;
                } else {
                    GameManager.currentView = new LudoGamePlayView();
                }
                break;

            case 524:
                GameManager.currentView = new ViewGunTry();
                break;
            case 526:
            case 527:
            case 528:
            case 529:
                // The four crate ids share one view class, which receives the id to tell them
                // apart.
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 514:
                // The static flag is set before construction so the new survival view is built as
                // a new game.
                ViewSurvival.isNewGame = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 531:
                GameManager.currentView = new ViewLeaderBoard();
                break;
            case 532:
                GameManager.currentView = new ViewMetaLoop();
                break;
            case 533:
                // Reuse the existing snakes and ladders view if there is one.
                if (SnakesAndLaddersGamePlayView.instance != null) {
                    GameManager.currentView = SnakesAndLaddersGamePlayView.instance;
                } else {
                    GameManager.currentView = new SnakesAndLaddersGamePlayView();
                }
                break;
            //carrom
            case 536:
                GameManager.currentView = new ViewCarromLocationSelect();
                break;
            case 534:
                GameManager.currentView = new ViewCarromGamePlay();
                break;

            case 535:
                GameManager.currentView = new ViewCarromMenu();
                break;
            case 537:
                GameManager.currentView = new ViewCarromLuckyBox();
                break;


            case 505:

                if (Game.isDebugLevelSelect)
                    GameManager.currentView = new ViewLevelSelectDebug();
                else
                    GameManager.currentView = new ViewLevelSelect();
                break;
            case 516:
                GameManager.currentView = new ViewSplashBlocking();
                break;
            case 506:

                // Without a current level, the story id falls back to level select.
                if (LevelInfo.getCurrentLevel() == null)
                    GameManager.currentView = new ViewLevelSelect();
                else
                    GameManager.currentView = ViewStory.getInstance();
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            // Main Shop

            case 515:
            case 517:
            case 518:
                // Premium users always get shop 519 here: id 517 with isPremiumUser builds
                // ViewShop(519), without it ViewShop(517).
                if (isPremiumUser) {
                    GameManager.currentView = new ViewShop(519);
                } else {
                    GameManager.currentView = new ViewShop(viewId);
                }


                break;
            case 519:
                GameManager.currentView = new ViewShop(viewId);
                break;

            // Unknown ids build nothing.
            default:
                break;
        }
    }

    /**
     * Tears down the current view, then either builds the next one at once or shows an
     * interstitial and leaves the build to onReturnFromAdEvent via pendingViewId. Teardown order:
     * currentView set to null, onLeave, static deallocation (errors printed and ignored), the
     * view's own deallocate, then sound disposal.
     */
    public static void switchViewWithAds(final int viewId) {
        GameView oldView = GameManager.currentView;
        // currentView stays null until a view is built, so callbacks such as onAdDownloadEvent
        // skip the view meanwhile and getCurrentViewId returns -1.
        GameManager.currentView = null;
        oldView.onLeave();
        try {
            DeallocateStatic.deallocateAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        oldView.deallocate();
        SoundManager.disposeSounds();

        // Parked before the ad decision so the ad return callback can build it later.
        Game.pendingViewId = viewId;


        // Players below the finished-game threshold never see an interstitial here.
        if (!isAdThresholdMet()) {
            System.out.println("<<AdFlow>> threshold not met");
            createViewById(viewId);
            return;
        }

        // Leaving carrom gameplay for the carrom menu (535) or location select (536): the start
        // spot is preferred, then middle; per the log lines, showAdForSpot displays a spot and
        // showAd starts loading the next. With neither loaded the view is built now.
        if (oldView instanceof ViewCarromGamePlay && (viewId == 535 || viewId == 536)) {
            System.out.println("<<AdFlow>> Will start Download...Going to menu");
            if (!adsDisabled && AdManager.isAdLoaded("start")) {
                System.out.println("<<AdFlow>> Going to menu >> Show Start Ad...Download Middle");
                middleAdPending = true;
                AdManager.showAdForSpot("start");
                AdManager.showAd("middle");
            } else if (!adsDisabled && AdManager.isAdLoaded("middle")) {
                middleAdPending = true;
                System.out.println("<<AdFlow>> Going to menu >>  Show middle since start not downloaded and middle is");
                AdManager.showAdForSpot("middle");
                AdManager.showAd("middle");
            } else {
                System.out.println("<<AdFlow>> Going to menu >>  No ad available...");

                createViewById(viewId);

            }
            // Returning without building means that, whenever an ad was shown, the view is built
            // later by onReturnFromAdEvent.
            return;
        }

        // Entering carrom gameplay (534) uses the same start-then-middle preference, and
        // skipNextAd bypasses both ad branches.
        if (viewId == 534) {

            if (!adsDisabled && AdManager.isAdLoaded("start") && !skipNextAd) {
                AdManager.showAdForSpot("start");
                AdManager.showAd("middle");
                AdManager.showAd("end");
                System.out.println("<<AdFlow>> Going to gameplay >>  show ad start download middle and end...");
            } else if (!adsDisabled && AdManager.isAdLoaded("middle") && !skipNextAd) {
                AdManager.showAdForSpot("middle");

                AdManager.showAd("start");
                System.out.println("<<AdFlow>> Going to gameplay >>  show ad start download middle and end...");
            } else if (!adsDisabled && !AdManager.isAdDownloading("start") && !AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")) {
                System.out.println("<<AdFlow>> Going to gameplay >>  no ad available download middle...");
                AdManager.showAd("middle");
                createViewById(viewId);
            } else {
                System.out.println("<<AdFlow>> Going to gameplay >>  no ad available");
                createViewById(viewId);
            }
            // skipNextAd covers a single gameplay entry only.
            skipNextAd = false;
            return;
        }

        // Every other target is built directly, with no ad.
        createViewById(viewId);
    }


    /**
     * Set when leaving carrom gameplay shows an interstitial; this class only writes it.
     */
    public static boolean middleAdPending = false;

    /**
     * Requests video1 only when neither rewarded spot is loaded, so one request covers the pair.
     */
    public static void preloadVideoAd() {
        if (!AdManager.isAdLoaded("video1") && !AdManager.isAdLoaded("video2")) {
            AdManager.showAd("video1");
        }
    }

    /**
     * Counts finished carrom games: with minSessionsForAd 5, three wins and one loss give 4, below
     * the threshold, so no interstitial; a fifth game reaches it. If reading the counts throws,
     * the threshold counts as met.
     */
    public static boolean isAdThresholdMet() {

        try {
            if (PlayerDataCarromGame.getWins() + PlayerDataCarromGame.getLosses() >= minSessionsForAd) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;

    }


    /**
     * Returns -1 when no view is installed, such as between switchViewWithAds and the build of the
     * next view.
     */
    public static int getCurrentViewId() {
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            return currentView.viewId;
        }
        return -1;
    }

    /**
     * Resets loading state and ad flags and creates the two-thread pool; startGame calls it after
     * loading fonts.
     */
    public static void initCoreSystems() {

        resourcesReady = false;
        threadPool = Executors.newFixedThreadPool(2);
        InputToGameMapper.setEnabled(true);
        ItemBuilder.prepare();
        GuiViewAssetCacher.init();

        adIsShowing = false;
        adEventListener = null;
        uiScale = 1.0f;

    }

    /**
     * Loads platform, profile, shop, inventory, loot and carrom data, then decides whether
     * interstitials run. Init and postInit calls are interleaved: InformationCenter.postInit runs
     * after PlayerProfile.init, PlayerProfile.postInit after GunSlotAndEquip.init, and
     * informationCenterInitialized is set right after InformationCenter.init.
     */
    public static void initManagers() {

        skipNextAd = false;
        PlatformService.init();

        AchievementsStorageClass.init();
        PlayerRankInfo.init();

        IAPManager.init();
        InformationCenter.init();
        informationCenterInitialized = true;
        PlayerProfile.init();
        InformationCenter.postInit();
        GunSlotAndEquip.init();
        PlayerProfile.postInit();
        StoreConstants.init();
        PlayerInventory.init();

        // Clears view history, so back navigation starts empty after the managers load.
        StackOfViewsEntered.reset();

        GunSlotAndEquip.postInit();

        StaminaRecharger.loadRechargeState();

        SkillsTracker.init();
        CommonLootCrateBuilder.init();
        RareLootCrateBuilder.loadRechargeState();
        CollisionManager.init();

        // The current level is set to 1 before item and carrom data load.
        LevelInfo.setCurrentLevel(1);

        ItemBuilder.init();
        CarromAIProfilesInfo.loadProfiles();
        CarromLocation.loadLocations();
        CarromTaskInfo.loadTasks();
        // Ads start disabled after a remove-ads purchase; noAdsForSession, premium or unavailable
        // ads also disable them. Example: adsAvailable false with no purchase still gives
        // adsDisabled true and interstitials off.
        adsDisabled = IAPManager.isAdsRemoved();
        if (noAdsForSession || isPremiumUser || !adsAvailable) {
            adsDisabled = true;
        }

        if (adsDisabled == false && adsAvailable == true) {
            AdManager.enableInterstitialAds();
        } else {
            AdManager.disableInterstitialAds();
        }

        Debug.logWithLevel("disable Ads:" + adsDisabled, (short) 1);
        // With ads on, the start and nativeAd1 spots are requested right away.
        if (adsDisabled == false) {
            AdManager.showAd("start");
            AdManager.showAd("nativeAd1");
        }

        PlayerDataManager.init();


    }

    /**
     * Loads carrom player data first, then PvP settings, message, cost and luck profiles, and the
     * matchmaking tables for both game types; the loaders taking an argument get null.
     */
    public static void initMatchMaking() {

        PlayerDataCarromGame.loadPlayerData();
        PvpGameSettings.load();



        AIMessageProfileManager.load(null);

        GameModeCosts.load(null);

        LuckProfileManager.load(null);
        MatchMakingLogic.loadMatchMaking();
        MatchMakingEntryAmountLogic.loadEntryAmounts();
        SnakesAndLadderMatchMakingLogic.loadMatchMaking();


    }

    public static void loadCarromSessionCount() {
        // Reads the stored total as text; a missing key gives 0, while a stored value that is not
        // an integer throws NumberFormatException out of this method.
        carromSessionCount = Integer.parseInt(Storage.getString("total_sessions_of_carrom_played", "0"));
    }

    public static boolean hasInternetConnection() {
        // Desktop uses the hasDesktopInternet flag so offline behaviour can be tried there; other
        // platforms ask the utility.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return hasDesktopInternet;
        }
        return com.taltavik.riextensions.utilities.Utility.isInternetConnected();
    }


    /**
     * True if any of the three rewarded spots is loaded, although showRewardedAd only shows video1
     * or video2.
     */
    public static boolean isAnyVideoReady() {
        return AdManager.isAdLoaded("video1") || AdManager.isAdLoaded("video2") || AdManager.isAdLoaded("video3");
    }


    public static void sendTouchEvent(int actionAndId, float x, float y) {
        // Drops the touch when the profile disables touch input; otherwise passes the point and
        // the packed action and id to the platform.
        if (!PlayerProfile.touchInputEnabled) return;
        PlatformService.simulateTouch(x, y, actionAndId);
    }

    /**
     * Example: args "0.5", "200", "300" give id 500 and call sendTouchEvent(500, 200, 300); with
     * two args the last value repeats, giving (500, 200, 200). Fewer than two args throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void sendTouchFromStrings(String[] args) {
        float x = Float.parseFloat(args[0]);
        float y = Float.parseFloat(args[1]);

        int id = (int) (x * 1000);


        sendTouchEvent(id, y, ((args.length == 3) ? Float.parseFloat(args[2]) : y));
    }

    /**
     * Start-up sequence: offline wallet, launch bookkeeping, the Game instance as listener for
     * remote config, purchases and ads, fonts, core systems, matchmaking data and the first view;
     * initManagers is not called here.
     */
    public static void startGame() {
        OfflineLevelWallet.init();
        sessionCounter = 0;
        wasResumed = false;
        // Time since the previous start, read before lastStartTime is overwritten, and logged.
        long elapsed = PlatformService.currentTimeMillis() - GameGDX.lastStartTime;
        GameGDX.lastStartTime = PlatformService.currentTimeMillis();

        Debug.logInfo("[BLCHECK] startGame(): " + elapsed);

        // Desktop keeps its own launch count in storage; an unreadable value counts as 0, so the
        // next count becomes 1.
        if (PlatformService.isDesktop()) {
            int val = 0;
            try {
                val = Integer.parseInt(Storage.getString("launchCountDes", "0"));
            } catch (Exception e) {
                com.taltavik.riextensions.utilities.Debug.logError("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
                e.printStackTrace();
            }
            ExtensionManager.launchCount = val + 1;
            Storage.putString("launchCountDes", "" + ExtensionManager.launchCount);
        }
        loadCarromSessionCount();
        // Offline mode is decided once, from the connection at start.
        isOfflineMode = !hasInternetConnection();

        instance = new Game();
        RemoteConfigManager.setListener(instance);

        IAP.setListener(instance);
        // Premium users blank the font static text and get no ads for the session; initManagers
        // reads noAdsForSession, so this has to happen before it.
        if (isPremiumUser) {
            GameFont.staticText = "";
            noAdsForSession = true;
        }

        ListsToDisposeLists.enabled = false;
        Selector.init();
        if (!adsAvailable) {
            Debug.initialize();
        }

        // Fonts load before the core systems and the start view.
        Game.loadFonts();

        Debug.versionCode = 231;

        initCoreSystems();
        initMatchMaking();
        GameManager.currentView = GameStart.createStartView();
        // The ad listener is registered only after the start view exists, then a video1 download
        // is requested.
        AdManager.setListener(instance);
        AdManager.showAd("video1");
        if (!PlatformService.isDesktop()) {
            // A crash time left in storage under anrCrashed is reported once: the key is removed
            // before the analytics event is sent.
            String time = Storage.getString("anrCrashed", "na");
            if (!time.equals("na")) {
                Storage.remove("anrCrashed");
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("crash_time", time);
                AnalyticsManager.logEventDefault("anrCrashConfirmedFromStorage", params, false);
            }
        }
    }

    public static void handleMessage(String message) {
    }

    public static boolean adIsShowing;

    /**
     * Loads each font from its asset folder; the first IOException stops the sequence, and fields
     * not yet reached keep their previous values, null on the first load.
     */
    public static void loadFonts() {
        try {
            userLevelFont = new GameFont("fonts/ludo/userLevelFont/fonts");
            ludoGreenFont = new GameFont("fonts/ludo/greenFont/fonts");
            ludoRedFont = new GameFont("fonts/ludo/redFont/fonts");

            carromBlackFont = new GameFont("fonts/carrom/blackFont/fonts");
            carromGoldenFont = new GameFont("fonts/carrom/goldenFont/fonts");
            GameFont font = new GameFont("fonts/carrom/greenFont/fonts");
            // The green carrom font is drawn at a third of its loaded scale, for example 1.5
            // becomes 0.5.
            font.scale /= 3;
            carromGreenFont = font;
            carromHudFont = new GameFont("fonts/carrom/hudFont/fonts");
            carromLevelSelectFont = new GameFont("fonts/carrom/levelSelect/fonts");
            carromLuckyBoxFont = new GameFont("fonts/carrom/luckyBox_font/fonts");
            carromOrangeFont = new GameFont("fonts/carrom/orangeFont/fonts");
            carromPurpleFont = new GameFont("fonts/carrom/purpleFont/fonts");
            carromRedFont = new GameFont("fonts/carrom/redFont/fonts");
            carromWhiteFont = new GameFont("fonts/carrom/whiteFont/fonts");
            carromYellowFont = new GameFont("fonts/carrom/yellowFont/fonts");
            // The general-purpose fonts share the loaded carrom fonts.
            smallFont = carromWhiteFont;
            // The aliases hold the same object, so changing scale on smallFont also changes
            // mediumFont and every other alias of carromWhiteFont.
            mediumFont = carromWhiteFont;
            largeFont = carromWhiteFont;
            titleFont = carromYellowFont;
            subtitleFont = carromWhiteFont;
            captionFont = carromWhiteFont;
            scoreFont = carromHudFont;
            buttonFont = carromWhiteFont;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void playClickSound() {
        SoundManager.setSoundLooping(157, false);
    }

    /**
     * Persists the purchase in storage, stops interstitials and hides the promo view if one
     * exists; adsDisabled then blocks the ad branches of switchViewWithAds for the rest of the
     * session.
     */
    public static void onRemoveAdsPurchased() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableInterstitialAds();
        adsDisabled = true;
        PromoAdView promoAdView = PromoAdView.instance;
        if (promoAdView != null) {
            promoAdView.hidePromo();
        }
    }

    /**
     * Called by createViewById for every view except carrom gameplay; -1 means no level is
     * recorded.
     */
    public static void resetCarromState() {
        CarromDirectorLevelBased.lastLevelIndex = -1;
        CarromDirectorLevelBased.attemptCount = 0;
    }

    /**
     * The platformer template's game-wide step of its gameplay load (ScreenLoading).
     */
    public static void initialize() {
        // What the template set up here is told nowhere in this program.
    }


    /**
     * Same as showRewardedAd with no listener, so no caller receives the result.
     */
    public static void showRewardedAdNoListener(String reward, String place) {
        showRewardedAd(reward, null, place);
    }

    /**
     * A rewarded ad was closed: its listener is let go and no ad counts as showing.
     */
    public static void onRewardedAdClosed() {
        adEventListener = null;
        adIsShowing = false;
    }

    public static JSONObject offlineConfig = null;
    public static GameFont userLevelFont;
    public static GameFont ludoGreenFont;
    public static GameFont ludoRedFont;

    /**
     * Stores the listener, then picks a path: no ads for the session returns with no callback,
     * desktop grants the reward at once, no internet reports failure, and otherwise analytics are
     * logged and a loaded video is shown.
     */
    public static void showRewardedAd(String reward, AdEventListener listener, String place) {
        if (noAdsForSession) {
            return;
        }
        adEventListener = listener;
        // Desktop builds grant the reward directly
        if (PlatformService.isDesktop()) {
            // The listener gets onAdRewarded and then onAdClosed, and the return callback also
            // runs its view or carrom-action step.
            instance.onRewardedVideoCompleted();
            instance.onReturnFromAdEvent();
            return;
        }

        // Offline, the listener gets onAdFailed and a message is shown.
        if (!hasInternetConnection()) {
            if (adEventListener != null)
                adEventListener.onAdFailed();
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection", "Please Connect to Internet");
            return;
        }

        // Analytics errors are printed and ignored so the ad still shows.
        try {


            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("place", "" + place);
            String levelId = "NA", baseGameMode = "NA";
            if (GameManager.currentView instanceof ViewCarromGamePlay) {
                levelId = "NA";


                ViewCarromGamePlay viewCarromGamePlay = (ViewCarromGamePlay) GameManager.currentView;
                baseGameMode = viewCarromGamePlay.getModeName();
                // Only the level-based director adds a level id; the mode name comes from the
                // gameplay view.
                if (viewCarromGamePlay.director instanceof CarromDirectorLevelBased) {

                    levelId = LevelInfo.getCurrentLevel().getLevelId();
                }
            }

            if (levelId != null && !levelId.equals("NA")) {
                dictionary.put("level", levelId);
            }

            if (baseGameMode != null && !baseGameMode.equals("NA")) {
                dictionary.put("baseGameMode", baseGameMode);
            }

            AnalyticsManager.logEventDefault("rewarded_ad", dictionary, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two video spots alternate: showing video1 requests video2 and showing video2
        // requests video1. With neither loaded, video1 is requested, a message shown and the
        // listener told the ad failed.
        if (AdManager.isAdLoaded("video1")) {
            Debug.log("//**  Showing video1 for reward = " + reward);
            AdManager.showAdForSpot("video1");
            AdManager.showAd("video2");
        } else if (AdManager.isAdLoaded("video2")) {
            Debug.log("//** Showing video2");
            AdManager.showAdForSpot("video2");
            AdManager.showAd("video1");
        } else {
            Debug.log("NO VIDEO DOWNLOAD");
            AdManager.showAd("video1");
            PlatformService.showMessage("No Video", "Sorry No Video Available Try After Sometime.");
            if (adEventListener != null) {
                adEventListener.onAdFailed();
            }
        }
    }

    @Override
    public void onAdNetworkEvent(String poolName, String networkName) {
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (adEventListener != null) {
            adEventListener.onAdRewarded();
        }
        adWasShown = true;

    }

    @Override
    public void onReturnFromAdEvent() {
        if (adEventListener != null) {
            adEventListener.onAdClosed();
        }
        adEventListener = null;

        GameGDX.instance.deviceHelper.restoreAfterAd();

        if (adWasShown) {
            SoundManager.setSoundLooping(153, false);
            adWasShown = false;
        }

        Debug.logWithLevel("onReturnFromAdEvent ", (short) 1);
        adIsShowing = false;
        // A carrom match that showed an interstitial at its end goes on with the screen it left
        // as pendingAdAction; otherwise the view waiting behind the ad is built.
        if (pendingAdAction != 0) {
            // Copied into a final local before clearing, because the posted runnable runs later.
            final int action = pendingAdAction;
            pendingAdAction = 0;
            GameGDX.postRunnable(() -> CarromDirector.onAdFlowReturned(action));
        } else {
            // With no carrom action pending, the view parked by switchViewWithAds is built.
            ChangeViewOnThread.changeView(Game.pendingViewId);
        }
    }

    @Override
    public void onAdShown() {
        adIsShowing = true;
        Debug.logWithLevel("onadshown", (short) 1);
    }

    @Override
    public void onAdCancelled() {
    }

    @Override
    public void onVideoSkipped() {
        Debug.log("//** User Skipped Video");
        adResultCode = -1;
    }

    @Override
    public void onAdDownloadEvent(String action) {
        Debug.log("onAdDownloadEvent(" + action + ")");
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloaded(action);
        }
        if (action.equals("start")) {
            GameManager.isIapReady = false;
        } else if (action.equals("middle")) {
            GameManager.isLoading = false;
        }
    }

    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state) {

        try {
            OfflineLevelWallet.refresh(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String condition = RemoteConfigManager.getString2("postNotificationPermissionCondition", null);
            PostNotificationRuntimePermissionManager.setCondition(condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Remote Config Fetch Success ");
        remoteConfigFetched = true;
        try {
            // A value that does not parse as a float leaves the previous threshold in place.
            lowRamThresholdGb = Float.parseFloat(RemoteConfigManager.getStringOrEmpty("LOW_END_DEVICE_RAM_THRESHOLD"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so every other
            // value sets false.
            showPlayerId = Boolean.parseBoolean(RemoteConfigManager.getStringOrEmpty("showPlayerID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tutorialFlowOnline = Boolean.parseBoolean(RemoteConfigManager.getStringOrEmpty("tutorialFlowOnline"));
            // challengeEnabled changes only when a non-empty value is present and otherwise keeps
            // its default of true.
            String challenge = RemoteConfigManager.getStringOrEmpty("challengeEnabled");
            if (challenge != null && !challenge.equals("")) {
                challengeEnabled = Boolean.parseBoolean(challenge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Starts true; remote config replaces it with the parse of showPlayerID.
     */
    public static boolean showPlayerId = true;

    /**
     * Code of what follows the interstitial shown at the end of a carrom match (0 = none); set by
     * the carrom directors just before the ad is shown.
     */
    public static int pendingAdAction = 0;
    /**
     * Remote config "tutorialFlowOnline": after the first skill-shot level's tutorial win, true
     * goes on to an online-style first match, false to a match against the computer.
     */
    public static boolean tutorialFlowOnline = false;
    /**
     * Remote config "challengeEnabled": whether location select shows the challenge bar.
     */
    public static boolean challengeEnabled = true;
    /**
     * True when the game started without an internet connection.
     */
    public static boolean isOfflineMode = false;

    public static boolean isTutorialFlow() {
        return tutorialFlowOnline;
    }

    public static boolean isChallengeEnabled() {
        return challengeEnabled;
    }

    @Override
    public void onAdDownloadFailed(String action) {
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloadFailed(action);
        }

        Debug.log("onAdDownloadFailed(" + action + ")");
        adResultCode = -1;
        if (action.equals("start")) {
            GameManager.isIapReady = true;
        } else if (action.equals("middle")) {
            GameManager.isLoading = true;

        }

    }

    /**
     * When true, the next switch to carrom gameplay skips both interstitial branches;
     * switchViewWithAds clears it after that decision and initManagers resets it.
     */
    public static boolean skipNextAd = false;
}
