/*
 * Runs a single-strike carrom mode in which the player takes one shot at a target area and is then
 * shown a reward outcome. The constructor pushes a loading screen. onStart loads bitmaps and
 * reward tables, builds a one-player turn, the ask and win/lose screens, the HUD and the back
 * button, and may play an intro effect whose end clears the static luckyShotIntroActive flag.
 * After the shot, onShotFinished (called from onFocusChanged) looks for a potted token; when it
 * finds no outcome animation it calls onSpineEvent, which picks normal or golden rewards and
 * pushes the win/lose screen. When that screen ends, onWinLoseAnimationEnd hands control back to
 * the HUD buttons.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.carrom.gameobjects.CarromLuckyTargetArea;
import com.taltavik.newgameproject.carrom.gameobjects.CarromToken;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenCarromAskGoldenShot;
import com.taltavik.newgameproject.screens.ScreenCarromMatchMakingAndLoading;
import com.taltavik.newgameproject.screens.ScreenLuckyShotWinLose;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class CarromDirectorLuckyShot extends CarromDirector implements GUIObjectEventListener {
    // Stays true until the lucky shot intro effect has finished; input is blocked meanwhile
    public static boolean luckyShotIntroActive = true;
    /**
     * Count of reward bones that drawRewardNumbers walks; any bone array passed there needs at
     * least this many entries. It is static, so a change affects every instance.
     */
    public static int bonesCount=3;
    public ScreenCarromAskGoldenShot askGoldenShotScreen;
    public ScreenLuckyShotWinLose winLoseScreen;
    public ScreenCarromMatchMakingAndLoading loadingScreen;
    public CarromLuckyShotHUD hud;
    public GUIObjectAnimated backButton;
    /**
     * Set to 1 in onStart and decremented once per finished shot; nothing in this class reads it.
     */
    public int shotsLeft;
    public CarromTeamInfo teamInfo;

    /**
     * The loading screen is pushed first. While it is on top, updateGameLogic and renderHud return early,
     * before touching the HUD or back button that onStart creates.
     */
    public CarromDirectorLuckyShot(ViewCarromGamePlay gamePlayView, int i) {
        super(gamePlayView, 3);

        // Pushed first so that updateGameLogic and renderHud can detect it by reference on top of
        // the stack.
        loadingScreen = new ScreenCarromMatchMakingAndLoading(430, gamePlayView, this, 2);
        pushScreen(loadingScreen);
    }
    /**
     * Builds a throwaway Entity whose only real callback is onVFXComplete: when the
     * LUCKY_SHOT_START effect ends it clears luckyShotIntroActive, which lifts the input guards in
     * the pointer handlers. Every other callback is empty.
     */
    private Entity createVfxEntity(){
            return new Entity() {
                @Override
                public void animationStateComplete(int animID) {

            }

                @Override
                public void animationEvent(int loopCount, float animValue, String eventValue) {

            }

                @Override
                public void update() {

            }

                @Override
                public void onVFXComplete(VFX vfx, int id) {
                super.onVFXComplete(vfx, id);
                if (id == VFX.LUCKY_SHOT_START) {
                    luckyShotIntroActive = false;
                }
            }

                @Override
                public void paint(PolygonSpriteBatch oPG, Point camera) {

            }

            @Override
                public void resetEntity() {

            }

                @Override
                public void delayedUpdate() {

            }
        };
    }
    /**
     * Stores the literal text "null" instead of removing the key; getSkeletonAnimationName treats
     * any stored value containing "null" as unset and picks a fresh layout.
     */
    public static void resetLuckyShot(){
        Storage.putString("currentAnimLuckyShot", "null");
        LuckyShotRewards.resetRewards();
    }
    @Override
    public void onPointerPressed(int id, int x, int y) {
        // && binds tighter than ||, so a press is dropped when the HUD exists with its buttons
        // enabled, or at any time while the intro runs. The board only gets presses while the HUD
        // buttons are off.
        if(hud != null && hud.buttonsEnabled || luckyShotIntroActive) return;

        super.onPointerPressed(id, x, y);
    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {
        if(hud != null && hud.buttonsEnabled || luckyShotIntroActive) return false;

        return super.onPointerReleased(id, x, y);
    }

    @Override
    public boolean onPointerPressedHandled(int id, int x, int y) {
        // Before onStart has created the HUD, or during the intro, nothing handles the press.
        // Otherwise the HUD gets first claim, then the back button, then the base director.
        if(hud == null || luckyShotIntroActive) return false;
        if (hud != null) {
            if(hud.handleTouch(x, y)) return true;
        }
        if(backButton != null && backButton.handlePointerPressed(x, y)) return true;

        if (super.onPointerPressedHandled(id, x, y)) {
            return true;
        }

        return false;
    }
    @Override
    public void updateGameLogic() {
        super.updateGameLogic();
        // The early returns apply only when a screen is open: with the loading screen on top or
        // the app in the background, the back button and HUD are not touched, since they may not
        // exist yet.
        if (screenStack.size() > 0){
            if ((Screen) screenStack.peek() == loadingScreen)return;
            if(GameGDX.isInBackground()) return;

        }
        // The back button is disabled when no turn is active and dimmed while the striker is
        // moving; onGUIObjectReleased checks the disabled flag.
        backButton.disabled = !board.isTurnActive();
        backButton.dimmed = board.isStrikerMoving();
        backButton.updateState();
        hud.repositionSkeleton();
    }

    @Override
    public void resumeTurnTimer() {
        // The turn timer only resumes while the HUD buttons are off, so time does not run while
        // the player is choosing on the HUD.
        if (!hud.buttonsEnabled) {
            super.resumeTurnTimer();
        }
    }

    @Override
    public void onScreenInput(int type, int id, String[] options) {}

    /**
     * The player is saved before turnInfo.reset() and put back afterwards, so the same player
     * starts the board turn with or without a reset.
     */
    public void refreshTurn(boolean resetTurnInfo) {
        CarromPlayerInfo playerInfo = turnInfo.playerInfo;
        if(resetTurnInfo) {
            turnInfo.reset();
            turnInfo.playerInfo = playerInfo;
        }
        board.startTurn(playerInfo);
    }
    /**
     * The win/lose screen has played its outcome: it closes and the HUD's button takes the next
     * step (another golden shot, buying some, or the ask screen).
     */
    public void onWinLoseAnimationEnd() {
        removeScreen(winLoseScreen);
        hud.skeleton.setAnimationLooping(CarromLuckyShotHUD.currentIdleAnim, true);
        hud.buttonsEnabled = true;
    }

    /**
     * With golden shots left, it flags a board reset and changes view. Otherwise it compares the
     * integer balance of currency 0 with the price. Example: balance 120 and price 100 leads to a
     * reset if one is flagged, a grant of 3 shots if the count is zero, a reset flag, the view
     * change, and then a spend of 100. With a balance of 80, a message shows and the ask screen
     * refreshes.
     */
    public void buyGoldenShot(){
        if(PlayerDataCarromGame.getGoldenShots() > 0){
            PlayerDataCarromGame.setShouldResetBoard(true);
            Game.changeViewWithHistory(534,false);
        } else{
            int userMoney = (int) PlayerWallet.getBalance(0);
            int price = LuckyShotRewards.getGoldenShotPrice();
            if(userMoney >= price){
                if(PlayerDataCarromGame.loadShouldResetBoard()){
                    resetLuckyShot();
                }
                if(PlayerDataCarromGame.getGoldenShots() == 0){
                    PlayerDataCarromGame.setGoldenShots(3);
                }
                PlayerDataCarromGame.setShouldResetBoard(true);
                Game.changeViewWithHistory(534,false);
                PlayerWallet.spendCurrency(LuckyShotRewards.getGoldenShotPrice(),0);

            } else{
                PlatformService.showMessage("Insufficient Gems", "You dont have enough gems to buy Golden Shots");
                askGoldenShotScreen.refresh();
            }
        }
    }
    /**
     * A pending lucky shot is used up (flag cleared, rewards reset, menu timer restarted) and the
     * ask screen opens. With no golden shots the ask screen opens. Otherwise buyGoldenShot runs;
     * since the count is above zero it takes its first branch, and settings[0] becomes 3.
     */
    public void onGoldenShotPressed(){
        if(PlayerDataCarromGame.loadLuckyShot()){
            backButton.disabled = false;
            PlayerDataCarromGame.setLuckyShotAvailable(false);
            LuckyShotRewards.resetRewards();

            ViewCarromMenu.startLuckyShotTimer();
            pushScreen(askGoldenShotScreen);
        } else if(PlayerDataCarromGame.getGoldenShots() == 0){
            pushScreen(askGoldenShotScreen);
        } else{
            buyGoldenShot();
            ViewCarromGamePlay.settings[0] = 3;
        }
    }

    /**
     * For each collected reward index, draws bmp centred on that bone by subtracting half the
     * bitmap's width and height, shifted by the offsets, at the bone's h() times scale. Index 2 is
     * drawn first, so index 0 ends up on top.
     */
    public void drawLuckyShotIcons(PolygonSpriteBatch g, Bone[] rewards, Bitmap bmp, float xOffset, float yOffset, float scale){
        if(LuckyShotRewards.isRewardCollected(2)) Bitmap.drawBitmap(g, bmp, rewards[2].n() - bmp.getWidth()/2 + xOffset, rewards[2].o() - bmp.getHeight()/2 + yOffset, rewards[2].h() * scale);
        if(LuckyShotRewards.isRewardCollected(1)) Bitmap.drawBitmap(g, bmp, rewards[1].n() - bmp.getWidth()/2 + xOffset, rewards[1].o() - bmp.getHeight()/2 + yOffset, rewards[1].h() * scale);
        if(LuckyShotRewards.isRewardCollected(0)) Bitmap.drawBitmap(g, bmp, rewards[0].n() - bmp.getWidth()/2 + xOffset, rewards[0].o() - bmp.getHeight()/2 + yOffset, rewards[0].h() * scale);
    }

    /**
     * Writes the amount of each of the first bonesCount rewards at its bone; isGolden picks which
     * LuckyShotRewards table supplies the text.
     */
    public void drawRewardNumbers(PolygonSpriteBatch g,Bone[] rewards, boolean isGolden){
        if(isGolden){
            for(int i = 0; i< bonesCount; i++){
                Game.carromHudFont.drawStringAtBone(g, LuckyShotRewards.goldenRewardAmounts.get(i).toString(),rewards[i],rewards[i].h());
            }
        } else{
            for(int i = 0; i< bonesCount; i++){
                Game.carromHudFont.drawStringAtBone(g, LuckyShotRewards.normalRewardAmounts.get(i).toString(),rewards[i],rewards[i].h());
            }
        }
    }
    /**
     * Scans board.entities and keeps only the first potted token it finds. The target area is
     * asked for an outcome only when a token was potted. When nothing was potted, or the area
     * returns null, the result is shown as "none"; with a non-null outcome, this method does
     * nothing more.
     */
    public final void onShotFinished(){
        shotsLeft--;

        CarromLuckyTargetArea lta = board.luckyTargetArea;
        CarromToken potted = null;
        for(int i = 0; i < board.entities.size();i++){
            Entity e = (Entity) board.entities.get(i);
            if(CarromToken.isToken(e)){
                CarromToken t = (CarromToken) e;
                if (t.isPotted){
                    potted = t;
                    break;
                }
            }
        }

        String outcomeAnim = null;
        if(potted != null){
            outcomeAnim = lta.getOutcomeAnimation(potted);
        }
        if(outcomeAnim == null){
            onSpineEvent("none");
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {
    }

    /**
     * Any focus change, gained or lost, is treated as the end of the shot.
     */
    @Override
    public void onFocusChanged(boolean z) {
        onShotFinished();
    }

    @Override
    public String getSkeletonAnimationName(SpineSkeleton skeletonAnimation) {
        // A stored name is reused, so the same layout persists across sessions until
        // resetLuckyShot writes "null" back.
        String currentAnim = Storage.getString("currentAnimLuckyShot", "null");
        if(!currentAnim.contains("null")) return currentAnim;

        // Otherwise it collects every animation whose name contains "luckyShot", picks one at
        // random, and stores it before returning it.
        Array<Animation> animations = skeletonAnimation.skeleton.i().j();
        ArrayList<String> luckyShotAnims = new ArrayList<>();
        for(int i = 0;i < animations.size;i++){
            String anim = animations.get(i).d();
            if(anim.contains("luckyShot")){
                luckyShotAnims.add(anim);
            }
        }
        int index = PlatformService.randomIndex(luckyShotAnims.size());
        Storage.putString("currentAnimLuckyShot", luckyShotAnims.get(index));
        return luckyShotAnims.get(index);
    }

    @Override
    public void deallocate() {
        // Each owned object is released only if present and its field is then nulled, so a second
        // call does nothing further.
        super.deallocate();
        if(hud != null) hud.deallocate();
        hud = null;
        if(backButton != null) backButton.deallocate();
        backButton = null;
        if(askGoldenShotScreen != null) askGoldenShotScreen.deallocate();
        askGoldenShotScreen = null;
        if(winLoseScreen != null) winLoseScreen.deallocate();
        winLoseScreen = null;
        if(loadingScreen != null) loadingScreen.deallocate();
        loadingScreen = null;
    }

    @Override
    public void createBoard() {

        // Stored lucky-shot state is cleared before the board is built whenever
        // LuckyShotRewards.shouldReset reports true.
        if (LuckyShotRewards.shouldReset()) {
            resetLuckyShot();
        }

        BitmapCacher.loadCarromBoardSkeletons("Images/GameObjects/Carrom/levels_skeleton");
        board = new CarromBoard(this);
        board.rebuildBoard(true);
    }

    @Override
    public void onActionTriggered(int action) {
        // Every action goes to the board as striker bounds; action 172 also changes the view.
        if (board != null) {
            board.setStrikerBounds(action);
        }
        if(action == 172) Game.changeView(534);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject b) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject bt) {
        // The back button navigates only when it is not disabled, which updateGameLogic ties to an
        // active turn. The method always returns false.
        if(bt == backButton && !backButton.disabled){
            Game.changeView(535);
        }
        return false;
    }

    @Override
    public void onStart() {
        // Reward tables are set up before the HUD and screens that display them. board.bottomLimit
        // is read below, so createBoard must already have run.
        BitmapCacher.loadCarromTokens();
        BitmapCacher.loadLuckyShotBitmaps();
        LuckyShotRewards.initNormalRewards();
        LuckyShotRewards.initGoldenRewards();

        shotsLeft = 1;

        turnInfo = new TurnInfo();
        teamInfo = new CarromTeamInfo(383, 1);
        teamInfo.addPlayer(new CarromPlayerInfo(1, 1, null, sessionMode));
        ((CarromPlayerInfo) teamInfo.getPlayers().get(0)).strikerLimitBones = board.bottomLimit;
        turnInfo.playerInfo = (CarromPlayerInfo) teamInfo.getPlayers().get(0);

        // The board turn starts here, before the screens, HUD and back button exist.
        refreshTurn(false);
        BitmapCacher.loadCarromLevelSkeletons();

        askGoldenShotScreen = new ScreenCarromAskGoldenShot(454,gamePlayView,"ScreenCarromAskGoldenShot",this);
        winLoseScreen= new ScreenLuckyShotWinLose(404,gamePlayView,"ScreenLuckyShotLevelClear",this);

        SkeletonResources targetInGameResources = new SkeletonResources("Images/GUI/Carrom/LuckyShot/targetHUD_skeleton", 1f);
        hud = new CarromLuckyShotHUD(targetInGameResources,this);

        SkeletonResources buttonsRes = new SkeletonResources("Images/GUI/Carrom/buttons_skeleton",1.3f);
        backButton = GUIObjectAnimated.create(102, new SpineSkeleton(null, buttonsRes), GameManager.screenWidth *0.1f, GameManager.screenHeight *0.95f - GameGDX.bottomOffset, new String[] { "back", "back", "backPress", "backPress" }, this);

        // The intro plays only while the static flag is true; nothing in this class sets it back
        // to true, so later sessions in the same process skip it.
        if(luckyShotIntroActive){
            Entity entity = createVfxEntity();
            VFX.createVFX(VFX.LUCKY_SHOT_START,GameManager.screenWidth/2, GameManager.screenHeight/2, 1, entity);
        }
        startLevel();

        // The HUD opens in lucky-shot or golden-shot mode, depending on whether a lucky shot is
        // pending.
        if(PlayerDataCarromGame.loadLuckyShot()){
            hud.showLuckyShot();
        } else{
            hud.showGoldenShot();
        }
    }

    @Override
    public void startLevel() {


        String levelMusic;
        // Picks one of two level tracks at random. Music starts only when it is enabled and
        // nothing is already playing, so a track carried over from earlier is kept.
        if(PlatformService.randomIntInRange(1,3) == 1) {
            levelMusic = "audio/carrom/music/levelMusic1.ogg";
        } else{
            levelMusic = "audio/carrom/music/levelMusic2.ogg";
        }

        if(PlayerProfile.isMusicEnabled() && !MusicManager.isPlaying()) MusicManager.playMusic(0.5f, levelMusic, -1);


        sendLevelStartAnalytics(gamePlayView, false);
    }

    @Override
    public void onTurnEnded() {

    }

    @Override
    public void onSpineEvent(String event) {
        // Normal rewards apply when a lucky shot is pending. Otherwise one golden shot is used up
        // and golden rewards apply. With neither, the screen keeps whatever rewards it last had.
        // The event name selects the outcome animation.
        if(PlayerDataCarromGame.loadLuckyShot()){
            winLoseScreen.setNormalRewards();
        } else if(PlayerDataCarromGame.getGoldenShots() > 0){
            PlayerDataCarromGame.consumeGoldenShots(1);
            winLoseScreen.setGoldenRewards();
        }
        winLoseScreen.playOutcomeAnimation(event);
        pushScreen(winLoseScreen);
    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {
        super.renderHud(g);
        // While loading, only the scene is drawn. Otherwise renderScene comes last, so open
        // screens draw over the HUD, board HUD entities and back button.
        if(screenStack.size() > 0){
            if ((Screen) screenStack.peek() == loadingScreen) {
                renderScene(g);
                return;
            }
        }

        hud.render(g);
        board.paintHudEntities(g);
        backButton.paint(g);
        renderScene(g);
    }
}
