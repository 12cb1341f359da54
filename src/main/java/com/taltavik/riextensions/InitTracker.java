/*
 * Records how long each startup module takes and sends one analytics event that sums them up. All
 * state lives in static maps keyed by module name, with dots turned into underscores. reset() must
 * run first, because it creates the maps. Until then every other call hits null maps, and the
 * exception is caught and printed. onModuleStart stores a start time. onModuleComplete turns that
 * into rounded seconds and also stores the status and thread name. addRequestTime and addEncTime
 * add up request totals. sendInitReport reads all of this and logs "ri_ext_initialized". Every
 * method that changes this state is synchronized on the class.
 */
package com.taltavik.riextensions;

import android.util.Log;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InitTracker {

    /**
     * Start time in milliseconds per normalized module name, written by onModuleStart and read by
     * onModuleComplete.
     */
    public static HashMap moduleStartTimes;
    /**
     * Elapsed seconds per module, stored as boxed floats rounded to one decimal; only modules that
     * reached onModuleComplete appear here.
     */
    public static HashMap moduleDurations;
    public static HashMap moduleStatuses;
    public static HashMap moduleThreadNames;
    /**
     * Order in which module names were first seen, taken from sequenceCounter, by whichever of
     * start or complete came first.
     */
    public static HashMap moduleSequence;
    public static long reqTimeTotal;
    public static long encTimeTotal;
    public static long startTimeMillis;
    public static int paramRequestCount;
    public static int sequenceCounter;

    public static void logMessage(String msg) {
        Log.d("initTracker", msg);
    }

    public static synchronized void sendInitReport() {

        try {
            long initFinishTimeMs = System.currentTimeMillis();

            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

            boolean isInternetConnectedInit = Utility.isInternetConnected();
            // Measured from startTimeMillis set by reset(), so a report 3400 ms after reset gives
            // 3.4.
            float totalTimeInSec = Utility.roundToDecimal((initFinishTimeMs - startTimeMillis) / 1000f, 1);

            dictionaryKeyValue.put("isInternetConnected", isInternetConnectedInit);
            dictionaryKeyValue.put("initTimeInSec", totalTimeInSec);

            dictionaryKeyValue.put("postParamReqTime", Utility.roundToDecimal((reqTimeTotal) / 1000f, 1));
            dictionaryKeyValue.put("postParamEncTime", Utility.roundToDecimal((encTimeTotal) / 1000f, 1));
            dictionaryKeyValue.put("postParamReqCount", paramRequestCount);

            // Only modules that took longer than 0.1 sec are reported
            Iterator iterator3 = moduleDurations.keySet().iterator();
            while ( iterator3.hasNext() ) {
                String k = (String) iterator3.next();
                // Unboxes the stored Float; a value of any other type throws, and the outer catch
                // then drops the whole report.
                float tm = (float) moduleDurations.get(k);
                // Strictly greater than 0.1, so a module rounded to 0.1 is left out and one at 0.2
                // is included.
                if (tm > 0.1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("seq", moduleSequence.get(k));
                    jsonObject.put("tname", moduleThreadNames.get(k));
                    jsonObject.put("status",  "" +  moduleStatuses.get(k).toString());
                    jsonObject.put("tsec",  moduleDurations.get(k));
                    // Each reported module becomes one top-level key whose value is a JSON string
                    // with seq, tname, status and tsec.
                    dictionaryKeyValue.put(k, jsonObject.toString());
                }
            }
            AnalyticsManager.logEventDefault("ri_ext_initialized",dictionaryKeyValue, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum status {
        success, failed, disabled, pending;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static status[] allStatuses() {
            return new status[]{success, failed, disabled, pending};
        }
    }

    /**
     * Replaces the maps instead of clearing them, so entries from an earlier run are dropped and
     * the start time becomes the new baseline.
     */
    public static synchronized void reset() {
        paramRequestCount = 0;
        encTimeTotal = 0;
        reqTimeTotal = 0;
        startTimeMillis = System.currentTimeMillis();
        moduleStartTimes = new HashMap();
        moduleDurations = new HashMap();
        moduleStatuses = new HashMap();
        moduleThreadNames = new HashMap();
        moduleSequence = new HashMap();
        sequenceCounter = 0;
    }

    public static synchronized void onModuleComplete(String moduleName, status status) {
        try {
            logMessage("initTracker onModuleComplete: " + moduleName);
            moduleName = moduleName.replace(".", "_");
            // If onModuleStart never saw this normalized name, get returns null and unboxing
            // throws; the catch prints it and nothing is recorded for the module.
            long moduleStartTime = (long) moduleStartTimes.get(moduleName);
            float elapsedSecs = Utility.roundToDecimal((System.currentTimeMillis() - moduleStartTime) / 1000f, 1);
            logMessage("onModuleInitSuccessful  " + moduleName + " time : " + (elapsedSecs) + " status: " + status + " tname " + Thread.currentThread().getName());
            // The sequence number is kept from the first time the name was seen, so completing a
            // module does not reorder it.
            if (!moduleSequence.containsKey(moduleName)) {
                sequenceCounter++;
                moduleSequence.put(moduleName, sequenceCounter);
            }
            // A second completion overwrites the duration, still measured from the same start
            // time.
            moduleDurations.put(moduleName, elapsedSecs);
            moduleStatuses.put(moduleName, status);
            moduleThreadNames.put(moduleName, Thread.currentThread().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onModuleStart(String moduleName) {
        try {
            moduleName = moduleName.replace(".", "_");
            long moduleStartTime = System.currentTimeMillis();
            logMessage("onModuleInitStarted  " + moduleName + " time : " + (moduleStartTime) + " tid " + Thread.currentThread().getId());
            if (!moduleSequence.containsKey(moduleName)) {
                sequenceCounter++;
                moduleSequence.put(moduleName, sequenceCounter);
            }
            moduleStartTimes.put(moduleName, moduleStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void addEncTime(long timeInMs) {
        encTimeTotal += timeInMs;
    }

    /**
     * Counts one request per call; addEncTime adds time without touching the count.
     */
    public static synchronized void addRequestTime(long timeInMs) {
        reqTimeTotal += timeInMs;
        paramRequestCount++;
    }
}
