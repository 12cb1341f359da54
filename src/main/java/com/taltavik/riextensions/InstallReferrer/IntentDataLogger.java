/*
 * Collects the query parameters of the launching activity's deep link into an "&"-joined
 * attribution string. That string is kept in Storage under "deeplink_attribution" and reported
 * through analytics. processIntent loads the stored string and only goes on for a URI whose path
 * contains "applinks". It adds each parameter not already present, saves the string, trims it,
 * appends the path and reports it. Progress is recorded in InitTracker as module "deeplink".
 */
package com.taltavik.riextensions.InstallReferrer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import java.util.Set;

public class IntentDataLogger {

    /**
     * While it is being built, every entry, including the last, ends with "&".
     */
    public static String deeplinkAttribution  = "";

    public static void appendQueryParam(String val, Uri uri) {
        // getQueryParameter returns only the first value of a repeated name. The contains check
        // matches whole entries between '&' separators only.
        String queryParamString = val + "=" + uri.getQueryParameter(val);
        if (!("&" + deeplinkAttribution).contains("&" + queryParamString + "&")) {
            deeplinkAttribution = deeplinkAttribution + queryParamString + "&";
        }
    }

    public static void reportDeeplink(String deeplinkAttribution) {
        DictionaryKeyValue attributionData = new DictionaryKeyValue();
        attributionData.put("attribution",deeplinkAttribution);
        AnalyticsManager.logRiEvent("deeplink_attribution_success", attributionData, false);

    }

    public static void processIntent() {
        // Loaded before any checks, so the field holds the stored value even when the intent does
        // not qualify.
        deeplinkAttribution = Storage.getString("deeplink_attribution", "");

        try {
            Intent intent = ((Activity) ExtensionManager.activity).getIntent();
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                if (data.getPath() == null) return;
                // Links whose path lacks "applinks" return before any InitTracker call, so no
                // "deeplink" module is recorded.
                if (!data.getPath().contains("applinks")) return;
                InitTracker.onModuleStart("deeplink");
                try {
                    Set<String> queryParamNames = intent.getData().getQueryParameterNames();
                    for (String paramName : queryParamNames) {
                        appendQueryParam(paramName, data);
                    }
                    // Saved with its trailing "&" so the next launch's duplicate check can match
                    // the last entry too.
                    Storage.putString("deeplink_attribution", deeplinkAttribution);
                    if(!deeplinkAttribution.equals("")) {
                        if (deeplinkAttribution.endsWith("&")) {
                            deeplinkAttribution = deeplinkAttribution.substring(0, deeplinkAttribution.length() - 1);
                        }
                        // Any occurrence of "pathString", including a query parameter of that
                        // name, stops the path from being appended.
                        if(!deeplinkAttribution.contains("pathString")) {
                            deeplinkAttribution = deeplinkAttribution + "&pathString=" + data.getPath();
                        }
                        // Sent whenever the string is non-empty, so a stored value is reported
                        // again on each qualifying launch.
                        reportDeeplink(deeplinkAttribution);
                    }
                    InitTracker.onModuleComplete("deeplink", InitTracker.status.success);
                } catch (Exception ex) {
                    InitTracker.onModuleComplete("deeplink", InitTracker.status.failed);
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            System.out.println("CAMPAIGN error ");
            ex.printStackTrace();
        }
    }
}
