package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Uploads the agent's pending events.
 */
public interface RIAnalyticsUploadModuleAbstract {

    /**
     * Records the newline-separated events as uploaded.
     */
    void markUploaded(String str, boolean forceUpdate);

    /**
     * Queues an upload; with ignoreDelaySetting the upload time threshold is not waited for.
     */
    void submitUpload(boolean ignoreDelaySetting);
}
