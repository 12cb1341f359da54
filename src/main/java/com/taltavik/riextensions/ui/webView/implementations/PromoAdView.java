/*
 * Holds a single promo web view, which init creates on the UI thread and keeps in instance; until
 * that runnable has run, instance stays null, so callers check it. loadPromo records the spot and
 * address, and the show, hide, refresh and clear calls post visibility and loading changes to the
 * UI thread. setViewSize and setViewPosition change the view at once, so they belong on the UI
 * thread. Taps in the page reach notifyAction through PromoBridge.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The web view that shows a promo animation over the game (PromoAnimationManager). It sits in the
 * activity's content view, sized and placed in screen pixels, and is hidden until a promo is
 * shown. The promo page reports taps through the "promo" JavaScript object (left(), right(),
 * click(url)), which go to PromoAnimationManager.
 */
public class PromoAdView {
    public static PromoAdView instance;

    public final WebView webView;
    public String spotId;
    public String url;

    public PromoAdView(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // 0 is fully transparent, so the game shows through the blank parts of the page.
        webView.setBackgroundColor(0);
        webView.addJavascriptInterface(new PromoBridge(), "promo");
        webView.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            // The view starts at zero size until setViewSize; without a content view it is never
            // attached, and setViewSize then finds no layout params.
            content.addView(webView, new FrameLayout.LayoutParams(0, 0));
        }
    }

    /**
     * Creates the view on the UI thread, once. Without an activity (desktop) there is none.
     */
    public static void init() {
        if (instance != null || !(ExtensionManager.activity instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ExtensionManager.activity;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    instance = new PromoAdView(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadPromo(final String spot, final String promoUrl) {
        spotId = spot;
        url = promoUrl;
        // spotId and url change on the caller's thread; only the load is posted.
        Utility.runOnUiThread(() -> webView.loadUrl(promoUrl));
    }

    public void refresh() {
        Utility.runOnUiThread(() -> {
            if (url != null) {
                webView.reload();
            }
        });
    }

    public void setViewSize(float width, float height) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params != null) {
            // Fractions are cut off: a width of 320.7 becomes 320.
            params.width = (int) width;
            params.height = (int) height;
            webView.setLayoutParams(params);
        }
    }

    public void setViewPosition(float x, float y) {
        // Positions in pixels within the content view.
        webView.setX(x);
        webView.setY(y);
    }

    public void clearPromo() {
        Utility.runOnUiThread(() -> {
            spotId = null;
            url = null;
            // Loading a blank page stops the old promo's page and scripts rather than only hiding
            // them.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
        });
    }

    public void hidePromo() {
        Utility.runOnUiThread(() -> webView.setVisibility(View.GONE));
    }

    public void showPromo() {
        Utility.runOnUiThread(() -> webView.setVisibility(View.VISIBLE));
    }

    /**
     * Taps inside the promo page.
     */
    public class PromoBridge {
        /**
         * WebView calls these methods on its own background thread, not the UI thread, and the
         * page sees only public methods that carry this annotation.
         */
        @JavascriptInterface
        public void left() {
            notifyAction(PromoAnimationManager.PromoWebViewAction.LEFT_PRESSED, null);
        }

        @JavascriptInterface
        public void right() {
            notifyAction(PromoAnimationManager.PromoWebViewAction.RIGHT_PRESSED, null);
        }

        @JavascriptInterface
        public void click(String clickUrl) {
            notifyAction(PromoAnimationManager.PromoWebViewAction.CLICKED, clickUrl);
        }
    }

    public static void notifyAction(PromoAnimationManager.PromoWebViewAction action, Object param) {
        // Taps that arrive before the animation manager exists are dropped.
        if (PromoAnimationManager.instance != null) {
            PromoAnimationManager.instance.onPromoAction(action, param);
        }
    }
}
