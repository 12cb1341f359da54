/*
 * Grants a batch of rewards once the shop information is available. It waits for
 * InformationCenter.instance, then on the libGDX render thread parses the reward items, fulfils
 * them and optionally shows a congratulation dialog. The three fields must be set before run
 * starts.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

class PurchaseRunnable implements Runnable {
    public boolean showMessage, fullRewards;
    public String[] rewardItems;

    @Override
    public void run() {
        try {
            // wait until the shop information has been loaded
            while (InformationCenter.instance == null) {
            }

            Gdx.app.postRunnable(() -> {
                if (rewardItems == null || rewardItems.length == 0)
                    return;
                DictionaryKeyValue rewardItemsDV = new DictionaryKeyValue();
                for (String s : rewardItems) {
                    // Each item has the form key|value, for example coins|500; the pipe is escaped
                    // because split takes a regex, and an item without a pipe has no item[1].
                    String[] item = s.split("\\|");
                    rewardItemsDV.put(item[0], item[1]);
                }
                int boost = 0;
                // boost is 2 when a message is shown with full rewards, 1 for full rewards alone
                // and 0 otherwise.
                if (showMessage && fullRewards) {
                    boost = 2;
                } else if (fullRewards)
                    boost = 1;

                System.out.println("Dynamic Purchase Started " + boost);

                try {
                    DynamicConfigClient.fulfillPurchase(null, rewardItemsDV, false, boost);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                System.out.println("Dynamic Purchase Complete");
                if (showMessage)
                    DynamicConfigClient.showRewardDialog("Congratulations !", " You have received your rewards.    Play Now!! ", 2);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
