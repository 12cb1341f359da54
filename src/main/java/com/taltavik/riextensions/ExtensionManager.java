/*
 * Starts, resets and drives the Android service modules of the game through static state shared by
 * all callers. onCreate clears listeners, rebuilds both executors and the currency table, and
 * starts the consent check. initialize then records the activity and id dictionary, counts the
 * launch and resets config state. initInBackground or runInit runs initializeCore, which loads a
 * cached server response, starts the remote-config timeout countdown, reloads app config, sets up
 * the ANR watchdog and base services, and calls initOnConsent once consent exists. The lifecycle
 * methods forward to registered listeners, and other methods report storage use and notification
 * events to analytics.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.notification.NotificationCenter;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.RateMeManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionManager {

	/**
	 * Maps a currency code to its display symbol. onCreate rebuilds it with six entries, and
	 * getCurrencySymbol reads it.
	 */
	public static DictionaryKeyValueTyped currencySymbols;
    public static DictionaryKeyValue initDictionary;
	static public String defaultText = "";
	public static String loadingStatus = "loading";
	/**
	 * Parsed reply of the backend request. fetchServerFeedback clears it at the start and sets it
	 * only when a response string parses, so it stays null after a failed request.
	 */
	public static JSONObject serverResponse;
	public static boolean initialized;
	/**
	 * Held as Object and cast to Activity or Context where used. onCreate and initialize set it,
	 * and onResume2 restores it from baseActivity.
	 */
	public static Object activity;
	public static Object baseActivity;
	public static Object extraObject;
	/**
	 * Raw list of LifeCycleEventListener. onCreate nulls it and initialize creates it, so any
	 * callback that arrives between the two sees null and returns early.
	 */
	public static ArrayList lifeCycleListeners;
	public static CrashSaviourListener crashListener;
	public static boolean exited;
	public static GetLocalizedText localizedText;
	public static ConsentListener consentListener;
	public static ANRWatchDogListener anrListener;
	public static ANRWatchDogListener anrInterceptorListener;
	public static String campaignName = "NA";
	public static String appSetId = "NA";

	/**
	 * Persisted launch counter. updateLaunchCount increments it once per initialize call, so 1
	 * marks the first launch.
	 */
	public static int launchCount;
	public static String deviceId;

	/**
	 * True only when fetchServerFeedback fell back to the stored response after a failed request.
	 */
	public static boolean servedFromCache;
	public static String country = "";
	public static DictionaryKeyValue idsDictionary;
	public static PermissionResultListener permissionListener;
	public static ArrayList eventListeners;
	public static boolean inForeground;
	public static boolean useTestJson;
	public static boolean forceRefresh;
	public static boolean consentAccepted;
	public static boolean eventSubmissionEnabled;
	public static String pushToken;
	/**
	 * Response stored by an earlier launch. initializeCore loads it only when it was saved under
	 * the current app version name.
	 */
	public static JSONObject cachedResponse;
	/**
	 * Polled every 500 ms by the remote-config countdown in initializeCore; while true, the
	 * elapsed time does not grow.
	 */
	public static boolean rcTimerPaused;
	public static String installSource;
	/**
	 * Single-thread executor, so notification processing queued by initOnConsent and handleIntent
	 * runs one task at a time and in order.
	 */
	public static ExecutorService executor;
	public static ExecutorService remoteConfigExecutor;
	/**
	 * Reset by initialize and onResume2; the App Set id log line measures the time taken from it.
	 */
	public static long startTime;
	/**
	 * Set in initialize and again by onSessionTimeout.
	 */
	public static long initStartTime;
	public static serverFeedbackRequestStates serverFeedbackState;
	public static String initStage;
	/**
	 * Set to -999 by initialize and to the current time when initializeCore begins.
	 */
	public static long remoteConfigTime;
	/**
	 * Holds keys lower-cased with the English locale, so isAllowedKey matches them without regard
	 * to case.
	 */
	public static HashSet allowedKeys;

	public static serverFeedbackRequestStates getServerFeedbackState() {
		return serverFeedbackState;
	}

	/**
	 * On the UI thread the work moves to a new thread named init_1; otherwise the current thread
	 * is renamed and runs it directly. Both paths end in initializeCore.
	 */
	public static void initInBackground() {
	    if(Utility.isUiThread()) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ExtensionManager.runInit();


            }
        }, TAG_INIT_1).start();
        }
	    else{
	        Thread.currentThread().setName(TAG_INIT_1);
	        initializeCore();
        }

	}

	public static void runInit() {
		initializeCore();
	}

	/**
	 * A value of -1 disables that time. If both are -1 no watchdog starts; if only one is -1, it
	 * falls back to 5000 ms.
	 */
	public static void setupAnrWatchDog() {
		try {
			if (AppInitializeConfig.getInstance().anrKillTime == -1 && AppInitializeConfig.getInstance().anrReportTime == -1)
				return;

			int kill;
			int report;
			if (AppInitializeConfig.getInstance().anrKillTime == -1) {
				kill = 5000;
			} else {
				kill = AppInitializeConfig.getInstance().anrKillTime;
			}
			if (AppInitializeConfig.getInstance().anrReportTime == -1) {
				report = 5000;
			} else {
				report = AppInitializeConfig.getInstance().anrReportTime;
			}

			// With this flag set, RIAnrWatchDog is constructed instead and none of the listener
			// wiring below applies.
			if(AppInitializeConfig.getInstance().watchInMessageQueue) {
			    new RIAnrWatchDog();
            } else {
                // Checks at the shortest of the two times, capped at 5000. For example, kill 8000
                // and report -1 give kill 8000, report 5000, and an interval of min(8000, 5000,
                // 5000) = 5000 ms.
                ANRWatchDog watchdog = new ANRWatchDog(Math.min(Math.min(kill, report), 5000));
                watchdog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        // The error reaches anrListener only when a kill time is configured; a
                        // report-only setup never forwards it.
                        if (AppInitializeConfig.getInstance().anrKillTime > -1) {
                            if (anrListener != null) {
                                anrListener.onAppNotResponding(error);
                            }
                        }
                    }
                });

                if (AppInitializeConfig.getInstance().anrReportTime > -1) {

                    final int elapsedKill = kill;

                    // The interceptor returns how many more milliseconds to postpone the ANR
                    // error. With kill 8000 and a 5000 ms block, it returns 3000; once the block
                    // reaches 8000 or more, the result is zero or less and the error is raised.
                    watchdog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        @Override
                        public long intercept(long duration) {
                            if (duration >= AppInitializeConfig.getInstance().anrReportTime) {
                                if (anrInterceptorListener != null) {
                                    anrInterceptorListener.onAppBlocked(duration);
                                    // Clearing the listener limits the blocked-time report to one
                                    // per setAnrListener call.
                                    anrInterceptorListener = null;
                                }
                            }

                            return elapsedKill - duration;
                        }
                    });
                }

                watchdog.setIgnoreDebugger(true);
                watchdog.start();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initializeCore() {
        try {
            // An empty client token throws an Error, which is not an Exception, so the catch below
            // does not stop it and initialisation halts here.
            if (((Activity) activity).getString(R.string.facebook_client_token).equals("")) {
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");
            }
            remoteConfigTime = System.currentTimeMillis();
            cachedResponse = null;
            try {
                // These three keys move from Storage into the non_cloud_prefs file before they are
                // read back from there.
                migrateStoredValue("RI_UUID", "");
                migrateStoredValue("last_cached_version_name_backendmanager", "");
                migrateStoredValue("ServerResponse", null);
                String version = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                // The cache is used only when the version name saved with it matches the running
                // app. Any read or parse failure is caught, leaving cachedResponse null.
                if (version.equals(Utility.getAppVersionName())) {
                    String text = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    cachedResponse = new JSONObject(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Default of 15 s. A stored remote_config_timeout_ms value replaces it, and an
            // unparseable value keeps 15000.
            long remoteConfigTimeout = 15000;

            try {
                // Try to get remote config time from local storage
                remoteConfigTimeout = Integer.parseInt(Storage.getString("remote_config_timeout_ms", remoteConfigTimeout + ""));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }

            // A one-element array, so the runnable below can replace the limit while it counts.
            final long[] remoteConfigTimeoutMs = {remoteConfigTimeout};

            // The countdown runs on remoteConfigExecutor. It counts only unpaused 500 ms ticks, so
            // 15000 ms needs 30 unpaused ticks, and paused time stretches the wait.
            remoteConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = 0;
                    try {
                        // Checks if the timeout value has been met every 0.5 second.
                        // Timeout value can be changed externally, so we will get the
                        // updated value here every 0.5s
                        // Also check if the timer has been paused externally to display
                        // a popup.
                        while (startTime < remoteConfigTimeoutMs[0]) {
                            // Check if timeout value has been changed externally
                            long temp = AppInitializeConfig.getInstance().getRemoteConfigTimeoutMs();
                            // -999 means no override has been configured; any other value becomes
                            // the new limit on the next check.
                            if (temp != -999L)
                                remoteConfigTimeoutMs[0] = temp;

                            Thread.sleep(500);

                            // Check if timer has been paused
                            if (!ExtensionManager.isRcTimerPaused()) {
                                startTime += 500;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Runs after the limit is reached, and also when the sleep is interrupted, as
                    // happens when onCreate calls shutdownNow on this executor.
                    RemoteConfigManager.finishWithTimeout();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

		try {
			RemoteConfigManager.markStartTime();
			long timeAppInitializeConfig = System.currentTimeMillis();
			// A failure here is only recorded in InitTracker; the steps below still read
			// AppInitializeConfig.getInstance().
			AppInitializeConfig.reload(false);
			Log.d(TAG, "App Initialize config " + (System.currentTimeMillis() - timeAppInitializeConfig));
		} catch (Exception e) {
            InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
		}

		if (AppInitializeConfig.getInstance().enableInstallReferrerViaDeepLink) {
			try {
				IntentDataLogger.processIntent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (AppInitializeConfig.getInstance().loadEmptyWebView) {
			AdManager.loadEmptyWebView();
		}

		// Calls the watchdog to monitor application loop for delays
		setupAnrWatchDog();

        RateMeManager.init();

		initServices(idsDictionary);

        // The permission request is a blocking HTTP POST, so it runs on its own thread and does
        // not delay the rest of this method.
        new Thread(new Runnable() {

			@Override
			public void run() {
				fetchPermissions();

			}
		}).start();

		country = Utility.getPreference("country", "NA");

		// The countdown stays paused until initOnConsent resumes it, so time spent waiting for
		// consent does not count toward the timeout.
		setRcTimerPaused(true);

		// With consent already given, the consent-dependent start runs now. Otherwise this method
		// finishes without it.
		if(GDPR.isConsentGiven()) {
			initOnConsent(activity, idsDictionary);
		}

		// Set even when modules above failed, because each failure is caught where it happens.
		initialized = true;
	}

	/**
	 * Moves a value out of Storage into the non_cloud_prefs file and removes the old entry. A
	 * value that is null or equals def is left as it is; for example, an empty RI_UUID is not
	 * moved.
	 */
	public static void migrateStoredValue(String key, String def) {
		String storedValue = Storage.getString(key, def);
		if (storedValue != null && !storedValue.equals(def)) {
			Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", key, storedValue);
			Storage.remove(key);
		}
	}

    /**
     * Must run before initializeCore, because it creates the listener lists, the allowed-key set
     * and the launch count, and resets AppInitializeConfig and RemoteConfigManager.
     */
    public static void initialize(Object activity, DictionaryKeyValue idsDict, Object extraObject) {
        setInitStage("init");
        allowedKeys = new HashSet();
        serverFeedbackState = serverFeedbackRequestStates.pending;
        ExtensionManager.activity = activity;
        baseActivity = activity;
        initStartTime = System.currentTimeMillis();
        serverResponse = null;
        campaignName = "NA";
        Locale.setDefault(Locale.ENGLISH);
        initDictionary = new DictionaryKeyValue();
        // This check comes after activity and several fields are already set, so a null idsDict
        // leaves those assignments in place when the exception is thrown.
        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        ExtensionManager.extraObject = extraObject;
        ExtensionManager.idsDictionary = idsDict;
        lifeCycleListeners = new ArrayList();
        eventListeners = new ArrayList();
        exited = false;
        servedFromCache = false;
        startTime = System.currentTimeMillis();
        remoteConfigTime = -999;
        ExtensionManager.updateLaunchCount();
        // Only the first launch marks DynamicIAPCloudSync as false and records firstLaunchDate; a
        // failure to save the date is ignored.
        if (launchCount == 1) {
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.savePreference("DynamicIAPCloudSync", "false");
            try {
                Utility.savePreference("firstLaunchDate",
                        Utility.getCurrentDate());
            } catch (Exception e) {
            }

        }
        appSetId = "NA";
        try {
            InstallReferrerUtility.initialize();
        } catch (Exception e) {
            e.printStackTrace();

        }

        AssetsBundleManager.reset();
        ExtensionGDX.initialize();
        AdManager.createExecutors();

        AppInitializeConfig.resetInstance();
        RemoteConfigManager.resetState();
    }

    public static void setConsentListener(ConsentListener consentListener) {
        ExtensionManager.consentListener = consentListener;
    }

    public static void setForceRefresh(boolean forceRefresh) {
        ExtensionManager.forceRefresh = forceRefresh;
    }

    /**
     * Each module starts in its own try, so one failure does not skip the rest. The first four
     * ignore any Exception.
     */
    public static void initServices(DictionaryKeyValue dictionary) {

        try {
            Utility.init();
        } catch (Exception e) {
        }

        try {
            AppsFlyerManager.reset();
        } catch (Exception e) {
        }


        try {
            AdManager.setHardCodedWaterfall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PromoAnimationManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The NoClassDefFoundError catches let start-up continue when a module's classes cannot be
        // loaded. Other exceptions from PushMessageManager, IAP and NotificationCenter are not
        // caught here.
        try {
            Storage.init();
            Storage.putString("buildType", (String) dictionary.getOrDefault("buildType", "NA"));
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();

        } catch (Exception e1) {
        }
        try {
            PushMessageManager.init();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        }

        try {
            IAP.init();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        }

        try {
            // String concatenation turns a missing dictionary entry into the text "null" rather
            // than passing null.
            NotificationCenter.init(dictionary.get("applicationPackage") + "", dictionary.get("mainActivityPackage") + "");
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        }

        try {
            InitTracker.onModuleStart("NotifManager.init");
            NotificationManager.init();
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.success);
        } catch (Exception e){
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    public static void fetchPermissions() {
        String webURL = ExtensionConstants.getServerUrl() + "/PrivacyPolicyGDPR/permission.php";
        String postParams = Utility.encodeParams(Utility.getRequestParams(false));
        // Sends the standard request parameters and keeps the raw reply, which is null on failure,
        // for PermissionManager.
        PermissionManager.permissionResponse = Utility.sendHttpRequest(webURL, postParams, "POST");

    }

    /**
     * Resumes the remote-config countdown and starts the consent-dependent services on a thread
     * named init_2. The consent listener is called on the calling thread right after that thread
     * starts, so it may run before any of those services are ready.
     */
    public static void initOnConsent(Object activity, DictionaryKeyValue dictionary) {
        setRcTimerPaused(false);
        InitTracker.onModuleComplete("GDPR", InitTracker.status.success);
        Debug.log("CONSENT STRING:----> initOnConsent");
        try {
            // The App Set id is requested only with consent. The result arrives later through
            // onAppSetIdReceived, so appSetId stays "NA" until then.
            if (consentAccepted) {
                AppSet.getClient((Context) ExtensionManager.activity).getAppSetIdInfo()
                        .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                            @Override
                            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                                int scope = appSetIdInfo.getScope();
                                String id = appSetIdInfo.getId();
                                long endTime = System.currentTimeMillis();
                                onAppSetIdReceived(id);
                                System.out.println("APP_INFO " + "APP_SET_ID " + id + " Scope " + scope + " Time taken " + (endTime - startTime));
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		new Thread(new Runnable() {
			public void run() {

				try {
					GDPR.setConsent(consentAccepted);
				} catch (Exception e) {
				}


				try {
					CloudSyncManager.init();
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					InitTracker.onModuleStart("getInstallSourceInfo");
					// API 30 and above read the installer from InstallSourceInfo; older releases
					// use getInstallerPackageName. A null result or any Throwable gives
					// "UnknownSource".
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						InstallSourceInfo installInfo = ((Context) ExtensionManager.activity).getPackageManager()
								.getInstallSourceInfo(Utility.getPackageName());
						installSource = installInfo.getInstallingPackageName();
					} else {
						installSource = ((Context) ExtensionManager.activity).getPackageManager().getInstallerPackageName(((Context) ExtensionManager.activity).getPackageName());
					}
					if (getInstallSource() == null) {
						installSource = "UnknownSource";
					}
					InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.success);
				} catch (Throwable e) {
					InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.failed);
					installSource = "UnknownSource";
					e.printStackTrace();
				}
                try {
					if (consentAccepted) {
						AppInitializeConfig.getInstance().checkLoopBackStatus();
					}
                } catch (Exception e1) {
					e1.printStackTrace();
                }


				try {
					// Attribution is awaited before the server request, which runs on this same
					// thread.
					AppsFlyerManager.getInstance().waitForAttribution();
				} catch (Exception e1) {
				}

				try {

					fetchServerFeedback();

                    // The state becomes finished whether the request succeeded or threw, so
                    // readers of getServerFeedbackState stop waiting in both cases.
                    ExtensionManager.setAndGetServerFeedbackState(serverFeedbackRequestStates.finished);
				} catch (Exception e1) {
					ExtensionManager.setAndGetServerFeedbackState(serverFeedbackRequestStates.finished);
				}

				try {
					AdManager.init();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					AnalyticsManager.init();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					DynamicConfigManager.init();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					DynamicConfigManager.fetchConfig();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Queued on the single-thread executor, so it is ordered with any handleIntent
					// work.
					getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							processNotifications();
							trackNotificationIntent(((Activity) activity).getIntent());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					WorkManagerHelper.scheduleWork();
				} catch (Exception e1) {
				}

				try {
					InitTracker.onModuleStart("AnalyseStorage");
					analyseStorage((Context) ExtensionManager.activity);
					InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.success);
				} catch (Exception e1) {
					InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.failed);
				}

				// Sent last, after every module above has recorded success or failure.
				InitTracker.sendInitReport();
			}
		}, TAG_INIT_2).start();

		if (consentListener != null) {
			if (consentAccepted) {
				consentListener.onConsentAccepted();
			} else {
				consentListener.onConsentDeclined();
			}
		}
	}


	/**
	 * Resets the shared counters first, because computeDirectorySize writes them while it walks
	 * the parent of filesDir, which is the app's data directory.
	 */
	public static void analyseStorage(Context context) {
		long startTime = System.currentTimeMillis();
		storageSizes = new DictionaryKeyValueTyped();
		dynamicIapSize = 0l;
		filesSize = 0l;
		sharedPrefsSize = 0l;
		otherSize = 0l;
		long analysisTime = 0;

		File filesDir = context.getFilesDir();
		long totalSize = computeDirectorySize(filesDir.getParentFile());

		analysisTime = System.currentTimeMillis() - startTime;
		Log.d("storageAnalyserResult", "App uses " + totalSize + " total bytes Calculated in " + analysisTime + " MS");

		DictionaryKeyValue dictionary = new DictionaryKeyValue();
		// Sizes are sent as formatted megabyte strings, not as byte counts.
		dictionary.put("totalSizeMB", formatSizeMB(totalSize));
		addSharedPrefsSizes(dictionary, storageSizes);
		addFileSizes(dictionary, storageSizes);
		dictionary.put("dynamiciap", formatSizeMB(dynamicIapSize));

		Log.d("storageAnalyserResult", dictionary.toString());
		AnalyticsManager.logRiEvent("ri_app_storage_info", dictionary, false);
	}


	public static long dynamicIapSize;
	public static long filesSize;
	public static long sharedPrefsSize;
	public static long otherSize;
	public static DictionaryKeyValueTyped storageSizes;

	/**
	 * Converts bytes to megabytes with three decimals. For example, 1572864 bytes gives 1.5,
	 * printed as "1.500", while 100 bytes rounds to "0.000" and is sent as "0". The format uses
	 * the default locale, which other methods here set to English.
	 */
	public static String formatSizeMB(long bytes) {
		float megabytes = bytes / (1024f * 1024f);
		DecimalFormat decimalFormat = new DecimalFormat("#0.000");
		String formattedMB = decimalFormat.format(megabytes);
		if (formattedMB.equals("0.000"))
			formattedMB = "0";

		return formattedMB;
	}

	/**
	 * Sums file lengths recursively. Directories whose path ends in /shared_prefs, /app_dynamiciap
	 * or /files set the matching counter; if several match, the last one visited wins. Bundle
	 * directories and files with chosen name patterns are recorded by name in storageSizes, and a
	 * later entry with the same name replaces an earlier one.
	 */
	public static long computeDirectorySize(File directory) {
		File[] files = directory.listFiles();
		long directorySize = 0;
		for (File file : files) {

			String fullPath = file.getPath();
			if (file.isDirectory()) {
				long size = computeDirectorySize(file);

				directorySize += size;

				if (fullPath.endsWith("/shared_prefs"))
					sharedPrefsSize = size;

				if (fullPath.endsWith("/app_dynamiciap"))
					dynamicIapSize = size;

				if (fullPath.endsWith("/files"))
					filesSize = size;

				if (fullPath.endsWith("/assets_bundles") || fullPath.endsWith("/assets_bundles_extracted")) {
					storageSizes.put(file.getName(), size);
				}
			} else {
				directorySize += file.length();
				String fileName = file.getName();
				if (fileName.contains("com.taltavik")) {
					storageSizes.put(fileName, file.length());
				} else if (fileName.contains("_remote_config_")) {
					storageSizes.put(fileName, file.length());
				} else if (fileName.contains("_ri_remote_config_")) {
					storageSizes.put(fileName, file.length());
				} else if (fileName.contains("analyticsReport_cached")) {
					storageSizes.put(fileName, file.length());
				}
			}
		}

		if (directory.isDirectory() && Debug.enabled)
			Log.d("storageAnalyser", directory.getAbsolutePath() + " uses " + directorySize + " bytes");

		return directorySize;
	}

	public static void addSharedPrefsSizes(DictionaryKeyValue dictionary, DictionaryKeyValueTyped storageSizes) {
		try {
			dictionary.put("shared_prefs_totalSizeMB", formatSizeMB(sharedPrefsSize));

			// A key that was never recorded reads as 0 and is reported as "0".
			long sizeRC = (Long) storageSizes.getOrDefault("_remote_config_.xml", 0l);
			dictionary.put("store_data_keys", formatSizeMB(sizeRC));

			long sizeRIRC = (Long) storageSizes.getOrDefault("_ri_remote_config_.xml", 0l);
			dictionary.put("remote_config_keys", formatSizeMB(sizeRIRC));

			Object[] keys = storageSizes.keys();

			for (int i = 0; i < keys.length; i++) {
				String key = keys[i].toString();
				// Shared-prefs files are reported without the package prefix and backups are
				// skipped. For example, "com.taltavik.non_cloud_prefs.xml" is reported as
				// "non_cloud_prefs.xml".
				if (key.contains("com.taltavik.") && !key.contains(".bak")) {
					String storedKey = key.replace("com.taltavik.", "");
					long size = (Long) storageSizes.getOrDefault(key, 0l);
					dictionary.put(storedKey, formatSizeMB(size));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addFileSizes(DictionaryKeyValue dictionary, DictionaryKeyValueTyped storageSizes) {
		try {
			dictionary.put("files_totalSizeMB", formatSizeMB(filesSize));

			// The bundle sizes are stored under the directory names assets_bundles and
			// assets_bundles_extracted by computeDirectorySize.
			long sizeAB = (Long) storageSizes.getOrDefault("assets_bundles", 0l);
			dictionary.put("assets_bundles", formatSizeMB(sizeAB));

			long sizeABNE = (Long) storageSizes.getOrDefault("assets_bundles_extracted", 0l);
			dictionary.put("assets_bundles_extracted", formatSizeMB(sizeABNE));

			long sizeAR = (Long) storageSizes.getOrDefault("analyticsReport_cached", 0l);
			dictionary.put("analyticsReport_cached", formatSizeMB(sizeAR));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds text such as "v1.2, sd_rc_7, sd_iap_NA". It requires serverResponse to hold a
	 * remote_config object with sd_rule_number; an iap_pack section is optional and gives "NA"
	 * when absent.
	 */
	public static String getSdRuleSummary() throws JSONException {
		String summary = "";
		String rcRuleVersion = serverResponse.getJSONObject("remote_config").getString("sd_rule_number");
		String appVersion = Utility.getAppVersionName();
		String iapRuleVersion = "NA";
		if (serverResponse.has("iap_pack"))
			iapRuleVersion = serverResponse.getJSONObject("iap_pack").getString("sd_rule_number");

		summary = "v" + appVersion + ", sd_rc_" + rcRuleVersion + ", sd_iap_" + iapRuleVersion;

		return summary;
	}

	public static void processNotifications() {
		trackScheduledNotifications();
	}

	public static String getInstallSource() {
		return installSource;
	}


	public static String getAppSetId() {
		return appSetId;
	}

	public static String getCampaignName() {
		if (campaignName == null) {
			return "NA";
		}
		return campaignName;
	}

	public static String getCurrencySymbol(String currencyCode) {
		return (String)currencySymbols.get(currencyCode);
	}

	/**
	 * Returns the Integer 0 when no id was read, which is why the return type is Object.
	 */
	public static Object getDeviceId() {
		if(deviceId == null) {
			return 0;
		}
		return deviceId;
	}


	public static void trackNotificationClicked(Intent intent) {
		try {
			if (intent != null && intent.getExtras() != null) {

				DictionaryKeyValue dictionary = new DictionaryKeyValue();

				// Only intents carrying a "delay" extra are counted as notification clicks.
				// Missing extras default to "NA", and the payload to "{}".
				if (intent.getExtras().containsKey("delay")) {
					dictionary.put("delay", getIntentString(intent, "delay", "NA"));
					dictionary.put("title", getIntentString(intent, "title", "NA"));
					dictionary.put("content", getIntentString(intent, "content", "NA"));
					dictionary.put("payload", getIntentString(intent, "payload_data", "{}"));

					AnalyticsManager.logRiEvent("ri_notificationClicked", dictionary, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports notifications stored as received and then removes their keys.
	 * alarm_notification_received_ values are split on "|": "30|Hi|Back|null" gives delay 30,
	 * title Hi, content Back and payload "{}". notification_received_ values are split on "_" and
	 * carry no payload.
	 */
	public static void trackScheduledNotifications() {
		try {
			HashSet<String> keysToRemove = new HashSet<String>();
			SharedPreferences sharedPreferences = Utility.getSharedPreferences();
			Map<String, String> list = new HashMap<String, String>();
			// Iterates over a copy of the preferences and removes keys only after the loop, so the
			// map being read is not changed during iteration.
			list.putAll((Map<String, String>) sharedPreferences.getAll());
			for (Map.Entry<String, String> data : list.entrySet()) {
				if (data == null || data.getKey() == null)
					continue;
				String key = data.getKey();
				if (key.startsWith("alarm_notification_received_")) {
					// The key is queued for removal before parsing, so an entry with too few
					// tokens is dropped without being reported.
					keysToRemove.add(key);
					String value = list.get(key);
					String[] tokens = value.split("\\|");

					try {
						DictionaryKeyValue dictionary = new DictionaryKeyValue();
						dictionary.put("delay", tokens[0]);
						dictionary.put("title", tokens[1]);
						dictionary.put("content", tokens[2]);
						int tokenSize = tokens.length;
						if (tokenSize > 3) {
							dictionary.put("payload", getPayload(tokens));
						} else {
							dictionary.put("payload", "{}");
						}
						AnalyticsManager.logRiEvent("ri_notificationReceived", dictionary, false);
					} catch (Exception e) {

					}
				}

				if (key.startsWith("notification_received_")) {
					keysToRemove.add(key);
					String value = list.get(key);
					String[] tokens = value.split("_");

					try {
						DictionaryKeyValue dictionary = new DictionaryKeyValue();
						dictionary.put("delay", tokens[0]);
						dictionary.put("title", tokens[1]);
						dictionary.put("content", tokens[2]);
						AnalyticsManager.logRiEvent("ri_notificationReceived", dictionary, false);
					} catch (Exception e) {
					}
				}
			}

			for (String key : keysToRemove) {

				try {
					Storage.remove(key);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Expects at least four tokens; the literal text "null" in the fourth token becomes "{}".
	 */
	public static String getPayload(String[] tokens) {
		String payload = tokens[3];
		if (payload == null || payload.equals("null"))
			payload = "{}";
		else
			payload = tokens[3];

		return payload;
	}

	public static String getIntentString(Intent intent, String key, String defValue) {
		return intent.getExtras().getString(key, defValue);
	}

	/**
	 * Runs before initialize. It drops every listener, resets the modules and gives the currency
	 * table six entries.
	 */
	public static void onCreate(Object baseActivity) {
		ExtensionManager.activity = baseActivity;
		ExtensionManager.baseActivity = baseActivity;
		ConsentDialogue.reset();
		GDPR.reset();
		resetPauseTime();
		InitTracker.reset();
		RIAnalyticsAgent.startSession();
		EventLogger.clear();
		EventLogger.logEvent("RI_onCreate");
		PushMessageManager.setMessageListener(null);
		PushMessageManager.setDataListener(null);
		AppsFlyerManager.initConsideredKeys();
		crashListener = null;
		localizedText = null;
		consentListener = null;
		anrListener = null;
		anrInterceptorListener = null;
		lifeCycleListeners = null;
		eventListeners = null;
		permissionListener = null;
		currencySymbols = new DictionaryKeyValueTyped();
		currencySymbols.put("USD", "$");
		currencySymbols.put("INR", "\u20B9");
		currencySymbols.put("GBP", "\u00A3");
		currencySymbols.put("EUR", "\u20AC");
		currencySymbols.put("IDR", "Rp");
		currencySymbols.put("BRL", "R$");

		try {
			// shutdownNow interrupts any running task. The old remote-config countdown then ends
			// early and calls finishWithTimeout.
			if(executor != null){
				executor.shutdownNow();
			}
			executor = Executors.newSingleThreadExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(remoteConfigExecutor != null){
				remoteConfigExecutor.shutdownNow();
			}
			remoteConfigExecutor = Executors.newSingleThreadExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Loads the AsyncTask class on this thread; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable shitWillGetReal) {
		}

		try {
			DynamicConfigManager.reset();
		} catch (Exception e) {
		}

		try {
			AnalyticsManager.reset();
		} catch (Exception e) {
		}

		try {
			AdManager.reset();
		} catch (Exception e) {
		}

		// The consent check runs off the calling thread; its exceptions are printed and do not
		// stop onCreate.
		new Thread(new Runnable() {
			public void run() {
				try {
					ConsentDialogue.checkConsent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	static public void onExit(Object baseActivity2) {
		IAP.onExit(baseActivity2);
		EventLogger.logEvent("RI_onExit");
		AdManager.clearCaches();
		Debug.log("ExtensionManager#onExit()");
		exited = true;

		// Listeners are notified and then the list is cleared. One listener that throws stops the
		// loop for the rest, because the try wraps the whole loop.
		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			try {
				for (int i = 0; i < lifeCycleListeners.size(); i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onExit(baseActivity2);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			lifeCycleListeners.clear();
		}
	}

	/**
	 * Method to dispatch events received to all event handlers.
	 */
	static public void dispatchEvent(int requestCode, int resultCode, Object data) {
		// Sets the default locale to English on every dispatch, as the lifecycle methods do.
		Locale.setDefault(Locale.ENGLISH);
		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;
		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {

				((LifeCycleEventListener) lifeCycleListeners.get(i)).onActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 5 reaches permissionListener, and the listener is cleared after one
		// call.
		if (permissionListener != null && requestCode == 5) {
			System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
			permissionListener.onRequestPermissionResult(requestCode, permissions, grantResults);
			permissionListener = null;
		}
		try{
			for(int i=0;i<permissions.length;i++) {
				// A result of 0, which is PERMISSION_GRANTED, is logged as granted. An empty
				// grantResults array logs every permission as denied.
				if (grantResults.length != 0 && grantResults[i] == 0) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						AnalyticsManager.logPermissionGranted(permissions[i]);
					}
				} else {
					AnalyticsManager.logPermissionDenied(permissions[i]);
				}
			}
		}catch(Exception ex){

		}
	}

	/**
	 * 0 means no pause is recorded. onStart2 passes this value to checkSessionTimeout.
	 */
	public static long pauseTime;// system time in ms

	public static void resetPauseTime() {
		pauseTime = 0;
	}

	public static void onPause2(Object activity2) {
		pauseTime = System.currentTimeMillis();
		EventLogger.logEvent("RI_onPause");
		Debug.log("ExtensionManager#onPause()");
		Locale.setDefault(Locale.ENGLISH);
		inForeground = false;

		// The uploads come before the listener check, so they run even when no listeners are
		// registered.
		RIAnalyticsAgent.uploadIfInitialized();

		CloudSyncManager.startUpload();

		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;

		// Game-time logging comes after that early return, so it runs only when listeners exist.
		if (AppInitializeConfig.getInstance().logGameTimeSpent) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Utility.logGameTimeSpent();

				}
			}).start();
		}

		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onPause(activity2);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void onResume2(Object activity2) {
		inForeground = true;
		resetPauseTime();
		EventLogger.logEvent("RI_onResume");
		// Restores activity from baseActivity, undoing any change made while paused.
		activity = baseActivity;
		Debug.log("ExtensionManager#onResume()");

		startTime = System.currentTimeMillis();

		Locale.setDefault(Locale.ENGLISH);

		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;

		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onResume(activity2);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static public void onStart2() {
		EventLogger.logEvent("RI_onStart");
		Debug.log("ExtensionManager#onStart()");
		Locale.setDefault(Locale.ENGLISH);
		inForeground = true;
		// Passes the time of the last onPause2 so that AppInitializeConfig can decide whether a
		// new session began; onSessionTimeout belongs to that path.
		AppInitializeConfig.getInstance().checkSessionTimeout(pauseTime);
		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;

		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onStart();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	static public void onStop2() {
		EventLogger.logEvent("RI_onStop");
		Debug.log("ExtensionManager#onStop()");

		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;

		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void onBackKey2(Object obj) {
		Debug.log("ExtensionManager#onBackKey()");

		if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
			return;

		try {
			for (int i = 0; i < lifeCycleListeners.size(); i++) {
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onBackKey(obj);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static public void handleIntent(final Intent intent) {
		try {
			// Intent processing is queued on the single-thread executor, so it runs after any
			// earlier queued notification work.
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					processNotifications();
					trackNotificationIntent(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cacheServerResponse(String responseString) {
		// The version name is saved with the response, so a later launch accepts the cache only
		// when the version matches.
		if (AppInitializeConfig.getInstance().isCachedServerResponseEnabled()) {
			//If enabled, cache the response for next launch

			// Store the response in shared_prefs
			Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", responseString);
			Utility.saveSharedPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getAppVersionName());
		}
	}

	/**
	 * Runs on init_2. It blocks for bundle readiness and the HTTP request, falls back to the cache
	 * when enabled and the request fails, parses the result into serverResponse, and then calls
	 * Utility.afterServerFeedback.
	 */
	public static void fetchServerFeedback() {

		InitTracker.onModuleStart("getServerFeedback");
		serverResponse = null;
		serverFeedbackState = serverFeedbackRequestStates.pending;
		// The test path reads testJson.json and returns at once, without calling
		// afterServerFeedback or recording completion in InitTracker.
		if (useTestJson) {
			String testJson = Utility.readTextFile(true, "testJson.json");
			try {
				serverResponse = new JSONObject(testJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		String response = null;
		Log.d("ExtensionManager", "Getting String Response From Server ");
		setInitStage(Storage.getString("campaignReferrer", "NA"));
		String webURL = ExtensionConstants.getServerUrl() + "/BackendManager/BackendManager.php";
		String postParams = "";
		postParams = Utility.getRequestParams(true);
		postParams = Utility.encodeParams(postParams);

		//WAITING FOR ASSET BUNDLE
		final long waitTillTime = System.currentTimeMillis();
		InitTracker.onModuleStart("AssetBundleManager_wait");
		if(!PlatformService.skipBundleWait()) {
			// Blocks this thread in 16 ms sleeps until AssetsBundleManager reports it is
			// initialised, unless the platform asks to skip the wait.
			while (!AssetsBundleManager.isInitialized()) {
				Utility.sleep(16);
			}
		}

		if (!AssetsBundleManager.isUnzipReady()) {
			Debug.log("Wait Time>>" + (System.currentTimeMillis() - waitTillTime));
			AssetsBundleManager.BundlesMetaData metaData = AssetsBundleManager.getBundlesMetaData();

			// When bundles are not yet unzipped, the request also sends the bundle list and
			// initialize=true.
			if (metaData.bundleList != null && !metaData.bundleList.isEmpty()) {
				String addKey = "&bundleName=";
				postParams += addKey + metaData.bundleList;
				postParams += "&initialize=true";
			}
			InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.success);
		}
		else
			InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.disabled);

		// Time taken for request
		final long requestStartTime = System.currentTimeMillis();
		// Request id 99 is the key later used to read the failure reason from
		// Utility.getRequestErrors.
		response = Utility.sendHttpRequest(webURL, postParams, "POST", 99);
		final long requestEndTime = System.currentTimeMillis();

		if(response == null) {
			Debug.log("Failed to get ad orders from server");
			try {
				DictionaryKeyValue dictionary = new DictionaryKeyValue();
				DictionaryKeyValue errorDict = Utility.getRequestErrors();
				if (errorDict != null && errorDict.containsKey(99)) {
					dictionary.put("reason", errorDict.get(99));
				}

				dictionary.put("isInternetConnected", Utility.isInternetConnected());

				AnalyticsManager.logRiEvent("ri_serverFeedbackFailed", dictionary, false);
			} catch (Exception e) {}

		} else{
			DictionaryKeyValue dictionary = new DictionaryKeyValue();
			dictionary.put("isInternetConnected", Utility.isInternetConnected());
			// Elapsed time in seconds, for example 1250 ms gives 1.25.
			dictionary.put("timeInSec", (float)(requestEndTime - requestStartTime) / 1000);
			if(Utility.isInternetConnected())
				dictionary.put("isWiFi", Utility.isWifiConnected());
			AnalyticsManager.logRiEvent("ri_serverFeedbackReceived", dictionary, false);
		}

		if (AppInitializeConfig.getInstance().isCachedServerResponseEnabled()) {
			//IF Caching of Server Response is enabled, store response after verifying with current version

			System.out.println("ResponseCache>> Server response cache is enabled");
			// A failed request falls back to the stored response only when it was saved under the
			// current version. Otherwise the stale entry is deleted and response stays null.
			if (response == null) {
				String version = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
				// If version matches then the cached response is for this version
				if (version.equals(Utility.getAppVersionName())) {
					//If exists in cache, read from there
					System.out.println("ResponseCache>> Server response will read from cache");
					response = Utility.getSharedPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
					servedFromCache = true;
				} else {
					servedFromCache = false;
					//If does not exist in cache, then delete current cached response if not from current version
					System.out.println("ResponseCache>> Version does not match for cached Server Response");
					Utility.removePreferenceFrom("com.taltavik.non_cloud_prefs", "ServerResponse");
				}
			} else {
				servedFromCache = false;
				System.out.println("ResponseCache>> Server response will save in cache");
				cacheServerResponse(response);
			}
		}

		try {
			if (response != null) {
				// Invalid JSON throws into the catch below, which also skips afterServerFeedback
				// and the tracker completion.
				serverResponse = new JSONObject(response);
				Log.d("ExtensionManager", "Successful String response from server ");

				InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.success);
			} else {
				InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.failed);
			}

			Utility.afterServerFeedback();
		} catch (Exception e) {
			Debug.log("getServerFeedback Server Response exception");
			e.printStackTrace();
		}
	}

	static public void onAppSetIdReceived(String appSetId) {
		setAppSetId(appSetId);
	}

	/**
	 * An unreadable stored count becomes 0 and then 1, which initialize treats as a first launch.
	 * A stored "4" becomes 5.
	 */
	public static void updateLaunchCount() {
		try {
			launchCount = Integer.parseInt(Utility.getPreference("launchCount", "0"));
		} catch (Exception e) {
			launchCount = 0;
			Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
			e.printStackTrace();
		}

		try {
			launchCount++;
			Utility.savePreference("launchCount", launchCount + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			deviceId = Utility.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isRcTimerPaused() {
		return rcTimerPaused;
	}

	public static void setRcTimerPaused(boolean rcTimerPaused) {
		System.out.println("RC timer paused: " + rcTimerPaused);
		ExtensionManager.rcTimerPaused = rcTimerPaused;
	}

	public static serverFeedbackRequestStates setAndGetServerFeedbackState(serverFeedbackRequestStates serverFeedbackState) {
		setServerFeedbackState(serverFeedbackState);
		return serverFeedbackState;
	}

	public static void setServerFeedbackState(serverFeedbackRequestStates serverFeedbackState) {
		ExtensionManager.serverFeedbackState = serverFeedbackState;
	}

	public static void setInitStage(String initStage) {
		ExtensionManager.initStage = initStage;
	}

	public static String getInitStage() {
		return initStage;
	}

	public static void setCountry(String cc) {
		// Null or empty codes are ignored, so the previous country is kept.
		if (cc == null || cc.equalsIgnoreCase(""))
		return;

		country = cc;
		Storage.putString("country", cc);
	}

	public static void setCampaignName(String campaignName) {
		ExtensionManager.campaignName = campaignName;
	}

	public static void setAppSetId(String appSetId) {
		ExtensionManager.appSetId = appSetId;
	}

	public static void setInstallSource(String installSource) {
		ExtensionManager.installSource = installSource;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static void trackNotificationIntent(Intent intent) {
		trackNotificationClicked(intent);
	}

    /**
     * The player changed a sound setting: music that plays again asks for the audio focus again.
     * Without an activity (desktop) there is nothing to ask.
     */
    public static void notifySettingsChanged(AudioFocusListener listener) {
        if (activity == null) {
            return;
        }
        requestAudioFocus2(listener);
    }

    public static void requestAudioFocus2(final AudioFocusListener listener) {

	    // Off the UI thread and outside a thread whose name contains "glthread", focus is
	    // requested directly; otherwise the request moves to a new thread.
	    if(!Utility.isUiThread() && !Thread.currentThread().getName().toLowerCase().contains("glthread"))
        {
            requestAudioFocusNow(listener);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAudioFocusAsync(listener);
                }
            }).start();
        }
    }

    public static void requestAudioFocusNow(AudioFocusListener listener) {
        try {

            // Focus is requested only when pause3rdPartyMusic is set and the activity itself
            // implements the focus-change listener. The listener receives the result code from
            // AudioManager.
            if (AppInitializeConfig.getInstance().pause3rdPartyMusic) {
                if (activity instanceof AudioManager.OnAudioFocusChangeListener) {
                    AudioManager mgr = ((AudioManager) ((Activity) ExtensionManager.activity).getSystemService(Context.AUDIO_SERVICE));
                    int audioFocus = mgr.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    System.out.println("<<AUDIO>> EXT " + audioFocus);
                    if (listener != null)
                        listener.onAudioFocusChange(audioFocus);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void requestAudioFocusAsync(AudioFocusListener listener){
        requestAudioFocusNow(listener);
    }

	/**
	 * One object serves both roles. The interceptor role is cleared after its first blocked-time
	 * report, while the ANR role stays set.
	 */
	public static void setAnrListener(ANRWatchDogListener anrListener) {
		ExtensionManager.anrListener = anrListener;
		ExtensionManager.anrInterceptorListener = anrListener;
	}

	public static void addAllowedKey(String key) {
        if(allowedKeys == null) allowedKeys = new HashSet();
        key = key.toLowerCase(Locale.ENGLISH);
        allowedKeys.add(key);
    }

    /**
     * Keys that Utility whitelists pass first. Others are compared in lower case against keys
     * added through addAllowedKey, and false is returned before any key is added.
     */
    public static boolean isAllowedKey(String key) {
        if(Utility.isWhitelistedKey(key)) return true;
        if (allowedKeys != null) {
            return allowedKeys.contains(key.toLowerCase(Locale.ENGLISH));
        }
        return false;
    }

	/**
	 * Reset to pending by initialize and fetchServerFeedback, and set to finished on init_2 once
	 * the server request ends, whether it succeeded or failed.
	 */
	public enum serverFeedbackRequestStates{
		pending,
		finished
	}

	/**
	 * A new session began without recreating the activity: pacing that counts from the start
	 * (first interstitial) counts from now.
	 */
	public static void onSessionTimeout() {
		initStartTime = System.currentTimeMillis();
		EventLogger.logEvent("RI_onSessionTimeout");
	}

	/**
	 * Keeps the push token the messaging service was given, for the requests that send it.
	 */
	public static void onNewPushToken(String token) {
		pushToken = token;
		// Also stored under "pushToken", so the value outlasts this process.
		Utility.savePreference("pushToken", token);
	}

	static private final String TAG = "ExtensionManager";
	/**
	 * Thread names given to the background start-up threads in initInBackground and initOnConsent.
	 */
	private static final String TAG_INIT_1 = "init_1";
	private static final String TAG_INIT_2 = "init_2";
}
