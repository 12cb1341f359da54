package com.taltavik.DynamicPanels;

/**
 * Told when an asset bundle is ready to use.
 */
public interface AssetBundleManagerListner {
    void onBundleLoaded(String bundleName);
}
