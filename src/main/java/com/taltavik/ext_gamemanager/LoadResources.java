package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * Reads the extension layer's data files from the game's assets.
 */
public class LoadResources {
    /**
     * A file of "key,value" lines as a dictionary. Empty lines are skipped; the value is all
     * after the first comma.
     */
    public static DictionaryKeyValueTyped<String, String> loadDictionary(String path) {
        DictionaryKeyValueTyped<String, String> dictionary = new DictionaryKeyValueTyped<>();
        for (String line : Gdx.files.internal(path).readString("UTF-8").split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            int comma = line.indexOf(',');
            if (comma < 0)
                dictionary.put(line, "");
            else
                dictionary.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
        }
        return dictionary;
    }
}
