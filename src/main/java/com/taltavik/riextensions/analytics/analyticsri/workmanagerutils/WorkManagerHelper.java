package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.ArrayList;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Schedules analytics uploads with WorkManager (AnalyticsUploadWorker), so that events reach the
 * server even when the direct upload fails, and tells which events such work still carries.
 */
public class WorkManagerHelper {
    static final String KEY_DATA = "data";
    static final String KEY_FORM_DATA = "formData";
    static final String KEY_URL = "url";

    private static WorkManager workManager;
    /** The encoded data of each upload that has not run yet. */
    private static final Map<UUID, String> dataInTransit = new ConcurrentHashMap<>();

    public static void initialize() {
        workManager = WorkManager.getInstance((Context) ExtensionManager.activity);
    }

    /** Uploads encoded data (form fields formData) to url after delaySeconds. */
    public static void scheduleUpload(String data, String formData, long delaySeconds, String url, String... tags) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class)
                .setInputData(new Data.Builder().putString(KEY_DATA, data).putString(KEY_FORM_DATA, formData).putString(KEY_URL, url).build())
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        for (String tag : tags)
            builder.addTag(tag);
        OneTimeWorkRequest request = builder.build();
        dataInTransit.put(request.getId(), data);
        workManager.enqueue(request);
    }

    /** At start: the events an earlier run left behind are uploaded (once analytics is up). */
    public static void scheduleWork() {
        RIAnalyticsAgent.uploadIfInitialized();
    }

    public static void cancelWorkByTag(String tag) {
        for (UUID id : workManager.getPendingWorkIdsByTag(tag))
            dataInTransit.remove(id);
        workManager.cancelAllWorkByTag(tag);
    }

    /** Cancels the unique work of that name (such as CloudSyncUploader's "CLOUD_SYNC_WORKER"). */
    public static void cancelWork(String name) {
        WorkManager.getInstance((Context) ExtensionManager.activity).cancelUniqueWork(name);
    }

    static void onWorkFinished(UUID id) {
        dataInTransit.remove(id);
    }

    /** The ids (RIAnalyticsAgent.getEventId) of the events in uploads that have not run yet. */
    public static ArrayList getEventIdsInTransit() {
        ArrayList ids = new ArrayList();
        for (String data : dataInTransit.values()) {
            for (String line : RIAnalyticsAgent.encoder.decode(data).split("\n")) {
                if (line.trim().isEmpty())
                    continue;
                try {
                    ids.add(RIAnalyticsAgent.getEventId(new JSONObject(line)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }
}
