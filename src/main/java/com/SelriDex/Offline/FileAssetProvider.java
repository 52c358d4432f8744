/*
 * Exposes files bundled in the app's assets through a content provider, so another app can read
 * one by content URI. The URI path, minus its leading slash, is used directly as the asset path.
 * openAssetFile and openTypedAssetFile open that path with the AssetManager captured in onCreate
 * and turn any IOException into a FileNotFoundException with a localized message. query answers
 * with a one-row cursor that describes the asset. Every item is reported as image/jpeg, and
 * insert, update and delete change nothing.
 */
package com.SelriDex.Offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
    /**
     * Static, so it reaches resources through the application singleton; the message includes the
     * URI that failed.
     */
    private static String describeOpenError(Uri uri)
    {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set once in onCreate; every open and query call relies on it being non-null.
     */
    private AssetManager mAssets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Fixed type whatever the asset's extension, matching the mime_type column that query
        // reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        mAssets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException
    {
        // A URI path such as "/Gallery208074/dir/a.jpg" becomes the asset path
        // "Gallery208074/dir/a.jpg" once its first character is dropped.
        String path = uri.getPath();
        AssetFileDescriptor aFD = null;

        //Strip the initial slash
        path = path.substring(1);

        if (path != null)
        {
          try
          {
            // AssetManager.openFd throws for assets the packager stored compressed; that failure
            // reaches the caller as FileNotFoundException too.
            aFD = mAssets.openFd(path);
          } catch (IOException ioE) {
            throw new FileNotFoundException(describeOpenError(uri));
          }
        }
        else
        {
          throw new FileNotFoundException(describeOpenError(uri));
        }

        return aFD;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        // Readers are served through the two asset-descriptor methods instead of this one.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

      // Same lookup as openAssetFile; the MIME filter and options are ignored.
      String path = uri.getPath();
      AssetFileDescriptor aFD = null;

      //Strip the initial slash
      path = path.substring(1);

      if (path != null)
      {
        try
        {
          aFD = mAssets.openFd(path);
        } catch (IOException ioE) {
          throw new FileNotFoundException(describeOpenError(uri));
        }
      }
      else
      {
        throw new FileNotFoundException(describeOpenError(uri));
      }

      return aFD;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, 
        String sortOrder)
    {

      // Return a single row describing the asset; the size column is only
      // included when the asset's size could be read.
      long assetSize = 0L;
      String path = uri.getPath();

      //Strip the initial slash
      path = path.substring(1);

      // The descriptor is opened only to read its length and is closed at once; any IOException
      // leaves the size at 0.
      try {
          if (path != null) {
              AssetFileDescriptor aFD = mAssets.openFd(path);
              if (aFD != null) {
                  assetSize = aFD.getLength();
                  try {
                      aFD.close();
                  } catch (IOException e) {
                      // the size is already known
                  }
              }
          }
      } catch (IOException e) { // if here, won't have good file info
      }

      String []columnNames = null;
      // A size of 0, whether unreadable or a truly empty asset, drops the _size column; a
      // 54321-byte asset gives _display_name, _size, mime_type, _data.
      if (assetSize == 0L) {
          columnNames = new String[] { "_display_name",
                                       "mime_type",
                                       "_data"};
      } else {
          columnNames = new String[] { "_display_name",
                                       "_size",
                                       "mime_type",
                                       "_data"};
      }
      
      MatrixCursor assetCursor = new MatrixCursor(columnNames);

      if (assetSize == 0L) {
          // _display_name and _data both hold the last path segment, for example "a.jpg".
          Object[] dataRow = new Object[] { uri.getLastPathSegment(),
                                            "image/jpeg",
                                            uri.getLastPathSegment()};
          assetCursor.addRow(dataRow);
      } else {
      Object[] dataRow = new Object[] { uri.getLastPathSegment(),
                                        assetSize,
                                        "image/jpeg",
                                        uri.getLastPathSegment()};
      assetCursor.addRow(dataRow);
      }

      return assetCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, 
        String[] selectionArgs)
    {
        // No rows are ever changed, so 0 is reported.
        return 0;
    }
}
