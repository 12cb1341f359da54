/*
 * Walks the bundle name list in order and runs the retrying synchronous preload for each bundle
 * not yet marked preloaded; the first exception ends the walk.
 */
package com.taltavik.newgameproject;

class DefaultBundlePreloadRunnable implements Runnable {
    @Override
    public void run() {
        try {
            for (int j = 0; j < AssetsBundleManager.getBundleNames().length; j++) {
                String bundle = AssetsBundleManager.getBundleNames()[j].replace(".zip", "");
                if (!AssetsBundleManager.checkBundlePreloaded(bundle)) {
                    AssetsBundleManager.preloadBundle(bundle, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
