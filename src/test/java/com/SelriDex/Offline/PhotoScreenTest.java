/*
 * Checks each screen in Screens.PHOTO_SCREENS. Each must open on the requested position with that
 * photo's title, caption and image, and then move to another page. A screen given no position must
 * start on the first photo. The captions menu item must hide the caption on every live page, and
 * the hidden state must survive recreating the activity. Helpers find the pager, the current
 * fragment's view, and a live page by its asset name.
 */
package com.SelriDex.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
  @Test
  public void eachPhotoScreenOpensAtThePositionAndPagesOn() throws Exception {
    for (String screen : Screens.PHOTO_SCREENS) {
      Activity photos = Screens.photos(screen, 1).get();
      // The gallery name is the screen name up to its first underscore: "Gallery208269_Content"
      // gives "Gallery208269". That name prefixes the string arrays of titles and captions.
      String gallery = screen.substring(0, screen.indexOf('_'));
      Resources res = photos.getResources();
      String[] titles = res.getStringArray(res.getIdentifier(gallery + "_photo_titles", "array", photos.getPackageName()));
      String[] captions = res.getStringArray(res.getIdentifier(gallery + "_photo_captions", "array", photos.getPackageName()));

      final View page = currentPage(photos);
      assertEquals(screen, titles[1], text(page, R.id.photo_title));
      assertEquals(screen, captions[1], text(page, R.id.photo_caption));
      // The photo is decoded off the main thread, so the test waits for it instead of reading it
      // at once.
      Screens.waitFor(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);

      assertEquals(screen, 0, ((android.view.ViewGroup) photos.findViewById(R.id.contentAdLayout)).getChildCount());

      // The jump skips the scroll animation. Idling then lets the new current page be built before
      // it is read.
      pager(photos).setCurrentItem(2, false);
      Screens.idle();
      assertEquals(screen, titles[2], text(currentPage(photos), R.id.photo_title));
      assertEquals(screen, captions[2], text(currentPage(photos), R.id.photo_caption));
    }
  }

  @Test
  public void withoutAPositionThePhotoScreenOpensOnTheFirstPhoto() {
    // With -1 as the position, the pager is expected to start at item 0.
    Activity photos = Screens.photos("Gallery208269_Content", -1).get();
    assertEquals(0, pager(photos).getCurrentItem());
  }

  @Test
  public void captionsToggleOnEveryLivePageAndStayHiddenAfterRecreate() {
    for (String screen : Screens.PHOTO_SCREENS) {
      ActivityController<Activity> controller = Screens.photos(screen, 1);
      Activity photos = controller.get();
      // Captions start visible.
      assertEquals(screen, View.VISIBLE, captionVisibility(page(photos, 0)));

      shadowOf(photos).clickMenuItem(R.id.captions);
      Screens.idle();
      // Opened at position 1, pages 0 and 2 are live next to it. All three must hide their
      // captions, not only the current page, and page() throws if any one of them is not live.
      for (int position = 0; position < 3; position++) {
        assertEquals(screen + " page " + position, View.GONE, captionVisibility(page(photos, position)));
      }

      // recreate destroys the activity and builds it again, so the caption is GONE only if the
      // hidden state survives.
      controller.recreate();
      Screens.idle();
      assertEquals(screen, View.GONE, captionVisibility(currentPage(controller.get())));

      // A second click on the same item shows the captions again.
      shadowOf(controller.get()).clickMenuItem(R.id.captions);
      Screens.idle();
      assertEquals(screen, View.VISIBLE, captionVisibility(currentPage(controller.get())));
    }
  }

  static ViewPager pager(Activity photos) {
    return (ViewPager) photos.findViewById(R.id.pager);
  }

  static View currentPage(Activity photos) {
    // getCurrent returns the fragment of the selected page; its view is the inflated photo_viewer
    // layout.
    return ((PhotoViewerFragment) pager(photos).getCurrent()).getView();
  }

  /** The live page at a position: the page whose photo is that position's asset. */
  static View page(Activity photos, int position) {
    // Position 0 maps to "photo1.jpg", so asset names count from 1.
    String name = "photo" + (position + 1) + ".jpg";
    for (android.app.Fragment fragment : photos.getFragmentManager().getFragments()) {
      // Fragments with no view at the moment are skipped. The "asset_path" key is the argument key
      // PhotoViewerFragment stores.
      if (fragment.getView() != null && fragment.getArguments().getString("asset_path").endsWith(name)) {
        return fragment.getView();
      }
    }
    throw new AssertionError("no live page " + position);
  }

  private static String text(View page, int id) {
    assertNotNull(page);
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  private static int captionVisibility(View page) {
    return page.findViewById(R.id.photo_caption).getVisibility();
  }
}
