/*
 * Shows a try-now popup for striker skins using three Spine skeletons: the popup frame, the
 * striker and its glow. Each update, the striker and glow are placed on the frame's "product"
 * bone. If the default skin is still equipped, the popup shows a random skin with the "enter"
 * animation; otherwise it shows the equipped skin with "enter_equipped". Touches count only during
 * plain idle. Pressing try plays tryButtonPress, whose completion shows a rewarded ad, and
 * onAdRewarded sets a flag that update consumes to save the skin and switch to equipped idle.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StrikerTryNowButton implements AdEventListener, AnimationEventListener {
    public final static int enter = PlatformService.stringToId("enter");
    public final static int enterEquipped = PlatformService.stringToId("enter_equipped");
    public final static int exit = PlatformService.stringToId("exit");
    public final static int idle = PlatformService.stringToId("idle");
    public final static int tryButtonPress = PlatformService.stringToId("tryButtonPress");
    public final static int equippedIdle = PlatformService.stringToId("equipped_idle");
    public SpineSkeleton strikerSkeleton;
    public SpineSkeleton tryNowSkeleton;
    public CollisionSpine tryNowCollision;
    /**
     * Filled by loadStringTable under the keys "1" to "n".
     */
    public DictionaryKeyValue stringTable = new DictionaryKeyValue();
    public final Bone productBone;
    public SpineSkeleton skinSkeleton;
    public Bone productPositionBone;
    public Bone productNameBone;
    /**
     * The skin shown and later saved on reward; it is fixed at construction.
     */
    public final String equippedSkin;
    /**
     * Set from the ad callback and applied on the next update.
     */
    public boolean skinChangePending;

    public StrikerTryNowButton(float x, float y) {
        // Both scales come from config strings that default to "0.8"; a value parseFloat cannot
        // read throws NumberFormatException here.
        float strikerSkeletonScale = Float.parseFloat((String) BitmapCacher.configMap.getOrDefault("strickers_skeleton", "0.8"));
        strikerSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/Carrom/strickers_skeleton", strikerSkeletonScale));

        float tryNowScale = Float.parseFloat((String) BitmapCacher.configMap.getOrDefault("tryNowScale", "0.8"));
        tryNowSkeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\Carrom\\tryNow_skeleton", tryNowScale));
        tryNowCollision = new CollisionSpine(tryNowSkeleton.skeleton);

        tryNowSkeleton.skeleton.v(x, y);

        // productBone and productPositionBone both look up "product"; the first feeds the
        // k().u(...) calls, and the second supplies the coordinates used in update.
        productBone = tryNowSkeleton.skeleton.b("product");
        productPositionBone = tryNowSkeleton.skeleton.b("product");
        productNameBone = tryNowSkeleton.skeleton.b("productName");

        // The default skin is set first and then replaced below by the random or equipped skin.
        strikerSkeleton.setAnimationByNameLooping(PlayerDataCarromGame.defaultStrikerSkin, true);
        strikerSkeleton.update();

        loadStringTable();
        String striker1 = PlayerDataCarromGame.getStrikerSkin();
        if (striker1.equals(PlayerDataCarromGame.defaultStrikerSkin)) {// default skin still equipped: offer a random skin with the enter animation
            equippedSkin = PlayerDataCarromGame.getRandomStrikerSkin();
            strikerSkeleton.setAnimationByNameLooping(equippedSkin, true);
            tryNowSkeleton.playAnimation(enter, 1);
        } else {
            equippedSkin = striker1;
            strikerSkeleton.setAnimationByNameLooping(striker1, true);
            tryNowSkeleton.playAnimation(enterEquipped, 1);
        }
        tryNowSkeleton.update();
        tryNowSkeleton.update();

        BitmapCacher.loadStrikerGlow();
        skinSkeleton = new SpineSkeleton(this, BitmapCacher.strikerGlowSkeleton);


        // The glow animation is chosen for the same skin the striker shows.
        int animationId = PlayerDataCarromGame.getStrikerGlowAnim(equippedSkin);
        skinSkeleton.setAnimationLooping(animationId, true);

        // Striker and glow get the same factor, 1.7 times productBone.h(), and update repeats this
        // every frame so both follow the bone.
        skinSkeleton.skeleton.k().u(productBone.h() * 1.7f);
        strikerSkeleton.skeleton.k().u(productBone.h() * 1.7f);

        strikerSkeleton.update();
        skinSkeleton.update();
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        // Draw order is frame, then glow, then striker on top.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, tryNowSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skinSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, strikerSkeleton.skeleton);
    }

    public void update() {
        // Saving the skin and switching to equipped idle happen here in update, not in the ad
        // callback.
        if (skinChangePending) {
            skinChangePending = false;
            PlayerDataCarromGame.setStrikerSkin(equippedSkin);
            tryNowSkeleton.playAnimation(equippedIdle, -1);
        }
        strikerSkeleton.skeleton.k().u(productBone.h() * 1.7f);
        skinSkeleton.skeleton.k().u(productBone.h() * 1.7f);
        tryNowSkeleton.update();

        tryNowCollision.update();

        // Striker and glow are placed at the product bone after the frame's update, so they use
        // this frame's bone position.
        strikerSkeleton.skeleton.v(productPositionBone.n(), productPositionBone.o());
        strikerSkeleton.update();
        skinSkeleton.skeleton.v(productPositionBone.n(), productPositionBone.o());
        skinSkeleton.update();
    }

    public String getTouchedBoxName(int touchX, int touchY) {
        // Only the looping idle accepts touches; during enter, press, exit or equipped idle this
        // returns null, as it does for any box other than close_box or try_box.
        if (tryNowSkeleton.animationId == idle) {
            String touchedBoxName = tryNowCollision.getCollidingBoxName(touchX, touchY);
            if (touchedBoxName != null) {
                if (touchedBoxName.equals("close_box")) {
                    return touchedBoxName;
                }
                if (touchedBoxName.equals("try_box")) {
                    return touchedBoxName;
                }
            }
        }
        return null;
    }

    @Override
    public void animationInterruptedOfSkeleton(int s, int l) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == enter) {
            tryNowSkeleton.playAnimation(idle, -1);
        } else if (animationID == enterEquipped) {
            tryNowSkeleton.playAnimation(equippedIdle, -1);
        } else if (animationID == tryButtonPress) {
            tryNowSkeleton.playAnimation(idle, -1);

            Game.showRewardedAd("strikerSkin", this, "tryNow");
        }

    }

    @Override
    public void animationEventOfSkeleton(int s, float l, String t) {

    }

    /**
     * Reads jsonFiles/striker.json and copies the values under keys "1" through json.length(): a
     * file with 3 entries copies "1", "2" and "3". A key in that range that is missing is printed
     * and skipped.
     */
    public final void loadStringTable() {
        JSONObject json = null;
        try {
            json = new JSONObject(LoadResources.readTextFile("jsonFiles/striker.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < json.length(); i++) {
            int n = i + 1;
            String key = n + "";
            try {
                stringTable.put(key, json.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleBoxButton(String boxButtonName) {
        if (boxButtonName.equals("close_box")) {
            closeBox();
        } else if (boxButtonName.equals("try_box")) {
            // tryButtonPress plays without looping, and its completion shows the ad.
            tryNowSkeleton.setAnimationLooping(tryButtonPress, false);
        }
    }

    /**
     * Clears the string table and deallocates each skeleton, null-checking first so repeated calls
     * skip what is already gone.
     */
    public void deallocate() {
        if (stringTable != null) {
            stringTable.clear();
        }
        stringTable = null;

        if (tryNowSkeleton != null) {
            tryNowSkeleton.deallocate();
        }
        tryNowSkeleton = null;
        if (strikerSkeleton != null) {
            strikerSkeleton.deallocate();
        }
        strikerSkeleton = null;
        if (skinSkeleton != null) {
            skinSkeleton.deallocate();
        }
        skinSkeleton = null;
    }

    public final void closeBox() {
        // exit plays once, and animationStateCompleteOfSkeleton takes no action when it completes.
        tryNowSkeleton.playAnimation(exit, 1);
    }

    //video events
    @Override
    public void onAdRewarded() {
        // Only sets the flag; update saves the skin.
        skinChangePending = true;
    }

    @Override
    public void onAdFailed() {

    }
}
