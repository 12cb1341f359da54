/*
 * WorkManager worker that posts one scheduled chunk of encoded event data. It reads the data, form
 * fields and url from its input data, builds the POST body and sends it through RIAnalyticsHelper
 * with the configured timeouts. Only a JSON reply whose "response" is "ok" marks the chunk's
 * events as uploaded and succeeds. Any other reply, or any exception, ends in failure. Whatever
 * the outcome, the chunk is dropped from WorkManagerHelper's in-transit set.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Uploads one scheduled chunk of analytics events (WorkManagerHelper.scheduleUpload) the way the
 * direct upload does; on an "ok" reply its events count as uploaded.
 */
public class AnalyticsUploadWorker extends Worker {
    public AnalyticsUploadWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public Result doWork() {
        String data = getInputData().getString(WorkManagerHelper.KEY_DATA);
        String formData = getInputData().getString(WorkManagerHelper.KEY_FORM_DATA);
        String url = getInputData().getString(WorkManagerHelper.KEY_URL);
        try {
            // The data is Base64 text, so it is URL-encoded to keep its + and / intact in the form
            // body.
            String parameters = formData + "&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8)
                    + "&requestSource=workmanager&requestTime=" + System.currentTimeMillis() + "&simplifiedJSONResponse=true";
            String response = RIAnalyticsHelper.sendRequest(url, AppInitializeConfig.getInstance().getResponseConnectionTimeout(),
                    AppInitializeConfig.getInstance().getResponseReadTimeout(), parameters, "POST");
            // A reply that is not JSON makes the JSONObject constructor throw, and the catch turns
            // that into failure.
            if (response != null && "ok".equals(new JSONObject(response).optString("response"))) {
                // The chunk is stored encoded, so it is decoded back to plain text before it is
                // handed on.
                RIAnalyticsAgent.processUploadedReport(RIAnalyticsAgent.encoder.decode(data), false);
                return Result.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on success, failure and exception alike, so
            // getEventIdsInTransit stops counting this chunk once the work has run.
            WorkManagerHelper.onWorkFinished(getId());
        }
        // This is failure, not retry, so WorkManager does not run this request again.
        return Result.failure();
    }
}
