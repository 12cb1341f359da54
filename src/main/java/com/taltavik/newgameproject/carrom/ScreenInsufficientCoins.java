/*
 * Shows a centred Spine popup over the location-select view, prints coinsRequired at the
 * skeleton's "coins" bone, and turns taps on its collision boxes into closing it. The caller sets
 * the required coins before the popup is shown, since paint reads that field every frame. onEnter
 * plays the enter animation once, and the completion callback returns the skeleton to its looping
 * idle.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Shown on the location select when the chosen room's entry fee is more than the coins held: it
 * tells how many coins are missing. "ok_box" or "close_box" (or back) closes it; "cheaper_box"
 * closes it and centres the carousel on a room the player can afford.
 */
public class ScreenInsufficientCoins extends Screen {
    public static final int ENTER_ANIM = PlatformService.stringToId("enter");
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");

    public final ViewCarromLocationSelect view;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone coinsBone;
    public int coinsRequired;
    public CarromLocation location;

    public ScreenInsufficientCoins(int screenId, ViewCarromLocationSelect view) {
        super(screenId, view, "ScreenInsufficientCoins");
        this.view = view;
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Carrom/insufficientCoins_skeleton", 1f));
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.setAnimationLooping(IDLE_ANIM, true);
        // Posing the skeleton once here gives the collision boxes, built and updated next, the
        // centred pose from the start.
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        collision.update();
        // The bone can be null if the skeleton has none named "coins"; paint then skips the number
        // instead of failing.
        coinsBone = skeleton.skeleton.findBone("coins");
    }

    public void setCoinsRequired(int coinsRequired) {
        this.coinsRequired = coinsRequired;
    }

    public void setLocation(CarromLocation location) {
        this.location = location;
    }

    @Override
    public void onEnter() {
        // This replaces the idle loop set in the constructor; animationStateCompleteOfSkeleton
        // restores it when the enter animation ends.
        skeleton.setAnimationLooping(ENTER_ANIM, false);
        skeleton.update();
    }

    @Override
    public void update() {
        // The skeleton is advanced before the collision boxes so that taps are tested against the
        // current pose.
        skeleton.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        if (coinsBone != null) {
            Game.carromWhiteFont.drawStringAtBone(batch, Utility.formatNumber(coinsRequired), coinsBone);
        }
        collision.paint(batch, Point.ZERO);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String box = collision.getCollidingBoxName(x, y);
        // A tap outside the named boxes does nothing, so the popup stays open.
        if (box.equals("ok_box") || box.equals("close_box")) {
            Game.playClickSound();
            view.popScreen();
        } else if (box.equals("cheaper_box")) {
            Game.playClickSound();
            view.popScreen();
            // Besides closing like ok and close, this asks the view to recentre its carousel.
            view.centerOnSelectedLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup without the click sound the buttons play.
        view.popScreen();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == ENTER_ANIM) {
            skeleton.setAnimationLooping(IDLE_ANIM, true);
        }
    }

    @Override
    public void deallocate() {
        // The null check lets deallocate run a second time without touching a freed skeleton.
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
        location = null;
    }
}
