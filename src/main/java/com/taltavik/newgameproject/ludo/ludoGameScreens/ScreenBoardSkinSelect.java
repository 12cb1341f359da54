/*
 * Shows a vertically scrollable grid of board skin buttons and lets the player equip a skin, buy
 * it with coins, or earn it by watching rewarded ads. The constructor reads the remote board-skin
 * config, or the bundled boardSkins.json when none is present, and builds one DiceSelectButton per
 * entry, each tied to a "grid" bone of the screen skeleton. Each update runs every button's
 * update, centres the screen skeleton and applies scroll inertia. Drag state lives in finger1,
 * pressY1, pressY2 and slideVelocity. A release either plays the back animation or starts a
 * button's press animation, and the actual select, buy or ad request happens only when that press
 * animation completes.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GamePlaySkin;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import org.json.JSONObject;

public class ScreenBoardSkinSelect extends Screen  {

    public static final int ENTER_ANIM = PlatformService.stringToId("enter");
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");
    public static final int BACK_PRESS_ANIM = PlatformService.stringToId("backPress");

    /**
     * finger1 is the id of the pointer that owns the drag, with -999 meaning none. pressY2 is that
     * pointer's last y, and pressY1 adds up scrolled distance since the press so that a release
     * can tell a tap from a scroll.
     */
    public int finger1 = -999,pressY2,pressY1;
    public float slideVelocity = 0f;
    /**
     * Fraction of the velocity removed each frame by the lerp toward 0 in applyScrollInertia; for
     * example, 10 becomes 9.4 on the next frame.
     */
    public float inertiaDeceleration = 0.06f;
    /**
     * Bounds of the visible list: taps are forwarded only between them, and inertia stops when the
     * first or last button would cross them.
     */
    public Bone top, bottom;

    public Bitmap mainBackground;

    public Bone moveBone = null;
    public Bone backgoundBone = null;

    public CollisionSpine collisionSpine;
    public SpineSkeleton spineSkeleton;


    public GameFont nameFont;
    public GameFont blueFont;

    /**
     * Buttons kept in config order; the scroll limits check only the first and the last button.
     */
    public ArrayList  <DiceSelectButton> dices=null;

    public ScreenBoardSkinSelect (int id, GameView v) {
        super(id, v);
        screenName="ScreenBoardSkinSelect";
        SkeletonResources sr = new SkeletonResources("Images/GUI/themeUnlockBg_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("themeScreenScale")));

        spineSkeleton = new SpineSkeleton(this, sr);
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        pickBones();

        dices=new ArrayList<>();

        try {

            // Remote config wins over the bundled file. Entries are fetched by the keys "1"
            // through length(), so the keys must run without gaps; a missing key or a non-numeric
            // cost throws, ends the loop and leaves only the buttons built so far, because the
            // catch just prints.
            JSONObject lavs = RemoteConfigReader.boardSkinsConfig != null ? RemoteConfigReader.boardSkinsConfig : new JSONObject(LoadResources.readTextFile("jsonFiles/boardSkins.json"));

            int len = lavs.length();
            for (int i = 0; i < len; i++) {
                JSONObject forBoard = lavs.getJSONObject((i + 1) + "");
                int cost = forBoard.has("cost") ? Integer.parseInt(forBoard.getString("cost")) : 0;
                int numberOfAdsWatchRequired = forBoard.has("numberOfAdsRequiredToWatch") ? Integer.parseInt(forBoard.getString("numberOfAdsRequiredToWatch")) : 0;

                GamePlaySkin themeForButton = new GamePlaySkin(forBoard.getString("ID"), forBoard.getString("displayName"), cost, 1, numberOfAdsWatchRequired, false);

                // Entry i is attached to bone "grid(i+1)", so the skeleton needs one such bone for
                // every config entry.
                DiceSelectButton button = new DiceSelectButton(themeForButton, spineSkeleton.skeleton.b("grid"+(i+1))) ;
                dices.add(button);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }



        mainBackground = new Bitmap("Images/GUI/themeUnlockBg_skeleton/middleBg.png");

        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
            blueFont = new GameFont("fonts/ludo/blueFont/fonts");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void paintOverlay (PolygonSpriteBatch polygonSpriteBatch) {

        // Centres the background on the bg bone by subtracting half its width and height.
        Bitmap.drawBitmap(polygonSpriteBatch, mainBackground,backgoundBone.n()-(mainBackground.getWidth()/2.0f), backgoundBone.o() - (mainBackground.getHeight() / 2.0f));
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, spineSkeleton.skeleton);

        // Buttons are drawn after the skeleton, so they appear on top of it.
        for (int i = 0; i < dices.size(); i++) {
            DiceSelectButton button = dices.get(i);
            button.draw(polygonSpriteBatch);
        }

    }

    @Override
    public void paint (PolygonSpriteBatch polygonSpriteBatch) {

    }



    @Override
    public void onExit () {

    }


    @Override
    public void pointerMoved (int stateId, int action) {

    }

    public void reset () {

    }

    public void onDeviceConnected (int deviceType) {

    }

    public void onDeviceDisconnected (int deviceType) {

    }

    @Override
    public void onBackPressed () {

    }

    @Override
    public void pause () {

    }

    @Override
    public void pointerDragged (int id, int xPointer, int y) {
        // Only the pointer that started the drag scrolls; other fingers are ignored.
        if (finger1 != id) return;
        onDragScroll(xPointer, y);
    }

    @Override
    public void pointerPressed (int id, int x, int y) {
        // A press claims the drag only when no pointer owns it, then records the start y and
        // clears the scrolled distance.
        if (finger1 == -999) {
            finger1 = id;
            pressY2 = y;
            pressY1 = 0;
        }
    }


    @Override
    public void pointerReleased (int id, int pointerX, int y) {

        // Releasing the owning pointer frees the drag. If it scrolled more than 10 units, the
        // release counts as a scroll and no tap is handled. Releases by other pointers still fall
        // through to tap handling.
        if (finger1 == id) {
            finger1= -999;
            if (pressY1 > 10) {
                return; // too much scrolling, just ignore
            }
        }

        // Starts the back animation once; onAnimationComplete leaves the screen when it finishes.
        if(collisionSpine.getCollidingBoxName(pointerX,y).equals("back_box")){
            if(spineSkeleton.animationId != BACK_PRESS_ANIM){
                spineSkeleton.setAnimationLooping(BACK_PRESS_ANIM,false);
            }
        }
        for (int i = 0; i < dices.size(); i++) {
            // The same band test is repeated for every button. Taps are forwarded only inside the
            // band between the top bone and 20 units above the bottom bone, so a button that has
            // scrolled under an edge cannot be pressed.
            if(y > top.o()&& y < bottom.o()-20){
                DiceSelectButton button = dices.get(i);
                button.onPointerReleased(pointerX, y);
            }
        }

    }


    @Override
    public void resume () {

    }

    @Override
    public void update () {

        for (int i = 0; i < dices.size(); i++) {
            DiceSelectButton button = dices.get(i);
            button.update();
        }


        spineSkeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        spineSkeleton.update();

        collisionSpine.update();
        applyScrollInertia();

    }

    @Override
    public void onMessage (String buttonName) {

    }

    @Override
    public void onDialogResult (int x, int y, String[] pArray) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onAnimationComplete(int animID) {

        // The enter animation hands over to a looping idle. When the back-press animation
        // finishes, the current screen is cleared.
        if (animID == ENTER_ANIM) {
            spineSkeleton.setAnimationLooping(IDLE_ANIM, true);
        } else if (animID == BACK_PRESS_ANIM) {
            gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void onEnter() {

        for (int i = 0; i < dices.size(); i++) {
            DiceSelectButton button = dices.get(i);
            button.playEnterAnim();
        }

        // Clears drag state left from a previous visit; otherwise a stale finger1 would block new
        // presses from claiming the drag.
        pressY2 =0;
        pressY1 = 0;
        finger1 = -999;
        slideVelocity = 0f;
        spineSkeleton.setAnimationLooping(IDLE_ANIM, true);
    }

    private void pickBones() {
        moveBone = spineSkeleton.skeleton.b("move");
        top = spineSkeleton.skeleton.b("top");
        bottom = spineSkeleton.skeleton.b("bottom");
        backgoundBone = spineSkeleton.skeleton.b("bg");

    }

    /**
     * Velocity moves halfway toward the latest step. Starting from 0, two steps of 20 give 10 and
     * then 15.
     */
    private void onDragScroll(int currentX, int currentY) {
        int dy = currentY - pressY2;
        slideVelocity = Utility.lerp(slideVelocity, dy, 0.5f);
        pressY2 = currentY;

        // Adds the absolute smoothed velocity rather than the raw step. The 10 and 15 from the
        // example above give 25, which is past the 10-unit tap threshold used on release.
        pressY1 += (int) Math.abs(slideVelocity);
    }
    private void applyScrollInertia() {

        // Positive velocity is refused when the first button's top plus the velocity would pass
        // the top bone. Because this returns before the decay, the velocity stays as it is until a
        // new drag changes it.
        if(slideVelocity > 0 && dices.size() > 0 && dices.get(0).collision.getTop() + slideVelocity > top.o()){
            return;
        }

        // The same stop applies when scrolling the other way, using the last button's bottom with
        // a 150-unit margin against the bottom bone.
        if(slideVelocity < 0 && dices.size() > 0 && dices.get(dices.size() - 1).collision.getBottom() + 150 + slideVelocity < bottom.o()){
            return;
        }

        // Shifts the move bone by the velocity, then decays the velocity by inertiaDeceleration.
        moveBone.A(moveBone.q()- slideVelocity);
        slideVelocity = Utility.lerp(slideVelocity, 0f, inertiaDeceleration);
    }



    /**
     * One skin tile with its own skeleton and collision. Its press animation's completion decides
     * whether to select the skin, buy it or request an ad, and it also receives the ad callbacks
     * for its skin.
     */
    public class DiceSelectButton implements AnimationEventListener, AdEventListener {

        /**
         * idleAnim is recomputed every update from the skin's unlock and equip state.
         */
        public int enterAnim,exitAnim,pressAnim,idleAnim;
        public GamePlaySkin skin;
        public Bone gridBone,nameBone,coinBone,productBone;
        public SpineSkeleton buttonSkeleton;
        public CollisionSpine collision;



        public DiceSelectButton(GamePlaySkin gTheme, Bone bone) {

            // Every button shares BitmapCacher.skinButtonSkeleton.
            BitmapCacher.loadSkinButtonAssets();
            gridBone=bone;
            skin =gTheme;
            enterAnim = PlatformService.stringToId("enter");
            exitAnim = PlatformService.stringToId("exit");
            pressAnim = PlatformService.stringToId("press");
            updateIdleAnim(skin);

            buttonSkeleton = new SpineSkeleton(this, BitmapCacher.skinButtonSkeleton);
            collision = new CollisionSpine(buttonSkeleton.skeleton);

            productBone = buttonSkeleton.skeleton.b("product");
            coinBone = buttonSkeleton.skeleton.b("coin");
            nameBone = buttonSkeleton.skeleton.b("name");

        }

        /**
         * Picks one of three idle states: equipped, unlocked but not equipped, or locked with a
         * price.
         */
        public final void updateIdleAnim(GamePlaySkin boardTheme) {
            if (boardTheme.isUnlocked()) {
                if (PlayerDataCarromGame.getEquippedBoardSkin().equals(boardTheme.id)) {
                    idleAnim = PlatformService.stringToId("selected_idle");
                } else {
                    idleAnim = PlatformService.stringToId("select_idle");
                }
            } else {
                idleAnim =PlatformService.stringToId("price_idle");
            }

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animId) {

            // After the press animation, the button acts on the skin's state. An unlocked skin
            // that is not already equipped is selected. A locked skin with a nonzero cost requests
            // a rewarded ad. Otherwise stage is used as the coin price. Every path ends by
            // refreshing and looping the idle animation.
            if (animId == enterAnim) {
                buttonSkeleton.setAnimationLooping(idleAnim, true);
            } else if (animId == pressAnim) {
                if(skin.isUnlocked()){
                    if(!PlayerDataCarromGame.getEquippedBoardSkin().equals(skin.id)){
                        skin.select();
                    }
                }else {

                    if (skin.cost != 0){
                        // This button receives the ad callbacks; the unlock happens in
                        // onAdRewarded, not here.
                        Game.showRewardedAd("emoji_" + skin.id, this, "emoji_" +skin.id);
                    }else {
                        int cost = skin.stage;
                        // Debug.enabled skips the balance check. A locked skin with cost 0 and
                        // no ads is not unlocked here; its state comes only from the event logic
                        // in update.
                        if (cost <= (int) PlayerWallet.getBalance(1) || Debug.enabled) {
                            if ( skin.stage != 0) {
                                // Coins are spent before the unlock and select. For example, a
                                // stage of 500 with a balance of 800 spends 500 and leaves 300.
                                PlayerWallet.spendCurrency(cost, 1);
                                SoundManager.playSoundLooped(153, false);

                                skin.unlock();
                                skin.select();
                                ScoreManager.logPurchase("Dice_" + skin.id, cost, "NA", "NA");
                            }
                        }else {
                            SoundManager.playSoundLooped(152, false);
                            PlatformService.showMessage("Insufficient Coins", "Not enough coins to unlock this theme");
                        }
                    }
                }

                updateIdleAnim(skin);
                buttonSkeleton.setAnimationLooping(idleAnim, true);

            }
        }

        @Override
        public void onAdShown() {

        }

        public void playEnterAnim() {
            buttonSkeleton.setAnimationLooping(enterAnim, false);
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, buttonSkeleton.skeleton);
            collision.paint(polygonSpriteBatch, Point.ZERO);

            // Label for locked skins. A nonzero cost shows adsWatched/cost. Otherwise a nonzero
            // stage shows the coin price. When both are zero, it shows the time left until the
            // theme event ends.
            if (!skin.isUnlocked()){
                if (skin.stage != 0 || skin.cost != 0) {
                    if (skin.cost != 0) {
                        blueFont.drawString(polygonSpriteBatch, "^ " + skin.adsWatched + "/" + skin.cost, coinBone.n(), coinBone.o(), coinBone.h());

                    } else {
                        blueFont.drawString(polygonSpriteBatch, "~ " + skin.stage, coinBone.n(), coinBone.o(), coinBone.h());
                    }
                } else {
                    long diff = LudoMenuView.themeEventEndTime - System.currentTimeMillis();
                    blueFont.drawString(polygonSpriteBatch, "" + Time.formatDuration(diff), coinBone.n(), coinBone.o(), coinBone.h());
                }
            }
            nameFont.drawString(polygonSpriteBatch, "" + skin.displayName, nameBone.n(), nameBone.o(), nameBone.h());

        }

        public void onPointerReleased(float x, float y) {
            // Only a release inside the button starts the press, and a press already playing is
            // not restarted.
            if (collision.isPointInside(x, y)) {
                if (buttonSkeleton.animationId != pressAnim) {
                    buttonSkeleton.setAnimationLooping(pressAnim, false);
                }
            }
        }

        @Override
        public void onAdFailed() {

        }

        @Override
        public void onAdRewarded() {

            // The ad count is saved on every reward. The skin unlocks once the count reaches cost;
            // with a cost of 3, the third reward unlocks it.
            skin.adsWatched += 1;
            skin.saveAdsWatched();

            if (skin.adsWatched >= skin.cost) {
                skin.unlock();
            }
        }
        public void update() {
            // Failures here are only printed, so the rest of update still runs.
            try {
                if (skin.mode == 1) {
                    buttonSkeleton.skeleton.p("product", skin.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateIdleAnim(skin);

            // When the current animation is none of the four known ones, for example because
            // idleAnim just changed after an unlock or equip, the new idle is started.
            if (buttonSkeleton.animationId != enterAnim && buttonSkeleton.animationId != exitAnim && buttonSkeleton.animationId != pressAnim && buttonSkeleton.animationId != idleAnim) {
                buttonSkeleton.setAnimationLooping(idleAnim, true);
            }
            buttonSkeleton.skeleton.v(gridBone.n(), gridBone.o());

            buttonSkeleton.update();
            collision.update();

            // Runs every frame while the event is on and "fort" is still locked. If fort is
            // already equipped, it is only marked unlocked. Otherwise it unlocks while the event
            // is running and is locked again once the event is not.
            if (LudoMenuView.themeEventEnabled && skin.id.equals("fort") && !skin.isUnlocked()) {
                if (PlayerDataCarromGame.getEquippedBoardSkin().equals("fort")) {
                    skin.markUnlocked();
                } else {
                    if (LudoMenuView.isThemeEventRunning()) {
                        SoundManager.playSoundLooped(337, false);
                        skin.unlock();
                    } else {

                        skin.lock();

                    }
                }
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void animationEventOfSkeleton(int animID, float trackTime, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animID, int endFrame) {

        }


    }

}
