/*
 * Checks the gallery index screens and the image cache. The first test goes through each screen in
 * Screens.INDEX_SCREENS. It waits until the grid has three thumbnails with photos, checks the
 * column count and spacing, then taps the second thumbnail and reads the intent it starts. The
 * other two tests call ImageCache and ImageLoadCallback directly. They rely on the cache having a
 * single decoder thread and on the callback's check of the view's tag.
 */
package com.SelriDex.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
  @Test
  public void eachIndexScreenShowsItsThumbnailsAndATapOpensThatPhoto() throws Exception {
    for (String screen : Screens.INDEX_SCREENS) {
      Activity index = Screens.index(screen).get();
      final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
      // Photos reach the thumbnails later, from the decoder thread, so the test waits until the
      // first and third children both have a drawable.
      Screens.waitFor(() -> grid.getChildCount() == 3
          && thumbnail(grid, 0).getDrawable() != null && thumbnail(grid, 2).getDrawable() != null);
      // The span count must equal ColumnCalculator's answer for this activity. For the spacing
      // check, at density 1.5 the decoration gives round(6 / 2) = 3 px and the test expects
      // round(2 × 1.5) = 3 px.
      assertEquals(screen, ColumnCalculator.calculate(index),
          ((com.android.internal.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
      // Thumbnails are spaced by 4 dp: 2 dp on each side of each one.
      assertEquals(screen, Math.round(2 * index.getResources().getDisplayMetrics().density),
          grid.getChildAt(0).getTop());

      // The ad container is handed to the ad stand-in, which serves no ad.
      assertEquals(screen, 0, ((android.view.ViewGroup) index.findViewById(R.id.contentAdLayout)).getChildCount());

      // The second child is adapter position 1, so the intent must carry index_position 1.
      grid.getChildAt(1).performClick();
      Intent opened = shadowOf(index).getNextStartedActivity();
      // For example, "Gallery208074" must open com.SelriDex.Offline.Gallery208074_Content.
      assertEquals(screen, "com.SelriDex.Offline." + screen + "_Content", opened.getComponent().getClassName());
      assertEquals(screen, 1, opened.getIntExtra("index_position", -1));
    }
  }

  @Test
  public void aLoadedPhotoGoesOnlyToAViewStillWaitingForIt() throws Exception {
    ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
    String photo = "Gallery208125/gallery_999032_794668_208125/photo1.jpg";
    ImageView rebound = new ImageView(RuntimeEnvironment.getApplication());
    rebound.setTag("Gallery208125/gallery_999032_794668_208125/photo2.jpg");
    ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
    waiting.setTag(photo);

    // Both calls miss the cache and queue two decodes, because a drawable is put in the cache only
    // on the main thread after its decode finishes.
    assertNull(cache.loadDrawable(photo, new ImageLoadCallback(rebound, photo)));
    assertNull(cache.loadDrawable(photo, new ImageLoadCallback(waiting, photo)));
    Screens.waitFor(() -> waiting.getDrawable() != null);
    // The callback for rebound finds the tag photo2 rather than photo1, so it sets nothing. The
    // callback for waiting sets the photo and clears the tag.
    assertNull(rebound.getDrawable());
    assertNull(waiting.getTag());
    // The drawable was cached before the callbacks ran, so this call returns it at once. That
    // return path never checks the view's tag.
    BitmapDrawable cached = cache.loadDrawable(photo, new ImageLoadCallback(rebound, photo));
    assertNotNull(cached);
  }

  @Test
  public void aMissingPhotoLeavesItsViewAsItIs() throws Exception {
    ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
    // Opening this asset throws IOException, so the decode task returns without posting. Nothing
    // is cached and no callback runs.
    String missing = "Gallery208125/gallery_999032_794668_208125/none.jpg";
    ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    view.setTag(missing);
    assertNull(cache.loadDrawable(missing, new ImageLoadCallback(view, missing)));

    // The decoder takes one photo at a time: once the next one is in, the missing one was tried.
    String next = "Gallery208125/gallery_999032_794668_208125/photo3.jpg";
    ImageView after = new ImageView(RuntimeEnvironment.getApplication());
    after.setTag(next);
    cache.loadDrawable(next, new ImageLoadCallback(after, next));
    Screens.waitFor(() -> after.getDrawable() != null);
    // The view keeps its tag and gets no drawable. The cache still has no entry, so the next call
    // returns null and queues another try.
    assertNull(view.getDrawable());
    assertEquals(missing, view.getTag());
    assertNull(cache.loadDrawable(missing, new ImageLoadCallback(view, missing)));
  }

  /**
   * Each grid child is a layout that holds the thumbnail ImageView, not the ImageView itself.
   */
  private static ImageView thumbnail(RecyclerView grid, int child) {
    return (ImageView) grid.getChildAt(child).findViewById(R.id.thumbnail);
  }
}
