/*
 * Static hub that downloads ads per spot from server-supplied waterfalls and later shows them,
 * reporting each step to analytics. init parses the JSON waterfall, maps network names to Ad
 * classes and sets initialized, which download threads poll before they start. A download started
 * by showAd reserves the spot in loadedAds with an empty-string marker. downloadAd then walks the
 * spot's waterfall through downloadWaterfall and downloadWithTimeout until one network fills, and
 * the marker is replaced by the Ad or removed. showAdWithListener applies the interstitial
 * intervals and passes a loaded Ad to showAdNow on the UI thread, which removes it and drives
 * listener, customListener and the executors; reset and createExecutors must run before init,
 * since adImplementations, waterfalls, pendingSpots and the executors start out null.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.chartboost.sdk.Chartboost;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.DynamicPanels.CustomAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Pools built by createExecutors and dropped by shutdownExecutors, and null until
     * createExecutors runs. impressionExecutor carries impression analytics, eventExecutor
     * listener callbacks, downloadExecutor the waiting stage of queued downloads and
     * downloadSingleExecutor the queued downloads themselves, one at a time.
     */
    public static ExecutorService impressionExecutor;
    public static ExecutorService eventExecutor;
    public static ExecutorService downloadExecutor;
    public static ExecutorService downloadSingleExecutor;

    /**
     * Kind of the ad last requested through showAdWithListener; resetAfterShowFailure and
     * resetAfterSkip restart the interstitial timer only for interstitialAd and video.
     */
    public enum AdType {
        interstitialAd,
        video,
        others
    }

    /**
     * showing is set by showAdOnMainThread for non-banner spots and cleared by the reset methods;
     * while it is set, showAdWithListener drops new requests and, with waitWhileShowing, network
     * attempts pause.
     */
    public enum AdStates {
        showing,
        notshowing
    }

    /**
     * Spots whose load failed while offline, collected by cacheAd and replayed by the network
     * callback; init makes it a LinkedBlockingQueue holding at most four spots.
     */
    public static Queue retryQueue;
    public static ConnectivityManager.NetworkCallback networkCallback;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    /**
     * Read from the remote config in init; when false no network callback is registered and
     * cacheAd queues nothing.
     */
    public static boolean retryOnNoInternet;

    /**
     * One-shot listener set per show request; notifyCustomListenerOnShow calls it once and then
     * clears it, while listener stays until replaced.
     */
    public static CustomAdEventListener customListener;
    public static AdManagerEvents listener;
    /**
     * When true, downloadWithTimeout holds every network attempt until adState leaves showing,
     * polling every two seconds.
     */
    public static boolean waitWhileShowing;
    /**
     * Read by registerAdImplementations to include or drop the facebook networks; changing it
     * through setGdprConsent leaves adImplementations as it is until registerAdImplementations
     * runs again.
     */
    public static boolean gdprConsent = true;
    public static boolean initialized = false;
    /**
     * Seconds after ExtensionManager.initStartTime during which interstitial requests are skipped.
     */
    public static int firstAdInterval = 15;
    /**
     * Minimum whole seconds between lastAdShownTime and the next interstitial.
     */
    public static int interstitialInterval = 60;
    /**
     * Milliseconds of the last interstitial or video, set by the reset methods and
     * notifyCustomListenerOnShow; at zero the interval check passes on the first request.
     */
    public static long lastAdShownTime = 0;
    /**
     * Once set, enableInterstitialAds refuses to turn interstitials back on; reset clears it.
     */
    public static boolean adsDisabledForPurchaser = false;
    public static boolean interstitialDisabled;
    /**
     * Maps a spot to an empty String while it downloads and to its Ad once loaded; a missing key
     * means neither. isAdDownloading and isAdLoaded tell the two apart by type, so nothing else
     * may be stored here. showAdNow removes shown ads except banners.
     */
    public static DictionaryKeyValue loadedAds = new DictionaryKeyValue();
    /**
     * Maps an interstitial spot name to its ordered AdServerProperties array; the arrays are
     * shared, so the cache-count and unfilled flags that downloadWaterfall changes carry over
     * between downloads.
     */
    public static DictionaryKeyValue waterfalls;
    /**
     * Maps a network name from the waterfall to the Ad class that instantiateAd creates; only
     * reset creates this map.
     */
    public static DictionaryKeyValue adImplementations;
    /**
     * One waterfall shared by every spot whose name starts with video.
     */
    public static AdServerProperties[] videoAdProperties;
    /**
     * Filled by parseWaterfall with each network name it reads; initUnity checks it.
     */
    public static HashSet requestedNetworks;          //Used for initializing third party SDKs
    public static AdType currentAdType;
    /**
     * Spots waiting for a download to finish, added by showOrQueue and drained by downloadAd.
     */
    public static ArrayList pendingSpots;
    public static AdStates adState;

    /**
     * Event names passed to trackAdClick; the rewarded one selects the rewarded_video ad_type
     * there.
     */
    public static String interstitialClickedEvent = "ri_interstitial_clicked";
    public static String rewardedClickedEvent = "ri_rewarded_clicked";

    /**
     * Unlike disableInterstitialAds it writes nothing to Storage, but it also blocks
     * enableInterstitialAds until reset.
     */
    public static void disableInterstitialForPurchaser() {
        adsDisabledForPurchaser = true;
        interstitialDisabled = true;

        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Starts a download for the spot rather than showing anything; the Ad is kept in loadedAds for
     * a later showAdWithListener. Non-video spots are dropped while interstitials are disabled.
     * Before init the loaded and downloading checks are skipped, because both download paths wait
     * for initialized and check again themselves.
     */
    public static void showAd(final String spot) {
        if (!spot.startsWith("video") && interstitialDisabled) {
            Debug.log(" Interstitial Ads are disabled ");
            return;
        }

        if (initialized) {
            if (isAdLoaded(spot)) {         //If this spot was already downloaded, return
                return;
            }


            if (isAdDownloading(spot)) {    //If this spot is already downloading, return
                return;
            }
        }

        // The remote config picks between one thread per download and the queued path that runs
        // one network load at a time.
        if (!AppInitializeConfig.getInstance().downloadOneAdAtATime) {
            try {
                downloadAdInThread(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //Single threaded download
            try {
                downloadOneAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Ad cacheAdWrapper(String spot, AdServerProperties adServerProperties, Wrapp wrapp) {
        return cacheAd(spot, adServerProperties, wrapp);
    }

    public static Ad createAd(AdServerProperties adServerProperties) {
        return instantiateAd(adServerProperties);
    }

    public static void downloadAdAndStore(String spot) {
        downloadAd(spot);
    }

    public static AdType setAdType(AdType type) {
        return currentAdType = type;
    }

    /**
     * On the UI thread, makes the activity window ignore touches, creates a WebView and loads an
     * empty URL, then logs the elapsed milliseconds as an event name such as
     * WebViewLoadingTime_250ms. A WebView failure is caught, so the not-touchable flag is cleared
     * either way.
     */
    public static void loadEmptyWebView() {

        Utility.runOnUiThreadWithTag("RI_AdManager_loadEmptyWebView", () -> {

            ((Activity) ExtensionManager.activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            long t = System.currentTimeMillis();
            try {
                new WebView((Context) (ExtensionManager.activity)).loadUrl("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            long diff = System.currentTimeMillis() - t;
            Log.d("WebView", "WebView init diff: " + diff);
            EventLogger.logEvent("WebViewLoadingTime_" + diff + "ms");
            ((Activity) ExtensionManager.activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

    public static void logAd(String string) {
        Debug.log("<<AdManager>> " + string);
    }

    public static void showLoadedAdAsync(final String spot) {
        showAdOnMainThread(spot);
    }

    public static CustomAdEventListener setCustomListener(CustomAdEventListener listener) {
        return customListener = listener;
    }

    public static void removeLoadedAd(String spot) {
        loadedAds.remove(spot);
    }

    /**
     * Walks a copy of loadedAds so other threads changing the map do not disturb the key walk.
     * Spots still downloading also hold a key, so they are returned along with loaded ones; the
     * contains check keeps names unique.
     */
    public static ArrayList getLoadedSpots() {

        DictionaryKeyValue temp = new DictionaryKeyValue();

        ArrayList loadedSpots = new ArrayList();

        temp.putAll(loadedAds);

        Object[] spots = temp.keys();

        for (int i = 0; i < spots.length; i++) {
            if (loadedSpots.contains((String) spots[i])) {
                continue;
            }

            loadedSpots.add((String) spots[i]);
        }

        return loadedSpots;
    }

    /**
     * Records a timeout only when the network left both failure fields at NA, so a network's own
     * reason is kept. The code becomes elapsed seconds since t: a load started 30500 ms earlier
     * gives 30.5. Any exception here is ignored so failure tracking continues.
     */
    public static void markTimeout(long t, Ad ad) {
        try {
            long t2 = System.currentTimeMillis();

            if (ad.getFailureReasonCode().equals("NA") && ad.getFailureReasonMessage().equals("NA")) {
                ad.setFailureReasonCode((t2 - t) / 1000f);
                ad.setFailureReasonMessage("timeout");
            }
        } catch (Exception e) {
            ;
        }
    }

    public static void noOp() {
        //No Op Stub
    }

    /**
     * Runs the whole download on a new thread. It polls once a second until init sets initialized,
     * then hands over to downloadAdQueued if the config asks for one download at a time.
     */
    public static void downloadAdInThread(final String spot) {
        new Thread() {
            @Override
            public void run() {
                if (!initialized) {
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while (!initialized) {
                    Utility.sleep(1000);
                }

                if (AppInitializeConfig.getInstance().downloadOneAdAtATime) {
                    downloadAdQueued(spot);
                    return;
                }

                if (isAdLoaded(spot))                //If this spot was already downloaded, return
                {
                    return;
                }

                if (isAdDownloading(spot))            //If this spot is already downloading, return
                {
                    return;
                }

                // The checks are repeated under the class lock because another thread may have
                // reserved the spot in the meantime; putting the marker inside the same block
                // makes check and reserve one step. A video spot sleeps outside the lock while
                // isVideoSlotTaken is true and tries again a second later.
                while (true) {
                    synchronized (AdManager.class) {
                        if (isAdLoaded(spot) || isAdDownloading(spot)) {
                            return;
                        }
                        if (!spot.startsWith("video") || !isVideoSlotTaken()) {
                            getLoadedAds().put(spot, "");
                            break;
                        }
                    }
                    //Making sure that no other video ads are loaded or downloading
                    Utility.sleep(1000);
                }

                // If downloadAd lets an exception escape, the marker is removed so the spot can be
                // requested again; otherwise isAdDownloading would keep reporting it.
                try {
                    downloadAdAndStore(spot);
                } catch (Exception e) {
                    if (getLoadedAds().get(spot) != null) {
                        getLoadedAds().remove(spot);
                    }

                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.reportException("AdManager->downloadAd" + spot, e);
                }
            }
        }.start();
    }

    /**
     * Waiting for init happens on the 3-thread downloadExecutor; a video spot that must wait for
     * the video slot waits on a thread of its own and is then submitted again. The download itself
     * runs on the single-thread executor, so only one network load runs at a time.
     */
    public static void downloadOneAtATime(final String spot) {
        logAd("downloadOneAdAtATime " + spot);
        downloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                logAdManager("downloadAdExecutorService start " + spot);
                if (!initialized) {
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while (!initialized) {
                    Utility.sleep(1000);
                }

                // Reservation happens under the same class lock as in downloadAdInThread, so two
                // tasks for one spot cannot both pass the checks.
                synchronized (AdManager.class) {
                    if (isAdLoaded(spot))                //If this spot was already downloaded, return
                    {
                        return;
                    }

                    if (isAdDownloading(spot))            //If this spot is already downloading, return
                    {
                        return;
                    }

                    if (spot.startsWith("video")) {
                        if (isVideoSlotTaken()) {
                            //Making sure that no other video ads are loaded or downloading, waiting outside the pool
                            new Thread() {
                                @Override
                                public void run() {
                                    while (isVideoSlotTaken()) {
                                        Utility.sleep(1000);
                                    }
                                    try {
                                        // The resubmitted call goes through every check again,
                                        // since the spot may have been requested elsewhere while
                                        // this thread waited.
                                        downloadOneAtATime(spot);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            return;
                        }
                    }

                    getLoadedAds().put(spot, "");
                }

                // Only submission errors reach this catch, such as a shut-down or missing
                // executor; the marker is then removed so the spot is not left marked as
                // downloading.
                try {
                    getDownloadSingleExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            logAdManager("downloadAdSingleThreadExecutorService start " + spot);
                            downloadAdAndStore(spot);
                            logAdManager("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                } catch (Exception e) {
                    if (getLoadedAds().get(spot) != null) {
                        getLoadedAds().remove(spot);
                    }

                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.reportException("AdManager->downloadAd" + spot, e);
                }

                logAdManager("downloadAdExecutorService end " + spot);
            }
        });
    }

    public static void logAdManager(String string) {
        logAd(string);
    }

    /**
     * Fills the new Ad from the waterfall entry, loads it and reports request, fill or failure to
     * analytics. It runs on the thread started by downloadWithTimeout, which may already have
     * given up; wrapper.isTimedOut marks that case so markTimeout labels the failure. Returns the
     * Ad only when loadAd reports success, otherwise null.
     */
    public static Ad cacheAd(String spot, AdServerProperties adServerProperties, Wrapp wrapper) {
        long t1 = System.currentTimeMillis();
        String unitID = adServerProperties.adUnitId;
        try
        {

            Ad ad = wrapper.ad;

            ad.networkName = adServerProperties.name;

            ad.adUnitId = unitID;
            ad.timeout = adServerProperties.timeout;

            Debug.log("Caching " + adServerProperties.name + " ad with spot = " + spot);
            Debug.log("Caching " + adServerProperties.name + " ad with ID = " + unitID);

            // Chartboost loads use the spot with the country appended, so start becomes start__US
            // when country is US; showAdNow appends the same suffix, so the two names agree.
            if (adServerProperties.name.contains("chartboost")) {
                spot = spot + "__" + ExtensionManager.country;
            }

            trackAdRequest(adServerProperties.name, spot, unitID);
            try {
                EventLogger.logEvent("RI_AdManager_cacheAd_" + adServerProperties.name + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean loadStatus = ad.loadAd(spot,unitID);

            if (loadStatus)             //Ad is downloaded
            {
                trackAdFilled(ad, adServerProperties.name, spot, unitID);
                Debug.log("Ad loaded : " + adServerProperties.name + " : " + spot);
                return ad;
            } else
            {
                if (wrapper.isTimedOut) {
                    markTimeout(t1, ad);
                }
                trackAdRequestFailed(ad, adServerProperties.name, spot, unitID);
                Debug.log("Ad caching failed for:" + adServerProperties.name);
                // Only failures while offline are queued, once per spot. add on a full four-slot
                // LinkedBlockingQueue throws IllegalStateException, which the outer catch turns
                // into a null result.
                if (retryOnNoInternet && !Utility.isInternetConnected() && !retryQueue.contains(spot)) {
                    AdManager.retryQueue.add(spot);
                }
                return null;
            }

        } catch (Throwable e1) {
            // Throwable is caught so an SDK error, not only an exception, ends this attempt with
            // null and the waterfall moves on.
            Debug.log("Ad caching failed with exception for:" + adServerProperties.name);
            Debug.logException("adManager->downloadbyName", e1);
            return null;
        }
    }

    /**
     * The same dict goes first to logRiEvent without ad_type, then gains ad_type and goes to
     * logForegroundEvent as AdClick; only a failure of the second call is swallowed.
     */
    public static void trackAdClick(String eventName, float value, String networkName, String spot, String adUnitId) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", networkName);
        dict.put("spot", spot);
        dict.put("adUnitId", adUnitId);
        AnalyticsManager.logRiEvent(eventName, dict, false);
        try {
            if (eventName.equals(rewardedClickedEvent)) {
                dict.put("ad_type", "rewarded_video");
            } else {
                dict.put("ad_type", "interstitial");
            }
            AnalyticsManager.logForegroundEvent("AdClick", dict, false);
        } catch (Exception e) {
        }
    }

    /**
     * The tracking methods send network, spot, unit id and connectivity state; failures add the
     * Ad's reason code and message, fills add its cache time.
     */
    public static void trackAdRequest(String networkName, String spot, String adUnitId) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", networkName);
        dict.put("spot", spot);
        dict.put("adUnitId", adUnitId);
        dict.put("isInternetConnected", Utility.isInternetConnected());
        dict.put("isWiFiConnected", Utility.isWifiConnected());
        AnalyticsManager.logRiEvent("ri_ad_request", dict, false);
    }

    public static void trackAdRequestFailed(Ad ad, String networkName, String spot, String adUnitId) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", networkName);
        dict.put("spot", spot);
        dict.put("isInternetConnected", Utility.isInternetConnected());
        dict.put("isWiFiConnected", Utility.isWifiConnected());
        dict.put("reason_code", ad.getFailureReasonCode());
        dict.put("reason_message", ad.getFailureReasonMessage());
        dict.put("adUnitId", adUnitId);
        AnalyticsManager.logRiEvent("ri_ad_request_failed", dict, false);
    }

    public static void trackAdFilled(Ad ad, String networkName, String spot, String adUnitId) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", networkName);
        dict.put("spot", spot);
        dict.put("isInternetConnected", Utility.isInternetConnected());
        dict.put("isWiFiConnected", Utility.isWifiConnected());
        dict.put("adUnitId", adUnitId);
        dict.put("cacheTimeInSec", ad.getCacheTimeInSec());
        AnalyticsManager.logRiEvent("ri_ad_request_filled", dict, false);
    }

    /**
     * Runs on a download thread after the spot was reserved with the marker. Each waterfall is
     * tried twice: first honouring cache counts, then, only if that returns null, allowing the
     * entries the first pass skipped. The result replaces the marker, or the marker is removed on
     * failure, and the listener hears which.
     */
    public static void downloadAd(final String spot) {
        try {
            Ad ad;

            if (spot.startsWith("video"))   //Video spots use the video waterfall
            {
                // The array is copied entry by entry, but the AdServerProperties objects stay the
                // same, so their counters and flags still carry over.
                int size = videoAdProperties.length;
                AdServerProperties[] properties = new AdServerProperties[size];
                for (int i2 = 0; i2 < size; i2++) {
                    properties[i2] = videoAdProperties[i2];
                }
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                ad = downloadWaterfall(spot, properties, true);                //First try with cache count
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (ad == null) {                                                                   //try without cache count
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = downloadWaterfall(spot, properties, false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            } else {
                //The spot is not video
                DictionaryKeyValue clone = new DictionaryKeyValue();
                // clone.get(spot) returns the shared array for the spot, or null for a spot with
                // no waterfall, which makes downloadWaterfall throw and sends control to the catch
                // below.
                clone.putAll(waterfalls);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                ad = downloadWaterfall(spot, (AdServerProperties[]) clone.get(spot), true);          //First try with cache count
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (ad == null) {                                                                               //Try without cache count
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = downloadWaterfall(spot, (AdServerProperties[]) clone.get(spot), false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }
            if (ad != null)
            //Ad downloaded
            {
                loadedAds.put(spot, ad);

                if (listener != null) {
                    listener.onAdDownloadEvent(spot);
                }
            } else
            //Download failed on every network
            {
                loadedAds.remove(spot);

                if (listener != null) {
                    listener.onAdDownloadFailed(spot);
                }

                Debug.log("Admanager:" + spot + ": (download failed!!!)");
            }

            // A spot queued by showOrQueue is taken out of pendingSpots, its entry removed from
            // loadedAds and showAd called for it, which starts a new download.
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
                removeLoadedAd(spot);
                showAd(spot);
            }

        } catch (Exception e) {
            // Clears both the marker and any pending request so the spot can be requested again.
            if (loadedAds.get(spot) != null) {
                loadedAds.remove(spot);
            }

            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
            }

            Debug.logException("AdManager->downloadAd->thread:" + spot, e);
            Utility.reportException("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    public static void downloadAdQueued(String spot) {
        downloadOneAtATime(spot);
    }

    /**
     * Tries each entry in order and returns the first Ad that loads, or null. With checkCacheCount
     * each entry has a budget: an entry reached with cacheCount at zero is marked isIgnored and
     * skipped, and an entry that fails is marked isUnfilled. Without it, isUnfilled entries are
     * skipped and ignored ones are tried, so the second pass in downloadAd reaches what the first
     * left out. The loop stops early when the app exits.
     */
    public static Ad downloadWaterfall(String spot, AdServerProperties[] adServerProperties, boolean checkCacheCount) {
        int i;

        // Second pass: when every entry failed on the first pass nothing is left to try, so the
        // unfilled flags are cleared for the next download and null is returned.
        if (!checkCacheCount) {
            for (i = 0; i < adServerProperties.length; i++) {
                if (!adServerProperties[i].isUnfilled) {
                    break;
                }
            }

            if (i >= adServerProperties.length)                //All ads have been marked unfilled
            //therefore return null
            {
                for (i = 0; i < adServerProperties.length; i++) {
                    adServerProperties[i].isUnfilled = false;
                }

                return null;
            }
        } else {
            // The first pass starts with no entry marked unfilled.
            for (i = 0; i < adServerProperties.length; i++) {
                adServerProperties[i].isUnfilled = false;
            }
        }

        //Logic for extended caching starts from here
        int i1;
        // When every entry is already ignored, all budgets are refilled from maxCacheCount and the
        // ignore flags cleared. Example: two entries with cacheCount 1 each fill once, drop to 0
        // and are skipped on later first passes; once both are flagged at the start of a pass they
        // return to 1.
        for (i1 = 0; i1 < adServerProperties.length; i1++) {
            if (!adServerProperties[i1].isIgnored) {
                break;
            }
        }

        if (i1 >= adServerProperties.length) {
            for (int i2 = 0; i2 < adServerProperties.length; i2++) {
                adServerProperties[i2].cacheCount = adServerProperties[i2].maxCacheCount;
                adServerProperties[i2].onCacheCountReset();
                adServerProperties[i2].isIgnored = false;
                Debug.log("<<NewAd>> Resetting Default Cache count for " + adServerProperties[i2].name);
            }
        }

        //Logic for extended caching ends here
        for (i = 0; i < adServerProperties.length; i++) {
            //Start of logic for extended caching
            if (adServerProperties[i].cacheCount <= 0) {
                Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                adServerProperties[i].isIgnored = true;
            }
            Debug.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + adServerProperties[i].name);
            Ad ad2 = null;
            // An ignored entry is skipped on the first pass; on the second it is tried unless
            // unfilled, and the first pass never marks an ignored entry unfilled.
            if (adServerProperties[i].isIgnored) {
                if (checkCacheCount) {
                    ad2 = null;
                    Debug.log("<<CachedCount>> Ad ignored = " + adServerProperties[i].id + " for spot = " + spot);
                } else {
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + adServerProperties[i].id);
                    if (adServerProperties[i].isUnfilled && !checkCacheCount) {
                        ad2 = null;
                    } else {
                        ad2 = downloadWithTimeout(spot, adServerProperties[i]);
                        Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + adServerProperties[i].name);
                    }
                }
            } else {
                if (checkCacheCount) {
                    ad2 = downloadWithTimeout(spot, adServerProperties[i]);
                } else if (!adServerProperties[i].isUnfilled) {
                    ad2 = downloadWithTimeout(spot, adServerProperties[i]);
                    Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + adServerProperties[i].name);
                }
                // Only a failed first-pass attempt sets isUnfilled, which makes the second pass
                // skip that entry.
                if (ad2 == null && checkCacheCount) {
                    adServerProperties[i].isUnfilled = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + adServerProperties[i].name);
                }
            }
            //End of logic for extended caching
            Debug.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + adServerProperties[i].name + " = " + adServerProperties[i].cacheCount);
            // The budget shrinks on every first-pass visit with a positive count, whether or not
            // the ad loaded, and saveCacheCount is called with the new value.
            if (adServerProperties[i].cacheCount > 0 && checkCacheCount) {
                adServerProperties[i].cacheCount--;
                adServerProperties[i].saveCacheCount();
                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad " + adServerProperties[i].name + " " + adServerProperties[i].cacheCount);
            }
            if (ad2 != null) {
                return ad2;
            }

            if (ExtensionManager.exited) {
                Debug.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        return null;
    }

    /**
     * Loads one network's ad on its own thread and waits here in one-second steps, at most timeout
     * of them. Example: timeout 30 gives up after about 30 seconds and cancels the ad; timeout 0
     * skips the wait, so null comes back unless the thread has already finished. An ad that loads
     * after the wait ended is not returned.
     */
    public static Ad downloadWithTimeout(String spot, AdServerProperties adServerProperties) {

        if (waitWhileShowing) {
            while (adState == AdStates.showing) {

                Utility.sleep(2000);
            }
        }

        // wrapper passes the created Ad and the completion and timeout flags between the two
        // threads.
        final Wrapp wrapper = new Wrapp();
        final AdServerProperties finalAssp = adServerProperties;
        final Ad[] ads = new Ad[1];
        final String finalSpot = spot;
        ads[0] = null;

        //Download ad in separate thread
        new Thread() {
            @Override
            public void run() {
                wrapper.ad = createAd(finalAssp);
                if (wrapper.ad != null) {
                    ads[0] = cacheAdWrapper(finalSpot, finalAssp, wrapper);
                }
                wrapper.isCompleted = true;
            }
        }.start();

        for (int i1 = 0; i1 < adServerProperties.timeout; i1++)                                                           //Keep waiting for the ad to download
        {
            Utility.sleep(1000);                                                                         //until timeout is reached.

            if (wrapper.isCompleted || ExtensionManager.exited)                                        //If ad download is complete or app is exited then
            {                                                                   //stop waiting.
                break;
            }
        }

        //If we are still here means the download is incomplete
        if (!wrapper.isCompleted) {
            // Setting isTimedOut lets cacheAd, still running on the other thread, label a later
            // failure as a timeout.
            wrapper.isTimedOut = true;
            Debug.log("Time out:" + adServerProperties.name + ":" + spot);
            if (wrapper.ad != null) {
                wrapper.ad.cancelAd();
            }
            return null;
        }

        return ads[0];
    }

    /**
     * Replaces any earlier callback: the old one and its manager are captured first, then
     * unregistered on the UI thread before the new one is registered, so repeated calls leave one
     * callback registered. The request asks for internet over Wi-Fi or cellular.
     */
    public static void registerNetworkCallback() {
        final ConnectivityManager.NetworkCallback previousCallback = networkCallback;
        final ConnectivityManager previousManager = connectivityManager;
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            // When a network becomes available, each queued spot that is neither loaded nor
            // downloading is requested again through showAd, then the queue is emptied.
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED " + getRetryQueue().size());
                    for (String spot : (Iterable<String>) getRetryQueue()) {
                        if (!isAdLoaded(spot) && !isAdDownloading(spot)) {
                            System.out.println("INTERNET>> Retry " + spot.toString());
                            showAd(spot);
                        } else {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + spot.toString());
                        }
                    }
                    getRetryQueue().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
            }
        };

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (previousManager != null && previousCallback != null) {
                    try {
                        previousManager.unregisterNetworkCallback(previousCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setConnectivityManager(((Context) (ExtensionManager.activity)).getSystemService(ConnectivityManager.class));
                getConnectivityManager().registerNetworkCallback(getNetworkRequest(), getNetworkCallback());
            }
        });
    }

    /**
     * Depends on requestedNetworks, so it acts only after parseWaterfall has recorded a unity or
     * unityVideo entry; setHardCodedWaterfall adds no names there.
     */
    public static void initUnity() {
        if (!AppInitializeConfig.getInstance().isUnityInitEnabled()) {
            return;
        }

        if (requestedNetworks != null && (requestedNetworks.contains("unity") || requestedNetworks.contains("unityVideo"))) {
            UnityInitHelper.initialize();
        }
    }

    /**
     * Replaces pendingSpots, requestedNetworks and waterfalls with empty ones; parseWaterfall
     * calls it first, so a new server response discards the previous waterfalls.
     */
    public static void initCollections() {

        pendingSpots = new ArrayList();
        requestedNetworks = new HashSet();
        AdManager.waterfalls = new DictionaryKeyValue();
    }

    /**
     * Runs the static initialize of each network helper and Ad class; init calls it before
     * registerAdImplementations.
     */
    public static void initAdapters() {
        AdmobInitHelper.init();
        AudienceNetworkInitializeHelper.initialize();
        ServersideAd.initialize();
        AdmobAd.initialize();
        UnityAd.initialize();
        ChartboostAd.initialize();
        FacebookAd.initialize();
        AdmobVideoAd.initialize();
        UnityVideoAd.initialize();
        ChartboostVideoAd.initialize();
        FacebookVideoAd.initialize();
    }

    /**
     * Marks the ad as showing before the hand-off, so showAdWithListener drops further requests at
     * once. Banner spots leave adState alone. Off the main thread the show is posted through the
     * activity.
     */
    public static void showAdOnMainThread(final String spot) {

        if (spot != null && !spot.contains("banner")) {
            adState = AdStates.showing;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAdNow(spot);
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadedAdOnUi(spot);
                }
            });
        }
    }

    public static CustomAdEventListener getCustomListener() {
        return customListener;
    }

    /**
     * Creates adImplementations, which nothing else creates, along with the collections;
     * initialized goes back to false so download threads wait for the next init.
     */
    public static void reset() {
        initialized = false;
        adsDisabledForPurchaser = false;
        initCollections();
        loadedAds = new DictionaryKeyValue();
        adImplementations = new DictionaryKeyValue();
    }

    public static void showLoadedAdOnUi(String spot) {
        showAdNow(spot);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; each field is then set to null
     * so createExecutors builds new pools.
     */
    public static void shutdownExecutors() {
        if (impressionExecutor != null) {
            if (!impressionExecutor.isShutdown()) {
                impressionExecutor.shutdownNow();
            }

            impressionExecutor = null;
        }

        if (eventExecutor != null) {
            if (!eventExecutor.isShutdown()) {
                eventExecutor.shutdownNow();
            }

            eventExecutor = null;
        }

        if (downloadSingleExecutor != null) {
            if (!downloadSingleExecutor.isShutdown()) {
                downloadSingleExecutor.shutdownNow();
            }

            downloadSingleExecutor = null;
        }

        if (downloadExecutor != null) {
            if (!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }

            downloadExecutor = null;
        }
    }

    /**
     * Shuts down existing pools first, so a second call does not leave the old threads running.
     */
    public static void createExecutors() {
        shutdownExecutors();
        impressionExecutor = Executors.newFixedThreadPool(3);
        eventExecutor = Executors.newFixedThreadPool(2);
        downloadSingleExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Runs on the UI thread. Takes the spot's Ad out of loadedAds, reports the impression on
     * impressionExecutor, shows it and starts a thread that cancels it and resets state if it
     * reports not shown. A missing entry, or the download marker whose cast to Ad throws, ends in
     * resetAfterShowFailure.
     */
    public static void showAdNow(String spot) {
        try {
            Ad ad = (Ad) loadedAds.get(spot);

            if (ad != null) {
                Debug.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                // The name is read while the entry is still in loadedAds.
                final String adName = loadedAds.get(spot).getClass().getSimpleName();
                // Banner ads stay loaded so the same one can be shown again.
                if (!spot.contains("bannerAd")) {
                    loadedAds.remove(spot);        //Remove from loaded ad cache
                }

                final String spotcp = spot;

                final Ad sad = ad;

                Debug.log("SHOWING AD");

                Debug.log("Show Ad" + ad.getClass().getSimpleName());

                try {
                    impressionExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                DictionaryKeyValue dict = new DictionaryKeyValue();
                                dict.put("NetworkName", adName);
                                dict.put("spot", spotcp);
                                dict.put("mediationNetwork", sad.mediationNetwork);
                                dict.put("adUnitId", sad.adUnitId);
                                dict.put("cacheTimeInSec", sad.getCacheTimeInSec());

                                // The spot name picks the events: names containing video count as
                                // rewarded, names containing start, middle or end as interstitial,
                                // and anything else gets only ri_ad_impression with ad_type NA.
                                String lowerSpot = spotcp.toLowerCase();
                                String adType = "NA";
                                if (lowerSpot.contains("video")) {
                                    AnalyticsManager.logRiEvent("ri_rewarded_impression", dict, false);
                                    adType = "rewarded_video";
                                } else if (lowerSpot.contains("start") || lowerSpot.contains("middle") || lowerSpot.contains("end")) {
                                    AnalyticsManager.logRiEvent("ri_interstital_impression", dict, false);
                                    adType = "interstitial";
                                }

                                AnalyticsManager.logRiEvent("ri_ad_impression", dict, false);

                                try {
                                    dict.put("ad_type", adType);
                                    AnalyticsManager.logForegroundEvent("AdImpression", dict, false);
                                } catch (Exception e) {
                                    ;
                                }
                            } catch (Exception e) {
                                Debug.log(adName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Chartboost ads were loaded under the spot plus country suffix in cacheAd, so the
                // same name is used to show them.
                String showSpot;
                if (ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    showSpot = spot + "__" + ExtensionManager.country;
                    Debug.log("SPOT WITH COUNTRY CODE : " + showSpot);
                } else {
                    showSpot = spot;
                }

                ad.showAd(showSpot);

                final Ad finalAdRef = ad;

                final String finalSpot = spot;
                // After waitBeforeShowCheck returns, an ad that still reports not shown is
                // cancelled and the type set to others before resetAfterShowFailure, so
                // lastAdShownTime is not updated for a failed show.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            waitBeforeShowCheck();

                            if (finalAdRef != null && !finalAdRef.isShown()) {
                                Debug.log(finalSpot + ": AD FAILED TO SHOW (Time out) !!!!!");

                                finalAdRef.cancelAd();

                                setAdType(AdType.others);

                                resetAfterShowFailure();
                            }
                        } catch (Exception e) {
                            Debug.logException("AdManager->ad.isShown:" + finalSpot, e);
                            Utility.reportException("AdManager->ad.isShown:" + finalSpot, e);
                        }
                    }
                }.start();
            } else {
                resetAfterShowFailure();
            }
        } catch (Throwable e) {
            resetAfterShowFailure();

            Debug.logException("AdManager->showAd:" + spot, e);
            Utility.reportException("AdManager->showAd:" + spot, e);
        }
    }

    /**
     * Only an Ad value counts; the download marker String does not.
     */
    public static boolean isAdLoaded(String spot) {
        return (loadedAds.get(spot) != null && loadedAds.get(spot) instanceof Ad);
    }

    public static void notifyListener() {
        notifyListenerAsync();
    }

    /**
     * Expects root.ads as an array of objects with spot and an order array of entries carrying
     * name and timeout plus optional maxCacheCount, adUnitId and resetCacheCountOnExit, and an
     * optional videoAds array of such entries. Numbers are read with getString and parsed, so 30
     * and "30" both work; a non-numeric timeout throws NumberFormatException.
     */
    public static void parseWaterfall(JSONObject root) throws JSONException {
        initCollections();
        Debug.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");
        JSONArray ads_array = root.getJSONArray("ads");

        // maxCacheCount and adUnitId live outside both loops, so an entry without them inherits
        // the last value read, even from an earlier spot or the interstitial list. Example: admob
        // with maxCacheCount 1 and adUnitId x followed by unity with neither gives unity 1 and x.
        int maxCacheCount = 999;
        String adUnitId = null;

        for (int i = 0; i < ads_array.length(); i++) {
            JSONObject temp = ads_array.getJSONObject(i);
            String spot = temp.getString("spot");

            JSONArray order = temp.getJSONArray("order");

            AdServerProperties[] adServerProperties = new AdServerProperties[order.length()];

            for (int cnt = 0; cnt < adServerProperties.length; cnt++) {
                String name = order.getJSONObject(cnt).getString("name");
                int timeout = Integer.parseInt(order.getJSONObject(cnt).getString("timeout"));

                if (order.getJSONObject(cnt).has("maxCacheCount")) {
                    maxCacheCount = Integer.parseInt(order.getJSONObject(cnt).getString("maxCacheCount"));
                }

                if (order.getJSONObject(cnt).has("adUnitId")) {
                    adUnitId = order.getJSONObject(cnt).getString("adUnitId");
                }

                boolean resetCacheCountOnExit = true;

                if (order.getJSONObject(cnt).has("resetCacheCountOnExit")) {
                    resetCacheCountOnExit = Boolean.parseBoolean(order.getJSONObject(cnt).getString("resetCacheCountOnExit"));
                }

                adServerProperties[cnt] = new AdServerProperties(name, timeout, maxCacheCount, adUnitId).initForSpot(spot, resetCacheCountOnExit);

                requestedNetworks.add(name);
            }

            // A repeated spot name replaces the earlier array.
            waterfalls.put(spot, adServerProperties);
        }

        if (root.has("videoAds")) {
            JSONArray videoAds = root.getJSONArray("videoAds");
            AdManager.videoAdProperties = new AdServerProperties[videoAds.length()];
            for (int cnt = 0; cnt < videoAdProperties.length; cnt++) {
                String name = videoAds.getJSONObject(cnt).getString("name");
                int timeout = Integer.parseInt(videoAds.getJSONObject(cnt).getString("timeout"));

                if (videoAds.getJSONObject(cnt).has("maxCacheCount")) {
                    maxCacheCount = Integer.parseInt(videoAds.getJSONObject(cnt).getString("maxCacheCount"));
                }

                if (videoAds.getJSONObject(cnt).has("adUnitId")) {
                    adUnitId = videoAds.getJSONObject(cnt).getString("adUnitId");
                }

                boolean resetCacheCountOnExit = true;

                if (videoAds.getJSONObject(cnt).has("resetCacheCountOnExit")) {
                    resetCacheCountOnExit = Boolean.parseBoolean(videoAds.getJSONObject(cnt).getString("resetCacheCountOnExit"));
                }

                requestedNetworks.add(name);
                // Video entries are not tied to one spot, so initForSpot gets an empty name.
                videoAdProperties[cnt] = new AdServerProperties(name, timeout, maxCacheCount, adUnitId).initForSpot("", resetCacheCountOnExit);
            }
        }
    }

    /**
     * Fallback waterfalls whose unit IDs come from ExtensionManager.idsDictionary; an ID missing
     * there is null, and instantiateAd then returns null for that entry. Needs waterfalls to exist
     * already, since it only puts into it. Also restores interstitialDisabled from the value
     * written by disableInterstitialAds and enableInterstitialAds, defaulting to enabled.
     */
    public static void setHardCodedWaterfall() {
        interstitialDisabled = Boolean.parseBoolean(Storage.getString("DisableAdsRIExtension", "false"));
        if (interstitialDisabled) {
            Debug.log("InterstitialAds disabled");
        } else {
            Debug.log("InterstitialAds enabled");
        }

        Debug.log(">>> Getting HardCoded waterFall");

        waterfalls.put("start", new AdServerProperties[]{
                new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_start")),
                new AdServerProperties("unity", 30, 1, (String) ExtensionManager.idsDictionary.get("unity_start")),
                new AdServerProperties("serverside", 60, 0, "NA")});

        waterfalls.put("middle", new AdServerProperties[]{
                new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_middle")),
                new AdServerProperties("unity", 30, 1, (String) ExtensionManager.idsDictionary.get("unity_middle")),
                new AdServerProperties("serverside", 60, 0, "NA")});

        // The end spot has only the serverside entry, with a 300-second timeout.
        waterfalls.put("end", new AdServerProperties[]{new AdServerProperties("serverside", 300, 999, "NA")});

        videoAdProperties = new AdServerProperties[]{
                new AdServerProperties("admobVideo", 120, 1, (String) ExtensionManager.idsDictionary.get("admobVideo_unitID")),
                new AdServerProperties("unityVideo", 30, 1, (String) ExtensionManager.idsDictionary.get("unityVideo_video"))};
    }

    /**
     * Returns at once, so the show check in showAdNow runs right after ad.showAd.
     */
    public static void waitBeforeShowCheck() {
        noOp();
    }

    /**
     * Order matters: the retry queue and network callback come first, adapters are initialized
     * before registerAdImplementations, and initUnity needs the networks parseWaterfall records.
     * initialized is set even when parsing fails, so download threads waiting on it go on with
     * whatever waterfalls exist.
     */
    public static void init() {
        try {
            retryQueue = new LinkedBlockingQueue<String>(4);
            retryOnNoInternet = AppInitializeConfig.getInstance().isRetryFailedAdsDueToNoInternet();

            if (retryOnNoInternet) {
                registerNetworkCallback();
            }

            EventLogger.logEvent("RI_AdManagerInit");
            adState = AdStates.notshowing;
            initAdapters();

            registerAdImplementations();

            try {
                parseWaterfall(ExtensionManager.serverResponse);

                initUnity();

                initialized = true;
            } catch (Exception e) {
                initialized = true;
                Debug.logException("AdManager->init->thread", e);
                Utility.reportException("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            Debug.logException("AdManager->init", e);
            Utility.reportException("AdManager->init", e);
        }

        EventLogger.logEvent("RI_AdManagerInitCompleted");
    }

    /**
     * Keys are the network names waterfall entries use. Without GDPR consent the two facebook
     * names are removed, so instantiateAd finds no class and those entries fail without a request
     * being tracked.
     */
    public static void registerAdImplementations() {
        if (gdprConsent) {
            adImplementations.put("facebook", FacebookAd.class);
        } else {
            if (adImplementations.containsKey("facebook")) {
                adImplementations.remove("facebook");
            }
        }

        adImplementations.put("chartboost", ChartboostAd.class);
        adImplementations.put("chartboostVideo", ChartboostVideoAd.class);
        adImplementations.put("unity", UnityAd.class);
        adImplementations.put("admob", AdmobAd.class);
        adImplementations.put("serverside", ServersideAd.class);

        if (gdprConsent) {
            adImplementations.put("facebookVideo", FacebookVideoAd.class);
        } else {
            if (adImplementations.containsKey("facebookVideo")) {
                adImplementations.remove("facebookVideo");
            }
        }

        adImplementations.put("unityVideo", UnityVideoAd.class);
        adImplementations.put("admobVideo", AdmobVideoAd.class);
    }

    /**
     * Returns a new Ad of the class registered for the entry's name, or null when the name is
     * unregistered, the entry has no unit id or construction fails; newInstance needs a public
     * no-argument constructor.
     */
    public static Ad instantiateAd(AdServerProperties adServerProperties) {
        Ad ad = null;

        try {
            Object implementation = adImplementations.get(adServerProperties.name);

            if (implementation == null) {
                Debug.log("Ad implementation class not found for: " + adServerProperties.name);
            } else if (adServerProperties.adUnitId == null) {
                Debug.log("AdUnitID not found for: " + adServerProperties.adUnitId);
            } else {
                Class clazz = (Class) implementation;
                ad = (Ad) clazz.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Acts only when the config enables muting and isGameMusicMuted reports true; AudioManager
     * errors are ignored.
     */
    public static void muteAudioIfNeeded(Context context) {
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) return;

        if (isGameMusicMuted()) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirror of muteAudioIfNeeded under the same two conditions.
     */
    public static void unmuteAudioIfNeeded(Context context) {
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) return;

        if (isGameMusicMuted()) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the preference named by the gameMusicKey entry as a string; music counts as muted when
     * that string does not parse as true. A missing preference defaults to "true", and a missing
     * key or any error gives false.
     */
    public static boolean isGameMusicMuted() {
        try {
            if (ExtensionManager.idsDictionary.containsKey("gameMusicKey")) {
                String prefKey = ExtensionManager.idsDictionary.get("gameMusicKey").toString();
                return !Boolean.parseBoolean(Utility.getSharedPreferences(true).getString(prefKey, "true"));
            }
        } catch (Exception e) {
            ;
        }

        return false;
    }

    /**
     * Restarts the interstitial timer only for interstitial and video types, notifies the listener
     * on eventExecutor and marks nothing showing so the next request is accepted.
     */
    public static void resetAfterShowFailure() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        if (listener != null) {
            notifyListenerAsync();
        }
        adState = AdStates.notshowing;
    }

    /**
     * The listener is read again inside the task, so a listener cleared before it runs is not
     * called.
     */
    public static void notifyListenerAsync() {
        eventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (getListener() != null) {
                    getListener().onReturnFromAdEvent();
                }
            }
        });
    }

    public static void notifyListenerOnDismiss() {
        if (listener != null) {
            listener.onAdCancelled();
        }
    }

    public static void notifyListenerOnEvent() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * For video, lastAdShownTime is updated here. A custom listener takes precedence and is
     * cleared after one onAdComplete; only without one does listener get onRewardedVideoCompleted.
     */
    public static void notifyCustomListenerOnShow(final Ad ad) {
        if (currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        eventExecutor.submit(new Runnable() {    //Use the Event Executor
            @Override
            public void run() {
                if (getCustomListener() != null) {
                    getCustomListener().onAdComplete();
                    setCustomListener(null);
                } else if (getListener() != null) {
                    getListener().onRewardedVideoCompleted();
                }
            }
        });
    }

    /**
     * Same as resetAfterShowFailure plus onVideoSkipped, which, unlike onReturnFromAdEvent, runs
     * on the calling thread.
     */
    public static void resetAfterSkip() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        if (listener != null) {
            notifyListenerAsync();
            listener.onVideoSkipped();
        }
        adState = AdStates.notshowing;
    }

    /**
     * Empties the maps in place; executors are shut down only when the config asks, after which
     * createExecutors must run before ads are shown again.
     */
    public static void clearCaches() {
        loadedAds.clear();
        waterfalls.clear();
        adImplementations.clear();

        if (AppInitializeConfig.getInstance() != null && AppInitializeConfig.getInstance().shutDownExecutorsOnDestroy) {
            shutdownExecutors();
        }
    }

    /**
     * The stored value is read back by setHardCodedWaterfall.
     */
    public static void disableInterstitialAds() {
        Debug.log(" Interstitial Ads disabled ");
        Storage.putString("DisableAdsRIExtension", "true");
        interstitialDisabled = true;
    }

    /**
     * Refused after disableInterstitialForPurchaser, which only reset undoes.
     */
    public static void enableInterstitialAds() {
        if (adsDisabledForPurchaser)
            return;

        Debug.log(" Interstitial Ads enabled ");
        Storage.putString("DisableAdsRIExtension", "false");
        interstitialDisabled = false;
    }

    public static boolean isInterstitialDisabled() {
        return interstitialDisabled;
    }

    /**
     * Passes consent to Chartboost and to Unity Ads metadata under gdpr.consent; gdprConsent
     * changes only if both calls succeed, and registerAdImplementations must run again for the
     * facebook entries to follow.
     */
    public static void setGdprConsent(boolean mGdprConsent) {
        try {
            final Chartboost.CBPIDataUseConsent chartboostConsent = mGdprConsent ?
                    Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL :
                    Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;

            Chartboost.setPIDataUseConsent((Context) ExtensionManager.activity, chartboostConsent);
            MetaData metaData2 = new MetaData((Context) ExtensionManager.activity);
            metaData2.set("gdpr.consent", mGdprConsent);
            metaData2.commit();
            gdprConsent = mGdprConsent;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAdForSpot(String paramStr) {
        showAdWithListener(paramStr, null);
    }

    /**
     * Shows a spot already downloaded through showAd. A request while an ad is showing is dropped
     * without touching customListener. The start, middle or end test comes before the video test,
     * so a name holding both counts as interstitial.
     */
    public static void showAdWithListener(String paramStr, CustomAdEventListener listener) {
        if (adState == AdStates.showing) {
            return;
        }

        customListener = listener;

        try {
            long t2 = System.currentTimeMillis();

            if (paramStr.contains("start") || paramStr.contains("middle") || paramStr.contains("end")) {
                if (isInterstitialDisabled()) {
                    if (AdManager.listener != null) {
                        notifyListenerAsync();
                        adState = AdStates.notshowing;
                    }
                    return;
                }

                setAdType(AdType.interstitialAd);

                // Seconds are whole after integer division. Example: with firstAdInterval 15, a
                // request 14.9 s after init gives 14 and is skipped; 59.9 s after the last ad
                // gives 59, under 60, and is skipped too. Skipped requests set the type to others
                // first, so resetAfterSkip leaves lastAdShownTime unchanged.
                if ((t2 - ExtensionManager.initStartTime) / 1000 < firstAdInterval) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdInterval + " current interval" + (t2 - ExtensionManager.initStartTime) / 1000);
                    setAdType(AdType.others);

                    resetAfterSkip();
                    return;
                }

                if ((t2 - lastAdShownTime) / 1000 < interstitialInterval) {
                    setAdType(AdType.others);
                    resetAfterSkip();
                    return;
                }
            } else if (paramStr.contains("video")) {
                setAdType(AdType.video);
            } else {
                setAdType(AdType.others);
            }

            // A spot still downloading or never requested returns quietly, with no listener call
            // and adState unchanged.
            if (loadedAds.get(paramStr) instanceof String) {
                return;
            }

            if (loadedAds.get(paramStr) == null) {
                return;
            }

            // A nativeAd spot is consumed by removing it rather than shown here.
            if (paramStr.contains("nativeAd")) {
                if (isInterstitialDisabled()) {
                    return;
                }
                removeLoadedAd(paramStr);
            } else {
                showAdOnMainThread(paramStr);
            }
        } catch (Exception e) {
            // Any failure is treated as a failed show, so adState does not stay showing.
            resetAfterShowFailure();
            Debug.logException("AdManager->showAd->thread:" + paramStr, e);
            Utility.reportException("AdManager->showAd->thread:" + paramStr, e);
        }
    }

    /**
     * A loaded spot is discarded and a fresh download started through showAd; otherwise the spot
     * waits in pendingSpots until downloadAd finishes it.
     */
    public static void showOrQueue(String spot) {
        if (isAdLoaded(spot)) {
            removeLoadedAd(spot);
            showAd(spot);
        } else {
            pendingSpots.add(spot);
        }
    }

    /** True while video1 or video2 is loading or loaded; only one video ad may be at a time. */
    private static boolean isVideoSlotTaken() {
        // Only the names video1 and video2 occupy the slot; other video spots are not counted.
        return isAdDownloading("video1") || isAdLoaded("video1") || isAdDownloading("video2") || isAdLoaded("video2");
    }

    /**
     * True for the empty-string marker placed when a download is reserved.
     */
    public static boolean isAdDownloading(String spot) {
        return loadedAds.get(spot) != null && loadedAds.get(spot) instanceof String;
    }

    public static ExecutorService getDownloadSingleExecutor() {
        return downloadSingleExecutor;
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static AdManagerEvents getListener() {
        return listener;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public static DictionaryKeyValue getLoadedAds() {
        return loadedAds;
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static void setListener(AdManagerEvents obj) {
        listener = obj;
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager2) {
        return connectivityManager = connectivityManager2;
    }

}
