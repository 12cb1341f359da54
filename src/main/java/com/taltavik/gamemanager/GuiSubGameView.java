package com.taltavik.gamemanager;

/**
 * An overlay view kept in the overlay stack `overlays` of the current view. GameManager updates and
 * paints every overlay, gives keys, scrolls, presses and releases to the top one, and while any
 * overlay is present the view below it is not updated.
 */
public abstract class GuiSubGameView extends GameView {

    public GuiSubGameView() {
        super();
    }

    public GuiSubGameView(String name) {
        super(name);
    }

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onScrolled(int direction, int force);

    /** Returns true when the overlay used the press, so the overlays below it don't get it. */
    public abstract boolean onPointerPressed(int pointerId, int x, int y);

    /** Returns true when the overlay used the release, so the overlays below it don't get it. */
    public abstract boolean onPointerReleased(int pointerId, int x, int y);
}
