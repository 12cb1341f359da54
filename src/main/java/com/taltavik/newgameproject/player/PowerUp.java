/*
 * Entity for a collected power-up that flies toward its PowerUpButtons and, on arrival, adds two
 * uses to the shared static powerUpCounts table. tryUse spends one use and turns on the matching
 * ViewGameplay effect. powerUpCounts must be assigned before grantPowerUp runs, because
 * grantPowerUp does not check it for null. Each update follows the button's current position,
 * moving with a growing lerp factor and shrinking scale toward 0.1; within 10 units on both axes
 * it starts the button swinging, grants the power-up and marks itself for removal.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PowerUp extends Entity {

    public float targetX;
    public float targetY;
    public boolean movingToTarget;

    public PowerUpButtons buttons;
    public String powerUpName; // "instantCook", "doubleMoney", etc
    /**
     * Lerp factor for the flight to the button; update raises it by 0.001 each frame.
     */
    public float easeProgress; // for interpolation

    public int animationId;

    /**
     * Shared map from power-up name to remaining uses, read and written as Integer.
     */
    public static DictionaryKeyValue powerUpCounts;

    public static final int enterEventId = PlatformService.stringToId("powerup_enter");
    public static final int exitEventId = PlatformService.stringToId("powerup_exit");

    /**
     * Returns false when the table is unset or the count is missing or zero. Otherwise it stores
     * the count minus one, and for the four known names it starts the effect in ViewGameplay and
     * logs a UsePowerUp event.
     */
    public static boolean tryUse(String name){
        if(powerUpCounts == null)return false;
        Integer count = (Integer) powerUpCounts.get(name);
        if(count == null || count == 0) return false;
        count--;
        powerUpCounts.put(name, count);

        switch (name){
            case "assistant":
                ViewGameplay.getInstance().activateAssistant();
                trackPowerUpUse(name);
                break;
            case "doubleMoney":
                ViewGameplay.getInstance().activateDoubleMoney();
                trackPowerUpUse(name);
                break;
            case "fastSpeed":
                ViewGameplay.getInstance().activateFastSpeed();
                trackPowerUpUse(name);
                break;
            case "instantCook":
                ViewGameplay.getInstance().activateInstantCook();
                trackPowerUpUse(name);
                break;
            default: return false;
        }

        return true;
    }

    /**
     * Each call adds two uses, and a missing entry starts at zero, so the first grant sets the
     * count to 2.
     */
    public static void grantPowerUp(String name){
        Integer count = (Integer) powerUpCounts.get(name);
        if(count == null)count = 0;
        count += 2;
        powerUpCounts.put(name, count);
    }

    /**
     * Button positions go through Utility.toWorldX/toWorldY so that they can be compared with this
     * entity's position.
     */
    public final void setTargetFromButton(PowerUpButtons btn) {
        targetX = Utility.toWorldX((btn.position.x));
        targetY = Utility.toWorldY((btn.position.y));
    }

    @Override
    public void animationStateComplete(int state) {
        // When the enter animation completes, the skeleton switches to this power-up's own
        // animationId.
        if(state == enterEventId){
            animation.setAnimation(animationId,false,-1);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        if (hide) return;
        SpineSkeleton.drawAt(polygonSpriteBatch,animation.spineSkeleton.skeleton,cameraOffset);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        if (movingToTarget) {
            setTargetFromButton(buttons); // follow the buttons position

            // Because easeProgress grows each frame, the approach speeds up: at easeProgress 0.1,
            // a 200-unit gap closes by 20 units in that frame.
            position.x = Utility.lerp(position.x, targetX, easeProgress);
            position.y = Utility.lerp(position.y, targetY, easeProgress);

            // Scale moves 0.5% of the remaining way toward 0.1 each frame, e.g. from 1.0 to
            // 0.9955.
            float scaleNow = Utility.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(scaleNow);
            easeProgress+=.001f;
            animation.spineSkeleton.skeleton.getRootBone().u(scaleNow);

            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
                //reached
                buttons.startSwinging();
                grantPowerUp(powerUpName);
                setRemove(true);
            }
        }
        // When parentBone is set, its values replace the position and scale set by the movement
        // step, so they take effect for that frame.
        if(parentBone!=null){
            position.x = parentBone.n();
            position.y = parentBone.o();
            setScale(parentBone.h(), parentBone.i());
        }
        animation.spineSkeleton.skeleton.getRootBone().u(getScaleX());
        animation.update();

    }
    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void resetEntity() {

    }

    /**
     * An unrecognised ability name yields a cost of 0.
     */
    public static int getPowerUpCost(PowerUpButtons btn){
        switch (btn.abilityName){
            case "fastSpeed":
                return 25;
            case "instantCook":
                return 25;
            case "doubleMoney":
                return 25;
            case "assistant":
                return 60;
            default: return 0;
        }
    }

    /**
     * Sends lives as the constant "NA" along with the current currency and level data. Any
     * exception while building or logging the event is reported through Debug.log and swallowed.
     */
    public static void trackPowerUpUse(String powerUpName){
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue d = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            d.put("lives", "NA");
            d.put("currency", "" + ScoreManager.getCurrency());
            d.put("level", "" + LevelInfo.getCurrentLevel().getLevelName());
            d.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            d.put("powerUpName", powerUpName);

            AnalyticsManager.logEventDefault("UsePowerUp", d, false);
        }catch (Exception e){
            Debug.log("Error While Creating Analytics Power Up Use Event");
        }
    }
}
