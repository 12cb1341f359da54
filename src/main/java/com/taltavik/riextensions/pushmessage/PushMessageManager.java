/*
 * Keeps one JSON launch record in the preferences under KEY_LAUNCH_INFO and handles incoming push
 * payloads. init raises the record's launchCount, onPayloadReceived merges each feature's limit
 * object into the same record, and isLimitReached compares launchCount with a feature's limit, so
 * callers pass it a record parsed from getLaunchInfo. A payload also overwrites the stored promo
 * configuration and goes to the data listener and, when it has a title and a message, to the
 * message listener.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * Push payloads and launch counting. Each start counts one launch (init). A payload may carry a
 * promo configuration under "promo_action_json" (kept for PromoAnimationManager) and the launch
 * limits of its features under "launch_limits" ({"notification": {"limit": 5}}).
 */
public class PushMessageManager {
    public static final String KEY_LAUNCH_INFO = "ri_launch_info";

    public interface MessageListener {
        void onMessage(String title, String message);
    }

    public interface DataListener {
        void onData(DictionaryKeyValue payload);
    }

    public static MessageListener messageListener;
    public static DataListener dataListener;
    /**
     * The most recent payload, kept even when the parsing in onPayloadReceived fails.
     */
    public static DictionaryKeyValue lastPayload;

    public static void init() {
        try {
            // A stored record that is not valid JSON throws here, so nothing is saved and this
            // start is not counted.
            JSONObject launchInfo = new JSONObject(getLaunchInfo());
            launchInfo.put("launchCount", launchInfo.optInt("launchCount", 0) + 1);
            Utility.savePreference(KEY_LAUNCH_INFO, launchInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /**
     * {"launchCount": n, "<feature>": {"limit": m}, ...}
     */
    public static String getLaunchInfo() {
        return Utility.getPreference(KEY_LAUNCH_INFO, "{}");
    }

    /**
     * True when the launches counted so far exceed the feature's limit. A feature without a limit
     * gives defaultValue.
     */
    public static boolean isLimitReached(JSONObject launchInfo, String feature, boolean defaultValue) {
        JSONObject limits = launchInfo.optJSONObject(feature);
        // A feature entry that is not an object, or that lacks "limit", counts as unlimited and
        // gives the caller's default.
        if (limits == null || !limits.has("limit")) {
            return defaultValue;
        }
        // The comparison is strictly greater: with limit 5 the fifth launch still gives false and
        // the sixth gives true.
        return launchInfo.optInt("launchCount", 0) > limits.optInt("limit");
    }

    public static void onPayloadReceived(DictionaryKeyValue payload) {
        lastPayload = payload;
        Debug.log("PushMessageManager payload: " + payload);
        try {
            if (payload.containsKey("promo_action_json")) {
                Utility.savePreference("promo_action_json", payload.get("promo_action_json").toString());
            }
            if (payload.containsKey("launch_limits")) {
                JSONObject launchInfo = new JSONObject(getLaunchInfo());
                JSONObject limits = new JSONObject(payload.get("launch_limits").toString());
                // getNames returns null for an empty object, hence the empty array.
                for (String feature : JSONObject.getNames(limits) == null ? new String[0] : JSONObject.getNames(limits)) {
                    launchInfo.put(feature, limits.get(feature));
                }
                Utility.savePreference(KEY_LAUNCH_INFO, launchInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when saving failed, since the catch above only logs.
        if (dataListener != null) {
            dataListener.onData(payload);
        }
        if (messageListener != null && payload.containsKey("title") && payload.containsKey("message")) {
            messageListener.onMessage(payload.get("title").toString(), payload.get("message").toString());
        }
    }
}
