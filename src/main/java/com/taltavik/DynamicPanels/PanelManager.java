package com.taltavik.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The panels drawn over the game, in the order they were added; the last one gets a touch first.
 * With no panels it draws nothing and takes no touch.
 */
public class PanelManager {
    public static boolean panelsAvailable;
    public static StatusPanel statusPanel;
    public static IGeneralInterfaceClient generalInterface;

    private static PanelManager instance;

    private final CopyOnWriteArrayList<Panel> panels = new CopyOnWriteArrayList<>();

    public static PanelManager getInstance() {
        return instance;
    }

    /** Becomes the panel manager, with no panels yet. */
    public void initialize() {
        instance = this;
        statusPanel = new StatusPanel();
        panelsAvailable = false;
    }

    public void addPanel(Panel panel) {
        panels.add(panel);
        panelsAvailable = true;
    }

    public void update() {
        for (Panel panel : panels)
            panel.update();
    }

    public static void paintPanels(PolygonSpriteBatch batch) {
        for (Panel panel : instance.panels)
            panel.paint(batch);
    }

    public static boolean pointerPressed(int pointer, float x, float y) {
        for (int i = instance.panels.size() - 1; i >= 0; i--) {
            if (instance.panels.get(i).pointerPressed(pointer, x, y))
                return true;
        }
        return false;
    }

    public static boolean pointerReleased(int pointer, float x, float y) {
        for (int i = instance.panels.size() - 1; i >= 0; i--) {
            if (instance.panels.get(i).pointerReleased(pointer, x, y))
                return true;
        }
        return false;
    }
}
