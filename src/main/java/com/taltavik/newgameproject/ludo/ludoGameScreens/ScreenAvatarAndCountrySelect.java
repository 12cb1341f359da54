package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataCarromGame;
import com.taltavik.platform.SpineSkeleton;

/**
 * Picks the player's avatar and country. Its skeleton has one box per choice: "avatarN_box" sets
 * the avatar "avatar/avatarN", "country_XX_box" sets the country XX (the flag key). The chosen
 * avatar is shown in the "avatar" slot. "done_box", "close_box" or back closes it.
 */
public class ScreenAvatarAndCountrySelect extends Screen {
    // the countries the player can pick (flag keys; one "country_XX_box" each)
    public static String[] countryCodes = {"in", "us", "gb", "pk", "bd", "ae"};

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public ScreenAvatarAndCountrySelect(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenAvatarAndCountrySelect");
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Carrom/avatarSelect_skeleton", 1f));
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        collision.update();
    }

    @Override
    public void onEnter() {
        skeleton.skeleton.setAttachment("avatar", PlayerDataCarromGame.getAvatar());
    }

    /** The view's HUD shows the avatar chosen here. */
    @Override
    public void onExit() {
        gameView.refresh();
    }

    @Override
    public void update() {
        skeleton.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String box = collision.getCollidingBoxName(x, y);
        if (box.equals("")) {
            return;
        }
        Game.playClickSound();
        if (box.equals("done_box") || box.equals("close_box")) {
            gameView.setCurrentScreen(null, false);
        } else if (box.startsWith("country_") && box.endsWith("_box")) {
            PlayerDataCarromGame.setCountry(box.substring("country_".length(), box.length() - "_box".length()));
        } else if (box.startsWith("avatar") && box.endsWith("_box")) {
            String avatar = "avatar/" + box.substring(0, box.length() - "_box".length());
            PlayerDataCarromGame.setAvatar(avatar);
            skeleton.skeleton.setAttachment("avatar", avatar);
        }
    }

    @Override
    public void onBackPressed() {
        gameView.setCurrentScreen(null, false);
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
    }
}
