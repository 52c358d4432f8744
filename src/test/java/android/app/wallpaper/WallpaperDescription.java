/*
 * Test host fix: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a
 * method signature, so on SDK 35 the shadow cannot load without it. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
