/*
 * Collects analytics events and tracks which ones still need uploading. Each event is appended
 * twice, through single-thread executors: to the "analyticsReport_cached" file and to the
 * in-memory cachedData string of newline-separated JSON. Uploads go through ExecutorUploadModule,
 * which reads pending events here, and confirmed events return through processUploadedReport. That
 * call records their ids, strips them from cachedData and appends them to
 * "analyticsReport_uploaded". On the next initialize, restoreCache removes every event listed in
 * the uploaded file from the cached file and empties the uploaded file. initialize must run before
 * logEvent, which does nothing until initialized is true.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgent {
    public static boolean sessionStartLogged = false;
    public static long lastSessionStartTime = 0;
    public static long firstSessionTime = 0;
    public static boolean initialized = false;
    /**
     * The fields below stay null until initialize sets them.
     */
    public static ExecutorUploadModule uploadModule;
    public static ExecutorService bucketExecutor;
    public static ExecutorService cacheExecutor;
    public static ExecutorService uploadedExecutor;
    /**
     * In-memory copy of the cached events, one JSON object per line; it is changed on
     * bucketExecutor, except during restoreCache.
     */
    public static String cachedData;
    /**
     * Counter persisted under "EVENT_COUNTER", so event numbers keep rising across launches.
     */
    public static int eventCounter;
    /**
     * Ids of events confirmed as uploaded in this run; the list is held only in memory and
     * replaced on each initialize.
     */
    public static ArrayList uploadedEventIds;
    public static DateFormat dateFormat;
    public static Encoder encoder;



    public static String getCachedData() {
        return cachedData;
    }

    public static String setCachedData(String cachedData) {
        RIAnalyticsAgent.cachedData = cachedData;
        return cachedData;
    }

    public static void triggerUpload(boolean ignoreDelaySetting){
        requestUpload(ignoreDelaySetting);
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Order matters: encoder, the executors and uploadModule must exist before restoreCache,
     * because it calls requestUpload, which uses uploadModule, and chunkify then needs encoder.
     */
    public static void initialize() {
        InitTracker.onModuleStart("RIAnalyticsAgent.init");
        if(RIAnalyticsHelper.getClient() == null)
        {
            // Only an unknown install source reports disabled and shows a toast; otherwise the
            // method returns without reporting completion.
            if(ExtensionManager.getInstallSource().equals("UnknownSource"))
            {
                InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
                Utility.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
            }
            return;
        }
        if(!AppInitializeConfig.getInstance().isAnalyticsEnabled())
        {
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
            return;
        }
        if(AppInitializeConfig.getInstance().isShowLogs()){
            RIAnalyticsDebug.enableDebug();
        }
        dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH );
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        encoder = new Base64EncoderAndroid();
        WorkManagerHelper.initialize();
        eventCounter = Integer.parseInt(RIAnalyticsHelper.getPreference("EVENT_COUNTER","0"));
        firstSessionTime = Long.parseLong(RIAnalyticsHelper.getPreference("firstSessionTimeStamp","-1"));
        // -1 means no first-session time was saved. The start of the current session is used if
        // markSessionStart already ran, otherwise the current time, and the value is saved once.
        if(firstSessionTime == -1)
        {
            firstSessionTime = lastSessionStartTime!=0?lastSessionStartTime:System.currentTimeMillis();
            RIAnalyticsHelper.savePreference("firstSessionTimeStamp",firstSessionTime+"");
        }

        bucketExecutor = Executors.newSingleThreadExecutor();
        cacheExecutor = Executors.newSingleThreadExecutor();
        uploadedExecutor = Executors.newSingleThreadExecutor();
        uploadModule = new ExecutorUploadModule();
        uploadedEventIds = new ArrayList();

        // restoreCache returns false only on OutOfMemoryError, and initialization then counts as
        // failed.
        initialized = restoreCache();
        if(initialized){
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.success);
        } else{
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.failed);
        }
    }

    /**
     * Builds the upload batch: each cached line is parsed, and it is skipped if its id is in a
     * WorkManager job in transit or was already confirmed as uploaded in this run.
     */
    public static String getPendingData(){
        String cachedDataStr = cachedData;
        String []eventNames = cachedDataStr.split("\n");
        ArrayList completedWork = WorkManagerHelper.getEventIdsInTransit();
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<eventNames.length;i++){
            try{
                JSONObject object = new JSONObject(eventNames[i]);
                String eventID = RIAnalyticsAgent.getEventId(object);
                    if(completedWork != null && completedWork.contains(eventID)){
                        RIAnalyticsDebug.log("Data already in transit.."+eventID,"RIAnalyticsAgent");
                        continue;
                    }
                    else if(uploadedEventIds.contains(eventID)){
                        RIAnalyticsDebug.log("Event Already uploaded.."+eventID,"RIAnalyticsAgent");
                        continue;
                    }
                // Re-serializing gives the same text form that removeFromCache later searches for.
                eventNames[i] = object.toString();
            }
            catch (Exception ex){
                ex.printStackTrace();
                RIAnalyticsDebug.log("Error parsing event: "+eventNames[i],"ExecutorUploader");
            }
            // A line that fails to parse still reaches this point and is kept as it was, if it is
            // longer than one character.
            if(eventNames[i].length() > 1)
            {
                stringBuilder.append(eventNames[i]).append("\n");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Drops lines of length 0 or 1 and ends every kept line with a newline, so "a\n\nbc" becomes
     * "bc\n". Any throwable, such as a null argument, returns an empty string.
     */
    public static String normalizeData(String str) {
        try {
            String[] tempArray = str.split("\n");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < tempArray.length; i++) {
                if (tempArray[i].length() > 1)
                    stringBuilder.append(tempArray[i]).append("\n");
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in formatting string " + str, "Error");
        }
        return "";
    }

    /**
     * utility method to decode events encoded while uploading in WorkManager
     *
     * @param eventNames list of base64 encoded events
     * @return normalized cached data
     */
    public static String decodeEvents(ArrayList eventNames){
        // An element that fails to decode is logged and skipped, and the other elements are still
        // kept.
        StringBuilder completedData = new StringBuilder();
        for (int i=0;i<eventNames.size();i++){
            try {
                String []decodedEvents = encoder.decode((String)eventNames.get(i)).split("\n");
                for(int j=0;j<decodedEvents.length;j++){
                    if(decodedEvents[j].length()>1){
                        completedData.append(decodedEvents[j]).append("\n");
                        if(RIAnalyticsDebug.isDebugEnabled()) System.out.println("Completed Work.."+decodedEvents[j]);
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                RIAnalyticsDebug.log("Error in decoding data while setting completed work..."+(String)eventNames.get(i),"RIAnalyticsAgent","Error");
            }
        }
        return normalizeData(completedData.toString());
    }



    /**
     * extracts unique id from event's metadata
     *
     * @param object event json
     * @return unique event id
     */
    public static String getEventId(JSONObject object){
        try {
          String timeStamp = object.getString("sessionTimestamp");
          String offSet = object.getString("eventOffset");
          String name = object.getString("eventName");
          return name+"_"+timeStamp+"_"+offSet;
        }
        catch (Exception ex){
            ex.printStackTrace();
            RIAnalyticsDebug.log("Error in getting Event ID for event for json "+object.toString(),"RIAnalyticsAgent","Error");
        }
        return "";
    }



    public static long getFirstSessionTime()
    {
        return firstSessionTime;
    }
    public static long getSessionStartTime()
    {
        return lastSessionStartTime;
    }

    /**
     * Breaks the data into compressed chunks; a chunk is closed once its compressed size reaches maxChunkSize.
     *
     * @param dataToProcess newline separated events
     * @param maxChunkSize size in bytes at which a chunk is closed
     * @param maxChunks maximum number of chunks
     * @return chunkified string array
     */
    public static String[] chunkify(String dataToProcess, long maxChunkSize, int maxChunks){
        long startTime = System.currentTimeMillis();
        String []chunks = new String[maxChunks];

            String []tempArray = dataToProcess.split("\n");
            StringBuilder stringBuilder = new StringBuilder();
            int currentChunk = 0;
            for(int j=0;j<tempArray.length && currentChunk<maxChunks;j++){//running loop till max chunk size calculating chunks
                try {
                if(tempArray[j].length()>1){//ignore empty nonsense events
                    stringBuilder.append(tempArray[j]).append("\n");
                }

                // compress every 10 lines or on the last line
                if((j>0 && j%10==0 || j==tempArray.length-1)){
                    String compressedStr = encoder.encode(stringBuilder.toString());
                    long compressedSize = compressedStr.getBytes().length;
                    chunks[currentChunk] = compressedStr;
                    if (compressedSize >= maxChunkSize) {
                        currentChunk += 1;
                        stringBuilder = new StringBuilder();
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        RIAnalyticsDebug.log("Took "+(System.currentTimeMillis()-startTime)+" ms, to chunkify data..compression time: 0","ExecutorUploader");
        return chunks;
    }

    /**
     * initialized is cleared first, so logEvent returns early instead of using the nulled
     * executors, and any queued task that still runs exits on its initialized check.
     */
    public static void shutdown(){
        sessionStartLogged = false;
        initialized = false;
        if(bucketExecutor != null)
            bucketExecutor.shutdownNow();
        bucketExecutor = null;
        if(cacheExecutor != null)
            cacheExecutor.shutdownNow();
        cacheExecutor = null;
        if(uploadedExecutor != null)
            uploadedExecutor.shutdownNow();
        uploadedExecutor = null;
        RIAnalyticsDebug.disableDebug();
    }

    /**
     * The cached file is purged of every event in the uploaded file, the uploaded file is emptied,
     * and the purged cache is written back; an upload is then requested that respects the delay.
     */
    public static boolean restoreCache() {
        boolean isOutOfMemory=false;
        if(!RIAnalyticsHelper.fileExists("analyticsReport_cached"))
        {
            RIAnalyticsHelper.writeFile("analyticsReport_cached", "");
        }
        if(!RIAnalyticsHelper.fileExists("analyticsReport_uploaded"))
        {
            RIAnalyticsHelper.writeFile("analyticsReport_uploaded", "");
        }
        try {
            cachedData = RIAnalyticsHelper.readFile("analyticsReport_cached");

            String completedDataStr = RIAnalyticsHelper.readFile("analyticsReport_uploaded");//purge completed data before starting operation

                // forceUpdate true runs the removal inline, so cachedData is already purged when
                // it is written back on the next lines.
                removeFromCache(completedDataStr,true);
                RIAnalyticsHelper.writeFile("analyticsReport_uploaded", "");
                RIAnalyticsHelper.writeFile("analyticsReport_cached", cachedData);
        }
        catch (OutOfMemoryError ex)
        {
            isOutOfMemory = true;
            AnalyticsManager.logRiEvent("ri_analytics_oom", new DictionaryKeyValue(), false);
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // After an OutOfMemoryError no upload is requested and false is returned; other exceptions
        // are only printed, and the agent still counts as initialized.
        if(!isOutOfMemory)
        {
            //upload in executor service
            try {
                requestUpload(false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return !isOutOfMemory;
    }

    /**
     * Numbers the event, adds the optional offset and queues it for writing; an event name from
     * AnalyticsManager's allowed list also triggers a forced upload once it reaches the in-memory
     * cache.
     */
    public static void logEvent(String eventName, Map params, String eventOffset){
        try {
            // This runs before the initialized check, so the session start time is persisted once
            // per session even when no event can be logged.
            if (!sessionStartLogged) {
                Storage.putString("lastSessionTimeStamp", lastSessionStartTime + "");
                sessionStartLogged = true;
            }
        } catch (Exception ex) {
        }

        if(!initialized){
            RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }

        if(eventName == null){
            RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }

        if(params == null) {
            params = new HashMap();
            params.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }
        try {
            int counter;
            // The class lock makes the increment, the read and the save one step, so threads
            // calling at the same time get distinct counters.
            synchronized (RIAnalyticsAgent.class) {
                eventCounter++;
                counter = eventCounter;
                RIAnalyticsHelper.savePreference("EVENT_COUNTER",counter+"");
            }
            RIEventJSON riEvent = new RIEventJSON(counter,eventName, params);
            if(eventOffset!=null)
            riEvent.getJson().put("eventOffset",eventOffset);
            JSONObject object = riEvent.getJson();
            long callTime = writeEvent(eventName,object.toString(),new CacheWriteListener() {
                @Override
                public void onCacheWrite(String eventName) {
                }
            }, new BucketWriteListener() {
                @Override
                public void onBucketWrite(String eventName) {
                    if(AnalyticsManager.isAllowedEvent(eventName))
                        triggerUpload(true);
                }
            });
            RIAnalyticsDebug.log("Log Event Scheduled[took " +callTime+ " ms]"+object, "RIAnalyticsAgent");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startSession()
    {
        markSessionStart();
    }


    public static void processUploadedReport(String evenetsNamesJson, boolean forceUpdate)
    {
        try {
            String []eventNames = normalizeData(evenetsNamesJson).split("\n");
            for(int i=0;i<eventNames.length;i++){
                try {
                    JSONObject eventJson = new JSONObject(eventNames[i]);
                    uploadedEventIds.add(getEventId(eventJson));
                }
                catch (Exception ex){
                    RIAnalyticsDebug.log("Error Parsing uploaded JSON for event : "+eventNames[i]);
                    ex.printStackTrace();
                }

            }
            removeFromCache(evenetsNamesJson,false);

            // In saveUploadedReport the flag works the other way: false, as passed by
            // markUploaded, writes the file inline on the calling thread.
            saveUploadedReport(evenetsNamesJson, forceUpdate);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void uploadIfInitialized() {
        if(!initialized) return;
        requestUpload(false);
    }

    public static void requestUpload(boolean ignoreDelaySetting){
        // Nothing is queued when the cache holds one character or less. Exceptions, such as those
        // raised when called before initialize, are caught here.
        try {
        if(cachedData.length()>1){
            uploadModule.submitUpload(ignoreDelaySetting);
        }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes uploaded events from cachedData by matching their re-serialized JSON text.
     */
    public static void removeFromCache(String evenetsNamesJson, boolean forceUpdate) {
        Runnable mRun = new Runnable() {
            @Override
            public void run() {
                String []eventNames = normalizeData(evenetsNamesJson).split("\n");
                for(int i=0;i<eventNames.length ;i++){
                    try{
                        JSONObject object = new JSONObject(eventNames[i]);
                        String eventData = object.toString();
                        // String.replace removes every occurrence, so duplicate copies of the same
                        // event text are all removed.
                        setCachedData(getCachedData().replace(eventData,""));
                    }
                    catch (Exception ex)
                    {
                        RIAnalyticsDebug.log("Error Parsing JSON : "+eventNames[i]);
                        ex.printStackTrace();
                    }
                }
                //removing empty lines
                setCachedData(RIAnalyticsAgent.normalizeData(getCachedData()));
            }
        };
        // Inline mode is used during restoreCache. Otherwise the task is queued on bucketExecutor,
        // so it does not interleave with the cache appends in writeEvent.
        if(forceUpdate)
        {
            mRun.run();
        }
        else {
            bucketExecutor.execute(mRun);
        }
    }

    public static void saveUploadedEvents(ArrayList eventNames)
    {
        String eventNamesStr = decodeEvents(eventNames);
        RIAnalyticsHelper.appendFile("analyticsReport_uploaded", eventNamesStr, true);
    }


    public static void markSessionStart(){
        // Clearing the flag makes the next logEvent persist this new start time.
        sessionStartLogged = false;
        lastSessionStartTime = System.currentTimeMillis();
    }

    /**
     * Queues two tasks and returns only the time spent queuing them. Each single-thread executor
     * keeps events in call order, but the file write and the memory update run independently of
     * each other.
     */
    public static long writeEvent(String eventName,String json, CacheWriteListener cacheWriteListener, BucketWriteListener bucketUpdateListener){
        String finalJson = json.replace("\n", "\\\n");
        long startTime =System.currentTimeMillis();
        long timeTaken = 0;

            cacheExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The initialized check at run time lets tasks still queued after shutdown
                    // exit without writing.
                    if(!isInitialized()){
                        return;
                    }

                    long saveCacheStart = System.currentTimeMillis();
                    try{
                        RIAnalyticsHelper.appendFile("analyticsReport_cached",finalJson+"\n", true);

                        if(cacheWriteListener!=null)
                            cacheWriteListener.onCacheWrite(eventName);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    RIAnalyticsDebug.log("Cached Event in ["+(System.currentTimeMillis()-saveCacheStart)+" ms]"+json,"RIAnalyticsAgent_TIME");
                }
            });

            bucketExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!isInitialized()){
                            return;
                        }

                        setCachedData
                        (
                                getCachedData()
                                        +finalJson
                                        +"\n"
                        );

                        // Normalizing after each append removes blank or one-character lines, so
                        // cachedData stays one event per line.
                        setCachedData(normalizeData(getCachedData()));

                        if(bucketUpdateListener!=null)
                            bucketUpdateListener.onBucketWrite(eventName);
                    }
                    catch (Throwable exception){
                        RIAnalyticsDebug.log("Error updating cache bucket..","RIAnalyticsAgent");
                    }
                }
            });
            timeTaken = System.currentTimeMillis()-startTime;

        return timeTaken;
    }



    public static void saveUploadedReport(String body, boolean forceUpdate) {
        Runnable run = new Runnable() {
            public boolean flag = false;

            @Override
            public void run() {
                try {
                    long collectionUpdateTime = System.currentTimeMillis();
                    // The body is normalized before it is appended, so blank lines do not
                    // accumulate in the uploaded file.
                    RIAnalyticsHelper.appendFile("analyticsReport_uploaded",normalizeData(body),true);
                    RIAnalyticsDebug.log("Uploaded Report Saved..in "+(System.currentTimeMillis()-collectionUpdateTime)+" ms","RIAnalyticsAgent");
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Error in writing in uploaded file..","RIAnalyticsAgent","Error");
                }
            }
        };

        if (forceUpdate) {
            uploadedExecutor.execute(run);
        } else {
            run.run();
        }
    }
}
