/*
 * Waits for a spot's download to end and then shows it: polls once a second while the spot holds
 * the download marker, returns if the entry was removed, and otherwise hands the spot to
 * showLoadedAdAsync. spot must be set before start; an exception notifies the listener.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

class AdShowWaiter extends Thread {
    public String spot;
    @Override
    public void run() {
        try {
            if (AdManager.getLoadedAds().get(spot) instanceof String) {
                Debug.log("Admanager:" + spot + ": (waiting for download to finish)");
            }

            while (AdManager.getLoadedAds().get(spot) != null && AdManager.getLoadedAds().get(spot) instanceof String) {
                Utility.sleep(1000);
            }

            if (AdManager.getLoadedAds().get(spot) == null) {
                return;
            }

            AdManager.showLoadedAdAsync(spot);
        } catch (Exception e) {
            if (AdManager.getListener() != null) {
                AdManager.notifyListener();
            }

            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.reportException("AdManager->showAd->thread:" + spot, e);
        }
    }
}
