/*
 * Runs the launcher activity under Robolectric with native graphics, prints its title and each
 * entry of its list adapter, then draws the window's decor view into a bitmap and writes that
 * bitmap out as a PNG file.
 */
package com.SelriDex.Offline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the launcher screen as a user starts it, prints what it
 * lists and saves what it shows as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class, LauncherTest.launcher())
        .setup().get();
    System.out.println(launcher.getTitle());
    ListAdapter galleries = launcher.getListView().getAdapter();
    for (int i = 0; i < galleries.getCount(); i++) {
      System.out.println("  " + galleries.getItem(i));
    }

    View screen = launcher.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    // The path is relative, so the file lands in target under the working directory, and
    // FileOutputStream fails if that folder does not exist.
    File png = new File("target/launcher.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // The quality value of 100 is ignored for PNG, which is lossless.
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved " + png.getAbsolutePath());
  }
}
