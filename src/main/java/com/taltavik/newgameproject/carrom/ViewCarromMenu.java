/*
 * Runs the carrom main menu. The constructor loads configs, wallet balances, sounds and skeletons,
 * then builds three tab screens that slide sideways and a stack of overlay screens, and decides
 * whether to open the rank-up and welcome-back screens right away. Each frame, update advances the
 * top stacked screen, the slide offsets of the tab screens, the three skeletons and the coin
 * effects. paint draws these in a fixed layer order. Touch input goes to the top stacked screen
 * first, then to the game mode popup, then to the rate-me popup, and only after that to the
 * settings panel, HUD, tab bar and tab screens. Lucky shot timing is held in static fields that
 * startLuckyShotTimer and checkLuckyShotTimer share, backed by a stored start timestamp.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GUICoins;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.ludoGameScreens.RateMePopUp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenAvatarAndCountrySelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenEmojiPurchase;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPlayerStats;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPuckSelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.CarromMenuTabScreen;
import com.taltavik.newgameproject.screens.ScreenCarromRankUp;
import com.taltavik.newgameproject.screens.ScreenChooseGameMode;
import com.taltavik.newgameproject.screens.ScreenMenuLuckyBox;
import com.taltavik.newgameproject.screens.ScreenMenuLuckyShot;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own skeleton animations, its GUI buttons and the rate-me popup, so
 * all of those callbacks land in this class.
 */
public class ViewCarromMenu extends GameView implements AnimationEventListener, GUIObjectEventListener, RateMePopUp.RateMeListener {

    /**
     * Animation ids for mainSkeleton, the tab bar. Each one is played looping when its tab is
     * chosen.
     */
    public static final int idleState=PlatformService.stringToId("idle");
    public static final int selectEquipmentsState=PlatformService.stringToId("selectEquipements");
    public static final int selectHomeState=PlatformService.stringToId("selectHome");
    public static final int selectLuckyBoxState=PlatformService.stringToId("selectLuckyBox");
    public static final int selectLuckyShotsState=PlatformService.stringToId("selectLuckyShots");

    /**
     * Animation ids for topSkeleton and settingsSkeleton. idleState, idleAvatarState and
     * idlePanelState are all built from the name "idle".
     */
    public static final int idleAvatarState=PlatformService.stringToId("idle");
    public static final int settingPressState=PlatformService.stringToId("settingPress");
    public static final int enterState=PlatformService.stringToId("enter");
    public static final int exitState=PlatformService.stringToId("exit");
    public static final int idlePanelState=PlatformService.stringToId("idle");
    public static final int soundOnState=PlatformService.stringToId("sound_on");
    public static final int musicOnState=PlatformService.stringToId("music_on");
    public static final int blankState=PlatformService.stringToId("blank");

    /**
     * Shared lucky shot state. luckyShotEndTime is in epoch milliseconds. A value of zero or less,
     * with luckyShotActive false, tells checkLuckyShotTimer to rebuild the end time from storage.
     */
    public static boolean luckyShotActive =false;
    public static long luckyShotEndTime;

    /**
     * Read only by applyOfferFlags in the constructor. If it is null, no offer button is disabled.
     */
    public static JSONObject offerConfig;
    /**
     * Last tab index passed to selectTab. Its distance to the next chosen tab sets tabSlideSpeed.
     */
    public float targetTab;
    /**
     * Stays false until the background connectivity thread started in the constructor sets it.
     * Until then the privacy button is neither painted nor clickable.
     */
    public boolean online;

    /**
     * When non-null, it is updated and painted after everything else, and a release inside it
     * consumes the touch before any other routing.
     */
    public GUIObject activeOverlay;
    /**
     * 0 is home, 1 lucky box, 2 lucky shots, 3 equipments. Tab screens occupy slots 0 to 2 and
     * slide toward offset slot minus selectedTab.
     */
    public int selectedTab;
    public float tabSlideSpeed=0.0f;

    /**
     * GUICoins effects added by addCoinEffect and dropped in update once shouldRemove returns
     * true.
     */
    public LinkedList coins;

    //Main Skeleton
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;

    //Open screens and menu tab screens
    public ArrayList activeScreens;
    /**
     * activeScreens is used as a stack: peek gets input and pop closes. menuScreens keeps slot
     * order, and checkLuckyShotTimer relies on index 2 being the lucky shot tab.
     */
    public ArrayList menuScreens;

    public Bitmap background;
    /**
     * Kept final because touch routing checks its popup state before the rate-me popup and the tab
     * screens.
     */
    public final ScreenChooseGameMode gameModeScreen;

    public ScreenCarromRankUp rankUpScreen;
    public ScreenPuckSelect puckSelectScreen;

    //Player profile screen
    public ScreenAvatarAndCountrySelect avatarScreen;
    public ScreenPlayerStats playerStatsScreen;


    //UI skeleton
    public SpineSkeleton topSkeleton;
    public CollisionSpine topCollision;

    /**
     * Bones read from topSkeleton. Each frame settingBone sets where settingsSkeleton goes, and
     * the other bones anchor the level and balance text.
     */
    public Bone levelBone;
    public Bone settingBone;

    public SpineSkeleton settingsSkeleton;
    public CollisionSpine settingsCollision;

    public Bone gemsBone;
    public Bone coinsBone;

    /**
     * While true, paint dims the screen and draws the popup, and presses and releases go to the
     * popup instead of the tabs. onRateMeDismissed clears it.
     */
    public boolean rateMeShown ;
    public RateMePopUp rateMePopUp;

    public Bone luckyShotTimerBone;

    public static ViewCarromMenu instance;
    public ScreenEmojiPurchase emojiScreen;
    public GUIObjectAnimated emojiButton;
    public GUIObjectAnimated puckButton;
    public ScreenWeclomeBackReward welcomeBackScreen;
    /**
     * Counts painted frames up to 10. Presses and releases are ignored until 10 frames have been
     * painted after the view is created.
     */
    public int frameCounter;

    /**
     * Holds the same coordinates used to create privacyButton.
     */
    public final Point position;
    public GUIObject privacyButton;

    public ViewCarromMenu(){
        ListsToDisposeLists.enabled = true;
        // This view is registered under id 535, the carrom menu. getMenuScreen(449) later finds
        // the game mode screen by its own id.
        viewId=535;
        name="ViewMenu";
        ViewCarromMenu.instance=this;
        AdManager.showAd("start");
        GUICoins.initialize();
        RemoteConfigReader.loadMiscValues();
        SoundManager.loadMinimalSounds();
        PlayerWallet.loadBalances();
        RemoteConfigReader.loadRanks();
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        BitmapCacher.loadCarromMenuSkeletons();
        LuckyShotRewards.loadRewards();
        PlayerDataCarromGame.loadGoldenShots();
        coins = new LinkedList();

        //Initialize MainSkeleton and Set Collision
        mainSkeleton=new SpineSkeleton(this,BitmapCacher.dockSkeleton);
        // Centers the dock skeleton on screen, shifted by the camera offset. update reapplies this
        // each frame.
        mainSkeleton.skeleton.z(GameManager.screenWidth/2);
        mainSkeleton.skeleton.A(GameManager.screenHeight/2-GameManager.cameraOffsetY);
        mainSkeleton.update();
        mainSkeleton.update();
        // The collision is built only after the skeleton has been updated, so it works from a
        // posed skeleton.
        mainCollision=new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.setAnimationLooping(selectHomeState,true);


        //Initialize screen lists
        this.activeScreens = new ArrayList();
        this.menuScreens = new ArrayList();

        //Initialize BG
        this.background = new Bitmap("Images/GUI/Carrom/bg.png");

        // Each tab screen gets slot equal to its index and starts at offset equal to its slot.
        // With home selected, offsets 0, 1 and 2 place the tabs side by side.
        gameModeScreen=new ScreenChooseGameMode(449,this);
        gameModeScreen.slot=0;
        gameModeScreen.offset=0;
        gameModeScreen.initialize();

        ScreenMenuLuckyBox luckyBoxScreen=new ScreenMenuLuckyBox(450,this);
        luckyBoxScreen.slot=1;
        luckyBoxScreen.offset=1;
        luckyBoxScreen.initialize();

        ScreenMenuLuckyShot luckyShotScreen=new ScreenMenuLuckyShot(451,this);
        luckyShotScreen.slot=2;
        luckyShotScreen.offset=2;
        luckyShotScreen.initialize();

        rankUpScreen=new ScreenCarromRankUp(452,this);
        puckSelectScreen=new ScreenPuckSelect(4521,this);
        // The add order must match the slots, because checkLuckyShotTimer refreshes
        // menuScreens.get(2).
        menuScreens.add(gameModeScreen);
        menuScreens.add(luckyBoxScreen);
        menuScreens.add(luckyShotScreen);

        // This check must come after the three tab screens are added, because checkLuckyShotTimer
        // may refresh index 2. When loadLuckyShot returns true, the notification attachment is
        // shown directly.
        boolean isLuckyShotNull = PlayerDataCarromGame.loadLuckyShot();
        if(!isLuckyShotNull)
            checkLuckyShotTimer();
        else
            mainSkeleton.skeleton.p("luckyShot_notification","notification");

        //Initialize Avatar Screen
        avatarScreen= new ScreenAvatarAndCountrySelect(431,this);

        //Initialize player profile
        playerStatsScreen=new ScreenPlayerStats(431,this,null);

        //Initialize Top Skeleton and Set Collision
        topSkeleton=new SpineSkeleton(this, BitmapCacher.hudSkeleton);
        topSkeleton.skeleton.z(GameManager.screenWidth/2);
        // The HUD is offset by plus cameraOffsetY, while the dock skeleton uses minus.
        topSkeleton.skeleton.A(GameManager.screenHeight/2+GameManager.cameraOffsetY);
        topSkeleton.setAnimationLooping(idleAvatarState,true);
        topSkeleton.update();
        topSkeleton.update();
        topSkeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
        topCollision=new CollisionSpine(topSkeleton.skeleton);

        levelBone=topSkeleton.skeleton.b("userLevel");
        settingBone=topSkeleton.skeleton.b("setting");

        // The scale comes from the "menuSettingScale" config entry through Float.parseFloat, so
        // that entry must exist and be numeric.
        SkeletonResources settingResources=new SkeletonResources("Images/GUI/mainScreenSetting_skeleton",Float.parseFloat((String) BitmapCacher.configMap.get("menuSettingScale")));
        settingsSkeleton=new SpineSkeleton(this,settingResources);
        settingsCollision=new CollisionSpine(settingsSkeleton.skeleton);
        // The panel starts in blankState, and paint skips drawing it while it stays there.
        settingsSkeleton.setAnimationLooping(ViewCarromMenu.blankState,true);
        settingsSkeleton.update();

        gemsBone=topSkeleton.skeleton.b("gems");
        coinsBone=topSkeleton.skeleton.b("coins");

        // checking carrom Rank up
        if(PlayerDataCarromGame.getRankIndex()!=Integer.parseInt(Storage.getString("rewardsGivenToRank","1")))
            openScreen(rankUpScreen);

        // defaultDifficulty is expected as "count-flag". For example, "5-true" shows rate-me once
        // wins or losses reach 5, while "5-false" never shows it.
        String[] spitVal=PlayerDataCarromGame.defaultDifficulty.split("-");
        int count=Integer.parseInt(spitVal[0]);
        rateMeShown =PlatformService.parseBoolean(spitVal[1])&&(PlayerDataCarromGame.getWins()>=count|| PlayerDataCarromGame.getLosses()>=count);
        if(rateMeShown)
            rateMePopUp=new RateMePopUp(this);

        // Starts track 1 only if music is enabled and not already playing. With music disabled,
        // the track is selected without playing.
        if(PlayerProfile.isMusicEnabled()&&!MusicManager.isPlaying()){
            MusicManager.selectTrack(1);
            MusicManager.playMusic();
        }
        else if(!PlayerProfile.isMusicEnabled())
            MusicManager.selectTrack(1);

        luckyShotTimerBone = mainSkeleton.skeleton.b("luckyShot_timer");

        // Both buttons share one SkeletonResources but each gets its own SpineSkeleton, so their
        // animations run independently.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/Carrom/buttons_skeleton", 1f);
        emojiScreen =new ScreenEmojiPurchase(446,this);
        emojiButton = GUIObjectAnimated.create(103, new SpineSkeleton(this, skeletonResources),
                GameManager.screenWidth * 0.12f, GameManager.screenHeight * 0.27f + GameManager.cameraOffsetY, new String[]{"emoji", "emoji", "emojiPress", "emojiPress"}, this);
        puckButton = GUIObjectAnimated.create(104, new SpineSkeleton(this, skeletonResources),
                GameManager.screenWidth * 0.88f, GameManager.screenHeight * 0.27f + GameManager.cameraOffsetY, new String[]{"pucks", "pucks", "pucksPress", "pucksPress"}, this);
        emojiButton.update();
        puckButton.update();



        welcomeBackScreen = new ScreenWeclomeBackReward(445,this);

        // Computes hours since the stored pause time. A missing key defaults to now, which gives 0
        // hours. For example, a time stored 30 hours ago gives 30.0, which sets showPending if
        // that exceeds rewardThresholdHours. welcomeShown is static, so this runs at most once per
        // process.
        if(!ScreenWeclomeBackReward.welcomeShown){

            long lastPausedTime = Long.parseLong(Storage.getString("lastTimeGamePaused", "" + System.currentTimeMillis()));
            float lastPlayedGameHours = (System.currentTimeMillis() - lastPausedTime) / (float) (60 * 60 * 1000);

            // A preset hoursAway is kept when hoursOverridden is set.
            if(!ScreenWeclomeBackReward.hoursOverridden)
                ScreenWeclomeBackReward.hoursAway = lastPlayedGameHours;

            if(ScreenWeclomeBackReward.hoursAway > ScreenWeclomeBackReward.rewardThresholdHours)
                ScreenWeclomeBackReward.showPending = true;
        }
        // Rewritten on every construction, so the next measurement starts from this menu opening.
        Storage.putString("lastTimeGamePaused", "" + System.currentTimeMillis());

        // Both flags are updated before the screen is pushed, so rebuilding the view cannot show
        // it twice.
        if(ScreenWeclomeBackReward.showPending)
        {
            ScreenWeclomeBackReward.welcomeShown = true;
            ScreenWeclomeBackReward.showPending = false;
            openScreen(welcomeBackScreen);
        }

        // Must run after emojiButton and puckButton exist, because it may disable them.
        applyOfferFlags();
        frameCounter = 0;
        position = new Point();
        // Privacy button sits at 9% of width and 88% of height, raised by the bottom offset.
        int x = (int)(GameManager.screenWidth * 0.09f);
        int y = (int)(GameManager.screenHeight * 0.88f) - GameGDX.bottomOffset;
        position.x = x;
        position.y = y;
        privacyButton = GUIObject.createButton(13,x,y, new Bitmap("Images/privacyPolicy.png"), 100f, 100f);
        IAP.refreshPurchases();

        // The connectivity check runs off the render thread and reports through setOnline.
        Thread thread = new Thread(new Runnable() {
            @Override

            public void run() {
                if(Utility.isInternetConnected())
                {
                    ViewCarromMenu.setOnline(ViewCarromMenu.this, true);
                }
                else {
                    ViewCarromMenu.setOnline(ViewCarromMenu.this, false);
                }
            }
        });

        thread.start();
    }

    /**
     * Stores the start time under "luckyShotTimer" and sets the end time from the configured
     * hours. For example, 4 hours gives now plus 14,400,000 ms.
     */
    public static void startLuckyShotTimer(){

        if(!LuckyShotRewards.isLoaded()){
            LuckyShotRewards.loadRewards();
        }

        luckyShotActive=true;
        long currentTime = System.currentTimeMillis();
        Storage.putString("luckyShotTimer", "" + currentTime);
        long luckyShotDuration = TimeUnit.HOURS.toMillis(LuckyShotRewards.getTimerHours());
        luckyShotEndTime = currentTime+luckyShotDuration;

    }

    /**
     * An offer whose eligibility check fails disables its button. A JSONException stops the
     * remaining checks and only prints the trace.
     */
    public final void applyOfferFlags() {

        if(offerConfig != null) {
            try {

                if (offerConfig.has("emoji") && !isOfferEligible(offerConfig.getJSONObject("emoji"))) emojiButton.disabled = true;
                if (offerConfig.has("puckSkin") && !isOfferEligible(offerConfig.getJSONObject("puckSkin"))) puckButton.disabled = true;
                if(offerConfig.has("10rsPack")) isOfferEligible(offerConfig.getJSONObject("10rsPack"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false if a configured threshold is above the player's current count. For example,
     * launchCount 3 with ExtensionManager.launchCount at 2 fails. Missing keys and JSON errors
     * both leave the result true.
     */
    public final boolean isOfferEligible(JSONObject data) {

        try {

            if (data.has("launchCount")) {
                if (data.getInt("launchCount") > ExtensionManager.launchCount) {
                    return false;
                }
            }
            if (data.has("totalGameplaySession")) {
                if (data.getInt("totalGameplaySession") > PlayerDataCarromGame.getFullCarromGamesPlayed()) {
                    return false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void update() {

        // Only the top stacked screen is updated, so screens below it stay frozen.
        if(activeScreens.size()>0)
            ((Screen)activeScreens.peek()).update();

        // The lucky shot expiry is checked every frame while loadLuckyShot returns false.
        if(!PlayerDataCarromGame.loadLuckyShot())
            checkLuckyShotTimer();

        for (int i=0;i<menuScreens.size();i++) {
            CarromMenuTabScreen screen=(CarromMenuTabScreen)menuScreens.get(i);
            // Each tab screen eases toward slot minus selectedTab at a rate of tabSlideSpeed times
            // 0.08. For example, going from tab 0 to 2 gives a rate of 0.16, and the lucky shot
            // tab heads from offset 2 to 0.
            screen.offset = com.taltavik.gamemanager.Utility.lerp(screen.offset, screen.slot-selectedTab, tabSlideSpeed*0.08f);
            screen.update();
        }

        // Positions are reapplied every frame from the current screen size and camera offset.
        mainSkeleton.skeleton.z(GameManager.screenWidth/2);
        mainSkeleton.skeleton.A(GameManager.screenHeight/2-GameManager.cameraOffsetY);
        mainSkeleton.update();
        mainCollision.update();

        topSkeleton.skeleton.z(GameManager.screenWidth/2);
        topSkeleton.skeleton.A(GameManager.screenHeight/2+GameManager.cameraOffsetY);
        topSkeleton.update();
        topCollision.update();

        // Reads settingBone after topSkeleton.update, so the panel uses this frame's bone values.
        settingsSkeleton.skeleton.v(settingBone.n(), settingBone.o());
        settingsSkeleton.update();
        settingsCollision.update();

        if(activeOverlay != null){
            activeOverlay.update();
        }

        // The attachments are reset every frame from the stored preferences, so changes made
        // anywhere show up.
        if(!PlayerProfile.isMusicEnabled())
            settingsSkeleton.skeleton.p("music","musicPressed");
        else
            settingsSkeleton.skeleton.p("music","music");

        if(!PlayerProfile.isSoundEnabled())
            settingsSkeleton.skeleton.p("sound","soundPressed");
        else
            settingsSkeleton.skeleton.p("sound","sound");

        // The buttons are only updated on the home tab, matching paint and pointerReleased.
        if(selectedTab == 0){
            emojiButton.update();
            puckButton.update();
        }

        // The list is locked while iterating. Expired coins are removed through the iterator, and
        // the rest are advanced.
        Iterator iterator = coins.iterator();
        coins.lock();
        while (iterator.hasNext()) {
            GUICoins coin = (GUICoins)iterator.next();
            if (coin.shouldRemove()) {
                iterator.remove();
            } else {
                coin.update();
            }
        }
        coins.unlock();
    }

    /**
     * Clears the static instance and shared caches first, then releases each owned screen and
     * skeleton and nulls it. gameModeScreen is released through menuScreens.
     */
    @Override
    public void deallocate() {
        ViewCarromMenu.instance=null;
        BitmapCacher.disposeAll();
        Bitmap.clearCache();
        GUICoins.releaseResources();
        if(this.avatarScreen!=null)this.avatarScreen.deallocate();
        this.avatarScreen=null;

        if(playerStatsScreen!=null){
            playerStatsScreen.deallocate();
            playerStatsScreen=null;
        }

        if(this.settingsSkeleton!=null)this.settingsSkeleton.deallocate();
        this.settingsSkeleton=null;

        if(this.puckSelectScreen!=null)this.puckSelectScreen.deallocate();
        this.puckSelectScreen=null;

        if(this.rankUpScreen!=null)this.rankUpScreen.deallocate();
        this.rankUpScreen=null;
        if(this.mainSkeleton!=null)this.mainSkeleton.deallocate();
        this.mainSkeleton=null;
        if(this.activeScreens!=null){
            for(int i=0;i<this.activeScreens.size();i++){
                Screen screen=(Screen)this.activeScreens.get(i);
                if(screen!=null)
                    screen.deallocate();
            }
            this.activeScreens.clear();
        }
        this.activeScreens=null;

        if(this.menuScreens!=null){
            for(int i=0;i<this.menuScreens.size();i++){
                Screen screen=(Screen)this.menuScreens.get(i);
                if(screen!=null)
                    screen.deallocate();
            }
            this.menuScreens.clear();
        }
        this.menuScreens=null;
        if(this.background!=null)this.background.dispose();
        this.background=null;
        if(this.topSkeleton!=null)this.topSkeleton.dispose();
        this.topSkeleton=null;

        if(this.emojiScreen!=null) emojiScreen.deallocate();
        this.emojiScreen=null;

        if(this.emojiButton!=null) this.emojiButton.deallocate();
        this.emojiButton=null;

        if(this.puckButton!=null) this.puckButton.deallocate();
        this.puckButton=null;

        if(this.welcomeBackScreen!=null) this.welcomeBackScreen.deallocate();
        this.welcomeBackScreen=null;

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        int i;
        // Stacked screens draw their overlays from bottom to top.
        for (i=0;i<activeScreens.size();i++){
            ((Screen)activeScreens.get(i)).paintOverlay(polygonSpriteBatch);
        }
        try{
            // The player id is shown only on Android, when enabled and no screen is stacked. Any
            // failure is caught so the coins and privacy button still draw.
            if(Game.showPlayerId && activeScreens.size()<=0 && Gdx.app.getType() == Application.ApplicationType.Android){
                String playerIdString = "PlayerID:"+ Utility.getUserId()+" ";
                GuiViewAssetCacher.gameFont.drawString(polygonSpriteBatch,playerIdString,GameManager.screenWidth*0.01f,(int)(GameManager.screenHeight*0.1f)+GameGDX.bottomOffset, 0.3f,255,255,255,150);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        Iterator iterator = coins.iterator();
        coins.lock();
        while (iterator.hasNext()) {
            GUICoins coin = (GUICoins)iterator.next();
            coin.paint(polygonSpriteBatch, Point.ZERO);
        }
        coins.unlock();

        // Matches pointerPressed, which only tests the privacy button when no screen is stacked
        // and the device is online.
        if(activeScreens.size() == 0){
            if(online)
                privacyButton.paint(polygonSpriteBatch);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float f) {
        // Capped at 10 so the counter cannot grow without bound, and the touch gate opens at
        // exactly 10.
        ++frameCounter;
        if(frameCounter>10) frameCounter = 10;
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.screenWidth/2-background.getWidth()/2, GameManager.screenHeight/2-background.getHeight()/2);

        if(selectedTab == 0){
            emojiButton.paint(polygonSpriteBatch);
            puckButton.paint(polygonSpriteBatch);
        }

        // Layers from back to front: background, home buttons, tab bar, tab screens, settings
        // panel, lucky shot timer, HUD, stacked screens, balances, rate-me, overlay.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch,mainSkeleton.skeleton);
        for (int i=0;i<menuScreens.size();i++){
            ((Screen)menuScreens.get(i)).paint(polygonSpriteBatch);
        }

        if(settingsSkeleton.animationId!=blankState)
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch,settingsSkeleton.skeleton);

        Point defaultPoint=Point.ZERO;
        this.settingsCollision.paint(polygonSpriteBatch,defaultPoint);
        mainCollision.paint(polygonSpriteBatch,defaultPoint);

        if(luckyShotActive){
            // Remaining time in milliseconds, formatted by Time.formatDuration at the timer bone.
            long timeRemaining = (luckyShotEndTime - System.currentTimeMillis());
            Game.carromHudFont.drawString(polygonSpriteBatch,""+ Time.formatDuration(timeRemaining),luckyShotTimerBone.n(),luckyShotTimerBone.o(),luckyShotTimerBone.h());
        }

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch,topSkeleton.skeleton);
        BitmapCacher.drawScore(polygonSpriteBatch, levelBone);
        this.topCollision.paint(polygonSpriteBatch,defaultPoint);

        for (int i=0;i<activeScreens.size();i++){
            ((Screen)activeScreens.get(i)).paint(polygonSpriteBatch);
        }

        // Currency 1 is shown at the coins bone and currency 0 at the gems bone, truncated to int
        // before formatting.
        String balance= com.taltavik.gamemanager.Utility.formatNumber((int) PlayerWallet.getBalance(1));
        Game.carromHudFont.drawStringAtBone(polygonSpriteBatch, ""+balance, coinsBone);

        balance=com.taltavik.gamemanager.Utility.formatNumber((int)PlayerWallet.getBalance(0));
        Game.carromHudFont.drawStringAtBone(polygonSpriteBatch,""+balance,gemsBone);

       if(rateMeShown){
           if(activeScreens!=null){
               // The dim rectangle extends 500 pixels past every screen edge with alpha 200, so it
               // covers the whole view.
               Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
               rateMePopUp.paint(polygonSpriteBatch);
           }
        }

        if(activeOverlay != null)
            activeOverlay.paint(polygonSpriteBatch);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {
        // Drags go only to the top stacked screen. With none stacked, every tab screen receives
        // them.
        if(activeScreens.size()>0) {

            ((Screen) activeScreens.peek()).pointerDragged(i, i1, i2);
        }
        else
        {
            int k=0,j=menuScreens.size();
            while (k<j){
                ((Screen)menuScreens.get(k)).pointerDragged(i, i1, i2);
                k++;
            }
        }
    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {
        // Ignored until 10 frames have been painted.
        if(frameCounter<10) return;
        if(activeScreens.size()>0)
            ((Screen) activeScreens.peek()).pointerPressed(i, i1, i2);
        else if(gameModeScreen.isPopupShowing()){
            // getMenuScreen(449) returns gameModeScreen, so its popup gets the press.
            getMenuScreen(449).pointerPressed(i, i1, i2);
        }
        else if(rateMeShown){
            if(activeScreens!=null)
                rateMePopUp.pointerPressed(i1,i2);
        }
        else {
            int k=0,j=menuScreens.size();
            while (k<j){
                ((Screen)menuScreens.get(k)).pointerPressed(i, i1, i2);
                k++;
            }
            // The privacy button is tested after the tab screens have handled the press, and only
            // while online.
            if(online && privacyButton.checkTouch(i1,i2)){
                Game.playClickSound();
                PermissionManager.showPrivacyOptions(true);
            }

        }

    }

    @Override
    public void pointerReleased(int i, int i1, int i2) {

        // A release inside the overlay adds 100000000 progress to CarromTaskInfo under an empty
        // task name and shows a toast in debug mode. It returns before the frame gate, so it
        // applies even in the first frames.
        if(activeOverlay != null && activeOverlay.checkTouch(i1,i2)) {
            CarromTaskInfo.addProgressForTask("", 100000000);
            if(PlatformService.isDebugMode()){
                Utility.showToast("CHALLENGE COMPLETED: " + CarromTaskInfo.getCurrentTask().taskName, 1000);
            }
            return ;
        }
        if(frameCounter<10) return;
        if(activeScreens.size()>0)
            ((Screen) activeScreens.peek()).pointerReleased(i, i1, i2);
        else if(gameModeScreen.isPopupShowing()){
            getMenuScreen(449).pointerReleased(i, i1, i2);
        }
        else if(rateMeShown){
            if(activeScreens!=null)
                rateMePopUp.pointerReleased(i1,i2);
        }
        else {

            // The settings panel is hit-tested first. Sound and music only start an animation
            // here, and the preference flips when animationStateCompleteOfSkeleton sees it finish.
            String name=settingsCollision.getCollidingBoxName(i1,i2);

            switch (name){
                case "sound_box":
                    if(settingsSkeleton.animationId!=soundOnState)
                    settingsSkeleton.setAnimationLooping(soundOnState,false);
                    return;
                case "music_box":
                    if(settingsSkeleton.animationId!=musicOnState)
                        settingsSkeleton.setAnimationLooping(musicOnState,false);
                    return;
                default:
                    break;
            }
            // The avatar opens the stats screen. The setting box plays the press animation, and
            // its completion opens or closes the panel.
            String tempPressedPlayerName=topCollision.getCollidingBoxName(i1,i2);
            if(tempPressedPlayerName.equals("avatar_box"))  {
                Game.playClickSound();
                openScreen(playerStatsScreen);
                return;
            }
            if(tempPressedPlayerName.equals("setting_box")) {
                topSkeleton.setAnimationLooping(settingPressState,false);
                return;
            }

            // Each tab bar box plays its selection animation and slides the tabs. Equipments
            // selects tab 3, which moves the three slots to offsets -3, -2 and -1.
            String mainCollisionName=mainCollision.getCollidingBoxName(i1,i2);
            if(mainCollisionName.equals("home_box")){
                selectHome();
                Game.playClickSound();
                return;
            }
            if(mainCollisionName.equals("lucky_box")){
                mainSkeleton.setAnimationLooping(selectLuckyBoxState,true);
                selectTab(1);
                Game.playClickSound();
                return;
            }
            if(mainCollisionName.equals("luckyshots_box")){
                mainSkeleton.setAnimationLooping(selectLuckyShotsState,true);
                selectTab(2);
                Game.playClickSound();
                return;
            }
            if(mainCollisionName.equals("equipments_Box")){
                mainSkeleton.setAnimationLooping(selectEquipmentsState,true);
                selectTab(3);
                Game.playClickSound();
                return;
            }

            // On the home tab, a release over the emoji or puck button is consumed before reaching
            // the tab screens.
            if(selectedTab == 0){
                if(emojiButton.checkTouch(i1, i2))
                return;

                if(puckButton.checkTouch(i1, i2))
                return;

            }

            // Releases that hit nothing above fall through to every tab screen.
            int k=0,j=menuScreens.size();
            while (k<j){
                ((Screen)menuScreens.get(k)).pointerReleased(i, i1, i2);
                k++;
            }
        }
    }

    /**
     * The slide speed is the tab distance. For example, going from tab 0 to 3 gives 3. Reselecting
     * the current tab leaves both the speed and targetTab unchanged.
     */
    public void selectTab(int index) {
        selectedTab=index;
        if(targetTab!=index){
            tabSlideSpeed=Math.abs(targetTab-index);
            targetTab =selectedTab;
        }
    }

    public void selectHome() {
        mainSkeleton.setAnimationLooping(selectHomeState,true);
        selectTab(0);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject object){

        if(emojiButton == object)
            openScreen(emojiScreen);
        else if(puckButton == object)
            openScreen(puckSelectScreen);

        return false;
    }

    @Override
    public void refresh() {
        // Reapplies the avatar attachment after profile changes.
        topSkeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if(animId==settingPressState){
            topSkeleton.setAnimationLooping(idleAvatarState,true);
            if(this.settingsSkeleton.animationId==idlePanelState)
                this.settingsSkeleton.setAnimationLooping(exitState,false);
            else this.settingsSkeleton.setAnimationLooping(enterState,false);
        }
        else if(animId==enterState)
            this.settingsSkeleton.setAnimationLooping(idlePanelState,true);
        else if(animId==exitState)
            this.settingsSkeleton.setAnimationLooping(blankState,true);
        else if(animId==soundOnState){
            this.settingsSkeleton.setAnimationLooping(idlePanelState,true);
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
        }
        else if(animId==musicOnState){
            ExtensionManager.notifySettingsChanged(null);
            this.settingsSkeleton.setAnimationLooping(idlePanelState,true);
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
        }


    }

    @Override
    public void animationEventOfSkeleton(int animId, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int count) {

    }

    /**
     * A null target closes the top screen instead, which backKeyPressed relies on. Each open calls
     * initialize and onEnter again, and opening a screen already on the stack adds it a second
     * time.
     */
    public void openScreen(Screen targetScreen) {
        if(targetScreen==null) {
            closeTopScreen();
            return;
        }
        targetScreen.initialize();
        targetScreen.onEnter();
        activeScreens.add(targetScreen);
    }

    public void closeTopScreen() {
        // Does nothing on an empty stack. onExit runs before the pop.
        if(activeScreens.size()==0) return;
        ((Screen)activeScreens.peek()).onExit();
        activeScreens.pop();
    }

    /**
     * Removes the screen wherever it sits in the stack, and calls onExit only if the screen was
     * present.
     */
    public void closeScreen(Screen screen) {
        if(activeScreens.size()==0) return;
        if(activeScreens.contains(screen)) {
            activeScreens.remove(screen);
            screen.onExit();
        }
    }

    @Override
    public void onRateMeDismissed() {
        rateMeShown=false;
    }

    public final void checkLuckyShotTimer() {
        if(!LuckyShotRewards.isLoaded()){
            LuckyShotRewards.loadRewards();
        }

        // Rebuilds the end time from the stored start. For example, a start S with 4 hours gives S
        // plus 14,400,000. A missing key defaults to -1, giving an end time of duration minus 1
        // ms, which is already past, so the shot becomes available at once.
        if(luckyShotEndTime<=0&&!luckyShotActive){
            long luckyShotDuration = TimeUnit.HOURS.toMillis(LuckyShotRewards.getTimerHours());
            long savedValue = Long.parseLong(Storage.getString("luckyShotTimer","-1"));
            luckyShotEndTime = savedValue + luckyShotDuration;
            luckyShotActive = true;
        }
        long timeRemaining = (luckyShotEndTime - System.currentTimeMillis());

        // On expiry, marks the shot available, flags a board reset, refreshes the lucky shot tab
        // and shows its notification. Afterward the end time stays positive with the timer
        // inactive, so nothing recomputes until startLuckyShotTimer runs.
        if(timeRemaining <= 0 && luckyShotActive) {
            PlayerDataCarromGame.setLuckyShotAvailable(true);
            PlayerDataCarromGame.setShouldResetBoard(true);
            ((Screen) menuScreens.get(2)).refresh();
            mainSkeleton.skeleton.p("luckyShot_notification","notification");
            luckyShotActive = false;
        }
    }

    @Override
    public void onLeave() { }

    public void addCoinEffect(float x, float y){
        // spawn can return null. Only real coins are tracked.
        GUICoins coin = GUICoins.spawn(x, y, 0.3f);
        if(coin != null){
            coins.add(coin);
        }
    }

    /**
     * Linear search of the tab screens by screenId. Returns null when none match.
     */
    public Screen getMenuScreen(int tempScreenId) {
        for (int i=0;i<menuScreens.size();i++){
            Screen screen=(Screen)menuScreens.get(i);
            if(screen.screenId==tempScreenId)
                return screen;
        }
        return null;
    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {

    }

    @Override
    public void onMessageReceived(int i, String s) {
        // Messages go to the bottom stacked screen, index 0, not the top one. Exceptions from it
        // are caught and printed.
        if(activeScreens!=null)
            if(activeScreens.size()>0)
            {
                try {
                    ((Screen)activeScreens.get(0)).onMessage(i, s);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void backKeyPressed() {
        openScreen(null);
    }

    @Override
    public void keyPressed(int i, int i1) {

    }

    @Override
    public void keyReleased(int i, int i1) {

    }

    @Override
    public void swiped(int i, int i1) {

    }

    @Override
    public void setCurrentScreen(Screen screen, boolean b) {
        // Only a null screen is handled. It hides the settings panel and closes the top stacked
        // screen.
        if(screen==null) {
              if(settingsSkeleton.animationId!=blankState)
                  settingsSkeleton.setAnimationLooping(blankState,true);
              closeTopScreen();
        }

    }

    @Override
    public int getConfigId(){
        // Returns -1 while rate-me is up, and 0 on the home tab with nothing stacked. Otherwise it
        // defers to GameView.
        if(rateMeShown) {
            return -1;
        }else if((activeScreens == null || activeScreens.size() == 0) && selectedTab==0){
            return 0;
        }
        return super.getConfigId();
    }

    /**
     * Called from the connectivity thread started in the constructor. Returns the value it stored.
     */
    public static boolean setOnline(ViewCarromMenu viewCarromMenu, boolean b) {
        viewCarromMenu.online = b;
        return b;
    }
}
