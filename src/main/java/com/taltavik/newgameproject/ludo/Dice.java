/*
 * Drives the Ludo dice as a game object. It builds up to three Spine skins, switches between them
 * as the dice moves to each player's bone, and turns a roll request into a generated value plus a
 * matching animation. The constructor needs LudoGamePlayView.instance and its players list to be
 * ready, because it reads them to pick the special-dice owner and
 * DiceNumberGenerator.initializeRolls loops over them. rollDice sets the flags and the view's
 * diceValue, and animationStateComplete ends the roll and hands control back to the view.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Dice extends GameObject {

    /**
     * Cleared by rollDice and set again by reset, or by update when the dice reaches a different
     * bone.
     */
    public boolean canRoll = true;
    public boolean isRollingNow = false;
    /**
     * Skin built from the equipped dice skin. It is used for the local player in PvP, for human
     * players against the computer, and for every player in pass-and-play.
     */
    public SkeletonAnimation normalAnimation;
    public CollisionSpine normalCollision;

    public SkeletonAnimation defaultAnimation;  //Used for opponents in PvP mode and for the computer in Vs computer mode
    public CollisionSpine defaultCollision;

    public SkeletonAnimation specialAnimation;  //Used for one randomly chosen opponent in PvP mode.
    public CollisionSpine specialCollision;

    /**
     * The bone followed in the previous update; comparing it with parentBone detects a move. It
     * starts null, so the first update with a parentBone always selects a skin.
     */
    public Object lastParentBone;

    public static final int DEFAULT_ANIMATION = PlatformService.stringToId("default");
    public static boolean specialDiceEnabled = true;

    /**
     * Stays -1 outside PvP, so update's special-dice check cannot match a valid player index.
     */
    public int specialDiceValue = -1; //Index of the player who gets the special dice.

    public Dice() {
        super(-1);
        String diceFileName = "Images/GameObjects/dice/" + PlayerDataCarromGame.getEquippedDiceSkin();
        SkeletonResources skeletonResources = new SkeletonResources(diceFileName, Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));
        normalAnimation = new SkeletonAnimation(this, skeletonResources);
        normalAnimation.setAnimation(DEFAULT_ANIMATION, false, -1);

        normalCollision = new CollisionSpine(normalAnimation.spineSkeleton.skeleton);


        // Pass-and-play builds no opponent skin, so defaultAnimation stays null there and the
        // initial skin choice below relies on that.
        if (GameModeSettings.getGameMode() != GameModeSettings.GameModes.passAndPlay) {
            SkeletonResources skeletonResources2 = new SkeletonResources("Images/GameObjects/dice/default", Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));
            defaultAnimation = new SkeletonAnimation(this, skeletonResources2);
            defaultAnimation.setAnimation(DEFAULT_ANIMATION, false, -1);
            defaultCollision = new CollisionSpine(defaultAnimation.spineSkeleton.skeleton);
        }
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && specialDiceEnabled) {
            String[] diceArray = {"casino", "woodenBox", "jackpot", "candyDice", "balloonPop", "TNT", "crystalBall", "genie", "dart"};
            // randomIndex(9) covers the nine names in diceArray.
            String diceName = diceArray[PlatformService.randomIndex(9)];
            SkeletonResources skeletonResources3 = new SkeletonResources("Images/GameObjects/dice/" + diceName, Float.parseFloat((String) BitmapCacher.configMap.get("diceScale")));
            specialAnimation = new SkeletonAnimation(this, skeletonResources3);
            specialAnimation.setAnimation(DEFAULT_ANIMATION, false, -1);
            specialCollision = new CollisionSpine(specialAnimation.spineSkeleton.skeleton);
            // Builds the indices 0 to playerCount-1 and removes the local player, so the special
            // dice goes only to an opponent. For example, with 4 players and local index 0, the
            // owner is drawn from 1, 2 and 3.
            int localPlayerId = LudoGamePlayView.instance.players.indexOf(LudoGamePlayView.instance.localPlayer);
            ArrayList<Integer> temp = new ArrayList<>();
            for (int i = 0; i < LudoGamePlayView.instance.getPlayerCount(); i++) {
                temp.add(i);
            }
            temp.remove(localPlayerId);
            int randomPlayerId = PlatformService.randomIndex(temp.size());
            specialDiceValue = (int) temp.get(randomPlayerId);
        }

        // Starts on the opponent skin when it exists, otherwise on the equipped skin; update
        // replaces this choice on its first frame.
        if (defaultAnimation != null) {
            this.animation = defaultAnimation;
            this.collision = defaultCollision;
        } else {
            this.animation = normalAnimation;
            this.collision = normalCollision;
        }
        // Resets the scripted roll positions and each player's six countdown for the players
        // already in the view.
        DiceNumberGenerator.initializeRolls();
        // During the tutorial the dice is reported as the selected object; rollDice later clears
        // that selection by passing null.
        if (!TutorialManagerLudoGame.tutorialComplete) {
            TutorialManagerLudoGame.getInstance().onObjectSelected(this);
        }
    }

    public void setCanRoll(boolean canRoll) {
        this.canRoll = canRoll;
    }

    public boolean isRolling() {
        return isRollingNow;
    }

    public boolean getCanRoll() {
        return canRoll;
    }

    /**
     * Order matters: diceValue must be set before the animation starts, because the animation's
     * name is the rolled number. For example, a roll of 4 plays the id of "4" once, and
     * animationStateComplete then ends the roll.
     */
    public void rollDice() {
        TutorialManagerLudoGame.getInstance().onObjectSelected(null);
        canRoll = false;
        isRollingNow = true;
        LudoGamePlayView.instance.onDiceRollStarted();


        LudoPlayer currentPlayer = (LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentPlayerIndex);
        LudoGamePlayView.instance.diceValue = DiceNumberGenerator.generateRoll(currentPlayer);



        this.animation.setAnimation(PlatformService.stringToId("" + LudoGamePlayView.instance.diceValue), true, 1);
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Runs when any animation state completes, not only the roll. It clears isRollingNow and
     * notifies the view.
     */
    @Override
    public void animationStateComplete(int state) {
        isRollingNow = false;
        LudoGamePlayView.instance.onDiceRollFinished();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.drawAtOrigin(polyBatch, this.animation.spineSkeleton.skeleton);
        collision.paint(polyBatch, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void reset() {
        isRollingNow = false;
        canRoll = true;
        animation.setAnimation(DEFAULT_ANIMATION, false, -1);
    }

    @Override
    public void update() {
        // Skin choice runs only when parentBone differs from the previous frame's bone. The pose
        // is reset and rolling is re-enabled at the same moment.
        if (!parentBone.equals(lastParentBone)) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                // PvP: the chosen opponent gets the special skin, the local player gets the
                // equipped skin and the other opponents get the default skin.
                if (LudoGamePlayView.instance.currentPlayerIndex == specialDiceValue) {
                    this.animation = specialAnimation;
                    this.collision = specialCollision;
                } else if (LudoGamePlayView.instance.localPlayer != null && LudoGamePlayView.instance.localPlayer.equals(LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentPlayerIndex))) {
                    this.animation = normalAnimation;
                    this.collision = normalCollision;
                } else {
                    this.animation = defaultAnimation;
                    this.collision = defaultCollision;
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
                this.animation = normalAnimation;
                this.collision = normalCollision;
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
                // Against the computer, human players see the equipped skin and computer players
                // see the default one.
                if (((LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentPlayerIndex)).isHuman) {
                    this.animation = normalAnimation;
                    this.collision = normalCollision;
                } else {
                    this.animation = defaultAnimation;
                    this.collision = defaultCollision;
                }
            }
            this.animation.setAnimation(DEFAULT_ANIMATION, false, -1);
            setCanRoll(true);
        }
        // Every frame the skeleton and position are refreshed from parentBone before
        // animation.update and collision.update run, so both use this frame's placement.
        this.animation.spineSkeleton.skeleton.k().u(this.parentBone.h());
        this.position.x = this.parentBone.n();
        this.position.y = this.parentBone.o();
        this.animation.update();

        collision.update();
        lastParentBone = parentBone;
    }
}
