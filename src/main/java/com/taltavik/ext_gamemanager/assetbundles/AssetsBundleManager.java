/*
 * Maps asset paths to zip bundles and keeps bundles extracted under local
 * "assets_bundles_extracted", with a persisted checksum record for each extracted bundle.
 * ensureBundleLoaded and resolveBundleFile derive a bundle name from path prefixes. A missing
 * bundle is unzipped from an internal or local zip, or downloadAndExtract asks the server for a
 * URL and checksum, downloads the zip, checks its MD5 and unzips it. All state is static and
 * shared by the render thread (through Gdx.app.postRunnable), single-thread executors and plain
 * threads. loadState builds it, and most entry points call loadState lazily while isInitialized is
 * false. Records, access order, delete buffer, history and cache counters persist as delimited
 * strings through ExtensionGDX.saveString.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.taltavik.riextensions.ExtensionConstants;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.DynamicPanels.AssetBundleManagerListner;
import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;
import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsBundleManager {

    /**
     * Prefixes that toBundleName checks first. loadState reads them from the client interface and
     * addPathPrefixes appends to them. A prefix ending in '/' yields one bundle per last path
     * segment instead of one bundle for the whole prefix.
     */
    public static String[] sharedPathPrefixes;
    /**
     * Prefixes that toBundleName checks after sharedPathPrefixes. buildDependencyMap lists them
     * first when it chains dependencies.
     */
    public static String[] bundlePathPrefixes;
    /**
     * Zip names supplied by the client. markForDeletion and addToHistory accept only names
     * contained here, and retryFailedPreloads strips ".zip" from each entry before preloading it.
     */
    public static String[] bundleNames;
    public static String[] extraBundleNames;

    public static DictionaryKeyValueTyped<String, Integer> gameViewIds = new DictionaryKeyValueTyped<>(); // bundle names with the game view ids to switch to
    public static DictionaryKeyValueTyped<String, GameViewInterface> gameViews = new DictionaryKeyValueTyped<>(); // game views to deallocate once their bundle is extracted

    /**
     * Touch counter, persisted as "CACHE_COUNTER". Each "name|value" entry in
     * "bundle_cache_counter" holds the counter at that bundle's last touch, and evictStaleBundles
     * deletes entries more than cacheAgeLimit steps behind.
     */
    public static long cacheCounter = 0;
    /**
     * Notified through notifyListener after an extraction, and by downloadBundle when the bundle
     * is already preloaded.
     */
    public static AssetBundleManagerListner listener;
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    public static String backgroundHistoryKey = "background_preloaded_bundles_history";
    /**
     * Single thread, recreated by loadState. It runs deleteBundleAsync and the deletion of
     * extracted copies whose checksum equals the shipped default.
     */
    public static ExecutorService extractExecutor;
    /**
     * Runs deleteFileAsync, so downloaded zips are removed one at a time off the caller's thread.
     */
    public static ExecutorService cleanupExecutor;
    /**
     * Queue for queueAfterLoad, touched only on the render thread. Only the head task runs, on its
     * own thread, and each finished task removes itself and starts the new head.
     */
    public static ArrayList<Runnable> pendingTasks = new ArrayList<>();
    public static String defaultText = "";
    /**
     * Cleared by loadState and set again by applyServerChecksums once server checksums are
     * applied. retryFailedPreloads waits for it.
     */
    public static boolean ready = true;
    public static boolean initialized = false;
    public static boolean unzipReady;
    public static NetJavaImpl netImpl;
    /**
     * Age in cache-counter steps beyond which evictStaleBundles deletes an extracted bundle.
     */
    public static int cacheAgeLimit = 10;
    /**
     * Lets setLastAccessed skip rewriting the access buffer when the same bundle is touched
     * repeatedly.
     */
    public static String lastAccessed;
    /**
     * reportDownloadFailure clears this before posting its menu switch, so further failures skip
     * the menu and dialog until the posted runnable or loadState sets it back to true.
     */
    public static boolean showMenuOnError = true;
    /**
     * View id that ensureBundleLoaded attaches to the next missing bundle, then resets to -1. A
     * value of -1 means no view switch.
     */
    public static int pendingGameViewId;
    /**
     * Number of following prefixes that each bundle depends on in buildDependencyMap.
     */
    public static int preloadBatchSize = 10;
    /**
     * String form of the last checksum JSON passed to applyServerChecksums. Cleared by reset.
     */
    public static String checksumJson;
    public static DictionaryKeyValueTypedConcurrent<String, String> preloadedBundles; // preloaded bundle names
    public static ArrayList<String> preloadHistory;
    /**
     * Bundles being preloaded, with "" as the value. preloadBundle inserts under the class lock so
     * that a second request for the same bundle returns false instead of starting a second
     * download.
     */
    public static DictionaryKeyValueTyped<String, String> preloadingBundles;
    /**
     * In-progress bundles that a request with priority false has claimed. downloadAndExtract
     * switches the game view for these and reports their failures.
     */
    public static DictionaryKeyValueTyped<String, String> foregroundBundles;
    /**
     * Active downloader per bundle key. cancelDownload deactivates all of them.
     */
    public static DictionaryKeyValueTyped<String, FileDownloader> downloaders;
    /**
     * Keys and values both carry the ".zip" suffix, as built by buildDependencyMap and looked up
     * by hasDependency and preloadDependenciesOf.
     */
    public static DictionaryKeyValueTyped<String, String[]> bundleDependencies;
    /**
     * Checksums of the shipped bundles from "default_assets_bundles_list.txt". A preloaded record
     * equal to its default means the bundle is served from internal assets rather than from an
     * extracted copy.
     */
    public static DictionaryKeyValueTyped<String, String> defaultChecksums;

    /**
     * Prefixes checked last by toBundleName, after the shared and bundle prefixes.
     */
    public static ArrayList<String> extraPrefixes = new ArrayList<>();

    /**
     * Single-thread executor on which ensureBundleLoaded runs preloadDependencies, so dependency
     * preloads run one after another and off the caller's thread.
     */
    public static ExecutorService deleteExecutor;

    /**
     * Bundle names in access order, most recent last, persisted as "access_buffer".
     * retryFailedPreloads walks it from the end.
     */
    public static ArrayList<String> accessBuffer;

    /**
     * Persisted as "delete_buffer". The access-based pass of retryFailedPreloads skips bundles
     * listed here.
     */
    public static ArrayList<String> deleteBuffer;

    /**
     * Prefers the extracted copy when the bundle is preloaded with a checksum other than its
     * default, such as a downloaded update. Otherwise it uses the internal asset if one exists,
     * and last returns the extracted path even if no file is there.
     */
    public static FileHandle resolveBundleFile(String fileName) {
        if (!isInitialized())
            loadState();

        String name = RemoteAssetManager.getMappedPath(fileName);
        if (name != null) fileName = name;

        String bundle = toBundleName(fileName);

        if (bundle != null && isPreloaded(bundle)) {
            try {
                // With no default entry, equals(null) is false, so the extracted copy wins. A
                // record equal to the default means the internal asset is current, and the code
                // falls through to it.
                if (!preloadedBundles.get(bundle).equals(defaultChecksums.get(bundle))) {
                    FileHandle h = Gdx.files.local("assets_bundles_extracted/" + fileName);
                    if (h.exists())
                        return h;
                }
            } catch (Exception e) {

                // Any exception in the checksum comparison, such as a missing record, also falls
                // back to checking the extracted copy.
                FileHandle h = Gdx.files.local("assets_bundles_extracted/" + fileName);
                if (h.exists())
                    return h;
            }
        }

        FileHandle fileHandle = Gdx.files.internal(fileName);
        if (fileHandle.exists())
            return fileHandle;

        return Gdx.files.local("assets_bundles_extracted/" + fileName);
    }

    /**
     * On a new thread, preloads every bundle absent from the history, then re-preloads the most
     * recently accessed bundles that are in the history but no longer preloaded. Failures are
     * retried afterwards one at a time.
     */
    public static void retryFailedPreloads() {

        if (!isInitialized())
            return;

        // Rebuilds the dependency map for all prefixes, overwriting existing entries, before any
        // preload in this pass reads it.
        buildDependencyMap(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> failedList = new ArrayList<>();
                try {

                    // Polls every 100 units until applyServerChecksums has set ready, so the
                    // records that server checksums marked stale are already dropped when the
                    // checks below run.
                    while (!ready || !isInitialized() || !RemoteConfigManager.isInitialized())
                        Utility.sleep(100);

                    ArrayList<String> buffer = new ArrayList<>();
                    for (int i = 0; i < getBundleNames().length; i++) {
                        String bundleName = getBundleNames()[i].replace(".zip", "");
                        // isAvailable means "not in the history". Those bundles were never
                        // preloaded in the background and are loaded blocking here.
                        if (isAvailable(bundleName)) {
                            if (!preloadBlocking(bundleName, true))
                                failedList.add(bundleName);
                        } else if (!getDeleteBuffer().contains(bundleName) && getAccessBuffer().contains(bundleName)) {
                            if (!isPreloaded(bundleName))
                                buffer.add(bundleName);

                        }
                    }

                    if (buffer.size() != 0) {
                        int failedChecksum = 3;
                        try {
                            // Limits the second pass to this many of the most recent access-buffer
                            // entries. It defaults to 3, and the default is also kept when the
                            // stored value doesn't parse.
                            failedChecksum = Integer.parseInt(Storage.getString("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int counter = 0;
                        for (int i = getAccessBuffer().size() - 1; i >= 0; i--) {

                            if (counter >= failedChecksum)
                                break;

                            String bundle = getAccessBuffer().get(i);
                            if (buffer.contains(getAccessBuffer().get(i))) {
                                if (!preloadBlocking(bundle, true))
                                    failedList.add(bundle);

                            }
                            // Every examined entry counts, preloaded or not. With a limit of 3 and
                            // an access buffer [a,b,c,d], only d, c and b are candidates.
                            counter++;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retries always target the head of failedList, so one bundle that keeps failing
                // uses up the remaining tries before any later entry is attempted.
                if (failedList.size() > 0) {
                    Timer timer = new Timer(1.f);
                    timer.start();
                    int maxTries = 9999;
                    try {
                        // Remote config caps the total retry attempts. A missing or unparsable
                        // value keeps 9999.
                        maxTries = Integer.parseInt(RemoteConfigManager.getString2("max_offline_preload_tries", maxTries + ""));
                    } catch (Exception e) {
                    }
                    while (failedList.size() > 0 && maxTries > 0) {
                        // The loop spins and makes one attempt each time timer.update() returns
                        // true, and each attempt uses one try.
                        if (timer.update()) {
                            maxTries--;
                            String bundleName = failedList.get(0);
                            if (preloadBlocking(bundleName, true))
                                failedList.remove(bundleName);

                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Blocks the caller for up to three preload attempts when the bundle is missing. When it is
     * present, the listener is told at once.
     */
    public static void downloadBundle(String bundleName) {
        try {
            if (!isPreloaded(bundleName)) {
                try {
                    PanelManager.statusPanel.showStatus("Downloading..", bundleName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                preloadWithRetries(bundleName, true);
            } else {
                if (listener != null)
                    listener.onBundleLoaded(bundleName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void touchBundle(String cacheString) {
        touchCacheEntry(cacheString, null);
    }

    /**
     * Passes checksum to updateCacheCounter as its reference name: when non-null, the bundle takes
     * that entry's counter value and the global counter is not advanced.
     */
    public static void touchCacheEntry(final String cacheString, String checksum) {
        // Paths under the extracted root, and paths that match no prefix, give null and touch
        // nothing.
        String bundleName = toBundleName(cacheString);
        if (bundleName == null)
            return;

        String oldVal = updateCacheCounter(bundleName, checksum);
        // The updated string goes to evictStaleBundles, which persists it after dropping stale
        // entries.
        evictStaleBundles(cacheAgeLimit, bundleName, oldVal);
    }

    /**
     * Underscores in the name become directory separators, e.g. "world_forest" becomes
     * "assets_bundles_extracted/world/forest", except that "Scene/" is restored to "Scene_" (as in
     * ensureBundleLoaded). Deletion is tried at most 3 times.
     */
    public static void deleteExtractedBundle(final String bundleNameExtLess) {
        try {
            long startDeletion = System.currentTimeMillis();
            FileHandle f = Gdx.files.local("assets_bundles_extracted/" + bundleNameExtLess.replace("_", "/").replace("Scene/", "Scene_"));

            int counter = 0;
            // Tries deleteDirectory at most three times, with a short pause before each try, and
            // stops as soon as the folder is gone.
            while (f.exists() && counter < 3) {
                counter++;
                PlatformService.sleep(5);
                if (Debug.enabled) System.out.println("[ABM-E] Deleting: " + bundleNameExtLess);
                f.deleteDirectory();
            }

            long endDeletion = System.currentTimeMillis();

            if (Debug.enabled) System.out.println("[ABM-E] Deletion: Took " + (endDeletion - startDeletion) + " For Bundle " + bundleNameExtLess);

            try {
                // Keeps the record only when it equals the default checksum, because such a bundle
                // is still served from internal assets without its extracted copy. If the lookup
                // throws, the record is removed.
                if (!preloadedBundles.get(bundleNameExtLess).equals(defaultChecksums.get(bundleNameExtLess)))
                    preloadedBundles.remove(bundleNameExtLess);

            } catch (Exception e) {
                preloadedBundles.remove(bundleNameExtLess);
            }

            // Persisting the records and adding to the delete buffer happen on the render thread.
            // scheduleDeletion adds only names found in bundleNames.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    saveChecksums();
                    scheduleDeletion(bundleNameExtLess);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * oldVal holds "name|counter" entries separated by commas. With counter 25 and limit 10,
     * "forest|12" is deleted because 12 < 15, unless bundleNameExtLess depends on forest, while
     * "lake|20" stays.
     */
    public static void evictStaleBundles(final int cacheAgeLimit, final String bundleNameExtLess, String oldVal) {
        try {
            if (!oldVal.equals("")) {
                String[] cacheObjects = oldVal.split(",");
                for (int i = 0; i < cacheObjects.length; i++) {
                    // A malformed entry without "|" throws here. The catch below then abandons the
                    // whole pass, so nothing is saved.
                    if (Integer.parseInt(cacheObjects[i].split("\\|")[1]) < getCacheCounter() - cacheAgeLimit && !hasDependency(bundleNameExtLess, cacheObjects[i].split("\\|")[0])) {
                        deleteExtractedBundle(cacheObjects[i].split("\\|")[0]);
                        cacheObjects[i] = null;
                    }
                }

                oldVal = "";
                // A comma follows each kept entry that is not at the last index. Dropping the
                // final entry leaves a trailing comma, which String.split ignores on the next
                // read.
                for (int i = 0; i < cacheObjects.length; i++) {
                    if (cacheObjects[i] != null) {
                        oldVal += cacheObjects[i];
                        if (cacheObjects.length - 1 != i)
                            oldVal += ",";
                    }
                }

                if (Debug.enabled) System.out.println("[ABM-E] Savimg1:: " + oldVal);
                // Persisted only when oldVal was non-empty, so an empty input leaves the stored
                // string as it was.
                ExtensionGDX.saveString("bundle_cache_counter", oldVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses before every delete attempt, including the first, and gives up after ten attempts if
     * the file still exists.
     */
    public static void deleteFileAsync(final FileHandle f) {
        cleanupExecutor.submit(new Runnable() {
            @Override
            public void run() {

                int counter = 0;
                while (f.exists() && counter < 10) {
                    counter++;
                    PlatformService.sleep(3000);
                    f.delete();
                }
                if (Debug.enabled) System.out.println("[ABM-E] MAX TRIES = " + counter + " " + f.file().getPath());
            }
        });
    }

    /**
     * A submission rejected by the executor, for example after loadState shut it down, is
     * swallowed and nothing is deleted.
     */
    public static void deleteBundleAsync(final String cacheName) {
        try {
            extractExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    deleteExtractedBundle(cacheName);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Both names are normalised to ".zip". With prefixes [a, b, c], "a.zip" maps to
     * ["b.zip","c.zip"], so hasDependency("a","c") is true but hasDependency("c","a") is false.
     */
    public static boolean hasDependency(String bundleNameExtLess, String assetInSharedOrBundle) {
        try {
            if (!bundleNameExtLess.endsWith(".zip"))
                bundleNameExtLess += ".zip";

            if (!assetInSharedOrBundle.endsWith(".zip"))
                assetInSharedOrBundle += ".zip";

            // A null map throws into the catch, which reports no dependency.
            String[] threshold = (String[]) bundleDependencies.get(bundleNameExtLess);
            if (threshold != null) {
                for (int i = 0; i < threshold.length; i++) {
                    if (threshold[i].equals(assetInSharedOrBundle))
                        return true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Runs preloads strictly one after another. The task is queued on the render thread and
     * started at once only if the queue was empty, otherwise the finishing task ahead of it starts
     * it.
     */
    public static void queueAfterLoad(String bundleNameExtLess) {
        final String bundle = bundleNameExtLess;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final Runnable newTask = new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (!isPreloaded(bundle))
                                preloadBlocking(bundle, true);

                            // Inside the anonymous class, this is the queued task itself. It is
                            // captured so the posted runnable removes exactly this entry before
                            // starting the next head.
                            final Runnable self = this;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    pendingTasks.remove(self);
                                    if (pendingTasks.size() > 0) {
                                        // Removal and start happen in the same render-thread
                                        // runnable, so the new head is started exactly once.
                                        new Thread(pendingTasks.get(0)).start();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                if (pendingTasks.size() == 0) {
                    pendingTasks.add(newTask);

                    new Thread(newTask).start();
                } else
                    pendingTasks.add(newTask);

            }
        });
    }

    /**
     * Normalises separators and trims leading and trailing '/', then returns the first prefix
     * match among the shared, bundle and extra prefixes. Prefix "world/forest" maps
     * "world/forest/tree.png" to "world_forest" but not "world/forestry/a.png".
     */
    public static String toBundleName(String assetPath) {
        assetPath = assetPath.replace('\\', '/');

        if (assetPath.startsWith("/"))
            assetPath = assetPath.substring(1, assetPath.length());


        if (assetPath.endsWith("/"))
            assetPath = assetPath.substring(0, assetPath.length() - 1);


        // Paths already under the extracted root give null, so resolved extracted files are not
        // mapped again.
        if (assetPath.contains("assets_bundles_extracted"))
            return null;

        // a prefix only matches when it ends the path or is followed by a space or '/'

        for (int i = 0; i < sharedPathPrefixes.length; i++) {
            // The prefix may occur anywhere in the path, but only its first occurrence is checked
            // against the boundary rule.
            if (assetPath.contains(sharedPathPrefixes[i])) {
                int end = assetPath.indexOf(sharedPathPrefixes[i]) + sharedPathPrefixes[i].length();
                if (end == assetPath.length() || assetPath.charAt(end) == ' ' || assetPath.charAt(end) == '/') {
                    if (sharedPathPrefixes[i].endsWith("/")) {
                        // For a prefix ending in '/', the bundle name is the prefix plus the
                        // path's last segment, with every '/' replaced by '_'.
                        String bundleName = (sharedPathPrefixes[i] + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");

                        return bundleName;
                    }

                    return sharedPathPrefixes[i].replace("/", "_");
                }
            }
        }

        for (int i = 0; i < bundlePathPrefixes.length; i++) {
            if (assetPath.contains(bundlePathPrefixes[i])) {
                int end = assetPath.indexOf(bundlePathPrefixes[i]) + bundlePathPrefixes[i].length();
                if (end == assetPath.length() || assetPath.charAt(end) == ' ' || assetPath.charAt(end) == '/') {
                    if (bundlePathPrefixes[i].endsWith("/")) {
                        String bundleName = (bundlePathPrefixes[i] + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        return bundleName;
                    }

                    return bundlePathPrefixes[i].replace("/", "_");
                }
            }
        }

        for (int i = 0; i < extraPrefixes.size(); i++) {
            String prefix = extraPrefixes.get(i);
            if (assetPath.contains(prefix)) {
                int end = assetPath.indexOf(prefix) + prefix.length();
                if (end == assetPath.length() || assetPath.charAt(end) == ' ' || assetPath.charAt(end) == '/') {
                    if (prefix.endsWith("/")) {
                        String bundleName = (prefix + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        return bundleName;
                    }

                    return prefix.replace("/", "_");
                }
            }
        }

        return null;
    }

    public static long getCacheCounter() {
        return cacheCounter;
    }

    /**
     * Reads the file in 16 KB blocks and returns the lowercase hex MD5. Any failure, such as a
     * missing file, returns an empty string.
     */
    public static String computeMd5(FileHandle f) {
        try {
            byte[] b = new byte[16384];
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream s = f.read();
            int size = -1;

            try {
                while ((size = s.read(b)) > 0) {
                    md.update(b, 0, size);
                }
            } finally {
                s.close();
            }

            byte[] bytes = md.digest();
            // Signum 1 keeps the 128-bit digest positive. toString(16) drops leading zero digits,
            // so a digest whose first byte is 0x0a yields 31 characters and is padded back to 32.
            BigInteger bi = new BigInteger(1, bytes);
            String checksum = bi.toString(16);
            while (checksum.length() < 32)
                checksum = "0" + checksum;

            return checksum;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName() {
        return Utility.getPackageName();
    }

    /**
     * For records a and b it builds "a.zip|b.zip" and the array [a, b]. An empty map gives "" and
     * an empty array.
     */
    public static BundlesMetaData getBundlesMetaData() {
        Object[] names = preloadedBundles.keys();
        String bundleName = "";
        String[] bundleArray = new String[names.length];

        for (int i = 0; i < names.length; i++) {
            if (i != names.length - 1) {
                bundleName = (bundleName + names[i] + ".zip|");

            } else
                bundleName = (bundleName + names[i] + ".zip");

            bundleArray[i] = (String) names[i];
        }

        return new BundlesMetaData(bundleArray, bundleName);
    }

    /**
     * Deactivates every registered downloader, not only the named one, and removes just the named
     * key. stopDownload("") therefore stops all downloads while removing no entry.
     */
    public static void cancelDownload(String bundle) {
        if (AssetsBundleManager.downloaders != null) {

            for (Object key : AssetsBundleManager.downloaders.keys()) {
                FileDownloader downloader = (FileDownloader) AssetsBundleManager.downloaders.get((String) key);
                if (downloader != null) downloader.setActive(false);
            }
            AssetsBundleManager.downloaders.remove(bundle);
        }
    }

    public static void incrementCacheCounter() {
        cacheCounter++;
        ExtensionGDX.saveString("CACHE_COUNTER", "" + cacheCounter);
    }

    /**
     * Rebuilds all state. It clears ready, creates fresh collections and executors, and seeds
     * records from the shipped default list. Persisted records are added only when the extracted
     * folder exists. It then loads the buffers and history, rewrites the records and finally sets
     * initialized.
     */
    public static void loadState() {
        initNetwork();
        ready = false;
        defaultChecksums = new DictionaryKeyValueTyped<>();
        sharedPathPrefixes = ExtensionGDX.clientInterface.getSharedPathPrefixes();
        bundlePathPrefixes = ExtensionGDX.clientInterface.getBundlePathPrefixes();
        bundleNames = ExtensionGDX.clientInterface.getBundleNames();
        extraBundleNames = ExtensionGDX.clientInterface.getExtraBundleNames();

        // Writes back what was loaded, which stores "0" when no counter exists. A non-numeric
        // stored value makes parseInt throw out of loadState.
        ExtensionGDX.saveString("CACHE_COUNTER", "" + ExtensionGDX.loadString("CACHE_COUNTER", "0"));
        cacheCounter = Integer.parseInt(ExtensionGDX.loadString("CACHE_COUNTER", "0"));
        FileDownloader.stopped = false;

        showMenuOnError = true;

        pendingTasks = new ArrayList<>();
        foregroundBundles = new DictionaryKeyValueTyped<>();
        preloadedBundles = new DictionaryKeyValueTypedConcurrent<>();
        preloadingBundles = new DictionaryKeyValueTypedConcurrent<>();
        downloaders = new DictionaryKeyValueTyped<>();
        bundleDependencies = new DictionaryKeyValueTyped<>();
        preloadHistory = new ArrayList<>();
        try {
            // shutdownNow interrupts the running task and drops queued ones, so deletions and
            // dependency preloads queued before a reload are abandoned.
            if (extractExecutor != null && !extractExecutor.isShutdown())
                extractExecutor.shutdownNow();

        } catch (Exception e) {
            e.printStackTrace();
        }

        extractExecutor = Executors.newSingleThreadExecutor();

        if (deleteExecutor != null) {
            try {
                deleteExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        deleteExecutor = Executors.newSingleThreadExecutor();

        if (cleanupExecutor != null)
            cleanupExecutor.shutdownNow();

        cleanupExecutor = Executors.newSingleThreadExecutor();

        if (bundlePathPrefixes != null && bundlePathPrefixes.length > 0) {
            DictionaryKeyValueTyped<String, String> bundleMetaData = LoadResources.loadDictionary("default_assets_bundles_list.txt");
            Object[] names = (Object[]) bundleMetaData.keys();

            for (int i = 0; i < names.length; i++) {
                String keyPair = (String) names[i];
                // isInitialized is already true because preloadedBundles was just assigned, so
                // this call does not re-enter loadState.
                if (!isPreloaded(keyPair)) {
                    defaultChecksums.put(keyPair, bundleMetaData.get(keyPair));
                    preloadedBundles.put(keyPair, bundleMetaData.get(keyPair));
                }
            }
        }

        String s = ExtensionGDX.loadString(preloadedBundlesKey, null);
        // When local storage has lost the extracted folder, the stored records are ignored and
        // only the defaults remain. Stored records replace default entries of the same name.
        if (s != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] list = GameManagerUtility.split(s, "\\|");
            if (list.length > 0) {

                for (int i = 0; i < list.length; i++) {
                    String[] nameCheckPair = GameManagerUtility.split(list[i], ",");
                    // A stored pair without a comma is skipped, so a bundle name alone never
                    // counts as preloaded.
                    if (1 < nameCheckPair.length) {
                        String checksum = nameCheckPair[1];
                        preloadedBundles.put(nameCheckPair[0], checksum);
                    }
                }
            }
        }

        loadDeleteBuffer();
        loadAccessBuffer();
        loadBackgroundHistory();
        // Rewrites the merged map, so the default entries become part of the persisted records.
        saveCache();
        initialized = true;
    }

    public static void initNetwork() {
        if (netImpl == null) {
            // Created only once. The argument is libGDX's thread pool size for network requests.
            netImpl = new NetJavaImpl(6);
        }
    }

    /**
     * Nulling preloadedBundles makes isInitialized false, so the next lazy caller runs loadState
     * again.
     */
    public static void reset() {
        checksumJson = null;
        preloadedBundles = null;
        ready = false;
        initialized = false;
    }

    public static boolean isInitialized() {
        // Counts as initialized as soon as preloadedBundles exists, which stops the isPreloaded
        // call inside loadState from starting loadState again.
        return initialized || preloadedBundles != null;
    }

    public static boolean isUnzipReady() {
        return unzipReady;
    }

    public static boolean isPreloaded(String bundleNameExtLess) {
        if (!isInitialized())
            loadState();

        return preloadedBundles.containsKey(bundleNameExtLess);
    }

    public static boolean isPreloading(String bundleNameExtLess) {
        if (!isInitialized())
            loadState();

        return preloadingBundles.containsKey(bundleNameExtLess);
    }


    /**
     * Prefixes [a, b/c] plus shared [s] with batch 10 give "a.zip" -> ["b_c.zip","s.zip"],
     * "b_c.zip" -> ["s.zip"] and "s.zip" -> [].
     */
    public static void buildDependencyMap(String skip) {
        String bundles[] = new String[sharedPathPrefixes.length + bundlePathPrefixes.length];

        java.util.ArrayList<String> bpl = new java.util.ArrayList<>();
        bpl.addAll(Arrays.asList(bundlePathPrefixes));
        bpl.addAll(Arrays.asList(sharedPathPrefixes));

        bundles = bpl.toArray(bundles);
        // each bundle depends on the next preloadBatchSize bundles in the list
        for (int i = 0; i < bundles.length; i++) {
            String bundle = bundles[i].replace("/", "_");
            // The array holds min(preloadBatchSize, bundles left after i), so the last bundle gets
            // an empty array.
            String temp[] = new String[preloadBatchSize > bundles.length - i - 1 ? bundles.length - i - 1 : preloadBatchSize];
            for (int k = 1; k <= preloadBatchSize; k++) {
                if (i + k >= bundles.length) break;

                try {
                    temp[k - 1] = bundles[i + k].replace("/", "_");
                    temp[k - 1] = (temp[k - 1] + ".zip").intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Bundles whose name contains skip are neither added nor overwritten. Their existing
            // entries stay as they were.
            if (skip == null || !bundle.contains(skip))
                bundleDependencies.put((bundle + ".zip").intern(), temp);
        }
    }

    /**
     * Runs on the render thread. The bundle leaves the delete buffer, the history absorbs the
     * current records, the new record is stored and saved, and a copy matching the default
     * checksum is deleted.
     */
    public static void onBundleExtracted(final String bundleNameExtLess, final String checksum) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                queueDeletion(bundleNameExtLess);
                // Runs before the new record is put, so this bundle reaches the history only on a
                // later persist, unless it was already recorded.
                persistHistory();

                preloadedBundles.put(bundleNameExtLess, checksum);
                try {
                    // When the extracted checksum equals the shipped default, the internal assets
                    // already serve the bundle and the extracted folder is removed on
                    // extractExecutor.
                    if (getDefaultChecksums().containsKey(bundleNameExtLess)) {
                        if (checksum.equals(getDefaultChecksums().get(bundleNameExtLess)))
                            getExtractExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    deleteExtractedBundle(bundleNameExtLess);
                                }
                            });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveCacheState();
            }
        });
    }

    public static DictionaryKeyValueTyped getDefaultChecksums() {
        return defaultChecksums;
    }

    /**
     * Moves the bundle to the end of the access buffer and persists it. For example, [a,b,c] with
     * a accessed becomes "b,c,a". Repeated access to the same bundle skips the write.
     */
    public static void setLastAccessed(String bundleNameExtLess) {
        if (!bundleNameExtLess.equals(lastAccessed)) {
            accessBuffer.remove(bundleNameExtLess);
            accessBuffer.add(bundleNameExtLess);
            ExtensionGDX.saveString("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        }
        lastAccessed = bundleNameExtLess;
    }

    public static void persistHistory() {
        persistBackgroundHistory();
    }

    public static void notifyListener(String bundleNameExtLess) {
        if (listener != null)
            listener.onBundleLoaded(bundleNameExtLess);

    }

    public static DictionaryKeyValueTyped getDownloaders() {
        return downloaders;
    }

    /**
     * Returns true only if the bundle is already preloaded or was just unzipped from an internal
     * or local zip. A started or even finished download returns false, and the caller learns of
     * success on its next isPreloaded check.
     */
    public static boolean preloadBundle(String bundleNameExtLess, final boolean priority, boolean async) {
        if (!isInitialized())
            loadState();

        // "world/forest.zip" gives originalName "world/forest", used for zip paths, and the key
        // "world_forest".
        bundleNameExtLess = bundleNameExtLess.replace(".zip", "");

        String originalName = bundleNameExtLess;
        bundleNameExtLess = bundleNameExtLess.replace("/", "_");
        final String bundleNameExtLess1 = bundleNameExtLess;

        try {
            if (isPreloaded(bundleNameExtLess)) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleNameExtLess);
                return true;
            }

            // A download is already running for this bundle. A foreground request moves it out of
            // the background and records the key, so the finished download still switches the
            // view.
            synchronized (AssetsBundleManager.class) {
                if (preloadingBundles.containsKey(bundleNameExtLess)) {
                    if (priority == false) {
                        foregroundBundles.put(bundleNameExtLess, bundleNameExtLess);
                        FileDownloader d = downloaders.get(bundleNameExtLess);
                        if (d != null) d.setInBackground(bundleNameExtLess, false);

                        if (Debug.enabled) System.out.println("[ABM-E] Preloading on foregroud:" + bundleNameExtLess);
                    }

                    if (Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleNameExtLess);

                    return false;
                }

                if (Debug.enabled) System.out.println("[ABM-E] Preloading Asset bundle:" + bundleNameExtLess);

                preloadingBundles.put(bundleNameExtLess, "");
            }

            // The internal zip is tried first. If its unzip fails, the bundle stays marked as
            // preloading while the local zip and the download are tried.
            FileHandle f = Gdx.files.internal("assets_bundles/" + originalName + ".zip");
            if (f.exists()) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle found in internal storage: " + originalName);

                if (!isPreloaded(bundleNameExtLess)) {
                    if (unzipTo(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        // Zips found on the device pass an empty checksum, so the record differs
                        // from any non-empty default and resolveBundleFile prefers the extracted
                        // copy.
                        onBundleExtracted(bundleNameExtLess, "");
                        notifyListener(bundleNameExtLess);

                        preloadingBundles.remove(bundleNameExtLess);


                        return true;
                    } else {
                        if (Debug.enabled) System.out.println("[ABM-E] Asset bundle unzip failed: " + originalName);
                    }
                }
            }

            f = Gdx.files.local("assets_bundles/" + originalName + ".zip");

            if (f.exists()) {
                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle found in local storage: " + originalName);
                if (!isPreloaded(bundleNameExtLess)) {
                    if (unzipTo(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {

                        onBundleExtracted(bundleNameExtLess, "");
                        notifyListener(bundleNameExtLess);
                        // Only the local zip is deleted after extraction, because internal assets
                        // are read-only.
                        f.delete();

                        preloadingBundles.remove(bundleNameExtLess);
                        return true;
                    }
                }
                if (Debug.enabled) System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + originalName);
                // A local zip that fails to extract is deleted, so the next attempt downloads a
                // fresh copy.
                f.delete();
            }

            final String finalName = originalName;
            // The async thread notifies the listener and clears the preloading mark once
            // downloadAndExtract returns, whatever the outcome.
            if (async) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundleAsync(finalName, bundleNameExtLess1, priority);
                        notifyBundleReady(bundleNameExtLess1);
                        getPreloadingBundles().remove(bundleNameExtLess1);
                    }
                }).start();
            } else
                downloadAndExtract(originalName, bundleNameExtLess, priority);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean setShowMenuOnError(boolean showMenuOnError) {
        AssetsBundleManager.showMenuOnError = showMenuOnError;
        return showMenuOnError;
    }

    /**
     * Counter 7 with "a|3,b|6": touching c appends "c|7" and advances to 8. Touching b keeps 6,
     * which equals 7-1, and doesn't advance. Touching a rewrites it to "a|7". With threshold "a",
     * touching d appends "d|3".
     */
    public static String updateCacheCounter(final String bundleNameExtLess, String threshold) {
        String oldVal = ExtensionGDX.loadString("bundle_cache_counter", "");
        String cacheObjects[] = oldVal.split(",");
        long cacheCounterThresh = getCacheCounter();

        // with a reference bundle, take over its counter value
        if (threshold != null) {
            for (int i = 0; i < cacheObjects.length; i++) {
                if (threshold.equals(cacheObjects[i].split("\\|")[0])) {
                    cacheCounterThresh = Integer.parseInt(cacheObjects[i].split("\\|")[1]);
                    break;
                }
            }
        }

        boolean found = false, changed = true;
        for (int i = 0; i < cacheObjects.length; i++) {
            // With a threshold, the loop keeps going, so every duplicate entry for the bundle gets
            // the reference value. Without one it stops at the first match.
            if (cacheObjects[i].split("\\|")[0].equals(bundleNameExtLess)) {
                found = true;
                if (threshold == null) {
                    if (Integer.parseInt(cacheObjects[i].split("\\|")[1]) != getCacheCounter() - 1) {
                        cacheObjects[i] = bundleNameExtLess + "|" + getCacheCounter();
                    } else {
                        changed = false;
                    }
                    break;
                }
                cacheObjects[i] = bundleNameExtLess + "|" + cacheCounterThresh;
            }
        }

        String newVal = "";
        for (int j = 0; j < cacheObjects.length; j++) {
            newVal += cacheObjects[j];

            if (j != cacheObjects.length - 1)
                newVal += ",";

        }

        if (!found) {
            // An empty stored string splits into one empty element, so without this check a
            // leading comma would be added. "" plus c at counter 7 gives "c|7".
            if (!oldVal.equals("")) {
                newVal += ",";
            }
            if (threshold != null)
                newVal += bundleNameExtLess + "|" + cacheCounterThresh;
            else
                newVal += bundleNameExtLess + "|" + getCacheCounter();

        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns the new string without saving it. The caller is responsible for persisting it,
        // as evictStaleBundles does.
        if (changed && threshold == null) incrementCacheCounter();

        return newVal;
    }

    /**
     * Makes up to three rounds, pausing between them. Each round with a network asks the server
     * for url, checksum and filesize, downloads to local "assets_bundles", verifies the MD5 and
     * unzips. A false priority marks a foreground request, whose failures are reported to the
     * user.
     */
    public static void downloadAndExtract(final String bundleNameExtLess, final String bundleNameExtLessFinal, final boolean priority) {
        boolean extracted = false;
        boolean unzipFailed = false;
        String error = "";
        FileHandle f = null;

        final String bundle = bundleNameExtLessFinal;
        final String bundleName = bundleNameExtLess;

        try {
            int counter = 3;
            while (counter > 0) {
                error = "";
                if (PlatformService.isNetworkAvailable() || Utility.isInternetConnected()) {
                    String params = "&packageName=" + getPackageName();

                    // Without the platform network check, the parameters are replaced entirely by
                    // the backend request parameters. The bundle name is appended in both cases.
                    if (!PlatformService.isNetworkAvailable())
                        params = Utility.toUrlParameters(Utility.getBackendRequestParams(true));
                    else {
                        params += "&appVersion=" + Utility.getAppVersionName();

                        HashMap<String, String> extraParams = ExtensionGDX.clientInterface.getExtraRequestParams();

                        if (extraParams != null) {
                            for (Map.Entry<String, String> entry : extraParams.entrySet())
                                params += "&" + entry.getKey() + "=" + entry.getValue();

                        }
                    }

                    params += "&bundleName=" + bundleName + ".zip";

                    String url = ExtensionConstants.getServerUrl() + "/RemoteAssets/getAssetBundle.php";

                    int timeOutServer = AppInitializeConfig.getInstance().getAssetBundleManagerTimeOut();
                    if (Debug.enabled) System.out.println("[ABM-E] " + bundleName + " :: Contacting Server: " + url);

                    if (Debug.enabled) System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeOutServer + "ms");
                    long time = PlatformService.currentTimeMillis();
                    PlatformService platformService = new PlatformService();
                    final String serverResponse = platformService.getServerResponse(url, params, timeOutServer);
                    if (Debug.enabled) System.out.println("[ABM-E] " + bundleName + " server Response timeTaken: " + (PlatformService.currentTimeMillis() - time));

                    if (serverResponse != null) {
                        if (Debug.enabled) System.out.println("[ABM-E] " + "RESPONSE: " + serverResponse);

                        JsonReader r = new JsonReader();

                        JsonValue json = r.parse(serverResponse);
                        String assetbundleUrl = json.getString("url");
                        final String checksum = json.getString("checksum");
                        FileDownloader downloader = null;
                        long size = json.getLong("filesize");
                        downloader = new FileDownloader(1);

                        // Foreground downloads get downloader priority 3 and background downloads
                        // keep the downloader default.
                        if (priority == false) downloader.priority = 3;

                        downloaders.put(bundle, downloader);
                        downloader.downloadFile(bundleName, assetbundleUrl, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), size, priority);
                        f = Gdx.files.local("assets_bundles/" + bundleName + ".zip");

                        boolean checksumMatches = false;
                        try {
                            checksumMatches = computeMd5(f).equals(checksum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                        }

                        // A mismatch, including a missing file that yields an empty MD5, deletes
                        // the zip and spends this round.
                        if (!checksumMatches) {
                            if (Debug.enabled) System.out.println("[ABM-E] Incorrect bundle checksum: " + computeMd5(f) + " :" + bundleName);

                            deleteFileAsync(f);
                        } else if (f.exists()) {
                            if (Debug.enabled) System.out.println("[ABM-E] " + "Asset bundle found in remote storage: " + bundleName);

                            if (unzipTo(f, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                onBundleExtracted(bundle, checksum);
                                notifyListener(bundle);
                                deleteFileAsync(f);

                                preloadingBundles.remove(bundle);

                                if (gameViewIds.get(bundle) != null) {
                                    final int viewId = gameViewIds.get(bundle);

                                    // The view switches only for a foreground request, or for a
                                    // background one that a later foreground request promoted
                                    // through foregroundBundles.
                                    if (viewId != -1 && (!priority || foregroundBundles.containsKey(bundle))) {
                                        if (Debug.enabled) System.out.println("[ABM-E] Setting gameView:" + viewId);

                                        ExtensionGDX.clientInterface.prepareGameViewChange();

                                        // On the render thread, the view registered for this
                                        // bundle is deallocated, every downloader is stopped, and
                                        // the new view is set even if cleanup throws.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameViewInterface gvi = gameViews.get(bundle);
                                                try {
                                                    if (gvi != null) gvi.deallocate();
                                                    gameViews.remove(bundle);
                                                    stopDownload("");
                                                    downloaders.remove(bundle);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ExtensionGDX.clientInterface.setGameView(viewId);
                                            }
                                        });
                                    }
                                    extracted = true;
                                    break;
                                }
                                // A successful extraction with no registered view id still counts
                                // as extracted. No view is switched and no failure is reported.
                                extracted = true;
                                break;
                            }
                            unzipFailed = true;
                            break;
                        }
                    }

                    // The last round with a network but no extraction reports code 2 with the raw
                    // response. The other codes are 1 for a failed unzip, 3 for no internet and 4
                    // for a foreground request that ended empty.
                    if (counter <= 1) {
                        if (Debug.enabled) System.out.println("[ABM-E] Max tries over..but internet is connected" + bundleNameExtLessFinal + " is On bg " + priority);

                        if (!priority) reportDownloadFailure(bundle, 2, "serverResponse_" + serverResponse);

                        error = "triesOver";
                        break;
                    }
                } else if (counter <= 1) {
                    if (Debug.enabled) System.out.println("[ABM-E] Max tries over..no internet" + bundleNameExtLessFinal + " is On bg " + priority + " TID " + Thread.currentThread().getId());

                    if (!priority) reportDownloadFailure(bundle, 3, "");

                    error = "noInternet";
                    break;
                }

                if (Debug.enabled) System.out.println("[ABM-E] Current Try " + counter + " over.." + bundleNameExtLessFinal + " is On bg " + priority + " TID " + Thread.currentThread().getId());

                counter--;
                PlatformService.sleep(3000);
            }
        } catch (Exception e) {
            error = "exception";
            e.printStackTrace();
        }

        if (extracted) {
            try {
                // Clears the foreground claim and view id, so a later load of this bundle doesn't
                // switch views because of this request.
                foregroundBundles.remove(bundle);
                gameViewIds.remove(bundle);
                error = "unzipSuccess";
            } catch (Exception e) {
                e.printStackTrace();
                error = "exception";
            }
        } else if (unzipFailed) {
            try {
                deleteFileAsync(f);
                preloadingBundles.remove(bundle);

                if (Debug.enabled) System.out.println("[ABM-E] unzip failed.." + bundleNameExtLessFinal + " is On bg " + priority);

                if (!priority) reportDownloadFailure(bundle, 1, "");

                downloaders.remove(bundle);
                error = "unzipFailed";
            } catch (Exception e) {
                e.printStackTrace();
                error = "exception";
            }
        }

        // a foreground request that ended without an extracted or failed unzip is reported
        if (foregroundBundles.containsKey(bundleNameExtLessFinal) && !extracted && !unzipFailed) {
            // A foreground request already reported with code 2 or 3 reports again here. The
            // second report shows nothing unless the first one's posted runnable has already reset
            // showMenuOnError.
            downloaders.remove(bundleNameExtLessFinal);

            foregroundBundles.remove(bundleNameExtLessFinal);
            reportDownloadFailure(bundleNameExtLessFinal, 4, error);
        }

        // Runs on every path, so the bundle is never left marked as preloading after this method
        // returns.
        preloadingBundles.remove(bundleNameExtLessFinal);
    }

    public static ArrayList<String> getDeleteBuffer() {
        return deleteBuffer;
    }

    /**
     * Calls preloadBundle synchronously up to three times and pauses between calls but not after
     * the last. A download that succeeds on the first call is reported as true by the second call.
     */
    public static boolean preloadWithRetries(String bundleNameExtLess, boolean priority) {
        if (!isPreloaded(bundleNameExtLess)) {
            int counter = 3;

            while (counter > 0) {
                boolean state = preloadBundle(bundleNameExtLess, priority, false);

                if (state) return true;

                counter--;
                if (counter > 0)
                    PlatformService.sleep(3000);

            }
            if (Debug.enabled && Debug.enabled)
                System.out.println("[ABM-E] Assets bundle preloading failed: " + bundleNameExtLess + " TID " + Thread.currentThread().getId());
        }
        return false;
    }


    /**
     * Preloads the bundle's dependencies synchronously in the background, skipping all of them
     * while the bundle itself is still preloading.
     */
    public static void preloadDependenciesOf(String bundle) {
        String dependencies[] = (String[]) bundleDependencies.get(bundle + ".zip");

        if (dependencies != null) {
            for (String d : dependencies) {
                // Dependency names carry ".zip", so this check is false for them. preloadBundle
                // strips the suffix and returns early for bundles that are already present.
                if (!isPreloaded(d)) {
                    if (!isPreloading(bundle)) {
                        Debug.log("[ABM-E]  Is Preloaded " + isPreloaded(bundle) + " Is Preloading" + isPreloading(bundle));
                        preloadIfNeeded(d, true, false);
                    }
                }
            }
        }
    }

    public static ArrayList<String> getAccessBuffer() {
        return accessBuffer;
    }

    public static void preloadIfNeeded(String bundleNameExtLess, boolean priority, boolean async) {
        if (!isPreloaded(bundleNameExtLess))
            preloadBundle(bundleNameExtLess, priority, async);

    }

    /**
     * Delegates to addToDeleteBuffer, which takes the bundle out of the delete buffer and persists
     * the list.
     */
    public static void queueDeletion(String bundleNameExtLess) {
        addToDeleteBuffer(bundleNameExtLess);
    }

    /**
     * Parses the comma-separated "access_buffer" and keeps the first occurrence of each name.
     */
    public static void loadAccessBuffer() {
        try {
            accessBuffer = new ArrayList<>();

            String s = ExtensionGDX.loadString("access_buffer", "");

            if (s != null) {
                String[] would = s.replace(" ", "").split(",");

                for (int i = 0; i < would.length; i++) {
                    if (!accessBuffer.contains(would[i]))
                        accessBuffer.add(would[i]);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ExecutorService getExtractExecutor() {
        return extractExecutor;
    }

    /**
     * Same parsing as loadAccessBuffer, applied to "delete_buffer".
     */
    public static void loadDeleteBuffer() {
        try {
            deleteBuffer = new ArrayList<>();

            String s = ExtensionGDX.loadString("delete_buffer", "");

            if (s != null) {
                String[] would = s.replace(" ", "").split(",");

                for (int i = 0; i < would.length; i++) {
                    if (!deleteBuffer.contains(would[i])) deleteBuffer.add(would[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCacheState() {
        saveCache();
    }

    /**
     * Appends to the existing preloadHistory, which loadState creates beforehand. addToHistory
     * drops names not in bundleNames.
     */
    public static void loadBackgroundHistory() {
        try {
            String s = ExtensionGDX.loadString(backgroundHistoryKey, "");

            if (s != null) {
                String[] would = s.replace(" ", "").split(",");
                for (int i = 0; i < would.length; i++) addToHistory(would[i]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean preloadBlocking(final String bundleNameExtLess, final boolean priority) {
        return preloadWithRetries(bundleNameExtLess, priority);
    }

    /**
     * Removes the name and persists the list. For example, [a, b] becomes "b". The "[", "]" and
     * space stripping of toString also strips those characters from names.
     */
    public static void addToDeleteBuffer(String bundleName) {
        try {
            deleteBuffer.remove(bundleName);
            ExtensionGDX.saveString("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleDeletion(final String bundle) {
        markForDeletion(bundle);
    }

    /**
     * Writes "name,checksum" pairs joined by "|", pairing keys and values by index. For example,
     * {a:"x", b:""} becomes "a,x|b,". An empty map stores "".
     */
    public static void removeAndSave(final String bundleName) {
        preloadedBundles.remove(bundleName);
        Object[] bundleKeys = preloadedBundles.keys();
        Object[] bundleCheckSums = preloadedBundles.values();

        String savedCheckSums = "";

        for (int i = 0; i < bundleKeys.length; i++) {
            String temp = "";

            if (i < bundleCheckSums.length) temp = bundleCheckSums[i].toString();

            savedCheckSums += bundleKeys[i] + "," + temp + "|";
        }

        if (savedCheckSums.length() == 0)
            ExtensionGDX.saveString(preloadedBundlesKey, "");
        else
            ExtensionGDX.saveString(preloadedBundlesKey, savedCheckSums.substring(0, savedCheckSums.length() - 1));
    }

    public static void preloadDependencies(String bundle) {
        preloadDependenciesOf(bundle);
    }

    /**
     * Same format as removeAndSave, without removing a record first.
     */
    public static void saveCache() {
        Object[] bundleKeys = preloadedBundles.keys();
        Object[] bundleCheckSums = preloadedBundles.values();

        String savedCheckSums = "";

        for (int i = 0; i < bundleKeys.length; i++) {
            String temp = "";

            if (i < bundleCheckSums.length) temp = bundleCheckSums[i].toString();

            savedCheckSums += bundleKeys[i] + "," + temp + "|";
        }

        if (savedCheckSums.length() == 0)
            ExtensionGDX.saveString(preloadedBundlesKey, "");
        else
            ExtensionGDX.saveString(preloadedBundlesKey, savedCheckSums.substring(0, savedCheckSums.length() - 1));
    }

    public static void downloadBundleAsync(String bundleNameExtLess, final String bundleNameExtLessFinal, boolean priority) {
        downloadAndExtract(bundleNameExtLess, bundleNameExtLessFinal, priority);
    }


    public static void notifyBundleReady(final String bundleNameExtLess) {
        notifyListener(bundleNameExtLess);
    }

    /**
     * Adds each recorded bundle that appears in bundleNames to the history and persists it as a
     * comma list.
     */
    public static void persistBackgroundHistory() {
        Object[] justPreloadedBundles = preloadedBundles.keys();
        for (int i = 0; i < justPreloadedBundles.length; i++) {
            addToHistory((String) justPreloadedBundles[i]);
        }
        ExtensionGDX.saveString(backgroundHistoryKey, preloadHistory.toString().replace("[", "").replace("]", "").replace(" ", ""));
    }

    public static DictionaryKeyValueTyped getPreloadingBundles() {
        return preloadingBundles;
    }

    /**
     * Same "name,checksum|name,checksum" format as saveCache, but looks up each checksum by key.
     */
    public static void saveChecksums() {
        Object[] bundleNames = preloadedBundles.keys();
        String checksumBundle = "";

        for (int i = 0; i < bundleNames.length; i++) {
            String bundleName = (String) bundleNames[i];
            checksumBundle += bundleName + "," + preloadedBundles.get(bundleName);

            if (i != bundleNames.length - 1)
                checksumBundle += "|";

        }
        ExtensionGDX.saveString(preloadedBundlesKey, checksumBundle);
    }

    public static DictionaryKeyValueTyped getGameViews() {
        return gameViews;
    }

    public static void setPreloadBatchSize(final int preloadBatchSize) {
        AssetsBundleManager.preloadBatchSize = preloadBatchSize;
    }

    public static void stopDownload(String bundleNameExtLess) {
        cancelDownload(bundleNameExtLess);
    }

    /**
     * Writes every file entry under outLoc and returns true once at least one file was written. An
     * archive holding only directories returns false.
     */
    public static boolean unzipTo(final FileHandle in, final String outLoc) {
        boolean didUnzip = false;

        File f = new File(outLoc);
        if (!f.exists()) f.mkdirs();

        byte[] buffer = new byte[1024];

        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            String basePath = f.getCanonicalPath();
            zis = new ZipInputStream(in.read());
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {

                // Backslashes become '/', so archives built with Windows separators create nested
                // folders.
                File newFile = new File(outLoc, ze.getName().replace("\\", "/"));

                String entryPath = newFile.getCanonicalPath();
                // An entry whose canonical path leaves outLoc, such as "../a.txt", stops
                // extraction with false. Files written before it stay on disk.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    zis.close();
                    return false;
                }

                // A directory entry creates itself, and a file entry creates its parent, so
                // archives without explicit directory entries still extract.
                File containingDir = ze.isDirectory() ? newFile : newFile.getParentFile();
                if (!containingDir.isDirectory() && !containingDir.mkdirs())
                    return false;

                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                fos = new FileOutputStream(newFile);

                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }


                fos.close();
                didUnzip = true;
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            in.read().close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
        }

        return didUnzip;
    }

    public static void markForDeletion(String bundle) {
        try {
            // Adds only names listed in bundleNames and not already present, then persists the
            // list.
            if (GameManagerUtility.contains(bundleNames, bundle) && !deleteBuffer.contains(bundle)) {
                deleteBuffer.add(bundle);
                ExtensionGDX.saveString("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON, then on the render thread drops each listed bundle's record when the server
     * checksum differs. For example, a record "abc" with {"forest.zip":{"checksum":"def"}} removes
     * forest, so the next access downloads it again. ready is set at the end.
     */
    public static void applyServerChecksums(final String bundles[], final JSONObject checksums) {
        try {
            if (checksums != null) {
                checksumJson = checksums.toString();
                if (bundles.length > 0) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < bundles.length; i++) {
                                if (preloadedBundles.containsKey(bundles[i])) {
                                    String resCheckSum = "";
                                    try {
                                        resCheckSum = preloadedBundles.get(bundles[i]);
                                        String checkSum = "";

                                        try {
                                            // Accepts either an object with a "checksum" field or
                                            // a plain string under "<name>.zip". If both lookups
                                            // fail, the JSONException is caught below and the
                                            // record is kept.
                                            checkSum = checksums.getJSONObject(bundles[i] + ".zip").getString("checksum");
                                        } catch (Exception e) {
                                            checkSum = checksums.getString(bundles[i] + ".zip");
                                        }

                                        try {
                                            if (getDefaultChecksums().containsKey(bundles[i])) {
                                                // A shipped bundle the server doesn't know keeps its
                                                // record, so it stays served from internal assets.
                                                if (checkSum.toLowerCase().contains("bundle not found")) {
                                                    continue;
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        if (!preloadedBundles.get(bundles[i]).equals(checkSum)) {
                                            preloadedBundles.remove(bundles[i]);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            saveChecksums();
                            persistHistory();
                            ready = true;
                        }
                    });
                } else ready = true;
            } else ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas without trimming and grows sharedPathPrefixes one slot per new name. For
     * example, ["a"] with "a,b" becomes ["a","b"].
     */
    public static void addPathPrefixes(String bundleNames) {
        String[] list = bundleNames.split(",");
        for (int i = 0; i < list.length; i++) {
            String bundleName = list[i];
            if (!GameManagerUtility.contains(sharedPathPrefixes, bundleName)) {
                sharedPathPrefixes = GameManagerUtility.expandArray(sharedPathPrefixes, 1);
                sharedPathPrefixes[sharedPathPrefixes.length - 1] = bundleName;
            }
        }
    }

    /**
     * The history accepts only names in bundleNames and holds each name once.
     */
    public static void addToHistory(String bundleName) {
        try {
            boolean manife = GameManagerUtility.contains(bundleNames, bundleName);
            if (!preloadHistory.contains(bundleName) && manife) preloadHistory.add(bundleName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotInHistory(String bundleNameExtLess) {
        return !preloadHistory.contains(bundleNameExtLess);
    }


    /**
     * Cancels downloads, then at most once per pending cycle switches to the menu, shows an error
     * dialog and logs a "downloadFailed" event with the reason code, bundle and details. If the
     * menu is already showing, nothing is posted and the flag stays cleared.
     */
    public static void reportDownloadFailure(final String bundleNameExtLess, final int errorCode, final String errorType) {
        cancelDownload(bundleNameExtLess);
        if (showMenuOnError == true) {
            showMenuOnError = false;
            if (Debug.enabled) System.out.println("[ABM-E] Setting gameView:Menu View");
            ExtensionGDX.clientInterface.prepareGameViewChange();
            GameViewInterface currentGameView = ExtensionGDX.clientInterface.getCurrentGameView();
            final int menuViewId = ExtensionGDX.clientInterface.getMenuViewId();

            if (currentGameView == null || currentGameView.getId() != menuViewId) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ExtensionGDX.clientInterface.showMenuView();
                        setShowMenuOnError(true);

                        // Only the error type "exception" gets the generic error dialog. Every
                        // other type shows the connection message.
                        if (errorType.equals("exception"))
                            ExtensionGDX.clientInterface.showDialog("Error", "You seem to have encountered an error, please contact us at support@company.example", true, new DialogBoxButtonInfo("Ok"));
                        else
                            ExtensionGDX.clientInterface.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true, new DialogBoxButtonInfo("Ok"));

                        DictionaryKeyValue event = new DictionaryKeyValue();
                        event.put("reason", errorCode);
                        event.put("bundle", bundleNameExtLess);
                        event.put("details", errorType);
                        AnalyticsManager.logEventDefault("downloadFailed", event, false);
                    }
                });
            }
        }
    }

    /**
     * Returns true when the caller must wait: the bundle is missing and a preload was started, or
     * the file belongs to no bundle and has no internal asset. Returns false when the file can be
     * used now. Dependencies are queued either way.
     */
    public static boolean ensureBundleLoaded(String fileName) {
        if (!isInitialized())
            loadState();

        String name = RemoteAssetManager.getMappedPath(fileName);
        if (name != null) fileName = name;

        final FileHandle local = Gdx.files.internal(fileName);
        final String bundle = toBundleName(fileName);

        // Zip assets skip bundle handling and are judged only by their internal copy.
        if (bundle != null && !ZipUtils.isZipAsset(fileName)) {
            setLastAccessed(bundle);

            // The folder path matches deleteExtractedBundle, so "world_forest" checks
            // "assets_bundles_extracted/world/forest". A vanished folder drops the record unless
            // the record equals the default checksum.
            if (!Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/").replace("Scene/", "Scene_")).exists() && isPreloaded(bundle)) {
                if (defaultChecksums.containsKey(bundle)) {
                    try {
                        if (!preloadedBundles.get(bundle).equals(defaultChecksums.get(bundle)))
                            removeAndSave(bundle);
                    } catch (Exception e) {
                        removeAndSave(bundle);
                    }
                } else removeAndSave(bundle);
            }

            if (!isPreloaded(bundle)) {
                // The pending view id goes to the first missing bundle only, and the loading view
                // is shown while it downloads.
                if (pendingGameViewId != -1) {
                    registerAndPreload(bundle, pendingGameViewId, ExtensionGDX.clientInterface.getCurrentGameView(), true);
                    pendingGameViewId = -1;
                    ExtensionGDX.clientInterface.showLoadingView();
                } else
                    registerAndPreload(bundle, -1, null, true);

                deleteExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        preloadDependencies(bundle);
                    }
                });
                return true;
            }

            deleteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    preloadDependencies(bundle);
                }
            });

            return false;
        }

        // Paths outside all bundles count as ready when an internal asset exists.
        if (local.exists())
            return false;

        if (Debug.enabled) System.out.println("[ABM-E] This file is missing from bundles please add it: " + fileName);
        return true;
    }

    /**
     * The first registration of a view id or view for a key wins. The preload always starts
     * asynchronously with priority false, so it counts as foreground.
     */
    public static void registerAndPreload(String key, int gameViewId, GameViewInterface gameView, boolean priority) {
        if (gameViewId != -1 && !gameViewIds.containsKey(key))
            gameViewIds.put(key, gameViewId);

        if (gameView != null && !gameViews.containsKey(key))
            gameViews.put(key, gameView);

        preloadIfNeeded(key, false, true);
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    /**
     * Pairs the preloaded bundle names with their "a.zip|b.zip" list, as built by
     * getBundlesMetaData.
     */
    public static class BundlesMetaData {
        public String bundleList;
        public String[] bundleNames;

        public BundlesMetaData(String[] bundleNames1, String bundleList1) {
            bundleNames = bundleNames1;
            bundleList = bundleList1;
        }
    }

    /**
     * True when the bundle isn't in the history, which retryFailedPreloads treats as needing a
     * blocking preload.
     */
    public static boolean isAvailable(String bundle) {
        return isNotInHistory(bundle);
    }
}
