/*
 * Overlay debug panel that lists 28 toggleable options, mirrors their on/off states into Debug,
 * and packs them into a hex code the user can read or type back in. initLayout builds every
 * button, loads each option's state from Debug.isEnabled and computes the first code.
 * pointerPressed on the toggle button opens the panel, and pointerReleased handles the buttons
 * inside it. Each change runs syncDebugFlags and then updateCode, so Debug, saved flags and the
 * shown code stay in step. The open flag is static, so all instances share it and resetOpenState
 * clears it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {
    public GUIObject toggleButton;

    public GUIObject closeButton;
    public ArrayList options;
    public GUIObject enterCodeButton;
    public GUIObject selectAllButton;
    public GUIObject clearAllButton;

    public GUIObject runGcButton;
    public GUIObject nextButton;
    public GUIObject previousButton;
    public float topY;
    public float bottomY;
    /**
     * Hex string from buildCodeString, rebuilt by updateCode after every state change.
     */
    public String code;
    public boolean disposed = false;

    /**
     * Static, so every instance shares it; pointerPressed sets it, and the close button or
     * resetOpenState clears it.
     */
    public static boolean isOpen;


    public DebugConfigView() {
        initLayout();
    }

    public static void resetStatics() {
    }

    public static void resetOpenState() {
        isOpen = false;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releases are ignored while the panel is closed; opening is handled in pointerPressed
        // instead.
        if (!isOpen) return;

        if (closeButton.contains(x, y)) {
            isOpen = false;
            return;
        }

        // There is no return after the collection, so the same release still goes on to the checks
        // below.
        if (runGcButton.contains(x, y)) {
            System.gc();
        }

        // This lock check comes after close and GC, so those two still work while the entity
        // editor is active and touch is locked.
        if (PlatformService.isDebugTouchLocked() && DebugEntityEditor.active) return;

        // Every option under the pointer is toggled, and flags and code are refreshed after each
        // one.
        for (int i = 0; i < options.size(); i++) {
            if (((GUIObject) options.get(i)).contains(x, y)) {
                ((GUIObject) options.get(i)).toggle();
                syncDebugFlags();
                updateCode();
            }
        }

        if (selectAllButton.contains(x, y)) {
            selectAll();
            syncDebugFlags();
            updateCode();
        } else if (clearAllButton.contains(x, y)) {
            clearAll();
            syncDebugFlags();
            updateCode();
        }

        // Request code 123 is what onTextInput matches to route the typed text into applyCode.
        if (enterCodeButton.contains(x, y)) {
            PlatformService.showTextInput(123, "Enter Code");
        }
    }

    @Override
    public void keyTyped(int keyCode, int value) {

    }

    @Override
    public void keyPressed(int keyCode, int value) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // Nothing is painted only when debug painting is disallowed and the entity editor is
        // active at the same time.
        if (!PlatformService.isDebugPaintAllowed() && DebugEntityEditor.active) return;

        if (!isOpen) {
            toggleButton.paint(spriteBatch);
            return;
        }

        // The full-screen fill comes first, then two bars at bottomY and topY frame the option
        // rows, so all buttons paint over them.
        Bitmap.fillRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
        Bitmap.fillRect(spriteBatch, 0, bottomY, GameManager.screenWidth, 2, 255, 255, 0, 255);
        Bitmap.fillRect(spriteBatch, 0, topY, GameManager.screenWidth, 2, 255, 255, 0, 255);

        closeButton.paint(spriteBatch);
        runGcButton.paint(spriteBatch);

        drawOptions(spriteBatch);

        selectAllButton.paint(spriteBatch);
        clearAllButton.paint(spriteBatch);

        // The code text is centred on 20% of screenWidth and 5% of screenHeight.
        Bitmap.drawString(spriteBatch, "Code: " + code, 0.2f * GameManager.screenWidth - Bitmap.font.getStringWidth("Code: " + code) / 2, 0.05f * GameManager.screenHeight - Bitmap.font.getLineHeight() / 2);
        enterCodeButton.paint(spriteBatch);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Same lock rule as pointerReleased; while it holds, the panel cannot be opened.
        if (PlatformService.isDebugTouchLocked() && DebugEntityEditor.active) return;

        if (!isOpen && toggleButton.contains(x, y)) {
            isOpen = true;
            // Writes the states loaded in initLayout back to Debug, including saveEnabled, as soon
            // as the panel opens.
            syncDebugFlags();
        }
    }



    @Override
    public void onExit() {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onMessageSent(String serializedMessage) {

    }

    @Override
    public void onMessageReceived(String serializedMessage) {

    }

    @Override
    public void onTextInput(int requestCode, String input) {
        // Only replies to the Enter Code prompt are taken; null or empty input leaves every option
        // unchanged.
        if (requestCode == 123 && input != null && !input.equals("")) {
            applyCode(input.trim());
        }
    }

    @Override
    public void onDialogResult(int requestCode, int responseCode, String[] responseValues) {

    }

    /**
     * Reverses buildCodeString: it parses the hex, drops the leading marker bit and assigns the
     * remaining bits to options in list order. Text that is not hex is ignored. A shorter code
     * sets only as many options as it has bits after the marker. For example, "5" is 101, so
     * option 0 becomes 0, option 1 becomes 1 and the rest keep their states.
     */
    public final void applyCode(String code) {
        int value;
        try {
            value = Integer.parseInt(code, 16);
        } catch (NumberFormatException e) {
            return;
        }
        String binaryString = Integer.toBinaryString(value);

        // The first bit is only a marker, the following bits are the option states
        for (int i = 1; i < binaryString.length() && i - 1 < options.size(); i++) {
            // Each char is '0' or '1', so the parsed state is 0 or 1.
            char c = binaryString.charAt(i);
            ((GUIObject) options.get(i - 1)).state = Integer.parseInt("" + c);
        }

        // updateCode rebuilds the code from the states, so the shown code comes from
        // Long.toHexString rather than from the typed text.
        syncDebugFlags();
        updateCode();
    }

    /**
     * Pushes each option to Debug by its label, both for the running session and through
     * saveEnabled; state 1 means enabled and any other value disabled.
     */
    public void syncDebugFlags() {
        for (int i = 0; i < options.size(); i++) {
            GUIObject op = ((GUIObject) options.get(i));
            Debug.setEnabled(op.label, op.state == 1);
            Debug.saveEnabled(op.label, op.state == 1);
        }
    }

    public final void clearAll() {
        for (int i = 0; i < options.size(); i++) {
            GUIObject op = ((GUIObject) options.get(i));
            // Top Level Debug keeps its state, so Clear All never switches it off; Select All has
            // no such exception.
            if(!op.label.equals("Top Level Debug (9)"))
            op.state = 0;
        }
    }

    private void selectAll() {
        for (int i = 0; i < options.size(); i++) {
            ((GUIObject) options.get(i)).state = 1;
        }
    }

    /**
     * All positions are fractions of screenWidth and screenHeight.
     */
    public void initLayout() {
        toggleButton = GUIObject.createTextButton(id, "Debug (9)", (int) (0.5f * GameManager.screenWidth), (int) (0.1f * GameManager.screenHeight), Bitmap.font.getStringWidth("Debug (9)0") + 10, Bitmap.font.getLineHeight() + 10);

        // The option rows run from 0.14 to 0.84 of screenHeight, between these two frame lines.
        topY = 0.89f * GameManager.screenHeight;
        bottomY = 0.1f * GameManager.screenHeight;

        closeButton = createControlButton("Close", 0.8f, 0.94f);

        runGcButton = createControlButton("Run GC", 0.1f, 0.94f);

        clearAllButton = createControlButton("Clear All", 0.4f, 0.05f);

        selectAllButton = createControlButton("Select All", 0.6f, 0.05f);

        enterCodeButton = createControlButton("Enter Code", 0.8f, 0.05f);

        nextButton = createControlButton("Next", 0.9f, 0.8f);

        previousButton = createControlButton("Previous", 0.2f, 0.8f);

        // List order is the bit order of the code, so inserting, removing or reordering options
        // changes what existing codes mean.
        options = new ArrayList();
        options.add(createOptionButton("Top Level Debug (9)", 0.2f, 0.14f));
        options.add(createOptionButton("Free Scroller", 0.2f, 0.21000001f));
        options.add(createOptionButton("Gestures", 0.2f, 0.28f));
        options.add(createOptionButton("Logger", 0.2f, 0.35f));
        options.add(createOptionButton("Relation Viewer (P)", 0.2f, 0.42f));
        options.add(createOptionButton("Ruler", 0.2f, 0.48999998f));
        options.add(createOptionButton("Infinite HP", 0.2f, 0.56f));
        options.add(createOptionButton("Entity names", 0.2f, 0.63f));
        options.add(createOptionButton("FPS", 0.2f, 0.7f));
        options.add(createOptionButton("Entity Selector", 0.2f, 0.77f));
        options.add(createOptionButton("Spawn Points", 0.2f, 0.84f));

        options.add(createOptionButton("Display Gameplay Attributes", 0.5f, 0.14f));
        options.add(createOptionButton("Display Performance Attributes", 0.5f, 0.21000001f));
        options.add(createOptionButton("Screen Recorder", 0.5f, 0.28f));
        options.add(createOptionButton("Collisions And Paths (C)", 0.5f, 0.35f));
        options.add(createOptionButton("Speed Controller", 0.5f, 0.42f));
        options.add(createOptionButton("Show Grid (G)", 0.5f, 0.48999998f));
        options.add(createOptionButton("Decoration Transparent", 0.5f, 0.56f));
        options.add(createOptionButton("Bitmap debug", 0.5f, 0.63f));
        options.add(createOptionButton("Infinite Jumps", 0.5f, 0.7f));
        options.add(createOptionButton("Infinite Ammo", 0.5f, 0.77f));
        options.add(createOptionButton("Sounds", 0.5f, 0.84f));

        options.add(createOptionButton("Infinite Lives", 0.8f, 0.14f));
        options.add(createOptionButton("High Damage", 0.8f, 0.21000001f));
        options.add(createOptionButton("Entity Editor", 0.8f, 0.28f));
        options.add(createOptionButton("Hide GameObjects", 0.8f, 0.35f));
        options.add(createOptionButton("Show Entity Properties", 0.8f, 0.42f));
        options.add(createOptionButton("Display Cinematic Attributes", 0.8f, 0.48999998f));

        // States start from Debug's current flags, so the panel reflects settings that were
        // enabled elsewhere.
        for (int i = 0; i < options.size(); i++) {
            int value = Debug.isEnabled(((GUIObject) options.get(i)).label) ? 1 : 0;
            ((GUIObject) options.get(i)).state = value;
        }

        updateCode();
    }

    // Encodes the option states as hex; a leading 1 bit keeps leading zero states
    public final String buildCodeString() {
        // binary holds the marker 1 followed by each option state. The loop reads it from the end,
        // giving the last option weight 1 and the marker weight 2^n. With 28 options all off, the
        // value is 2^28, printed as "10000000". Turning on only the first option adds 2^27, giving
        // "18000000".
        int n = options.size();
        int[] binary = new int[n + 1];
        binary[0] = 1;

        for (int i = 0; i < options.size(); i++) binary[i + 1] = ((GUIObject) options.get(i)).state;

        long num = 0;

        int pw = 0;
        while (n >= 0) {
            double p = Math.pow(2, pw);
            num += binary[n] * p;

            n--;
            pw++;
        }
        return Long.toHexString(num);
    }

    public final void updateCode() {
        code = buildCodeString();
    }

    public final void drawOptions(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < options.size(); i++) {
            ((GUIObject) options.get(i)).paint(spriteBatch);
        }
    }

    public final GUIObject createControlButton(String label, float fractionX, float fractionY) {
        // Both button factories size the button to the label plus 10 pixels of padding and place
        // it at a fraction of the screen; control buttons use scale 1 and option buttons 0.8.
        int w = Bitmap.font.getStringWidth(label) + 10;
        int h = Bitmap.font.getLineHeight() + 10;

        int x = (int) (fractionX * GameManager.screenWidth);
        int y = (int) (fractionY * GameManager.screenHeight);

        return GUIObject.createScaledButton(id, label, x, y, w, h, 1f);
    }

    public final GUIObject createOptionButton(String l, float fractionX, float fractionY) {
        int w = Bitmap.font.getStringWidth(l) + 10;
        int h = Bitmap.font.getLineHeight() + 10;

        int x = (int) (fractionX * GameManager.screenWidth);
        int y = (int) (fractionY * GameManager.screenHeight);

        return GUIObject.createScaledButton(id, l, x, y, w, h, 0.8f);
    }

    @Override
    public void destroy() {
        // Stops a second teardown from starting while this one runs; the flag is cleared again at
        // the end.
        if (disposed) return;
        disposed = true;

        // Each button is deallocated only if present and its field is then nulled, so teardown
        // also works on a partly built view.
        if (toggleButton != null) {
            toggleButton.deallocate();
        }
        toggleButton = null;

        if (closeButton != null) {
            closeButton.deallocate();
        }
        closeButton = null;

        // Null entries are skipped, and the list is cleared before the field is dropped.
        if (options != null) {
            for (int i = 0; i < options.size(); i++)
                if (options.get(i) != null) ((GUIObject) options.get(i)).deallocate();
            options.clear();
        }
        options = null;

        if (clearAllButton != null) {
            clearAllButton.deallocate();
        }
        clearAllButton = null;

        if (selectAllButton != null) {
            selectAllButton.deallocate();
        }
        selectAllButton = null;

        if (runGcButton != null) {
            runGcButton.deallocate();
        }
        runGcButton = null;

        if (enterCodeButton != null) {
            enterCodeButton.deallocate();
        }
        enterCodeButton = null;

        if (nextButton != null) {
            nextButton.deallocate();
        }
        nextButton = null;

        if (previousButton != null) {
            previousButton.deallocate();
        }
        previousButton = null;

        super.destroy();

        disposed = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void keyReleased(int keyCode, int value) {

    }
}
