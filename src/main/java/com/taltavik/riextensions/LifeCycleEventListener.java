/*
 * Callback contract for forwarding host activity lifecycle events, activity results and back-key
 * presses, with platform objects passed as plain Object.
 */
package com.taltavik.riextensions;

public interface LifeCycleEventListener
{
    void onCreate(Object savedInstanceState);
    void onResume(Object activity);
    void onActivityResult(int requestCode, int resultCode, Object data);
    void onPause(Object activity);
    void onDestroy(Object activity);
    void onStart();
    void onStop();
    void onExit(Object activity);
    void onBackKey(Object activity);
}
