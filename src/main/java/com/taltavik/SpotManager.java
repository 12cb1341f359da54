package com.taltavik;

import org.json.JSONObject;

/**
 * The panel set-up per screen spot, as the remote config sends it ("panelManagerConfig").
 */
public class SpotManager {
    public static JSONObject config;

    public static void setConfig(JSONObject panelManagerConfig) {
        config = panelManagerConfig;
    }
}
