package com.taltavik.riextensions.analytics;

/**
 * Told once an event has been handed to the analytics back-ends.
 */
public interface EventLoggedListener {
    void onEventLogged();
}
