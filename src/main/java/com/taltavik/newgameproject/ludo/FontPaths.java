/*
 * Declares an empty FontPaths class with no members or behaviour.
 */
package com.taltavik.newgameproject.ludo;

public class FontPaths {
}
