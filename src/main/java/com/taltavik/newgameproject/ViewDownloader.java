package com.taltavik.newgameproject;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 999: shown while asset bundles download; the bundle manager opens the next view when the
 * download ends. nextViewId is the view asked for (-1 for none).
 */
public class ViewDownloader extends PlainGameView {
    public static int nextViewId = -1;
    public static float loadingProgress = 0f;

    public static void setLoadingProgress(float progress) {
        loadingProgress = progress;
    }

    public static boolean isInternetConnected() {
        return Game.hasInternetConnection();
    }

    public ViewDownloader() {
        super("ViewDownloader");
        viewId = 999;
    }
}
