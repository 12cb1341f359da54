package com.taltavik.newgameproject.metaLoop;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meta-loop areas, read from jsonFiles/metaLoop/metaLoop.json: { "areas": [ { "id", "name", "folderName",
 * "iconName", "itemName", "tasks": [ { "id", "name", "iconName", "starCost", "groupId" } ] } ] }. Areas are
 * numbered from 1 in their file order.
 */
public class MetaLoopJsonInfo {

    public static final String DATA_FILE = "jsonFiles/metaLoop/metaLoop.json";
    public static ArrayList areaInfoList = new ArrayList();

    public static void load() {
        areaInfoList = new ArrayList();
        try {
            JSONArray areas = new JSONObject(LoadResources.readTextFile(DATA_FILE)).getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++)
                areaInfoList.add(new MetaLoopAreaInfo(areas.getJSONObject(i)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList getAreaInfoList() {
        return areaInfoList;
    }

    public static MetaLoopAreaInfo getAreaInfo(int areaNumber) {
        return (MetaLoopAreaInfo) areaInfoList.get(areaNumber - 1);
    }

    /** The first area (1-based) that still has a task to do; past the last area when all are done. */
    public static int getCurrentAreaNumber() {
        for (int i = 0; i < areaInfoList.size(); i++) {
            if (!((MetaLoopAreaInfo) areaInfoList.get(i)).isCompleted())
                return i + 1;
        }
        return areaInfoList.size() + 1;
    }
}
