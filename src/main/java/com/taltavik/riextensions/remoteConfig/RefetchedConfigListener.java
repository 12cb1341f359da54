/*
 * Handles a refetched config by first passing it to an optional delegate, then staging it as
 * pending in RemoteConfigManager and recording elapsed load time.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONObject;

class RefetchedConfigListener implements RemoteConfigRefetchListener {
    public RemoteConfigRefetchListener delegate;

    RefetchedConfigListener() {
    }

    @Override
    public void onRefetched(JSONObject config, String providerName) {
        if (this.delegate != null) {
            this.delegate.onRefetched(config, providerName);
        }
        // The config is only staged here; applyRefetchedConfig applies it later and clears it.
        RemoteConfigManager.setPendingConfig(config);
        ExtensionManager.loadingStatus = "(Refetched/UnSynced):" + (System.currentTimeMillis() - RemoteConfigManager.getStartTime()) + " ms";
    }
}
