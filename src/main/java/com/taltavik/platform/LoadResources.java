package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * Reads text and config files from the assets root (Gdx.files.internal: the assets folder on
 * Android, the working folder or the class path on desktop and in tests).
 */
public class LoadResources {

    /**
     * Paths may use backslashes or start with "/"; both are normalised. A file that only the class
     * path has (e.g. the font inside the libGDX jar on Android) is read from there.
     */
    public static FileHandle file(String path) {
        path = path.replace('\\', '/');
        if (path.startsWith("/"))
            path = path.substring(1);
        FileHandle internal = Gdx.files.internal(path);
        if (!internal.exists() && LoadResources.class.getClassLoader().getResource(path) != null)
            return Gdx.files.classpath(path);
        return internal;
    }

    public static boolean exists(String path) {
        return file(path).exists();
    }

    /**
     * The files of a folder that end with the extension, as asset paths in name order.
     */
    public static String[] listFiles(String folder, String extension) {
        FileHandle dir = file(folder);
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        if (dir.isDirectory()) {
            FileHandle[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].name().endsWith(extension))
                    names.add(dir.path() + "/" + children[i].name());
            }
        }
        java.util.Collections.sort(names);
        return names.toArray(new String[0]);
    }

    public static String readTextFile(String path) throws IOException {
        FileHandle handle = file(path);
        if (!handle.exists())
            throw new IOException("File not found: " + path);
        return handle.readString("UTF-8");
    }

    /**
     * A "key,value" file, one pair a line; blank lines and lines starting with "#" are skipped.
     * A missing file gives an empty map.
     */
    public static DictionaryKeyValue<String, String> loadConfig(String path) {
        DictionaryKeyValue<String, String> config = new DictionaryKeyValue<String, String>();
        FileHandle handle = file(path);
        if (!handle.exists())
            return config;
        String[] lines = handle.readString("UTF-8").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int comma = line.indexOf(',');
            if (comma < 0)
                continue;
            config.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
        }
        return config;
    }
}
