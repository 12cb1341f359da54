/*
 * Shows a pop-up challenge that offers the player a carrom match against a newly created AI
 * opponent. Once startDelayTimer finishes, update rolls against showChance each time showTimer
 * finishes. A successful roll takes a location from
 * ViewCarromLocationSelect.findAffordableLocation and plays the enter animation. Touching close or
 * play now plays a press animation; its completion records the choice and plays exit. When exit
 * completes, play now configures ViewCarromGamePlay and changes the view, while close hides the
 * bar and restarts showTimer.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ChallengeBar implements AnimationEventListener
{
    /**
     * Compared with PlatformService.randomIntInRange(1, 101) each time showTimer finishes; a
     * higher value makes the bar appear more often.
     */
    public static int showChance;
    public static int blankAnim = PlatformService.stringToId("blank");
    public static int closePressAnim = PlatformService.stringToId("closePress");
    public static int enterAnim = PlatformService.stringToId("enter");
    public static int exitAnim = PlatformService.stringToId("exit");
    public static int idleAnim = PlatformService.stringToId("idle");
    public static int playNowPressAnim = PlatformService.stringToId("playNowPress");
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone nameBone;

    /**
     * The press animation that led to exit, so the completion of exit knows whether to start the
     * match or hide the bar.
     */
    public int pendingAction;
    public Timer showTimer;
    public Timer startDelayTimer;
    public AIData opponent;

    public CarromLocation location;

    public ChallengeBar()
    {
        // Float.parseFloat accepts a trailing f, so the default string parses as 0.1.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/challenge_skeleton", Float.parseFloat((String) BitmapCacher.configMap.getOrDefault("challenge_skeleton", "0.1f")));
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLooping(blankAnim, true);
        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.cameraOffsetY + 0);
        skeleton.update();
        skeleton.update();
        collision.update();

        nameBone = skeleton.skeleton.b("name");
        showTimer = new Timer(15f);
        startDelayTimer = new Timer(2f);
        // The start delay runs only once at least one game has been played and challenges are
        // enabled.
        if (PlayerDataCarromGame.totalGamesPlayed >= 1 && Game.isChallengeEnabled())
            startDelayTimer.start();
    }

    private void pickOpponent()
    {
        CarromLocation location = ViewCarromLocationSelect.findAffordableLocation();

        // A location whose entry fee is more than the currency 1 balance is dropped, and the bar
        // then stays blank.
        if (location.getEntryFee()  > PlayerWallet.getBalance(1))
            location = null;

        if (location != null)
        {
            opponent = new AIData();
            skeleton.skeleton.p("avatar", opponent.getAvatar());
            skeleton.setAnimationLooping(enterAnim, false);
            this.location = location;

            skeleton.skeleton.p("info", location.animName);

        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int stateIndex)
    {
        if (stateIndex == enterAnim)
        {
            // The enter animation leads into the idle loop, the only state in which handleTouch
            // reacts.
            skeleton.setAnimationLooping(idleAnim, true);
        }
        else if (stateIndex == playNowPressAnim)
        {
            pendingAction = playNowPressAnim;
            skeleton.setAnimationLooping(exitAnim, false);
        }
        else if (stateIndex == closePressAnim)
        {
            pendingAction = closePressAnim;
            skeleton.setAnimationLooping(exitAnim, false);
        }
        else if (stateIndex == exitAnim)
        {
            if (pendingAction == playNowPressAnim)
            {
                // The opponent and location are handed to the gameplay view before the switch,
                // along with three fixed settings values.
                ViewCarromGamePlay.aiData = opponent;
                CarromSessionData.currentLocation = location;
                ViewCarromGamePlay.settings[0] = 1;
                ViewCarromGamePlay.settings[1] =  2;
                ViewCarromGamePlay.settings[2] = 2;

                Game.changeView(534);
            }
            else if (pendingAction == closePressAnim)
            {
                // Closing hides the bar and starts another showTimer cycle.
                skeleton.setAnimationLooping(blankAnim, true);
                showTimer.start();
            }
        }
    }

    public boolean isShowing()
    {
        // Every animation except blank counts as showing, including enter and exit.
        return skeleton.animationId != blankAnim;
    }
    public void draw(PolygonSpriteBatch polygonSpriteBatch)
    {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        if (opponent != null)
        Game.carromWhiteFont.drawString(polygonSpriteBatch, opponent.getName(), nameBone.n(), nameBone.o(), nameBone.h());
    }

    public boolean isActionTouched(float x, float y)
    {
        // Matches later_box and playNow_box, whereas handleTouch reacts to close_box and
        // playNow_box.
        String str = collision.getCollidingBoxName(x, y);
        if(str.equals("later_box"))
        {
            return true;
        }

        if(str.equals("playNow_box"))
        {
            return true;
        }

        return false;
    }

    public void deallocate()
    {
        if (skeleton != null)
            skeleton.deallocate();
        // collision is nulled too, so draw, update and the touch methods need a fresh instance
        // after this.
        skeleton = null;
        collision = null;
    }

    public boolean handleTouch(float x, float y)
    {
        // Touches are ignored unless the bar is idle, so a press during enter, exit or an earlier
        // press does nothing.
        if (skeleton.animationId == idleAnim)
        {
            String str = collision.getCollidingBoxName(x, y);

            if (str.equals("close_box"))
            {
                skeleton.setAnimationLooping(closePressAnim, false);
                return true;
            }

            if (str.equals("playNow_box"))
            {
                skeleton.setAnimationLooping(playNowPressAnim, false);
                return true;
            }
        }

        return false;
    }

    public void update()
    {
        if (startDelayTimer.hasFinished())
        {
            // When the start delay finishes, showTimer is made active and the delay timer is
            // stopped.
            showTimer.setActive(true);
            startDelayTimer.stop();
        }

        if (showTimer.hasFinished())
        {
            // A failed roll restarts showTimer for another try; a successful roll stops it until
            // close restarts it.
            if (PlatformService.randomIntInRange(1, 101) < showChance)
            {
                pickOpponent();
                showTimer.stop();
            }
            else
            {
                showTimer.start();
            }
        }

        skeleton.skeleton.z(GameManager.screenWidth / 2);
        skeleton.skeleton.A(GameManager.cameraOffsetY + 0);
        skeleton.update();
        collision.update();
    }

    @Override
    public void animationEventOfSkeleton(int stateIndex, float trackTime, String eventName)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int stateIndex, int interruptedBy)
    {

    }
}
