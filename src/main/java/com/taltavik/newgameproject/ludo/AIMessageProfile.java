package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How talkative a computer player is: the percent chance to send a message on an event
 * ("messageChance"), to answer one ("replyChance"), the seconds between unprompted messages
 * ("interval"), and per event name the messages it may send ("messages": a name or a list of
 * names).
 */
public class AIMessageProfile {
    public final String name;
    public int messageChance;
    public int replyChance;
    public float messageInterval;
    public JSONObject messages;
    // matches this profile was handed out for
    public int usageCount;

    public AIMessageProfile(String name, JSONObject json) {
        this.name = name;
        messageChance = json.optInt("messageChance", 0);
        replyChance = json.optInt("replyChance", 0);
        messageInterval = (float) json.optDouble("interval", 10);
        messages = json.optJSONObject("messages");
        if (messages == null) {
            messages = new JSONObject();
        }
    }

    public int getMessageChance() {
        return messageChance;
    }

    public int getReplyChance() {
        return replyChance;
    }

    public float getMessageInterval() {
        return messageInterval;
    }

    /**
     * A message for the event, picked at random when several are listed; null when the profile
     * has none for it.
     */
    public String getMessage(String event) {
        if (event == null || !messages.has(event)) {
            return null;
        }
        JSONArray list = messages.optJSONArray(event);
        if (list == null) {
            return messages.optString(event, null);
        }
        if (list.length() == 0) {
            return null;
        }
        return list.optString(PlatformService.randomIndex(list.length()), null);
    }
}
