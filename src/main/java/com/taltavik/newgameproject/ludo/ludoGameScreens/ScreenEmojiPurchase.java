/*
 * Builds a scrollable grid of emoji buttons that can be bought, using the remote emoji config or,
 * failing that, a bundled JSON file, and runs their unlock flows. The constructor turns each entry
 * that has a price or an ad requirement into an EmojiSelectButton pinned to a numbered "grid"
 * bone. Each update positions every button, advances the screen skeleton and applies scroll
 * inertia by shifting the "move" bone. The touch handlers share touchPointer, lastTouchY,
 * dragDistance and scrollVelocity to tell a scroll from a tap. A tap plays a button's press
 * animation, and the purchase or ad request runs only when that animation completes; a completed
 * back-press animation leaves the screen.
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GamePlaySkin;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

public class ScreenEmojiPurchase extends Screen {
    public static final int ANIM_ENTER = PlatformService.stringToId("enter");
    public static final int ANIM_IDLE = PlatformService.stringToId("idle");
    public static final int ANIM_BACK_PRESS = PlatformService.stringToId("backPress");

    public SpineSkeleton skeleton;
    public ArrayList buttons;

    public Bitmap background;
    public CollisionSpine collision;

    public Bone topBone;
    public Bone bottomBone;

    public Bone moveBone;
    public Bone bgBone;
    public Bone headingBone;
    public GameFont font;
    public GameFont buttonFont;

    /**
     * -999 means no pointer is tracked. Only the first pointer pressed while this holds is
     * followed, and a release or onEnter restores it.
     */
    public int touchPointer = -999;
    public float scrollVelocity = 0;
    /**
     * The fraction of the velocity removed on each frame the list moves: a velocity of 10 becomes
     * 9.4 on the next frame.
     */
    public float scrollFriction = 0.06f;

    public int lastTouchY;
    /**
     * Sums the smoothed drag speeds since the press, truncated to int on each addition;
     * pointerReleased treats a total above 10 as a scroll rather than a tap.
     */
    public int dragDistance;



    public ScreenEmojiPurchase(int id, GameView gameView)
    {
        super(id, gameView);
        screenName = "ScreenEmojiSkinSelect";
        BitmapCacher.loadEmojiPurchaseScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.emojiPurchaseScreenSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        loadBones();

        RemoteConfigReader.loadEmojiConfig();
        buttons = new ArrayList();
        try
        {
            // The remote config takes priority; jsonFiles/emojis.json is read only when no remote
            // object was loaded.
            JSONObject emojiInfo = RemoteConfigReader.emojiConfig;
            if(emojiInfo==null){
                emojiInfo    = new JSONObject(LoadResources.readTextFile("jsonFiles/emojis.json"));
            }

            // Entries are fetched by the string keys "1" up to the entry count, so the keys must
            // run consecutively from 1.
            int totalEmojis = emojiInfo.length();
            int index = 0;
            int buttonIndex = 0;
            GamePlaySkin emo;
            for (int i = 0; i < totalEmojis; i++)
            {
                index ++;
                JSONObject emoji = emojiInfo.getJSONObject(""+index);
                int coins = 0; boolean isGem = false; int adsToBeWatched = 0;
                // Every field is stored as a string and parsed here, so a non-numeric value
                // throws.
                if(emoji.has("cost")){
                    coins = Integer.parseInt(emoji.getString("cost"));
                }
                if(emoji.has("costInGems")){
                    isGem = Boolean.parseBoolean(emoji.getString("costInGems"));
                }
                if(emoji.has("numberOfAdsRequiredToWatch")){
                    adsToBeWatched = Integer.parseInt(emoji.getString("numberOfAdsRequiredToWatch"));
                }

                if(adsToBeWatched == 0 && coins == 0){
                    //Skipping because the emoji has neither a cost nor an ad requirement
                    continue;
                }


                emo = new GamePlaySkin(emoji.getString("ID")
                        , emoji.getString("displayName")
                        , coins, 3, adsToBeWatched,isGem);

                // Grid bones are numbered by buttonIndex, which counts only emojis that received a
                // button, so skipped entries leave no gap in the grid.
                Bone anchorBone = skeleton.skeleton.findBone("grid"+(buttonIndex + 1));
                if(anchorBone==null){
                    PlatformService.showMessage("ERROR", "Emoji Purchase Bones are less than emoji that are available to buy! Assign it to Animator :p ");
                    // buttonIndex does not advance here, so once a grid bone is missing, every
                    // later emoji also finds none and shows the same message.
                    continue;
                }
                EmojiSelectButton button = new EmojiSelectButton(emo, anchorBone);
                buttons.add(button);
                buttonIndex++;
            }

        } catch (Exception e){
            e.printStackTrace();
        }



        background = BitmapCacher.emojiPurchaseBackground;
        font = Game.titleFont;
        buttonFont = Game.carromYellowFont;

    }

    private void loadBones()
    {
        moveBone = skeleton.skeleton.findBone("move");
        topBone = skeleton.skeleton.findBone("top");
        bottomBone = skeleton.skeleton.findBone("bottom");
        bgBone = skeleton.skeleton.findBone("bg");
        headingBone = skeleton.skeleton.findBone("heading");
    }

    @Override
    public void pointerDragged(int pointer, int x, int y)
    {
        // Drags from any other pointer are ignored.
        if (touchPointer == pointer) {
            handleDrag(x, y);
        }
    }

    // Smooths the vertical drag into a scroll velocity and accumulates the drag distance
    private void handleDrag(int x, int y)
    {
        // Moves the velocity halfway toward this move's vertical delta. Starting from 0, two moves
        // of 8 give velocities of 4 and then 6 and a dragDistance of 10, which still counts as a
        // tap.
        scrollVelocity = Utility.lerp(scrollVelocity, y-lastTouchY, 0.5f);
        lastTouchY = y;
        dragDistance += (Math.abs(scrollVelocity));

    }

    @Override
    public void pointerPressed(int pointer, int x, int y)
    {
        // A second finger pressed while one is already tracked is ignored.
        if (touchPointer == -999) {
            touchPointer = pointer;
            lastTouchY = y;
            dragDistance = 0;
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y)
    {
        if (touchPointer == pointer) {
            touchPointer = -999;
            // A release that travelled more than 10 stops here, so a scroll does not also press a
            // button.
            if (dragDistance > 10){
                return;
            }
        }

        // Reached by taps of the tracked pointer and by releases of any untracked pointer, which
        // skip the drag check above.
        String str = collision.getCollidingBoxName(x, y);
        if(str.equals("back_box")){
            // The animation is not restarted if it is already playing; when it completes,
            // onAnimationComplete closes the screen.
            if(skeleton.animationId!=ANIM_BACK_PRESS)
                skeleton.setAnimationLooping(ANIM_BACK_PRESS,false);
        }
        for (int i = 0; i < buttons.size(); i++)
        {
            // Buttons react only when y lies between topBone.o() and bottomBone.o() minus 20, so
            // taps outside that band reach no button.
            if(y>topBone.o() && y < bottomBone.o() - 20){
                ((EmojiSelectButton)buttons.get(i)).handleTouch(x, y);
            }

        }

    }

    @Override
    public void pointerMoved(int keyCode, int keyAction) { }

    @Override
    public void keyPressed(int keyCode) { }

    @Override
    public void onMessage(String name) { }

    @Override
    public void onExit() { }

    public void deactivate() { }

    @Override
    public void keyReleased(int primaryKey) { }

    @Override
    public void onDialogResult(int messageCode, int type, String[] data) { }

    @Override
    public void onAnimationComplete(int id) {
        // Enter flows into a looping idle. Back-press, started in pointerReleased, hands control
        // back by clearing the current screen.
        if (id == ANIM_ENTER) {
            skeleton.setAnimationLooping(ANIM_IDLE, true);
        } else if(id == ANIM_BACK_PRESS){
            gameView.setCurrentScreen(null, false);
        }
    }

    @Override
    public void pause(){ }

    @Override
    public void resume(){ }

    @Override
    public void update()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ((EmojiSelectButton)buttons.get(i)).update();
        }


        skeleton.skeleton.v(GameManager.screenWidth/2.0F, GameManager.screenHeight/2.0F+50);
        skeleton.update();
        collision.update();
        // Scrolling runs last, after button.update has refreshed the collision boxes it reads this
        // frame.
        updateScroll();
    }

    // Moves the list by the scroll velocity unless it would pass the top or bottom bound
    private void updateScroll()
    {
        // With no buttons there are no bounds to check, so nothing scrolls.
        if(buttons.size()==0){
            return;
        }
        EmojiSelectButton firstButton = (EmojiSelectButton)buttons.get(0);
        EmojiSelectButton lastButton = (EmojiSelectButton)buttons.get(buttons.size()-1);

        float firstY = firstButton.getCollision(firstButton).getTop();
        // Adding 150 to the last button's bottom widens the lower stop by that amount.
        float lastY = lastButton.getCollision(lastButton).getBottom()+150;

        // The list stops rather than clamps: a step that would take the first top beyond
        // topBone.o(), or the padded last bottom below bottomBone.o(), is skipped whole. These
        // returns also skip the decay, so the velocity is kept until the next drag or onEnter.
        if(scrollVelocity >0 && firstY+scrollVelocity> topBone.o()){
            return;
        }
        if(scrollVelocity <0 && lastY+scrollVelocity< bottomBone.o()){
            return;
        }

        moveBone.A(moveBone.q() - scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    @Override
    public void onEnter() {
        // Each visit reloads unlock state and replays every button's enter animation, then clears
        // touch and scroll state left from the previous visit.
        for (int i = 0; i < buttons.size(); i++){
            ((EmojiSelectButton)buttons.get(i)).reset();
        }


        lastTouchY = 0;
        dragDistance = 0;
        touchPointer = -999;
        scrollVelocity = 0;
        skeleton.setAnimationLooping(ANIM_IDLE, true);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) { }

    @Override
    public void deallocate() {
        // Frees the skeleton, each button's skeletons and the background bitmap; skeleton is left
        // null, so the screen must not be updated or painted afterward.
        if(skeleton!=null)skeleton.deallocate();skeleton=null;
        if(buttons!=null){
            for (int j = 0; j < buttons.size(); j++)
            {
                EmojiSelectButton m = (EmojiSelectButton)buttons.get(j);
                if(m!=null)
                    m.deallocate();
            }
            buttons.clear();
        }
        if(skeleton!=null)skeleton.deallocate();skeleton=null;
        if(background!=null)background.dispose();
    }

    public void activate() { }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch)
    {
        // The background is centred on bgBone by subtracting half the bitmap's width and height
        // from the bone's n() and o() values.
        Bitmap.drawBitmap(polygonSpriteBatch, background,
                bgBone.n()-background.getWidth()/2.0F, bgBone.o()-background.getHeight()/2.0F);

        for (int i = 0; i < buttons.size(); i++)
        {
            ((EmojiSelectButton)buttons.get(i)).draw(polygonSpriteBatch);
        }
        // The screen skeleton is drawn after the buttons, so its art covers any button that
        // overlaps it.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        // The heading is centred on headingBone: half the string width and half the line height
        // are scaled by the bone's h() and i() values, which are also passed to drawString.
        font.drawString(polygonSpriteBatch,"EMOJIS", headingBone.n()-font.getStringWidth("EMOJIS")/2 *headingBone.h(),
              headingBone.o()-font.getLineHeight()/2 * headingBone.i(), headingBone.h(), headingBone.i());



    }


    /**
     * A single grid cell: an item-box skeleton pinned to a screen anchor bone, an emoji skeleton
     * pinned to the box's product bone, and the unlock logic for one GamePlaySkin. It receives the
     * skeletons' animation callbacks and the rewarded-ad callbacks.
     */
    public class EmojiSelectButton implements AnimationEventListener, AdEventListener {
        public int enterAnim;
        public int exitAnim;
        public int pressAnim;
        /**
         * The looping idle that matches the current unlock state; updateState reassigns it on
         * every update.
         */
        public int idleAnimId;

        public SpineSkeleton boxSkeleton;
        public CollisionSpine boxCollision;
        public Bone productBone;
        public Bone coinBone;
        public Bone nameBone;
        public Bone anchorBone;

        public SpineSkeleton productSkeleton;
        public GamePlaySkin skin;

        public EmojiSelectButton(GamePlaySkin skin, Bone anchorBone){
            BitmapCacher.loadItemBox();
            BitmapCacher.loadEmojiMessage();
            this.anchorBone = anchorBone;
            this.skin= skin;

            enterAnim = PlatformService.stringToId("enter");
            exitAnim = PlatformService.stringToId("exit");
            pressAnim = PlatformService.stringToId("press");


            boxSkeleton = new SpineSkeleton(this, BitmapCacher.itemBoxSkeleton);
            boxSkeleton.skeleton.p("diceBox","emojiBox");

            // Must run after boxSkeleton is created, because updateState calls p() on the box
            // skeleton when the skin is unlocked.
            updateState(skin);
            boxCollision = new CollisionSpine(boxSkeleton.skeleton);

            productBone = boxSkeleton.skeleton.findBone("product");
            productSkeleton = new SpineSkeleton(this, BitmapCacher.emojiSkeleton);
            // Emoji animations are named after the skin id, so an id of smile plays smile_idle.
            productSkeleton.setAnimationByNameLooping(skin.id+"_idle", true);

            coinBone = boxSkeleton.skeleton.findBone("coin");
            nameBone = boxSkeleton.skeleton.findBone("name");
        }

        /**
         * Locked skins use price_idle and unlocked skins use purchased_idle.
         */
        private void updateState(GamePlaySkin skin){
            if(skin.isUnlocked()){
                idleAnimId = PlatformService.stringToId("purchased_idle");
                boxSkeleton.skeleton.p("buttons","purchased");
            } else {
                idleAnimId = PlatformService.stringToId("price_idle");
            }
        }



        public void update()
        {
            updateState(skin);

            // Any other animation, including the old state's idle after an unlock, is replaced by
            // the current idle. Enter, exit and press are left to finish first.
            if (boxSkeleton.animationId != enterAnim && boxSkeleton.animationId != exitAnim  && boxSkeleton.animationId != pressAnim && boxSkeleton.animationId != idleAnimId){
                boxSkeleton.setAnimationLooping(idleAnimId, true);
            }

            boxSkeleton.skeleton.v(anchorBone.n(), anchorBone.o());
            boxSkeleton.update();
            boxCollision.update();

            productSkeleton.skeleton.v(productBone.n(), productBone.o());
            productSkeleton.skeleton.getRootBone().u(productBone.h());
            productSkeleton.update();
        }

        /**
         * Returns the collision of the button passed in, not of the receiver; updateScroll passes
         * each button to itself.
         */
        public CollisionSpine getCollision(EmojiSelectButton button)
        {
            return button.boxCollision;
        }

        @Override
        public void onAdShown() { }

        @Override
        public void animationStateCompleteOfSkeleton(int lastAnimation) {
            if (lastAnimation == enterAnim) {
                boxSkeleton.setAnimationLooping(idleAnimId, true);
            }  else if(lastAnimation == pressAnim)
            {
                // The purchase runs only when the press animation ends, not at touch time. A
                // nonzero skin.cost marks the skin as ad-gated: a rewarded ad is requested, and
                // unlocking waits for onAdRewarded.
                if(!skin.isUnlocked()){
                    if(skin.cost != 0){
                        Game.showRewardedAd("emoji_" + skin.id, this, "emoji_" + skin.id);
                    }else {
                        // Otherwise skin.stage is the price and skin.available selects balance 0
                        // (the gems message) or balance 1 (the coins message). For example, a
                        // stage of 50 with 60 in balance 0 spends 50 and unlocks; with 40 and
                        // Debug off, the failure sound and message play. Debug.enabled skips the
                        // balance check.
                        int coinsRequired = skin.stage;
                        int wallet = (int) PlayerWallet.getBalance(1);
                        int gems = (int) PlayerWallet.getBalance(0);

                        if( (skin.available && (coinsRequired <=gems || Debug.enabled)) ){
                            PlayerWallet.spendCurrency(coinsRequired, 0);
                            SoundManager.playSoundLooped(153, false);
                            skin.unlock();
                            PlayerWallet.trackCurrencySink("Emoji_"+skin.id, coinsRequired, "currencyPremium");

                        }else if((!skin.available && (coinsRequired <=wallet || Debug.enabled)) ){
                            PlayerWallet.spendCurrency(coinsRequired, 1);
                            SoundManager.playSoundLooped(153, false);
                            skin.unlock();
                            PlayerWallet.trackCurrencySink("Emoji_"+skin.id, coinsRequired, "currency");
                        } else {
                            SoundManager.playSoundLooped(152, false);
                            if(skin.available) {
                                PlatformService.showMessage("Insufficient Coins", "Not enough gems to unlock this emoji");
                            }
                            else {
                                PlatformService.showMessage("Insufficient Coins", "Not enough coins to unlock this emoji");
                            }
                        }

                    }
                }

                // State and idle are refreshed after every press outcome; an unlock that arrives
                // later through an ad is picked up by update.
                updateState(skin);
                boxSkeleton.setAnimationLooping(idleAnimId, true);

            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int lastAnimation, int trackIndex) { }

        @Override
        public void onAdClosed() { }

        @Override
        public void onAdRewarded() {
            //Ad has been watched
            skin.adsWatched++;
            skin.saveAdsWatched();
            if(skin.adsWatched >= skin.cost){
                skin.unlock();
            }
        }

        @Override
        public void onAdFailed() { }

        @Override
        public void animationEventOfSkeleton(int index, float time, String eventName) { }


        public void reset()
        {
            // Reloads unlock state, which may have changed while the screen was away, before
            // replaying enter.
            skin.refreshUnlocked();
            boxSkeleton.setAnimationLooping(enterAnim, false);
        }

        public void deallocate()
        {
            if(boxSkeleton!=null)boxSkeleton.deallocate();boxSkeleton=null;
            if(productSkeleton!=null)productSkeleton.deallocate();productSkeleton=null;
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch)
        {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, boxSkeleton.skeleton);
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, productSkeleton.skeleton);

            boxCollision.paint(polygonSpriteBatch,Point.ZERO);


            // Only locked skins get a label at coinBone: watched/cost for ad-gated skins,
            // otherwise the stage price with a prefix character that differs by currency.
            if (!skin.isUnlocked()) {
                if(skin.cost != 0){
                    getFont(ScreenEmojiPurchase.this).drawString(polygonSpriteBatch, "* " + skin.adsWatched + "/" + skin.cost,
                            coinBone.n(), coinBone.o(), coinBone.h());
                } else {
                    if (skin.available) {
                        getFont(ScreenEmojiPurchase.this).drawString(polygonSpriteBatch, "| " + skin.stage, coinBone.n(), coinBone.o(), coinBone.h());
                    } else {
                        getFont(ScreenEmojiPurchase.this).drawString(polygonSpriteBatch, "~ " + skin.stage, coinBone.n(), coinBone.o(), coinBone.h());
                    }
                }
            }

        }

        public void handleTouch(float x, float y)
        {
            // Only starts the press animation, and never restarts one already playing; the result
            // is handled when the animation completes.
            if(boxCollision.isPointInside(x, y)){
                if(boxSkeleton.animationId!=pressAnim){
                    boxSkeleton.setAnimationLooping(pressAnim,false);
                }
            }
        }
    }

    /**
     * Gives the inner buttons access to the outer screen's buttonFont.
     */
    public static GameFont getFont(ScreenEmojiPurchase screenEmojiSelect){
        return screenEmojiSelect.buttonFont;
    }

}
