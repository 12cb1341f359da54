package com.taltavik.debug;

/**
 * The debug panel's "Entity Editor" switch: while it is on, the panel leaves touches (and, when
 * PlatformService says so, painting) to the editor.
 */
public class DebugEntityEditor {
    public static boolean active;
}
