/*
 * Undo button for Snakes and Ladders, drawn from a Spine skeleton. While its timer animation runs,
 * a tap undoes the last move in SnakesAndLaddersGamePlayView, first spending a stored free undo
 * and otherwise coins. The coin price rises by undoCostStep with each paid undo and is capped at
 * maxUndoCost in update. When coins are short it opens a purchase dialog and registers itself with
 * ShopManagerV2, so itemPurchased repeats the paid-undo path. When the timer animation completes,
 * the view is told the undo window closed for the stored player.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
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
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class UndoButtonSnakeAndLadder extends GameObject implements PendingItemListener {
    public static final int offAnimId = PlatformService.stringToId("undo_off");
    public static final int pressAnimId = PlatformService.stringToId("undo_press");
    public static final int timerAnimId = PlatformService.stringToId("undo_timer");
    /**
     * Static, so the rising price is shared by every instance and carries from game to game: 400
     * reaches 1500 after 11 paid undos.
     */
    public static int undoCost = 400;
    public static int maxUndoCost = 1500;
    public static int undoCostStep = 100;
    /**
     * Bones that place the free-count text and the coin-cost text in paint.
     */
    public Bone countBone, textBone;
    /**
     * Persisted under "count_undo_powerup", the same key Undobutton uses, so both buttons draw
     * from one pool of free undos.
     */
    public int undoCount;
    public GameFont font;
    /**
     * Player whose undo window is open; it is passed to onUndoTimeOver and then cleared.
     */
    public SnakesAndLadderPlayer player;

    public UndoButtonSnakeAndLadder() {
        super(-1);
        SkeletonResources r = new SkeletonResources("Images/GUI/undoPowerUps_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("undoPowerUpScale")));
        animation = new SkeletonAnimation(this, r);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // The button starts in the off state, and taps are ignored until playTimerAnim runs.
        animation.setAnimation(offAnimId, false, -1);
        try {
            // A failed font load is only printed.
            font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        countBone = animation.spineSkeleton.skeleton.findBone("count");
        textBone = animation.spineSkeleton.skeleton.findBone("text");
        // With nothing stored the player gets 2 free undos; a stored value that is not an integer
        // makes parseInt throw.
        undoCount = Integer.parseInt(Storage.getString("count_undo_powerup", "2"));
    }

    public void setPlayer(SnakesAndLadderPlayer player) {
        this.player = player;
    }

    public void playTimerAnim() {
        // The timer animation plays once, and its completion in animationStateComplete closes the
        // undo window.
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
        // Every completed animation returns the button to off, but only the timer's completion
        // notifies the view and drops the player.
        if (id == timerAnimId) {
            SnakesAndLaddersGamePlayView.instance.onUndoTimeOver(player);
            player = null;
            animation.setAnimation(offAnimId, false, -1);
        } else
            animation.setAnimation(offAnimId, false, -1);
    }

    @Override
    public void itemPurchased(String purchasedId, String title) {
        // Balance of currency 1 is truncated to int before the comparison.
        int balance = (int) PlayerWallet.getBalance(1);
        if (balance >= undoCost) {
            Game.playClickSound();
            animation.setAnimation(pressAnimId, false, 1);
            SnakesAndLaddersGamePlayView.instance.undoLastMove();
            PlayerWallet.spendCurrency(undoCost, 1);
            ScoreManager.logEvent("UndoSNL", PvpGameSettings.getEntryFee(), "pvp", GameModeSettings.getGameMode().name());
            // The increase can pass maxUndoCost for a frame: 1500 becomes 1600 until update clamps
            // it back to 1500.
            undoCost += undoCostStep;
        }
    }


    @Override
    public void animationEvent(int animID, float time, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtOrigin(spriteBatch, animation.spineSkeleton.skeleton);
        // A free count is shown while any remain; otherwise the current coin price is drawn at the
        // text bone.
        if (undoCount > 0) {
            font.drawString(spriteBatch, "" + undoCount, countBone.n(), countBone.o(), countBone.h());
        } else
            font.drawString(spriteBatch, "~" + undoCost, textBone.n(), textBone.o(), textBone.h());
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        if (collision.isPointInside(x, y)) {
            // Taps count only during the timer animation; once the press animation starts, further
            // taps are ignored.
            if (animation.currentAnimation != timerAnimId) return false;
            if (undoCount > 0) {
                Game.playClickSound();
                animation.setAnimation(pressAnimId, false, 1);
                undoCount--;
                SnakesAndLaddersGamePlayView.instance.undoLastMove();
                // The decremented free count is saved at once, so used free undos stay spent
                // across sessions.
                Storage.putString("count_undo_powerup", "" + undoCount);
            } else {
                int balance = (int) PlayerWallet.getBalance(1);
                if (balance >= undoCost) {
                    Game.playClickSound();
                    animation.setAnimation(pressAnimId, false, 1);
                    SnakesAndLaddersGamePlayView.instance.undoLastMove();
                    PlayerWallet.spendCurrency(undoCost, 1);
                    ScoreManager.logEvent("UndoSNL", PvpGameSettings.getEntryFee(), "pvp", GameModeSettings.getGameMode().name());
                    undoCost += undoCostStep;
                } else {
                    SoundManager.setSoundLooping(152, false);
                    // Registering as pendingItemListener routes a later purchase to itemPurchased,
                    // which retries the undo if the new balance covers undoCost.
                    ShopManagerV2.pendingItemListener = this;
                    SoundManager.stopAllSounds();
                    PlatformService.showDialog(2006, "Insufficient Coins", "   Would you like to purchase     ~ " + InformationCenter.getItemQuantity(0, "CoinPack1") + " Coins for " + InformationCenter.getCurrencyCode("CoinPack1") + " " + InformationCenter.getItemPrice("CoinPack1", 100, 2), new String[]{"Buy", "Cancel"}, null, new boolean[]{true, false});
                }
            }
        }
        // Every path returns false, including a handled tap.
        return false;
    }

    @Override
    public void update() {

        // The price cap is applied here rather than where the price is raised.
        if (undoCost > maxUndoCost) {
            undoCost = maxUndoCost;
        }

        // parentBone must be set before the first update, because the button tracks it every
        // frame.
        position.x = parentBone.n();
        position.y = parentBone.o();
        animation.update();
        collision.update();
        // Swaps attachments so only the free-count badge or the coin-price badge is shown,
        // matching what paint draws.
        if (undoCount > 0) {
            animation.spineSkeleton.skeleton.setAttachment("count", "count");
            animation.spineSkeleton.skeleton.setAttachment("coinCount", null);
        } else {
            animation.spineSkeleton.skeleton.setAttachment("count", null);
            animation.spineSkeleton.skeleton.setAttachment("coinCount", "coinCount");
        }
    }
}
