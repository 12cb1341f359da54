/*
 * Shows a popup that offers coins in return for watching a rewarded ad. The caller sets the amount
 * and a source tag through setReward. Pressing the recover box plays recoverPressed, and when it
 * completes the ad is requested with this screen as its listener. On onAdRewarded the same amount
 * is paid into the wallet, announced to the player and logged under a name built from the tag. The
 * close box plays exit, and when that completes the screen is cleared. paintOverlay draws the
 * skeleton and then writes the amount at two bone positions.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenRecoveryReward extends Screen implements AdEventListener {
    public static final int enterId = PlatformService.stringToId("enter");
    public static final int exitId = PlatformService.stringToId("exit");
    public static final int idleId = PlatformService.stringToId("idle");
    public static final int recoverPressedId = PlatformService.stringToId("recoverPressed");
    /**
     * This is set from an int and always shown and credited cast back to int, so in practice it
     * holds whole numbers.
     */
    public float reward;
    public String sourceTag;
    public GameFont greenFont,recoverCostFont;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Both bones are looked up once in the constructor, and paintOverlay reads their positions on
     * every frame.
     */
    public Bone costBone,coinBone;

    public ScreenRecoveryReward(int viewID, GameView controller) {
        super(viewID, controller);
        this.screenName = "ScreenRecoveryReward";
        SkeletonResources sr = new SkeletonResources(
                "Images/GUI/recoevrPopup_skeleton",
                Float.parseFloat((String) BitmapCacher.configMap.get("quitScreenScale"))
        );
        skeleton = new SpineSkeleton(this, sr);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.v(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
        skeleton.setAnimationLooping(enterId, false);
        costBone = skeleton.skeleton.b("recoverCost");
        coinBone = skeleton.skeleton.b("coinCount");
        // If a font fails to load, the stack trace is printed and construction still finishes.
        try {
            greenFont = new GameFont("fonts/ludo/greenFont/fonts");
            recoverCostFont = new GameFont("fonts/ludo/recoverCostFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String collisionboxName = collision.getCollidingBoxName(x, y);
        // Because of the else-if, one release triggers at most one box, and the id checks stop a
        // press from restarting an animation that is already playing.
        if(collisionboxName.equals("recoverCostBox")){
            Game.playClickSound();
            if (skeleton.animationId != recoverPressedId) {
                skeleton.setAnimationLooping(recoverPressedId, false);
            }
        }else if(collisionboxName.equals("closeBox")) {
            Game.playClickSound();
            if (skeleton.animationId != exitId) {
                skeleton.setAnimationLooping(exitId, false);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, String[] strings) {

    }

    /**
     * Call this before showing the popup; for example, setReward(50, "dice") displays "~50" and
     * logs under "ScreenRecoveryReward_dice".
     */
    public void setReward(int reward, String sourceTag) {
        this.reward = reward;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {
        // The credit uses the reward stored when the ad was requested, so a later setReward call
        // would change the amount paid.
        PlayerWallet.addCurrency(reward, 1);
        PlatformService.showMessage("You won!", "Congratulations You won ~" + (int)reward + " Coins");
        ScoreManager.logCurrencyEarned("ScreenRecoveryReward_"+sourceTag, (int)reward, "NA", "NA");
    }

    public void onAdClosed() {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == enterId){
            skeleton.setAnimationLooping(idleId,true);
        }else if (animationId ==recoverPressedId) {
            // The popup returns to looping idle before the ad is requested, so the recover box can
            // be pressed again if the ad does not pay out.
            skeleton.setAnimationLooping(idleId,true);
            Game.showRewardedAd("ScreenRecoveryReward_"+sourceTag, this, "ScreenRecoveryReward_"+sourceTag);
        }else if(animationId ==exitId)
            gameView.setCurrentScreen(null, false);
    }

    @Override
    public void onEnter() {
        // The two update calls advance the skeleton into the enter animation before the first
        // paint, so the popup does not show a stale pose.
        skeleton.setAnimationLooping(enterId, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerMoved(int width, int height) {

    }

    public void onStop() {

    }

    public void onOrientationChanged(int screenOrientation) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    public void onStart() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // Both fonts draw the same "~" amount text, one at each bone, using that bone's values for
        // position and the third argument.
        greenFont.drawString(polygonSpriteBatch, "~"+(int)reward,costBone.n()
                ,costBone.o(),costBone.h());
        recoverCostFont.drawString(polygonSpriteBatch, "~"+(int)reward,coinBone.n(),coinBone.o(),coinBone.h());
    }

    @Override
    public void deallocate() {

    }
}
