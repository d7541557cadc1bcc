/*
 * Static switches for device-specific wallpaper paths, both fixed to false, plus one action that
 * opens the system wallpaper picker through ACTION_SET_WALLPAPER.
 */
package com.mivorio.dev623845.app692500;

import android.app.Activity;
import android.content.Intent;

/**
 * Where a device sets wallpapers its own way. No device here needs either: from API 9 the "Set as"
 * chooser is used, and where nothing takes it the wallpaper is set straight from the asset.
 */
public final class WallpaperFallbackHelper {
    private WallpaperFallbackHelper() {
    }

    /**
     * Whether a device below API 9 still takes the "Set as" chooser.
     */
    public static boolean requiresFallback() {
        return false;
    }

    /**
     * Whether the system wallpaper picker is offered where no app takes the "Set as" chooser.
     */
    public static boolean canFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
