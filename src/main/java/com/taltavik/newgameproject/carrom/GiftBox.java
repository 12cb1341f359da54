package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * One of the four lucky-box gifts. The player opens one; when its "open" animation ends it shows
 * what it held (coins, gems or a bomb) and the other gifts open to show theirs. A reward is added
 * to the view's totals (paid when the player leaves); a bomb brings up the bomb screen. Each gift that
 * has shown its content counts in view.giftAnimCounter, each one closed again in
 * view.cardAnimCounter; the view moves on when a counter reaches 4.
 */
public class GiftBox implements AnimationEventListener {
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");
    public static final int MILESTONE_IDLE_ANIM = PlatformService.stringToId("milestoneIdle");
    public static final int OPEN_ANIM = PlatformService.stringToId("open");
    public static final int CLOSE_ANIM = PlatformService.stringToId("close");
    public static final int SHAKE_ANIM = PlatformService.stringToId("shake");

    public final ViewCarromLuckyBox view;
    public final SpineSkeleton skeleton;
    public final Bone anchor;
    public final int index;
    public boolean milestone;
    public boolean opened;
    public boolean selected;
    public boolean revealed;
    public String content;
    public int amount;

    public GiftBox(ViewCarromLuckyBox view, SkeletonResources resources, Bone anchor, int index, boolean milestone) {
        this.view = view;
        this.anchor = anchor;
        this.index = index;
        this.milestone = milestone;
        skeleton = new SpineSkeleton(this, resources);
        skeleton.setAnimationLooping(milestone ? MILESTONE_IDLE_ANIM : IDLE_ANIM, true);
        update();
        view.boxOpenable = true;
    }

    public boolean contains(float x, float y) {
        return Math.abs(x - anchor.getWorldX()) <= 90 && Math.abs(y - anchor.getWorldY()) <= 90;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The player picked this gift.
     */
    public void open() {
        selected = true;
        startOpening();
        view.shakeGiftBoxes();
    }

    public final void startOpening() {
        opened = true;
        revealed = false;
        content = LuckyBoxUtils.rollContent(milestone);
        amount = content.equals("bomb") ? 0 : LuckyBoxUtils.rollAmount(content, milestone);
        skeleton.setAnimationLooping(OPEN_ANIM, false);
    }

    public void shake() {
        skeleton.setAnimationLooping(SHAKE_ANIM, false);
    }

    /**
     * Closes the gift for the next round.
     */
    public void reset() {
        opened = false;
        selected = false;
        revealed = false;
        content = null;
        amount = 0;
        skeleton.skeleton.setAttachment("content", null);
        skeleton.setAnimationLooping(CLOSE_ANIM, false);
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
        skeleton.setAnimationLooping(milestone ? MILESTONE_IDLE_ANIM : IDLE_ANIM, true);
        view.boxOpenable = true;
        view.boxClicked = false;
    }

    public final void reveal() {
        revealed = true;
        skeleton.skeleton.setAttachment("content", content);
        if (selected) {
            if (content.equals("bomb")) {
                view.giftsOpened = true;
                view.pushScreen(view.bombScreen);
            } else {
                view.addReward(content, amount);
            }
            // The others show what they held.
            for (int i = 0; i < view.giftBoxes.size(); i++) {
                GiftBox box = (GiftBox) view.giftBoxes.get(i);
                if (box != this && !box.opened) {
                    box.startOpening();
                }
            }
        }
        view.giftAnimCounter++;
    }

    public void update() {
        skeleton.skeleton.setX(anchor.getWorldX());
        skeleton.skeleton.setY(anchor.getWorldY());
        skeleton.update();
    }

    public void render(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        if (revealed && amount > 0) {
            Game.carromWhiteFont.drawStringAtBone(batch, "" + amount, anchor);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == OPEN_ANIM) {
            reveal();
        } else if (animationId == CLOSE_ANIM) {
            skeleton.setAnimationLooping(milestone ? MILESTONE_IDLE_ANIM : IDLE_ANIM, true);
            view.cardAnimCounter++;
        } else if (animationId == SHAKE_ANIM && !opened) {
            skeleton.setAnimationLooping(milestone ? MILESTONE_IDLE_ANIM : IDLE_ANIM, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }
}
