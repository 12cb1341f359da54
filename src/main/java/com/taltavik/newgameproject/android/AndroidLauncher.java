package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

/**
 * The Android start: hosts GameGDX, gives the platform layer its Android side
 * (PlatformUtilitiesAndroid) and takes the extensions (ExtensionManager) through the activity's
 * life. The extensions wait for the player's consent as ExtensionManager decides.
 */
public class AndroidLauncher extends AndroidApplication implements AudioManager.OnAudioFocusChangeListener {
    public static ProgressSpiner progressSpinner;
    /** Lies over the game's view; the progress spinner is added to it while shown. */
    public RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformService.setPlatformUtilities(new PlatformUtilitiesAndroid(this));

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(new GameGDX(), config);

        rootLayout = new RelativeLayout(this);
        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressSpinner = new ProgressSpiner(this);

        // The extensions read the game's store before GameGDX.create() runs on the render thread.
        Storage.init();
        ExtensionManager.onCreate(this);
        ExtensionManager.setAnrListener(new ANRWatchDogListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                // Game reports the stored time on the next start (anrCrashConfirmedFromStorage).
                Storage.putString("anrCrashed", String.valueOf(System.currentTimeMillis()));
                Storage.flushAndClearCache();
                throw error;
            }

            @Override
            public void onAppBlocked(long durationMs) {
                Debug.log("Main thread blocked for " + durationMs + " ms");
            }
        });
        ExtensionManager.initialize(this, getIdsDictionary(), null);
        ExtensionManager.initInBackground();
    }

    /**
     * The ad unit of each network in the built-in waterfall (AdManager.setHardCodedWaterfall) and
     * what notifications open.
     */
    public DictionaryKeyValue getIdsDictionary() {
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("admob_start", "local-admob-start");
        ids.put("unity_start", "local-unity-start");
        ids.put("admob_middle", "local-admob-middle");
        ids.put("unity_middle", "local-unity-middle");
        ids.put("admobVideo_unitID", "local-admob-video");
        ids.put("unityVideo_video", "local-unity-video");
        ids.put("applicationPackage", getPackageName());
        ids.put("mainActivityPackage", AndroidLauncher.class.getName());
        return ids;
    }

    /**
     * Called whenever the platform layer starts (PlatformService.init): the game's view is the one
     * to redraw, and the back key goes to the game.
     */
    public void onPlatformInit() {
        PlatformService.platformUtilities.setView(graphics.getView());
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /** The runnables posted to the render thread that have not run yet. */
    public Array getArray() {
        return runnables;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume2(this);
        ExtensionManager.requestAudioFocus2(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause2(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop2();
    }

    @Override
    protected void onDestroy() {
        ExtensionManager.onExit(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ExtensionManager.handleIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ExtensionManager.onBackKey2(this);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.dispatchEvent(requestCode, resultCode, data);
        sendResultToGame(requestCode, resultCode, new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == NotificationManager.PERMISSION_REQUEST_CODE) {
            // 0 (PERMISSION_GRANTED) lets GameManager schedule the notifications.
            sendResultToGame(requestCode, grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED, permissions);
        }
    }

    /** GameManager runs on the render thread. */
    public void sendResultToGame(final int requestCode, final int resultCode, final String[] result) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameManager.instance.onActivityResult(requestCode, resultCode, result);
            }
        });
    }

    /**
     * The focus ExtensionManager.requestAudioFocus2 asked for: the game's music pauses while
     * another app holds it and follows the player's music switch again when it comes back.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    MusicManager.refreshMusic();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    MusicManager.pauseMusic();
                }
            }
        });
    }
}
