package com.taltavik.newgameproject.shop;

import com.taltavik.IAPPurchaseListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LoadResources;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's product information: for each in-app product its reward values (index 0 is the coin
 * count), its price in cents and its currency code, read from jsonFiles/shop/products.json.
 */
public class InformationCenter {
    public static InformationCenter instance;

    /**
     * Read on first use, so remote config values can be applied to packs before init runs.
     */
    public static HashMap<String, ProductInfo> products;
    /**
     * Product whose purchase is under way, or null.
     */
    public String pendingProductId;

    public static class ProductInfo {
        public String productId;
        public String title;
        public String[] rewardValues;
        public int priceCents;
        public String currencyCode;

        public void setRewardValue(int index, String value) {
            rewardValues[index] = value;
        }
    }

    public static void init() {
        loadProducts();
        instance = new InformationCenter();
    }

    public static void loadProducts() {
        if (products != null) {
            return;
        }
        products = new HashMap<>();
        try {
            JSONObject json = new JSONObject(LoadResources.readTextFile("jsonFiles/shop/products.json"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject data = json.getJSONObject(key);
                ProductInfo info = new ProductInfo();
                info.productId = key;
                info.title = data.getString("title");
                JSONArray rewards = data.getJSONArray("rewards");
                info.rewardValues = new String[rewards.length()];
                for (int i = 0; i < rewards.length(); i++) {
                    info.rewardValues[i] = rewards.getString(i);
                }
                info.priceCents = data.getInt("priceCents");
                info.currencyCode = data.getString("currency");
                products.put(key, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the player profile exists; a purchase left pending by the previous session is
     * dropped.
     */
    public static void postInit() {
        instance.pendingProductId = null;
    }

    public static void reset() {
        if (instance != null) {
            instance.pendingProductId = null;
        }
    }

    public static ProductInfo getProductInfo(String productId) {
        loadProducts();
        return products.get(productId);
    }

    public static String getItemQuantity(int rewardIndex, String productId) {
        return getProductInfo(productId).rewardValues[rewardIndex];
    }

    public static String getCurrencyCode(String productId) {
        return getProductInfo(productId).currencyCode;
    }

    /**
     * The price divided by divisor and rounded to the given number of decimals; a price of 99
     * cents with (100, 2) gives 0.99.
     */
    public static float getItemPrice(String productId, int divisor, int decimals) {
        float price = getProductInfo(productId).priceCents / (float) divisor;
        float factor = (float) Math.pow(10, decimals);
        return Math.round(price * factor) / factor;
    }

    /**
     * Starts buying quantity times the product. On success the coins of reward index 0 are added
     * and the shop's pending item listener is told.
     */
    public static void purchaseProduct(final String productId, int divisor, int decimals, final int quantity) {
        instance.pendingProductId = productId;
        IAPManager.purchase(productId, new IAPPurchaseListener() {
            @Override
            public void onPurchaseResult(String result) {
                if (productId.equals(result)) {
                    onProductPurchased(productId, quantity);
                }
                instance.pendingProductId = null;
            }
        }, false);
    }

    public static void onProductPurchased(String productId, int quantity) {
        ProductInfo info = getProductInfo(productId);
        PlayerWallet.addCurrency(Integer.parseInt(info.rewardValues[0]) * quantity, 1);
        if (ShopManagerV2.pendingItemListener != null) {
            ShopManagerV2.pendingItemListener.itemPurchased(productId, info.title);
            ShopManagerV2.pendingItemListener = null;
        }
    }
}
