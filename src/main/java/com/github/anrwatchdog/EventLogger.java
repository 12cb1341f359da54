package com.github.anrwatchdog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Breadcrumbs of what the app did last (RI_onCreate, RI_onPause, ad loads ...), kept in memory so
 * that an ANR or crash report can tell what came before it.
 */
public class EventLogger {
    public static final int MAX_EVENTS = 50;

    private static final Deque<String> events = new ArrayDeque<>();

    public static synchronized void clear() {
        events.clear();
    }

    public static synchronized void logEvent(String event) {
        if (events.size() >= MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(System.currentTimeMillis() + ":" + event);
    }

    /**
     * The breadcrumbs, oldest first, one a line.
     */
    public static synchronized String getEvents() {
        return String.join("\n", events);
    }
}
