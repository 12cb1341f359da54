/*
 * Receives Firebase Cloud Messaging callbacks and turns each data message into a local
 * notification. onMessageReceived copies the data map into a DictionaryKeyValue and hands it to
 * PushMessageManager first. Only after that does it parse title, message and optional image,
 * banner and action fields to schedule a notification through NotificationManager. onNewToken
 * forwards each new registration token to ExtensionManager.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {

    public static void log(String o) {

        Debug.log("PushMessagingService >>> " + o);
    }

    /**
     * Returns the string at key, or defaultString when the key is absent or getString throws, so
     * optional payload fields never abort the caller.
     */
    public static String getStringOrDefault(JSONObject jsonObject,String key,String defaultString){
        if(jsonObject.has(key)){
            String value = null;
            try {
                value = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultString;
            }
            return value;
        }
        return defaultString;
    }

    /**
     * The payload always reaches PushMessageManager, even when title or message is missing. Those
     * two use getString, which throws; the catch then skips only the notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("MESSAGE RECEIVED: "+remoteMessage.getData());
        super.onMessageReceived(remoteMessage);
        // When the app is in the background and no activity is registered, this service is stored
        // in ExtensionManager.activity, so later readers of that field see a non-null object.
        if (!ExtensionManager.inForeground && ExtensionManager.activity == null) {
            ExtensionManager.activity = this;
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (String key : remoteMessage.getData().keySet()) {
            dictionaryKeyValue.put(key,remoteMessage.getData().get(key));
        }
        log("payload received via FCM " + dictionaryKeyValue);

        PushMessageManager.onPayloadReceived(dictionaryKeyValue);

        try {

            JSONObject payloadJSON = new JSONObject(remoteMessage.getData());

            String title = payloadJSON.getString("title");
            String message = payloadJSON.getString("message");
            String imageUrl = getStringOrDefault(payloadJSON,"image_url",null);
            String bannerUrl = getStringOrDefault(payloadJSON,"banner",null);
            String bannerExtendedURL = getStringOrDefault(payloadJSON,"banner_expanded",null);
            String action = getStringOrDefault(payloadJSON,"payload",null);


            // Masking with 0xfffffff keeps the low 28 bits, so the id is non-negative and fits an
            // int; e.g. a time of 0x18F00000123 gives 0x123 = 291.
            int id = (int) ((System.currentTimeMillis()) & 0xfffffff);
            NotificationManager.scheduleNotification(id, 1000, title, message, imageUrl,bannerUrl,bannerExtendedURL, action);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every refreshed FCM token is passed straight to ExtensionManager.onNewPushToken.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        System.out.println("PushMessagingService:-> New Token Generated:-> "+s);
        ExtensionManager.onNewPushToken(s);
    }
}
