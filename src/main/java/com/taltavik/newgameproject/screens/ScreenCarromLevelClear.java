/*
 * Level-clear popup for level-based carrom that pays the star reward, records progress and stats,
 * and routes the player onward through Spine animations. setStarCount must come before
 * onLevelCleared. onLevelCleared picks one of six enter animations from the star count and the
 * level index, credits coins, feeds task progress, unlocks and completes the level, logs analytics
 * and activates the task bar. Enter animations settle into an idle loop with or without ads. A
 * button press plays a one-shot animation whose completion stores pressedId and plays exit, and
 * exit's completion hands pressedId to handleNavigation. A rewarded ad sets a flag that update
 * turns into extra coins.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.carrom.CarromDirectorLevelBased;
import com.taltavik.newgameproject.carrom.CarromTaskInfo;
import com.taltavik.newgameproject.carrom.ChallengeBar;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class ScreenCarromLevelClear extends Screen implements AdEventListener
{
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int idleWithoutAdsAnimId = PlatformService.stringToId("idle_withoutAds");
    public static final int oneStarEnterAnimId = PlatformService.stringToId("1starEnter");
    public static final int twoStarEnterAnimId = PlatformService.stringToId("2starEnter");
    public static final int threeStarEnterAnimId = PlatformService.stringToId("3starEnter");
    public static final int oneStarEnterWithoutAdsAnimId = PlatformService.stringToId("1starEnter_withoutAds");
    public static final int twoStarEnterWithoutAdsAnimId = PlatformService.stringToId("2starEnter_withoutAds");
    public static final int threeStarEnterWithoutAdsAnimId = PlatformService.stringToId("3starEnter_withoutAds");
    public static final int exitAnimId = PlatformService.stringToId("exit");
    public static final int backPressId = PlatformService.stringToId("backPress");
    public static final int levelSelectPressId = PlatformService.stringToId("levelSelectPress");
    public static final int nextPressId = PlatformService.stringToId("nextPress");
    public static final int restartPressId = PlatformService.stringToId("restartPress");
    public static final int doubleCoinsPressId = PlatformService.stringToId("doubleCoinsPress");
    /**
     * Computed once when the class loads, from whatever screen size GameManager holds at that
     * moment.
     */
    public static float centerX= GameManager.screenWidth*0.5f;
    public static float centerY= GameManager.screenHeight*0.55f;
    public SpineSkeleton skeleton;
    public Bone coinCountBone, levelNameBone;
    public CollisionSpine collision;
    public int pressedId;
    public int starCount;
    public int coinReward;
    public final CarromDirectorLevelBased director;
    /**
     * Challenge progress bar shown on the level clear screen.
     */
    public ChallengeBar challengeBar;
    public CarromTaskProgressBar taskProgressBar;

    /**
     * Stays true for exactly one update pass; clearing it first means the grant runs once per
     * rewarded ad.
     */
    public boolean tripleCoinPending;

    public ScreenCarromLevelClear(int viewID, GameView gv, String id, CarromDirectorLevelBased ca)
    {
        super(viewID, gv, id);
        director = ca;
        skeleton = new SpineSkeleton(this, BitmapCacher.levelClearCarromSkeleton);
        skeleton.skeleton.z(GameManager.screenWidth/2);
        skeleton.skeleton.A(GameManager.screenHeight/2);
        skeleton.update();
        coinCountBone = skeleton.skeleton.findBone("coinCount");
        levelNameBone = skeleton.skeleton.findBone("levelName");
        collision = new CollisionSpine(skeleton.skeleton);
        challengeBar = new ChallengeBar();
        // The task bar is anchored to the skeleton's task bone, which is looked up after the first
        // skeleton.update().
        taskProgressBar = new CarromTaskProgressBar(skeleton.skeleton.findBone("task"));
    }

    public void onBackPressed()
    {

    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerDragged(int button, int x, int y)
    {

    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerReleased(int button, int x, int y)
    {
        challengeBar.isActionTouched(x, y);
    }

    /**
     * @param button
     * @param x,     touch X
     * @param y,     touch Y
     */
    public void pointerPressed(int button, int x, int y)
    {
        // While the task panel is open it takes every press, and neither the buttons nor the
        // challenge bar see that press.
        if(taskProgressBar.isPanelOpen())
        {
            taskProgressBar.onTouch(x,y);
            return;
        }

        // Buttons respond only in either idle loop, so presses during the enter, press or exit
        // animations are dropped.
        if(skeleton.animationId == idleAnimId || skeleton.animationId == idleWithoutAdsAnimId)
        {
            String activeBoneName = collision.getCollidingBoxName(x, y);
            if(activeBoneName.equals("next_box"))
            {
                if(skeleton.animationId != nextPressId)
                {
                    skeleton.setAnimationLooping(nextPressId, false);
                }
            }
            else if(activeBoneName.equals("levelSelect_box"))
            {
                if(skeleton.animationId != levelSelectPressId)
                {
                    skeleton.setAnimationLooping(levelSelectPressId, false);
                }
            }
            else if(activeBoneName.equals("back_box"))
            {
                if(skeleton.animationId != backPressId)
                {
                    skeleton.setAnimationLooping(backPressId, false);
                }
            }
            else if(activeBoneName.equals("restart_box"))
            {
                if(skeleton.animationId != restartPressId)
                {
                    skeleton.setAnimationLooping(restartPressId, false);
                }
            }
            else if(activeBoneName.equals("doubleCoins_box"))
            {
                if(skeleton.animationId != doubleCoinsPressId)
                {
                    skeleton.setAnimationLooping(doubleCoinsPressId, false);
                }
            }
        }
        // The challenge bar gets the touch whenever it is showing, whatever the skeleton is
        // playing.
        if(challengeBar.isShowing())
            challengeBar.handleTouch(x, y);
    }

    public void onPointerCancelled()
    {

    }

    public void update()
    {
        // Grant the extra coins earned by watching the reward ad
        if (tripleCoinPending) {
            tripleCoinPending = false;
            // The bonus is twice the base reward, so the total triples: a 100-coin clear adds 200
            // and then shows 300.
            int bonusRewardCoins = coinReward*2;
            PlayerWallet.addCurrency(bonusRewardCoins, 1);
            coinReward += bonusRewardCoins;
            // Returns to the without-ads idle loop; coinReward now holds base plus bonus, which
            // both the message and paint show.
            skeleton.setAnimationLooping(idleWithoutAdsAnimId, true);
            PlatformService.showMessage("REWARD", "You have Received " + coinReward + " Coins");
            PlayerWallet.trackCurrencySource("LevelClearTripleCoin", bonusRewardCoins, "currency");
        }
        skeleton.skeleton.z(GameManager.screenWidth/2);
        skeleton.skeleton.A(GameManager.screenHeight/2);
        skeleton.update();
        collision.update();
        challengeBar.update();
        taskProgressBar.update();
    }

    /**
     * @param message
     */
    public void onExternalEvent(String message)
    {

    }

    public void onRequestResult(int requestCode, int resultCode, String[] data)
    {

    }

    public void onLevelCleared()
    {
        // A star count outside 1 to 3 matches no case, so no enter animation starts and coinReward
        // keeps its previous value, 0 on a fresh screen.
        switch (starCount)
        {
            case 1:
            {
                // Levels at index 4 and above use the enter animations with ads; indices 0 to 3
                // use the without-ads ones.
                if(isPastFourthLevel())
                {
                    skeleton.setAnimationLooping(oneStarEnterAnimId, false);
                }
                else
                {
                    skeleton.setAnimationLooping(oneStarEnterWithoutAdsAnimId, false);
                }
                coinReward = 50;
                break;
            }
            case 2:
            {
                if(isPastFourthLevel())
                {
                    skeleton.setAnimationLooping(twoStarEnterAnimId, false);
                }
                else
                {
                    skeleton.setAnimationLooping(twoStarEnterWithoutAdsAnimId, false);
                }
                coinReward = 100;
                break;
            }
            case 3:
            {
                if(isPastFourthLevel())
                {
                    skeleton.setAnimationLooping(threeStarEnterAnimId, false);
                }
                else
                {
                    skeleton.setAnimationLooping(threeStarEnterWithoutAdsAnimId, false);
                }
                coinReward = 150;
                break;
            }
        }
        // Read before any wallet or task update and fed to the potPucks task below.
        int potPucksTask = director.team.getBonus();

        // Currency type 1 is the balance later logged as currency; type 0 is logged as
        // currencyPremium.
        PlayerWallet.addCurrency(coinReward, 1);

        PlayerWallet.trackCurrencySource("LevelClear", coinReward, "currency");

        // Task Progress
        CarromTaskInfo.addProgressForTask("earnCoins", coinReward);
        PlayerDataCarromGame.incrementTotalWins();
        PlayerDataCarromGame.incrementGamesPlayed();
        // playShots progress is taken from the director's turnCount.
        CarromTaskInfo.addProgressForTask("playShots", director.turnCount);
        CarromTaskInfo.addProgressForTask("potPucks", potPucksTask);

        // Captured before unlockNextLevel, and completeLevel uses this saved index.
        int currentLevelNumber = LevelInfo.getCurrentLevel().getLevelIndex();
        // Index 99 is the last level, matching handleNavigation's check for index+1 == 100, so
        // nothing is unlocked past it.
        if (currentLevelNumber<99)
        {
            LevelInfo.unlockNextLevel();
        }
        LevelInfo.setStars(starCount);
        LevelInfo.completeLevel(currentLevelNumber);
        // Analytics failures are caught and only logged, so they cannot stop
        // taskProgressBar.activate from running.
        try
        {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("lives", ""+ director.lives);
            dict.put("currency",""+ PlayerWallet.getBalance(1));
            dict.put("currencyPremium",""+ PlayerWallet.getBalance(0));
            dict.put("level",""+ LevelInfo.getCurrentLevel().getLevelName());
            dict.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            dict.put("attempt", CarromDirectorLevelBased.attemptCount);
            AnalyticsManager.logEventDefault("Level_Clear", dict, false);
        }
        catch (Exception e)
        {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
        taskProgressBar.activate();
    }

    /**
     * Use this method to deallocate screen resources
     */
    public void deallocate()
    {
        if(skeleton != null)
        {
            skeleton.deallocate();
        }
        skeleton = null;
        if(challengeBar != null)
        {
            challengeBar.deallocate();
        }
        challengeBar = null;
    }

    public void onAdShown()
    {

    }
    public void onAnimationEvent(int trackId, float ev, String em)
    {
        // Only events on track 150 are handled; the time and name arguments are not read.
        if(trackId == 150)
        {
            taskProgressBar.showPanel("purplePanel2");
        }
    }
    /**
     * @param id the animation's ID
     */
    @Override
    public void onAnimationComplete(int id)
    {
        // Each enter animation returns to the idle loop of its own variant, so the with-ads or
        // without-ads choice made in onLevelCleared carries into idle.
        if(id == oneStarEnterAnimId || id == twoStarEnterAnimId || id == threeStarEnterAnimId)
        {
            skeleton.setAnimationLooping(idleAnimId, true);
        }
        else if(id == oneStarEnterWithoutAdsAnimId || id == twoStarEnterWithoutAdsAnimId || id == threeStarEnterWithoutAdsAnimId)
        {
            skeleton.setAnimationLooping(idleWithoutAdsAnimId, true);
        }
        else if(id == doubleCoinsPressId)
        {
            // The with-ads idle resumes before the ad opens; this screen is the listener, so the
            // reward comes back through onAdRewarded.
            skeleton.setAnimationLooping(idleAnimId, true);
            Game.showRewardedAd("watchAdLevelClear", this, "ScreenLevelClear");
        }
        else if(id == nextPressId)
        {
            // The press is stored because navigation waits until the exit animation finishes.
            pressedId = id;
            startExit();
        }
        else if(id == levelSelectPressId)
        {
            pressedId = id;
            startExit();
        }
        else if(id == backPressId)
        {
            pressedId = id;
            startExit();
        }
        else if(id == restartPressId)
        {
            pressedId = id;
            startExit();
        }
        else if(id == exitAnimId)
        {
            // Exit is started only by startExit, which runs after one of the four navigation
            // presses has set pressedId.
            handleNavigation(pressedId);
        }
    }

    public void onAdFailed()
    {

    }

    public void onAdRewarded()
    {
        // The extra coins are granted on the next update
        tripleCoinPending = true;
    }

    public void onAdClosed()
    {

    }


    public void onEnter()
    {
        ScreenWinner.createSideConfetti();
        skeleton.update();
        skeleton.update();
        // The offline wallet is reset only when a connection exists and the current level index
        // has reached OfflineLevelWallet.levelThreshold.
        if(Utility.isInternetConnected())
        {
            if(LevelInfo.getCurrentLevel().getLevelIndex() >= OfflineLevelWallet.levelThreshold)
            {
                OfflineLevelWallet.reset();
            }
        }
    }

    public void releaseHeldEvents()
    {

    }

    public void onKeyEvent(int keycode, int value)
    {

    }

    public void onFinish()
    {

    }

    /**
     * @param state
     */
    public void keyReleased(int state)
    {

    }

    /**
     * @param state
     */
    public void keyPressed(int state)
    {

    }

    public void onResume()
    {
        taskProgressBar.isPanelOpen();
    }

    /**
     * Use this method to draw graphical data.
     *
     * @param polyBatcher
     */
    public void paint(PolygonSpriteBatch polyBatcher)
    {
        // The fill reaches 500 units past every screen edge, and the skeleton and text are drawn
        // on top of it.
        Bitmap.fillRect(polyBatcher, -500,-500, GameManager.screenWidth+1000,GameManager.screenHeight+1000,0,0,0,0 );
        SpineSkeleton.drawAtOrigin(polyBatcher, skeleton.skeleton);
        collision.paint(polyBatcher, Point.ZERO);
        Game.carromWhiteFont.drawStringAtBone(polyBatcher, LevelInfo.getCurrentLevel().getLevelName() , levelNameBone);
        // coinReward is read every frame, so the tripled total appears as soon as update grants
        // the ad bonus.
        Game.carromBlackFont.drawStringAtBone(polyBatcher, coinReward +"", coinCountBone);
        challengeBar.draw(polyBatcher);
        taskProgressBar.paint(polyBatcher);
    }

    /**
     * Use this method to draw graphical data.
     *
     * @param polyBatcher
     */
    public void paintOverlay(PolygonSpriteBatch polyBatcher) {

    }

    public final void handleNavigation(int pressId) {
        if(pressId == nextPressId)
        {
            // Next from index 99 goes to view 505, the same view that level select and back use;
            // otherwise the current level advances before view 534 loads.
            if(LevelInfo.getCurrentLevel().getLevelIndex()+1 == 100)
            {
                Game.changeView(505);
            }
            else {
                LevelInfo.setCurrentLevel(LevelInfo.getCurrentLevel().getLevelIndex() + 1);
                Game.changeView(534);
            }
        }
        else if(pressId == levelSelectPressId)
        {
            Game.changeView(505);
        }
        else if(pressId == backPressId)
        {
            Game.changeView(505);
        }
        else if(pressId == restartPressId)
        {
            // Restart reloads view 534 with the current level unchanged, the same view Next opens
            // after advancing.
            Game.changeView(534);
        }
    }

    private void startExit() {
        // The task bar is deactivated as soon as exit starts, not when exit ends.
        skeleton.setAnimationLooping(exitAnimId, false);
        taskProgressBar.deactivate();
    }

    public void setStarCount(int argInt) {
        starCount = argInt;
    }

    public final boolean isPastFourthLevel() {
        // The level index plus one is the level number, so this is true from the fifth level
        // (index 4) onward.
        return LevelInfo.getCurrentLevel().getLevelIndex()+1 >= 5;
    }
}
