package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This game as the extension layer sees it (ExtensionGDX.clientInterface, set by GameGDX). The
 * game ships all its assets, so it names no asset bundles; it has no promo spots and no text
 * translations.
 */
public class GameClient implements GameClientInterface {
    public static final int MENU_VIEW_ID = 535;
    public static final int LOADING_VIEW_ID = 999;
    public static final int DEBUG_TEXT_X = 20;

    /** libGDX Align values, as drawString's align. */
    public static final int ALIGN_LEFT = 8;
    public static final int ALIGN_RIGHT = 16;

    public boolean promoSuspended;

    @Override
    public boolean isReleaseMode() {
        return !Debug.enabled;
    }

    @Override
    public String getLocalizedString(String string, String localizedOrderedString) {
        return string;
    }

    /** With the debug font (Bitmap.font) on the GUI batch, while the GUI is painted. */
    @Override
    public void drawString(String text, float x, float y, float scale, int align) {
        GameFont font = Bitmap.font;
        if (font == null)
            return;
        // GameFont draws centred on x
        float halfWidth = font.getStringWidth(text) * scale / 2f;
        if ((align & ALIGN_LEFT) != 0)
            x += halfWidth;
        else if ((align & ALIGN_RIGHT) != 0)
            x -= halfWidth;
        font.drawString(GameGDX.instance.batch, text, x, y, scale);
    }

    @Override
    public void showMessage(String message) {
        PlatformService.showMessage("", message);
    }

    /** The one button closes the dialog; nothing else happens. */
    @Override
    public void showDialog(String title, String message, boolean cancelable, DialogBoxButtonInfo button) {
        PlatformService.showDialog(0, title, message, new String[]{button.label}, new MessageListener() {
        });
    }

    /** The game takes no messages from the extension layer; they are logged. */
    @Override
    public void forwardMessage(String eventName, String argument) {
        Debug.log("Extension message " + eventName + ": " + argument);
    }

    /** The extension's skeletons are updated and drawn by their own views. */
    @Override
    public void registerSpineSkeleton(SpineSkeletonRI skeleton) {
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getViewWidth();
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getViewHeight();
    }

    /** Screen pixels per game unit. */
    @Override
    public float getScale() {
        return Gdx.graphics.getWidth() / (float) getScreenWidth();
    }

    @Override
    public int getDebugTextX() {
        return DEBUG_TEXT_X;
    }

    /** The game gives the extension layer no configuration of its own. */
    @Override
    public Map getConfigMap() {
        return Collections.emptyMap();
    }

    @Override
    public JSONObject getJsonConfig() {
        return new JSONObject();
    }

    @Override
    public int getIntConfig() {
        return 0;
    }

    /** The cloud-sync conflict cards use their default layout. */
    @Override
    public ArrayList getConflictItems(ArrayList dataLines, boolean isLocal, SpineSkeletonRI skeleton) {
        return null;
    }

    @Override
    public String[] getSharedPathPrefixes() {
        return new String[0];
    }

    @Override
    public String[] getBundlePathPrefixes() {
        return new String[0];
    }

    @Override
    public String[] getBundleNames() {
        return new String[0];
    }

    @Override
    public String[] getExtraBundleNames() {
        return new String[0];
    }

    @Override
    public HashMap<String, String> getExtraRequestParams() {
        return new HashMap<>();
    }

    /** null while no view is up. */
    @Override
    public GameViewInterface getCurrentGameView() {
        final GameView view = GameManager.currentView;
        if (view == null)
            return null;
        return new GameViewInterface() {
            @Override
            public int getId() {
                return view.viewId;
            }

            @Override
            public void deallocate() {
                view.deallocate();
            }
        };
    }

    @Override
    public void prepareGameViewChange() {
        PlatformService.prepareForViewChange();
    }

    /** On the game thread. */
    @Override
    public void setGameView(int viewId) {
        Game.changeView(viewId);
    }

    @Override
    public int getMenuViewId() {
        return MENU_VIEW_ID;
    }

    @Override
    public void showMenuView() {
        setGameView(MENU_VIEW_ID);
    }

    /** The downloader view, shown while a bundle a view needs is fetched. */
    @Override
    public void showLoadingView() {
        setGameView(LOADING_VIEW_ID);
    }

    @Override
    public void restartApp() {
        PlatformService.restartApp();
    }

    @Override
    public void setPromoSuspended(boolean suspended) {
        promoSuspended = suspended;
    }

    @Override
    public boolean shouldHidePromo() {
        return promoSuspended;
    }

    /** -1: no screen of this game has a promo spot. */
    @Override
    public int getActivePromoSpotIndex() {
        return -1;
    }
}
