package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager.PromoWebViewAction;

/**
 * Told when a promo page has loaded and when the player acts on it.
 */
public interface PromoAdEventListener {
    void onPromoLoaded(String url);

    void onPromoAction(PromoWebViewAction action, Object param);
}
