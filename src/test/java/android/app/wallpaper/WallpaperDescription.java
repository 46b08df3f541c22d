package android.app.wallpaper;

/**
 * Test-only stand-in, empty on purpose. Robolectric 4.18.1's ShadowWallpaperManager names this
 * Android 16 class in its method signatures, and the SDK 35 runtime lacks it, so
 * WallpaperManager.getInstance fails with NoClassDefFoundError unless the name resolves.
 */
public final class WallpaperDescription {
}
