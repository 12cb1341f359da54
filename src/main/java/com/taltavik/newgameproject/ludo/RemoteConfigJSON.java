package com.taltavik.newgameproject.ludo;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONObject;

public class RemoteConfigJSON {
    public JSONObject remoteConfig = null, defaultConfig;
    public String configKey;
    public boolean isRefreshed = false;
    /**
     * Both fields start as the same object.
     */
    public RemoteConfigJSON(JSONObject json, String key){
        remoteConfig = json;
        defaultConfig = json;
        configKey = key;
    }

    /**
     * Fetches until one fetch succeeds. A failed parse keeps the previous remoteConfig and
     * leaves the flag clear, so a later call tries again.
     */
    public void refresh(){
        if(!isRefreshed) {
            try{
                remoteConfig = new JSONObject(RemoteConfigManager.getStringOrEmpty(configKey));
                isRefreshed = true;
            }catch(Exception e){
                isRefreshed = false;
                e.printStackTrace();
            }
        }
    }
}
