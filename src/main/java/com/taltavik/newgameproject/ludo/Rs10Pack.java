/*
 * Drives a discounted coin-pack offer: a button is drawn until it is released, which calls
 * showPrice to fill the price strings and bring the pack panel in. applyOffer chooses between the
 * 90 and 60 percent offers from a stored purchase flag, and itemPurchased sets that flag for the
 * 90 percent pack, so the next applyOffer switches offers. update eases slideProgress toward
 * slideTarget and feeds it to the pack skeleton, and touches are ignored until the two match. The
 * disabled flag makes update, render and both touch methods do nothing.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class Rs10Pack implements AnimationEventListener , PendingItemListener , GUIObjectEventListener {
    /**
     * STATE_PURCHASED is the state showPrice sets while the pack panel is shown, not a record of a
     * completed purchase; STATE_IDLE shows only the button.
     */
    public static int STATE_PURCHASED = 2;
    public static int STATE_IDLE = 1;
    public int state;
    public String buttonText;
    public GUIObjectAnimated button;
    /**
     * slideProgress chases slideTarget (0 when hidden, 1 when shown) in update; while they differ,
     * both touch methods reject input.
     */
    public float slideProgress;
    public float slideTarget;
    public String priceText;
    public boolean disabled;
    /**
     * Product id of the current offer; applyOffer overwrites it, and the InformationCenter lookups
     * for coin count, price and currency all use it.
     */
    public String offerKey = "percent90offcoinpack";
    public SpineSkeleton packSkeleton;
    public GameFont goldenFont;
    public Bone coinCountBone;
    public Bone headerBone;
    public Bone priceBone;
    public Bone cancelAmountBone;
    public Bitmap redStrip;
    /**
     * Applied both to the red strip's draw size and to its half-size offset, so the strip stays
     * centred on the cancel-amount bone.
     */
    public float stripScale = 0.6f;
    public GameFont nameFont;
    public final Point buttonPosition;
    /**
     * A multiplier, not a percentage: showPrice multiplies the base price by it to build
     * cancelAmountText (10 for the 90 percent offer, 8 for the 60 percent one).
     */
    public float discountPercent;
    public String cancelAmountText;
    public String coinCountText;
    public CollisionSpine packCollision;
    public boolean useBigButton = true;

    public Rs10Pack() {
        // A font that fails to load is left null after the stack trace is printed.
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
            goldenFont = new GameFont("Images\\GUI\\10rsPack\\fontGolden\\fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonPosition = new Point(GameManager.screenWidth * 0.9f,GameManager.screenHeight * 0.38f);
        // useBigButton's field initializer has already run here, so it picks the button skeleton
        // scale and the four animation names.
        if(useBigButton){
            button = GUIObjectAnimated.create(1000, new SpineSkeleton(this, new SkeletonResources("Images/GUI/buttons_skeleton", 0.8f)), buttonPosition.x, buttonPosition.y, new String[]{"10Rs", "10Rs", "10RsPress", "10Rs"}, this);
        }else {
            button = GUIObjectAnimated.create(1000, new SpineSkeleton(this, new SkeletonResources("Images/GUI/buttons_skeleton", 0.6f)), buttonPosition.x, buttonPosition.y, new String[]{"gift", "gift", "giftPress", "gift"}, this);
        }

        this.state = STATE_IDLE;
        redStrip = new Bitmap("Images\\GUI\\10rsPack\\redStrip.png");
        packSkeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\10rsPack\\pack", 1.0f));
        packSkeleton.skeleton.v(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        packCollision = new CollisionSpine(packSkeleton.skeleton);
        // applyOffer sets an animation on packSkeleton, so it has to run after the skeleton is
        // created.
        applyOffer();
        coinCountBone = packSkeleton.skeleton.b("coinCount");
        headerBone = packSkeleton.skeleton.b("header");
        priceBone = packSkeleton.skeleton.b("price");
        cancelAmountBone = packSkeleton.skeleton.b("cancelAmount");
    }

    private void resetState() {
        this.slideTarget = 0.0f;
        this.state = STATE_IDLE;
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        if (this.disabled) {
            return;
        }
        // The panel is drawn while shown or while slideProgress is still above zero, so it keeps
        // rendering as it eases back out after resetState.
        if (this.state != STATE_PURCHASED && !(slideProgress > 0)) {
            this.button.paint(spriteBatch);
            return;
        }

        SpineSkeleton.drawAtOrigin(spriteBatch,this.packSkeleton.skeleton);
        // Each text is offset by half its measured width and half the line height, both multiplied
        // by values read from its bone, so it is centred on that bone.
        goldenFont.drawString(spriteBatch, buttonText+" Only", headerBone.n() - headerBone.h() * goldenFont.getStringWidth(buttonText+" Only") / 2, headerBone.o() - headerBone.m() * goldenFont.getLineHeight() / 2,headerBone.h(),headerBone.i());
        nameFont.drawString(spriteBatch, ""+priceText, priceBone.n() - priceBone.h() * nameFont.getStringWidth(""+priceText) / 2, priceBone.o() - priceBone.m() * nameFont.getLineHeight() / 2,priceBone.h(),priceBone.i());
        nameFont.drawString(spriteBatch, ""+coinCountText, coinCountBone.n() - coinCountBone.h() * nameFont.getStringWidth(""+coinCountText) / 2, coinCountBone.o() - coinCountBone.m() * nameFont.getLineHeight() / 2,coinCountBone.h(),coinCountBone.i());
        nameFont.drawString(spriteBatch, ""+cancelAmountText, cancelAmountBone.n() - cancelAmountBone.h() * nameFont.getStringWidth(""+cancelAmountText) / 2, cancelAmountBone.o() - cancelAmountBone.m() * nameFont.getLineHeight() / 2,cancelAmountBone.h(),cancelAmountBone.i());
        // The red strip is placed on the same bone as cancelAmountText, offset by half its scaled
        // size.
        Bitmap.drawBitmap(spriteBatch, redStrip,cancelAmountBone.n() - (redStrip.getWidth()/2) * stripScale, cancelAmountBone.o() - (redStrip.getHeight()/2) * stripScale ,stripScale);
    }

    /**
     * Reports whether this widget claims a touch without acting on it; while the panel is shown it
     * returns true for every point, inside the pack or not.
     */
    public boolean isTouchInside(int x, int y) {
        if (this.slideProgress != this.slideTarget) {
            return false;
        }
        if (this.disabled) {
            return false;
        }
        if (this.state == STATE_IDLE) {
            if (this.button.pointerReleased(x, y)) {
                return true;
            }
        } else if (this.state == STATE_PURCHASED) {
            if (packCollision.isPointInside(x,y)) {
                return true;
            }

        }
        return this.state == STATE_PURCHASED;
    }

    /**
     * Uses the same gating as isTouchInside: when idle it forwards to the button; with the panel
     * shown, a touch inside the pack plays sound 157 and keeps the panel open, while a touch
     * outside closes it through resetState.
     */
    public boolean handleTouch(int x, int y) {
        if (this.slideProgress != this.slideTarget) {
            return false;
        }
        if (this.disabled) {
            return false;
        }
        if (this.state == STATE_IDLE) {
            if (this.button.pointerReleased(x, y)) {
                return true;
            }
        } else if (this.state == STATE_PURCHASED) {
            if (packCollision.isPointInside(x, y)) {
                SoundManager.setSoundLooping(157, false);
                return true;
            }
        }
        if (this.state == STATE_PURCHASED) {
            resetState();
            return true;
        }
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int enteredId, int exitedId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationType) {
    }

    /**
     * Once Purchased_percent90offcoinpack holds any value, the 60 percent pack with multiplier 8
     * is used, otherwise the 90 percent pack with multiplier 10; the matching looping pack
     * animation is set and the coin count is re-read.
     */
    public final void applyOffer() {
        if (Storage.getString("Purchased_percent90offcoinpack", null) != null) {
            discountPercent = 8;
            offerKey = "percent60offcoinpack";
            packSkeleton.setAnimationLooping(PlatformService.stringToId("60PR_pack"),true);
        } else {
            discountPercent = 10;
            offerKey = "percent90offcoinpack";
            packSkeleton.setAnimationLooping(PlatformService.stringToId("90PR_pack"),true);
        }
        coinCountText = InformationCenter.getItemQuantity(0,offerKey);
    }

    /**
     * Opens the panel and rebuilds every price string. Example: a base price of 10.0 in INR with
     * multiplier 10 gives cancelAmountText INR 100 and priceText INR 10; INR then becomes a
     * backslash in those two and a slash in buttonText.
     */
    public final void showPrice() {
        this.slideTarget = 1.0f;
        this.state = STATE_PURCHASED;
        applyOffer();
        String basePrice = InformationCenter.getItemPrice(offerKey,100,2)+"";
        cancelAmountText = InformationCenter.getCurrencyCode(offerKey)+" "+(int)(Float.parseFloat(basePrice) * discountPercent);
        // Removing .00 before .0 matters: stripping .0 first would turn 10.00 into 100.
        if(basePrice.endsWith(".0") || basePrice.endsWith(".00")){
            basePrice = basePrice.replace(".00","");
            basePrice = basePrice.replace(".0","");
        }
        priceText =  InformationCenter.getCurrencyCode(offerKey)+" " + basePrice;
        buttonText =  priceText;
        if(buttonText.contains("INR")) {
            buttonText = buttonText.replace("INR", "/");
        }
        if(priceText.contains("INR")) {
            priceText = priceText.replace("INR", "\\");
        }
        if(cancelAmountText.contains("INR")) {
            cancelAmountText = cancelAmountText.replace("INR", "\\");
        }
    }

    public void update() {
        if (this.disabled) {
            return;
        }
        button.update();

        if (state == STATE_PURCHASED || slideProgress >= 0) {
            // Eases the slide 7% of the remaining distance each frame. Once easing can no longer
            // move the value, it is set to the target; touches stay blocked until the two are equal.
            float nextProgress = Utility.lerp(this.slideProgress, this.slideTarget, 0.07f);
            this.slideProgress = nextProgress == this.slideProgress ? this.slideTarget : nextProgress;
            // The eased value goes to the pack skeleton each frame, then the skeleton and its
            // collision are updated so touch tests follow the drawn pose.
            this.packSkeleton.skeleton.k().u(this.slideProgress);
            this.packSkeleton.update();
            packCollision.update();
        }

    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        // The button was created with this object as its listener, so releasing it opens the
        // panel.
        showPrice();
        return false;
    }

    @Override
    public void itemPurchased(String productType, String productId) {
        // Only the 90 percent pack sets the stored flag, which moves later applyOffer calls to the
        // 60 percent offer; any purchase closes the panel.
        if (productId.equals("percent90offcoinpack")) {
            Storage.putString("Purchased_percent90offcoinpack", "true");
        }
        resetState();
    }
}
