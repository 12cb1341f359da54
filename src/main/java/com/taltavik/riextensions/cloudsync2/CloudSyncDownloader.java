/*
 * Fetches the cloud save archive named by a server response into a fixed local zip file, and later
 * restores storage from that same file. downloadArchive must succeed before
 * restoreDownloadedArchive has anything to restore, and the manager calls them in that order, with
 * the restore on the UI thread.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.FileDownloader;

public class CloudSyncDownloader {

    public static boolean downloadArchive(JsonValue json) {
        FileDownloader downloader = new FileDownloader(1);
        long ms = System.currentTimeMillis();
        // filesize and url come from the server response; libGDX's getInt and getString without a
        // default throw when the key is missing.
        int fileSize = json.getInt("filesize");
        String url = json.getString("url");
        boolean downloaded = downloader.downloadFile(null, url, Gdx.files.local("downloaded_cloud_sync.zip"), fileSize, true);
        CloudSyncUtils.log("downloaded: " + downloaded, CloudSyncDownloader.class);
        // Elapsed wall-clock time of the blocking download, in milliseconds.
        CloudSyncUtils.log("downloadFile time taken : " + (System.currentTimeMillis() - ms), CloudSyncDownloader.class);
        return downloaded;
    }

    /**
     * Restores only when downloadedFile.exists() is true. Otherwise, or when the restore fails, it
     * returns false, and the caller then skips the app restart.
     */
    public static boolean restoreDownloadedArchive() {
        FileHandle downloadedFile = Gdx.files.local("downloaded_cloud_sync.zip");
        if (downloadedFile.exists()) {
            return CloudSyncUtils.restoreStorage(downloadedFile.file());
        }
        return false;
    }

}
