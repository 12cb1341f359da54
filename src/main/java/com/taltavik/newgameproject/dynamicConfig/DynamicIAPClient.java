/*
 * Draws one dynamic in-app purchase offer as a centered panel, routes touches on it and runs its
 * purchase. The offer's lifecycle lives in the product's state: update moves READY to SHOWING, and
 * paint and handleTouch act only while it is SHOWING. The close button sets CLOSED and drops this
 * client from DynamicConfigClient.activeIAPs; a matching purchase result sets PURCHASED and passes
 * the rewards to DynamicConfigClient.fulfillPurchase. While a purchase is pending,
 * product.purchaseRequest holds the product id and touches are refused. The shared CommonView's
 * appear value scales the drawn panel.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.IAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows one dynamic IAP offer as a panel in the middle of the screen with a buy button and a close
 * button. Buying grants the rewards listed under "rewards" in the offer's config.
 */
public class DynamicIAPClient {
    /**
     * Panel size before the appear scale; handleTouch tests against these unscaled sizes.
     */
    public static final float PANEL_WIDTH = 520;
    public static final float PANEL_HEIGHT = 320;
    /**
     * Side of the square close button, and also the height of the buy button.
     */
    public static final float BUTTON_SIZE = 70;

    /**
     * The appearing animation shared by all offer panels.
     */
    public static CommonView commonView = new CommonView();

    public DynamicIAPProduct product;

    public static class CommonView {
        /**
         * 0 = hidden, 1 = fully shown.
         */
        public float appear = 0;

        public void update() {
            // Grows by 0.1 per call and is capped at 1, so from 0 a panel reaches full size after
            // ten calls; this class never lowers it.
            appear = Math.min(1f, appear + 0.1f);
        }
    }

    public DynamicIAPClient(DynamicIAPProduct product) {
        this.product = product;
    }

    /**
     * The offer's product; with closedToo false, null once the player has closed the offer.
     */
    public DynamicIAPProduct getProduct(boolean closedToo) {
        // Only CLOSED is hidden from callers passing false; every other state, PURCHASED included,
        // is still returned.
        if (!closedToo && product.state == DynamicIAPProduct.State.CLOSED) {
            return null;
        }
        return product;
    }

    public void update() {
        // Only READY moves on; every other state is left as it is.
        if (product.state == DynamicIAPProduct.State.READY) {
            product.state = DynamicIAPProduct.State.SHOWING;
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (product.state != DynamicIAPProduct.State.SHOWING) {
            return;
        }
        // At appear 0.5 the panel is 260 x 160 and stays centered, because left and top are
        // computed from the scaled size.
        float scale = commonView.appear;
        float width = PANEL_WIDTH * scale;
        float height = PANEL_HEIGHT * scale;
        float left = GameManager.screenWidth / 2f - width / 2;
        float top = GameManager.screenHeight / 2f - height / 2;
        Bitmap.fillRect(batch, left, top, width, height, 30, 40, 80, 230);
        // The close button sits in the panel's corner at top and right edge, the same corner
        // handleTouch tests.
        Bitmap.fillRect(batch, left + width - BUTTON_SIZE * scale, top, BUTTON_SIZE * scale, BUTTON_SIZE * scale, 200, 60, 60, 255);
        // The buy button is 200 wide, centered, and starts 100 before the panel's far edge.
        Bitmap.fillRect(batch, left + width / 2 - 100 * scale, top + height - 100 * scale, 200 * scale, BUTTON_SIZE * scale, 60, 170, 80, 255);
        // The title comes from the offer config's "title", falling back to the product id.
        Bitmap.drawString(batch, product.config.optString("title", product.productId), left + 30 * scale, top + 30 * scale, scale);
        Bitmap.drawString(batch, "X", left + width - BUTTON_SIZE * 0.6f * scale, top + 20 * scale, scale);
        Bitmap.drawString(batch, "BUY", left + width / 2 - 30 * scale, top + height - 85 * scale, scale);
    }

    /**
     * true when the touch fell on the panel; the close button closes the offer, the buy button
     * starts the purchase.
     */
    public boolean handleTouch(int x, int y) {
        // A pending purchase blocks all touches, so a second buy cannot start before the first
        // result.
        if (product.state != DynamicIAPProduct.State.SHOWING || product.purchaseRequest != null) {
            return false;
        }
        // Hit areas use the full-size panel, so during the appear animation touches are tested
        // against the final size.
        float left = GameManager.screenWidth / 2f - PANEL_WIDTH / 2;
        float top = GameManager.screenHeight / 2f - PANEL_HEIGHT / 2;
        // Touches outside give false so the caller can use them elsewhere; any touch inside is
        // consumed, even on empty panel space.
        if (x < left || x > left + PANEL_WIDTH || y < top || y > top + PANEL_HEIGHT) {
            return false;
        }
        // On a 720 x 1280 screen the panel spans x 100-620 and y 480-800; the close button is x
        // 550-620, y 480-550, and the buy button x 260-460, y 700-770.
        if (x >= left + PANEL_WIDTH - BUTTON_SIZE && y <= top + BUTTON_SIZE) {
            product.state = DynamicIAPProduct.State.CLOSED;
            DynamicConfigClient.activeIAPs.remove(this);
        } else if (y >= top + PANEL_HEIGHT - 100 && y <= top + PANEL_HEIGHT - 100 + BUTTON_SIZE
                && x >= left + PANEL_WIDTH / 2 - 100 && x <= left + PANEL_WIDTH / 2 + 100) {
            purchase();
        }
        return true;
    }

    public void purchase() {
        // Set before asking the IAP manager, so handleTouch ignores further taps until the result
        // arrives.
        product.purchaseRequest = product.productId;
        IAPManager.purchase(product.productId, new IAPPurchaseListener() {
            @Override
            public void onPurchaseResult(String result) {
                // Cleared on every result, failed or not, so the panel accepts touches again.
                product.purchaseRequest = null;
                // Only a result equal to this product's id counts as bought; any other result
                // leaves the state SHOWING.
                if (product.productId.equals(result)) {
                    product.state = DynamicIAPProduct.State.PURCHASED;
                    DictionaryKeyValue rewards = new DictionaryKeyValue();
                    JSONObject rewardConfig = product.config.optJSONObject("rewards");
                    if (rewardConfig != null) {
                        Iterator<String> keys = rewardConfig.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Each reward is copied as a string whatever its JSON type: {"coins":
                            // 500} puts "500" under "coins".
                            rewards.put(key, rewardConfig.optString(key));
                        }
                    }
                    DynamicConfigClient.fulfillPurchase(product, rewards, false, 1);
                }
            }
        }, false);
    }
}
