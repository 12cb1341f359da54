package com.taltavik.newgameproject.shop;

/**
 * Converts between the two currencies: PC (premium) and RC (regular).
 */
public class Cost {
    /**
     * RC given for one PC.
     */
    public static float regularPerPremium = 100f;

    public static float toRegularCurrency(float premiumAmount) {
        return premiumAmount * regularPerPremium;
    }
}
