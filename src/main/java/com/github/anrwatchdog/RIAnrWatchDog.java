package com.github.anrwatchdog;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

/**
 * ANR watch through the main thread's message queue, used instead of ANRWatchDog when the
 * app-init config asks for watchInMessageQueue. It starts itself: a daemon thread posts a tick to
 * the main looper and measures how long the tick waits. A wait that reaches the report time is
 * reported once to ExtensionManager.anrInterceptorListener; one that reaches the kill time goes
 * to ExtensionManager.anrListener with an ANRError of the main thread (with the breadcrumbs of
 * EventLogger in the log).
 */
public class RIAnrWatchDog extends Thread {
    public static final int CHECK_INTERVAL_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile long tickPostedAt;
    private volatile boolean tickDone = true;

    public RIAnrWatchDog() {
        super("|RI-ANR-WatchDog|");
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        boolean reported = false;
        boolean killed = false;
        while (!isInterrupted()) {
            if (tickDone) {
                tickDone = false;
                reported = false;
                killed = false;
                tickPostedAt = System.currentTimeMillis();
                mainHandler.post(() -> tickDone = true);
            }
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (tickDone) {
                continue;
            }
            long blocked = System.currentTimeMillis() - tickPostedAt;
            AppInitializeConfig config = AppInitializeConfig.getInstance();
            if (!reported && config.anrReportTime > -1 && blocked >= config.anrReportTime) {
                reported = true;
                ANRWatchDogListener listener = ExtensionManager.anrInterceptorListener;
                if (listener != null) {
                    listener.onAppBlocked(blocked);
                    ExtensionManager.anrInterceptorListener = null;
                }
            }
            if (!killed && config.anrKillTime > -1 && blocked >= config.anrKillTime) {
                killed = true;
                ANRWatchDogListener listener = ExtensionManager.anrListener;
                if (listener != null) {
                    System.err.println("ANR after " + blocked + " ms, last events:\n" + EventLogger.getEvents());
                    listener.onAppNotResponding(ANRError.NewMainOnly(blocked));
                }
            }
        }
    }
}
