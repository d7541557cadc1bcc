/*
 * Screen size helpers: the longer side bounds bitmaps, the shorter side is the width a grid's
 * default columns are planned for, and comparing the current width with it tells landscape from
 * portrait.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The longer side of the screen in pixels, so a bitmap bounded by it fits either orientation.
     */
    public static int getScreenSize() {
        // Resources.getSystem() supplies display metrics without needing a context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The width in pixels that a grid's default span count is meant for: the screen's shorter side.
     */
    public static int getBaseWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A grid is given more columns only where the screen is wider than the base width.
     */
    public static boolean shouldAdjustSpanCount(Context context) {
        // Example: 480 by 320 in landscape compares 480 with 320 and adjusts; in portrait, 320
        // equals the base width and does not; a square screen never adjusts.
        return context.getResources().getDisplayMetrics().widthPixels > getBaseWidth(context);
    }
}
