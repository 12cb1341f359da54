/*
 * Stand-in for com.chartboost.sdk.Chartboost (Chartboost Android SDK): the consent setting the
 * project makes.
 */
package com.chartboost.sdk;

import android.content.Context;

public class Chartboost {

    public enum CBPIDataUseConsent {
        UNKNOWN,
        NO_BEHAVIORAL,
        YES_BEHAVIORAL
    }

    private static CBPIDataUseConsent piDataUseConsent = CBPIDataUseConsent.UNKNOWN;

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        piDataUseConsent = consent;
    }

    public static CBPIDataUseConsent getPIDataUseConsent() {
        return piDataUseConsent;
    }
}
