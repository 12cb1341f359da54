/*
 * Fetches, unpacks and tracks zipped asset bundles, each keyed by its path with '/' turned into
 * '_', and keeps that state in Storage across runs. tryPreloadBundle looks for a bundle's zip
 * first in packaged assets, then in local storage, and otherwise calls downloadRemoteBundle, which
 * asks the server for a URL and checksum, downloads, verifies and unzips into
 * assets_bundles_extracted before recording the bundle through markBundlePreloaded. The static
 * maps are null until loadBundleState runs; isBundlePreloaded and tryPreloadBundle call it on
 * first use. A usage list in Storage, stamped with cacheCounter, drives evictOldBundles, which
 * deletes extracted bundles not touched recently unless they are dependencies of the bundle in
 * use. Download failures can switch to view 505 through reportDownloadFailure, and a finished
 * download can open the view registered for it in bundleViewIds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsBundleManager {
    /**
     * Values are the version recorded at extraction: the server checksum for downloaded bundles
     * and an empty string for packaged or local zips. Null until loadBundleState runs.
     */
    public static DictionaryKeyValue<String, String> preloadedBundles; // Bundle name -> preloaded version
    /**
     * Keys of bundles with an extraction or download under way, each with an empty value; while a
     * key is here, tryPreloadBundle refuses to start a second download for it.
     */
    public static DictionaryKeyValue<String, String> preloadingBundles;
    public static DictionaryKeyValue<String, String> bundleFlags;
    /**
     * Created eagerly, unlike the maps that loadBundleState rebuilds, so its entries survive a
     * state reload; a finished download deallocates and removes the entry for its key before
     * switching views.
     */
    public static DictionaryKeyValue<String, GameView> bundleViews = new DictionaryKeyValue<>();
    /**
     * View id to open once the keyed bundle finishes downloading; with no entry nothing is
     * switched, and with -1 nothing is switched either, though the download still counts as a
     * success.
     */
    public static DictionaryKeyValue<String, Integer> bundleViewIds = new DictionaryKeyValue<>();
    /**
     * One downloader per bundle key, registered by downloadRemoteBundle and deactivated in bulk by
     * cancelDownloader.
     */
    public static DictionaryKeyValue<String, FileDownloader> bundleDownloaders;
    /**
     * Maps a bundle key to the keys it depends on; evictOldBundles skips any bundle listed for the
     * bundle being touched.
     */
    public static DictionaryKeyValue<String, String[]> bundleDependencies;
    /**
     * Keys whose running download was requested again with the foreground flag false. Such a key
     * lets a finished download switch views, and it turns a failed download into a reason-4
     * report.
     */
    public static DictionaryKeyValue<String, String> foregroundBundles;
    /**
     * Usage clock persisted under CACHE_COUNTER and only ever incremented here; touched bundles
     * are stamped with its value so that eviction can compare their ages.
     */
    public static long cacheCounter;

    /**
     * Path prefixes, each naming one bundle, that findBundleForPath matches against; while the
     * array is empty, no path maps to a bundle.
     */
    public static String[] bundlePrefixes = new String[0];
    /**
     * Bundle file names walked by DefaultBundlePreloadRunnable, which strips ".zip" from each
     * before use.
     */
    public static String[] bundleNames = new String[0];
    public static String[] pendingBundleNames = new String[0];

    /**
     * Cleared by the first reported failure so that later failures do not queue further view
     * switches. It is set again once the failure runnable has opened view 505, or by
     * loadBundleState.
     */
    public static boolean preloadEnabled = true;


    public static String[] defaultBundleFiles = {
            "maps_World1_Level1.zip","maps_World1_Level2.zip","maps_World1_Level2.zip","maps_World1_Level3.zip",
            "maps_World1_Level3.zip","Images_GUI_story_Scene_1-whiteMonkeyBoss","Images_GUI_story_Scene_1-whiteMonkeyBoss",
            "maps_World1_whiteMonkeyBoss.zip","maps_World1_whiteMonkeyBoss.zip","maps_World1_Level4.zip","maps_World1_Level4.zip",
            "maps_World1_Level5.zip","maps_World1_Level5.zip","Images_GUI_story_Scene_1-5",
            "Images_GUI_story_Scene_1-5","maps_World1_gorillaBoss.zip",
            "maps_World1_gorillaBoss.zip","maps_World2_Level1.zip","maps_World2_Level1.zip",
            "maps_World2_Level2.zip","maps_World2_Level2.zip","maps_World2_Level3.zip","maps_World2_Level3.zip",
            "maps_World2_scorpionBoss.zip","maps_World2_scorpionBoss.zip","maps_World2_Level4.zip","maps_World2_Level4.zip","maps_World2_Level5.zip","maps_World2_Level5.zip",
            "Images_GUI_story_Scene_2-mummyBoss","Images_GUI_story_Scene_2-mummyBoss",
            "maps_World2_mummyBoss.zip","maps_World2_mummyBoss.zip","maps_World3_Level1.zip","maps_World3_Level1.zip","maps_World3_Level2.zip","maps_World3_Level2.zip","maps_World3_Level3.zip","maps_World3_Level3.zip",
            "maps_World3_Level4.zip","maps_World3_Level4.zip","maps_World3_anglerFishBoss.zip","maps_World3_anglerFishBoss.zip","maps_World3_Level5.zip","maps_World3_Level5.zip",
            "Images_GUI_story_Scene_3-5","Images_GUI_story_Scene_3-5","maps_World3_crabBoss.zip","maps_World3_crabBoss.zip"
            ,"maps_World4_Level1.zip","maps_World4_Level1.zip","maps_World4_Level2.zip","maps_World4_Level2.zip",
            "maps_World4_Level3.zip","maps_World4_Level3.zip","maps_World4_giantEagleBoss.zip","maps_World4_giantEagleBosss.zip"
            ,"maps_World4_Level4.zip","maps_World4_Level4.zip","maps_World4_Level5.zip","maps_World4_Level5.zip",
            "Images_GUI_story_Scene_4-rhinoBoss","Images_GUI_story_Scene_4-rhinoBoss",
            "maps_World4_rhinoBoss.zip","maps_World4_rhinoBoss.zip","maps_World4_rhinoBossChase.zip",
            "maps_World4_rhinoBossChase.zip","Images_GUI_story_end"};



    public static ArrayList pendingPreloads = new ArrayList();

    public static int maxAttempts = 10;
    /**
     * Returns true only when the bundle was already preloaded or was extracted here from a
     * packaged or local zip. The remote path always returns false, even in synchronous mode after
     * a successful download, so callers learn that outcome through isBundlePreloaded. A call for a
     * key that is already downloading also returns false.
     */
    public static boolean tryPreloadBundle(String bundleName, boolean isOnForeground, boolean doAsync) {
        if (preloadedBundles == null) {
            loadBundleState();
        }
        // For example, "maps/World1/Level1.zip" gives name "maps/World1/Level1", which is used for
        // file paths, and key "maps_World1_Level1", which is used in every map.
        String name = bundleName.replace(".zip", "");
        final String trKey = name.replace("/", "_");

        try {
            // Don't preload if we already have this bundle
            if (isBundlePreloaded(trKey)) {
                System.out.println("Asset Bundle already preloaded:" + trKey);
                return true;
            }

            //If Bundle is already Preloading
            if (preloadingBundles.containsKey(trKey)) {

                // A repeat request with isOnForeground false while a download runs records the
                // bundle by key and moves its downloader off the background.
                if (!isOnForeground) {
                    foregroundBundles.put(trKey,trKey);
                    FileDownloader fileDownloader = bundleDownloaders.get(trKey);
                    if(fileDownloader != null)
                        fileDownloader.setOnBackground(false,trKey);


                    System.out.println("Preloading on foregroud:" +trKey);
                }
                System.out.println("Asset Bundle already preloading:" + trKey);
                return false;
            }
            System.out.println("Preloading Asset bundle:" + trKey);
            // Registering the key before any I/O makes a concurrent call for the same bundle take
            // the already-preloading branch above.
            preloadingBundles.put(trKey, "");

            // Check internal storage first
            FileHandle internalStorageHandle = Gdx.files.internal("assets_bundles/" + name + ".zip");
            // Packaged zips are only read, never deleted. If extraction fails, control falls
            // through to the local and then the remote source.
            if (internalStorageHandle.exists()) {
                System.out.println("Asset bundle found in internal storage: " + name);

                if (!isBundlePreloaded(trKey)) {

                    // Unzip bundle in cache directory
                    if (unzipBundle(internalStorageHandle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        markBundlePreloaded(trKey, "");
                        preloadingBundles.remove(trKey);
                        return true;
                    } else {
                        System.out.println("Asset bundle unzip failed: " + name);
                    }
                }
            }

            FileHandle externalStorageHandle = Gdx.files.local("assets_bundles/" + name + ".zip");
            // The local zip is deleted whether extraction succeeds or fails, so a bad leftover is
            // not reused and a remote download can write a fresh copy to the same path.
            if (externalStorageHandle.exists()) {
                System.out.println("Asset bundle found in local storage: " + name);

                if (!isBundlePreloaded(trKey)) {

                    // Unzip bundle in cache directory
                    if (unzipBundle(externalStorageHandle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        markBundlePreloaded(trKey, "");

                        // Delete zip
                        externalStorageHandle.delete();


                        preloadingBundles.remove(trKey);
                        return true;
                    }
                }
                System.out.println("Asset bundle unzip failed, deleting...: " + name);
                // Delete zip
                externalStorageHandle.delete();
            }

            //Check if bundle is in remote storage
            if (doAsync) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundle(name,trKey,isOnForeground);
                        getPreloadingBundles().remove(trKey);
                    }
                }).start();

            } else {
                downloadRemoteBundle(name,trKey,isOnForeground);
            }

        } catch (Exception e) {
            // Any exception is printed, and the call then reports false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs on the async thread; the flag is passed on unchanged as downloadRemoteBundle's isOnFg.
     */
    public static void downloadBundle(String name, String trKey,boolean isOnBackground) {
        downloadRemoteBundle(name,trKey,isOnBackground);
    }


    /**
     * tempCache is the list returned by updateBundleCacheEntry, with entries like "name|counter"
     * joined by commas. Entries older than the window are deleted from disk and dropped, and the
     * rest is saved back under bundle_cache_counter. An empty list saves nothing.
     */
    public static void evictOldBundles(int maxBundles, String dependantBundle,String tempCache ) {
        String newCache = "";
        try {
            if (!tempCache.equals("")) {
                String[] bundles = tempCache.split(",");
                for (int i = 0; i < bundles.length; i++) {
                    // Worked case: with cacheCounter 10 and maxBundles 3, an entry "a|6" falls
                    // below 7 and is evicted, while "b|7" stays. An entry without a '|' throws,
                    // and that exception ends the whole pass.
                    if (Integer.parseInt(bundles[i].split("\\|")[1]) < (getCacheCounter() - maxBundles)) {

                        if (!isBundleDependency(dependantBundle,bundles[i].split("\\|")[0])) {

                            deleteExtractedBundle(bundles[i].split("\\|")[0]);

                            // The null marks the entry to be left out when the list is rebuilt
                            // below.
                            bundles[i] = null;

                        }

                    }
                }
                for (int i = 0; i < bundles.length; i++) {
                    if (bundles[i] != null) {
                        newCache += bundles[i];
                        if (bundles.length - 1 != i) {
                            newCache += ",";
                        }
                    }
                }
                System.out.println("Savimg1:: " + newCache);
                Storage.putString("bundle_cache_counter", newCache);
            }

        } catch (Exception e) {
            // The stack trace is printed only when Game.isRated is false; the failure is swallowed
            // either way.
            if (!Game.isRated)
                e.printStackTrace();
        }
    }


    /**
     * Retries on a background thread: up to ten times, it waits 3 s and then deletes, stopping as
     * soon as the file is gone. The caller is never told the outcome.
     */
    public static void deleteFileAsync(FileHandle file){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                while (file.exists() && tries<10) {
                    tries++;
                    PlatformService.sleep(3000);
                    file.delete();
                }
                System.out.println("MAX TRIES = " + tries +" "+file.file().getPath());

            }
        }).start();
    }

    /**
     * The key maps back to a folder by turning "_" into "/", e.g. "maps_World1_Level1" becomes
     * "assets_bundles_extracted/maps/World1/Level1", except that "Scene/" is restored to "Scene_".
     * The key is dropped and the list re-saved even
     * after three unsuccessful attempts.
     */
    public static void deleteExtractedBundle(final String bundleName){
        // Delete extracted assets
        try {

            FileHandle bundle = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_"));

            int tries = 0;
            while (bundle.exists() && tries<3) {
                tries++;
                PlatformService.sleep(5);
                System.out.println("Deleting: " + bundleName);
                bundle.deleteDirectory();
            }

            // Removing the key and re-saving keeps Storage in step with the disk, so that
            // loadBundleState does not restore a deleted bundle.
            preloadedBundles.remove(bundleName);
            savePreloadedBundles();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true only for an exact match in dependantBundle's list; a bundle with no list
     * protects nothing. If this is called before loadBundleState, the null map's exception is
     * caught and false is returned.
     */
    public static boolean isBundleDependency(String dependantBundle, String bundleName) {
        try {
            String[] dependencies = bundleDependencies.get(dependantBundle);
            if (dependencies == null)
                return false;
            for (int i = 0; i < dependencies.length; i++) {
                if (dependencies[i].equals(bundleName))
                    return true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    public static long getCacheCounter() {
        return cacheCounter;
    }

    /**
     * Streams the file in 16 KB blocks through MD5 and returns lowercase hex. Any failure,
     * including a missing file, returns "", which never equals a real checksum.
     */
    public static String computeMd5(FileHandle FileHandle) {
        try {
            InputStream is = null;
            byte[] buffer = new byte[16 * 1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            is = FileHandle.read();
            int read = 0;
            try {
                while ((read = is.read(buffer)) > 0) {
                    complete.update(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            byte[] md5bytes = complete.digest();
            BigInteger bi = new BigInteger(1, md5bytes);
            String s = bi.toString(16);
            // BigInteger drops leading zero digits, so the string is left-padded back to the full
            // 32 hex characters.
            while (s.length() < 32) {
                s = "0" + s;
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }
    /**
     * Deactivates every registered downloader, the one keyed by except included, and then removes
     * only the except entry from the map; the others stay registered but inactive. Passing ""
     * removes nothing.
     */
    public static void cancelDownloader(String except){
        if(bundleDownloaders != null) {
            for (Object key: bundleDownloaders.getAllKeys()) {
                FileDownloader fD = bundleDownloaders.get((String) key);
                if(fD != null)
                    fD.setActive(false);

            }
            bundleDownloaders.remove(except);
        }
    }


    /**
     * Increment the asset bundle cache counter and store the value in Storage
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        Storage.putString("CACHE_COUNTER", cacheCounter + "");
    }

    /**
     * Load the asset bundle system state from Storage
     */
    public static void loadBundleState() {
        // Writes back the stored value, or "0" when none is stored, so the key exists before it is
        // parsed.
        Storage.putString("CACHE_COUNTER", Storage.getString("CACHE_COUNTER", "0"));
        cacheCounter = Integer.parseInt(Storage.getString("CACHE_COUNTER", "0"));


        // Every tracking map is rebuilt empty, so calling this again forgets in-flight downloads
        // and downloader references.
        FileDownloader.stopped = false;
        preloadEnabled = true;
        foregroundBundles =new DictionaryKeyValue<>();
        preloadedBundles = new DictionaryKeyValue<>();
        preloadingBundles = new DictionaryKeyValue<>();
        bundleFlags = new DictionaryKeyValue<>();
        bundleDownloaders = new DictionaryKeyValue<>();
        bundleDependencies = new DictionaryKeyValue<>();
        String assetsTemp = Storage.getString("preloaded_assets_bundles", null);
        // Preloaded entries are restored only if the extracted folder still exists; otherwise
        // preloadedBundles starts empty and every bundle counts as absent.
        if (assetsTemp != null  && Gdx.files.local("assets_bundles_extracted").exists()) {
            // Stored as "name,version" pairs joined by '|', for example "a,x1|b,x2", which is the
            // format written by savePreloadedBundles and markBundlePreloaded.
            String[] bundles = Utility.splitString(assetsTemp, "|");
            String[] bundleNames = new String[bundles.length];
            if (bundles.length > 0) {
                String zipNames = "";
                for (int i = 0; i < bundles.length; i++) {
                    String[] bundle = Utility.splitString(bundles[i], ",");

                    // An entry without a comma is skipped, and its slot in bundleNames stays null.
                    if (1 < bundle.length) {
                        String tempSplit = bundle[1];
                        preloadedBundles.put(bundle[0], tempSplit);

                        bundleNames[i] = bundle[0];
                        if (i != bundles.length - 1) {
                            zipNames += bundle[0] + ".zip" + "|";
                        } else {
                            zipNames += bundle[0] + ".zip";
                        }
                    }
                }
            }

            // Drop bundles whose stored version differs from the expected one
            String lastMessage = Game.lastMessage;
            // Versions in Game.lastMessage are paired with bundles by position. With stored
            // "a,1|b,2" and a lastMessage of "1,3", a is kept and b is dropped; a bundle beyond
            // the end of the list is compared with "" and so is dropped unless its stored version
            // is empty.
            if(lastMessage != null && !lastMessage.equalsIgnoreCase("Bundle Name not defined") && !lastMessage.equalsIgnoreCase("")&& !lastMessage.equalsIgnoreCase("null")){

                String[] versions = Utility.splitString(lastMessage, ",");

                for (int i = 0; i < bundleNames.length; i++) {
                    if(preloadedBundles.containsKey(bundleNames[i])){
                        String version;
                        if(i<versions.length)
                            version = versions[i];
                        else
                            version = "";


                        if(!preloadedBundles.get(bundleNames[i]).equals(version)){
                            preloadedBundles.remove(bundleNames[i]);
                        }
                    }
                }
            }

        }
    }

    /**
     * Initialises the state on first use, so callers need not call loadBundleState first.
     */
    public static boolean isBundlePreloaded(final String trKey) {
        if (preloadedBundles == null) {
            loadBundleState();
        }
        return preloadedBundles.containsKey(trKey);
    }

    /**
     * Every call first cancels the downloaders. Only the first call while preloadEnabled is true
     * goes further; if view 505 is already current, preloadEnabled stays false until it is set
     * again.
     */
    public static void reportDownloadFailure(final String bundleName,final int reason,final String message){

        cancelDownloader(bundleName);

        if(preloadEnabled){
            preloadEnabled = false;

            System.out.println("Setting gameView:Menu View" );
            PlatformService.prepareForViewChange();

            GameView gameView1 = GameManager.currentView;

            if(gameView1 == null || gameView1.viewId != 505) {
                // Runs on the render thread. It tears down the current view and the disposable
                // lists, opens view 505, re-enables preloading, shows the connection message and
                // logs the reason, bundle and details.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameView pendingView = GameManager.currentView;
                        GameManager.currentView = null;
                        if (pendingView != null) {
                            pendingView.deallocate();
                        }
                        ViewDownloader.setLoadingProgress(0f);


                        try {
                            ListsToDisposeLists.disposeAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Game.createViewById(505);
                        setPreloadEnabled(true);

                        PlatformService.showMessage("No Internet Connection", "Please check your internet connection and try again later. ");

                        com.taltavik.riextensions.utilities.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                        dictionaryKeyValue.put("reason",reason);
                        dictionaryKeyValue.put("bundle", bundleName);
                        dictionaryKeyValue.put("details", message);
                        AnalyticsManager.logEventDefault("downloadFailed",dictionaryKeyValue,false);
                    }
                });
            }
        }

    }

    /**
     * Makes up to three rounds, each needing a connection. A round requests the bundle's URL,
     * checksum and size, downloads into assets_bundles/name.zip, checks the MD5, and then unzips.
     * A failed round waits 3 s before the next one. Failure reasons: 1 means the unzip failed, 2
     * means the rounds ran out while connected, 3 means there was no connection, and 4 means a
     * failed foreground-registered bundle.
     */
    public static void downloadRemoteBundle(final String name, final String trKey, final boolean isOnFg) {
        String serverResponse = "";
        // Countdown trace: 3 fails to 2 and sleeps, 2 fails to 1 and sleeps, and a failure at 1
        // reports and breaks, giving three attempts with two sleeps between them.
        int i = 3;
        boolean success = false;
        String BundleLoadProcess = "";
        try {
            while(i>0)
            {
                boolean connected;
                connected = ViewDownloader.isInternetConnected();
                if(connected)
                {
                    final String url;
                    url = com.taltavik.riextensions.ExtensionConstants.getServerUrl() + "/RemoteAssets/getAssetBundle.php";
                    String urlParameters;
                    // Desktop builds have no platform app info, so a fixed parameter string is
                    // sent instead.
                    if(Gdx.app.getType() != Application.ApplicationType.Desktop)
                        urlParameters = com.taltavik.riextensions.utilities.Utility.toUrlParameters(com.taltavik.riextensions.utilities.Utility.getAppInfo());
                    else
                        urlParameters = "&packageName=com.example.carromparty&appVersion=150";
                    urlParameters += "&bundleName="+name+".zip";
                    serverResponse = PlatformService.getServerResponse(url, urlParameters);
                    if(serverResponse != null) {
                        JsonReader jsonReader = new JsonReader();
                        JsonValue jsonData = jsonReader.parse(serverResponse);
                        final String bundleUrl = jsonData.getString("url");
                        final String checkSum = jsonData.getString("checksum");
                        final long fileSize = jsonData.getLong("filesize");
                        FileDownloader fd = new FileDownloader(1);
                        // Downloads started with isOnFg false get priority 3, while others keep
                        // the constructor's setting.
                        if(!isOnFg)
                            fd.priority = 3;
                        bundleDownloaders.put(trKey,fd);
                        // The checksum is computed as soon as this call returns, against the file
                        // at the same local path.
                        fd.download(name,bundleUrl,Gdx.files.local("assets_bundles/"+name+".zip"),fileSize,isOnFg);

                        // Compute MD5 checksum of bundle
                        FileHandle internalStorageHandle2 = Gdx.files.local("assets_bundles/" + name + ".zip");
                        boolean checkSumCorrect;
                        try {
                            checkSumCorrect = computeMd5(internalStorageHandle2).equals(checkSum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                            checkSumCorrect = false;
                        }
                        if (!checkSumCorrect) {
                            System.out.println("Incorrect bundle checksum: " + computeMd5(internalStorageHandle2) + " :" + name);
                            // A mismatch deletes the file in the background and does not break, so
                            // the countdown below starts another round.
                            deleteFileAsync(internalStorageHandle2);
                        } else {
                            if (internalStorageHandle2.exists() && checkSumCorrect) {
                                System.out.println("Asset bundle found in remote storage: " + name);

                                // Unzip bundle in cache directory
                                if (unzipBundle(internalStorageHandle2, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                    // The server checksum becomes the stored version, which
                                    // loadBundleState later compares with Game.lastMessage.
                                    markBundlePreloaded(trKey, checkSum);

                                    // Delete zip
                                    deleteFileAsync(internalStorageHandle2);

                                    preloadingBundles.remove(trKey);
                                    if(bundleViewIds.get(trKey) == null) {
                                        // Extracted with no view to open: nothing is switched and
                                        // no failure is reported.
                                        success = true;
                                        foregroundBundles.remove(trKey);
                                        BundleLoadProcess="noViewToSet";
                                        break;
                                    }
                                    final int viewId = (int) bundleViewIds.get(trKey);

                                    // A view is opened only for a real id, and only when isOnFg is
                                    // false or the key was registered in foregroundBundles.
                                    if (viewId != -1 && (!isOnFg || foregroundBundles.containsKey(trKey))) {
                                        System.out.println("Setting gameView:" + viewId);
                                        PlatformService.prepareForViewChange();
                                        // Posted to the render thread, because tearing down and
                                        // creating views happens there.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameView view = getBundleViews().get(trKey);
                                                try {
                                                    if (view != null)
                                                        view.deallocate();
                                                    getBundleViews().remove(trKey);
                                                    // Passing "" deactivates every downloader while
                                                    // removing none; the next line then drops this
                                                    // bundle's own entry.
                                                    cancelDownload("");
                                                    getDownloaders().remove(trKey);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    ListsToDisposeLists.disposeAll();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                Game.createViewById(viewId);


                                            }
                                        });
                                    }
                                    success = true;
                                    foregroundBundles.remove(trKey);
                                    bundleViewIds.remove(trKey);
                                    BundleLoadProcess="unzipSuccess";
                                } else {
                                    // Set to true so the foreground check after the loop does not
                                    // report a second time; the reason-1 report below covers
                                    // downloads where isOnFg is false.
                                    success = true;
                                    BundleLoadProcess="unzipFailed";
                                    deleteFileAsync(internalStorageHandle2);
                                    preloadingBundles.remove(trKey);
                                    System.out.println("unzip failed.." +trKey +" is On bg " +isOnFg);
                                    if(!isOnFg)
                                        reportDownloadFailure(trKey, 1,"");
                                    bundleDownloaders.remove(trKey);

                                }

                                break;
                            }
                        }
                    }
                    // Reached after a round that did not break: no server response, a checksum
                    // mismatch, or a zip missing after download.
                    if(i>1) {
                        System.out.println("Max tries over.." +trKey +" is On bg " +isOnFg);
                        i--;
                        if (i > 0)
                            PlatformService.sleep(3000);
                    }else {
                        System.out.println("Max tries over..but internet is connected" +trKey +" is On bg " +isOnFg);
                        if(!isOnFg)
                            reportDownloadFailure(trKey, 2,"serverResponse_"+serverResponse);

                        BundleLoadProcess="triesOver";
                        break;
                    }
                }else{
                    if(i>1) {
                        System.out.println("Max tries over.." +trKey +" is On bg " +isOnFg);
                        i--;
                        if (i > 0)
                            PlatformService.sleep(3000);
                    }else {
                        System.out.println("Max tries over..no internet" +trKey +" is On bg " +isOnFg);
                        if(!isOnFg)
                            reportDownloadFailure(trKey, 3,"");

                        BundleLoadProcess="noInternet";
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            BundleLoadProcess = "";
        }
        // A foreground-registered bundle that never succeeded always gets a reason-4 report
        // carrying the last stage label, even when isOnFg was true.
        if(foregroundBundles.containsKey(trKey) && !success){
            bundleDownloaders.remove(trKey);
            foregroundBundles.remove(trKey);

            reportDownloadFailure(trKey, 4,BundleLoadProcess);

        }
        // Runs on every exit of this method, so the key can be requested again.
        preloadingBundles.remove(trKey);

    }



    /**
     * Posted to the render thread, so isBundlePreloaded turns true only after that runnable
     * executes, which may be after preloadingBundles has already lost the key. The Thread object
     * serves only as a Runnable and is never started.
     */
    public static void markBundlePreloaded(final String trKey, final String version) {



     Gdx.app.postRunnable(new Thread(new Runnable() {
         @Override
         public void run() {
             preloadedBundles.put(trKey, version);

             Object[] key = preloadedBundles.getAllKeys();
             Object[] value = preloadedBundles.getAllValues();
             String data = "";
             for (int i = 0; i < key.length; i++) {
                 String valueCurrent = "";
                 if(i<value.length)
                     valueCurrent = value[i].toString();
                 data += key[i] + "," + valueCurrent +"|";
             }
             // The map holds at least the entry just added, so data always ends with a '|' that
             // this trims.
             Storage.putString("preloaded_assets_bundles", data.substring(0,data.length()-1));
          }
        }));
    }


    /**
     * Returns true only if at least one file entry was written. An archive holding only
     * directories returns false, and so does any entry that would land outside the target folder.
     * An IOException after some files were written still returns true.
     */
    public static boolean unzipBundle(FileHandle zipFileHandle, final String targetDirectoryString) {
        boolean success = false;

        File destinationFolder = new File(targetDirectoryString);
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }

        byte[] buffer = new byte[1024];

        ZipInputStream zis = null;
        try {

            String destinationPath = destinationFolder.getCanonicalPath();
            zis = new ZipInputStream(zipFileHandle.read());
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                // Backslash separators inside entry names are converted before the path is
                // resolved.
                File newFile = new File(targetDirectoryString, fileName.replace("\\", "/"));
                String newFilePath = newFile.getCanonicalPath();
                // Canonical paths resolve any ".." parts, so an entry such as "../x" fails this
                // prefix test and aborts the whole extraction.
                if (!newFilePath.equals(destinationPath) && !newFilePath.startsWith(destinationPath + File.separator)) {
                    zis.close();
                    return false;
                }

                File createDir;
                if (ze.isDirectory()) {
                    createDir = newFile;
                } else {
                    createDir = newFile.getParentFile();
                }

                // A parent folder that cannot be created aborts the extraction with false; files
                // already written stay on disk.
                if (!createDir.isDirectory() && !createDir.mkdirs()) {
                    return false;
                }


                if (ze.isDirectory()) {
                    // Next ZipEntry
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
                success = true;

                // Next ZipEntry
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            zipFileHandle.read().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }




    /**
     * Writes "key,version" pairs joined by '|' with no trailing separator; an empty map stores "".
     */
    public static void savePreloadedBundles() {

        Object[] key = preloadedBundles.getAllKeys();
        String data = "";
        for (int i = 0; i < key.length; i++) {
            data += key[i] + "," + preloadedBundles.get((String) key[i]);
            if (i != key.length - 1) {
                data += "|";
            }
        }
        Storage.putString("preloaded_assets_bundles", data);

    }


    public static DictionaryKeyValue<String, GameView> getBundleViews() {
        return bundleViews;
    }
    public static DictionaryKeyValue<String, FileDownloader> getDownloaders() {
        return bundleDownloaders;
    }

    public static DictionaryKeyValue<String, String> getPreloadingBundles() {
        return preloadingBundles;
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    public static boolean setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
        return preloadEnabled;
    }

    /**
     * Normalises the path to forward slashes without a leading or trailing slash, then returns the
     * key of the first prefix found in it. Paths already inside assets_bundles_extracted give
     * null, as do paths with no matching prefix.
     */
    public static String findBundleForPath(final String path) {

        String parsedAssetPath = path.replace('\\', '/');
        if(parsedAssetPath.startsWith("/"))
            parsedAssetPath = parsedAssetPath.substring(1);
        if(parsedAssetPath.endsWith("/")){
            parsedAssetPath = parsedAssetPath.substring(0,parsedAssetPath.length()-1);
        }
        if (parsedAssetPath.contains("assets_bundles_extracted")){
            return null;
        }
        for (int i = 0; i < bundlePrefixes.length; i++) {
            if (parsedAssetPath.contains(bundlePrefixes[i])) {
                int index = parsedAssetPath.indexOf(bundlePrefixes[i]);
                index += bundlePrefixes[i].length();
                // The prefix must end at the path's end, a space or a '/'. With prefix
                // "maps/World1/Level1", the path "/maps/World1/Level1/tiles.png" matches and
                // yields "maps_World1_Level1", but ".../Level10/x" does not match.
                if (index == parsedAssetPath.length() || parsedAssetPath.charAt(index) == ' ' || parsedAssetPath.charAt(index) == '/') {
                    String bundle;
                    // A prefix ending in '/' names a family of bundles, and the path's last
                    // segment is appended to it to form the key.
                    if(bundlePrefixes[i].endsWith("/"))
                     bundle = bundlePrefixes[i] + parsedAssetPath.substring(parsedAssetPath.lastIndexOf("/")+1);
                    else
                        bundle = bundlePrefixes[i] ;

                    bundle = bundle.replace("/", "_");
                    return bundle;
                }
            }
        }
        return null;
    }

    public static String getBundleForPath(String path) {
        return findBundleForPath(path);
    }

    public static String touchBundleCache(String bundle) {
        return updateBundleCacheEntry(bundle);
    }

    public static void cancelDownload(String except) {
        cancelDownloader(except);
    }



    public static boolean checkBundlePreloaded(String bundle) {
        return isBundlePreloaded(bundle);
    }

    public static void preloadBundle(String bundle, boolean foreground) {
        preloadWithRetries( bundle,  foreground);
    }

    /**
     * Makes up to three synchronous attempts 3 s apart, stopping at the first true. Because
     * tryPreloadBundle returns false for remote downloads and for keys already in flight, a remote
     * bundle always uses every attempt.
     */
    public static void preloadWithRetries(final String bundle, boolean foreground) {
        if (!isBundlePreloaded(bundle)) {
            int tries = 3;
            while (tries > 0 && !tryPreloadBundle(bundle, foreground, false)) {
                tries--;
                if (tries > 0) {
                    PlatformService.sleep(3000);
                }
            }
            // tries reaches 0 only when all three attempts returned false.
            if (tries == 0) {
                System.out.println("Assets bundle preloading failed: " + bundle);
            }
        }
    }

    /**
     * Stamps str with the current counter in the "name|counter" list and returns the new list
     * without saving it. From "a|3,b|5" at counter 6: touching "a" gives "a|6,b|5" and the counter
     * becomes 7; touching "b" changes nothing because 5 is already counter-1; touching "c" appends
     * ",c|6" and the counter becomes 7.
     */
    public static String updateBundleCacheEntry(String str) {
        String data = Storage.getString("bundle_cache_counter", "");
        String cacheList = data;
        String[] cacheListSplit = cacheList.split(",");
        boolean foundBundle = false;
        boolean fullUpdate = true;
        for (int i = 0; i < cacheListSplit.length; i++) {
            if (cacheListSplit[i].split("\\|")[0].equals(str)) {
                foundBundle = true;
                // An entry stamped at counter-1 is already the most recent, so neither the list
                // nor the counter changes.
                if (Integer.parseInt(cacheListSplit[i].split("\\|")[1]) != AssetsBundleManager.getCacheCounter() - 1) {
                    cacheListSplit[i] = str + "|" + AssetsBundleManager.getCacheCounter();
                } else {
                    fullUpdate = false;
                }
                break;
            }
        }

        // If the bundle isn't already included in the cache list, add it to the end
        String newData = "";
        for (int i = 0; i < cacheListSplit.length; i++) {
            newData += cacheListSplit[i];
            if (i != cacheListSplit.length - 1) {
                newData += ",";
            }
        }

        if (!foundBundle) {
            String prefix = "";
            // With empty data, the split yields one empty entry that rebuilds as "", so no comma
            // is placed before the new entry.
            if (!data.equals("")) {
                prefix += ",";
            }

            newData += prefix + str + "|" + AssetsBundleManager.getCacheCounter();
        }


        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The counter advances only when an entry was restamped or added, which keeps consecutive
        // touches of the same bundle from inflating it.
        if (fullUpdate)
            AssetsBundleManager.incrementCacheCounter();
        return newData;
    }


}
