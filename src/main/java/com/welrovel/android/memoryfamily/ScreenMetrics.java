/*
 * Reads the display size, density, orientation and status bar height in measureDisplay, then
 * derives scale as the factor that fits a 768 by 1184 virtual layout into the area below the
 * status bar. The public fields hold their defaults until measureDisplay runs.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    private final Activity activity;

    public int screenWidth;
    public int screenHeight;
    public float density;
    public float scale;
    public int orientation;
    public int statusBarHeight;

    public ScreenMetrics(Activity activity) {
        this.activity = activity;
        statusBarHeight = 0;
    }

    private boolean isNonStandardResolution() {
        int[] screenResolutions = {1600, 1280, 800, 768, 640, 600, 540, 480, 400, 360, 320, 240};

        // Returns true only for heights that are a multiple of 8 and do not match a listed
        // resolution once the status bar height is added.
        if ((screenHeight % 8) != 0)
            return false;

        for (int res : screenResolutions) {
            if (screenHeight + statusBarHeight == res)
                return false;
        }

        return true;
    }

    public void measureDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        Resources resources = activity.getResources();
        orientation = resources.getConfiguration().orientation;

        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        }

        // Unless the height counts as non-standard, the status bar is added back, so screenHeight
        // covers the full display.
        if (!isNonStandardResolution())
            screenHeight = screenHeight + statusBarHeight;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // scales refers to a virtual resolution of 768x1184
            scale = Math.min((float) screenWidth / 768, (float) (screenHeight - statusBarHeight) / 1184);
        } else {

            // Landscape swaps the axes: the height minus the status bar is fitted to 768 and the
            // width to 1184, and the smaller ratio keeps the whole layout visible.
            scale = Math.min((float) (screenHeight - statusBarHeight) / 768, (float) screenWidth / 1184);
        }
    }

}
