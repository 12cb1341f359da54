package com.taltavik.DynamicPanels;

/**
 * The panels' link to the game: made once panels are available, it registers itself with the
 * PanelManager, and panels then reach purchases and rewarded ads through ExtensionGDX.
 */
public class IGeneralInterfaceClient {
    public IGeneralInterfaceClient() {
        PanelManager.generalInterface = this;
    }
}
