package com.SelriDex.Offline;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title; a tap opens the gallery.
 */
public class MainActivity extends ListActivity {
  /** The screen each gallery opens on: its index, or its photos where it has no index screen. */
  private static final String[] GALLERY_SCREENS = { "Gallery208074", "Gallery208125",
      "Gallery208139", "Gallery208154", "Gallery208156", "Gallery208186", "Gallery208269_Content",
      "Gallery208271" };

  private static final int[] GALLERY_TITLES = { R.string.Gallery208074_activity_title,
      R.string.Gallery208125_activity_title, R.string.Gallery208139_activity_title,
      R.string.Gallery208154_activity_title, R.string.Gallery208156_activity_title,
      R.string.Gallery208186_activity_title, R.string.Gallery208269_activity_title,
      R.string.Gallery208271_activity_title };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String[] titles = new String[GALLERY_TITLES.length];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = getString(GALLERY_TITLES[i]);
    }
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    startActivity(new Intent().setClassName(this, getPackageName() + "." + GALLERY_SCREENS[position]));
  }
}
