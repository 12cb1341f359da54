/*
 * Runs the carrom location picker: a horizontally scrollable row of location cards, a game-mode
 * toggle, an info popup, a HUD with coins, gems and level, a settings panel and a stack of overlay
 * screens. Each card follows one "area" bone of mainSkeleton, so scrolling is done by moving
 * mainBone. Drags feed dragOffset, which update() applies each frame. Releases and arrow taps pick
 * a neighbouring card into selectedCard, which update() eases to screen center. Tapping a card
 * plays its press animation, and the completion callback checks internet and coins before leaving
 * the view or pushing the insufficient-coins screen. While the overlay stack is non-empty, its top
 * screen takes every pointer event.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenAvatarAndCountrySelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPlayerStats;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.StrikerTryNowButton;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The view is its own animation and GUI listener, so every skeleton built with "this" and every
 * button created with "this" reports back into animationStateCompleteOfSkeleton and
 * onGUIObjectReleased below.
 */
public class ViewCarromLocationSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Half the screen width, read once when the object is built; computeScale grows cards only
     * within this distance of center, and beyond it they stay at cardMinScale.
     */
    public float centerRange = GameManager.screenWidth * 0.5f;

    public ArrayList<LocationCard> locationCards;
    /**
     * One tenth of the screen width; findCardByPosition("centerMost") ignores cards farther than
     * this from center, so it returns null while the row rests between two cards.
     */
    public static final int snapRange = (int) (GameManager.screenWidth * 0.1f);
    /**
     * -999 means no pointer is being tracked; pointerPressed claims a pointer only in that state,
     * so a second finger cannot take over a drag, and pointerReleased puts the sentinel back.
     */
    public int touchPointerId = -999;
    public int lastTouchX;
    /**
     * Sum of absolute drag offsets since the tracked press; pointerReleased treats more than 10 as
     * a drag and skips tap handling.
     */
    public int dragDistance;
    /**
     * Per-frame scroll amount that applyDragOffset subtracts from mainBone; handleDrag makes it
     * positive when the finger moves left and negative when it moves right.
     */
    public float dragOffset = 0f;
    /**
     * Lerp factor applyDragOffset uses to ease dragOffset back toward zero after each applied
     * frame.
     */
    public float scrollSpeed = 0.1f;

    public SpineSkeleton mainSkeleton;
    /**
     * Moving this bone shifts every area bone, and so every card, at once.
     */
    public Bone mainBone;
    /**
     * End markers of the row; applyDragOffset reads them to stop scrolling past the first or last
     * card.
     */
    public Bone leftBone, rightBone;

    /**
     * Card that update() is easing toward screen center; it is cleared once the remaining gap is
     * at most 0.1, when a drag moves, or when a tap is released.
     */
    public LocationCard selectedCard;
    /**
     * While true, update() neither applies drag nor auto-centers, so the row stays still behind
     * the mode popup.
     */
    public boolean infoPopupOpen = false;
    /**
     * Set on press unless the press hits the try-now button, cleared on release; drags move the
     * row only while it is set.
     */
    public boolean tapPending;

    public ScreenAvatarAndCountrySelect avatarScreen;
    public ScreenPlayerStats playerStatsScreen;
    public Bitmap background;
    public GUIObjectAnimated infoButton, backButton;
    public SpineSkeleton gameModePopupSkeleton;
    public CollisionSpine gameModePopupCollision;
    /**
     * Overlay screens in push order; only the last one gets input and update(), while paint draws
     * all of them bottom to top.
     */
    public ArrayList<Screen> screenStack;
    public ScreenInsufficientCoins insufficientCoinsScreen;
    public SpineSkeleton hudSkeleton;
    public CollisionSpine hudCollision;
    public Bone settingBone;
    public Bone userLevelBone;
    public Bone gemsBone;
    public Bone coinsBone;
    public GUIObjectAnimated rightArrowButton;
    public GUIObjectAnimated leftArrowButton;
    public SpineSkeleton menuSettingsSkeleton;
    public CollisionSpine menuSettingsCollision;
    /**
     * Created only when Debug.enabled; they stay null otherwise, which is why paint and
     * pointerReleased check each for null.
     */
    public GUIObject addOneKCoinsButton, addTenKCoinsButton, addHundredKCoinsButton, addGemButton;
    public static final float infoButtonX = GameManager.screenWidth * 0.9f;
    public static final float infoButtonY = GameManager.screenHeight * 0.3f;
    public static final float backButtonX = GameManager.screenWidth * 0.1f;
    public static final float backButtonY = GameManager.screenHeight * 0.93f;
    public StrikerTryNowButton tryNowButton;
    public ChallengeBar challengeBar;

    /**
     * Base scale bounds for computeScale; the maximum is raised further by the camera offset
     * there.
     */
    public static float cardMaxScale = 1.5f;
    public static float cardMinScale = 0.9f;
    public SpineSkeleton gameModeSkeleton;
    public CollisionSpine gameModeCollision;
    /**
     * Animation ids are resolved from names once, when the class loads; blank is the state the
     * popup and settings panel return to after their exit animations.
     */
    public static int blankAnim = PlatformService.stringToId("blank");
    public static final int blackNwhiteEnterAnim = PlatformService.stringToId("blackNwhite_enter");
    public static final int blackNwhiteIdleAnim = PlatformService.stringToId("blackNwhite_idle");
    public static final int blackNwhiteExitAnim = PlatformService.stringToId("blackNwhite_exit");
    public static final int freeStyleEnterAnim = PlatformService.stringToId("freeStyle_enter");
    public static final int freeStyleIdleAnim = PlatformService.stringToId("freeStyle_idle");
    public static final int freeStyleExitAnim = PlatformService.stringToId("freeStyle_exit");
    /**
     * Used on gameModeSkeleton, while blackNwhiteIdleAnim is used on the popup skeleton; both
     * resolve from the same name and so hold the same id.
     */
    public static final int blackNwhiteModeIdleAnim = PlatformService.stringToId("blackNwhite_idle");
    public static final int blackNwhiteModePressAnim = PlatformService.stringToId("blackNwhite_press");
    public static final int freestyleModeIdleAnim = PlatformService.stringToId("freestyle_idle");
    public static final int freestyleModePressAnim = PlatformService.stringToId("freestyle_press");

    /**
     * Construction order matters: mainSkeleton and its bones must exist before
     * createLocationCards, the cards before centerOnSelectedLocation, and the HUD's settingBone
     * before the settings panel is placed.
     */
    public ViewCarromLocationSelect() {
        ListsToDisposeLists.enabled = true;

        this.name = "ViewCarromLocationSelect";
        this.viewId = 536;

        locationCards = new ArrayList<>();

        // Load audio
        SoundManager.loadCarromAndLudoSounds();

        // Initialize values
        PlayerDataCarromGame.loadPlayerData();
        RemoteConfigReader.loadAll();

        // Load Main Skeleton
        SkeletonResources sr = new SkeletonResources(
                "Images/GUI/Carrom/LocationSelect/areaSelectPlacement_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("areaSelectPlacement_skeleton"))
        );
        mainSkeleton = new SpineSkeleton(this, sr);
        // Centred horizontally at 60% of screen height; the update afterwards lets the bone
        // lookups below see a posed skeleton.
        mainSkeleton.skeleton.z(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.A(GameManager.screenHeight * 0.6f);
        mainSkeleton.update();

        mainBone = mainSkeleton.skeleton.b("main");
        leftBone = mainSkeleton.skeleton.b("left");
        rightBone = mainSkeleton.skeleton.b("right");

        // Adding Location cards
        SkeletonResources skeletonResources = new SkeletonResources(
                "Images/GUI/Carrom/LocationSelect/gameRooms_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("gameRooms_skeleton"))
        );

        // Binds card i to the bone "area" + (i + 1), so the main skeleton must define one area
        // bone per location.
        createLocationCards(skeletonResources);

        // Create Local Avatar
        avatarScreen = new ScreenAvatarAndCountrySelect(431, this);
        // The stats screen is pushed when the HUD avatar box is tapped in pointerReleased.
        playerStatsScreen = new ScreenPlayerStats(431, this, null);

        // Add background
        background = new Bitmap("Images/GUI/Carrom/LocationSelect/bg.png");

        // Every button below builds its own SpineSkeleton from these shared resources at a fixed
        // 1.3 scale.
        SkeletonResources buttonResources = new SkeletonResources(
                "Images/GUI/Carrom/buttons_skeleton",
                1.3f
        );

        infoButton = GUIObjectAnimated.create(102, new SpineSkeleton(this, buttonResources), infoButtonX, infoButtonY, new String[]{
                "info",
                "info",
                "infoPress",
                "infoPress"
        }, this);

        backButton = GUIObjectAnimated.create(102, new SpineSkeleton(this, buttonResources), backButtonX, backButtonY, new String[]{
                "back",
                "back",
                "backPress",
                "backPress"}, this);

        skeletonResources = new SkeletonResources(
                "Images/GUI/Carrom/LocationSelect/gameSettingsPopup_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("gameSettingsPvpPopupScale"))
        );
        // The popup starts on the looping blank state; the info button later moves it into one of
        // the enter animations.
        gameModePopupSkeleton = new SpineSkeleton(this, skeletonResources);
        gameModePopupCollision = new CollisionSpine(gameModePopupSkeleton.skeleton);
        gameModePopupSkeleton.setAnimationLooping(blankAnim, true);
        gameModePopupSkeleton.update();
        gameModePopupSkeleton.update();

        // Cleared here and set again only when a card's press completes with enough coins, just
        // before the view changes.
        CarromSessionData.currentLocation = null;

        screenStack = new ArrayList<Screen>();
        // A single instance is reused; LocationCard fills in the coins shortfall and the location
        // before each push.
        insufficientCoinsScreen = new ScreenInsufficientCoins(45121, this);

        skeletonResources = new SkeletonResources(
                "Images/GUI/Carrom/Menu/hud_skeleton",
                1f
        );
        hudSkeleton = new SpineSkeleton(this, skeletonResources);
        hudSkeleton.skeleton.z(GameManager.screenWidth / 2);
        // The HUD height includes the camera offset, and update() re-applies the same position
        // every frame so later offset changes are followed.
        hudSkeleton.skeleton.A(GameManager.screenHeight / 2 + GameManager.cameraOffsetY);
        hudSkeleton.setAnimationLooping(ViewCarromMenu.idleAvatarState, true);
        hudSkeleton.update();
        hudSkeleton.update();
        // refresh() repeats this call with the current avatar so a change made on another screen
        // shows here.
        hudSkeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
        hudCollision = new CollisionSpine(hudSkeleton.skeleton);

        // These HUD bones are read once; drawHud writes the numbers at them and update() anchors
        // the settings panel to settingBone.
        settingBone = hudSkeleton.skeleton.b("setting");
        userLevelBone = hudSkeleton.skeleton.b("userLevel");
        gemsBone = hudSkeleton.skeleton.b("gems");
        coinsBone = hudSkeleton.skeleton.b("coins");

        // The main skeleton is updated again so that centerOnSelectedLocation reads current
        // area-bone values.
        mainSkeleton.update();
        mainSkeleton.update();

        // Starts the row on the first affordable location rather than on the first card.
        centerOnSelectedLocation();

        float leftArrowButtonX = GameManager.screenWidth * 0.05f;
        float leftArrowButtonY = GameManager.screenHeight * 0.58f;
        float rightArrowButtonX = GameManager.screenWidth * 0.95f;
        float rightArrowButtonY = GameManager.screenHeight * 0.58f;

        leftArrowButton = GUIObjectAnimated.create(1, new SpineSkeleton(this, buttonResources), leftArrowButtonX, leftArrowButtonY, new String[]{
                "left",
                "left",
                "leftPressed",
                "leftPressed",

        }, this);
        rightArrowButton = GUIObjectAnimated.create(1, new SpineSkeleton(this, buttonResources), rightArrowButtonX, rightArrowButtonY, new String[]{
                "right",
                "right",
                "rightPressed",
                "rightPressed",
        }, this);

        skeletonResources = new SkeletonResources(
                "Images/GUI/Carrom/gameMode_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("gameModeScale"))
        );
        gameModeSkeleton = new SpineSkeleton(this, skeletonResources);
        gameModeSkeleton.skeleton.A(GameManager.screenHeight * 0.92f - GameManager.cameraOffsetY);
        gameModeCollision = new CollisionSpine(gameModeSkeleton.skeleton);

        // Mode 2 shows black-and-white and any other value shows freestyle; settings[1] is given
        // the stored mode so gameplay starts consistent with the toggle.
        if (PlayerDataCarromGame.getLastPlayedMode() == 2) {
            gameModeSkeleton.setAnimationLooping(blackNwhiteModeIdleAnim, true);
        } else {
            gameModeSkeleton.setAnimationLooping(freestyleModeIdleAnim, true);
        }
        ViewCarromGamePlay.settings[1] = PlayerDataCarromGame.getLastPlayedMode();
        gameModeSkeleton.update();
        gameModeSkeleton.update();

        skeletonResources = new SkeletonResources(
                "Images/GUI/mainScreenSetting_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("menuSettingScale"))
        );
        menuSettingsSkeleton = new SpineSkeleton(this, skeletonResources);
        // The settings panel is anchored to the HUD settings bone; update() repeats this each
        // frame.
        menuSettingsSkeleton.skeleton.v(settingBone.n(), settingBone.o());
        menuSettingsCollision = new CollisionSpine(menuSettingsSkeleton.skeleton);
        menuSettingsSkeleton.setAnimationLooping(blankAnim, true);
        menuSettingsSkeleton.update();
        menuSettingsSkeleton.update();

        if (Debug.enabled) {
            // Each debug button is sized to its label plus 10 pixels in each dimension.
            addOneKCoinsButton = GUIObject.createTextButton(567, "ADD 1k COINS", (int) (GameManager.screenWidth * 0.55f), (int) (GameManager.screenHeight * 0.82f), Bitmap.font.getStringWidth("ADD 1k COINS") + 10, Bitmap.font.getLineHeight() + 10);
            addTenKCoinsButton = GUIObject.createTextButton(567, "ADD 10k COINS", (int) (GameManager.screenWidth * 0.55f), (int) (GameManager.screenHeight * 0.86f), Bitmap.font.getStringWidth("ADD 10k COINS") + 10, Bitmap.font.getLineHeight() + 10);
            addHundredKCoinsButton = GUIObject.createTextButton(567, "ADD 100k COINS", (int) (GameManager.screenWidth * 0.55f), (int) (GameManager.screenHeight * 0.90f), Bitmap.font.getStringWidth("ADD 100k COINS") + 10, Bitmap.font.getLineHeight() + 10);
            addGemButton = GUIObject.createTextButton(567, "ADD 1 GEM", (int) (GameManager.screenWidth * 0.85f), (int) (GameManager.screenHeight * 0.82f), Bitmap.font.getStringWidth("ADD 1 GEM") + 10, Bitmap.font.getLineHeight() + 10);
        }

        // Track 1 starts only when music is enabled and nothing is already playing, so coming back
        // from another view does not restart the music.
        if (PlayerProfile.isMusicEnabled() && !MusicManager.isPlaying()) {
            MusicManager.selectTrack(1);
            MusicManager.playMusic();
        }

        tryNowButton = new StrikerTryNowButton(GameManager.screenWidth / 2, GameManager.screenHeight * 0.2f + GameManager.cameraOffsetY);
        tryNowButton.update();

        challengeBar = new ChallengeBar();
    }

    /**
     * Static accessor that the inner LocationCard uses to reach the shared insufficient-coins
     * screen of its enclosing view.
     */
    public static ScreenInsufficientCoins getInsufficientCoinsScreen(ViewCarromLocationSelect instance) {
        return instance.insufficientCoinsScreen;
    }

    /**
     * Returns the first location, in list order, that isAffordable for the current coin balance
     * (currency 1, cut to int); if none is affordable it falls back to the last location, and it
     * returns null for an empty list. Example: with locations A, B, C where only B and C are
     * affordable, B is returned; if none are, C is returned.
     */
    public static CarromLocation findAffordableLocation() {
        ArrayList<CarromLocation> locations = CarromLocation.locations;
        int coins = (int) PlayerWallet.getBalance(1);

        if (locations.size() == 0) return null;

        CarromLocation affordable = locations.get(locations.size() - 1);

        for (int i = 0; i < locations.size(); i++) {
            CarromLocation loc = locations.get(i);
            if (loc.isAffordable(coins)) {
                affordable = loc;
                break;
            }
        }

        return affordable;
    }

    /**
     * Stops scrolling past the ends: a positive offset is refused once rightBone's n() is below
     * 65% of screen width, a negative one once leftBone's n() is above 200. A refused frame
     * returns before the decay, so the offset is kept until a release resets it.
     */
    private void applyDragOffset() {
        if (dragOffset > 0 && rightBone.n() < GameManager.screenWidth * 0.65f) {
            return;
        }
        if (dragOffset < 0 && leftBone.n() > 200) {
            return;
        }
        // Shifts mainBone by subtracting dragOffset from its p() value through z(); every card
        // follows because each one sits on an area bone under it.
        mainBone.z(mainBone.p() - dragOffset);

        dragOffset = Utility.lerp(dragOffset, 0, scrollSpeed);
    }


    @Override
    public void pause() {

    }

    /**
     * Draws back to front: background, row, settings panel, cards, buttons, HUD, mode toggle,
     * try-now button, challenge bar, popup, and last the overlay screens so they cover everything.
     */
    @Override
    public void paint(PolygonSpriteBatch pbatch, float alpha) {
        // The background is centred on the screen whatever its size.
        Bitmap.drawBitmap(pbatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        SpineSkeleton.drawAtOrigin(pbatch, mainSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(pbatch, menuSettingsSkeleton.skeleton);
        menuSettingsCollision.paint(pbatch, Point.ZERO);

        // The card nearest center is drawn after all others so its larger scale overlaps its
        // neighbours.
        LocationCard centerLocationCard = findCenterMostCard();

        for (int i = 0; i < locationCards.size(); i++) {
            var card = locationCards.get(i);
            if (card != centerLocationCard) {
                card.paint(pbatch);
            }
        }

        if (centerLocationCard != null) {
            centerLocationCard.paint(pbatch);
        }

        leftArrowButton.paint(pbatch);
        rightArrowButton.paint(pbatch);
        infoButton.paint(pbatch);
        backButton.paint(pbatch);
        if (addOneKCoinsButton != null) addOneKCoinsButton.paint(pbatch);
        if (addTenKCoinsButton != null) addTenKCoinsButton.paint(pbatch);
        if (addHundredKCoinsButton != null) addHundredKCoinsButton.paint(pbatch);
        if (addGemButton != null) addGemButton.paint(pbatch);

        drawHud(pbatch);

        SpineSkeleton.drawAtOrigin(pbatch, gameModeSkeleton.skeleton);

        tryNowButton.render(pbatch);
        challengeBar.draw(pbatch);

        SpineSkeleton.drawAtOrigin(pbatch, gameModePopupSkeleton.skeleton);
        gameModePopupCollision.paint(pbatch, Point.ZERO);

        for (int i = 0; i < screenStack.size(); i++) {
            screenStack.get(i).paint(pbatch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Gives each stacked screen, bottom to top, a pass on the overlay batch.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch pbatch) {
        for (int i = 0; i < screenStack.size(); i++) {
            screenStack.get(i).paintOverlay(pbatch);
        }
    }

    @Override
    public void resume() {

    }

    /**
     * While an overlay is open it gets every drag. Otherwise only the tracked pointer scrolls, and
     * only while tapPending holds; clearing selectedCard stops any auto-centering so the finger
     * alone controls the row.
     */
    @Override
    public void pointerDragged(int id, int xx, int yy) {

        if (screenStack.size() > 0) {
            screenStack.getLast().pointerDragged(id, xx, yy);
            return;
        }

        if (touchPointerId == id) {

            if (tapPending) {
                handleDrag(xx, yy);
                selectedCard = null;
            }
        }
    }

    /**
     * tapPending is set before the overlay check, so presses that an overlay handles set it too. A
     * press on the try-now button leaves it unset, so such a press cannot scroll the row.
     */
    @Override
    public void pointerPressed(int id, int xx, int yy) {
        String tryNowButtonTouched = tryNowButton.getTouchedBoxName(xx, yy);
        if (tryNowButtonTouched == null) {
            tapPending = true;
        }
        if (screenStack.size() > 0) {
            screenStack.getLast().pointerPressed(id, xx, yy);
            return;
        }
        // While the popup sits in an idle state, presses are ignored on purpose; pointerReleased
        // handles the popup's boxes.
        if (gameModePopupSkeleton.animationId == blackNwhiteIdleAnim || gameModePopupSkeleton.animationId == freeStyleIdleAnim) {

        } else {
            // An arrow press ends the handling here so it cannot also start tracking a drag.
            if (rightArrowButton.pointerPressed(xx, yy)) {
                return;
            }

            if (leftArrowButton.pointerPressed(xx, yy)) {
                return;
            }

            String pressedButton = gameModeCollision.getCollidingBoxName(xx, yy);
            // A switch on a String throws NullPointerException for null, so getCollidingBoxName
            // must return a non-null name even when no box is hit.
            switch (pressedButton) {
                // Presses on the two mode boxes do not start drag tracking; the mode switch
                // happens on release.
                case "freestyle_box":
                case "blackNwhite_box":
                    break;
                default: {
                    // A touch on the challenge bar's action is consumed here and does not start a
                    // drag.
                    if (challengeBar.isActionTouched(xx, yy)) {
                        return;
                    }

                    // Only the first pointer down is tracked, and its start x and a zero drag
                    // distance are recorded for handleDrag.
                    if (touchPointerId == -999) {
                        touchPointerId = id;
                        lastTouchX = xx;
                        dragDistance = 0;
                    }
                }
            }

        }

    }

    @Override
    public void keyReleased(int i, int i1) {

    }

    @Override
    public void keyPressed(int i, int i1) {
    }

    @Override
    public void swiped(int i, int i1) {
    }

    /**
     * Release handling has two layers: an open overlay takes everything; otherwise the popup, if
     * idle, takes the release. If not, the release ends a drag or falls through as a tap, trying
     * the mode toggle, challenge bar or settings panel, HUD, arrows, cards, info and back buttons,
     * try-now and the debug buttons, in that order.
     */
    @Override
    public void pointerReleased(int id, int xx, int yy) {
        // Cleared before the overlay check so any release ends the pending tap, whoever handles
        // it.
        if (tapPending)
            tapPending = false;
        if (screenStack.size() > 0) {
            screenStack.getLast().pointerReleased(id, xx, yy);
            return;
        }
        // With the popup idle, only its boxes react: close plays the exit matching the current
        // page, quick_box switches to the freestyle page, and classic_box switches to the
        // black-and-white page.
        if (gameModePopupSkeleton.animationId == blackNwhiteIdleAnim || gameModePopupSkeleton.animationId == freeStyleIdleAnim) {

            String pressedButton = gameModePopupCollision.getCollidingBoxName(xx, yy);
            switch (pressedButton) {
                case "close_box":
                    if (gameModePopupSkeleton.animationId == blackNwhiteIdleAnim) {
                        gameModePopupSkeleton.setAnimationLooping(blackNwhiteExitAnim, false);
                    } else if (gameModePopupSkeleton.animationId == freeStyleIdleAnim) {
                        gameModePopupSkeleton.setAnimationLooping(freeStyleExitAnim, false);
                    }
                    // The flag drops at once, so scrolling resumes while the exit animation is
                    // still playing; animationStateCompleteOfSkeleton sets blank when it ends.
                    infoPopupOpen = false;
                    break;
                case "quick_box":
                    if (gameModePopupSkeleton.animationId == blackNwhiteIdleAnim) {
                        gameModePopupSkeleton.setAnimationLooping(freeStyleIdleAnim, true);
                    }
                    Game.playClickSound();
                    break;
                case "classic_box":
                    if (gameModePopupSkeleton.animationId == freeStyleIdleAnim) {
                        gameModePopupSkeleton.setAnimationLooping(blackNwhiteIdleAnim, true);
                    }
                    Game.playClickSound();
                    break;
            }
        } else {
            // A tracked release always snaps to a neighbour; if the finger moved more than 10 in
            // total it counts as a drag and tap handling is skipped, while a shorter move still
            // continues as a tap.
            if (touchPointerId == id) {
                touchPointerId = -999;
                snapToNextCard();
                if (dragDistance > 10) {
                    return;
                }
            }
            // Also cleared for untracked releases so leftover scroll momentum does not carry on
            // after a tap.
            dragOffset = 0;
            String pressedButton;
            pressedButton = gameModeCollision.getCollidingBoxName(xx, yy);
            switch (pressedButton) {
                // Pressing the mode that is already idle does nothing. Otherwise the press
                // animation starts and the choice is saved at once, while settings[1] is updated
                // only when the press animation completes.
                case "blackNwhite_box": {
                    Game.playClickSound();
                    if (gameModeSkeleton.animationId != blackNwhiteModeIdleAnim) {
                        gameModeSkeleton.setAnimationLooping(blackNwhiteModePressAnim, false);
                        PlayerDataCarromGame.setLastPlayedMode(2);
                    }
                }
                break;
                case "freestyle_box": {
                    Game.playClickSound();
                    if (gameModeSkeleton.animationId != freestyleModeIdleAnim) {
                        gameModeSkeleton.setAnimationLooping(freestyleModePressAnim, false);
                        PlayerDataCarromGame.setLastPlayedMode(1);
                    }
                }
                break;
                default: {
                    // While the challenge bar shows, it takes the touch and the settings panel and
                    // HUD are skipped, but the checks after this block (arrows, cards, buttons)
                    // still run.
                    if (challengeBar.isShowing()) {
                        challengeBar.handleTouch(xx, yy);
                    } else {
                        // Music and sound taps only play the on-state animation; the actual toggle
                        // of PlayerProfile happens in animationStateCompleteOfSkeleton, and the
                        // return keeps the tap from reaching cards underneath.
                        String settingButton = menuSettingsCollision.getCollidingBoxName(xx, yy);
                        switch (settingButton) {
                            case "music_box": {
                                if (menuSettingsSkeleton.animationId != ViewCarromMenu.musicOnState)
                                    menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.musicOnState, false);
                            }
                            return;
                            case "sound_box": {
                                if (menuSettingsSkeleton.animationId != ViewCarromMenu.soundOnState)
                                    menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.soundOnState, false);
                            }
                            return;
                        }
                        // equals is called on the result, so the HUD collision must return a
                        // non-null name here as well.
                        String menuButtonPressed = hudCollision.getCollidingBoxName(xx, yy);
                        if (menuButtonPressed.equals("avatar_box")) {
                            Game.playClickSound();
                            pushScreen(playerStatsScreen);
                            return;
                        } else if (menuButtonPressed.equals("setting_box")) {
                            // The settings-press animation's completion decides whether the panel
                            // opens or closes.
                            hudSkeleton.setAnimationLooping(ViewCarromMenu.settingPressState, false);
                            return;
                        }
                    }

                    // Arrow buttons
                    if (rightArrowButton.pointerReleased(xx, yy)) {
                        return;
                    }

                    if (leftArrowButton.pointerReleased(xx, yy)) {
                        return;
                    }

                    // A tap cancels any pending auto-centering before it is handled as a card
                    // press.
                    selectedCard = null;
                    // The center card is tested first because it is drawn on top and may overlap
                    // its neighbours' boxes; the rest are tested in list order.
                    LocationCard centerCard = findCenterMostCard();
                    if (centerCard != null && centerCard.contains(xx, yy)) {
                        centerCard.press();
                        return;
                    }
                    for (int i = 0; i < locationCards.size(); i++) {
                        LocationCard card = locationCards.get(i);
                        if (card.contains(xx, yy)) {
                            card.press();
                            return;
                        }
                    }

                    // Game info popup
                    if (infoButton.pointerReleased(xx, yy)) {
                        return;
                    }

                    if (backButton.pointerReleased(xx, yy)) {
                        return;
                    }

                    // The try-now button is handled without returning, so the debug buttons below
                    // are still checked on the same release.
                    String tryNowButtonPressed = tryNowButton.getTouchedBoxName(xx, yy);
                    if (tryNowButtonPressed != null) {
                        tryNowButton.handleBoxButton(tryNowButtonPressed);
                    }

                    if (addOneKCoinsButton != null && addOneKCoinsButton.pointerReleased(xx, yy)) {
                        // Currency 1 is the balance drawHud shows at the coins bone and currency 0
                        // the one shown at the gems bone.
                        PlayerWallet.addCurrency(1000, 1);
                        return;
                    }

                    if (addTenKCoinsButton != null && addTenKCoinsButton.pointerReleased(xx, yy)) {
                        PlayerWallet.addCurrency(10000, 1);
                        return;
                    }

                    if (addHundredKCoinsButton != null && addHundredKCoinsButton.pointerReleased(xx, yy)) {
                        PlayerWallet.addCurrency(100000, 1);
                        return;
                    }

                    if (addGemButton != null && addGemButton.pointerReleased(xx, yy)) {
                        PlayerWallet.addCurrency(1, 0);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Re-applies the avatar so changes made elsewhere show in the HUD.
        hudSkeleton.skeleton.p("P1_avatar", PlayerDataCarromGame.getAvatar());
    }

    @Override
    public void onLeave() {

    }

    /**
     * Any open settings panel is reset to blank before the screen is pushed; a null screen makes
     * pushScreen pop the top one instead.
     */
    @Override
    public void setCurrentScreen(Screen screen, boolean b) {
        if (menuSettingsSkeleton.animationId != blankAnim) {
            menuSettingsSkeleton.setAnimationLooping(blankAnim, true);
        }

        pushScreen(screen);
    }

    /**
     * The main skeleton is updated before the cards because each card copies its area bone's
     * values in its own update.
     */
    @Override
    public void update() {

        if (screenStack.size() > 0) {
            // Only the top overlay advances; screens below it stay frozen.
            screenStack.getLast().update();
        }

        mainSkeleton.update();

        for (int i = 0; i < locationCards.size(); i++) {
            locationCards.get(i).update();
        }

        updateArrowVisibility();

        if (!infoPopupOpen) {
            applyDragOffset();
        }

        if (selectedCard != null && !infoPopupOpen) {
            // difference is the gap between the selected card's bone n() and its lerped value
            // toward screen center; subtracting it from mainBone moves the whole row by that step,
            // and the selection ends once the step is at most 0.1.
            float difference = LocationCard.getPositionBone(selectedCard).n() - Utility.lerp(LocationCard.getPositionBone(selectedCard).n(), GameManager.screenWidth / 2, 0.1f);
            mainBone.z(mainBone.p() - difference);
            if (Math.abs(difference) <= 0.1f)
                selectedCard = null;
        }

        infoButton.update();
        backButton.update();

        leftArrowButton.update();
        rightArrowButton.update();

        // The popup, HUD, mode toggle and settings panel are re-placed every frame so they follow
        // screen size and camera-offset changes.
        gameModePopupSkeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        gameModePopupSkeleton.update();
        gameModePopupCollision.update();

        hudSkeleton.skeleton.z(GameManager.screenWidth / 2);
        hudSkeleton.skeleton.A(GameManager.screenHeight / 2 + GameManager.cameraOffsetY);
        hudSkeleton.update();
        hudCollision.update();

        gameModeSkeleton.skeleton.z(GameManager.screenWidth / 2);
        gameModeSkeleton.skeleton.A(GameManager.screenHeight * 0.92f - GameManager.cameraOffsetY);
        gameModeSkeleton.update();
        gameModeCollision.update();

        menuSettingsSkeleton.skeleton.v(settingBone.n(), settingBone.o());
        menuSettingsSkeleton.update();
        menuSettingsCollision.update();

        // The music and sound slots show their pressed variants while the matching setting is off,
        // mirroring PlayerProfile each frame.
        if (!PlayerProfile.isMusicEnabled())
            menuSettingsSkeleton.skeleton.p("music", "musicPressed");
        else {
            menuSettingsSkeleton.skeleton.p("music", "music");
        }

        if (!PlayerProfile.isSoundEnabled())
            menuSettingsSkeleton.skeleton.p("sound", "soundPressed");
        else {
            menuSettingsSkeleton.skeleton.p("sound", "sound");
        }

        tryNowButton.update();

        challengeBar.update();

    }

    /**
     * Messages go to the bottom screen of the stack, not the top; exceptions from it are printed
     * and swallowed so a bad message cannot break the view.
     */
    @Override
    public void onMessageReceived(int id, String device) {
        if (screenStack != null && screenStack.size() > 0) {
            try {
                screenStack.get(0).onMessage(id, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {

    }

    /**
     * Uses the snapRange-limited center card, so while the row rests between cards neither end
     * matches and both arrows show; it reads the first and last entries and so needs at least one
     * card.
     */
    public final void updateArrowVisibility() {
        LocationCard locationCard = findCardByPosition("centerMost");

        if (locationCard == locationCards.get(locationCards.size() - 1)) {
            rightArrowButton.hidden = true;
        } else {
            rightArrowButton.hidden = false;
        }

        if (locationCard == locationCards.get(0)) {
            leftArrowButton.hidden = true;
        } else {
            leftArrowButton.hidden = false;
        }
    }

    public final void createLocationCards(SkeletonResources skeletonResources) {
        // Iterates a copy of CarromLocation.locations; card order, and so arrow and snap order,
        // follows that list.
        ArrayList<CarromLocation> locations = new ArrayList<>(CarromLocation.locations);

        //Iterating to each location
        for (int i = 0; i < locations.size(); i++) {
            CarromLocation carromRoom = locations.get(i);
            // The area bone is looked up by name, area1 for the first location, area2 for the
            // second and so on.
            LocationCard card = new LocationCard(skeletonResources, carromRoom, mainSkeleton.skeleton.b("area" + (i + 1)));
            locationCards.add(card);

        }
    }

    /**
     * Linear search by identity; returns null when no card wraps the location.
     */
    public final LocationCard findCardForLocation(CarromLocation location) {
        for (int i = 0; i < locationCards.size(); i++) {
            LocationCard card = locationCards.get(i);
            if (LocationCard.getLocation(card) == location) return card;
        }
        return null;
    }

    /**
     * Find the locationCard based on relative position to the center of screenCenter
     */
    public final LocationCard findCardByPosition(String position) {
        float minDistance = Integer.MAX_VALUE;
        LocationCard locationCard = null;

        if (position.equals("centerMost")) {
            for (int i = 0; i < locationCards.size(); i++) {
                LocationCard card = locationCards.get(i);
                float distance = Math.abs(LocationCard.getPositionBone(card).n() - GameManager.screenWidth / 2);

                // Both limits apply: a card must lie within snapRange and be nearer than the best
                // found so far.
                if (distance < snapRange && distance < minDistance) {
                    minDistance = distance;
                    locationCard = card;
                }
            }
        } else if (position.equals("rightCenter")) {

            for (int i = 0; i < locationCards.size(); i++) {
                LocationCard card = locationCards.get(i);
                float distance = LocationCard.getPositionBone(card).n() - GameManager.screenWidth / 2;

                // Only cards strictly right of center count, so a card exactly at center is
                // excluded from both side searches.
                if (distance > 0 && distance < minDistance) {
                    minDistance = distance;
                    locationCard = card;
                }
            }
        } else if (position.equals("leftCenter")) {
            for (int i = 0; i < locationCards.size(); i++) {
                LocationCard card = locationCards.get(i);
                float distance = GameManager.screenWidth / 2 - LocationCard.getPositionBone(card).n();

                if (distance > 0 && distance < minDistance) {
                    minDistance = distance;
                    locationCard = card;
                }
            }
        }

        return locationCard;
    }

    /**
     * Unlike findCardByPosition it has no range limit, so it returns a card whenever the list is
     * non-empty; the best distance is kept as a truncated int, and ties keep the earlier card.
     */
    public final LocationCard findCenterMostCard() {
        int minDistance = Integer.MAX_VALUE;
        LocationCard centerLocationCard = null;

        for (int i = 0; i < locationCards.size(); i++) {
            LocationCard card = locationCards.get(i);
            float distance = Math.abs(LocationCard.getPositionBone(card).n() - GameManager.screenWidth / 2);

            if (distance < minDistance) {
                minDistance = (int) distance;
                centerLocationCard = card;
            }
        }

        return centerLocationCard;
    }

    /**
     * Central state machine run when any listened animation finishes: popup enter to idle and exit
     * to blank, HUD setting press toggling the panel, mode press settling the mode, panel enter
     * and exit, and music and sound toggles.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int stateIndex) {
        if (stateIndex == freeStyleEnterAnim) {
            gameModePopupSkeleton.setAnimationLooping(freeStyleIdleAnim, true);
        }
        if (stateIndex == blackNwhiteEnterAnim) {
            gameModePopupSkeleton.setAnimationLooping(blackNwhiteIdleAnim, true);
        } else if (stateIndex == blackNwhiteExitAnim || stateIndex == freeStyleExitAnim) {
            gameModePopupSkeleton.setAnimationLooping(blankAnim, true);
        } else if (stateIndex == ViewCarromMenu.settingPressState) {
            hudSkeleton.setAnimationLooping(ViewCarromMenu.idleAvatarState, true);
            // The settings press works as a toggle: an idle panel plays its exit, any other state
            // plays its enter.
            if (menuSettingsSkeleton.animationId == ViewCarromMenu.idlePanelState) {
                menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.exitState, false);
            } else {
                menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.enterState, false);
            }
        } else if (stateIndex == blackNwhiteModePressAnim) {
            gameModeSkeleton.setAnimationLooping(blackNwhiteModeIdleAnim, true);
            // The gameplay mode is written only here, after the press animation, with 2 for
            // black-and-white and 1 for freestyle, matching setLastPlayedMode in pointerReleased.
            ViewCarromGamePlay.settings[1] = 2;
        } else if (stateIndex == freestyleModePressAnim) {
            gameModeSkeleton.setAnimationLooping(freestyleModeIdleAnim, true);
            ViewCarromGamePlay.settings[1] = 1;
        } else if (stateIndex == ViewCarromMenu.enterState) {
            menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.idlePanelState, true);
        } else if (stateIndex == ViewCarromMenu.exitState) {
            menuSettingsSkeleton.setAnimationLooping(blankAnim, true);
        } else if (stateIndex == ViewCarromMenu.soundOnState) {
            menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.idlePanelState, true);
            // The setting flips only after the on-state animation ends, so update() shows the new
            // icon one animation later than the tap.
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
        } else if (stateIndex == ViewCarromMenu.musicOnState) {
            menuSettingsSkeleton.setAnimationLooping(ViewCarromMenu.idlePanelState, true);
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int animationID) {

    }

    /**
     * The HUD skeleton is drawn first so the level, coin and gem text land on top of it; balances
     * are cut to int before formatting.
     */
    public final void drawHud(PolygonSpriteBatch pbatch) {
        SpineSkeleton.drawAtOrigin(pbatch, hudSkeleton.skeleton);

        // Print user level
        BitmapCacher.drawScore(pbatch, userLevelBone);

        String coins = Utility.formatNumber((int) (PlayerWallet.getBalance(1)));
        Game.carromHudFont.drawStringAtBone(pbatch, "" + coins, coinsBone);
        String gems = Utility.formatNumber((int) (PlayerWallet.getBalance(0)));
        Game.carromHudFont.drawStringAtBone(pbatch, "" + gems, gemsBone);
    }

    /**
     * No-op on an empty stack; the top screen gets onExit before it is removed.
     */
    public void popScreen() {
        if (screenStack.size() == 0) {
            return;
        }
        screenStack.getLast().onExit();
        screenStack.removeLast();
    }

    /**
     * Removes a screen from any position, not just the top, and calls onExit after removal; a
     * screen not on the stack is left alone.
     */
    public void removeScreen(Screen screen) {
        if (screenStack.size() == 0)
            return;
        if (screenStack.contains(screen)) {
            screenStack.remove(screen);
            screen.onExit();
        }
    }

    /**
     * Shared caches are cleared first, then overlays, cards and every owned skeleton and button
     * are released and their fields nulled, so later uses of this view must not expect them.
     * selectedCard is one of locationCards; its second deallocate is harmless because
     * LocationCard.deallocate nulls its skeleton.
     */
    @Override
    public void deallocate() {
        BitmapCacher.disposeAll();
        Bitmap.clearCache();

        if (screenStack != null) {
            for (int i = 0; i < screenStack.size(); i++) {
                Screen screen = screenStack.get(i);
                if (screen != null) screen.deallocate();
            }
            screenStack.clear();
        }
        screenStack = null;
        if (insufficientCoinsScreen != null) {
            insufficientCoinsScreen.deallocate();
            insufficientCoinsScreen = null;
        }

        userLevelBone = null;

        if (locationCards != null) {
            for (int i = 0; i < locationCards.size(); i++) {
                LocationCard card = locationCards.get(i);
                if (card != null) card.deallocate();
            }
            locationCards.clear();
        }
        locationCards = null;

        if (mainSkeleton != null) {
            mainSkeleton.deallocate();
            mainSkeleton = null;
        }

        if (playerStatsScreen != null) {
            playerStatsScreen.deallocate();
            playerStatsScreen = null;
        }

        if (background != null) {
            background.dispose();
            background = null;
        }
        if (infoButton != null) {
            infoButton.deallocate();
            infoButton = null;
        }
        if (backButton != null) {
            backButton.deallocate();
            backButton = null;
        }

        if (gameModePopupSkeleton != null) {
            gameModePopupSkeleton.deallocate();
            gameModePopupSkeleton = null;
        }

        if (gameModePopupSkeleton != null) {
            gameModePopupSkeleton.deallocate();
            gameModePopupSkeleton = null;
        }

        if (hudSkeleton != null) {
            hudSkeleton.deallocate();
            hudSkeleton = null;
        }

        if (rightArrowButton != null) {
            rightArrowButton.deallocate();
            rightArrowButton = null;
        }
        if (leftArrowButton != null) {
            leftArrowButton.deallocate();
            leftArrowButton = null;
        }

        if (menuSettingsSkeleton != null) {
            menuSettingsSkeleton.deallocate();
            menuSettingsSkeleton = null;
        }

        if (selectedCard != null) {
            selectedCard.deallocate();
            selectedCard = null;
        }

        if (menuSettingsSkeleton != null) {
            menuSettingsSkeleton.deallocate();
            menuSettingsSkeleton = null;
        }

        if (gameModeSkeleton != null) {
            gameModeSkeleton.deallocate();
            gameModeSkeleton = null;
        }

        if (avatarScreen != null) {
            avatarScreen.deallocate();
            avatarScreen = null;
        }

        if (tryNowButton != null) {
            tryNowButton.deallocate();
            tryNowButton = null;
        }

        gameModePopupCollision = null;
        hudCollision = null;
        menuSettingsCollision = null;
        gameModeCollision = null;

        if (challengeBar != null) {
            challengeBar.deallocate();
        }
        challengeBar = null;
    }

    /**
     * deltaX is lastTouchX minus the new x, so moving left by 20 (300 to 280) gives +20; it is
     * blended into dragOffset with factor 0.5, and the absolute blended value is added to
     * dragDistance.
     */
    public void handleDrag(int xx, int yy) {
        float deltaX = -xx + lastTouchX;
        dragOffset = Utility.lerp(dragOffset, deltaX, 0.5f);
        lastTouchX = xx;
        dragDistance += (int) Math.abs(dragOffset);
    }

    /**
     * The sign of the last dragOffset picks the direction: negative steps to the previous card,
     * positive to the next, and zero selects nothing. The base is selectedCard if set, else the
     * card within snapRange; if neither exists, the nearest card on that side is chosen. At either
     * end the index does not move, so selectedCard keeps its old value. Example: center card at
     * index 2 with a positive offset selects index 3, which update() then eases to center.
     */
    public final void snapToNextCard() {
        if (dragOffset < 0) {
            LocationCard locationCard = findCardByPosition("centerMost");
            if (selectedCard != null) locationCard = selectedCard;

            if (locationCard != null) {
                int currentIndex = locationCards.indexOf(locationCard);
                if (currentIndex > 0) {
                    selectedCard = locationCards.get(currentIndex - 1);
                }
            } else {
                selectedCard = findCardByPosition("leftCenter");
            }
        } else if (dragOffset > 0) {
            LocationCard locationCard = findCardByPosition("centerMost");
            if (selectedCard != null) locationCard = selectedCard;

            if (locationCard != null) {
                int currentIndex = locationCards.indexOf(locationCard);
                if (currentIndex < locationCards.size() - 1) {
                    selectedCard = locationCards.get(currentIndex + 1);
                }
            } else {
                selectedCard = findCardByPosition("rightCenter");
            }
        }
        // Reset so applyDragOffset stops moving the row and the snap alone finishes the scroll.
        dragOffset = 0;
    }

    /**
     * Offsets mainBone by the first card's bone n() minus the target's, cut to int; the target
     * must be one of the cards, since a null from findCardForLocation would fail in
     * getPositionBone.
     */
    public void centerOnSelectedLocation() {
        CarromLocation desiredLoc = findAffordableLocation();
        LocationCard targetCard = findCardForLocation(desiredLoc);

        mainBone.z((int) (
                LocationCard.getPositionBone(locationCards.get(0)).n() -
                        LocationCard.getPositionBone(targetCard).n()
        ));
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject object) {
        return false;
    }

    /**
     * A null screen pops the top one instead. Otherwise the screen is initialized and entered
     * before it joins the stack, and pushing the same screen twice is not prevented.
     */
    public void pushScreen(Screen screen) {
        if (screen == null) {
            popScreen();
            return;
        }
        screen.initialize();
        screen.onEnter();
        screenStack.add(screen);
    }

    /**
     * Hidden arrows are ignored. The arrow stepping mirrors snapToNextCard, using the arrow's
     * direction in place of the drag sign. The return value is false in every case.
     */
    @Override
    public boolean onGUIObjectReleased(GUIObject object) {
        if (!leftArrowButton.hidden && leftArrowButton == object) {
            LocationCard locationCard = findCardByPosition("centerMost");
            if (selectedCard != null) locationCard = selectedCard;

            if (locationCard != null) {
                int currentIndex = locationCards.indexOf(locationCard);
                if (currentIndex > 0) {
                    selectedCard = locationCards.get(currentIndex - 1);
                }
            } else {
                selectedCard = findCardByPosition("leftCenter");
            }
        }

        if (!rightArrowButton.hidden && rightArrowButton == object) {
            LocationCard locationCard = findCardByPosition("centerMost");
            if (selectedCard != null) locationCard = selectedCard;

            if (locationCard != null) {
                int currentIndex = locationCards.indexOf(locationCard);
                if (currentIndex < locationCards.size() - 1) {
                    selectedCard = locationCards.get(currentIndex + 1);
                }
            } else {
                selectedCard = findCardByPosition("rightCenter");
            }
        }

        // Open the game mode info popup matching the current mode
        if (infoButton == object) {
            // The flag is set even when an enter animation is already running, so a second tap
            // keeps the row still without restarting the popup.
            infoPopupOpen = true;
            int popupState = gameModePopupSkeleton.animationId;
            if (popupState != blackNwhiteEnterAnim && popupState != freeStyleEnterAnim) {
                // The popup page matches the mode whose idle animation the toggle is showing;
                // during a mode press animation it falls to the black-and-white page.
                if (gameModeSkeleton.animationId == freestyleModeIdleAnim) {
                    gameModePopupSkeleton.setAnimationLooping(freeStyleEnterAnim, false);
                } else {
                    gameModePopupSkeleton.setAnimationLooping(blackNwhiteEnterAnim, false);
                }
            }
        }

        if (backButton == object) {
            // The view id is passed straight to Game.changeView.
            Game.changeView(535);
        }
        return false;
    }

    /**
     * Inner, non-static class so a card can reach its view's pushScreen and insufficient-coins
     * screen; each card copies one area bone of the main skeleton in its update.
     */
    public class LocationCard implements AnimationEventListener {
        public final int idleAnim;
        public final int pressAnim;
        public CarromLocation location;
        public float scale;
        public Bone prizeBone;
        public Bone prizeGemBone;
        public Bone entryFeeBone;
        public Bone playerOnlineBone;
        public Bone pucksCountBone;
        public Bone positionBone;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        /**
         * Picked once at construction from the location's min and max, so the displayed count
         * stays fixed while the view lives.
         */
        public int onlinePlayers;

        public LocationCard(SkeletonResources sr, CarromLocation location, Bone positionBone) {
            skeleton = new SpineSkeleton(this, sr);
            collision = new CollisionSpine(skeleton.skeleton);
            this.positionBone = positionBone;
            // Animation names come from the location, for example idle_X and press_X for animName
            // X, so the card skeleton must define both for every location.
            this.idleAnim = PlatformService.stringToId("idle_" + location.animName);
            this.pressAnim = PlatformService.stringToId("press_" + location.animName);
            skeleton.setAnimationLooping(this.idleAnim, true);
            this.location = location;
            prizeBone = skeleton.skeleton.b("prize");
            prizeGemBone = skeleton.skeleton.b("prizeGem");
            entryFeeBone = skeleton.skeleton.b("entryFee");
            playerOnlineBone = skeleton.skeleton.b("playerOnline");
            pucksCountBone = skeleton.skeleton.b("pucksCount");
            onlinePlayers = PlatformService.randomIntInRange(location.minPlayers, location.maxPlayers);
        }

        public static Bone getPositionBone(LocationCard locationCard) {
            return locationCard.positionBone;
        }

        public static CarromLocation getLocation(LocationCard locationCard) {
            return locationCard.location;
        }

        /**
         * On press completion the card returns to idle and, when online, compares coins to the
         * entry fee: enough sets the session location and changes view, otherwise the
         * insufficient-coins screen gets the shortfall (300 coins against a fee of 500 gives 200)
         * and is pushed.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int stateIndex) {
            if (this.pressAnim == stateIndex) {
                skeleton.setAnimationLooping(this.idleAnim, true);
                if (Game.hasInternetConnection()) {
                    int coins = (int) (PlayerWallet.getBalance(1));
                    if (coins >= location.getEntryFee()) {
                        CarromSessionData.currentLocation = location;
                        Game.changeView(534);
                    } else {
                        ViewCarromLocationSelect.getInsufficientCoinsScreen(ViewCarromLocationSelect.this).setCoinsRequired(location.getEntryFee() - coins);
                        ViewCarromLocationSelect.getInsufficientCoinsScreen(ViewCarromLocationSelect.this).setLocation(location);
                        pushScreen(ViewCarromLocationSelect.getInsufficientCoinsScreen(ViewCarromLocationSelect.this));
                    }
                } else {
                    PlatformService.showMessage("No internet", "Please connect to the internet");
                }
            }
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

        }

        /**
         * Only the box named "boundingbox" counts as a hit; the name must be non-null since equals
         * is called on it.
         */
        public boolean contains(int xx, int yy) {
            String name = collision.getCollidingBoxName(xx, yy);
            if (name.equals("boundingbox")) return true;
            return false;
        }

        /**
         * A tap during the press animation does not restart it, so the completion logic runs once
         * per press.
         */
        public void press() {
            if (skeleton.animationId != pressAnim) {
                skeleton.setAnimationLooping(pressAnim, false);
            }
        }

        /**
         * Only the skeleton is released; the collision keeps its reference to the old skeleton
         * object.
         */
        public void deallocate() {
            if (skeleton != null) skeleton.deallocate();
            skeleton = null;
        }

        /**
         * All text is drawn at the card's own bones with the card's current scale, so it grows and
         * shrinks with the card; the gem prize shows only when maxReward is positive.
         */
        public void paint(PolygonSpriteBatch pbatch) {
            SpineSkeleton.drawAtOrigin(pbatch, skeleton.skeleton);
            collision.paint(pbatch, Point.ZERO);

            if (location.maxReward > 0) {
                // Draw Gem prize
                Game.carromGoldenFont.drawStringAtBone(pbatch, "" +
                        Utility.formatNumber(location.maxReward), prizeGemBone, scale);
            }

            // Draw prize
            Game.carromGoldenFont.drawStringAtBone(pbatch, "" +
                    Utility.formatNumber(location.minReward), prizeBone, scale);

            // Draw entryFee
            Game.carromWhiteFont.drawStringAtBone(pbatch, "" +
                    Utility.formatNumber(location.getEntryFee()), entryFeeBone, scale);

            // Draw playerOnline
            Game.carromWhiteFont.drawStringAtBone(pbatch, "" +
                    Utility.formatNumber(onlinePlayers), playerOnlineBone, scale);

            // Draw pucksCount
            Game.carromWhiteFont.drawStringAtBone(pbatch, "" +
                    location.puckCount, pucksCountBone, scale);
        }


        /**
         * Piecewise linear by the card skeleton's n() against screen center: outside plus or minus
         * centerRange it is cardMinScale, and it rises linearly to the peak at center on both
         * sides. The peak is cardMaxScale plus 0.0025 per unit of absolute camera offset. Example
         * with width 1000 and offset 0: n() of 250 or 750 gives 0.9 + 0.5 × 0.6 = 1.2, and 500
         * gives 1.5.
         */
        public final float computeScale() {
            float center = GameManager.screenWidth / 2;
            float minX = center - centerRange;
            float maxX = center + centerRange;
            final float scale;
            float maxXScale = cardMaxScale + Math.abs(GameManager.cameraOffsetY) * 0.0025f;
            float minXScale = cardMinScale;

            if (skeleton.skeleton.n() < minX || skeleton.skeleton.n() > maxX) {
                scale = minXScale;
            } else if (skeleton.skeleton.n() < center) {
                scale = buildRelation(skeleton.skeleton.n(), minX, center, maxXScale, minXScale);
            } else if (skeleton.skeleton.n() > center) {
                // Shrinks again towards the right edge of the range
                scale = minXScale + (maxX - skeleton.skeleton.n()) / centerRange * (maxXScale - minXScale);
            } else {
                scale = maxXScale;
            }

            return scale;
        }

        /**
         * Linear map of a from the range a1..b onto c..b1: at a1 it gives c and at b it gives b1,
         * so the card scale rises from the edge value to the peak.
         */
        private float buildRelation(float a, float a1, float b, float b1, float c) {
            return (c + (a - a1) / (b - a1) * (b1 - c));
        }

        /**
         * update card
         */
        public void update() {
            // The scale is computed before the z and A calls below copy in the position bone's
            // values, so it uses the card position left by the previous update.
            scale = computeScale();
            skeleton.skeleton.k().u(scale);
            skeleton.skeleton.z(positionBone.n());
            skeleton.skeleton.A(positionBone.o());
            skeleton.update();
            collision.update();
        }

        @Override
        public String toString() {
            // Identifies the card by its location's animation name.
            return location.animName;
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int animationID) {

        }
    }
}
