/*
 * Base for config sources: a subclass writes into the shared dictionary in applyConfig, answers
 * single lookups in getValue, and calls markReady so that isReady returns true.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONObject;

public abstract class RemoteConfigProviderAbstract {
    public boolean needsRefetch =false;
    public boolean ready;
    public abstract String getValue(String key);
    public abstract void applyConfig(JSONObject result, DictionaryKeyValue configValues);

    public boolean isReady() {
        return ready ;
    }
    public void logEntry(String key, String value) {
        Debug.log( key + ":" + value);
    }
    public void markReady() {
        ready = true;
    }
}
