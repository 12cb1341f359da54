/*
 * Maps the path to its bundle key, stamps that key as most recently used, then evicts bundles
 * older than Game.maxRetries counter steps, except dependencies; any throwable is printed and
 * swallowed.
 */
package com.taltavik.newgameproject;

class BundleCacheTouchRunnable implements Runnable {
    public String path;
    @Override
    public void run() {
        try{
            String str = AssetsBundleManager.getBundleForPath(path);
            if (str == null){
                return;
            }
            String bundleCacheList = AssetsBundleManager.touchBundleCache(str);
            AssetsBundleManager.evictOldBundles(Game.maxRetries, str,bundleCacheList);
        }catch (Throwable exception){
            exception.printStackTrace();
        }
    }
}
