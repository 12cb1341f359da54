/*
 * Shows quick-chat messages as Spine animations on a panel: each message is an animation name, and
 * four control animations (blank, panel enter, idle and back press) frame the picker. Static
 * tables built by the first constructor hold reply lists from templateMessageReply.json and a
 * fallback list of every other animation; reset clears them so the next constructor reloads.
 * showMessage and queueReply schedule one delayed message using a delay drawn from the pool of 5,
 * 6 and 7, and update, called with an anchor bone, shows it when the timer finishes. onTouch and
 * animation completion move the panel between picker and message states.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessage implements AnimationEventListener {

    public static final int animEnter = PlatformService.stringToId("panel_enter");
    public static final int animIdle = PlatformService.stringToId("panel_idle");
    public static final int animBackPress = PlatformService.stringToId("panel_backPress");
    public static final int animBlank = PlatformService.stringToId("blank");

    /**
     * Maps a reply key to a list of message animation names; static and shared by all instances.
     */
    public static DictionaryKeyValue messageTable;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * pendingMessage and pendingReplyKey hold at most one scheduled item, and each scheduling call
     * clears the other so update takes one branch.
     */
    public String pendingMessage = null;
    public String eventText;
    public boolean replySelected;
    public static NumberPool delayPool;
    public final Timer delayTimer;
    /**
     * Shared count of scheduled messages not yet finished: raised when scheduling, lowered when a
     * message the player did not pick ends, and floored at zero.
     */
    public static int pendingCount = 0;
    public static ArrayList allMessages;
    public String pendingReplyKey = null;

    public TemplateMessage() {

        BitmapCacher.loadTemplateMessage();
        skeleton = new SpineSkeleton(this, BitmapCacher.templateMessageSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLooping(animBlank, true);//default
        delayTimer = new Timer(0);
        skeleton.update();
        skeleton.update();

        //load common resource
        pendingCount = 0;
        // The null check ties loading to the first instance after start or after reset, although
        // pendingCount above is zeroed on every construction.
        if (messageTable == null) {
            Integer[] delays = new Integer[]{5, 6, 7};
            delayPool = new NumberPool<Integer>(delays);
            messageTable = new DictionaryKeyValue();
            allMessages = new ArrayList();
            try {
                String json = LoadResources.readTextFile("jsonFiles/templateMessageReply.json");
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                // A key whose value is not an array is skipped with a printed trace, and the other
                // keys still load.
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        JSONArray jsonArrayStringArray = jsonObject.getJSONArray(key);
                        ArrayList arrayList = new ArrayList();
                        for (int i = 0; i < jsonArrayStringArray.length(); ++i) {
                            String animName = (String) jsonArrayStringArray.get(i);
                            arrayList.add(animName);
                        }
                        messageTable.put(key, arrayList);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // allMessages gathers a string from each entry of the skeleton's animation array, then
            // drops the names of the four control animations so only message animations remain as
            // the random fallback.
            Array<Animation> allAnims = skeleton.skeleton.i().a;
            for (int i = 0; i < allAnims.size; ++i) {
                String animName = allAnims.get(i).d();
                allMessages.add(animName);
            }
            allMessages.remove(PlatformService.idToString(animBlank));
            allMessages.remove(PlatformService.idToString(TemplateMessage.animEnter));
            allMessages.remove(PlatformService.idToString(animIdle));
            allMessages.remove(PlatformService.idToString(animBackPress));
        }
    }

    public static void reset() {
        pendingCount = 0;
        allMessages = null;
        messageTable = null;
        delayPool = null;
    }

    /**
     * Picks a random entry from the list for replyId, or from allMessages when the key has no
     * list; any failure is printed and nothing is shown.
     */
    private void showRandomReply(String replyId) {
        if (replyId != null) {
            try {
                ArrayList list = (ArrayList) messageTable.get(replyId);
                if (list != null) {
                    showTextMessage((String) list.get(PlatformService.randomIntInRange(0, list.size())));
                } else {
                    showTextMessage((String) allMessages.get(PlatformService.randomIntInRange(0, allMessages.size())));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showTextMessage(String animId) {
        showMessageAt(animId, null);
    }

    @Override
    public void animationEventOfSkeleton(int eventID, float time, String animationName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int enteredId, int exitedId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationType) {
        // Enter leads to the looping idle picker; any other finished animation returns the panel
        // to blank and clears the debug text and reply flag.
        if (animationType == animEnter) {
            skeleton.setAnimationLooping(animIdle, true);//intro completed
        } else {
            if (animationType != animBackPress) {

                // A message the player picked was never counted in pendingCount, so only scheduled
                // messages lower it.
                if (!replySelected) {
                    pendingCount--;
                    if (pendingCount <= 0) {
                        pendingCount = 0;
                    }
                }

            }
            skeleton.setAnimationLooping(animBlank, true);//default
            eventText = null;
            replySelected = false;
        }
    }

    /**
     * Returns false when the enter animation is already playing, so repeated calls do not restart
     * it.
     */
    public boolean startEnter() {
        if (skeleton.animationId != animEnter) {
            skeleton.setAnimationLooping(animEnter, false);
            return true;
        }
        return false;
    }

    public void playBackPress() {
        if (skeleton.animationId != animBackPress) {
            skeleton.setAnimationLooping(animBackPress, false);
        }
    }

    public String getCurrentMessage() {
        if (isShowingMessage()) {
            return PlatformService.idToString(skeleton.animationId);
        }
        return null;
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
    }

    /**
     * Any animation other than the four control ones counts as a message.
     */
    public boolean isShowingMessage() {
        return skeleton.animationId != animBlank && skeleton.animationId != animIdle
                && skeleton.animationId != animEnter && skeleton.animationId != animBackPress;
    }

    public boolean isIdle() {
        return skeleton.animationId == animIdle || skeleton.animationId == animEnter || skeleton.animationId == animBackPress;
    }

    public boolean isDelayRunning() {
        return delayTimer.isRunning();
    }

    /**
     * Returns true while the picker (enter, idle or back press) is shown, drawing a dark fill
     * reaching 500 units past each screen edge behind it; messages and blank are drawn without the
     * fill and return false.
     */
    public boolean render(PolygonSpriteBatch polygonSpriteBatch) {
        if (isShowingMessage() || skeleton.animationId == animBlank) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
            if (eventText != null) {
                if (Debug.enabled) {
                    Bitmap.drawString(polygonSpriteBatch, "event: T " + eventText, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.2f);
                }
            }
            return false;
        } else {
            Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
            return true;
        }
    }

    /**
     * back_box plays the back press; any other non-empty box name names a message, so a box
     * hello_box shows animation hello and marks it as player-picked. Ignored while a message is
     * already showing.
     */
    public boolean onTouch(float x, float y) {
        String pressed = collision.getCollidingBoxName(x, y);
        if (pressed.equals("back_box")) {
            playBackPress();
        } else if (!isShowingMessage()) {
            if (!pressed.equals("")) {
                showTextMessage(pressed.replace("_box", ""));
                replySelected = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules a random reply from the list for replyKey; ignored while a message shows or a
     * delay is running.
     */
    public void queueReply(String replyKey) {
        if (!isShowingMessage() && !isDelayRunning()) {
            pendingCount++;
            delayTimer.setDuration((int) delayPool.getNext());
            delayTimer.start();
            pendingReplyKey = replyKey;
            pendingMessage = null;
        }
    }

    public void resetAll() {
        skeleton.setAnimationLooping(animBlank, true);
        delayTimer.stop();
        skeleton.update();
        skeleton.update();
        pendingReplyKey = null;
        pendingMessage = null;
        pendingCount = 0;
    }

    /**
     * Without a bone the panel goes to half the screen width and height.
     */
    public final void positionAt(Bone bone) {
        if (bone != null) {
            skeleton.skeleton.v(bone.n(), bone.o());
        } else {
            skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        }
    }

    /**
     * Does nothing if animName is null or a message is already showing, so this method never
     * replaces a visible message; it also resets the carrom board frame count when a board exists.
     */
    public final void showMessageAt(String animName, Bone notifyBone) {
        try {
            if (animName != null) {
                boolean isShowingMessage = isShowingMessage();
                if (!isShowingMessage) {
                    Debug.log("[AI_MESSAGE] showMessage " + animName);
                    if (CarromBoard.getInstance() != null) {
                        CarromBoard.getInstance().resetFrameCount();
                    }
                    skeleton.setAnimationByNameLooping(animName, false);
                    positionAt(notifyBone);
                    skeleton.update();
                    skeleton.update();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * soundName is what update later plays as the message animation, while animName is kept only
     * in eventText for the debug line; returns true only when the message was scheduled.
     */
    public boolean showMessage(String animName, String soundName) {
        Debug.log("[AI_MESSAGE] show message " + soundName);
        if (soundName != null && !isShowingMessage() && !isDelayRunning()) {
            pendingCount++;
            delayTimer.setDuration((int) delayPool.getNext());
            delayTimer.start();
            pendingMessage = soundName;
            pendingReplyKey = null;
            eventText = animName;
            return true;
        }
        return false;
    }

    /**
     * Repositions at bone, advances animation and collision, and when the delay finishes shows
     * pendingMessage in preference to pendingReplyKey, then clears both.
     */
    public void update(Bone bone) {
        positionAt(bone);
        skeleton.update();
        collision.update();
        if (delayTimer.hasFinished()) {
            delayTimer.stop();
            if (pendingMessage != null) {
                showTextMessage(pendingMessage);
            } else if (pendingReplyKey != null) {
                showRandomReply(pendingReplyKey);
            }
            pendingMessage = null;
            pendingReplyKey = null;
        }
    }
}
