/*
 * Reads the Play install referrer once for each initialize() call. It merges the referrer's
 * parameters into a campaignReferrer string kept in Storage and reports the attribution details
 * through analytics. initialize() drops the singleton, restores the stored referrer, swaps in a
 * fresh single-thread executor and opens a client connection. Both client callbacks hand their
 * work to that executor, so fetching, retrying and InitTracker reporting run one at a time on one
 * thread. On setup it fetches, ends the connection and records success. On disconnect it
 * reconnects while retries remain, then records failure unless an earlier setup already succeeded.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReferrerUtility {


    public static InstallReferrerUtility instance;
    public InstallReferrerClient referrerClient;

    public static ExecutorService executor;
    /**
     * "NA" means no referrer items are stored yet; writeToCampaignValue replaces it rather than
     * appending to it.
     */
    public String campaignReferrer = "NA";
    public static int retryCount =  2;
    public static boolean referrerSucceeded = false;
    /**
     * Set true at either end of the flow: after setup completes, or after retries run out.
     */
    public volatile boolean setupFinished = false;

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    public static  void initialize() {
        // Forces a new instance, whose constructor also resets the shared retry and success flags.
        instance = null;
        // Restored first so that items merged in an earlier launch are skipped as duplicates.
        getInstance().campaignReferrer = Storage.getString("campaignReferrer", "NA");
        try {
            if (executor != null) {
                // A previous run's executor is stopped and replaced before the client starts, so
                // callbacks from this connection use the new executor.
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();
            getInstance().setupClient();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupClient() {
        // The matching onModuleComplete is made in the state listener, under the same name
        // "InstallReferrer.init".
        InitTracker.onModuleStart("InstallReferrer.init");
        // ExtensionManager.activity must already be set, since it is used as the client's Context.
        referrerClient = InstallReferrerClient.newBuilder((Context) ExtensionManager.activity).build();
        connect();
    }

    public final void connect() {
        try {
            referrerClient.startConnection(createStateListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getCampaignReferrer() {
     return campaignReferrer;
    }

    public InstallReferrerUtility() {
        // Each new instance resets the static retry budget to 1, so after initialize() only one
        // reconnect is attempted, not the field's initial 2.
        retryCount= 1;
        referrerSucceeded = false;
        setupFinished = false;
    }

    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                try {
                    // Work moves onto the single-thread executor so it runs in order with
                    // disconnect retries and with any earlier queued task.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A response code other than OK skips the fetch but still ends the
                                // connection and records success.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {
                                        // The fetch must run while the client is still connected,
                                        // which is why endConnection comes after it.
                                        fetchReferrerDetails();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                referrerClient.endConnection();
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.success);
                                // Once this is set, a later disconnect that exhausts the retries
                                // does not record a failure.
                                referrerSucceeded = true;
                                setupFinished = true;
                            } catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();

                            }
                        }
                    });
                } catch (Exception e) {
              e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
              try {
                  executor.execute(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              // Retry the connection until the retries run out
                              if (retryCount > 0) {
                                  retryCount--;
                                  // Reconnects on the executor thread; the new connection's
                                  // callbacks arrive through a fresh listener.
                                  connect();
                              } else {
                                  referrerClient.endConnection();
                                  if (!referrerSucceeded) {
                                      InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                  }
                                  setupFinished = true;

                              }
                          } catch (Exception e) {
                              InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                              e.printStackTrace();
                          }
                      }
                  });


              } catch (Exception e) {
                  e.printStackTrace();
              }

            }
        };
    }

    /**
     * Reads the referrer details from the connected client, merges the referrer URL into
     * campaignReferrer and then reports the raw values.
     */
    public final void fetchReferrerDetails() {
        try{
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            // A null referrer URL is not merged, but the report still goes out with a null
            // attribution.
            if(referrerUrl!=null) {
                // The "IR_" prefix tags every merged item as coming from the install referrer.
                writeToCampaignValue(referrerUrl, "IR_");
            }

            long referrerClick = response.getReferrerClickTimestampSeconds();
            long appInstall = response.getInstallBeginTimestampSeconds();
            long referrerClickServer = response.getReferrerClickTimestampServerSeconds();
            long installBeginServer = response.getInstallBeginTimestampServerSeconds();
            String installVersion = response.getInstallVersion();
            boolean isGooglePlayInstant = response.getGooglePlayInstantParam();

            reportAttribution(referrerUrl,referrerClick,appInstall,referrerClickServer, installBeginServer,installVersion,isGooglePlayInstant);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportAttribution(String referrerUrl, long referrerClick, long appInstall, long referrerClickServer, long installBeginServer, String installVersion, boolean isGooglePlayInstant) {
        DictionaryKeyValue attributionData = new DictionaryKeyValue();
        // Reports the raw referrer URL from this fetch, not the merged campaignReferrer.
        attributionData.put("attribution", referrerUrl);
        attributionData.put("referrer_click_timestamp_seconds", referrerClick);
        attributionData.put("install_begin_timestamp_seconds", appInstall);
        attributionData.put("referrer_click_timestamp_server_seconds", referrerClickServer);
        attributionData.put("install_begin_timestamp_server_seconds", installBeginServer);
        attributionData.put("install_version", installVersion);
        attributionData.put("google_play_instant", isGooglePlayInstant);
        AnalyticsManager.logRiEvent("ir_attribution_success", attributionData, false);
    }

    /**
     * Merges comma- or &-separated items, each given the prefix, into campaignReferrer and skips
     * items already present. For example, "NA" plus "a=1,b=2" with "IR_" gives "IR_a=1&IR_b=2".
     * Repeating the same call changes nothing, because every item is skipped and an empty result
     * is not appended.
     */
    public void writeToCampaignValue(String val, String prefix) {
        System.out.println("INSTALL REFERER: writeToCampaignValue" + val + "  "+ prefix+"  "+ campaignReferrer);
        if (val == null) return;
        //Replacing "," with "&"
        val = val.replace(",", "&");
        String filteredReferrer = "";
        //Filtering the repeated values
        if (!val.equals("")) {
            // split keeps empty items between separators, so "a=1&&b=2" yields an empty item that
            // becomes just the prefix "IR_".
            String[] arr = val.split("&");
            for (int i = 0; i < arr.length; i++) {
                String itemWithPrefix = prefix + (arr[i]);
                // The match is on whole '&'-separated items, so "IR_a=1" does not count as present
                // when only "IR_a=12" is stored.
                if (!("&" + campaignReferrer + "&").contains("&" + itemWithPrefix + "&")) {
                    filteredReferrer = filteredReferrer + itemWithPrefix;
                    // The separator is added only after items that are not last, so skipping the
                    // last item leaves a trailing "&". Example: "a=1,b=2,c=3" with "IR_c=3"
                    // already stored builds "IR_a=1&IR_b=2&", which the next step trims.
                    if (i < arr.length - 1) {
                        filteredReferrer = filteredReferrer + "&";
                    }
                }
            }
            if (filteredReferrer.endsWith("&")) {
                val = filteredReferrer.substring(0, filteredReferrer.length() - 1);
            } else {
                val = filteredReferrer;
            }

        }

        // While the value is null or "NA", it is replaced even by an empty result, so "NA" becomes
        // "" when the input is empty.
        if (campaignReferrer == null || campaignReferrer.equals("NA")) {
            campaignReferrer = val;
            Storage.putString("campaignReferrer", val);
        } else if (!val.equals("")) {
            campaignReferrer = campaignReferrer + "&" + val;
            Storage.putString("campaignReferrer", campaignReferrer);
        }

    }

    public static boolean isReferrerSucceeded() {
        return referrerSucceeded;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the value from before the decrement.
     */
    public static int decrementRetryCount() {
        return retryCount--;
    }

    /**
     * Static forwarders give other code access to an instance's client, connect and fetch steps.
     */
    public static InstallReferrerClient getReferrerClient(InstallReferrerUtility installReferrerUtility) {
        return installReferrerUtility.referrerClient;
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setReferrerSucceeded(boolean referrerSucceeded) {
        InstallReferrerUtility.referrerSucceeded = referrerSucceeded;
        return referrerSucceeded;
    }

    public static void reconnect(InstallReferrerUtility installReferrerUtility) {
        installReferrerUtility.connect();
    }

    public static void processReferrerDetails(InstallReferrerUtility installReferrerUtility) {
        installReferrerUtility.fetchReferrerDetails();
    }
}
