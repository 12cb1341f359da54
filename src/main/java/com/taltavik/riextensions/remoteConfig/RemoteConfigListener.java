/*
 * Receives RemoteConfigManager state values through its single callback method.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {

    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state);
}
