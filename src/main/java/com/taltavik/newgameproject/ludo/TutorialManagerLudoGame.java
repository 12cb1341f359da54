/*
 * Drives the tutorial hint overlay, in which a hand skeleton and a dialogue skeleton follow the
 * last selected object and, once a timer finishes, play a hint chosen at selection time. load
 * creates both static skeletons and reads the completion flags from Storage, so it must run before
 * renderSkeletons or updateTutorial. onObjectSelected records the target, restarts the timer and
 * picks nextAnimId. updateTutorial, run each frame, applies that choice when the timer finishes
 * and moves both skeletons onto the target. One shared instance lives in a static field, set by
 * the constructor and by getInstance.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class TutorialManagerLudoGame implements AnimationEventListener {
    /**
     * Animation ids are resolved from their names once, at class load, so they can be passed
     * around and compared as ints.
     */
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int blankAnimId = PlatformService.stringToId("blank");
    public static final int sixToMoveAnimId = PlatformService.stringToId("6toMove");
    public static final int coinMoveAnimId = PlatformService.stringToId("coinMove");
    public static final int coinMoveQuickAnimId = PlatformService.stringToId("coinMove_quick");
    public static final int killOpponentCoinAnimId = PlatformService.stringToId("killOpponentCoin");
    public static TutorialManagerLudoGame instance = null;
    /**
     * Static so the flags outlive an instance; load reloads them from Storage, and
     * onObjectSelected writes them back as the strings "true".
     */
    public static boolean tutorialComplete = false;
    public static boolean killTutorialComplete = false;
    /**
     * Starts at 2 seconds, but onObjectSelected sets 5 seconds before every start, so the hint
     * appears 5 seconds after a selection.
     */
    public Timer timer = new Timer(2f);
    public boolean started = false;
    /**
     * Counts non-null selections; it only ever grows.
     */
    public int eventCount;
    public static SpineSkeleton handSkeleton;
    public static SpineSkeleton dialogueSkeleton;
    public boolean diceShown = false;
    public boolean tokenShown = false;
    public boolean killShown = false;
    /**
     * Counts token picks made while no target was set; reaching 3 completes the tutorial and
     * resets it to 0.
     */
    public int selectCount;
    public GameObject target;
    /**
     * Animation the dialogue switches to when the timer finishes; each selection resets it to
     * blank before deciding whether a hint applies.
     */
    public int nextAnimId;

    public TutorialManagerLudoGame() {
        instance = this;
    }

    public static void clearInstance(){
        instance = null;
    }

    public static TutorialManagerLudoGame getInstance(){
        if(instance == null){
            instance = new TutorialManagerLudoGame();
        }
        return instance;
    }

    public void load() {
        started = true;
        // BitmapCacher.configMap must hold "tutorialFingerScale" as a numeric string, or
        // Float.parseFloat throws.
        handSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/hand_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("tutorialFingerScale"))));
        // The hand starts blank, so nothing is visible until a selection's timer finishes.
        handSkeleton.setAnimationLooping(blankAnimId, true);
        dialogueSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/dialogues_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("tutorialDialogueScale"))));
        // Any stored text other than "true" (ignoring case) parses as false, which keeps the
        // tutorial active.
        tutorialComplete = Boolean.parseBoolean(Storage.getString("isTutorialComplete", "false"));
        killTutorialComplete = Boolean.parseBoolean(Storage.getString("isKillTutorialComplete", "false"));
    }

    public void renderSkeletons(PolygonSpriteBatch polygonSpriteBatch) {
        // Quick mode only skips drawing; updateTutorial still moves and animates the skeletons.
        if (LudoGamePlayView.isQuickMode()) {
            return;
        }
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, handSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, dialogueSkeleton.skeleton);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackID, int id) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackID) {
    }

    @Override
    public void animationEventOfSkeleton(int id, float trackID, String name) {
    }

    public void onObjectSelected(GameObject object) {

        // Tapping one token while another token is the target returns here, so it neither counts
        // toward selectCount nor restarts the hint timer.
        if (object instanceof LudoToken) {
            if (target instanceof LudoToken) {
                return;
            }
        }

        // The tutorial is only shown before the first finished game
        if (PlayerDataCarromGame.getWins() == 0 && PlayerDataCarromGame.getLosses() == 0) {

            // A pick counts only from an empty target: dice then token is not counted because the
            // target is still the Dice, so the selection must be cleared with null between counted
            // picks.
            if (object instanceof LudoToken && target == null) {
                selectCount += 1;
            }

            // Passing null clears the target, which blanks both skeletons and moves them off
            // screen in updateTutorial.
            target = object;

            if (target == null) {
                handSkeleton.setAnimationLooping(blankAnimId, true);
                dialogueSkeleton.setAnimationLooping(blankAnimId, true);
            } else {

                if (eventCount == 0) {
                    timer.setDuration(5f);
                } else {
                    timer.setDuration(5f);
                }

                eventCount++;

                // The hint is not applied here; updateTutorial swaps animations only after this
                // timer finishes.
                timer.start();
                nextAnimId = blankAnimId;

                // The checks run in order and each overwrites nextAnimId, so a token with
                // tokenToKill on its first selection shows the kill hint rather than the coin-move
                // hint.
                if (!diceShown && object instanceof Dice) {
                    diceShown = true;
                    // The dice hint is marked as shown but never played in quick PvP mode.
                    if (GameModeSettings.getPvpGameMode() != GameModeSettings.PvpGameModes.quick) {
                        nextAnimId = sixToMoveAnimId;
                    }
                }
                if (!tokenShown && object instanceof LudoToken) {
                    tokenShown = true;
                    if (LudoGamePlayView.isQuickMode()) {
                        nextAnimId = coinMoveQuickAnimId;
                    } else {
                        nextAnimId = coinMoveAnimId;
                    }
                }

                if (!killShown) {
                    if (object instanceof LudoToken && ((LudoToken) object).tokenToKill != null) {
                        // The kill hint is marked complete and persisted as soon as it is chosen,
                        // before the timer lets it play.
                        killTutorialComplete = true;
                        killShown = true;
                        Storage.putString("isKillTutorialComplete", "true");
                        nextAnimId = killOpponentCoinAnimId;
                    }
                }
            }

            // Three token selections complete the tutorial
            if (!tutorialComplete && selectCount >= 3) {
                selectCount = 0;
                tutorialComplete = true;
                Storage.putString("isTutorialComplete", "true");
                // An analytics failure is only printed, so it cannot interrupt the selection.
                try {
                    AnalyticsManager.logEventDefault("TutorialComplete", new DictionaryKeyValue(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void updateTutorial() {
        if (timer.hasFinished()) {
            timer.stop();
            // If the chosen animation cannot be set, the dialogue falls back to blank.
            try {
                dialogueSkeleton.setAnimationLooping(nextAnimId, true);
            }catch (Exception e){
                dialogueSkeleton.setAnimationLooping(blankAnimId, true);
            }
            // The hand only shows its idle pointer while a target exists.
            if (target != null) {
                handSkeleton.setAnimationLooping(idleAnimId, true);
            } else {
                handSkeleton.setAnimationLooping(blankAnimId, true);
            }

        }
        if (target != null) {
            // Positions are copied every frame, so the hint follows a target that moves.
            handSkeleton.skeleton.setPosition(target.position.x, target.position.y);
            dialogueSkeleton.skeleton.setPosition(target.position.x, target.position.y);
        } else {
            // Move the skeletons off screen while there is no target
            handSkeleton.skeleton.setPosition(999, 999);
            dialogueSkeleton.skeleton.setPosition(999, 999);
        }
        dialogueSkeleton.update();
        handSkeleton.update();
    }


}
