package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Debug;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic offers per view. The server feedback may carry them under "iap_pack": an object that
 * maps a view's config id to its configuration. fetchConfig reads them; getConfig gives the
 * configuration of a view, and the listener is told what was received.
 */
public class DynamicConfigManager {

    public interface DynamicConfigListener {
        void onDynamicConfigFailed(String reason);

        void onDynamicConfigReceived(JSONObject config);

        void onDynamicIAPReady(DynamicIAPProduct product, boolean deferred);

        void onDynamicIAPEvent(DynamicIAPProduct product, String event);

        boolean onDynamicIAPPurchased(DynamicIAPProduct product, IAPPurchase purchase);

        void onDynamicIAPClosed(DynamicIAPProduct product);
    }

    public static int currentConfigIndex = -1;
    public static DynamicConfigListener listener;
    public static final Map<Integer, String> configs = new HashMap<>();

    public static void init() {
        configs.clear();
        currentConfigIndex = -1;
    }

    public static void reset() {
        init();
        listener = null;
    }

    public static void setListener(DynamicConfigListener dynamicConfigListener) {
        listener = dynamicConfigListener;
    }

    public static void fetchConfig() {
        JSONObject response = ExtensionManager.serverResponse;
        JSONObject pack = response == null ? null : response.optJSONObject("iap_pack");
        if (pack == null) {
            Debug.log("<<DynamicConfig>> no iap_pack in the server feedback");
            if (listener != null) {
                listener.onDynamicConfigFailed("no iap_pack");
            }
            return;
        }
        synchronized (configs) {
            for (String key : JSONObject.getNames(pack) == null ? new String[0] : JSONObject.getNames(pack)) {
                try {
                    configs.put(Integer.parseInt(key), pack.get(key).toString());
                } catch (NumberFormatException e) {
                    Debug.log("<<DynamicConfig>> config id is not a number: " + key);
                }
            }
        }
        if (listener != null) {
            listener.onDynamicConfigReceived(pack);
        }
    }

    /**
     * The configuration of the view's config id, or null when it has none.
     */
    public static String getConfig(int configId) {
        synchronized (configs) {
            String config = configs.get(configId);
            if (config != null) {
                currentConfigIndex = configId;
            }
            return config;
        }
    }
}
