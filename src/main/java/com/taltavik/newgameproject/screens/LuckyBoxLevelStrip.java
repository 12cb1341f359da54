/*
 * Scrolling strip of numbered level cards whose first card index is kept in Storage. The
 * constructor builds ten cards from the stored step and places them 100 apart. advance saves the
 * next step, appends a card and plays the move animation once. While it plays, update shifts the
 * shared offset by the move bone's motion, and when it completes the listener drops the first
 * card. Cards keep positions relative to offset and draw through two shared skeletons: a star one
 * for every fifth index, and an idle one that also shows the number.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class LuckyBoxLevelStrip implements AnimationEventListener {
    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int starAnim = PlatformService.stringToId("star");
    public static final int selectorAnim = PlatformService.stringToId("selector");
    public static final int moveAnim = PlatformService.stringToId("move");

    public Bone anchorBone;

    public SpineSkeleton idleSkeleton;
    public SpineSkeleton starSkeleton;
    public SpineSkeleton selectorSkeleton;
    public SpineSkeleton moveSkeleton;
    public Bone moveBone;

    /**
     * Base added to every card's position at draw time; moving it scrolls the whole strip.
     */
    public Point offset;

    public LinkedList cards;

    /**
     * update and render only touch this many cards from the front, so a card appended by advance
     * is not drawn until the first card is removed.
     */
    public int cardCount = 10;

    public int step;

    public boolean moving;

    public int lastIndex = 0;
    
    public LuckyBoxLevelStrip(SkeletonResources res, Bone anchor) {
        // Defaults to 1 on first run, so the cards start at indices 1 to 10.
        step = Integer.parseInt(Storage.getString("LuckyBoxLevelStripCard", 1 + ""));

        this.idleSkeleton = new SpineSkeleton(this, res);
        idleSkeleton.setAnimationLooping(idleAnim, true);

        this.starSkeleton = new SpineSkeleton(this, res);
        starSkeleton.setAnimationLooping(starAnim, true);

        this.selectorSkeleton = new SpineSkeleton(this, res);
        selectorSkeleton.setAnimationLooping(selectorAnim, true);

        this.moveSkeleton = new SpineSkeleton(this, res);
        moveSkeleton.skeleton.z(GameManager.screenWidth / 2);
        moveSkeleton.skeleton.A(anchor.o());
        moveSkeleton.update();
        moveBone = moveSkeleton.skeleton.b("move");
        moving = false;

        this.anchorBone = anchor;

        cards = new LinkedList();
        this.offset = new Point();
        offset.x = this.anchorBone.n();
        offset.y = this.anchorBone.o();
        cards = new LinkedList();
        for (int i = 0; i < cardCount; i++) {
            LevelCard levelCard = new LevelCard(i + step);
            cards.add(levelCard);
            lastIndex = i;
        }

        // The first card sits on the selector at 10% of screenWidth; each next card is 100
        // further right.
        float posX = 0.1f * GameManager.screenWidth;
        float posY = offset.y;

        selectorSkeleton.skeleton.z(posX);
        selectorSkeleton.skeleton.A(posY);
        selectorSkeleton.update();

        // Stored relative to offset, and draw adds offset back. With screenWidth 1000 and offset.x
        // 300, the first card stores -200 and draws at 100.
        for (int i = 0; i < cardCount; i++) {
            LevelCard levelCard = (LevelCard) cards.get(i);
            levelCard.positionX = posX - offset.x;
            levelCard.positionY = posY - offset.y;

            posX += 100;
        }
    }

    public void advance() {
        step++;
        // Saved, so the strip continues from this card next time.
        Storage.putString("LuckyBoxLevelStripCard", step + "");

        // The new card goes 100 past the last one. Its positionY stays 0, which matches the
        // others, since each stores posY - offset.y = 0.
        moving = true;
        moveSkeleton.setAnimationLooping(moveAnim, false);

        LevelCard lastCard = (LevelCard) cards.get(cards.size() - 1);
        LevelCard levelCard = new LevelCard(lastCard.index + 1);
        levelCard.positionX = lastCard.positionX + 100;
        cards.add(levelCard);
    }

    public boolean isMilestone() {
        // True for steps 5, 10, 15 and so on, the same rule draw uses to pick the star look.
        return step % 5 == 0;
    }

    public void update() {
        // Reading the bone before and after the skeleton update gives its movement this frame,
        // which is added to offset.x.
        if (moving) {
            float x = moveBone.n();
            moveSkeleton.update();
            offset.x += moveBone.n() - x;
        } else {
            moveSkeleton.update();
        }
        idleSkeleton.update();
        starSkeleton.update();

        for (int i = 0; i < cardCount; i++) {
            ((LevelCard) cards.get(i)).update();
        }
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < cardCount; i++) {
            ((LevelCard) cards.get(i)).draw(spriteBatch);
        }
        SpineSkeleton.drawAtOrigin(spriteBatch, selectorSkeleton.skeleton);

        Bitmap.drawPoint(spriteBatch, this.moveBone.n(), this.moveBone.o());
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Only completion of the move animation matters here. Removing card 0 brings the list back
        // to cardCount entries, and moveSkeleton goes back to looping idle.
        if (animId == moveAnim) {
            moving = false;
            cards.remove(0);
            moveSkeleton.setAnimationLooping(idleAnim, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animId, float time, String animEvent) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int loopCount) {

    }

    public class LevelCard {
        public float positionX;
        public float positionY;

        public int index;

        public LevelCard(int index) {
            this.index = index;
        }

        public void draw(PolygonSpriteBatch spriteBatch) {
            float drawX = this.positionX + offset.x;
            float drawY = this.positionY + offset.y;

            // Star cards show no number text.
            if (index % 5 == 0) {
                // Each look has one shared skeleton, animated once per frame in update() and
                // repositioned and posed per card before drawing.
                starSkeleton.skeleton.z(drawX);
                starSkeleton.skeleton.A(drawY);
                starSkeleton.skeleton.K();
                SpineSkeleton.drawAtOrigin(spriteBatch, starSkeleton.skeleton);
            } else {
                idleSkeleton.skeleton.z(drawX);
                idleSkeleton.skeleton.A(drawY);
                idleSkeleton.skeleton.K();
                SpineSkeleton.drawAtOrigin(spriteBatch, idleSkeleton.skeleton);

                Game.carromLuckyBoxFont.drawString(spriteBatch, "" + index, drawX, drawY, 1f);
            }
        }

        public void update() {

        }
    }
}
