package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;
import com.taltavik.riextensions.iap.MessageListener;

/**
 * What only the device can do. Each platform start (Android launcher, desktop launcher) hands
 * its implementation to PlatformService.platformUtilities.
 */
public interface PlatformUtilities {
    void initialize();

    void openStorePage();

    float getTotalMemoryInGB();

    void showProgressSpinner(int x, int y);

    void hideProgressSpinner();

    void sendInputToProcess(Object input, String path);

    boolean collectImageFiles(String folder, ArrayList files, boolean removePrefix);

    String getDeviceModel();

    String getAppName();

    void logException(String message, Throwable e);

    void sendFeedbackEmail();

    String getVersionCode();

    Object runExternalProcess(String filePathWithArgs);

    void setView(Object object);

    Array getLauncherArray();

    void showInputDialog(int requestId, String message);

    /**
     * A title, a message and its buttons; the pressed button (0 = first) goes to
     * AndroidDialogbox.onResult, which tells the listener.
     */
    void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener listener);

    void requestRedraw();

    void refresh();

    boolean isAvailable();

    int getSoundLength(String fullPath);
}
