/*
 * Callback that receives a refetched config together with the name of its provider.
 */
package com.taltavik.riextensions.remoteConfig;

import org.json.JSONObject;

public interface RemoteConfigRefetchListener {
    void onRefetched(JSONObject config,String providerName);
}
