/*
 * Sends cached analytics events to the analytics URL: one direct POST per request, with
 * WorkManager jobs scheduled as a backup or as a deferred upload. performUpload runs on the
 * single-thread uploadExecutor through submitUpload. It reads pending events from
 * RIAnalyticsAgent, compresses the first chunk, and then either defers the whole batch to
 * WorkManager or schedules backup jobs and posts at once. The persisted lastUploadTime sets the
 * minimum gap between regular uploads. An "ok" reply cancels the backup jobs and hands the sent
 * events back to the agent, which removes them from its cache.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract{

    public boolean uploadInProgress = false;

    /**
     * Epoch milliseconds of the last regular upload, read from preferences in the constructor; it
     * is 0 when nothing was saved, so the first request sees a huge elapsed time and posts at
     * once.
     */
    public long lastUploadTime = 0;
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor(); //single thread, so upload requests run one after another

    public ExecutorUploadModule()
    {
        lastUploadTime = Long.parseLong(RIAnalyticsHelper.getPreference("lastUploadTimeForAnalytics","0"));
    }

    public String getUploadUrl(){
        return AppInitializeConfig.getInstance().getAnalyticsUrl();
    }

    /**
     * The time is persisted so the upload gap still holds after the process restarts.
     */
    public final void updateLastUploadTime(){
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.savePreference("lastUploadTimeForAnalytics"+"", lastUploadTime+"");
    }

    @Override
    public void markUploaded(String str, boolean forceUpdate) {
        RIAnalyticsAgent.processUploadedReport(str, forceUpdate);
    }

    /**
     * Example: 728 bytes of form data leave a 9000-byte budget. If the form data alone reaches
     * 9728 bytes, nothing is scheduled. Oversized data is re-chunked from the raw cachedData,
     * because dataToUpload is already encoded. With delay 30 and gap 10, the jobs start at 30, 40
     * and 50 seconds.
     */
    public final void scheduleWorkers(String dataToUpload, String cachedData, long workManagerDelay, long gapInSeconds, String formData, String... tags){
        //byte budget of a single work request, minus the form data sent along with it
        int maxQueueSize = 9728-formData.getBytes().length;
        if(maxQueueSize > 0) {
            if (dataToUpload.getBytes().length > maxQueueSize) {
                // chunkify stops after the configured maximum number of jobs, so any later events
                // are not scheduled by this call and stay in the cache.
                String[] chunks = RIAnalyticsAgent.chunkify(cachedData, maxQueueSize, AppInitializeConfig.getInstance().getMaxWorkManagerJobs());
                for (int i = 0; i < chunks.length; i++) {
                    WorkManagerHelper.scheduleUpload(chunks[i], formData, workManagerDelay + (i) * gapInSeconds, getUploadUrl(), tags);
                }
            } else {
                WorkManagerHelper.scheduleUpload(dataToUpload, formData, workManagerDelay, getUploadUrl(), tags);
            }
        }
    }

    //to ensure that only one upload executes at a time
    public final synchronized void performUpload(boolean ignoreDelaySetting){
        // Flow: measure elapsed time, take the events not yet in transit or uploaded, encode the
        // first chunk, then either defer everything to WorkManager or schedule backup jobs and
        // post directly.
        long uploadRequestTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Received upload request..."+uploadRequestTime+" Should Ignore Delay? "+ignoreDelaySetting, "ExecutorUploader");
        long timeSinceLastUpload = System.currentTimeMillis()-lastUploadTime;

        String cachedData = "";

        int workManagerDelay = AppInitializeConfig.getInstance().getWorkManagerDelayInSeconds();//before upload starts, delay the workmanager request to schedule upload
        int workManagerGapBetweenSplittedJobs = AppInitializeConfig.getInstance().getWorkManagerGapInSeconds();//gap between the split workmanager jobs
        long timeThresholdSinceLastUpload = AppInitializeConfig.getInstance().getUploadTimeThresholdInSeconds();

        long timeSinceLastUploadInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceLastUpload);
        // Setting the elapsed time to the threshold makes timeToNextUpload 0, so the request takes
        // the direct path.
        if(timeSinceLastUploadInSeconds<0 && !ignoreDelaySetting){//clock went backwards, treat the threshold as reached
            timeSinceLastUploadInSeconds = timeThresholdSinceLastUpload;
        }

        cachedData = RIAnalyticsAgent.getPendingData();

        if(cachedData.length() == 0){
            RIAnalyticsDebug.log("Nothing to upload...returning","ExecutorUploader");
            return;
        }
        // With a limit of one chunk, only the first encoded chunk is produced; later events wait
        // for another request.
        String []chunks = RIAnalyticsAgent.chunkify(cachedData,AppInitializeConfig.getInstance().getChunkSizeInBytes(),1);
        DictionaryKeyValue parameters = RIAnalyticsHelper.getDefaultParameters();
        String parametersString = RIAnalyticsHelper.toParameterString(parameters);
        String dataToUpload = chunks[0];

        // A null chunk means chunkify hit an exception before storing any encoded text.
        if(dataToUpload == null) {
            RIAnalyticsDebug.log("No Data to upload...","ExecutorUploader");
            return;
        }

        try {
            // Cancelling both tags first stops jobs from an earlier request from sending data that
            // is rescheduled below.
            WorkManagerHelper.cancelWorkByTag("ri_analytics_reliable");
            WorkManagerHelper.cancelWorkByTag("ri_analytics");

            long timeToNextUpload = timeThresholdSinceLastUpload - timeSinceLastUploadInSeconds;
            // Example: threshold 300 s and 120 s elapsed give 180 s. A small, unforced batch is
            // only scheduled, after 180 s plus the auto-schedule delay. A batch at or above the
            // chunk size is posted at once even before the threshold.
            if (timeToNextUpload > 0 && dataToUpload.getBytes().length < AppInitializeConfig.getInstance().getChunkSizeInBytes() && !ignoreDelaySetting) {
                long autoScheduleTime = timeToNextUpload + AppInitializeConfig.getInstance().getFailedUploadAutoScheduleDelay();
                RIAnalyticsDebug.log("Scheduling auto remaining data dump after " + autoScheduleTime + "s, dataToUpload is :" + dataToUpload,"ExecutorUploader");
                scheduleWorkers(dataToUpload,cachedData,autoScheduleTime,workManagerGapBetweenSplittedJobs, parametersString, "ri_analytics_reliable","ri_analytics");

                RIAnalyticsDebug.log("Can Schedule Actual Upload after " + timeToNextUpload + "s, dataToUpload is :" + dataToUpload,"ExecutorUploader");
                return;
            }

            long scheduleDelay = workManagerDelay;
            long gapInSecondsForSplittedUploads = workManagerGapBetweenSplittedJobs;

            try {
                // The backup jobs are scheduled before the direct POST, so the data is still
                // queued if the request fails or gets no "ok".
                scheduleWorkers(dataToUpload,cachedData,scheduleDelay, gapInSecondsForSplittedUploads, parametersString,"ri_analytics");
            }
            catch (Exception ex)
            {
                RIAnalyticsDebug.log("Exception in scheduling workers...","ExecutorUploader","Error");
                ex.printStackTrace();
            }
            // Forced uploads leave the timestamp alone, so they do not push back the next regular
            // upload.
            if(!ignoreDelaySetting)
                updateLastUploadTime();

            RIAnalyticsDebug.log("Uploading :-"+dataToUpload.getBytes().length+" Bytes Starting at "+System.currentTimeMillis(),"ExecutorUploader");
            // parametersString was built before these puts, so the jobs carry only the default
            // parameters while the direct request carries the data and request markers.
            parameters.put("data", dataToUpload);
            parameters.put("requestSource", "executor");
            parameters.put("requestTime",System.currentTimeMillis()+"");
            parameters.put("scheduleTime",System.currentTimeMillis()+"");
            parameters.put("simplifiedJSONResponse","true");

            String parameterString = RIAnalyticsHelper.toParameterString(parameters);

            String response = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseReadTimeout(),
                    parameterString, "POST");
            RIAnalyticsDebug.log( "Received Response:-"+response,"ExecutorUploader");

            if(response!=null){
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if(responseObject.has("response")){
                        if(responseObject.getString("response").equals("ok")){
                            // The backups are cancelled only on an explicit "ok"; any other reply
                            // leaves them to send the data later. The payload is decoded back to
                            // plain events before it is marked.
                            WorkManagerHelper.cancelWorkByTag("ri_analytics");//since uploaded...
                            markUploaded(RIAnalyticsAgent.encoder.decode(dataToUpload),false);
                        }
                    }
                }
                catch (Exception ex){
                    RIAnalyticsDebug.log("Response not valid");
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...","ExecutorUploader","Error");
        }
        RIAnalyticsDebug.log("Finished upload request..."+uploadRequestTime,"ExecutorUploader");
    }



    @Override
    public void submitUpload(boolean ignoreDelaySetting) {
        // The call is queued, so the caller never blocks; exceptions from performUpload are caught
        // here and only their cause is logged.
        uploadExecutor.submit(new Runnable() {
            public boolean flag = false;
            @Override
            public void run() {
                try{
                    performUpload(ignoreDelaySetting);
                }
                catch (Exception ex)
                {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.."+ex.getCause(),"ExecutorUploader","Error");
                }
            }
        });
    }
}
