package com.SelriDex.Offline;

import android.app.Activity;
import android.content.Intent;

/**
 * Answers, from the device, how a wallpaper is to be set: through the "Set as" chooser, or the
 * system wallpaper picker as the fallback when no app takes the chooser.
 */
public final class WallpaperHelper {
  private WallpaperHelper() {
  }

  /** True when an app on the device takes an image through the "Set as" (attach data) intent. */
  public static boolean isChooserPreferred() {
    return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
  }

  /** True when the device has a wallpaper picker to fall back on. */
  public static boolean hasFallback() {
    return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  /** Opens the device's wallpaper picker. */
  public static void startFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  private static boolean isHandled(Intent intent) {
    return intent.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
  }
}
