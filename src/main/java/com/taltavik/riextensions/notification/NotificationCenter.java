/*
 * Stores the two package names it is given. On Android 8.0 (API 26) and later, and when the
 * activity is a Context, it also creates the notification channel CHANNEL_ID. The channel has
 * default importance, is named after the app's label, and is made only if it does not exist yet.
 */
package com.taltavik.riextensions.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Sets up local notifications: the app's package and the activity a notification opens, and the
 * notification channel they are posted on.
 */
public class NotificationCenter {
    /**
     * The system keys channels by this id, so changing it creates a second channel.
     */
    public static final String CHANNEL_ID = "ri_notifications";

    public static String applicationPackage;
    public static String mainActivityPackage;

    public static void init(String appPackage, String mainActivity) {
        applicationPackage = appPackage;
        mainActivityPackage = mainActivity;
        // The fields are set before this return, so they hold even when no channel is made.
        // Channel APIs exist only from API 26.
        if (!(ExtensionManager.activity instanceof Context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = (Context) ExtensionManager.activity;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left alone, so the settings the user changed on it stay.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
