package com.taltavik.ext_gamemanager.assetbundles;

/**
 * A game view as the asset bundles see it: the view to leave once its bundle is ready.
 */
public interface GameViewInterface {
    int getId();

    void deallocate();
}
