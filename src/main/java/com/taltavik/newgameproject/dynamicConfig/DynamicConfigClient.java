/*
 * Tracks the dynamic in-app purchase offers for the current view, paints them and feeds them
 * touches. onDynamicIAPReady either shows a product at once in activeIAPs or parks it in
 * pendingIAPs. renderActiveIAPs refreshes the list on every call, clearing it when the view's
 * config id changes and dropping products once purchased. All state is static and shared; reset
 * restores it and registers a fresh listener, and fulfillPurchase turns a reward map into coins,
 * ad removal or stored unlock flags.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {
    public static ArrayList<DynamicIAPClient> activeIAPs = new ArrayList<>();
    public static DictionaryKeyValue pendingIAPs = new DictionaryKeyValue();
    public static String currentConfig;
    public static boolean ready;
    /**
     * Set while dispatchTouch walks activeIAPs; a call made while it is set skips the loop and
     * reports no touch.
     */
    public static boolean evaluating = false;


    /**
     * Config id seen on the previous refresh; starts at -1 so the first real id counts as a
     * change.
     */
    public static int lastConfigId;

    public static void renderActiveIAPs(PolygonSpriteBatch polygonSpriteBatch) {
        refreshConfig();
        if (!activeIAPs.isEmpty()) {
            // The shared view is updated once per call, however many products are active.
            DynamicIAPClient.commonView.update();
            for (int i = 0; i < activeIAPs.size(); i++) {
                DynamicIAPClient product = activeIAPs.get(i);
                product.paint(polygonSpriteBatch);
            }
        }
    }

    public static void showMessageWhenSplashEnds(String str, String str2, int i) {
        new Thread(() -> {
            // wait up to 3000 seconds for the splash screen to go away
            int i3 = 3000;
            while (GameManager.currentView != null && GameManager.currentView.name.equalsIgnoreCase("ViewSplash") && i3 > 0) {
                i3--;
                Utility.sleep(1000);
            }
            // Gives up without a dialog if the splash is still showing after all 3000 polls.
            if (i3 <= 0) {
                return;
            }
            Utility.sleep(i);
            // The dialog is posted to the libGDX render thread rather than shown from this
            // background thread.
            Gdx.app.postRunnable(() -> PlatformService.showDialog(10022, str, str2, new String[]{"OK"}));
        }).start();
    }

    public static void refreshConfig() {
        // GameManager.currentView must be set; an id of -1 means the view shows no dynamic config,
        // so the list is emptied and the config index reset.
        int configId = GameManager.currentView.getConfigId();
        if (configId == -1) {
            DynamicConfigManager.currentConfigIndex = -1;
            activeIAPs.clear();
            return;
        }
        // A different view config invalidates every shown product, so the list is cleared before
        // the new config is fetched.
        if (lastConfigId != configId) {
            DynamicConfigManager.currentConfigIndex = -1;
            lastConfigId = configId;
            activeIAPs.clear();
        }
        String str = DynamicConfigManager.getConfig(configId);
        currentConfig = str;
        if (str != null) {
            if (!activeIAPs.isEmpty()) {
                // Removing through the iterator lets purchased products leave the list during the
                // walk without a ConcurrentModificationException.
                Iterator it = activeIAPs.iterator();
                while (it.hasNext()) {
                    DynamicIAPClient dynamicIAPProduct = (DynamicIAPClient) it.next();
                    dynamicIAPProduct.update();
                    if (dynamicIAPProduct.getProduct(true) != null) {
                        if (dynamicIAPProduct.getProduct(true).state == DynamicIAPProduct.State.PURCHASED) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDynamicConfigFailed(String str) {
    }

    public static void logDebug(String str) {
        Debug.log("<<DynamicConfigClient>> " + str);
    }

    @Override
    public void onDynamicConfigReceived(JSONObject jSONObject) {
    }

    @Override
    public void onDynamicIAPReady(DynamicIAPProduct dynamicIAPProduct, boolean z) {
        try {
            logDebug("onDynamicIAPReady");
            // A product already parked as pending is promoted to the active list without being
            // duplicated; otherwise z decides whether a new client goes straight to active (false)
            // or waits in pendingIAPs (true).
            if (pendingIAPs.containsKey(dynamicIAPProduct.productId)) {
                DynamicIAPClient pendingClient = (DynamicIAPClient) pendingIAPs.get(dynamicIAPProduct.productId);
                if (!activeIAPs.contains(pendingClient)) {
                    activeIAPs.add(pendingClient);
                }
            } else if (!z && !pendingIAPs.containsKey(dynamicIAPProduct.productId)) {
                activeIAPs.add(new DynamicIAPClient(dynamicIAPProduct));
            } else {
                pendingIAPs.put(dynamicIAPProduct.productId, new DynamicIAPClient(dynamicIAPProduct));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDynamicIAPEvent(DynamicIAPProduct dynamicIAPProduct, String str) {
    }

    @Override
    public boolean onDynamicIAPPurchased(DynamicIAPProduct p0, IAPPurchase p1) {
        return false;
    }

    @Override
    public void onDynamicIAPClosed(DynamicIAPProduct p0) {

    }

    /**
     * Each key is matched without regard to case: coins adds its value, parsed as an integer, to
     * the wallet, removeAds calls the game's ad-removal hook, and any other key stores
     * isUnlocked_<key> = true. For {coins: 500, sword: 1} the player gains 500 coins and
     * isUnlocked_sword is set.
     */
    public static void fulfillPurchase(DynamicIAPProduct dynamicIAPProduct, DictionaryKeyValue dictionaryKeyValue, boolean z, int i) {
        Object[] keys = dictionaryKeyValue.keys();
        String[] strArr = new String[keys.length];
        for (int k = 0; k < keys.length; k++) {
            strArr[k] = (String) keys[k];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        int i3 = 0;
        while (i3 < strArr.length) {
            String lowerCase = strArr[i3];
            String valueOf = (String) dictionaryKeyValue.get(strArr[i3]);
            new PaymentInformation(1);
            if (!lowerCase.equalsIgnoreCase("coins")) {
                if (!lowerCase.equalsIgnoreCase("removeAds")) {
                    Storage.putString("isUnlocked_" + lowerCase, "true");
                } else {
                    Game.onRemoveAdsPurchased();
                }
            } else {
                // A non-numeric coin value throws here and leaves the remaining keys unprocessed.
                PlayerWallet.addCurrency(Integer.parseInt(valueOf), 1);
            }
            i3++;
        }
    }

    public static void showRewardDialog(String str, String str2, int i) {
        showMessageWhenSplashEnds(str, str2, i);
    }

    public static void reset() {
        ArrayList<DynamicIAPClient> arrayList = new ArrayList<>();
        activeIAPs = arrayList;
        pendingIAPs = new DictionaryKeyValue();
        currentConfig = null;
        evaluating = false;
        lastConfigId = -1;
        // Registers a new instance as the manager's listener; the callbacks it receives act on the
        // static fields just reset.
        DynamicConfigManager.setListener(new DynamicConfigClient());
    }

    public static boolean hasShowingIAP() {
        ArrayList<DynamicIAPClient> arrayList = activeIAPs;
        if (arrayList == null) {
            return false;
        }
        int i = 0;
        try {
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                // Counts only a product in the SHOWING state with no purchase request pending; an
                // exception during the scan is logged and the result found so far is returned.
                if (activeIAPs.get(i2).product != null && activeIAPs.get(i2).product.purchaseRequest == null && activeIAPs.get(i2).product.state == DynamicIAPProduct.State.SHOWING) {
                    i = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i != 0;
    }

    static {
        lastConfigId = -1;
    }

    /**
     * Every active product is offered the touch, with no stop at the first one that takes it, and
     * the result is true if any did.
     */
    public static boolean dispatchTouch(int i, int i2) {
        boolean b = false;
        if (!evaluating) {
            for (DynamicIAPClient dynamicIAPProduct : activeIAPs) {
                evaluating = true;
                if (dynamicIAPProduct.handleTouch(i, i2)) {
                    b = true;
                }
            }
        }
        evaluating = false;
        return b;
    }
}
