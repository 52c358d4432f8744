package com.SelriDex.Offline;

import android.app.WallpaperManager;

/**
 * What the device allows.
 */
public final class DeviceCapabilities {
  private DeviceCapabilities() {
  }

  /** True when the device has no wallpaper or does not let this app set it. */
  public static boolean isWallpaperUnsupported() {
    WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
    return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
  }
}
