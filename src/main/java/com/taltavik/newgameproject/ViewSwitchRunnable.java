/*
 * Deallocates the current view, then stores viewId as ViewDownloader's next view and creates view
 * 999, seeding its progress from ScreenLoading.loadProgress.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.screens.ScreenLoading;

class ViewSwitchRunnable implements Runnable {
    public int viewId;
    @Override
    public void run() {
        GameView pendingView = GameManager.currentView;
        // Clearing currentView before deallocation means the old view is no longer current while
        // it is torn down.
        GameManager.currentView = null;
        if (pendingView != null) {
            pendingView.deallocate();
        } else {
            System.out.println("WEW");
        }
        System.gc();
        ViewDownloader.nextViewId = viewId;
        Game.createViewById(999);
        ViewDownloader.setLoadingProgress(ScreenLoading.loadProgress);
    }
}
