package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Sends the prefs zip to the cloud sync server (CloudSyncUtils.cloudSyncUrl) as a multipart form:
 * the request parameters as fields and the zip as the "file" part. The reply is the server's JSON
 * (status, url, filesize, playerInfo ...). Background uploads run in CloudSyncWorker, at most one
 * pending at a time.
 */
public class CloudSyncUploader {
    public static final String WORKER_NAME = "CLOUD_SYNC_WORKER";
    public static final String KEY_LAST_UPLOAD_TIME = "cloudSyncLastUploadTime";

    /** Seconds before a scheduled background upload runs. */
    public static int workerDelay = 10;
    /** Seconds that must pass after an upload before another background upload is scheduled. */
    public static int uploadTimeThreshold = 60;
    /** Connect and read timeouts of the upload, in ms. */
    public static int connectTimeout = 15000;
    public static int readTimeout = 30000;

    /**
     * The request parameters of a sync: who is syncing, what is sent and which side the player
     * chose.
     */
    public static String getRequestParams(SendPrefsToCloudInfo info) {
        StringBuilder params = new StringBuilder(Utility.getRequestParams(true));
        appendParam(params, "sendLocal", "" + info.sendLocal);
        appendParam(params, "forceUpload", "" + info.forceUpload);
        appendParam(params, "isCloudSelected", "" + info.isCloudSelected);
        if (info.selectedSource != null) {
            appendParam(params, "selectedSource", info.selectedSource);
        }
        if (info.googleInfo != null) {
            appendParam(params, "googleInfo", info.googleInfo.toString());
        }
        if (info.facebookInfo != null) {
            appendParam(params, "facebookInfo", info.facebookInfo.toString());
        }
        return params.toString();
    }

    public static void appendParam(StringBuilder params, String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        params.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /**
     * Syncs now, on the calling thread, with the local prefs, which the server compares with what
     * it holds. Returns the server's reply, or null.
     */
    public static String uploadPrefs(SendPrefsToCloudInfo info) throws Exception {
        ArrayList files = new ArrayList();
        files.add(CloudSyncUtils.createUploadZip((Context) ExtensionManager.activity));
        String reply = upload(CloudSyncUtils.cloudSyncUrl, getRequestParams(info) + "&requestSource=sync", files);
        if (isOk(reply)) {
            Utility.savePreference(KEY_LAST_UPLOAD_TIME, "" + System.currentTimeMillis());
        }
        return reply;
    }

    /**
     * Schedules one background upload of the prefs (CloudSyncWorker) after workerDelay seconds,
     * unless one was made less than uploadTimeThreshold seconds ago. A pending one is replaced.
     */
    public static void scheduleUpload() {
        long lastUpload = Long.parseLong(Utility.getPreference(KEY_LAST_UPLOAD_TIME, "0"));
        if (System.currentTimeMillis() - lastUpload < uploadTimeThreshold * 1000L) {
            CloudSyncUtils.log("upload skipped, last one " + (System.currentTimeMillis() - lastUpload) + " ms ago", CloudSyncUploader.class);
            return;
        }
        SendPrefsToCloudInfo info = new SendPrefsToCloudInfo();
        info.sendLocal = true;
        Data inputData = new Data.Builder()
                .putString("url", CloudSyncUtils.cloudSyncUrl)
                .putString("requestParams", getRequestParams(info))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CloudSyncWorker.class)
                .setInitialDelay(workerDelay, TimeUnit.SECONDS)
                .setInputData(inputData)
                .addTag(WORKER_NAME)
                .build();
        WorkManager.getInstance((Context) ExtensionManager.activity).enqueueUniqueWork(WORKER_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Uploads the files with the form parameters; true when the server answered status "ok".
     */
    public static boolean uploadFiles(String url, String post, ArrayList files) {
        try {
            String reply = upload(url, post, files);
            CloudSyncUtils.log("upload reply " + reply, CloudSyncUploader.class);
            if (isOk(reply)) {
                Utility.savePreference(KEY_LAST_UPLOAD_TIME, "" + System.currentTimeMillis());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isOk(String reply) {
        try {
            return reply != null && "ok".equalsIgnoreCase(new JSONObject(reply).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Multipart POST of the form fields ("a=1&b=2", URL-encoded) and files. Returns the reply
     * body, or null on an error status.
     */
    public static String upload(String url, String post, ArrayList files) throws Exception {
        String boundary = "----cloudsync" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                if (post != null) {
                    for (String pair : post.split("&")) {
                        if (pair.isEmpty()) {
                            continue;
                        }
                        int eq = pair.indexOf('=');
                        String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                        String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(value.getBytes(StandardCharsets.UTF_8));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
                for (Object o : files) {
                    File file = (File) o;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(Files.readAllBytes(file.toPath()));
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            StringBuilder reply = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    reply.append(line);
                }
            }
            return reply.toString();
        } finally {
            connection.disconnect();
        }
    }
}
