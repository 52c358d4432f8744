package com.SelriDex.Offline;

import android.app.Activity;
import android.view.Display;

/**
 * Works out how many thumbnail columns fit across the activity's display.
 */
public final class ColumnCalculator {
  private ColumnCalculator() {
  }

  /** Columns of at most a third of the display's shorter side, enough to fill its width. */
  public static int calculate(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    int columnWidth = Math.max(1, Math.min(display.getWidth() / 3, display.getHeight() / 3));
    return (display.getWidth() + columnWidth - 1) / columnWidth;
  }
}
