package com.taltavik.riextensions;

/**
 * Told when the extensions caught a crash that the game may recover from.
 */
public interface CrashSaviourListener {
    void onCrashSaved(String where, Throwable throwable);
}
