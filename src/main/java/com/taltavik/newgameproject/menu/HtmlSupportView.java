package com.taltavik.newgameproject.menu;

/**
 * View 530: html support page. It belongs to another version of the game; nothing on the carrom menu
 * leads here, so it is only the view under its id.
 */
public class HtmlSupportView extends PlainGameView {
    public HtmlSupportView() {
        super("HtmlSupportView");
        viewId = 530;
    }
}
