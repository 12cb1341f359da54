package com.taltavik.DynamicPanels.RemoteAssets;

import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;

/**
 * Asset paths that are served under another path (a remotely delivered replacement). A path with
 * no mapping is used as it is.
 */
public class RemoteAssetManager {
    private static final DictionaryKeyValueTypedConcurrent<String, String> mappedPaths = new DictionaryKeyValueTypedConcurrent<>();

    /** The path to load instead of path, or null when it has none. */
    public static String getMappedPath(String path) {
        return mappedPaths.get(path);
    }
}
