/*
 * Reads a shared photo through the app's file asset provider, using a ContentResolver as another
 * app would. The photo's bytes, read straight from the assets, are the reference each answer is
 * compared with. It also checks that Up on a gallery screen returns to the launcher and that photo
 * screens take the expected primary colour.
 */
package com.SelriDex.Offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderAndUpTest {
  private static final String PHOTO = "Gallery208139/gallery_999032_794668_208139/photo2.jpg";
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  @Test
  public void anotherAppReadsASharedPhotoThroughTheProvider() throws Exception {
    // After the provider's authority, the URI path is the asset path itself.
    Uri shared = Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + PHOTO);
    byte[] photo;
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO)) {
      photo = in.readAllBytes();
    }

    // The query row gives the last path segment as the display name, the byte count as the size,
    // and image/jpeg as the type.
    try (Cursor row = resolver.query(shared, null, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals("photo2.jpg", row.getString(row.getColumnIndex("_display_name")));
      assertEquals(photo.length, row.getLong(row.getColumnIndex("_size")));
      assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
    }
    try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(shared, "r");
        InputStream in = file.createInputStream()) {
      // The whole length the descriptor reports is read, so matching bytes mean the provider
      // serves the file complete and unchanged.
      assertArrayEquals(photo, in.readNBytes((int) file.getLength()));
    }
    try (AssetFileDescriptor file = resolver.openTypedAssetFileDescriptor(shared, "image/*", null);
        InputStream in = file.createInputStream()) {
      assertArrayEquals(photo, in.readNBytes((int) file.getLength()));
    }
  }

  @Test
  public void aPathWithNoPhotoIsNotFound() {
    Uri missing = Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/Gallery208139/none.jpg");
    try {
      // The open must throw FileNotFoundException whose message is unable_to_open_file formatted
      // with the URI. fail() runs only if nothing is thrown.
      resolver.openAssetFileDescriptor(missing, "r");
      fail();
    } catch (FileNotFoundException e) {
      assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing),
          e.getMessage());
    }
    // For a missing path the query still returns one row, but it has no _size column, so
    // getColumnIndex gives -1.
    try (Cursor row = resolver.query(missing, null, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals(-1, row.getColumnIndex("_size"));
    }
  }

  @Test
  public void upFromAGalleryScreenGoesBackToTheLauncher() {
    // One index screen and one photo screen are checked in the same way.
    for (Activity screen : new Activity[] { Screens.index("Gallery208271").get(),
        Screens.photos("Gallery208154_Content", 0).get() }) {
      ActionBar bar = screen.getActionBar();
      assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

      // Pressing home must start MainActivity and finish the screen that was showing.
      shadowOf(screen).clickMenuItem(android.R.id.home);

      assertEquals(MainActivity.class.getName(),
          shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      assertTrue(screen.isFinishing());
    }
  }

  @Test
  public void photoScreensTakeThePinnedDetailStyle() {
    Activity photos = Screens.photos("Gallery208186_Content", 0).get();
    TypedValue primary = new TypedValue();
    photos.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
    // The theme's colorPrimary must resolve to #263238.
    assertEquals(Color.parseColor("#263238"), primary.data);
  }
}
