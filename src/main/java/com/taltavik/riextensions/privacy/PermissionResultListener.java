package com.taltavik.riextensions.privacy;

/**
 * Told the result of a runtime permission request.
 */
public interface PermissionResultListener {
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
