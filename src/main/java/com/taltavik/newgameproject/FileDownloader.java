package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;

/**
 * The bundle downloader as the game's own AssetsBundleManager calls it: the extension library's
 * ranged downloader under the game's names.
 */
public class FileDownloader extends com.taltavik.ext_gamemanager.FileDownloader {

    public FileDownloader(int priority) {
        super(priority);
    }

    public void setOnBackground(boolean inBackground, String name) {
        setInBackground(name, inBackground);
    }

    public boolean download(String name, String url, FileHandle file, long size, boolean inBackground) {
        return downloadFile(name, url, file, size, inBackground);
    }
}
