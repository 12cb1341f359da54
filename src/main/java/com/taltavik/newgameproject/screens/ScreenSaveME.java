/*
 * Runs a "save me" revive prompt over paused gameplay. onEnter blocks game input, picks the ad
 * layout or the hidden-ad layout from the premium and no-ads flags, starts the timer and idle
 * animations, and builds a button selector from the collision boxes. Taps and confirm keys reach
 * pointerReleased, which only starts an animation. onAnimationComplete then does the real work: it
 * buys a revive with currency, shows a rewarded ad, or marks a back press. Paid, shop-bought and
 * ad-rewarded revives all end in revivePlayers, while the timer running out or a back press
 * returns control through skipSaveMe.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    /**
     * Animation ids are hashed once from their names so they can be compared as ints against
     * mainSkeleton.animationId and against the event ids passed to onAnimationComplete.
     */
    public final static int idleAnim = PlatformService.stringToId("idle");
    public final static int idle01Anim = PlatformService.stringToId("idle01");
    public final static int fruitsAnim = PlatformService.stringToId("fruits");
    public final static int videoAnim = PlatformService.stringToId("video");
    public final static int saveMeIdleAnim = PlatformService.stringToId("saveMeIdle");
    public final static int backPressAnim = PlatformService.stringToId("backPress");

    /**
     * Underscore-prefixed variants belong to the layout used when useAdSave is false; each branch
     * below picks the plain id or the underscore id by that flag.
     */
    public static final int backPressHiddenAnim = PlatformService.stringToId("_backPress");
    public static final int fruitsHiddenAnim = PlatformService.stringToId("_fruits");
    public static final int idleHiddenAnim = PlatformService.stringToId("_idle");
    public static final int idle01HiddenAnim = PlatformService.stringToId("_idle01");

    /**
     * Static and shared across instances. freeSaveCount only matters in paintOverlay, where a
     * value of zero shows " FREE " instead of the cost; activeSaveCount is zeroed on release and
     * deallocate.
     */
    public static int freeSaveCount = 8;
    /**
     * saveCost is both the currency price charged in purchaseSave and the number painted on the
     * button, so setSaveCost changes both.
     */
    public static int saveCost = 100;
    public static int activeSaveCount = 0;
    public SkeletonResources gameSkeletonResources;
    public SkeletonResources buttonSkeletonResources;
    public CollisionSpine collision;
    public SpineSkeleton mainSkeleton;
    public SpineSkeleton timerSkeleton;
    public Bone anchorBone;
    public boolean useAdSave;
    public ColorRGBA overlayColor;
    public boolean disposing;
    /**
     * Set when the back animation completes and consumed on the next update, so skipSaveMe runs
     * from update and not from inside the animation callback.
     */
    public boolean pendingBack;
    public ButtonSelector buttonSelector;

    public static void resetStatics() {

    }

    public static void setSaveCost(int cost) {
        saveCost = cost;
    }

    protected ScreenSaveME() {
        super(0, null);
    }


    @Override
    public void update() {
        // Checked first so the frame that leaves the screen does not also tick the skeletons or
        // the collision.
        if (pendingBack) {
            ViewGameplay.getInstance().skipSaveMe();
            pendingBack = false;
            return;
        }
        if (this.buttonSelector != null) this.buttonSelector.update();

        timerSkeleton.update();

        mainSkeleton.update();

        collision.update();
        float gb = Game.lowRamThresholdGb;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int customEventID, int param, String[] chatStrings) {

    }

    public void onShow() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Dims everything with black at alpha 210 of 255; the rectangle starts 150 px above the
        // top and is 300 px taller than the screen, so it overhangs both edges.
        Bitmap.fillRect(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);//dim level

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, mainSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, timerSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);

        // Ad layout: the cost label is drawn at the "bone3" anchor except while saveMeIdle, idle01
        // or backPress is playing, during which no label is drawn.
        if (useAdSave && anchorBone != null && (mainSkeleton.animationId != saveMeIdleAnim && mainSkeleton.animationId != idle01Anim && mainSkeleton.animationId != backPressAnim)) {
            GuiViewAssetCacher.gameFont.drawString(polygonSpriteBatch, "" + saveCost, anchorBone.n() - 10, (anchorBone.o() - GuiViewAssetCacher.gameFont.getLineHeight() + 5), 2.0F);
        } else {
            // Hidden-ad layout applies the same exclusion using the underscore ids, except that
            // saveMeIdle has no underscore variant here.
            if (!useAdSave && anchorBone != null && (mainSkeleton.animationId != saveMeIdleAnim && mainSkeleton.animationId != idle01HiddenAnim && mainSkeleton.animationId != backPressHiddenAnim)) {
                // At zero, " FREE " is centred horizontally on the bone by its own measured width.
                if (freeSaveCount == 0) {
                    GuiViewAssetCacher.gameFont.drawString(polygonSpriteBatch, " FREE ", anchorBone.n() - GuiViewAssetCacher.gameFont.getStringWidth(" FREE ") / 2, (anchorBone.o() - GuiViewAssetCacher.gameFont.getLineHeight() / 2), 2.0F);
                } else if (Game.isPremiumUser) {
                    // The premium and non-premium branches differ only vertically: the premium
                    // label sits a full line height below the bone's second coordinate, the other
                    // only half. Both centre by the width of "100", whatever saveCost holds.
                    GuiViewAssetCacher.gameFont.drawString(polygonSpriteBatch, "" + saveCost, anchorBone.n() - GuiViewAssetCacher.gameFont.getStringWidth("100") / 2.0F, (anchorBone.o() - GuiViewAssetCacher.gameFont.getLineHeight()), 2.0F);
                } else {
                    GuiViewAssetCacher.gameFont.drawString(polygonSpriteBatch, "" + saveCost, anchorBone.n() - GuiViewAssetCacher.gameFont.getStringWidth("100") / 2, (anchorBone.o() - GuiViewAssetCacher.gameFont.getLineHeight() / 2), 2.0F);
                }
            }
        }
        if (this.buttonSelector != null) this.buttonSelector.paint(polygonSpriteBatch);

        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    /**
     * The result comes back through this screen's AdEventListener methods, and only onAdRewarded
     * revives.
     */
    public final void showSaveAd() {
        Game.showRewardedAd("saveMeAd", this, "SaveMe");
    }

    /**
     * Example: with 250 currency and saveCost 100, currency becomes 150, the players revive, and
     * the spend is logged with the current level id. With 60 currency, "saveMe" is registered as a
     * pending shop item and the shop opens; itemPurchased revives once that item is bought.
     */
    public final void purchaseSave() {

        if (ScoreManager.getCurrency() >= saveCost) {
            ScoreManager.setCurrency(ScoreManager.getCurrency() - saveCost);

            revivePlayers();

            ScoreManager.logCurrencySpent("saveMe", saveCost, LevelInfo.getCurrentLevel().getLevelId());
        } else {
            ShopManagerV2.setPendingItem("saveMe", saveCost, this);
            ShopManagerV2.openShop(0, saveCost);
        }
    }

    /**
     * Lifts the input block set in onEnter, hides every player and resets its animation, grants
     * one life, then respawns.
     */
    public final void revivePlayers() {
        InputToGameMapper.setInputBlocked(false);
        Iterator i = ViewGameplay.playerManager.getPlayers().iterator();
        while (i.hasNext()) {
            GameObject p = (GameObject) i.next();
            p.hide = true;
            p.animation.reset();
        }
        PlayerProfile.addLives(1);
        ViewGameplay.respawnPlayer(null);
    }

    @Override
    public void releaseResources() {
        // Zeroed before the guard, so the counter is cleared even on a re-entrant call.
        activeSaveCount = 0;
        // disposing blocks re-entry while super.releaseResources runs, and it is cleared at the
        // end so a later release can run again.
        if (disposing) return;
        disposing = true;
        activeSaveCount = 0;

        // Each resource is null-checked and then nulled, so a second release skips it.
        if (gameSkeletonResources != null) gameSkeletonResources.dispose();
        gameSkeletonResources = null;
        if (buttonSkeletonResources != null) buttonSkeletonResources.dispose();
        buttonSkeletonResources = null;
        if (collision != null) collision.releaseResources();
        collision = null;
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;
        if (timerSkeleton != null) timerSkeleton.dispose();
        timerSkeleton = null;
        anchorBone = null;
        if (overlayColor != null) overlayColor.releaseResources();
        overlayColor = null;
        super.releaseResources();
        disposing = false;
    }

    @Override
    public void deallocate() {
        activeSaveCount = 0;
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onEnter() {
        // Gameplay input stays blocked until revivePlayers lifts it.
        InputToGameMapper.setInputBlocked(true);
        // anchorBone positions the cost label in paintOverlay; while it is null, no label is
        // drawn.
        anchorBone = mainSkeleton.skeleton.b("bone3");
        SoundManager.stopAllSounds();

        // The video option is offered only to non-premium users who have not turned ads off for
        // this session.
        if (!Game.isPremiumUser && !Game.noAdsForSession) {
            useAdSave = true;
        } else {
            useAdSave = false;
        }


        // The timer plays once, and its completion in onAnimationComplete skips the save-me.
        timerSkeleton.setAnimationByName("timer", 1);
        if (useAdSave) {
            mainSkeleton.playAnimation(idleAnim, -1);
        } else {
            mainSkeleton.playAnimation(idleHiddenAnim, -1);
        }

        // Skeleton and collision are ticked before loadButtons reads boxes from the collision.
        mainSkeleton.update();
        mainSkeleton.update();
        collision.update();
        collision.update();

        overlayColor = new ColorRGBA(ColorRGBA.defaultColor);

        this.buttonSelector = new ButtonSelector();
        this.buttonSelector.loadButtons(this.collision);
        // For premium users the "freeAd" button is disabled, w(50) is called on the back button's
        // bounding box when it exists, and selection starts on "cost".
        if(Game.isPremiumUser){
            this.buttonSelector.disableButton("freeAd");
            SelectableButton cancelButton = this.buttonSelector.getButton("back");
            if(null != cancelButton)((BoundingBoxAttachment)cancelButton).w(50);
            this.buttonSelector.selectButton("cost");
        }
    }

    @Override
    public void itemPurchased(String tag, String state) {
        // Shop path: once the pending "saveMe" item is bought, the players revive here without
        // currency being charged again in this method.
        Game.onRewardedAdClosed();
        revivePlayers();
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdRewarded() {
        revivePlayers();
    }

    @Override
    public void onAdFailed() {

    }

    public void onKey(int keyCode, int state) {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // A release only starts a confirmation animation, and onAnimationComplete acts when it
        // finishes. "cost" always plays the underscore fruits variant; a point outside every box
        // does nothing.
        String name = collision.getCollidingBoxName(x, y);
        if (name == null) {
            return;
        }

        if (name.equals("freeAd")) {
            mainSkeleton.playAnimation(videoAnim, 1);
        } else if (name.equals("cost")) {
            mainSkeleton.playAnimation(fruitsHiddenAnim, 1);
        } else if (name.equals("back")) {
            if (useAdSave) {
                mainSkeleton.playAnimation(backPressAnim, 1);
            } else {
                mainSkeleton.playAnimation(backPressHiddenAnim, 1);
            }
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerMoved(int x, int y) {
        if (this.buttonSelector != null) this.buttonSelector.onPointerMove(x, y);
    }

    @Override
    public void keyPressed(int keyCode) {
        if(this.buttonSelector != null) {
            this.buttonSelector.onKeyDown(keyCode);
            // On key code 118, the selected button's centre is passed to pointerReleased, so
            // keyboard selection takes the same path as a tap.
            if (keyCode == 118 && this.buttonSelector.getSelectedButton() != null)
                this.pointerReleased(0, (int) this.buttonSelector.getSelectedButton().getCenterX(), (int) this.buttonSelector.getSelectedButton().getCenterY());
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if(this.buttonSelector != null) {
            this.buttonSelector.onKeyUp(keyCode);
            if (keyCode == 118 && this.buttonSelector.getSelectedButton() != null)
                this.pointerDragged(0, (int)this.buttonSelector.getSelectedButton().getCenterX(), (int)this.buttonSelector.getSelectedButton().getCenterY());
        }
    }

    @Override
    public void onAnimationComplete(int event) {

        // The timer id is hashed from its name on each call and not cached in a field.
        if (event == PlatformService.stringToId("timer")) {
            buttonSelector.notifyBack();
            ViewGameplay.getInstance().skipSaveMe();
        } else if (event == idle01Anim) {
            mainSkeleton.playAnimation(idleAnim, -1);
        } else if (event == idle01HiddenAnim) {
            mainSkeleton.playAnimation(idleHiddenAnim, -1);
        } else if (event == fruitsAnim || event == fruitsHiddenAnim) {
            // purchaseSave either revives at once or opens the shop; in both cases the screen goes
            // back to idle01 for the current layout.
            purchaseSave();

            if (useAdSave) {
                mainSkeleton.playAnimation(idle01Anim, 1);
            } else {
                mainSkeleton.playAnimation(idle01HiddenAnim, 1);
            }
        } else if (event == videoAnim) {
            showSaveAd();

            if (useAdSave) {
                mainSkeleton.playAnimation(idle01Anim, 1);
            } else {
                mainSkeleton.playAnimation(idle01HiddenAnim, 1);
            }
        } else if (event == backPressAnim || event == backPressHiddenAnim) {
            // Back only sets pendingBack, and update performs the skip on the next frame.
            buttonSelector.notifyBack();
            pendingBack = true;
        }
    }
}
