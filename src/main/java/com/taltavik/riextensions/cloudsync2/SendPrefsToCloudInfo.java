/*
 * Holds sync state passed between steps; the conflict view sets selectedSource before handing it
 * to CloudSyncManager.syncInBackground.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

public class SendPrefsToCloudInfo {
    public JSONObject localPrefs;
    public JSONObject cloudPrefs;
    public boolean sendLocal;
    public boolean isCloudSelected;
    public boolean forceUpload;
    public String selectedSource;
    public JSONObject googleInfo;
    public JSONObject facebookInfo;
}
