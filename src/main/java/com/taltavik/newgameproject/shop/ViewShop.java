package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.PlainGameView;

/**
 * View 515: shop (one class serves ids 515 and 517 to 519). It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class ViewShop extends PlainGameView {
    public ViewShop(int viewId) {
        super("ViewShop");
        this.viewId = viewId;
    }
}
