package com.taltavik.riextensions.analytics.analyticsri.compression;

/**
 * Turns analytics payloads into the text form they are cached and uploaded in, and back.
 */
public interface Encoder {
    String encode(String data);

    String decode(String encoded);
}
