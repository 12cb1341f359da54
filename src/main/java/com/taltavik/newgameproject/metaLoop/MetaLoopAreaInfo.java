/*
 * Builds an area from one JSON object by turning each entry of its tasks array into a
 * MetaLoopTaskInfo. It then answers progress questions by walking that list: filtering by group,
 * and counting tasks whose flag is set in storage against the total.
 */
package com.taltavik.newgameproject.metaLoop;

import com.taltavik.platform.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One area of the meta loop: its name, art folder and icons, and its tasks. An area is completed when all its
 * tasks are.
 */
public class MetaLoopAreaInfo {

    public final String id;
    public final String name;
    public final String folderName;
    public final String iconName;
    public final String itemName;
    public final ArrayList tasks = new ArrayList();

    public MetaLoopAreaInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        folderName = json.optString("folderName");
        iconName = json.optString("iconName");
        itemName = json.optString("itemName");
        // A missing tasks array gives null, which the loop checks first, so the area is built with
        // no tasks.
        JSONArray taskArray = json.optJSONArray("tasks");
        for (int i = 0; taskArray != null && i < taskArray.length(); i++)
            tasks.add(new MetaLoopTaskInfo(taskArray.getJSONObject(i)));
    }

    public ArrayList getTasks() {
        return tasks;
    }

    public ArrayList getTasksInGroup(String groupId) {
        ArrayList group = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            // groupId comes from optString, so it is an empty string rather than null when absent;
            // such tasks match only an empty groupId.
            if (((MetaLoopTaskInfo) tasks.get(i)).groupId.equals(groupId))
                group.add(tasks.get(i));
        }
        return group;
    }

    public int getCompletedTaskCount() {
        int count = 0;
        for (int i = 0; i < tasks.size(); i++) {
            // Each check reads storage, so the count includes tasks completed after loading.
            if (((MetaLoopTaskInfo) tasks.get(i)).isCompleted())
                count++;
        }
        return count;
    }

    public int getTotalTaskCount() {
        return tasks.size();
    }

    /**
     * An area with no tasks counts as completed, since 0 equals 0.
     */
    public boolean isCompleted() {
        return getCompletedTaskCount() == getTotalTaskCount();
    }
}
