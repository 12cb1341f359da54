/*
 * Shows a rating popup whose star and submit positions are worked out once from the screen size
 * and bitmap sizes, then reused by both painting and hit testing. A press either picks a star or
 * arms submit, and the release decides the outcome: submit stores the rating and closes through
 * the listener, while a release outside the panel closes without rating.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * "Rate us": five stars and a submit button on a panel in the middle of the screen. A press picks
 * the rating; submit stores it, sends a rating of 4 or 5 to the store page, and closes the popup
 * through the listener. A tap outside the panel closes it without rating.
 */
public class RateMePopUp {

    public interface RateMeListener {
        void onRateMeDismissed();
    }

    public final RateMeListener listener;
    /**
     * Stars picked, 0 until a star is pressed; paint fills the first rating stars, so a rating of
     * 3 fills indexes 0 to 2.
     */
    public int rating;
    public boolean submitPressed;
    public float baseX;
    public float baseY;
    public float starsY;
    public float submitX;
    public float submitY;

    public RateMePopUp(RateMeListener listener) {
        this.listener = listener;
        BitmapCacher.loadRateUsBitmaps();
        baseX = GameManager.screenWidth / 2 - BitmapCacher.rateUsBase.getWidth() / 2;
        baseY = GameManager.screenHeight / 2 - BitmapCacher.rateUsBase.getHeight() / 2;
        starsY = GameManager.screenHeight / 2;
        submitX = GameManager.screenWidth / 2 - BitmapCacher.submitButton.getWidth() / 2;
        submitY = baseY + BitmapCacher.submitButton.getHeight() / 2;
    }

    /**
     * Five slots of w = 1.2 star widths, centred on the screen: with a 50 px star, w is 60, slot 0
     * starts 150 px left of the centre and slot 4 starts 90 px right of it, leaving a 10 px gap
     * between stars that no star hit covers.
     */
    public final float starX(int index) {
        float w = BitmapCacher.reviewEmpty.getWidth() * 1.2f;
        return GameManager.screenWidth / 2 - w * 2.5f + w * index;
    }

    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, BitmapCacher.rateUsBase, baseX, baseY);
        for (int i = 0; i < 5; i++) {
            Bitmap star = i < rating ? BitmapCacher.reviewFull : BitmapCacher.reviewEmpty;
            Bitmap.drawBitmap(batch, star, starX(i), starsY);
        }
        Bitmap.drawBitmap(batch, submitPressed ? BitmapCacher.submitPressedButton : BitmapCacher.submitButton, submitX, submitY);
    }

    public final boolean isOnSubmit(int x, int y) {
        return x >= submitX && x <= submitX + BitmapCacher.submitButton.getWidth()
                && y >= submitY && y <= submitY + BitmapCacher.submitButton.getHeight();
    }

    public final boolean isOnPanel(int x, int y) {
        return x >= baseX && x <= baseX + BitmapCacher.rateUsBase.getWidth()
                && y >= baseY && y <= baseY + BitmapCacher.rateUsBase.getHeight();
    }

    /**
     * A star hit sets the rating and returns before the submit test; any other press arms submit
     * only if it lands on the button.
     */
    public void pointerPressed(int x, int y) {
        for (int i = 0; i < 5; i++) {
            if (x >= starX(i) && x <= starX(i) + BitmapCacher.reviewEmpty.getWidth()
                    && y >= starsY && y <= starsY + BitmapCacher.reviewEmpty.getHeight()) {
                rating = i + 1;
                return;
            }
        }
        submitPressed = isOnSubmit(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (submitPressed && isOnSubmit(x, y)) {
            submitPressed = false;
            // Submit with no star picked does nothing and leaves the popup open.
            if (rating == 0) {
                return;
            }
            Game.playClickSound();
            Storage.putString("rateMeRating", "" + rating);
            if (rating >= 4) {
                PlatformService.openStorePage();
            }
            listener.onRateMeDismissed();
        } else if (!isOnPanel(x, y)) {
            listener.onRateMeDismissed();
        }
        submitPressed = false;
    }
}
