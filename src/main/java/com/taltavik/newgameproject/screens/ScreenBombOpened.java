/*
 * Shows a give-up or play-on choice over a bomb skeleton, together with the rewards gathered so
 * far, taken from ViewCarromLuckyBox.getRewardTotals. A tap on either box plays its click
 * animation, and onAnimationComplete carries the choice on: play-on goes straight to the exit
 * animation, while give-up first asks for confirmation in a platform dialog. When exit ends, the
 * stored playOnChosen flag is reported to luckyBoxView.onPlayResult.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.carrom.ViewCarromLuckyBox;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenBombOpened extends Screen {

    public final ViewCarromLuckyBox luckyBoxView;

    public SpineSkeleton mainSkeleton;
    public SpineSkeleton backgroundSkeleton;
    public Bone bombBone;
    public Bone rewardBone;

    /**
     * Set when a click animation completes and read when exit completes; a give-up confirmed in
     * the dialog reports false.
     */
    public boolean playOnChosen;
    public DictionaryKeyValue rewardsMap;
    public ArrayList rewardCards;
    public ArrayList rewardPositions;
    public CollisionSpine collision;
    public static int enterAnim = PlatformService.stringToId("enter");
    public static int idleAnim = PlatformService.stringToId("idle");
    public static int exitAnim = PlatformService.stringToId("exit");
    public static int giveUpClickAnim = PlatformService.stringToId("giveUpClick");
    public static int playOnClickAnim = PlatformService.stringToId("playOnClick");

    public ScreenBombOpened(GameView gameView) {
        super(448, gameView, "ScreenBombOpened");
        luckyBoxView = (ViewCarromLuckyBox) gameView;
        initialize();
    }

    @Override
    public void initialize() {
        mainSkeleton = new SpineSkeleton(this, BitmapCacher.wrongChoiceSkeleton);

        // Loops idle from creation; update drives it from bombBone.
        backgroundSkeleton = new SpineSkeleton(this, BitmapCacher.bombSkeleton);
        backgroundSkeleton.setAnimationLooping(idleAnim, true);

        mainSkeleton.skeleton.z(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.A(GameManager.screenHeight / 2);
        mainSkeleton.update();

        // Bones are fetched after one update of the main skeleton.
        bombBone = mainSkeleton.skeleton.b("bomb");
        rewardBone = mainSkeleton.skeleton.b("reward");

        collision = new CollisionSpine(mainSkeleton.skeleton);
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // Boxes are matched by exact name, and the current animation is not checked before a click
        // animation is started.
        String boundingBox = collision.getCollidingBoxName(x, y);
        if (boundingBox.equals("giveup_box")) {
            mainSkeleton.setAnimationLooping(giveUpClickAnim, false);
            return;
        }
        if (boundingBox.equals("playOn_box")) {
            mainSkeleton.setAnimationLooping(playOnClickAnim, false);
            return;
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onEnter() {

        mainSkeleton.setAnimationLooping(enterAnim, false);
        // rewardCards and rewardPositions are built here, so paint and update need onEnter to have
        // run first. Each map value must be an Integer, since it is unboxed below.
        rewardsMap = luckyBoxView.getRewardTotals();

        rewardCards = new ArrayList();


        Iterator keys = rewardsMap.keys();
        while (keys.hasNext()) {
            String rewardKey = (String) keys.next();
            int rewardValue = (Integer) rewardsMap.get(rewardKey);
            RewardCard rewardCard = new RewardCard(null, BitmapCacher.rewardsSkeleton);
            rewardCard.setReward(rewardKey, rewardValue);
            rewardCards.add(rewardCard);
        }

        float startPosition = rewardBone.n();
        // Positions come from Utility.getSpacedPositions with rewardBone.n(), 200 and the card
        // count; update reads position i for card i.
        rewardPositions = Utility.getSpacedPositions(startPosition, 200, rewardCards.size());
    }

    @Override
    public void pointerMoved(int id, int value) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch gSB) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, mainSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, backgroundSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        for (int i = 0; i < rewardCards.size(); i++) {
            RewardCard rewardCard = (RewardCard) rewardCards.get(i);
            rewardCard.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // The background reads bombBone before mainSkeleton.update runs, so it uses bone values
        // from the previous update.
        backgroundSkeleton.skeleton.z(bombBone.n());
        backgroundSkeleton.skeleton.A(bombBone.o());
        backgroundSkeleton.skeleton.k().u(bombBone.l());

        backgroundSkeleton.update();
        mainSkeleton.update();
        collision.update();

        // All cards are positioned in one pass and their transforms updated in a second.
        for (int i = 0; i < rewardCards.size(); i++) {
            RewardCard rewardCard = (RewardCard) rewardCards.get(i);
            rewardCard.setPosition((Float) rewardPositions.get(i), rewardBone.o());
        }

        for (int i = 0; i < rewardCards.size(); i++) {
            RewardCard rewardCard = (RewardCard) rewardCards.get(i);
            rewardCard.updateTransform();
        }
    }

    @Override
    public void onAnimationComplete(int index) {
        if (index == enterAnim) {
            mainSkeleton.setAnimationLooping(idleAnim, true);
        }
        if (index == giveUpClickAnim) {
            playOnChosen = false;
            // Dialog id 1 offers Yes and No; the answer arrives in onDialogResult.
            PlatformService.showDialog(1, "Quit?", "You will loose all your rewards", new String[]{"Yes", "No"}, null, new boolean[]{false, true});
        }
        if (index == playOnClickAnim) {
            playOnChosen = true;
            mainSkeleton.setAnimationLooping(exitAnim, false);
        }
        if (index == exitAnim) {
            luckyBoxView.onPlayResult(playOnChosen);
        }

    }

    @Override
    public void onMessage(String data) {

    }

    @Override
    public void onDialogResult(int id, int buttonSelected, String[] buttons) {
        // Index 0 is Yes: exit plays with playOnChosen still false, so the view receives false. No
        // leaves the screen as it is.
        if (buttonSelected == 0) {
            //yes
            mainSkeleton.setAnimationLooping(exitAnim, false);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }
}
