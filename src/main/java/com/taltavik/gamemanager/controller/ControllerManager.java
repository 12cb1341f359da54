package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * The on-screen touch controls of the platformer template and their layout. The control-layout
 * screen shows them and, while editing, lets the player drag each one into place; the layout is
 * saved when editing ends.
 */
public class ControllerManager {
    /**
     * The on-screen controls: a movement pad on the left, an action button on the right.
     */
    public static final String[] controlNames = {"move", "action"};
    /**
     * Default place of each control, as fractions of the screen width and height.
     */
    public static final float[][] defaultLayout = {{0.15f, 0.8f}, {0.85f, 0.8f}};
    public static final float controlRadius = 90f;

    public static Point[] controlPositions;
    /**
     * The layout as it was when editing began.
     */
    public static Point[] editStartPositions;
    public static boolean controlsVisible;
    public static boolean editing;
    public static int draggedControl = -1;
    public static int draggingPointer = -1;
    /**
     * The player each controller id drives.
     */
    public static GameObject[] attachedPlayers = new GameObject[4];

    /**
     * Builds the layout from the saved one, or the defaults.
     */
    public static void loadLayout() {
        controlPositions = new Point[controlNames.length];
        for (int i = 0; i < controlNames.length; i++) {
            controlPositions[i] = new Point();
        }
        resetLayout();
        for (int i = 0; i < controlNames.length; i++) {
            String saved = Storage.getString("CONTROL_LAYOUT_" + controlNames[i], "");
            if (!saved.equals("")) {
                String[] xy = saved.split(",");
                controlPositions[i].set(Float.parseFloat(xy[0]) * GameManager.screenWidth, Float.parseFloat(xy[1]) * GameManager.screenHeight);
            }
        }
    }

    /**
     * Builds the layout (see loadLayout); touchControls shows the controls.
     */
    public static void initialize(boolean touchControls) {
        loadLayout();
        controlsVisible = touchControls;
    }

    /**
     * A hardware controller drives the game: the touch controls are hidden.
     */
    public static void onControllerReady() {
        controlsVisible = false;
    }

    public static void attachPlayer(GameObject player, int controllerId) {
        attachedPlayers[controllerId] = player;
    }

    public static void prepareForEditing() {
        if (controlPositions == null) {
            loadLayout();
        }
        editStartPositions = new Point[controlPositions.length];
        for (int i = 0; i < controlPositions.length; i++) {
            editStartPositions[i] = new Point(controlPositions[i]);
        }
        draggedControl = -1;
        draggingPointer = -1;
    }

    public static void showControls() {
        controlsVisible = true;
    }

    public static void enableEditing() {
        editing = true;
    }

    /**
     * Puts every control back in its default place.
     */
    public static void resetLayout() {
        for (int i = 0; i < controlNames.length; i++) {
            controlPositions[i].set(defaultLayout[i][0] * GameManager.screenWidth, defaultLayout[i][1] * GameManager.screenHeight);
        }
    }

    /**
     * Ends editing and saves the layout, as fractions of the screen size.
     */
    public static void finishEditing() {
        editing = false;
        draggedControl = -1;
        draggingPointer = -1;
        for (int i = 0; i < controlNames.length; i++) {
            Storage.putString("CONTROL_LAYOUT_" + controlNames[i], (controlPositions[i].x / GameManager.screenWidth) + "," + (controlPositions[i].y / GameManager.screenHeight));
        }
    }

    /**
     * While editing, a press on a control picks it up for dragging.
     */
    public static void pointerPressed(int pointerId, int x, int y) {
        if (!editing) {
            return;
        }
        for (int i = 0; i < controlPositions.length; i++) {
            float dx = x - controlPositions[i].x;
            float dy = y - controlPositions[i].y;
            if (dx * dx + dy * dy <= controlRadius * controlRadius) {
                draggedControl = i;
                draggingPointer = pointerId;
                return;
            }
        }
    }

    public static void pointerDragged(int pointerId, int x, int y) {
        if (editing && draggedControl != -1 && pointerId == draggingPointer) {
            controlPositions[draggedControl].set(x, y);
        }
    }

    public static void pointerReleased(int pointerId, int x, int y) {
        if (pointerId == draggingPointer) {
            draggedControl = -1;
            draggingPointer = -1;
        }
    }

    public static void paint(PolygonSpriteBatch batch) {
        if (!controlsVisible || controlPositions == null) {
            return;
        }
        for (int i = 0; i < controlPositions.length; i++) {
            int alpha = i == draggedControl ? 255 : 150;
            Bitmap.drawCircle(batch, controlPositions[i].x, controlPositions[i].y, controlRadius, 6, 32, 255, 255, 255, alpha, Point.ZERO);
        }
    }
}
