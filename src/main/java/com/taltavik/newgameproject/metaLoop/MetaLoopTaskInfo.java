package com.taltavik.newgameproject.metaLoop;

import com.taltavik.platform.Storage;

import org.json.JSONObject;

/**
 * One task of a meta-loop area: bought with stars; tasks come in groups, one group open at a time. Completion is
 * kept in storage under the task's id.
 */
public class MetaLoopTaskInfo {

    public final String id;
    public final String name;
    public final String iconName;
    public final int starCost;
    public final String groupId;

    public MetaLoopTaskInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        iconName = json.optString("iconName");
        starCost = json.optInt("starCost");
        groupId = json.optString("groupId");
    }

    public boolean isCompleted() {
        return Boolean.parseBoolean(Storage.getString("metaLoopTask_" + id, "false"));
    }

    public void setCompleted() {
        Storage.putString("metaLoopTask_" + id, "true");
    }
}
