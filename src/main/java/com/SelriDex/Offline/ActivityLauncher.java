package com.SelriDex.Offline;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a gallery opens.
 */
public final class ActivityLauncher {
  private ActivityLauncher() {
  }

  public static void launch(Activity from, Intent intent) {
    from.startActivity(intent);
  }
}
