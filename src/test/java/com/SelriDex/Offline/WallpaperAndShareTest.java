/*
 * Checks, under Robolectric, how the gallery screens set a photo as wallpaper and share it, from
 * the index screens' thumbnail context menus and from the photo screens' options and context
 * menus. Screens are started through Screens, menu items are driven through onContextItemSelected
 * or the shadow's clickMenuItem, and the intents they start are read back from the activity's
 * shadow. Wallpaper copies go to an album folder in the public Pictures directory. Each test
 * grants, withholds or blocks the storage permission or that folder to reach one path.
 */
package com.SelriDex.Offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * JUnit builds a new instance for each test, so each test installs its own media store; the
   * first test reads its paths.
   */
  private final LegacyMediaStore mediaStore = LegacyMediaStore.install();

  @Test
  public void setAsWallpaperFromThePhotoScreenCopiesThePhotoAndOffersSetAs() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity photos = Screens.photos("Gallery208156_Content", 1).get();

    shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);

    assertArrayEquals(asset("Gallery208156/gallery_999032_794668_208156/photo2.jpg"),
        Files.readAllBytes(copy("wallpaper.jpg").toPath()));
    Intent chooser = shadowOf(photos).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    // The copy's path reaches the media store, and the set-as intent carries a media content URI
    // rather than the file itself.
    assertEquals(copy("wallpaper.jpg").getAbsolutePath(), mediaStore.paths.get(0));
    assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());
  }

  @Test
  public void shareFromAnIndexScreenGivesTheProviderUriOfThatPhoto() {
    Activity index = Screens.index("Gallery208186").get();
    // Position 2 is the third thumbnail, so the shared URI ends in photo3.jpg; item 1 is checked
    // by its title to be share.
    MenuItem share = longPress(index, 2).getItem(1);
    assertEquals(index.getString(R.string.photo_context_menu_share), share.getTitle().toString());

    index.onContextItemSelected(share);

    // The started activity is a chooser that wraps the send intent in EXTRA_INTENT.
    Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    assertEquals(Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/"
        + "Gallery208186/gallery_999032_794668_208186/photo3.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void eachScreenSharesAndSetsTheWallpaperFromItsMenus() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Earlier copies stay in place, so each set-as-wallpaper action writes a new name. Seven index
    // screens and then eight photo screens expect wallpaper.jpg, then wallpaper1.jpg up to
    // wallpaper14.jpg.
    int copies = 0;
    for (String screen : Screens.INDEX_SCREENS) {
      Activity index = Screens.index(screen).get();
      // Item 0 sets the wallpaper and item 1 shares; both act on the thumbnail at position 1,
      // which is photo2.
      index.onContextItemSelected(longPress(index, 1).getItem(0));
      assertEquals(screen, Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
      index.onContextItemSelected(longPress(index, 1).getItem(1));
      // getNextStartedActivity removes the intent it returns, so each check sees only what the
      // action just before it started.
      assertSharesPhoto2(screen, shadowOf(index).getNextStartedActivity());
      assertTrue(screen, wallpaperCopy(copies++).exists());
    }
    for (String screen : Screens.PHOTO_SCREENS) {
      Activity photos = Screens.photos(screen, 1).get();
      shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);
      assertEquals(screen, Intent.ACTION_CHOOSER, shadowOf(photos).getNextStartedActivity().getAction());
      shadowOf(photos).clickMenuItem(R.id.share);
      assertSharesPhoto2(screen, shadowOf(photos).getNextStartedActivity());

      // The context menu comes from the photo view of the pager's current page; item 1 there
      // shares, as it does on the index screens.
      ContextMenuBuilder menu = new ContextMenuBuilder(photos);
      PhotoScreenTest.currentPage(photos).findViewById(R.id.photo).createContextMenu(menu);
      photos.onContextItemSelected(menu.getItem(1));
      assertSharesPhoto2(screen, shadowOf(photos).getNextStartedActivity());
      assertTrue(screen, wallpaperCopy(copies++).exists());
    }
  }

  @Test
  public void whenThePhotoCannotBeCopiedEachScreenSaysSoAndOffersNothing() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // This is the album folder; only its parent is created, which leaves the album path free for
    // the plain file.
    File album = copy("wallpaper.jpg").getParentFile();
    album.getParentFile().mkdirs();
    assertTrue(album.createNewFile()); // a plain file where the album folder goes: no copy can be written
    for (String screen : Screens.INDEX_SCREENS) {
      Activity index = Screens.index(screen).get();
      index.onContextItemSelected(longPress(index, 1).getItem(0));
      assertWallpaperFailed(screen, index);
    }
    for (String screen : Screens.PHOTO_SCREENS) {
      Activity photos = Screens.photos(screen, 1).get();
      shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);
      assertWallpaperFailed(screen, photos);
    }
  }

  @Test
  public void withoutPermissionTheWallpaperWaitsForTheGrant() throws Exception {
    // Position 2 is the third photo, so the copy is later compared with photo3.jpg.
    Activity photos = Screens.photos("Gallery208125_Content", 2).get();
    shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        shadowOf(photos).getLastRequestedPermission().requestedPermissions[0]);

    // The result is fed in directly with request code 2, the code the rationale test sees the
    // screens use. A denial must leave no copy.
    photos.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
        new int[] { PackageManager.PERMISSION_DENIED });
    assertFalse(copy("wallpaper.jpg").exists());

    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    photos.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
        new int[] { PackageManager.PERMISSION_GRANTED });
    assertArrayEquals(asset("Gallery208125/gallery_999032_794668_208125/photo3.jpg"),
        Files.readAllBytes(copy("wallpaper.jpg").toPath()));
    // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(photos).peekNextStartedActivity().getAction());
  }

  @Test
  public void theRationaleDialogAsksForThePermission() {
    // When a rationale is due, the screen must show the dialog and request nothing until its
    // positive button is pressed.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    Activity index = Screens.index("Gallery208154").get();
    index.onContextItemSelected(longPress(index, 0).getItem(0));

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(index.getString(R.string.file_save_permission_request),
        shadowOf(dialog).getMessage().toString());
    assertNull(shadowOf(index).getLastRequestedPermission());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs anything the click posted to the main looper before the request is read.
    Screens.idle();
    assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withNoSetAsAppTheWallpaperIsSetDirectlyAndTheChangeToasted() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // checkActivities(true) makes a start with no matching activity fail, so no set-as app exists
    // and the wallpaper must be set through WallpaperManager.
    shadowOf(app).checkActivities(true);
    Activity photos = Screens.photos("Gallery208074_Content", 0).get();
    // A wallpaper change that comes before any set must not show a toast; only the change after
    // the screen's own set does.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    Screens.idle();
    assertNull(ShadowToast.getLatestToast());

    shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);
    assertTrue(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(
        android.app.WallpaperManager.FLAG_SYSTEM) != null);
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    Screens.idle();
    assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  /** Long-presses the thumbnail at a position: the context menu it shows. */
  static ContextMenuBuilder longPress(Activity index, int position) {
    // getChildAt counts attached child views, so the position must be one the grid has laid out.
    RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
    ContextMenuBuilder menu = new ContextMenuBuilder(index);
    grid.getChildAt(position).createContextMenu(menu);
    return menu;
  }

  private static void assertSharesPhoto2(String screen, Intent chooser) {
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // Screen names begin with the 13-character gallery name: Gallery208186_Content gives
    // Gallery208186, and substring(7) gives 208186 for the folder gallery_999032_794668_208186.
    String gallery = screen.substring(0, 13);
    assertEquals(screen, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + gallery
        + "/gallery_999032_794668_" + gallery.substring(7) + "/photo2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  private static void assertWallpaperFailed(String screen, Activity screenShown) {
    assertNull(screen, shadowOf(screenShown).getNextStartedActivity());
    assertEquals(screen, screenShown.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    // Clears the last toast so the next screen's check cannot pass on this screen's toast.
    ShadowToast.reset();
  }

  /** The n-th wallpaper copy: wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg, ... */
  private static File wallpaperCopy(int n) {
    return copy(n == 0 ? "wallpaper.jpg" : "wallpaper" + n + ".jpg");
  }

  private static File copy(String name) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Life Hacks - Offline/" + name);
  }

  private byte[] asset(String path) throws Exception {
    // Reads the asset bytes that a wallpaper copy is compared against.
    try (InputStream in = app.getAssets().open(path)) {
      return in.readAllBytes();
    }
  }
}
