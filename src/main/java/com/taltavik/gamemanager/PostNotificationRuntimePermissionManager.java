package com.taltavik.gamemanager;

/**
 * Holds the remote-config condition under which the game asks for the notification permission
 * (null when the config gives none).
 */
public class PostNotificationRuntimePermissionManager {

    public static String condition;

    public static void setCondition(String condition) {
        PostNotificationRuntimePermissionManager.condition = condition;
    }
}
