package com.taltavik.riextensions.cloudsync2;

class CloudSyncManager$6 implements Runnable {
    @Override
    public void run() {
        // Sync with the cloud copy selected, on the calling thread.
        SendPrefsToCloudInfo sendPrefsInfo = new SendPrefsToCloudInfo();
        sendPrefsInfo.isCloudSelected = true;
        CloudSyncManager.sync(sendPrefsInfo);
    }
}
