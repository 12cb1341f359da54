/*
 * Runs the lucky box screen. A single spine skeleton supplies the backdrop, the leave and info hit
 * boxes, and the named bones where four gift boxes, the level strip and the reward cards are
 * placed. Each update moves the skeleton, its collision boxes, the top stacked screen, the gift
 * boxes, the strip and the cards forward. It also acts on two public counters once either reaches
 * 4: the gift counter resets unopened boxes and advances the strip, and the card counter refreshes
 * the boxes' milestone state. Rewards build up per id in rewardTotals through addReward. A bomb
 * screen receives presses, releases, messages and dialog results that the view itself does not
 * consume.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.LuckyBoxLevelStrip;
import com.taltavik.newgameproject.screens.RewardCard;
import com.taltavik.newgameproject.screens.ScreenBombOpened;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewCarromLuckyBox extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * These animation ids come from the animation names and are compared in
     * animationStateCompleteOfSkeleton to decide what follows each animation.
     */
    public static int IDLE_ANIM = PlatformService.stringToId("idle");
    public static int INFO_CLICK_ANIM = PlatformService.stringToId("infoClick");
    public static int PLAY_CLICK_ANIM = PlatformService.stringToId("playClick");
    public static int DEFAULT_DELAY = 25;
    //Spines
    public SpineSkeleton skeleton;
    /**
     * Built from the same skeleton, so its boxes follow the skeleton's animation once
     * collision.update runs each frame; pointerReleased uses it to name the box under the pointer.
     */
    public CollisionSpine collision;
    public Bone achievementBone;
    public Bone objectiveBone;
    public Bone objectiveNoBone;
    public Bone gemsBone;
    public Bone coinsBone;
    //Gift Boxes
    public ArrayList giftBoxes;
    //Level Strip/Animation
    public LuckyBoxLevelStrip levelStrip;
    //Counters that trigger the gift and card updates when they reach 4
    public int giftAnimCounter;
    public int cardAnimCounter;
    /**
     * Cleared whenever the card counter reaches 4 in update.
     */
    public boolean boxOpenable;
    //Set once a gift box has been clicked
    public boolean boxClicked;
    public ScreenBombOpened bombScreen;
    public ArrayList screenStack;
    /**
     * While true, the gift counter cycle advances the strip without resetting the boxes;
     * onPlayResult sets it back to false.
     */
    public boolean giftsOpened = false;
    //rewards display
    public DictionaryKeyValue rewardTotals;
    public ArrayList rewardCards; //Reward cards shown in the lucky box
    public Bone rewardsBone;

    /**
     * The order matters: the lucky box skeletons must be loaded before initComponents reads
     * BitmapCacher.luckyBoxSkeleton, and the stack exists before the bomb screen is built against
     * this view.
     */
    public ViewCarromLuckyBox() {
        ListsToDisposeLists.enabled = true;
        super.name = "ViewLuckyBox";
        super.viewId = 537;
        BitmapCacher.loadLuckyBoxSkeletons();
        SoundManager.loadMinimalSounds();
        LuckyBoxUtils.initialize();
        screenStack = new ArrayList();
        initComponents();
        bombScreen = new ScreenBombOpened(this);
    }

    /**
     * The level strip has to exist before createGiftBoxes, because each box is built with
     * levelStrip.isMilestone().
     */
    private void initComponents() {
        skeleton = new SpineSkeleton(this, BitmapCacher.luckyBoxSkeleton);
        skeleton.setAnimationLooping(IDLE_ANIM, true);
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.screenHeight / 2);
        // The skeleton is updated once after it is placed, before the collision boxes and bones
        // are read from it.
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        achievementBone = skeleton.skeleton.b("achievement");
        objectiveBone = skeleton.skeleton.b("objective");
        objectiveNoBone = skeleton.skeleton.b("objectiveNo.");
        gemsBone = skeleton.skeleton.b("gemsCollected");
        coinsBone = skeleton.skeleton.b("coinsCollected");
        rewardsBone = skeleton.skeleton.b("rewards");
        Bone levelsBone = skeleton.skeleton.b("levels");
        levelStrip = new LuckyBoxLevelStrip(BitmapCacher.levelPlacementSkeleton, levelsBone);
        rewardTotals = new DictionaryKeyValue();
        createGiftBoxes();
        rewardCards = new ArrayList();
    }

    @Override
    public void pointerReleased(int pointerId, int pointerX, int pointerY) {
        //Handles taps on the leave and info buttons and on the gift boxes
        CollisionSpine spineCollision = collision;
        // A tap on leave or info starts an animation and returns, so the bomb screen never sees
        // that release; a tap elsewhere, on a box or not, is passed to the bomb screen.
        String hitColliderName = spineCollision.getCollidingBoxName((float) pointerX, (float) pointerY);
        if (hitColliderName.equals("leave_box")) {
            // Leaving does not happen here; the view changes only when this one-shot animation
            // completes.
            skeleton.setAnimationLooping(PLAY_CLICK_ANIM, false);
            return;
        } else if (hitColliderName.equals("infoBox")) {
            skeleton.setAnimationLooping(INFO_CLICK_ANIM, false);
            return;
        } else {
            for (int i = 0; i < giftBoxes.size(); i++) {
                GiftBox box = (GiftBox) giftBoxes.get(i);
                // Only the first unopened box under the pointer opens, and only while no box has
                // been clicked yet; the loop stops after opening it.
                if (!box.opened && !boxClicked && box.contains((float) pointerX, (float) pointerY)) {
                    boxClicked = true;
                    box.open();
                    break;
                }
            }
        }
        bombScreen.pointerReleased(pointerId, pointerX, pointerY);
    }

    @Override
    public void pointerDragged(int pointerId, int pointerX, int pointerY) {
    }

    @Override
    public void pointerPressed(int pointerId, int pointerX, int pointerY) {
        bombScreen.pointerPressed(pointerId, pointerX, pointerY);

    }

    @Override
    public void onMessageReceived(int id, String message) {
        bombScreen.onMessage(id, message);
    }

    @Override
    public void backKeyPressed() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();

        // Only the top screen is updated, while paint draws every screen on the stack.
        if (screenStack.size() > 0) {
            ((Screen) screenStack.getLast()).update();
        }

        for (int i = 0; i < giftBoxes.size(); i++) {
            GiftBox box = (GiftBox) giftBoxes.get(i);
            box.update();
        }

        // Example: once the counter has reached 4, it goes back to 0, the four boxes are reset
        // unless giftsOpened is set, and the strip advances by one.
        if (giftAnimCounter == 4) {
            giftAnimCounter = 0;

            if (!giftsOpened) {
                resetGiftBoxes();
            }
            levelStrip.advance();
        }

        // At 4 the counter is zeroed, boxOpenable is cleared and every box takes the strip's
        // current milestone state.
        if (cardAnimCounter == 4) {
            cardAnimCounter = 0;
            boxOpenable = false;
            updateGiftBoxes();
        }

        levelStrip.update();

        for (int i = 0; i < rewardCards.size(); i++) {
            RewardCard reward = (RewardCard) rewardCards.get(i);
            reward.updateTransform();
        }
    }

    @Override
    public void onDialogResult(int type, int eventId, String[] eventValues) {
        bombScreen.onDialogResult(type, eventId, eventValues);
    }

    //Adds the amount to the reward's total and updates its card, or creates a new card for a new reward
    public void addReward(String achievementId, int amount) {
        int rewardTotalsSize = rewardTotals.size();

        Integer currentValue = (Integer) rewardTotals.get(achievementId);
        if (currentValue == null) {
            rewardTotals.put(achievementId, (int) amount);
        } else {
            int newValue = amount + currentValue;
            rewardTotals.put(achievementId, newValue);
        }


        if (rewardTotalsSize == rewardTotals.size()) {
            for (int i = 0; i < rewardCards.size(); i++) {
                RewardCard rewardCard = (RewardCard) rewardCards.get(i);
                if (rewardCard.getRewardName().equals(achievementId)) {
                    rewardCard.setReward(achievementId, (Integer) rewardTotals.get(achievementId));
                    break;
                }
            }
        } else {
            RewardCard rewardCard = new RewardCard(null, BitmapCacher.rewardsSkeleton);
            rewardCard.setReward(achievementId, amount);

            rewardCards.add(rewardCard);

            // Every card gets a fresh x from getSpacedPositions, using a spacing of 200 and the
            // new card count, so the row stays spaced as it grows; all cards share one y read from
            // the rewards bone.
            ArrayList xPlacements = Utility.getSpacedPositions((rewardsBone.n()), 200f, rewardCards.size());

            for (int i = 0; i < rewardCards.size(); i++) {
                RewardCard reward = (RewardCard) rewardCards.get(i);
                reward.setPosition((Float) xPlacements.get(i), rewardsBone.o());
            }
        }
    }

    public final void updateGiftBoxes() {
        // The milestone flag is read once and applied to all four boxes alike.
        boolean res = levelStrip.isMilestone();
        for (int i = 0; i < giftBoxes.size(); i++) {
            GiftBox box = (GiftBox) giftBoxes.get(i);
            box.setMilestone(res);
        }
    }

    public final void resetGiftBoxes() {
        for (int i = 0; i < giftBoxes.size(); i++) {
            GiftBox box = (GiftBox) giftBoxes.get(i);
            box.reset();
        }
    }

    public DictionaryKeyValue getRewardTotals() {
        return rewardTotals;
    }

    /**
     * Creates four boxes, numbered 1 to 4, each tied to the matching gift bone and given the
     * strip's milestone state at the time of creation.
     */
    public final void createGiftBoxes() {
        giftBoxes = new ArrayList();
        Bone gift1 = skeleton.skeleton.b("gift1");
        Bone gift2 = skeleton.skeleton.b("gift2");
        Bone gift3 = skeleton.skeleton.b("gift3");
        Bone gift4 = skeleton.skeleton.b("gift4");
        GiftBox box1 = new GiftBox(this, BitmapCacher.giftAnimationSkeleton, gift1, 1, levelStrip.isMilestone());
        GiftBox box2 = new GiftBox(this, BitmapCacher.giftAnimationSkeleton, gift2, 2, levelStrip.isMilestone());
        GiftBox box3 = new GiftBox(this, BitmapCacher.giftAnimationSkeleton, gift3, 3, levelStrip.isMilestone());
        GiftBox box4 = new GiftBox(this, BitmapCacher.giftAnimationSkeleton, gift4, 4, levelStrip.isMilestone());
        giftBoxes.add(box1);
        giftBoxes.add(box2);
        giftBoxes.add(box3);
        giftBoxes.add(box4);
    }

    /**
     * When the boxes can be opened, they are reset and the top screen is popped. Otherwise the
     * view switches to 535 without calling grantRewards.
     */
    public void onPlayResult(boolean isOpenable) {
        if (isOpenable) {
            giftsOpened = false;
            resetGiftBoxes();
            popScreen();
        } else {
            Game.changeView(535);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Both click animations return the skeleton to the looping idle animation.
        if (animationId == INFO_CLICK_ANIM) {
            skeleton.setAnimationLooping(IDLE_ANIM, true);
        }
        if (animationId == PLAY_CLICK_ANIM) {
            skeleton.setAnimationLooping(IDLE_ANIM, true);
            // Leaving keeps what was collected; giving up after a bomb does not come here.
            LuckyBoxUtils.grantRewards(rewardTotals);
            Game.changeView(535);
        }

    }

    @Override
    public void animationEventOfSkeleton(int animationId, float trackTime, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int animationID) {
    }

    public void shakeGiftBoxes() {
        for (int i = 0; i < giftBoxes.size(); i++) {
            GiftBox box = (GiftBox) giftBoxes.get(i);
            // Opened boxes are left still.
            if (!box.opened)
                box.shake();
        }
    }

    /**
     * Does nothing on an empty stack; the top screen gets onExit before it is removed.
     */
    public void popScreen() {
        if (screenStack.size() == 0) return;
        Screen top = ((Screen) screenStack.getLast());
        top.onExit();
        screenStack.removeLast();
    }

    public void pushScreen(Screen pushedScreen) {
        // Passing null means pop, so callers can close the top screen through the same call.
        if (pushedScreen == null) {
            this.popScreen();
            return;
        }

        // The screen is initialized and entered before it becomes the top, so the next update
        // already runs on a ready screen.
        pushedScreen.initialize();
        pushedScreen.onEnter();
        screenStack.add(pushedScreen);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        // Returning false here, and on release, means this view handles no GUI object events
        // itself.
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float x) {
        // Draw order sets what is on top: backdrop, strip, boxes, collision boxes, reward cards,
        // then screens from the bottom of the stack to the top.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        //Render Gift Placements
        levelStrip.render(polygonSpriteBatch);

        //Render Gift Boxes; the selected box is drawn last
        GiftBox givenBox = null;
        for (int i = 0; i < giftBoxes.size(); i++) {
            GiftBox box = (GiftBox) giftBoxes.get(i);
            if (box.isSelected()) {
                givenBox = box;
            } else {
                box.render(polygonSpriteBatch);
            }
        }
        // The selected box is drawn after the others so that it appears over them.
        if (givenBox != null) {
            givenBox.render(polygonSpriteBatch);
        }
        collision.paint(polygonSpriteBatch, Point.ZERO);

        //RenderRewards
        for (int i = 0; i < rewardCards.size(); i++) {
            RewardCard reward = (RewardCard) rewardCards.get(i);
            reward.draw(polygonSpriteBatch);
        }

        //Render Screens
        for (int i = 0; i < screenStack.size(); i++) {
            ((Screen) screenStack.get(i)).paint(polygonSpriteBatch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void keyPressed(int keyCode, int keyChar) {

    }

    @Override
    public void keyReleased(int keyCode, int keyChar) {

    }

    @Override
    public void swiped(int keyCode, int keyChar) {

    }
}
