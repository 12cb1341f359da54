/*
 * Runs the Snakes and Ladders dice: it owns up to three Spine skins with matching collision shapes
 * and swaps the active one each frame by game mode and whose turn it is. rollDice picks the face
 * value, either a forced six after a set number of rolls or a choice steered by the player's luck
 * over the six tiles ahead. It stores the value in the shared game view and plays the clip named
 * by that number. When the clip completes, the view is told the roll is done, and rolling reopens
 * once the dice's parent bone changes.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.Dice;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SnakesAndLadderDice extends GameObject {
    /**
     * Local, remote and preset skins each keep their own animation and collision; update copies
     * one pair into the inherited animation and collision fields.
     */
    public SkeletonAnimation localAnimation;
    public CollisionSpine localCollision;
    public SkeletonAnimation remoteAnimation;
    public CollisionSpine remoteCollision;
    public SkeletonAnimation presetAnimation;
    public CollisionSpine presetCollision;

    /**
     * rollEnabled gates new rolls; rolling is true from rollDice until the roll clip completes.
     */
    public boolean rollEnabled = true;
    public boolean rolling = false;
    /**
     * Index of the player who gets the special dice skin; it stays -1 unless special dice are
     * enabled in pvp.
     */
    public int presetResult = -1;
    public Object lastBone;
    public int result;
    public static final int defaultAnimation = PlatformService.stringToId("default");
    public SnakesAndLadderDice() {
        super(-1);
        // The local skin is the equipped dice skin, scaled by the "diceScale" config value parsed
        // as a float.
        SkeletonResources sr = new SkeletonResources("Images/GameObjects/dice/" + PlayerDataCarromGame.getEquippedDiceSkin(), Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));

        localAnimation = new SkeletonAnimation(this, sr);
        localAnimation.setAnimation(defaultAnimation, false, -1);
        localCollision = new CollisionSpine(localAnimation.spineSkeleton.skeleton);

        // Outside pass and play a second, default skin is built, and sr now points at it.
        if(GameModeSettings.getGameMode() != GameModeSettings.GameModes.passAndPlay)
        {
            sr = new SkeletonResources("Images/GameObjects/dice/default", Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));
            remoteAnimation = new SkeletonAnimation(this, sr);
            remoteAnimation.setAnimation(defaultAnimation, false, -1);
            remoteCollision = new CollisionSpine(remoteAnimation.spineSkeleton.skeleton);
        }

        // In pvp with special dice, one of nine special skins is picked at random for a single
        // other player.
        if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
        {
            if(Dice.specialDiceEnabled)
            {
                String[] names = new String[] {"casino", "woodenBox", "jackpot", "candyDice", "balloonPop", "TNT", "crystalBall", "genie", "dart"};
                SkeletonResources specialResources = new SkeletonResources("Images/GameObjects/dice/" + names[PlatformService.randomIndex(9)], Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));

                presetAnimation = new SkeletonAnimation(this, specialResources);
                presetAnimation.setAnimation(defaultAnimation, false, -1);
                presetCollision = new CollisionSpine(presetAnimation.spineSkeleton.skeleton);

                // This reads the shared game view, so that view and its players must exist before
                // the dice is built.
                int myPlayerIndex = SnakesAndLaddersGamePlayView.instance.players.indexOf(SnakesAndLaddersGamePlayView.instance.localPlayer);
                ArrayList<Integer> presetIndexArray = new ArrayList<>();
                for(int i = 0;i < SnakesAndLaddersGamePlayView.instance.getPlayerCount();i ++)
                {
                    presetIndexArray.add(i);
                }
                presetIndexArray.remove(myPlayerIndex);
                // Picks one index from every player except the local one, so the special dice
                // never goes to the local player.
                presetResult = (int)presetIndexArray.get(PlatformService.randomIndex(presetIndexArray.size()));
            }
        }


        // The base animation uses whichever resources sr last held: the default skin when a remote
        // skin was built, otherwise the equipped skin.
        animation = new SkeletonAnimation(this, sr);
        animation.setAnimation(defaultAnimation, false, -1);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    public void setRollEnabled(boolean rollEnabled) {
        this.rollEnabled = rollEnabled;
    }

    public boolean isRolling() {
        return rolling;
    }

    public boolean canRoll()
    {
        return rollEnabled;
    }

    /**
     * Locks further rolls, marks the dice rolling and tells the view before choosing the face
     * value.
     */
    public void rollDice()
    {
        SnakesAndLadderPlayer player =(SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex);
        player.setActive(false);
        SnakesAndLaddersGamePlayView.instance.onDiceRoll();
        rollEnabled = false;
        rolling = true;

        // A player with guaranteedSixRoll set counts rolls; when the count reaches it, the roll is
        // 6, so with a value of 3 the third roll is a six.
        if(player.guaranteedSixRoll != -1)
        {
            player.rollCounter++;
            if(player.rollCounter == player.guaranteedSixRoll)
            {
                player.rollCounter = 0;
                player.guaranteedSixRoll = -1;
                result  = 6;
            }
            else
            {
                result  = PlatformService.randomIntInRange(1, 7);
            }

            // Any six, forced or random, clears the counter and the guarantee.
            if (result == 6) {
                player.rollCounter = 0;
                player.guaranteedSixRoll  = -1;
            }
        }
        else
        {
            // Element i is the tile a roll of i + 1 would land on, so each list below holds roll
            // values 1 to 6.
            ArrayList<SnakesAndLadderTile> tileArray = SnakesAndLaddersGamePlayView.instance.getTilesAhead(player.playerData.currentTile, 6);
            ArrayList<Integer> safeArray = new ArrayList<>();
            ArrayList<Integer> dangerArray = new ArrayList<>();
            ArrayList<Integer> helpfulArray = new ArrayList<>();
            // Starts with every face; rolls past the end of a shorter tile list stay available
            // here.
            ArrayList<Integer> unknownArray = new ArrayList<>( new Integer[]{1, 2, 3, 4, 5, 6});
            for(int i = 0;i < tileArray.size();i ++)
            {

                // A "down" tile whose snake hits for this player have reached the view's limit is
                // removed from the fallback faces and goes in no other list; otherwise it counts
                // as danger.
                if(tileArray.get(i).kind.toString().contains("down"))
                {
                    if(player.playerData.snakeHits[tileArray.get(i).number - 1] >= SnakesAndLaddersGamePlayView.instance.getSnakeHitLimit(tileArray.get(i).number - 1))
                    {
                        // The Integer cast makes remove drop the value i + 1 rather than the
                        // element at index i + 1.
                        unknownArray.remove((Integer) (i + 1));
                    }
                    else
                    {
                        dangerArray.add(i + 1);
                    }
                }
                else if(tileArray.get(i).kind.toString().contains("up") || tileArray.get(i).number ==100)
                {
                    // Tiles whose kind contains "up", and tile 100, count as helpful.
                    helpfulArray.add(i + 1);
                }
                else
                {
                    safeArray.add(i + 1);
                }
            }



            // Example: with a danger tile at roll 2 and an up tile at roll 4, bad luck returns 2,
            // good luck returns 4, and other luck picks any remaining face.
            int type = player.getLuck();
            if(type == SnakesAndLadderPlayer.LUCK_BAD)
            {
                // Bad luck prefers a danger roll, then a plain tile, then any face left.
                if(dangerArray.size() > 0)
                {
                    result  = (int)dangerArray.get(PlatformService.randomIndex(dangerArray.size()));
                }
                else if(safeArray.size() > 0)
                {
                    result  = (int)safeArray.get(PlatformService.randomIndex(safeArray.size()));
                }
                else
                {
                    result  = (int)unknownArray.get(PlatformService.randomIndex(unknownArray.size()));
                }
            }
            else if(type == SnakesAndLadderPlayer.LUCK_GOOD)
            {
                // Good luck prefers a helpful roll, then a plain tile, then any face left.
                if(helpfulArray.size() > 0)
                {
                    result  = (int)helpfulArray.get(PlatformService.randomIndex(helpfulArray.size()));
                }
                else if(safeArray.size() > 0)
                {
                    result  = (int)safeArray.get(PlatformService.randomIndex(safeArray.size()));
                }
                else
                {
                    result  = (int)unknownArray.get(PlatformService.randomIndex(unknownArray.size()));

                }
            }
            else
            {
                result  = (int)unknownArray.get(PlatformService.randomIndex(unknownArray.size()));
            }
        }

        // The view reads the value from diceResult; the clip whose name is that number shows the
        // roll.
        SnakesAndLaddersGamePlayView.instance.diceResult = result;
        this.animation.setAnimation(PlatformService.stringToId(result +  ""), true, 1);
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    /**
     * Fires when the roll clip ends: rolling stops and the view is notified before result is
     * overwritten with -999.
     */
    @Override
    public void animationStateComplete(int state) {
        rolling = false;
        SnakesAndLaddersGamePlayView.instance.onDiceRollComplete();
        result = -999;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Reopens rolling and returns the dice to the default clip.
     */
    @Override
    public void reset() {
        rolling = false;
        rollEnabled = true;
        animation.setAnimation(defaultAnimation, false, -1);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

        // A new parent bone resets the clip and reopens rolling, so the dice can be rolled again
        // after it moves.
        if(!parentBone.equals(lastBone))
        {
            animation.setAnimation(defaultAnimation, false, -1);
            setRollEnabled(true);
        }

        // In pvp the skins change only when special dice are enabled; otherwise the constructor's
        // animation stays.
        if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
        {
            if(Dice.specialDiceEnabled)
            {
                // presetResult is compared with the current player index, so that player rolls the
                // special skin.
                if(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex == presetResult)
                {
                    animation = presetAnimation;
                    collision = presetCollision;
                }
                else
                {
                    // With no local player, every turn uses the remote skin.
                    if(SnakesAndLaddersGamePlayView.instance.localPlayer != null)
                    {
                        if(SnakesAndLaddersGamePlayView.instance.localPlayer.equals(SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex)) )
                        {
                            animation = localAnimation;
                            collision = localCollision;
                        }
                        else
                        {
                            animation = remoteAnimation;
                            collision = remoteCollision;
                        }
                    }
                    else
                    {
                        animation = remoteAnimation;
                        collision = remoteCollision;
                    }
                }

            }
        }
        else if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay)
        {
            // Pass and play always uses the local skin.
            animation = localAnimation;
            collision = localCollision;
        }
        else if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer)
        {
            // In vs computer mode a human's turn shows the local skin, the computer's turn the
            // remote skin.
            if(((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex)).isHuman)
            {
                animation = localAnimation;
                collision = localCollision;
            }
            else
            {
                animation = remoteAnimation;
                collision = remoteCollision;
            }
        }
        // The chosen skin is set from the parent bone's value and placed at the bone before its
        // animation and collision advance; lastBone records the bone for the next frame's change
        // check.
        animation.spineSkeleton.skeleton.k().u(parentBone.h());
        position.x = parentBone.n();
        position.y = parentBone.o();
        animation.update();
        collision.update();
        lastBone = parentBone;
    }
}
