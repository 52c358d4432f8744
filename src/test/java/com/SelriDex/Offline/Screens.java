package com.SelriDex.Offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts screens the way the app does, and waits for work handed to other threads. */
final class Screens {
  static final String[] INDEX_SCREENS = { "Gallery208074", "Gallery208125", "Gallery208139",
      "Gallery208154", "Gallery208156", "Gallery208186", "Gallery208271" };
  static final String[] PHOTO_SCREENS = { "Gallery208074_Content", "Gallery208125_Content",
      "Gallery208139_Content", "Gallery208154_Content", "Gallery208156_Content",
      "Gallery208186_Content", "Gallery208269_Content", "Gallery208271_Content" };

  private Screens() {
  }

  /** The index screen of the gallery named, started as the launcher starts it. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> ActivityController<T> index(String screen) {
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class, LauncherTest.launcher())
        .setup().get();
    ListView list = launcher.getListView();
    for (int row = 0; row < list.getCount(); row++) {
      list.performItemClick(null, row, row);
      Intent intent = shadowOf(launcher).getNextStartedActivity();
      if (intent.getComponent().getClassName().endsWith("." + screen)) {
        return Robolectric.buildActivity((Class<T>) load(screen), intent).setup();
      }
    }
    throw new AssertionError(screen + " is not on the launcher");
  }

  /** A photo screen, opened at a position as its index screen opens it. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> ActivityController<T> photos(String screen, int position) {
    Intent intent = new Intent().setClassName("com.SelriDex.Offline", load(screen).getName())
        .putExtra("index_position", position);
    ActivityController<T> controller = Robolectric.buildActivity((Class<T>) load(screen), intent).setup();
    idle();
    return controller;
  }

  static Class<?> load(String screen) {
    try {
      return Class.forName("com.SelriDex.Offline." + screen);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds (photos are decoded on another thread). */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(5);
      idle();
    }
  }
}
