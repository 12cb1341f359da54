package com.taltavik.riextensions.cloudsync2;

class CloudSyncManager$3 implements Runnable {
    @Override
    public void run() {
        // Forced upload on the calling thread.
        final SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
        sendPrefsInfo.forceUpload = true;
        CloudSyncManager.sync(sendPrefsInfo);
    }
}
