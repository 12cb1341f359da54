package com.taltavik.platform.inputmapping;

/**
 * Button codes of an Xbox-layout controller as libGDX's controllers report them (SDL order).
 */
public class XboxConstants {
    public static final int BUTTON_A = 0;
    public static final int BUTTON_B = 1;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
}
