package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The company's own remote config: the "remote_config" object of the server feedback. Its values
 * overlay the defaults in configValues and are kept in the preferences group PREFS_GROUP, from
 * which getValue answers keys that configValues lacks (also in later starts without a reply).
 */
public class RIRemoteConfigProvider extends RemoteConfigProviderAbstract {
    public static final String PREFS_GROUP = "_ri_remote_config_";

    @Override
    public String getValue(String key) {
        return Utility.getSharedPrefsString(PREFS_GROUP, key, null);
    }

    /**
     * A null result (no reply, nothing cached) leaves the defaults as they are.
     */
    @Override
    public void applyConfig(JSONObject result, DictionaryKeyValue configValues) {
        try {
            if (result != null && result.has("remote_config")) {
                JSONObject remoteConfig = result.getJSONObject("remote_config");
                Iterator<String> keys = remoteConfig.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = remoteConfig.get(key).toString();
                    configValues.put(key, value);
                    Utility.saveSharedPrefsString(PREFS_GROUP, key, value);
                    logEntry(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        markReady();
    }
}
