/*
 * Starts the AppsFlyer SDK when the dev key and remote config allow it, collects install
 * attribution from the SDK callbacks, and may then refetch the backend config. reset replaces the
 * static executor and the singleton, then runs initAppsFlyer on the calling thread; checkEnabled
 * may block in waitForReferrer before the listener is registered. The disabled, failure and
 * callback paths all end in onAttributionDone. It sets isAttributionReceived, which ends
 * waitForAttribution and later callbacks. When the init stage and stored referrer differ, it
 * queues a task that refetches and applies the backend config.
 */
package com.taltavik.riextensions.appsflyer;

import com.taltavik.riextensions.ExtensionConstants;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {
    /**
     * Set only after the SDK init call returns; startTracking and
     * AppsFlyerAnalytics.logEventSafely both do nothing while it is false.
     */
    public boolean started = false;
    public static AppsFlyerManager instance=null;
    /**
     * Creates the instance on first call; reset sets instance to null so the next call builds a
     * fresh one with started and isAttributionReceived back to false.
     */
    public static AppsFlyerManager getInstance()
    {
        if(instance==null)
        {
            instance = new AppsFlyerManager();
        }
        return instance;
    }
    /**
     * Created by reset before initAppsFlyer runs, so it exists before onAttributionDone can queue
     * a refetch task on it.
     */
    public static ExecutorService executor;
    /**
     * Conversion keys copied into attribution; an entry all admits every key.
     */
    public static HashSet consideredKeys;
    public String attributionData=null;
    /**
     * Volatile so the value written when attribution completes is seen by threads polling in
     * waitForAttribution; it also turns every listener callback after the first completed one into
     * a no-op.
     */
    public volatile boolean isAttributionReceived=false;
    /**
     * Milliseconds timestamp set by startTracking; callbacks and logAttributionEvent measure
     * response delay from it, so if tracking never started the delay is measured from 0.
     */
    public long startTime=0;

    public static void reset() {
        /*
          Replace the executor, stopping any task still running on the old one.
         */
        try{
            // shutdownNow interrupts a refetch task waiting in its Thread.sleep loop, which ends
            // that task through its catch.
            if (executor != null)
                executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Dropping the singleton first makes getInstance below return a fresh object whose
            // started, isAttributionReceived and startTime start from their defaults.
            instance = null;
            // Analytics logging stays off until AppsFlyerAnalytics.trackingActive is set again;
            // the include and exclude lists are kept.
            AppsFlyerAnalytics.stopTracking();
            Log.d("AppsFlyerManager", "Called on normal Thread ");
            // Runs init on the calling thread, so this call can block for the install referrer
            // timeout inside checkEnabled or waitForReferrer.
            AppsFlyerManager.getInstance().initAppsFlyer();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    public final void initAppsFlyer()
    {
        Log.d("AppsFlyerManager", "AppsFlyer initialize ");
        try
        {
            InitTracker.onModuleStart("AppsFlyerManager.init");
            // The disabled path still waits for the install referrer, bounded by its timeout, then
            // completes attribution so waitForAttribution and the refetch logic proceed without
            // the SDK.
            if(!checkEnabled())
            {
                waitForReferrer();
                InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.disabled);
                onAttributionDone();
                return;
            }
            Log.d("AppsFlyerManager", "AppsFlyer is Enabled ");
            // Read again here after checkEnabled has rejected the value default.
            final String appsFlyerDevKey = ((Context) ExtensionManager.activity).getString(R.string.appsflyer_dev_key);
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Only the first callback to run while the flag is false does any work; its
                    // finally block sets the flag through onAttributionDone.
                    if(!isAttributionReceived)
                    {
                        try
                        {
                            Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - startTime));
                            String attributionString = null;
                            DictionaryKeyValue attributionKeyValue = new DictionaryKeyValue();

                            // Without af_status nothing is stored, but the module is still marked
                            // successful and attribution is completed.
                            if (null != conversionData.get("af_status")) {
                                for (String attrName : conversionData.keySet()) {
                                    // Requires consideredKeys to have been created by
                                    // initConsideredKeys. Example: with consideredKeys {af_status,
                                    // media_source} and data af_status=Non-organic,
                                    // media_source=x, campaign=y, the string becomes
                                    // af_status=Non-organic,media_source=x in the map's iteration
                                    // order and campaign is skipped.
                                    if (getConsideredKeys().contains(attrName) || getConsideredKeys().contains("all")) {
                                        String attrValue = conversionData.get(attrName) + "";

                                        if (attributionString == null) {
                                            attributionString = attrName + "=" + attrValue;
                                        } else {
                                            attributionString += "," + attrName + "=" + attrValue;
                                        }
                                        if(conversionData.get(attrName)==null)
                                            attrValue = "null";
                                        else
                                            attrValue = ""+conversionData.get(attrName);
                                        attributionKeyValue.put(attrName, attrValue);
                                    }
                                }
                                // These two setters write to the current singleton from
                                // getInstance(), while logAttribution uses the instance that
                                // registered this listener.
                                setAttributionData(getInstance(),attributionString);
                                setCampaignData(getInstance(),attributionString);
                                // When no key passes the filter, attributionString stays null and
                                // that null is passed on here and to Storage.
                                InstallReferrerUtility.getInstance().writeToCampaignValue(attributionString, "AF_");
                                logAttribution(AppsFlyerManager.this,0, attributionString, attributionKeyValue);
                                Storage.putString("afly_ri_campaign_attribution",attributionString);
                            }
                            InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.success);
                        }
                        catch (Exception e) {
                            Log.d("AppsFlyerManager", "EXCECPTION OCCURED!");
                            e.printStackTrace();
                        }
                        finally {
                            // Runs even after an exception, so waiters are released and later
                            // callbacks skipped.
                            onAttributionDone();
                        }
                    }
                    return;
                }
                @Override
                public void onConversionDataFail(String errorString) {

                    if(!isAttributionReceived)
                    {
                        try {
                            Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - startTime));
                            Log.d("AppsFlyerManager", "error getting conversion data: " + errorString);
                            // Type 1 logs aflyer_attribution_failed with attribution set to
                            // null_attribution.
                            logAttribution(AppsFlyerManager.this,1, null, null);
                            InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
                        } catch (Exception e)
                        {
                        }
                        finally {

                            onAttributionDone();
                        }

                    }
                }
                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    if(!isAttributionReceived)
                    {
                        try
                        {
                            Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - startTime));
                            String attributionString = null;
                            DictionaryKeyValue attributionKeyValue = new DictionaryKeyValue();
                            String debugStr;
                            // Unlike onConversionDataSuccess, every key is taken with no
                            // consideredKeys filter, and attributionData and campaignData are left
                            // unchanged; an empty map leaves attributionString null.
                            for (String attrName : conversionData.keySet()) {
                                if (attributionString == null) {
                                    attributionString = attrName + "=" + conversionData.get(attrName);
                                } else {
                                    attributionString += "," + attrName + "=" + conversionData.get(attrName);
                                }
                                if(conversionData.get(attrName)==null)
                                    debugStr = "null";
                                else
                                    debugStr = "" + conversionData.get(attrName);
                                attributionKeyValue.put(attrName, debugStr);
                                Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + debugStr);
                            }
                            InstallReferrerUtility.getInstance().writeToCampaignValue(attributionString, "AF_");
                            logAttribution(AppsFlyerManager.this,0, attributionString, attributionKeyValue);
                            Storage.putString("afly_ri_campaign_attribution",attributionString);
                            InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.success);
                        }
                        catch(Exception e)
                        {
                        }
                        finally {

                            onAttributionDone();
                        }
                    }
                }
                @Override
                public void onAttributionFailure(String errorString) {
                    if(!isAttributionReceived)
                    {
                        try
                        {
                            Log.d("AppsFlyerManager", "onAttributionFailure() " + (System.currentTimeMillis() - startTime));
                            Log.d("AppsFlyerManager", "error onAttributionFailure : " + errorString);
                            logAttribution(AppsFlyerManager.this,1, null, null);
                            InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
                        }
                        catch (Exception e) {
                        }
                        finally
                        {
                            onAttributionDone();
                        }
                    }
                }
            };
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, (Context) ExtensionManager.activity);
            // started is set only if init and setCustomerUserId both return without throwing.
            AppsFlyerLib.getInstance().setCustomerUserId(Utility.getUserId());

            started = true;
            // This is the instance method, not AppsFlyerAnalytics.startTracking, so
            // AppsFlyerAnalytics.trackingActive is not changed here.
            startTracking();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // If a callback already completed attribution, the failure is not reported a second
            // time.
            if(!isAttributionReceived)
            {
                InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
                onAttributionDone();
            }
        }
    }
    /**
     * Decides whether the SDK should start: the dev key must not be default, enableAppflyer must
     * be true, then the consider and exclude lists are matched against the campaign referrer.
     * Afterwards it sets AppsFlyerAnalytics.analyticsEnabled and appends the event filter lists.
     * Any exception lands in the outer catch, which returns enabled as it stood.
     */
    public final boolean checkEnabled()
    {

        boolean enabled = false;
        try {
            final String appsFlyerDevKey = ((Context) ExtensionManager.activity).getString(R.string.appsflyer_dev_key);

            // An early return here leaves AppsFlyerAnalytics.analyticsEnabled and the event lists
            // as they were.
            if(appsFlyerDevKey.equalsIgnoreCase("default"))
            {
                Log.d("AppsFlyerManager", "No dev key ");
                return false;
            }

            JSONObject remoteConfig = AppInitializeConfig.getInstance().getRemoteConfigJson();
            // A missing or JSON null enableAppflyer flag counts as disabled.
            if (remoteConfig != null && remoteConfig.has("enableAppflyer") && !remoteConfig.isNull("enableAppflyer")) {
                enabled = remoteConfig.getBoolean("enableAppflyer");
                Log.d("AppsFlyerManager", "Flag status " + enabled);
            } else {
                enabled = false;
            }
            if(enabled)
            {
                // The referrer wait happens only when a key list exists, because both lists are
                // matched against the campaign referrer string.
                boolean mayDisableAFlyer = remoteConfig.has("attributionKeysToConsiderForAFlyer") || remoteConfig.has("attributionKeysToExcludeForAFlyer");
                if (mayDisableAFlyer) {
                    // Wait for the install referrer before checking the attribution keys.
                    InitTracker.onModuleStart("IR.waitForAttribution");
                    waitForReferrer();
                    InitTracker.onModuleComplete("IR.waitForAttribution", InitTracker.status.success);
                }
                if(remoteConfig.has("attributionKeysToConsiderForAFlyer")) {
                    try {
                        // Substring match: entry utm_source=ads enables when the referrer is
                        // utm_source=ads&utm_medium=cpc, and an entry all enables regardless. If
                        // the value is not an array, getJSONArray throws before enabled is
                        // cleared, so it stays true.
                        JSONArray shouldConsiderFlag = remoteConfig.getJSONArray("attributionKeysToConsiderForAFlyer");
                        enabled = false;
                        for(int j=0;j<shouldConsiderFlag.length();j++)
                        {
                            if(shouldConsiderFlag.getString(j).equals("all") || InstallReferrerUtility.getInstance().getCampaignReferrer().contains(shouldConsiderFlag.getString(j)))
                            {
                                enabled = true;
                                break;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Checked after the consider list, so a matching exclude entry wins even over an
                // all entry.
                if(remoteConfig.has("attributionKeysToExcludeForAFlyer")) {
                    try {
                        JSONArray shouldExcludeFlag = remoteConfig.getJSONArray("attributionKeysToExcludeForAFlyer");
                        for(int j1=0;j1<shouldExcludeFlag.length();j1++)
                        {
                            if(InstallReferrerUtility.getInstance().getCampaignReferrer().contains(shouldExcludeFlag.getString(j1)))
                            {
                                enabled = false;
                                break;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // With remoteConfig null this call throws and the outer catch returns the false set
            // earlier, leaving analyticsEnabled unchanged.
            if (remoteConfig.has("enableAppsFlyerAnalytics")) {
                AppsFlyerAnalytics.analyticsEnabled = (boolean) remoteConfig.getBoolean("enableAppsFlyerAnalytics");
                Log.d("enableAppsflyerLogEvents", "Flag status " + AppsFlyerAnalytics.analyticsEnabled);
            }else{
                AppsFlyerAnalytics.analyticsEnabled=false;
            }
            // Entries add to whatever the static lists already hold, with duplicates skipped;
            // nothing here removes earlier entries.
            if (remoteConfig.has("event_filter") && !remoteConfig.isNull("event_filter")){
                JSONObject eventFilter=remoteConfig.getJSONObject("event_filter");
                if(eventFilter.has("includedEvents") && !eventFilter.isNull("includedEvents")){
                    JSONArray incEvents=eventFilter.getJSONArray("includedEvents");
                    for(int i=0;i<incEvents.length();i++){
                        AppsFlyerAnalytics.includeEvent(incEvents.getString(i));
                    }
                }
                if(eventFilter.has("excludedEvents") && !eventFilter.isNull("excludedEvents")){
                    JSONArray excEvents=eventFilter.getJSONArray("excludedEvents");
                    for(int i=0;i<excEvents.length();i++){
                        AppsFlyerAnalytics.excludeEvent(excEvents.getString(i));
                    }
                }
            }

        } catch (Exception e) {

            Log.d("AppsFlyerManager", "isEnabled Exception ");

        }
        // The analytics flag and event filter are applied even when enabled ends up false, since
        // they run after the enable decision.
        return enabled;
    }

    public static void initConsideredKeys()
    {
        // Replaces the set and discards previous keys; must run before addConsideredKeys and
        // before conversion data arrives.
        consideredKeys = new HashSet();
    }
    public static void addConsideredKeys(JSONArray consideredKey)
    {
        for(int i=0;i<consideredKey.length();i++)
        {
            // Each element is tried on its own, so a failing entry is printed and the rest are
            // still added.
            try{
                consideredKeys.add(consideredKey.getString(i));
            }catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static HashSet getConsideredKeys()
    {
        return consideredKeys;
    }

    public static String refetchBackendConfig() {
        String response;
        try {
            // Backend params carry isRequestForRefetch; request id 101 is the key later read back
            // from Utility.getRequestErrors.
            DictionaryKeyValue params = Utility.getBackendRequestParams(true);
            params.put("isRequestForRefetch", "true");
            response = Utility.sendHttpRequest(ExtensionConstants.getServerUrl() + "/BackendManager/BackendManager.php", Utility.toUrlParameters(params), "POST",101);
        }catch(Exception e)
        {
            // An exception while building or sending returns null without logging the refetch
            // failure event.
            return null;
        }
        // A null response logs ri_serverFeedbackRefetchFailed with the error recorded under id
        // 101, if any, plus connectivity, then returns null.
        if(response == null)
        {
            try {
                DictionaryKeyValue tempKV = new DictionaryKeyValue();
                DictionaryKeyValue errorMap = Utility.getRequestErrors();
                if(errorMap!=null && errorMap.containsKey(101))
                {
                    tempKV.put("reason",errorMap.get(101));
                }
                boolean isOnline = Utility.isInternetConnected();
                tempKV.put("isInternetConnected",isOnline);
                AnalyticsManager.logRiEvent("ri_serverFeedbackRefetchFailed",tempKV,false);
            } catch (Exception ignored) {}
            return null;
        }
        return response;
    }

    public boolean isStarted(){
        return started;
    }

    public static void waitForReferrer() throws InterruptedException {

        // Timeout in milliseconds, polled in 100 ms steps: 2500 gives at most 25 sleeps. If
        // setupFinished is already true it returns without sleeping, and an interrupt propagates
        // to the caller.
        int waitTime = AppInitializeConfig.getInstance().getInstallReferrerTimeout();
        while (!InstallReferrerUtility.getInstance().setupFinished){
            Thread.sleep(100);
            waitTime -=100;
            if(waitTime<=0)
            {
                return;
            }
        }

    }
    public final void logCampaignReferrer() {

        try {
            DictionaryKeyValue tempKV = new DictionaryKeyValue();
            tempKV.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());
            AnalyticsManager.logRiEvent("campaign_referrer",tempKV,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startTracking()
    {
        if(started)
        {
            // Reset on every start so logged delays measure from the latest session start.
            startTime  = System.currentTimeMillis();
            AppsFlyerLib.getInstance().start((Context) ExtensionManager.activity);
            Log.d("AppsFlyerManager", "Start Tracking ");
        }
    }

    public final void logAttributionEvent(int type,String attribution,DictionaryKeyValue attributionMap)
    {
        Log.d("AppsFlyerManager", "Logging Attribution Event");
        // Milliseconds since startTime, e.g. started at 1000 and called at 3400 gives 2400.
        long responseTime = (System.currentTimeMillis()-startTime);
        DictionaryKeyValue tempKV = new DictionaryKeyValue();
        String eventName = "aflyer_attribution_success";
        if(type!=0)
            eventName = "aflyer_attribution_failed";
        if(attribution == null)
        {
            tempKV.put("attribution","null_attribution");
        }
        else
        {
            tempKV.put("attribution",attribution);
            // Merged after the attribution entry, so a conversion key named attribution would
            // replace it.
            tempKV.putAll(attributionMap);
        }
        tempKV.put("responseDelay",responseTime);
        AnalyticsManager.logRiEvent(eventName,tempKV,false);
    }

    public void waitForAttribution() {
        InitTracker.onModuleStart("AF.waitForAttribution");
        // Bounded by the AppsFlyer timeout in 100 ms steps, e.g. 3000 gives at most 30 polls.
        // Interrupts are printed and the loop goes on, and success is reported even on timeout.
        int waitTime = AppInitializeConfig.getInstance().getAppsFlyerTimeout();
        while (!isAttributionReceived)
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitTime -= 100;
            if (waitTime <= 0)
                break;
        }
        InitTracker.onModuleComplete("AF.waitForAttribution", InitTracker.status.success);
    }

    public void onAttributionDone()
    {
        // Set first so pollers in waitForAttribution and any later listener callback stop before
        // the slower work below.
        isAttributionReceived=true;
        logCampaignReferrer();
        try{
            final String oldCampaignReferrer = ExtensionManager.getInitStage();
            // While the init stage is still init, no refetch is scheduled.
            if(oldCampaignReferrer.equals("init"))
                return;
            final String currentCampaignReferrer = Storage.getString("campaignReferrer","NA");
            // A refetch is queued only when the stored campaignReferrer, defaulting to NA, differs
            // from the current init stage.
            if(!oldCampaignReferrer.equals(currentCampaignReferrer))
            {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            long waitTime=0;
                            // No timeout here: the task waits until AdManager is initialized,
                            // counting waited milliseconds in waitTime for the log event.
                            while (!AdManager.initialized) {
                                waitTime+=100;
                                PlatformService.sleep(100);
                            }

                            /*
                                Wait while the server feedback request is still pending.
                             */
                            while (ExtensionManager.getServerFeedbackState() == ExtensionManager.serverFeedbackRequestStates.pending) {
                                waitTime+=100;
                                Thread.sleep(100);
                            }

                            ArrayList spotsToDelete;
                            String response;

                            long t1=0,t2=0;

                            Utility.recordCheckpoint("campaignReferrer_clientsave");
                            // The stage is updated before the refetch, so a later
                            // onAttributionDone with the same referrer does not queue another task
                            // even if this refetch fails.
                            ExtensionManager.setInitStage(currentCampaignReferrer);

                            t1 = System.currentTimeMillis();
                            response = refetchBackendConfig();
                            t2 = System.currentTimeMillis();

                            try {
                                // A null response makes this constructor throw, which jumps to the
                                // catch that only marks server feedback finished.
                                JSONObject backendConfig = new JSONObject(response);

                                AdManager.parseWaterfall(backendConfig);
                                // Spots returned after parsing the new waterfall are logged as
                                // adsToDrop and then each passed to AdManager.showOrQueue.
                                spotsToDelete = AdManager.getLoadedSpots();

                                try {
                                    DictionaryKeyValue tempKV = new DictionaryKeyValue();
                                    tempKV.put("isInternetConnected",Utility.isInternetConnected());
                                    // Seconds as a float, e.g. 2500 ms gives 2.5.
                                    tempKV.put("timeInSec",(t2 - t1) / 1000.0f);
                                    tempKV.put("adsToDrop",joinWithCommas(spotsToDelete));
                                    tempKV.put("waitTime",waitTime);
                                    if (Utility.isInternetConnected())
                                        tempKV.put("isWiFi", Utility.isWifiConnected());
                                    AnalyticsManager.logRiEvent("ri_serverFeedbackRefetch", tempKV, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                for (int i = 0; i < spotsToDelete.size(); i++) {
                                    AdManager.showOrQueue((String) spotsToDelete.get(i));
                                }
                                // Both this line and the outer catch move the state out of
                                // pending, whether or not the config parsed.
                                ExtensionManager.setServerFeedbackState(ExtensionManager.serverFeedbackRequestStates.finished);
                                /*
                                 See if the config we fetched is changed from the one we already have.
                                 */
                                try {
                                    // With no earlier serverResponse the previous number is -1, so
                                    // any new rule number counts as changed; e.g. 12 before and 14
                                    // now stores the fetched config, while equal numbers leave it.
                                    // Missing keys or non-numeric values skip the store and only
                                    // log.
                                    int previousRuleNumber = ExtensionManager.serverResponse != null ? Integer.parseInt(ExtensionManager.serverResponse.getJSONObject("remote_config").getString("sd_rule_number")) : -1;
                                    int currentRuleNumber = Integer.parseInt(backendConfig.getJSONObject("remote_config").getString("sd_rule_number"));
                                    if (previousRuleNumber != currentRuleNumber)
                                        RemoteConfigManager.setLastConfig(backendConfig);
                                } catch (Exception e) {
                                    Debug.log("Error in remote config re-fetching");
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                ExtensionManager.setServerFeedbackState(ExtensionManager.serverFeedbackRequestStates.finished);
                            }


                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // [a, b] gives a,b and an empty list gives an empty string; elements must be
                    // Strings or the cast throws.
                    public final String joinWithCommas(ArrayList parts) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < parts.size(); i++) {
                            sb.append((String)parts.get(i));
                            if (i < parts.size() - 1) {
                                sb.append(",");
                            }
                        }
                        return sb.toString();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Static setters take the target instance explicitly and return the stored value.
     */
    public static String setAttributionData(AppsFlyerManager item ,  String attribution) {
        item.attributionData = attribution;
        return item.attributionData;
    }
    public String campaignData;

    public static String setCampaignData(AppsFlyerManager item ,  String attribution) {
        item.campaignData = attribution;
        return item.campaignData;
    }
    public static void logAttribution(AppsFlyerManager item , int type, String attribution , DictionaryKeyValue attributionMap) {
        item.logAttributionEvent( type,  attribution ,  attributionMap);
    }
}
