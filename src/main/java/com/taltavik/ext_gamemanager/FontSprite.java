package com.taltavik.ext_gamemanager;

/**
 * One character image of a font (PriceUtils.hasNullSprite checks a row of them for gaps).
 */
public class FontSprite {
}
