/*
 * Background WorkManager job that zips the current shared preferences and posts them to the sync
 * server. The URL and request parameters arrive as input data under url and requestParams; the
 * worker tags the request with requestSource=uploadWorker, builds the zip through
 * CloudSyncUtils.createUploadZip and passes a one-element list to CloudSyncUploader.uploadFiles.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;

public class CloudSyncWorker extends Worker {
    public Context context;

    public CloudSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        try {
            CloudSyncUtils.log("Worker start",CloudSyncWorker.class);
            long starttime = System.currentTimeMillis();

            Data inputData = getInputData();
            String cloudSyncUrl = inputData.getString("url");
            String httpPostDataString = inputData.getString("requestParams")+"&requestSource=uploadWorker";

            ArrayList filesToUpload=new ArrayList();
            File zipFileToUpload=CloudSyncUtils.createUploadZip(context);
            filesToUpload.add(zipFileToUpload);

            boolean status=CloudSyncUploader.uploadFiles(cloudSyncUrl, httpPostDataString, filesToUpload);


            CloudSyncUtils.log("<<Worker :(Done)  " + status,CloudSyncWorker.class);
            CloudSyncUtils.log("<<Worker :(time taken)  " + (System.currentTimeMillis()-starttime),CloudSyncWorker.class);

        } catch (Exception e) {
            CloudSyncUtils.log("Worker exception",CloudSyncWorker.class);
            e.printStackTrace();
        }
        // Reports success on every path, including a failed upload or a caught exception, so
        // WorkManager does not retry and the outcome shows only in the log.
        return Result.success();
    }
}
