package com.taltavik.riextensions.analytics.analyticsri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One event as the agent stores and uploads it: its name and counter, the session it belongs to
 * (sessionTimestamp), its offset in ms from the session start (eventOffset; the caller may replace
 * it), the time it was logged and its parameters. eventName, sessionTimestamp and eventOffset
 * together identify the event (RIAnalyticsAgent.getEventId).
 */
public class RIEventJSON {
    public final JSONObject json;

    public RIEventJSON(int counter, String eventName, Map params) {
        json = new JSONObject();
        long now = System.currentTimeMillis();
        long sessionStart = RIAnalyticsAgent.getSessionStartTime();
        try {
            json.put("eventName", eventName);
            json.put("eventCounter", counter);
            json.put("sessionTimestamp", "" + sessionStart);
            json.put("eventOffset", "" + (now - sessionStart));
            json.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTime());
            json.put("eventTimestamp", "" + now);
            JSONObject paramsJson = new JSONObject();
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                paramsJson.put(String.valueOf(key), value == null ? JSONObject.NULL : String.valueOf(value));
            }
            json.put("params", paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() {
        return json;
    }
}
