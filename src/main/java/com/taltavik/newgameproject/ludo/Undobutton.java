/*
 * Undo button for Ludo: while its timer animation runs, a tap undoes the last move in
 * LudoGamePlayView. A stored free undo is used first; otherwise coins are spent at a price that
 * grows by undoCostStep per paid undo and is clamped to maxUndoCost in update. Without enough
 * coins it opens a purchase dialog and registers as ShopManagerV2's pending listener, so
 * itemPurchased retries the paid undo. Completion of the timer animation reports the end of the
 * undo window for the stored player. The hide flag suppresses both drawing and input.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class Undobutton extends GameObject implements PendingItemListener {
    public static final int offAnimId = PlatformService.stringToId("undo_off");
    public static final int pressAnimId = PlatformService.stringToId("undo_press");
    public static final int timerAnimId = PlatformService.stringToId("undo_timer");
    /**
     * Static, so the escalating price is shared by every Ludo undo button and is not reset between
     * games.
     */
    public static int undoCost = 400;
    public static int maxUndoCost = 1500;
    public static int undoCostStep = 100;
    public Bone countBone, textBone;
    /**
     * Shares the "count_undo_powerup" key with UndoButtonSnakeAndLadder, so free undos used in
     * either game reduce the same stored count.
     */
    public int undoCount;
    /**
     * Player given to LudoGamePlayView.onUndoTimeOver when the timer animation ends, then cleared.
     */
    public LudoPlayer player;

    public Undobutton() {
        super(-1);
        SkeletonResources r = new SkeletonResources("Images/GUI/undoPowerUps_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("undoPowerUpScale")));
        animation = new SkeletonAnimation(this, r);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        animation.setAnimation(offAnimId, false, -1);
        countBone = animation.spineSkeleton.skeleton.findBone("count");
        textBone = animation.spineSkeleton.skeleton.findBone("text");
        // Defaults to 2 free undos when nothing is stored.
        undoCount = Integer.parseInt(Storage.getString("count_undo_powerup", "2"));
    }

    public void setPlayer(LudoPlayer player) {
        this.player = player;
    }

    public void playTimerAnim() {
        // The timer animation opens the undo window; taps are accepted only while it is the
        // current animation.
        animation.setAnimation(timerAnimId, false, 1);
    }

    public void playIdleAnim() {
        animation.setAnimation(offAnimId, true, -1);
    }
    @Override
    public void resetGameObject() {

    }
    @Override
    public void delayedUpdate() {

    }
    @Override
    public void animationStateComplete(int id) {
        // Any completed animation resets to off; only the timer's completion reports the lapse and
        // clears player.
        if (id == timerAnimId) {
            LudoGamePlayView.instance.onUndoTimeOver(player);
            player = null;
            animation.setAnimation(offAnimId, false, -1);
        } else
            animation.setAnimation(offAnimId, false, -1);
    }

    @Override
    public void itemPurchased(String purchasedId, String title) {
        // The purchase callback re-checks the balance, so the undo runs only if the bought coins
        // cover the current price.
        int balance = (int) PlayerWallet.getBalance(1);
        if (balance >= undoCost) {
            animation.setAnimation(pressAnimId, false, 1);
            LudoGamePlayView.instance.undoLastMove();
            PlayerWallet.spendCurrency(undoCost, 1);
            ScoreManager.logEvent("Undo", PvpGameSettings.getEntryFee(), "pvp", GameModeSettings.getGameMode().name());
            // The price is raised without a bound here; update clamps it on the next frame.
            undoCost += undoCostStep;
        }
    }


    @Override
    public void animationEvent(int animID, float time, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // While hidden, nothing is drawn, including the count text.
        if (hide) return;
        SpineSkeleton.drawAtOrigin(spriteBatch, animation.spineSkeleton.skeleton);
        if (undoCount > 0) {
            // Text uses the gameplay view's shared font, so LudoGamePlayView.instance must exist
            // before paint runs.
            LudoGamePlayView.instance.font.drawString(spriteBatch, "" + undoCount, countBone.n(), countBone.o(), countBone.h());
        } else
            LudoGamePlayView.instance.font.drawString(spriteBatch, "~" + undoCost, textBone.n(), textBone.o(), textBone.h());
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        // A hidden button ignores taps even when the point is inside its collision shape.
        if (hide) return false;
        if (collision.isPointInside(x, y)) {
            // Outside the timer animation, taps are ignored, which also prevents a second undo
            // while the press animation plays.
            if (animation.currentAnimation != timerAnimId) return false;
            if (undoCount > 0) {
                Game.playClickSound();
                animation.setAnimation(pressAnimId, false, 1);
                undoCount--;
                LudoGamePlayView.instance.undoLastMove();
                // The new free count is persisted immediately after the undo.
                Storage.putString("count_undo_powerup", "" + undoCount);
            } else {
                int balance = (int) PlayerWallet.getBalance(1);
                if (balance >= undoCost) {
                    Game.playClickSound();
                    animation.setAnimation(pressAnimId, false, 1);
                    LudoGamePlayView.instance.undoLastMove();
                    PlayerWallet.spendCurrency(undoCost, 1);
                    ScoreManager.logEvent("Undo", PvpGameSettings.getEntryFee(), "pvp", GameModeSettings.getGameMode().name());
                    undoCost += undoCostStep;
                } else {
                    // Set before the dialog opens so a completed purchase calls back into
                    // itemPurchased.
                    ShopManagerV2.pendingItemListener = this;
                    SoundManager.stopAllSounds();
                    PlatformService.showDialog(2006, "Insufficient Coins", "   Would you like to purchase     ~ " + InformationCenter.getItemQuantity(0, "CoinPack1") + " Coins for " + InformationCenter.getCurrencyCode("CoinPack1") + " " + InformationCenter.getItemPrice("CoinPack1", 100, 2), new String[]{"Buy", "Cancel"}, null, new boolean[]{true, false});
                    SoundManager.setSoundLooping(152,false);
                }
            }
        }
        // Returns false on every path, handled taps included.
        return false;
    }

    @Override
    public void update() {

        // Caps a price raised by the last paid undo, e.g. 1600 back to 1500.
        if (undoCost > maxUndoCost) {
            undoCost = maxUndoCost;
        }

        // Follows parentBone each frame, so parentBone must be assigned before update is called.
        position.x = parentBone.n();
        position.y = parentBone.o();
        animation.update();
        collision.update();
        // Shows either the free-count badge or the coin badge, in line with the text paint draws.
        if (undoCount > 0) {
            animation.spineSkeleton.skeleton.setAttachment("count", "count");
            animation.spineSkeleton.skeleton.setAttachment("coinCount", null);
        } else {
            animation.spineSkeleton.skeleton.setAttachment("count", null);
            animation.spineSkeleton.skeleton.setAttachment("coinCount", "coinCount");
        }
    }
}
