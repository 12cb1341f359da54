/*
 * Helpers for showing prices: they convert micro-unit amounts to grouped strings, check sprite
 * arrays for nulls and measure a prefix's share of a string's width.
 */
package com.taltavik.riextensions;

import com.taltavik.ext_gamemanager.FontSprite;
import com.taltavik.gamemanager.GameFont;

public class PriceUtils {

    public static boolean hasNullSprite(FontSprite[] sprites) {
        boolean hasNullSprite = false;
        // Scans the whole array without stopping early; a null array throws.
        for (int i = 0; i < sprites.length; i++) {
            if(sprites[i] == null ) hasNullSprite = true;
        }
        return hasNullSprite;

    }

    public static String formatPrice(long priceMicros) {
        String price = "";
        double priceInCurrency = priceMicros / (double) 1000000;
        price = "" + priceInCurrency;
        try {
            // Example: 12000000 micros is exactly 12, giving "12". 1500000 micros gives 1.5, which
            // "%,f" formats with six decimals, "1.500000", and the loop below trims to "1.5".
            if(priceInCurrency % 1 == 0) {
                int priceIntegral = (int)priceInCurrency;
                price =  " " + priceIntegral;
                price = "" + String.format("%,d", priceIntegral);
            } else {
                price = "" + String.format("%,f", priceInCurrency);
            }
        } catch (Exception ignored) { }

        // Strip trailing zeros of the decimal part
        if(priceInCurrency % 1 != 0 && price.contains(".")) {
            int charIndex = price.length()-1;
            while(charIndex>0) {
                if(price.charAt(charIndex)=='0') {
                    price = price.substring(0, charIndex);
                    charIndex--;
                } else {
                    break;
                }
            }
        }

        return price;
    }
    public static float measurePrefixRatio(GameFont font, String string, int subStringLength) {
        // Float division, so a string of zero width gives NaN or Infinity rather than an
        // exception.
        return (1f * font.getStringWidth(string.substring(0, subStringLength))) / font.getStringWidth(string);
    }

}
