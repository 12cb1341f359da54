package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;

/**
 * Tears down Game.lastView and disposable lists, then opens view 999 with the next view id
 * cleared to -1.
 */
class PendingViewRunnable implements Runnable {
    @Override
    public void run() {

        GameView pendingView = Game.lastView;
        if (pendingView != null) {
            pendingView.deallocate();
        }
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewDownloader.nextViewId = -1;
        Game.createViewById(999);
    }
}
