/*
 * Runnable that asks the shared PromoAdView to refresh when an instance exists, printing any
 * exception instead of propagating it.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

class PromoViewRunnable implements Runnable{

    @Override
    public void run() {
        try
        {
            if(PromoAdView.instance != null)
                PromoAdView.instance.refresh();
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }
}
