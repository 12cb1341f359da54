/*
 * Draws and drives a Spine-animated power-up button for the carrom game. A touch is first checked
 * with isTouchedAt, then onPress plays the press animation, or a sound if the button is gray. When
 * the press animation completes, animationStateCompleteOfSkeleton either spends a stored power-up
 * and messages the director, opens a rewarded ad, or charges gems. Ad rewards and gem purchases
 * only set the purchased flag, which update consumes on a later frame by messaging the director
 * with buttonPrefix. updateAnimation picks the looping animation from director.gameType and the
 * stored count, and draw overlays the count, the gem price or an ad marker.
 */
package com.taltavik.newgameproject.carrom;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Power-up button. A stored power-up is spent on press. With none stored, a rewarded ad is offered
 * when director.gameType is 2, and gems are charged when it is anything else.
 */
public class CarromPowerUpButton implements AnimationEventListener, AdEventListener
{
    /**
     * Gems charged per purchase when no power-up is stored, checked against wallet currency 0;
     * static, so every button shares one price.
     */
    public static int gemCost = 5;
    public final CarromDirector director;
    public VFX tutorialEffect;
    public String buttonPrefix;
    public Point position;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public int normalAnim;
    public int highlightAnim;
    public int pressAnim;
    public int grayAnim;
    /**
     * Set by a gem purchase or an ad reward and cleared by update, so the director message is sent
     * from the game loop rather than from inside the callback.
     */
    public boolean purchased;
    public Bone countBone;
    public final Bone gemCountBone;

    public CarromPowerUpButton(SkeletonResources skeletonResources, Point position, String buttonPrefix, CarromDirector CarromDirector)
    {
        this.buttonPrefix = buttonPrefix;
        this.position = position;
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);

        // Animation ids come from buttonPrefix, so a prefix p needs animations p_button,
        // p_buttonHighLight, p_buttonPress and p_button_gray in the skeleton.
        normalAnim = PlatformService.stringToId(buttonPrefix + "_button");
        highlightAnim = PlatformService.stringToId(buttonPrefix + "_buttonHighLight");
        pressAnim = PlatformService.stringToId(buttonPrefix + "_buttonPress");
        grayAnim = PlatformService.stringToId(buttonPrefix + "_button_gray");

        this.director = CarromDirector;
        // director must be assigned before this call because updateAnimation reads
        // director.gameType.
        updateAnimation();

        countBone = skeleton.skeleton.b("count");
        gemCountBone = skeleton.skeleton.b("gemCount");

        skeleton.skeleton.z(this.position.x);
        skeleton.skeleton.A(this.position.y);
        skeleton.skeleton.k().u(3);
        skeleton.update();
        collision.update();
    }

    public final boolean hasEnoughGems()
    {
        // The comparison is inclusive: with gemCost 5, a balance of exactly 5 is enough.
        return PlayerWallet.getBalance(0) >= gemCost;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int stateIndex)
    {
        // Only the press animation finishing triggers an action. A stored power-up is always used
        // before an ad or a gem purchase is considered.
        if (pressAnim == stateIndex)
        {
            // The tutorial finger created by updateAnimation is removed once the player has
            // pressed the button.
            if (tutorialEffect != null )
            {
                tutorialEffect.setRemove(true);
                tutorialEffect = null;
            }
            if (PlayerDataCarromGame.getPowerUpCount(buttonPrefix) > 0)
            {
                PlayerDataCarromGame.consumePowerUp(buttonPrefix);
                director.onGameMessage(buttonPrefix);
                // Refreshes the look for the lower count; in gameType 2 a drop from 3 to 2 ends
                // the highlight.
                updateAnimation();
            }
            else
            {
                if (director.gameType == 2)
                {
                    // Returns to the idle loop while the ad runs; the reward arrives later through
                    // onAdRewarded.
                    skeleton.setAnimationLooping(normalAnim, true);
                    Game.showRewardedAd("powerUp", this, buttonPrefix + "_buttonWatchAd");
                }
                else
                {
                    if (hasEnoughGems())
                    {
                        PlayerWallet.spendCurrency(gemCost, 0);
                        PlayerWallet.trackCurrencySink("powerUp", gemCost, "currencyPremium");

                        // The director is messaged from update on a later frame, not here.
                        purchased = true;

                        updateAnimation();
                    }
                    else
                    {
                        // Without enough gems, sound 152 plays once and the animation is
                        // refreshed, which shows gray when gameType is 1.
                        SoundManager.setSoundLooping(152, false);
                        updateAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onAdShown()
    {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float trackTime, String eventName)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int interruptedBy)
    {
    }

    @Override
    public void onAdClosed()
    {

    }

    @Override
    public void onAdFailed()
    {
    }

    @Override
    public void onAdRewarded()
    {
        // Only flags the reward; update sends the message and resets the animation.
        purchased = true;
    }


    public boolean isTouchedAt(float x, float y)
    {
        // Touches count only during the idle-type animations, so a press that is already playing
        // cannot be triggered again.
        if(skeleton.animationId != normalAnim && skeleton.animationId != grayAnim && skeleton.animationId != highlightAnim)
            return false;
        String result = collision.getCollidingBoxName(x, y);
        // An empty box name means no collision box was hit.
        return !result.equals("");
    }

    public void onPress(float x, float y)
    {
        // A gray button only plays a sound; the purchase logic waits for the press animation to
        // complete, so it does not run here.
        if ( skeleton.animationId == grayAnim)
        {
            SoundManager.setSoundLooping(152, false);
        }
        else
            skeleton.setAnimationLooping(pressAnim, false);
    }

    public void deallocate()
    {
        if(skeleton != null)
            skeleton.deallocate();
        // Nulling skeleton makes a second deallocate harmless, but draw and update need a live
        // skeleton.
        skeleton = null;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch)
    {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // The count slot shows the stored count if there is one, otherwise the gem price in
        // gameType 1, otherwise an ad marker.
        int count = PlayerDataCarromGame.getPowerUpCount(buttonPrefix);
        if(count > 0)
        {
            skeleton.skeleton.p("count", "count");
            Game.ludoRedFont.drawStringAtBone(polygonSpriteBatch, count + "", countBone);
        }
        else if(director.gameType == 1)
        {
            skeleton.skeleton.p("count", "gems");
            // The price is drawn with a leading "|", e.g. "|5" for gemCost 5.
            Game.carromRedFont.drawStringAtBone(polygonSpriteBatch, "|" + gemCost, gemCountBone);
        }else
        {
            skeleton.skeleton.p("count", "ad");
        }
    }

    public final void updateAnimation()
    {
        int count = PlayerDataCarromGame.getPowerUpCount(buttonPrefix);
        if(director.gameType == 2)
        {
            // destination is the level index plus one. The highlight needs more than two stored
            // power-ups from destination 7 on, e.g. count 3 at level index 6.
            int destination = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
            if(count > 2 && destination >= 7){
                skeleton.setAnimationLooping(highlightAnim, true);

                Bone tutorialBone = skeleton.skeleton.b("superAimTutorial");
                // The finger effect is attached to the superAimTutorial bone and kept in
                // tutorialEffect until a press completes.
                tutorialEffect = VFX.createVFX(VFX.TUTORIAL_FINGER, tutorialBone, true, -1, null);
            }
            else{
                skeleton.setAnimationLooping(normalAnim, true);
            }
        }
        else if(director.gameType == 1)
        {
            // In gameType 1 the button turns gray only when there is no stored power-up and fewer
            // than gemCost gems.
            if (hasEnoughGems()|| count>0)
                skeleton.setAnimationLooping(normalAnim, true);
            else
                skeleton.setAnimationLooping(grayAnim, true);
        }
        else
        {
            skeleton.setAnimationLooping(normalAnim, true);
        }
    }

    public void update()
    {
        // Each set flag produces one director message and one refresh for the new count and
        // balance.
        if(purchased)
        {
            director.onGameMessage(buttonPrefix);
            purchased = false;
            updateAnimation();
        }

        skeleton.skeleton.z(position.x);
        skeleton.skeleton.A(this.position.y);
        skeleton.skeleton.k().u(3);
        skeleton.update();
        collision.update();
    }

}
