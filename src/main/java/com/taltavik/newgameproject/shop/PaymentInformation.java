package com.taltavik.newgameproject.shop;

/**
 * One payment granted to the player: its currency type (0 = PC, 1 = RC, 2 = USD).
 */
public class PaymentInformation {
    public int currencyType;

    public PaymentInformation(int currencyType) {
        this.currencyType = currencyType;
    }
}
