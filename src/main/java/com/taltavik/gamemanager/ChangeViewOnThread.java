package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;

/**
 * Builds the pending view once an ad has closed. Game.switchViewWithAds leaves no current view
 * while an interstitial shows, so the view is built only then (after a rewarded ad the running
 * view stays). It is built on the game's render thread, which owns the GL context.
 */
public class ChangeViewOnThread {

    public static void changeView(final int viewId) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (GameManager.currentView == null && viewId != -1)
                    Game.createViewById(viewId);
            }
        });
    }
}
