/*
 * Shows the welcome-back reward on a Spine skeleton and pays it. The static fields hold the reward
 * rules and flags; this screen only reads the reward rules and changes none of them. Entering
 * plays the enter animation once, and its completion switches to the idle loop. A claim pays at
 * once, while the ad path pays only when onAdRewarded comes before onAdClosed.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * "Welcome back": offered once per run when the player was away longer than
 * rewardThresholdHours. The reward is coinsToGiveEveryHr coins per hour away, kept between
 * minCoins and maxCoins (the remote config can change all of these). "claim_box" pays it,
 * "watchAd_box" pays it watchAdMultiplier times after a rewarded ad, "close_box" or back closes.
 */
public class ScreenWeclomeBackReward extends Screen implements AdEventListener {
    public static final int ENTER_ANIM = PlatformService.stringToId("enter");
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");

    public static boolean welcomeShown;
    // set when hoursAway was given from outside, so the menu keeps it instead of measuring
    public static boolean hoursOverridden;
    /**
     * Hours since the last visit, fractional; getRewardCoins truncates only after multiplying by
     * coinsToGiveEveryHr.
     */
    public static float hoursAway;
    public static float rewardThresholdHours = 24;
    public static boolean showPending;
    public static int minCoins = 100;
    public static int maxCoins = 1000;
    public static int coinsToGiveEveryHr = 10;
    public static int watchAdMultiplier = 2;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone coinsBone;
    public boolean adRewarded;

    public ScreenWeclomeBackReward(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenWeclomeBackReward");
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Carrom/welcomeBack_skeleton", 1f));
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        // The idle loop gives the skeleton a pose before the first onEnter, and update poses the
        // bones so the collision boxes built next start where they are drawn.
        skeleton.setAnimationLooping(IDLE_ANIM, true);
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        collision.update();
        // findBone returns null when the skeleton has no "coins" bone, and paint then skips
        // drawing the number.
        coinsBone = skeleton.skeleton.findBone("coins");
    }

    /**
     * Hours times the hourly rate, truncated, then clamped: 30.5 h at 10 gives 305; 5 h gives 50,
     * raised to 100; 200 h gives 2000, cut to 1000. If minCoins exceeds maxCoins the result is
     * minCoins, because the max is applied last.
     */
    public static int getRewardCoins() {
        int coins = (int) (hoursAway * coinsToGiveEveryHr);
        return Math.max(minCoins, Math.min(maxCoins, coins));
    }

    @Override
    public void onEnter() {
        adRewarded = false;
        skeleton.setAnimationLooping(ENTER_ANIM, false);
        skeleton.update();
    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        if (coinsBone != null) {
            Game.carromWhiteFont.drawStringAtBone(batch, Utility.formatNumber(getRewardCoins()), coinsBone);
        }
        collision.paint(batch, Point.ZERO);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String box = collision.getCollidingBoxName(x, y);
        if (box.equals("claim_box")) {
            Game.playClickSound();
            grant(getRewardCoins());
            close();
        } else if (box.equals("watchAd_box")) {
            Game.playClickSound();
            // The screen stays open while the ad runs; payment waits for onAdRewarded and then
            // onAdClosed.
            Game.showRewardedAd("WelcomeBack", this, screenName);
        } else if (box.equals("close_box")) {
            Game.playClickSound();
            close();
        }
    }

    public final void grant(int coins) {
        PlayerWallet.addCurrency(coins, 1);
        PlayerWallet.trackCurrencySource("WelcomeBack", coins, "currency");
    }

    @Override
    public void onBackPressed() {
        close();
    }

    public final void close() {
        gameView.setCurrentScreen(null, false);
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdRewarded() {
        adRewarded = true;
    }

    @Override
    public void onAdClosed() {
        // Closing an ad that gave no reward leaves the screen open so the player can still claim.
        // The flag is cleared before paying so a second close pays nothing, and the multiplier
        // applies after the clamp, so a 1000 coin cap pays 2000.
        if (adRewarded) {
            adRewarded = false;
            grant(getRewardCoins() * watchAdMultiplier);
            close();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == ENTER_ANIM) {
            skeleton.setAnimationLooping(IDLE_ANIM, true);
        }
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
    }
}
