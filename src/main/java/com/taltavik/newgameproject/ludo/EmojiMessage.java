/*
 * Manages an emoji picker panel and the emoji animations shown beside players in the Carrom, Ludo
 * and Snakes and Ladders views, all on one Spine skeleton whose current animation id acts as the
 * state. BLANK means nothing is drawn, the three panel ids cover the picker, and any other id is
 * an emoji's enter or idle animation. Queue methods store an emoji and start cooldownTimer.
 * updateEmoji, called each frame, plays the queued emoji when the timer fires, and
 * animationStateCompleteOfSkeleton walks it from enter to idle to BLANK.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.carrom.CarromBoard;
import com.taltavik.newgameproject.carrom.CarromPlayerInfo;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

public class EmojiMessage implements AnimationEventListener {
    public static final int PANEL_ENTER = PlatformService.stringToId("panel_enter");
    public static final int PANEL_IDLE = PlatformService.stringToId("panel_idle");
    public static final int PANEL_BACK_PRESS = PlatformService.stringToId("panel_backPress");
    public static final int BLANK = PlatformService.stringToId("blank");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public DictionaryKeyValue emojiSkins;
    public float displayTime = 0f;
    /**
     * Animation ids derived from the key in showEmoji; the completion handler compares against
     * enterAnimationId to move on to idle.
     */
    public int enterAnimationId;
    /**
     * Set when the player picks an emoji from the panel, so that emoji's completion does not lower
     * the shared counters.
     */
    public boolean closeRequested;
    public int idleAnimationId;
    /**
     * Delay before a queued emoji appears; while it runs, the queue methods ignore new requests.
     */
    public Timer cooldownTimer;
    /**
     * queuedEmojiName is a template key resolved by playRandomTemplate, while
     * queuedLockedEmojiName is an emoji id shown as is. Each queue call clears the other one.
     */
    public String queuedEmojiName = null;
    public String queuedLockedEmojiName = null;
    /**
     * Last anchor passed to updateEmoji; render draws bubbles only once it is set.
     */
    public Bone anchorBone;
    public Bone targetBone;
    public final Bone leftBubble;
    public final Bone rightBubble;
    /**
     * Static, so shared by every instance; the constructor and resetEmojiMessage set it back to 0.
     */
    public static int activeMessageCount = 0;
    public String currentEventName;

    /**
     * Builds the skeleton, starts on BLANK with a cooldown from randomIntInRange(3, 7), and loads
     * emojiSkins from the remote config or, when that is null, from jsonFiles/emojis.json.
     */
    public EmojiMessage() {
        emojiSkins = new DictionaryKeyValue();
        BitmapCacher.loadTemplateMessage();
        skeleton = new SpineSkeleton(this, BitmapCacher.emojiSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLooping(BLANK, true);
        cooldownTimer = new Timer(PlatformService.randomIntInRange(3, 7));
        activeMessageCount = 0;
        skeleton.update();
        skeleton.update();
        leftBubble = skeleton.skeleton.b("leftBubble");
        rightBubble = skeleton.skeleton.b("rightBubble");

        // Any parse or lookup failure is printed and stops loading the remaining entries, because
        // the try wraps the whole loop.
        try {
            JSONObject root = RemoteConfigReader.emojiConfig;
            if (root == null) {
                String jsonString = LoadResources.readTextFile("jsonFiles/emojis.json");
                root = new JSONObject(jsonString);
            }
            int totalEntries = root.length();

            for (int i = 0; i < totalEntries; i++) {
                // Entries are read under the keys "1" up to root.length(), so a gap in the
                // numbering makes getJSONObject throw and ends loading.
                JSONObject emojiEntry = root.getJSONObject("" + (i + 1));
                int cost = 0;
                int adsToUnlock = 0;

                // Check for cost
                if (emojiEntry.has("cost")) {
                    // Cost and ad counts are stored as strings and parsed; a missing field leaves
                    // 0.
                    String costString = emojiEntry.getString("cost");
                    cost = Integer.parseInt(costString);
                }

                // Check for number of ads
                if (emojiEntry.has("numberOfAdsRequiredToWatch")) {
                    String adsString = emojiEntry.getString("numberOfAdsRequiredToWatch");
                    adsToUnlock = Integer.parseInt(adsString);
                }

                // Create skin details
                GamePlaySkin skin = new GamePlaySkin(emojiEntry.getString("ID"), emojiEntry.getString("displayName"), cost, 3, adsToUnlock, false);
                emojiSkins.put(skin.id, skin);

                // Lock visual component if necessary
                if (!skin.unlocked) {
                    // Each attach method repeats this same lock call every time the panel opens.
                    skeleton.skeleton.p(skin.id + "_lock", "lock");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the panel for a Snakes and Ladders player. targetBone comes from the view's emojiBones
     * by 1-based playerNumber (player 2 uses index 1), and the enter animation is not restarted if
     * it is already playing.
     */
    public void attachToSnakesPlayer(SnakesAndLadderPlayer playerInfo) {
        if (playerInfo != null) {
            targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[playerInfo.playerNumber - 1];

            if (skeleton.animationId != PANEL_ENTER) {
                skeleton.setAnimationLooping(PANEL_ENTER, false);
            }

            Iterator iterator = emojiSkins.keys();
            while (iterator.hasNext()) {
                String emojiId = (String) iterator.next();
                GamePlaySkin emojiSkin = (GamePlaySkin) emojiSkins.get(emojiId);
                if (!emojiSkin.unlocked) {
                    skeleton.skeleton.p(emojiSkin.id + "_lock", "lock");
                }
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == PANEL_ENTER) {
            skeleton.setAnimationLooping(PANEL_IDLE, true);
        } else if (animId == enterAnimationId) {
            skeleton.setAnimationLooping(idleAnimationId, false);
        } else {
            // Emojis picked from the panel by the player do not release the counters
            if (animId != PANEL_BACK_PRESS && !closeRequested) {
                // Clamped at zero, so completions with no matching queue increment cannot drive
                // the counters negative.
                if (--TemplateMessage.pendingCount < 0) TemplateMessage.pendingCount = 0;
                if (--activeMessageCount < 0) activeMessageCount = 0;
            }

            if (closeRequested) {
                closeRequested = false;
            }

            skeleton.setAnimationLooping(BLANK, true);
            currentEventName = null;
        }
    }

    /**
     * Same as attachToSnakesPlayer but uses the player's own emojiBone. It returns true only when
     * this call started the enter animation.
     */
    public boolean attachToCarromPlayer(CarromPlayerInfo player) {
        boolean wasUpdated = false;
        if (player != null) {
            targetBone = player.emojiBone;
            if (skeleton.animationId != PANEL_ENTER) {
                skeleton.setAnimationLooping(PANEL_ENTER, false);
                wasUpdated = true;
            }

            Iterator iterator = emojiSkins.keys();
            while (iterator.hasNext()) {
                String emojiId = (String) iterator.next();
                GamePlaySkin emojiSkin = (GamePlaySkin) emojiSkins.get(emojiId);
                if (!emojiSkin.unlocked) {
                    skeleton.skeleton.p(emojiSkin.id + "_lock", "lock");
                }
            }
        }
        return wasUpdated;
    }

    /**
     * Plays the panel close animation once; its completion returns the skeleton to BLANK.
     */
    public void hideBubble() {
        if (skeleton.animationId != PANEL_BACK_PRESS) {
            skeleton.setAnimationLooping(PANEL_BACK_PRESS, false);
        }
    }

    /**
     * Strips the suffixes from the animation name, so "smile_enter" or "smile_idle" both give
     * "smile". It returns null when no emoji is showing.
     */
    public String getCurrentEmojiName() {
        if (isShowing()) {
            String currentAnim = PlatformService.idToString(skeleton.animationId);
            return currentAnim.replace("_enter", "").replace("_idle", "");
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
     * True only for emoji animations; BLANK and the three panel ids count as not showing.
     */
    public boolean isShowing() {
        return skeleton.animationId != BLANK &&
                skeleton.animationId != PANEL_IDLE &&
                skeleton.animationId != PANEL_ENTER &&
                skeleton.animationId != PANEL_BACK_PRESS;
    }

    /**
     * True for the panel ids only; BLANK is neither idle nor showing.
     */
    public boolean isIdle() {
        return skeleton.animationId == PANEL_IDLE ||
                skeleton.animationId == PANEL_ENTER ||
                skeleton.animationId == PANEL_BACK_PRESS;
    }

    public boolean isTimerRunning() {
        return cooldownTimer.isRunning();
    }

    /**
     * Returns true only while a panel id is active; in that case a black fill reaching past the
     * screen edges is drawn under the panel. For an emoji, a bubble is drawn first, chosen by
     * comparing skeleton's n() with half the screen width, and only when that bubble bone's o() is
     * below 35% of the screen height.
     */
    public boolean render(PolygonSpriteBatch batch) {
        boolean visible = false;

        if (isShowing() || skeleton.animationId == BLANK) {
            if (isShowing()) {
                skeleton.skeleton.n();
                skeleton.skeleton.o();

                if (anchorBone != null) {
                    if (skeleton.skeleton.n() <= GameManager.screenWidth / 2) {
                        if (leftBubble.o() < GameManager.screenHeight * 0.35f) {
                            Bitmap.drawBitmap(batch, BitmapCacher.emojiBubbleLeft, leftBubble.n() - BitmapCacher.emojiBubbleLeft.getWidth() / 2, leftBubble.o() - BitmapCacher.emojiBubbleLeft.getHeight() / 2);
                        }
                    } else if (skeleton.skeleton.n() > GameManager.screenWidth / 2) {
                        if (rightBubble.o() < GameManager.screenHeight * 0.35f) {
                            Bitmap.drawBitmap(batch, BitmapCacher.emojiBubbleRight, rightBubble.n() - BitmapCacher.emojiBubbleRight.getWidth() / 2, rightBubble.o() - BitmapCacher.emojiBubbleRight.getHeight() / 2);
                        }
                    }
                }
            }

            SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);

            if (currentEventName != null) {
                if (Debug.enabled) {
                    Bitmap.drawString(batch, "event: E " + currentEventName, GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.24f);
                }
            }
        } else {
            Bitmap.fillRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
            SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
            visible = true;
        }

        return visible;
    }

    /**
     * back_box closes the panel and reports the touch as unhandled. While no emoji is showing, any
     * other box maps to a skin id by dropping "_box". A locked skin plays a sound and returns
     * false; an unlocked one is shown with closeRequested set, so its completion leaves the
     * counters alone.
     */
    public boolean handleTouch(float x, float y) {
        String clickedId = collision.getCollidingBoxName(x, y);
        boolean handled = false;

        if (clickedId.equals("back_box")) {
            hideBubble();
            handled = false;
        } else if (!isShowing() && !clickedId.equals("")) {
            String emojiKey = clickedId.replace("_box", "");
            GamePlaySkin emojiSkin = (GamePlaySkin) emojiSkins.get(emojiKey);

            if (!emojiSkin.unlocked) {
                SoundManager.playSoundLooped(152, false);
                return false;
            }

            showEmoji(emojiKey);
            closeRequested = true;
            handled = true;
        }

        return handled;
    }

    /**
     * Treats key as a category in TemplateMessage.messageTable and shows a random emoji from its
     * list; keys with no list pick from allMessages instead. Errors are printed rather than
     * thrown.
     */
    public final void playRandomTemplate(String key) {
        if (key == null) return;

        try {
            ArrayList options = (ArrayList) TemplateMessage.messageTable.get(key);
            if (options != null) {
                showEmoji((String) options.get(PlatformService.randomIntInRange(0, options.size())));
            } else {
                showEmoji((String) TemplateMessage.allMessages.get(PlatformService.randomIntInRange(0, TemplateMessage.allMessages.size())));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignored while an emoji is showing or a delay is pending, so only one emoji waits at a time.
     * Otherwise it raises both counters and starts a random delay taken from delayPool.
     */
    public void queueEmojiForCarrom(String emojiKey, CarromPlayerInfo player) {
        if (!isShowing() && !isTimerRunning()) {
            TemplateMessage.pendingCount++;
            activeMessageCount++;
            cooldownTimer.setDuration(((Integer) TemplateMessage.delayPool.getRandomValue()).intValue());
            cooldownTimer.start();
            queuedEmojiName = emojiKey;
            targetBone = player.emojiBone;
            queuedLockedEmojiName = null;
        }
    }

    /**
     * Ludo variant: the target bone comes from the view's emojiBones by 1-based playerId.
     */
    public void queueEmojiForLudo(String emojiKey, LudoPlayer player) {
        if (!isShowing() && !isTimerRunning()) {
            TemplateMessage.pendingCount++;
            activeMessageCount++;
            cooldownTimer.setDuration(((Integer) TemplateMessage.delayPool.getRandomValue()).intValue());
            cooldownTimer.start();
            queuedEmojiName = emojiKey;
            targetBone = LudoGamePlayView.instance.emojiBones[player.playerId - 1];
            queuedLockedEmojiName = null;
        }
    }

    /**
     * Snakes and Ladders variant, which leaves both counters untouched.
     */
    public void queueEmojiForSnakes(String emojiKey, SnakesAndLadderPlayer player) {
        if (!isShowing() && !isTimerRunning()) {
            cooldownTimer.setDuration(((Integer) TemplateMessage.delayPool.getRandomValue()).intValue());
            cooldownTimer.start();
            queuedEmojiName = emojiKey;
            targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[player.playerNumber - 1];
            queuedLockedEmojiName = null;
        }
    }

    /**
     * Returns to BLANK with a new random cooldown, no target and nothing queued.
     */
    public void resetEmojiMessage() {
        skeleton.setAnimationLooping(BLANK, true);
        cooldownTimer = new Timer(PlatformService.randomIntInRange(3, 7));
        targetBone = null;
        displayTime = 0f;
        queuedLockedEmojiName = null;
        queuedEmojiName = null;
        activeMessageCount = 0;
    }

    /**
     * Notifies the Ludo view and resets Carrom's frame count when those instances exist, then
     * plays "<key>_enter"; "<key>_idle" follows on completion.
     */
    public final void showEmoji(String emojiKey) {
        if (LudoGamePlayView.instance != null) {
            LudoGamePlayView.instance.onEmojiShown();
        }
        if (CarromBoard.getInstance() != null) {
            CarromBoard.getInstance().resetFrameCount();
        }

        enterAnimationId = PlatformService.stringToId(emojiKey + "_enter");
        idleAnimationId = PlatformService.stringToId(emojiKey + "_idle");
        skeleton.setAnimationLooping(enterAnimationId, false);
    }

    /**
     * Queues emojiKey for direct display after the delay, with no template lookup and no counter
     * changes.
     */
    public void queueLockedEmojiForSnakes(String emojiKey, SnakesAndLadderPlayer player) {
        if (emojiKey == null || isShowing() || isTimerRunning()) {
            return;
        }
        queuedLockedEmojiName = emojiKey;
        queuedEmojiName = null;
        targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[player.playerNumber - 1];
        cooldownTimer.setDuration(((Integer) TemplateMessage.delayPool.getRandomValue()).intValue());
        cooldownTimer.start();
    }

    /**
     * Carrom AI path: returns false without queueing when no key is given or an emoji or delay is
     * already active. Otherwise it raises the counters, queues the key for direct display, and
     * stores eventName, which render prints in debug builds until the emoji finishes.
     */
    public boolean showAiEmoji(String eventName, String emojiKey, CarromPlayerInfo player) {
        Debug.log("[AI_MESSAGE] showEmoji "+emojiKey);
        if (emojiKey == null || isShowing() || isTimerRunning()) {
            return false;
        }
        TemplateMessage.pendingCount++;
        activeMessageCount++;
        queuedLockedEmojiName = emojiKey;
        queuedEmojiName = null;
        targetBone = player.emojiBone;
        cooldownTimer.setDuration(((Integer) TemplateMessage.delayPool.getRandomValue()).intValue());
        cooldownTimer.start();
        currentEventName = eventName;
        return true;
    }

    /**
     * With both an anchor and a target, passes the anchor's n() and o() to skeleton.v and records
     * anchorBone. Otherwise it clears displayTime and passes the screen centre. When the timer
     * fires, a queued template key takes priority over a queued direct emoji.
     */
    public void updateEmoji(Bone anchor) {
        if (anchor != null && targetBone != null) {
            skeleton.skeleton.v(anchor.n(), anchor.o());
            anchorBone = anchor;
        } else {
            displayTime = 0f;
            skeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        }
        skeleton.update();
        collision.update();
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            if (queuedEmojiName != null) {
                // Cleared so the queued emoji's completion releases the counters that its queue
                // call raised.
                closeRequested = false;
                playRandomTemplate(queuedEmojiName);
            } else if (queuedLockedEmojiName != null) {
                closeRequested = false;
                showEmoji(queuedLockedEmojiName);
            }
            queuedLockedEmojiName = null;
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventId, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int interruptingTrack) {
    }
}
