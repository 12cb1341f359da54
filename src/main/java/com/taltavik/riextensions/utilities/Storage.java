package com.taltavik.riextensions.utilities;

/**
 * The extension layer's store is the game's store: the same preference files, read and written
 * through com.taltavik.platform.Storage.
 */
public class Storage extends com.taltavik.platform.Storage {
}
