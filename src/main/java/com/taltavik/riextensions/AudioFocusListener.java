/*
 * Callback contract that receives an audio focus change as an int code.
 */
package com.taltavik.riextensions;

public interface AudioFocusListener {
    void onAudioFocusChange(int focusChange);
}
