package android.app.wallpaper;

/**
 * An API 36 class that Robolectric 4.18.1's WallpaperManager shadow names; SDK 35 lacks it, and
 * WallpaperManager fails to load without it.
 */
public final class WallpaperDescription {
}
