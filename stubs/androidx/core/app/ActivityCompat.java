/*
 * Stand-in for androidx.core.app.ActivityCompat (AndroidX core): the permission helpers the
 * project calls, delegating to the platform Activity as the library does on API 23+.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
