package com.github.anrwatchdog;

/**
 * The game's side of the ANR watch (ExtensionManager.setAnrListener): told when the main thread
 * has been blocked past the kill time, and once when a block reaches the report time.
 */
public interface ANRWatchDogListener {
    void onAppNotResponding(ANRError error);

    void onAppBlocked(long durationMs);
}
