/*
 * Runnable that applies the pending refetched config through
 * RemoteConfigManager.applyRefetchedConfig.
 */
package com.taltavik.riextensions.remoteConfig;

class ApplyPendingConfigTask implements Runnable {
    ApplyPendingConfigTask() {
    }

    @Override
    public void run() {
        RemoteConfigManager.applyRefetchedConfig(RemoteConfigManager.getPendingConfig());
    }
}
