/*
 * Runs a lucky-wheel popup whose flow is advanced by animation completions. onEnter loads ten
 * reward values and plays the entry animation. From idle, claimBox leads to a rewarded-ad request,
 * and onAdRewarded picks a random slot and plays its spin animation. When the spin ends the wheel
 * plays its exit animation, and the reward is granted only after that exit completes and the
 * screen is cleared; closeBox takes the same exit with no reward pending.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLuckyWheel extends Screen implements AdEventListener {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * 1-based: it names the spinN animation and grantReward reads rewardValues at selectedSlot
     * minus 1.
     */
    public int selectedSlot;
    public int spinAnimId;

    /**
     * coinBones[i] is bone coin(i+1) and carries the label for rewardValues[i] in paint.
     */
    public Bone[] coinBones;
    public float[] rewardValues;
    public boolean spinStarted;
    /**
     * Set only when a spin animation completes and cleared once the reward is paid, so the close
     * path exits without paying.
     */
    public boolean rewardPending;

    public static final int animOut = PlatformService.stringToId("out");                // wheel appears
    public static final int animIn = PlatformService.stringToId("in");                  // wheel disappears
    public static final int animIdle = PlatformService.stringToId("idle");              // looping wheel
    public static final int animClaimPressed = PlatformService.stringToId("claimPressed"); // on claim button press
    public static final int animClosePressed = PlatformService.stringToId("closePressed");  // on close button press

    public ScreenLuckyWheel(int id, GameView gameView) {
        super(id, gameView);

        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/luckyWheel", 1.0f));
        collision = new CollisionSpine(skeleton.skeleton);

        coinBones = new Bone[10];
        rewardValues = new float[10];

        for (int i = 0; i < coinBones.length; i++) {
            coinBones[i] = skeleton.skeleton.b("coin" + (i + 1));
        }

        skeleton.setAnimationLooping(animOut, false);
        skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.update();

        skeleton.update();
    }

    public void onHide() {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

        String buttonPressed = collision.getCollidingBoxName(x, y);

        // Buttons respond only while the idle animation plays, so taps during entry, spin or exit
        // are ignored.
        if (skeleton.animationId == animIdle && buttonPressed.equals("claimBox")) {
            Game.playClickSound();
            skeleton.setAnimationLooping(animClaimPressed, false);
        } else if (skeleton.animationId == animIdle && buttonPressed.equals("closeBox")) {
            Game.playClickSound();
            selectedSlot = 0;
            skeleton.setAnimationLooping(animClosePressed, false);
        }

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onDialogResult(int value, int type, String[] values) {

    }

    @Override
    public void pause() {

    }

    /**
     * Pays the selected slot's reward: plays sound 153, shows a message with the value as an
     * integer (1400.0 shows 1400), adds it to PlayerWallet, logs it and spawns ten coin effects
     * within ±70 horizontally and ±50 vertically of screen centre.
     */
    public final void grantReward() {
        float value = rewardValues[selectedSlot - 1];
        SoundManager.setSoundLooping(153, false);
        PlatformService.showMessage("You won!", "Congratulations You won ~" + (int) value + " Coins");
        PlayerWallet.addCurrency(value, 1);
        ScoreManager.logEvent("LuckyWheelReward", (int) value, "NA", "NA");

        for (int i = 0; i < 10; i++) {
            LudoMenuView.coinEffect.spawnCoin(GameManager.screenWidth / 2f + PlatformService.randomIntInRange(-70, 70), GameManager.screenHeight / 2f + PlatformService.randomIntInRange(-50, 50));
        }
    }


    @Override
    public void resume() {
    }

    @Override
    public void onAdRewarded() {
        // The chosen slot sets both the spin animation name, for example spin4, and which reward
        // grantReward later pays.
        selectedSlot = PlatformService.randomIntInRange(1, 11);
        spinAnimId = PlatformService.stringToId("spin" + selectedSlot);
        skeleton.setAnimationLooping(spinAnimId, false);
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailed() {
        // Without a completed ad the wheel does not spin.
    }

    @Override
    public void onAnimationComplete(int type) {

        // Each finished animation starts the next step, so the order out, idle, claimPressed, ad,
        // spin, in is enforced here rather than in the touch code.
        if (type == animOut) {// wheel shown
            skeleton.setAnimationLooping(animIdle, true);
        } else if (type == animClosePressed) {
            skeleton.setAnimationLooping(animIn, false);
        } else if (type == animIn) {// after wheel disappears
            gameView.setCurrentScreen(null, false);
            if (rewardPending) {
                rewardPending = false;
                grantReward();
            }
        } else if (type == animClaimPressed) { //animation on claim button press
            skeleton.setAnimationLooping(animIdle, true);
            String adName = "LuckyWheelRewardAd";
            // The ad result comes back through this screen's AdEventListener methods; only
            // onAdRewarded starts a spin.
            Game.showRewardedAd("LuckyWheelRewardAd", this, adName);
        } else if (type == spinAnimId) {// spin completed
            rewardPending = true;
            spinStarted = true;
            skeleton.setAnimationLooping(animIn, false);
        }
    }

    @Override
    public void onEnter() {
        skeleton.setAnimationLooping(animOut, false);
        spinStarted = false;
        rewardPending = false;
        // Values are re-read on each entry from the luckyWheelRewards object keyed 1 to 10; if the
        // object or a key is missing, that slot falls back to 1000 plus 200 per index, so index 0
        // gets 1000 and index 9 gets 2800.
        for (int i = 0; i < rewardValues.length; i++) {
            try {
                JSONObject rewards = RemoteConfigReader.luckyWheelConfig.remoteConfig.getJSONObject("luckyWheelRewards");
                rewardValues[i] = ((Integer) rewards.get(i+1 + "")).intValue();
            } catch (JSONException e) {
                rewardValues[i] = i * 200 + 1000;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void pointerMoved(int pointerId, int x) {

    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // A dark fill with components 0, 0, 0, 200 spans from minus 20 percent to 120 percent of
        // the screen in each direction, behind the wheel.
        Bitmap.fillRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        collision.paint(spriteBatch, Point.ZERO);
        // Each coin bone gets its slot's reward as an integer label.
        for (int i = 0; i < coinBones.length; i++) {
            Bone b = coinBones[i];
            Game.ludoGreenFont.drawString(spriteBatch, (int) rewardValues[i] + "", b.n(), b.o(), b.h() * 0.75f, -b.k());
        }
    }

    @Override
    public void deallocate() {

    }
}
