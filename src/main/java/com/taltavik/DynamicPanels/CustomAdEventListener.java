package com.taltavik.DynamicPanels;

/**
 * Told when a rewarded ad shown for a panel has run to its end.
 */
public interface CustomAdEventListener {
    void onAdComplete();
}
