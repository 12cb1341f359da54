package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The current task's progress on a result screen, drawn at the screen's "task" bone. activate
 * counts the shown progress up to the task's saved progress. showPanel opens the task panel (the
 * named attachment in the "panel" slot); a touch closes it, and when the task is complete that
 * touch pays its rewards and moves on to the next task.
 */
public class CarromTaskProgressBar implements AnimationEventListener {
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");

    public final Bone anchor;
    public SpineSkeleton skeleton;
    public boolean active;
    public boolean panelOpen;
    public String panelName;
    public float shownProgress;

    public CarromTaskProgressBar(Bone anchor) {
        this.anchor = anchor;
        BitmapCacher.loadTaskScreenSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.taskScreenSkeleton);
        skeleton.setAnimationLooping(IDLE_ANIM, true);
        skeleton.skeleton.setAttachment("panel", null);
        update();
    }

    public final CarromTaskInfo getTask() {
        return CarromTaskInfo.getCurrentTask();
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
        panelOpen = false;
        skeleton.skeleton.setAttachment("panel", null);
    }

    public boolean isPanelOpen() {
        return panelOpen;
    }

    /**
     * The count-up starts again from zero.
     */
    public void reset() {
        shownProgress = 0;
        panelOpen = false;
        skeleton.skeleton.setAttachment("panel", null);
    }

    /**
     * Shows the task's saved progress at once, after it changed.
     */
    public void refresh() {
        CarromTaskInfo task = getTask();
        shownProgress = task == null ? 0 : task.progress;
    }

    public void showPanel(String name) {
        if (getTask() == null) {
            return;
        }
        panelName = name;
        panelOpen = true;
        skeleton.skeleton.setAttachment("panel", name);
    }

    public final boolean isTaskComplete() {
        CarromTaskInfo task = getTask();
        return task != null && task.target > 0 && task.progress >= task.target;
    }

    /**
     * Closes the panel. A completed task is paid out ("coins", "gems", a "strikerSkin") and the
     * next task becomes current.
     */
    public void onTouch(int x, int y) {
        if (!panelOpen) {
            return;
        }
        panelOpen = false;
        skeleton.skeleton.setAttachment("panel", null);
        if (isTaskComplete()) {
            CarromTaskInfo task = getTask();
            DictionaryKeyValue rewards = task.getRewardsForRound(CarromTaskInfo.roundNumber);
            Iterator keys = rewards.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = (String) rewards.get(key);
                if (key.equals("coins")) {
                    PlayerWallet.addCurrency(Integer.parseInt(value), 1);
                    PlayerWallet.trackCurrencySource("TaskReward", Integer.parseInt(value), "currency");
                } else if (key.equals("gems")) {
                    PlayerWallet.addCurrency(Integer.parseInt(value), 0);
                    PlayerWallet.trackCurrencySource("TaskReward", Integer.parseInt(value), "currencyPremium");
                } else if (key.contains("strikerSkin")) {
                    // the won skin becomes the player's own striker
                    PlayerDataCarromGame.setDefaultStrikerSkin(value);
                    PlayerDataCarromGame.setStrikerSkin(value);
                }
            }
            CarromTaskInfo.advanceTask(task.taskName);
            shownProgress = 0;
        }
    }

    public void update() {
        skeleton.skeleton.setX(anchor.getWorldX());
        skeleton.skeleton.setY(anchor.getWorldY());
        skeleton.update();
        CarromTaskInfo task = getTask();
        if (active && task != null && shownProgress < task.progress) {
            // counts up over about one second
            shownProgress = Math.min(task.progress, shownProgress + Math.max(1, task.target) / 60f);
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        CarromTaskInfo task = getTask();
        if (task == null) {
            return;
        }
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        String text = task.taskName + "  " + (int) shownProgress + "/" + task.target;
        Game.carromWhiteFont.drawStringAtBone(batch, text, anchor);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {
    }
}
