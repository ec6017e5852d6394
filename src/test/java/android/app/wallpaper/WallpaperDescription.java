package android.app.wallpaper;

/**
 * Test host only: Robolectric's WallpaperManager shadow names this Android 16 type in a method
 * signature; SDK 35 lacks it, so WallpaperManager could not load at all without this empty stand-in.
 */
public final class WallpaperDescription {
}
