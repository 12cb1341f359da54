/*
 * Stores string values in two libGDX Preferences files, a main one and a local one. Keys in
 * localKeys go to the local file and are flushed at once. Other keys go to the main file, are
 * copied into cache and set dirty, and are written out by flushAndClearCache. init must run before
 * any other call.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static Preferences preferences;
    public static Preferences localPreferences;
    public static java.util.HashSet localKeys;
    public static boolean dirty;

    /**
     * Holds main-file values written since the last flush.
     */
    public static HashMap cache;
    static {
        cache = new HashMap();
    }

    public static void flushAndClearCache()
    {
        preferences.flush();
        dirty = false;
        cache.clear();
    }

    /**
     * Returns null if reading the preferences throws.
     */
    public static Map getAll()
    {
        Map storedDatas = null;
        try
        {
            storedDatas = preferences.get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return storedDatas;
    }
    public static void init()
    {
        localKeys = new java.util.HashSet();

        // The files are named com.taltavik.CarromParty and
        // com.taltavik.CarromParty_local.
        String prefName = "CarromParty".replace(" ", "_");

        preferences = Gdx.app.getPreferences("com.taltavik." + prefName);
        localPreferences = Gdx.app.getPreferences("com.taltavik." + prefName + "_local");
    }

    public static String getString(String key, String defaultValue) {
        // The cache is checked first, so a value written but not flushed is returned.
        if(cache.containsKey(key)){
            return (String)cache.get(key);
        }
        return preferences.getString(key, defaultValue);
    }

    /**
     * Flushes at once and drops any cached value for the key.
     */
    public static void remove(String key) {
        PlatformService.checkStorageState();
        if (localKeys.contains(key))
        {
            localPreferences.remove(key);
            localPreferences.flush();
        }
        else
        {
            preferences.remove(key);
            cache.remove(key);
            preferences.flush();
        }
    }


    public static void putString(String key, String value)
    {
        if (PlatformService.checkStorageState())
        {
            float maxRAMToStopMemoryDemanding = Game.lowRamThresholdGb;
        }
        // Any exception during the write is ignored.
        try
        {
            if (localKeys.contains(key))
            {
                localPreferences.putString(key, value);
                localPreferences.flush();
            }
            else
            {
                preferences.putString(key, value);
                dirty = true;
                cache.put(key, value);
            }
        }
        catch (Exception ignored)
        {

        }
    }
}
