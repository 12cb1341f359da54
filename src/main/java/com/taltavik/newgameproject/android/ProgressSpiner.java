package com.taltavik.newgameproject.android;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The round busy indicator PlatformUtilitiesAndroid shows over the game. layoutParams places it
 * in the launcher's rootLayout: showProgressSpinner sets its margins to the spot asked for.
 */
public class ProgressSpiner extends ProgressBar {
    public static RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public ProgressSpiner(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
