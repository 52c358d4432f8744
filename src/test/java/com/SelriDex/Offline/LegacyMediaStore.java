package com.SelriDex.Offline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The images table of MediaStore as a device gives it to an app of the app's target SDK (28):
 * rows are inserted and looked up by their file path (_data). Robolectric's own MediaStore
 * follows newer SDKs, which refuse _data.
 */
public class LegacyMediaStore extends ContentProvider {
  final List<String> paths = new ArrayList<>();

  static LegacyMediaStore install() {
    return Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    paths.add(values.getAsString(MediaStore.Images.Media.DATA));
    return ContentUris.withAppendedId(uri, paths.size());
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
    int id = paths.indexOf(args[0]) + 1;
    if (id > 0) {
      rows.addRow(new Object[] { id });
    }
    return rows;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
