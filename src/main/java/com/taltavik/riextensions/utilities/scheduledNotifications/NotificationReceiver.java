/*
 * Reads the extras that NotificationManager's scheduler put on the alarm's intent, builds and
 * posts a notification under that id, then saves its record to the preferences that
 * NotificationManager.preferences returns.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a notification scheduled by NotificationManager, opening the app when tapped, and notes it
 * as "alarm_notification_received_<id>" = "delay|title|message|payload" for
 * ExtensionManager.trackScheduledNotifications.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0; the id is both the notify id and the tap intent's request
        // code, so a later notification with the same id replaces the shown one.
        int id = intent.getIntExtra(NotificationManager.EXTRA_ID, 0);
        String title = intent.getStringExtra(NotificationManager.EXTRA_TITLE);
        String message = intent.getStringExtra(NotificationManager.EXTRA_MESSAGE);
        String action = intent.getStringExtra(NotificationManager.EXTRA_ACTION);

        // Null when the package has no launch activity; the notification is then shown with no tap
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The channel constructor is used only from API 26, matching the channel that init()
        // creates there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, NotificationManager.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(message).setAutoCancel(true);
        if (launch != null) {
            // The payload rides on the launch intent, so the opened app can read it under
            // "payload".
            launch.putExtra(NotificationManager.EXTRA_ACTION, action);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());

        // Example: delay 3600, title "Hi", message "Back", no payload gives "3600|Hi|Back".
        String record = intent.getIntExtra(NotificationManager.EXTRA_DELAY, 0) + "|" + title + "|" + message + (action != null ? "|" + action : "");
        // A record for the same id overwrites the earlier one.
        NotificationManager.preferences(context).edit().putString("alarm_notification_received_" + id, record).apply();
    }
}
