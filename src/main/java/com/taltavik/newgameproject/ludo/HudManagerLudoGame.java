/*
 * Static HUD for the Ludo and Snakes and Ladders views. load must run first; it builds the
 * skeleton, which is driven by a single listener instance of this class, along with its collision
 * boxes, the score bone and the tap hint. paintHud draws the skeleton plus the pvp prize and,
 * while a turn is pending, the tap hint. handleTouch plays exitPress when the exit box is hit. The
 * completion callback then calls onExitPressed on whichever game view exists and resumes the
 * remembered looping animation. updateLayout pushes the mode name and placement into the skeleton
 * and refreshes the collision boxes.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HudManagerLudoGame implements AnimationEventListener {
    public static SpineSkeleton hudSkeleton;
    public static CollisionSpine hudCollision;

    public static final int idleAnimationId = PlatformService.stringToId("idle");
    public static final int exitPressAnimationId = PlatformService.stringToId("exitPress");
    public static final int passNPlayAnimationId = PlatformService.stringToId("idle_passNPlay");
    public static Bone scoreBone;

    public static Bitmap tapHintBitmap;

    public static int currentAnimationId = -1;

    /**
     * Returns "quick" or "classic" only in pvp modes; vs-computer Ludo, non-pvp Snakes and Ladders
     * and any other view give null.
     */
    public static String getModeName() {
        GameView view = GameManager.currentView;
        if (view instanceof LudoGamePlayView) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                    return "quick";
                } else {
                    return "classic";
                }
            } else
                return null;

        } else if (view instanceof SnakesAndLaddersGamePlayView) {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                return "classic";
            } else
                return null;
        }
        return null;
    }

    public static void load() {
        // The scale comes from the "hudScale" config entry parsed as a float, so load throws if
        // that entry is missing or not numeric.
        SkeletonResources hudSkeletonResource = new SkeletonResources("Images/GUI/hud_skeleton", Float.parseFloat((String) BitmapCacher.configMap.get("hudScale")));
        hudSkeleton = new SpineSkeleton(new HudManagerLudoGame(), hudSkeletonResource);
        // Starts on the pass-and-play idle; playIdle later replaces the remembered animation that
        // the exit press returns to.
        currentAnimationId = passNPlayAnimationId;
        hudSkeleton.setAnimationLooping(currentAnimationId, true);
        hudCollision = new CollisionSpine(hudSkeleton.skeleton);
        scoreBone = hudSkeleton.skeleton.b("score");
        tapHintBitmap = new Bitmap("Images/GUI/gameplay/tapAnyWhere.png");
    }

    public static void paintHud(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, hudSkeleton.skeleton);
        GameView view = GameManager.currentView;
        if (view instanceof LudoGamePlayView) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                String score = "" + PvpGameSettings.getPrizeAmount();
                Game.carromHudFont.drawString(polygonSpriteBatch, Utility.formatNumber(score), scoreBone.n(), scoreBone.o(), scoreBone.h());
            }

            LudoPlayer currentPlayer = LudoGamePlayView.instance.currentPlayer;
            if (currentPlayer != null && currentPlayer.isTurnPending()) {
                // The hint is centred horizontally and placed its own height below the screen
                // height, shifted down by cameraOffsetY.
                Bitmap.drawBitmap(polygonSpriteBatch, tapHintBitmap, GameManager.screenWidth / 2f - tapHintBitmap.getWidth() / 2f, GameManager.screenHeight - tapHintBitmap.getHeight() - GameManager.cameraOffsetY);
            }

        } else if (view instanceof SnakesAndLaddersGamePlayView) {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                String score = "" + PvpGameSettings.getPrizeAmount();
                Game.carromHudFont.drawString(polygonSpriteBatch, Utility.formatNumber(score), scoreBone.n(), scoreBone.o(), scoreBone.h());
            }
            SnakesAndLadderPlayer currentPlayer = SnakesAndLaddersGamePlayView.instance.currentPlayer;
            if (currentPlayer != null && currentPlayer.isTurnPending()) {
                Bitmap.drawBitmap(polygonSpriteBatch, tapHintBitmap, GameManager.screenWidth / 2f - tapHintBitmap.getWidth() / 2f, GameManager.screenHeight - tapHintBitmap.getHeight() - GameManager.cameraOffsetY);
            }
        }
    }

    public static void handleTouch(float xPos, float yPos) {
        String collidedBone = hudCollision.getCollidingBoxName(xPos, yPos);
        if (collidedBone.equals("exit_box")) {
            // The press starts only while the remembered idle is showing, so taps during an exit
            // press do not restart it.
            if (hudSkeleton.animationId == currentAnimationId) {
                hudSkeleton.setAnimationLooping(exitPressAnimationId, false);
            }
        }
    }

    /**
     * Changes the animation that exit presses return to, as well as the one playing now.
     */
    public static void playIdle() {
        currentAnimationId = idleAnimationId;
        hudSkeleton.setAnimationLooping(currentAnimationId, true);
    }

    public static void updateLayout() {
        String mode = getModeName();
        hudSkeleton.skeleton.p("mode", mode);
        hudSkeleton.skeleton.v(GameManager.screenWidth / 2f, GameManager.cameraOffsetY + 65);
        hudSkeleton.update();
        hudCollision.update();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // The Ludo view takes precedence when its instance exists, and onExitPressed is called
        // only when that view has no active screen open.
        if (i == exitPressAnimationId) {
            if (LudoGamePlayView.instance != null) {
                if (LudoGamePlayView.activeScreen == null)
                    LudoGamePlayView.instance.onExitPressed();
            } else if (SnakesAndLaddersGamePlayView.activeScreen == null)
                SnakesAndLaddersGamePlayView.instance.onExitPressed();
            // The remembered idle resumes whether or not the exit was handled.
            hudSkeleton.setAnimationLooping(currentAnimationId, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }
}
