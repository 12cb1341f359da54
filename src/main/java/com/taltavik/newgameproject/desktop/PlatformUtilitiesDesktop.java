/*
 * Implements the platform-services interface for the desktop build. Most phone-only hooks are
 * empty or give fixed answers, while image listing, logging, text input and option dialogs use
 * java.io.File, standard error, libGDX's text input and Swing. Answers from input and dialog
 * windows are not handed over on the thread that got them: they are posted through
 * GameGDX.postRunnable. showDialog sets AndroidDialogbox.isShowing before its worker thread
 * starts, and AndroidDialogbox.onResult receives the chosen index later.
 */
package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import javax.swing.JOptionPane;
import java.io.File;

/** The desktop side of PlatformUtilities: what a desktop has, and nothing for what only a phone does. */
public class PlatformUtilitiesDesktop implements PlatformUtilities {
    @Override
    public void initialize() {
        // Only counts this call in GameGDX's shared initialization counter; no other desktop setup
        // happens here.
        GameGDX.initCount++;
    }

    @Override
    public void openStorePage() {
    }

    @Override
    public float getTotalMemoryInGB() {
        // Reads the device helper of the running GameGDX, so GameGDX.instance must already exist
        // when this is called.
        return GameGDX.instance.deviceHelper.getDeviceRamGb();
    }

    @Override
    public void showProgressSpinner(int x, int y) {
    }

    @Override
    public void hideProgressSpinner() {
    }

    @Override
    public void sendInputToProcess(Object input, String path) {
    }

    @Override
    public boolean collectImageFiles(String folder, ArrayList files, boolean removePrefix) {
        // listFiles gives null when the folder does not exist or is not a directory, and the next
        // line turns that into false.
        File[] list = new File(folder).listFiles();
        if (list == null) return false;
        for (File file : list) {
            // Lowercased only for the test, so "A.PNG" matches while the added name keeps its
            // case; only .png and .jpg count, and subfolders are not searched.
            String name = file.getName().toLowerCase();
            // removePrefix true adds the bare name such as "a.png"; false adds the path built from
            // folder, such as "img/a.png".
            if (name.endsWith(".png") || name.endsWith(".jpg"))
                files.add(removePrefix ? file.getName() : file.getPath());
        }
        // true even when no image was found, as long as the folder could be listed.
        return true;
    }

    @Override
    public String getDeviceModel() {
        // Reports the operating system's name from the JVM property as the device model.
        return System.getProperty("os.name");
    }

    @Override
    public String getAppName() {
        return "Carrom";
    }

    @Override
    public void logException(String message, Throwable e) {
        System.err.println(message);
        e.printStackTrace();
    }

    @Override
    public void sendFeedbackEmail() {
    }

    @Override
    public String getVersionCode() {
        return "231";
    }

    @Override
    public Object runExternalProcess(String filePathWithArgs) {
        return null;
    }

    @Override
    public void setView(Object object) {
    }

    @Override
    public Array getLauncherArray() {
        return new Array();
    }

    @Override
    public void showInputDialog(int requestId, String message) {
        // Both listener methods post the answer to the game thread instead of calling onTextInput
        // directly; a cancel delivers null text for the same requestId.
        Gdx.input.getTextInput(new com.badlogic.gdx.Input.TextInputListener() {
            @Override
            public void input(String text) {
                GameGDX.postRunnable(() -> GameGDX.instance.onTextInput(requestId, text));
            }

            @Override
            public void canceled() {
                GameGDX.postRunnable(() -> GameGDX.instance.onTextInput(requestId, null));
            }
        }, message, "", "");
    }

    /**
     * Asks on a thread of its own, so that the game keeps drawing, and waits as under Android's dialog
     * (AndroidDialogbox.isShowing). The answer comes back on the render thread; closing the dialog
     * answers its last button.
     */
    @Override
    public void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener listener) {
        // A null or empty buttons array becomes a single "OK" button, so labels[0] below always
        // exists.
        String[] labels = (buttons == null || buttons.length == 0) ? new String[]{"OK"} : buttons;
        // Set before the thread starts, so the game treats a dialog as open from this call on.
        AndroidDialogbox.isShowing = true;
        new Thread(() -> {
            int button = askDialog(title, message, labels);
            // JOptionPane gives -1 when the window is closed, which maps to the last label: with
            // {"Yes", "No"}, closing answers 1.
            GameGDX.postRunnable(() -> AndroidDialogbox.onResult(dialogId, button < 0 ? labels.length - 1 : button, listener));
        }, "dialog " + dialogId).start();
    }

    /** Blocks until a button is pressed and gives its index, or -1 when the dialog was closed. */
    protected int askDialog(String title, String message, String[] labels) {
        // With explicit labels the return value is an index into labels, and labels[0] is the
        // preselected button.
        return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, labels, labels[0]);
    }

    @Override
    public void requestRedraw() {
        // libGDX only needs this when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getSoundLength(String fullPath) {
        return 0;
    }
}
