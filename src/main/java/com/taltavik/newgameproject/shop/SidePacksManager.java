package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Side packs are offers that become available after a spending event. An event is stored once, so
 * its offer stays available across launches.
 */
public class SidePacksManager {

    public static void triggerEvent(String eventName) {
        if (isEventTriggered(eventName)) {
            return;
        }
        Storage.putString("SIDE_PACK_" + eventName, "true");
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("event", eventName);
            AnalyticsManager.logEventDefault("side_pack_event", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isEventTriggered(String eventName) {
        return Storage.getString("SIDE_PACK_" + eventName, "false").equals("true");
    }
}
