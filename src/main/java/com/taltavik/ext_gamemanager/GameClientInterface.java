package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the extension layer needs from the game, set by the game as ExtensionGDX.clientInterface:
 * text and dialogs, sizes and configuration, its views and asset bundles, promos and restart.
 */
public interface GameClientInterface {
    boolean isReleaseMode();

    String getLocalizedString(String string, String localizedOrderedString);

    void drawString(String text, float x, float y, float scale, int align);

    void showMessage(String message);

    void showDialog(String title, String message, boolean cancelable, DialogBoxButtonInfo button);

    void forwardMessage(String eventName, String argument);

    void registerSpineSkeleton(SpineSkeletonRI skeleton);

    /** Game-space width and height. */
    int getScreenWidth();

    int getScreenHeight();

    float getScale();

    int getDebugTextX();

    Map getConfigMap();

    JSONObject getJsonConfig();

    int getIntConfig();

    /**
     * The text items to lay out on a cloud-sync conflict card (local when isLocal), or null for
     * the default layout.
     */
    ArrayList getConflictItems(ArrayList dataLines, boolean isLocal, SpineSkeletonRI skeleton);

    // asset bundles and views

    String[] getSharedPathPrefixes();

    String[] getBundlePathPrefixes();

    String[] getBundleNames();

    String[] getExtraBundleNames();

    HashMap<String, String> getExtraRequestParams();

    GameViewInterface getCurrentGameView();

    void prepareGameViewChange();

    void setGameView(int viewId);

    int getMenuViewId();

    void showMenuView();

    void showLoadingView();

    void restartApp();

    // promos

    void setPromoSuspended(boolean suspended);

    boolean shouldHidePromo();

    int getActivePromoSpotIndex();
}
