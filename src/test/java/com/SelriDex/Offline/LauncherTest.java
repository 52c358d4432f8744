/*
 * Starts the launcher activity from the intent the manifest resolves to for MAIN and LAUNCHER. It
 * checks that the list holds eight gallery titles and that a tap opens the screen for that row.
 */
package com.SelriDex.Offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
  @Test
  public void listsTheEightGalleriesAndATapOpensOne() {
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
        launcher()).setup().get();
    ListView list = launcher.getListView();

    // The count and the first and last titles follow the order of GALLERY_TITLES in MainActivity.
    assertEquals(8, list.getAdapter().getCount());
    assertEquals(launcher.getString(R.string.Gallery208074_activity_title), list.getAdapter().getItem(0));
    assertEquals(launcher.getString(R.string.Gallery208271_activity_title), list.getAdapter().getItem(7));

    // Row 2 opens Gallery208139, which is an index screen. Row 6 opens Gallery208269_Content, the
    // one gallery whose entry names its photos screen directly.
    list.performItemClick(null, 2, 2);
    assertEquals(Gallery208139.class.getName(),
        shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    list.performItemClick(null, 6, 6);
    assertEquals(Gallery208269_Content.class.getName(),
        shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
  }

  /** The launcher intent, resolved as the system does from the manifest. */
  static Intent launcher() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage("com.SelriDex.Offline");
    // If no activity in the package declares MAIN and LAUNCHER, resolveActivity returns null and
    // the next line throws, so the test fails before any activity is built.
    android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
        .getPackageManager().resolveActivity(main, 0);
    return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
  }
}
