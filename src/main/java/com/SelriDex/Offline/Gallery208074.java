/*
 * Shows the photos bundled as assets in a grid or a list of thumbnails, with the file names taken
 * from string-array resources. Tapping a thumbnail opens a detail activity with the tapped index.
 * A long press opens a context menu that offers setting the photo as wallpaper or sharing it. The
 * wallpaper action first obtains external-storage write permission and keeps the chosen index in
 * pendingPosition until applyPhoto runs. applyPhoto either streams the asset straight to
 * WallpaperManager or copies it into the public Pictures folder and launches an "attach data"
 * chooser. The shared wallpaperPending flag lets WallpaperReceiver toast only for changes this
 * screen started; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.SelriDex.Offline;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ItemClickListener so each thumbnail holder reports its taps back to this activity
 * through onItemClick.
 */
public class Gallery208074 extends AndromoActivity implements ItemClickListener {
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;

  /**
   * A value of -1 means not yet computed; onCreate fills it once through ColumnCalculator.
   */
  int calculatedColumnCount = -1;
  PhotoAdapter adapter;
  private int selectedPosition = -1;

  /**
   * Request code for the storage permission; it is set to 2 and must match case 2 in
   * onRequestPermissionsResult.
   */
  int storagePermissionRequest;

  /**
   * Static, so the device check runs once when the class loads and then governs both the context
   * menu and applyPhoto.
   */
  private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
  private static boolean canShare = true;

  private static AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();
  
  @Override
  protected boolean getHandleCustomWindowColor() { return false; }
  
  /**
   * Supplies one square thumbnail per entry of the photo_index_files array, a separate array from
   * the photo_files list of full images used for wallpaper and sharing.
   */
  final public static class PhotoAdapter extends RecyclerView.Adapter {
    private ItemClickListener listener;
    String[] photoFiles;
    int fileArrayId = R.array.Gallery208074_photo_index_files;
    Resources resources;

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnCreateContextMenuListener {
      private ItemClickListener listener;
      ImageView thumbnail = null;

      public PhotoViewHolder(View view, int thumbSize, ItemClickListener listener) {
        super(view);
        this.listener = listener;
       
        view.setOnClickListener(this);
        
        // The context menu listener is attached only when at least one action exists, so a long
        // press never opens an empty menu.
        if (canSetWallpaper || canShare) {
          view.setOnCreateContextMenuListener(this);
        }

        // get the ImageView and set the layout params
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
       
        if (thumbnail != null) {
          // Width and height both equal thumbSize, which onCreate sets to the computed column
          // width.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
        }
      }

      @Override
      public void onClick(final View v) {
        if (listener != null) {
          int position = getAdapterPosition();
          listener.onItemClick(position);
        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter position becomes the menu item id and the group id picks the action (FIRST =
        // wallpaper, FIRST + 2 = share); onContextItemSelected decodes both.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
          menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
          menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
        }
        
      } // End method onCreateContextMenu
    } // End class PhotoViewHolder

    private final LayoutInflater inflater;

    private ImageCache imageCache = null;

    private int thumbSize;

    public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
      inflater = LayoutInflater.from(context);

      imageCache = ImageCache.getInstance(context);
      resources = context.getResources();
      // The file list is read once here, and getItemCount reports its length.
      photoFiles = resources.getStringArray(fileArrayId);
      this.thumbSize = thumbSize;
      this.listener = listener;
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

      if (viewHolder != null && viewHolder.thumbnail != null) {
        String fileName = photoFiles[position];
        // Thumbnail asset path; for example "t1.jpg" becomes
        // "Gallery208074/gallery_999032_794668_208074/t1.jpg".
        fileName = "Gallery208074/gallery_999032_794668_208074/" + fileName;

        ImageLoadCallback imageLoadCallback = new ImageLoadCallback(viewHolder.thumbnail, fileName);
        // The tag records which file this view is waiting for; a drawable that the cache returns
        // at once is shown directly and the tag is cleared.
        viewHolder.thumbnail.setTag(fileName);

        BitmapDrawable drawable = imageCache.loadDrawable(fileName, imageLoadCallback);
        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated without attaching to the parent; every holder gets the same thumbnail size and
      // click listener.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
          parent, false);
      return new PhotoViewHolder(view, thumbSize, listener);
    }
  }

  private void applyPhoto(final int positionToApply) {
    if (!canSetWallpaper) {
   // do nothing
      
   } else {

    int currentApiVersion = Build.VERSION.SDK_INT;
    // Below Gingerbread, and when no chooser is preferred, the asset is streamed straight to
    // WallpaperManager; otherwise it is copied out and handed to a "set as" chooser.
    if (currentApiVersion < Build.VERSION_CODES.GINGERBREAD &&
          !WallpaperHelper.isChooserPreferred()
          )
      {

      String fileToCopy = assetPathForIndex(positionToApply);

      if (fileToCopy != "") {
        try {
          // Set before setStream so the WALLPAPER_CHANGED broadcast finds it and shows the success
          // toast; it is reset when the write fails.
          wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(fileToCopy);
          WallpaperManager manager = WallpaperManager.getInstance(Gallery208074.this);
          try {
            manager.setStream(stream);
          } finally {
            // Closes the asset stream whether or not setStream succeeded.
            stream.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(Gallery208074.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
              .show();
        }
      }

    } else if (canSetWallpaper) {
      final String assetPath = assetPathForIndex(positionToApply);
      if (assetPath != "") {
        // The copy goes to public storage so the receiving app can read the file; null means the
        // copy failed and nothing more is tried.
        final Uri uri = copyPhotoToPictures(positionToApply, canSetWallpaper);
        if (uri == null) {
          Toast.makeText(Gallery208074.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        File imageFile = new File(uri.getPath());
        String filePath = null;
        Uri contentUri = null;

        filePath = imageFile.getAbsolutePath();

        ContentResolver mediaResolver = getContentResolver();
      // Build up the media content URI.
        Cursor cursor = mediaResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int idInt = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(idInt));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            contentUri = mediaResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed on both branches, found or not.
        if (cursor != null) {
            cursor.close();
        }

    if (contentUri != null) {
      // call the 'attach' intent
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(contentUri, "image/*");
      intent.putExtra("mimeType", "image/*");
      intent.addFlags(
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

      Intent chooseIntent = Intent.createChooser(intent,
          getString(R.string.set_as_chooser_title));
      // The chooser starts as a new task.
      chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getActivityTitleForAnalytics();
      try {
        startActivity(chooseIntent);
      } catch (ActivityNotFoundException e) {

      // When nothing handles the chooser, the WallpaperHelper fallback is used if one exists;
      // otherwise the asset is written to WallpaperManager exactly as in the older-API branch.
      if (WallpaperHelper.hasFallback()) {
        WallpaperHelper.startFallback(Gallery208074.this);
      } else {
        // No activity handled the chooser, so set the wallpaper directly.
        try {
          if (assetPath != "") {
            try {
              wallpaperPending = true;
              InputStream stream = getResources().getAssets().open(assetPath);
              WallpaperManager manager = WallpaperManager.getInstance(Gallery208074.this);
              try {
                manager.setStream(stream);
              } finally {
                stream.close();
              }
              getActivityTitleForAnalytics();
            } catch (IOException e2) {
              wallpaperPending = false;
              Toast.makeText(Gallery208074.this, R.string.failed_to_set_wallpaper,
                  Toast.LENGTH_LONG).show();
            }
          }
        } catch (NullPointerException e1) {
          // Nothing there to set.
        }
      }
    }

      }
    }
      }
    }
  }

  /**
   * Reads the full-image list photo_files; an empty entry gives "", which callers treat as nothing
   * to act on. indexNumber must lie within the array.
   */
  private String assetPathForIndex(int indexNumber) {
    String path = "";

    Resources res = getResources();
    String[] files = res.getStringArray(R.array.Gallery208074_photo_files);

    if (!"".equals(files[indexNumber])) {
      path = "Gallery208074" + "/" + "gallery_999032_794668_208074" + "/" + files[indexNumber];
    }

    return path;
  }

  private Uri copyPhotoToPictures(int indexNumber, boolean forWallpaper) {
    Uri newUri = null;

    String fileToCopy = assetPathForIndex(indexNumber);
    File copiedFile = null;

    if (fileToCopy != "") {
      Uri assetUri = Uri.parse(fileToCopy);
      if (assetUri != null) {
        String assetName = assetUri.getLastPathSegment();
        String fileName = "image";
        String fileExt = assetName.substring(assetName.lastIndexOf("."));

        if (forWallpaper == true) {
          fileName = "wallpaper";
          if (assetName != null && !"".equals(assetName)) {
            fileExt = assetName.substring(assetName.lastIndexOf("."));
          } else {
            fileExt = ".jpg";
          }
        } else {
          if (assetName != null && !"".equals(assetName)) {
            fileName = assetName;
          } else {
            fileExt = ".jpg";
          }
        }

        File copyFolder = null;
        // FROYO and later ask the system for the public Pictures directory; older builds assemble
        // the same path from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          copyFolder = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
        } else {
          copyFolder = new File(Environment.getExternalStorageDirectory() + File.separator
              + "Pictures" + File.separator + "Life Hacks - Offline");
        }

        if (copyFolder.exists() != true) {
          // Creates the whole folder chain when it is missing.
          copyFolder.mkdirs();
        }
        String saveDir = copyFolder.getAbsolutePath();

        if (saveDir != null) {
          String saveFileUri = uniqueFileUri(saveDir, fileName, fileExt);
          if (saveFileUri != null) {
            Uri imageFileUri = Uri.parse(saveFileUri);

            if (imageFileUri != null) {
              newUri = imageFileUri;

              if (newUri != null) {
                copiedFile = new File(imageFileUri.getPath());
              }
            }
          }
        }

        if (copiedFile != null) {
          try {
            // After the byte copy, a media-scanner broadcast for the new file lets gallery apps
            // index it.
            copyStream(getResources().getAssets().openFd(fileToCopy), copiedFile);
            Intent mediaUpdateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                newUri);

            sendBroadcast(mediaUpdateIntent);

          } catch (IOException ioe) {
            ioe.printStackTrace();
            // The copy is missing or partial: remove it and return no URI.
            copiedFile.delete();
            newUri = null;
          }
        }
      }
    }

    return newUri;
  }

  private static String uniqueFileUri(String fullPath, String baseName, String ext) {
    // Append a counter to the base name until the file name is unused.
    int nameCount = 0;
    String fullName = baseName + ext;

    File file = new File(fullPath, fullName);
    while (file.exists()) {
      nameCount++;
      fullName = baseName + nameCount + ext;
      file = new File(fullPath, fullName);
    }
    return "file://" + fullPath + File.separator + fullName;
  }

  /**
   * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and errors
   * are printed and rethrown so the caller can delete the partial file.
   */
  private static void copyStream(AssetFileDescriptor aFD, File outFile) throws java.io.IOException {
    InputStream in = null;

    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(aFD.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outFile));

      int readBytes = 0;
      while ((readBytes = in.read(buffer)) != -1)
        out.write(buffer, 0, readBytes);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException ioE) {
        ioE.printStackTrace();
        throw ioE;
      }
    }
  }

  /**
   * An inner class, so it reads and clears this activity's wallpaperPending; wallpaper changes
   * made elsewhere produce no toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
      // Check and use wallpaperPending variable to see if we
      // have initiated a "set wallpaper" operation.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  // Set while a wallpaper change started from this screen is pending.
  private boolean wallpaperPending = false;
  // Receives the android.intent.action.WALLPAPER_CHANGED broadcast.
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return helper.isReachable(this, "material");
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery208074_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
    // never registered throws IllegalArgumentException.
    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    if (calculatedColumnCount == -1) {
      calculatedColumnCount = ColumnCalculator.calculate(Gallery208074.this);
    }

    setToolbarTitle(R.string.Gallery208074_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    if (recyclerView != null) {
      WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowMgr.getDefaultDisplay();
      // Width starts at a third of the shorter side. At 1080x1920: min(360,640)=360, 1080/360=3
      // columns, width 360. At 1920x1080: 360, then 1920/360=5, but 5.33 > 5 gives 6 columns,
      // width 1920/6=320.
      columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

      columnCount = display.getWidth() / columnWidth;
      double thumbAcross = (double) display.getWidth() / columnWidth;
      // Rounds the column count up when integer division dropped a remainder, so the cells shrink
      // to fill the row.
      if (columnCount < thumbAcross) {
        columnCount++;
      }

      columnWidth = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);
      // layoutStyle 1 gives a grid with columnCount columns; 0 or any other value gives a
      // single-column list.
      switch (layoutStyle) {
        case 0:
          layoutManager = new LinearLayoutManager(Gallery208074.this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(Gallery208074.this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(Gallery208074.this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      // The final column width becomes the thumbnail size, and this activity receives the clicks.
      adapter = new PhotoAdapter(Gallery208074.this, columnWidth, this);

      if (layoutStyle == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(
            Gallery208074.this, 4.0F));
      }

      recyclerView.setAdapter(adapter);
    }

    // An ad is loaded here and again in onDelayedAdLoad, into the same layout.
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout);
  }

  @Override
  protected boolean isToolbarEnabled() { return true; }

  // Initialize the contents of the Activity's standard options menu.
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  // Called when an item in the options menu is selected.  You can
  // return true if you consume the menu selection here, or false if you
  // would like to continue the menu evaluation.
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id carries the adapter position set in onCreateContextMenu; this local hides the
    // field of the same name.
    int selectedPosition = item.getItemId();
    if (selectedPosition != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case Menu.FIRST:
          if (canSetWallpaper) {
            storagePermissionRequest = 2;
            // Saved so the permission callback can apply the same photo after the user answers.
            pendingPosition = selectedPosition;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery208074.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // If a rationale is due, a dialog explains it: OK requests the permission and Cancel
              // does nothing. Otherwise the request is made at once. If the permission is already
              // granted, the wallpaper is applied right away.
              if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery208074.this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permRationaleStr = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery208074.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            storagePermissionRequest);
                        break;
                    }
                  }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = 
                    new android.support.v7.app.AlertDialog.Builder(Gallery208074.this);
                dialogBuilder.setMessage(permRationaleStr)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setNegativeButton(android.R.string.cancel, clickListener).create()
                    .show();
              }

              else {
                ActivityCompat.requestPermissions(Gallery208074.this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }

            } else {
              applyPhoto(pendingPosition);
            }
          }
          break;
        // onCreateContextMenu adds no entry in this group; it is consumed without action.
        case Menu.FIRST + 1:
          break;

        case Menu.FIRST + 2:
          Intent shareIntent = null;
          if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // The stream URI is the content authority followed by the asset path, for example
            // ".../FileAssetProvider/Gallery208074/gallery_999032_794668_208074/a.jpg"; the
            // provider drops the leading slash to reach the asset.
            String fileToCopy = assetPathForIndex(selectedPosition);
            if (fileToCopy != "") {
              shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
                  .parse("content://com.SelriDex.Offline.provider.FileAssetProvider/"
                      + fileToCopy));
              shareIntent = Intent.createChooser(shareIntent,
                  getString(R.string.share_using));
            } else {
              shareIntent = null;
            }
          }

          if (canShare) {
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;

        default:
          return super.onContextItemSelected(item);

      } // End switch

    } else {
      return super.onContextItemSelected(item);
    }

    // Reports that the selection was handled.
    return true;
  }

  @Override
  public void onItemClick(int index) {
    try {
      // The detail activity is found by class name; if it is missing, the tap is ignored.
      @SuppressWarnings("rawtypes")
      Class contentClass = Class.forName("com.SelriDex.Offline.Gallery208074_Content");

      Intent intent = new Intent(Gallery208074.this, contentClass);
      // CLEAR_TOP reuses an existing detail screen in the stack, and index_position tells it which
      // photo to show.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", index);
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException cnfE) {
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    
  }

  @Override
  protected void onStop() {
    super.onStop();
    
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    
  }

  @Override
  protected void onPause() {
    super.onPause();
    
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Shared by onContextItemSelected and onRequestPermissionsResult; it holds the photo chosen
   * before the permission prompt.
   */
  private int pendingPosition;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // Only the first result is checked because a single permission is requested; a denial does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyPhoto(pendingPosition);
        }
      }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  }

  /**
   * Both values are computed in onCreate from the display size; columnWidth also sizes the
   * thumbnails.
   */
  private int columnWidth = 0;
  private int columnCount = 0;
  private int layoutStyle = 1; // 0 = single-column list, 1 = grid

  @Override
  protected void setContentView() {
    // The layout must contain R.id.recycler and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_index_main);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // Reloads the ad into the same container that onCreate used.
    AdLoader.loadAd(this, adLayout);
  }
}
