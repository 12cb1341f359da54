package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local notifications: each is scheduled with the AlarmManager and shown by NotificationReceiver
 * when its time comes (the receiver must be declared in the app's manifest).
 */
public class NotificationManager {
    public static final String CHANNEL_ID = "ri_notifications";
    /** The request code of the notification permission; its result comes back through GameManager.onActivityResult. */
    public static final int PERMISSION_REQUEST_CODE = 952002;

    static final String EXTRA_ID = "id";
    static final String EXTRA_DELAY = "delay";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_ACTION = "payload";

    private static Context context() {
        return (Context) ExtensionManager.activity;
    }

    /** The app's default preferences (Utility.getSharedPreferences()), where shown notifications are noted. */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void init() {
        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationManager system = (android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            system.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void requestNotificationPermission() {
        ((Activity) context()).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
    }

    /** Once the player allows notifications, those of the remote config are scheduled. */
    public static void onNotificationPermissionGranted() {
        RemoteConfigManager.scheduleNotifications();
    }

    /**
     * config is a JSON array of notifications: {"delay": seconds from now, "title", "message",
     * and optionally "id", "payload"}.
     */
    public static void scheduleNotificationsFromConfig(String config) throws Exception {
        JSONArray notifications = new JSONArray(config);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            scheduleNotification(notification.optInt("id", 1000 + i), notification.getInt("delay") * 1000L,
                    notification.getString("title"), notification.getString("message"), null, null, null, notification.optString("payload", null));
        }
    }

    /**
     * Shows the notification delayMs from now; a later one with the same id replaces it. The
     * images (imageUrl, bannerUrl, bannerExpandedUrl) are not shown: the notification is text.
     */
    public static void scheduleNotification(int id, int delayMs, String title, String message, String imageUrl, String bannerUrl,
                                            String bannerExpandedUrl, String action) {
        scheduleNotification(id, (long) delayMs, title, message, imageUrl, bannerUrl, bannerExpandedUrl, action);
    }

    private static void scheduleNotification(int id, long delayMs, String title, String message, String imageUrl, String bannerUrl,
                                             String bannerExpandedUrl, String action) {
        Intent intent = new Intent(context(), NotificationReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_DELAY, (int) (delayMs / 1000));
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_ACTION, action);
        PendingIntent pending = PendingIntent.getBroadcast(context(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pending);
    }
}
