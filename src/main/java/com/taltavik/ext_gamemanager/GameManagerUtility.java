package com.taltavik.ext_gamemanager;

/**
 * String-array helpers of the extension layer.
 */
public class GameManagerUtility {
    /** False for a null array. */
    public static boolean contains(String[] array, String value) {
        if (array == null)
            return false;
        for (String element : array) {
            if (element != null && element.equals(value))
                return true;
        }
        return false;
    }

    /** String.split with a regular expression; an empty string gives an empty array. */
    public static String[] split(String string, String regex) {
        if (string.isEmpty())
            return new String[0];
        return string.split(regex);
    }

    /** A copy of the array with extra empty (null) places at the end. */
    public static String[] expandArray(String[] array, int extra) {
        String[] expanded = new String[(array == null ? 0 : array.length) + extra];
        if (array != null)
            System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }
}
