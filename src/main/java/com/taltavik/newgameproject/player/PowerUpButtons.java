/*
 * On-screen power-up button drawn from a Spine skeleton. Each update feeds baseRotation plus
 * amplitude times swayAmount to the root bone, places the skeleton at position, then advances the
 * skeleton and its collision. paint draws the button with either a use-count badge or a cooldown
 * countdown. Two sway modes share swayAngle: a one-shot swing started by startSwinging, and a
 * continuous sway while cooldownTimer runs after activate. When the timer finishes, the sway is
 * zeroed and the idle animation resumes.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpButtons implements AnimationEventListener {
    public String abilityName; // "instantCook", "doubleMoney", etc
    public Timer cooldownTimer;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Point position;
    public Color tint;

    /**
     * Holds whichever of idleAmplitude or activeAmplitude the last active mode chose; it is never
     * reset, but swayAmount returns to 0 when either mode ends.
     */
    public float amplitude;
    public float swayAngle;       // current angle
    public float baseRotation;    // base rotation
    public float swayAmount;      // [-1,1]
    public float idleAmplitude;   // max tilt when idle
    public float idleStep;        // angle increment when idle
    public float activeAmplitude; // max tilt when active
    public float activeStep;      // angle increment when active
    public boolean activated;     // set once the idle animation is played
    public boolean swinging;      // whether idle swing is happening

    public static int idleAnimationId = PlatformService.stringToId("idleAbilities");
    public static int lockAnimationId = PlatformService.stringToId("lockAbilities");
    public static int selectedAnimationId = PlatformService.stringToId("selectedAbilities");


    // Hit detection
    public boolean containsPoint(float touchX, float touchY) {
        // A touch counts as a hit when the collision reports any box name; an empty name means no
        // box was hit.
        String hitName = collision.getCollidingBoxName(touchX,touchY);
        return !hitName.equals("");
    }

    public boolean isCoolingDown() {
        return cooldownTimer.isRunning();
    }

    // Rendering
    public void paint(PolygonSpriteBatch polygonSpriteBatch, GameFont f, int count) {
        // Tint is reset to white on every paint call, and alpha 0 hides the skeleton while it is
        // locked or idle with no uses left.
        tint.set(Color.WHITE);
        if ((skeleton.animationId == idleAnimationId && count == 0) || skeleton.animationId == lockAnimationId) {
            tint.a = 0;
        }
        skeleton.skeleton.setColor(tint);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);

        drawBadge(polygonSpriteBatch, f, count);

        drawCountdown(polygonSpriteBatch, f);
    }

    public final void drawBadge(PolygonSpriteBatch polygonSpriteBatch, GameFont f, int count) {
        // The badge is skipped when the button is locked or has no uses. During cooldown it is
        // drawn with alpha 0, leaving the countdown in its place.
        if(skeleton.animationId==lockAnimationId || count==0)return;
        float maxSize = 1.1f;
        int alpha = 255;
        // The badge sits 20 left and 30 below the countdown's anchor point and is centred on that
        // spot at scale 1.1.
        float x = skeleton.skeleton.getRootBone().n() - 20;
        float y = skeleton.skeleton.getRootBone().o() - 30;

        String text = "" + (count);
        if (cooldownTimer.isRunning()) {
            alpha = 0;
        }
        f.drawString(polygonSpriteBatch, text, x - (f.getStringWidth(text) * maxSize) / 2, y - (f.getLineHeight() * maxSize) / 2, maxSize, 255, 255, 255, alpha);


    }

    public final void drawCountdown(PolygonSpriteBatch polygonSpriteBatch, GameFont f) {
        if (!cooldownTimer.isRunning()) return;

        // Remaining time is truncated toward zero, e.g. a duration of 10 and an elapsed time of
        // 7.4 give 2.6, shown as 2.
        int timeLeft = (int) (cooldownTimer.getDuration() - cooldownTimer.getElapsedTime());

        float x = skeleton.skeleton.getRootBone().n();
        float y = skeleton.skeleton.getRootBone().o();

        String text = "" + timeLeft;
        float scale = 1.5f;
        f.drawString(polygonSpriteBatch, text,
                x - (f.getStringWidth(text) * scale) / 2,
                y - (f.getLineHeight() * scale) / 2,
                scale, 255, 255, 255, 255);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int state, int j) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {

    }

    /**
     * PowerUp calls this when a collected power-up reaches the button; update then runs the swing.
     */
    public void startSwinging(){
        swinging = true;
    }
    public void playIdle(){
        skeleton.setAnimationLooping(idleAnimationId,true);
        activated = true;
    }

    /**
     * Loops the selected animation and starts a cooldown; update plays idle again once the timer
     * reports finished.
     */
    public void activate(float cooldownSeconds) {
        skeleton.setAnimationLooping(selectedAnimationId,true);
        cooldownTimer.setDuration(cooldownSeconds);
        cooldownTimer.start();
    }


    // Update logic
    public void update() {
        // swayAngle climbs by idleStep until it passes 180, so swayAmount rises from 0 to 1 and
        // back. Starting from 0 with an idleStep of 10, the 19th update passes 180 and ends the
        // swing.
        if (swinging) {
            amplitude = idleAmplitude;
            swayAngle += idleStep;
            if (swayAngle > 180f) {
                swayAngle = 0f;
                swinging = false;
                swayAmount = 0f;
            }
            swayAmount = Utility.sinDeg(swayAngle);
        }
        // Cooldown sway uses abs(sin), so the tilt stays on one side and peaks twice per 360
        // degrees. If a swing is also running, both modes add to swayAngle in the same frame and
        // this block's values win.
        if (cooldownTimer.isRunning()) {
            amplitude = activeAmplitude;
            swayAngle += activeStep;
            if (swayAngle > 360f) swayAngle = 0f;
            swayAmount = Math.abs(Utility.sinDeg(swayAngle));
        }
        // Sway is zeroed before idle resumes, so the button returns to its baseRotation.
        if (cooldownTimer.hasFinished()) {
            swayAngle = swayAmount = 0;
            cooldownTimer.stop();
            playIdle();
        }

        // apply rotation
        skeleton.skeleton.getRootBone().u(baseRotation + amplitude * swayAmount);
        // apply position
        skeleton.skeleton.v(position.x, position.y);

        // These run after the root bone and placement are set, so both see this frame's values.
        skeleton.update();
        collision.update();
    }
}
