/*
 * Shows the bundled gallery photos as a grid of square thumbnails and opens a detail screen at the
 * tapped index. A long press offers two actions. Set as wallpaper streams the asset into
 * WallpaperManager, or copies it to the public Pictures folder, registers it in MediaStore and
 * offers an ATTACH_DATA chooser. Share sends a content URI that points at the asset. The
 * awaitingWallpaperResult flag links setAsWallpaper to the receiver registered in onCreate, so a
 * success toast appears only for wallpaper changes this activity started. The context menu item id
 * carries the adapter position through to onContextItemSelected.
 */
package com.SelriDex.Offline;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery208271 extends AndromoActivity implements ItemClickListener {
    /**
     * Static, so the nested static PhotoViewHolder can read it; it is evaluated once when the
     * class loads and decides both the context menu listener and the wallpaper menu entry.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean canShare = true;
    private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();

    private int pendingIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
     * by WallpaperChangeReceiver; the chooser path never sets it, so no success toast follows a
     * chooser pick.
     */
    private boolean awaitingWallpaperResult = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Square thumbnail edge in pixels, computed in onCreate from the display width and handed to
     * PhotoAdapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Chooses the layout manager in onCreate: 0 is a list, 1 is a grid with spacing, and any other
     * value falls back to a list.
     */
    private int layoutStyle = 1;
    /**
     * Holds 2 once the wallpaper action runs; the rationale dialog requests with this value and
     * onRequestPermissionsResult accepts only 2, so the two must stay equal.
     */
    int permissionRequestCode;

    /**
     * Adapter position saved before a permission request, so onRequestPermissionsResult can resume
     * the wallpaper action for the same photo.
     */
    private int pendingPosition;

    private Uri prepareImageUri(final int index, final boolean isWallpaper) {
        Uri result;
        File outputFile = null;
        // Asset-relative path built by photoAssetPath, or an empty string when the resource entry
        // for index is empty.
        String inputPath = photoAssetPath(index);
        if ((inputPath != "") && (Uri.parse(inputPath)) != null) {
            Uri uri = Uri.parse(inputPath);
            // Prepare the directory, filename, and extension for the output file
            String fileNameAndExtension = uri.getLastPathSegment();
            String outputDirectory = "";
            String outputFilename = "";
            // The extension includes the dot, taken from the last one in the name; "a.b.jpg" gives
            // ".jpg".
            String outputExtension = fileNameAndExtension.substring(fileNameAndExtension.lastIndexOf("."));
            if (isWallpaper) {
                // Always call the wallpaper file "wallpaper"
                outputFilename = "wallpaper";
                if ((fileNameAndExtension != null) && !"".equals(fileNameAndExtension)) {
                    // Use the original file's extension
                    outputExtension = fileNameAndExtension.substring(fileNameAndExtension.lastIndexOf("."));
                } else {
                    outputExtension = ".jpg";
                }
            } else {
                if ((fileNameAndExtension != null) && !"".equals(fileNameAndExtension)) {
                    // Keep the original file name
                    outputFilename = fileNameAndExtension;
                } else {
                    outputFilename = "image";
                    outputExtension = ".jpg";
                }
            }

            // Find (or create) the output directory
            File directory = null;
            // Both branches resolve to the same Pictures/Life Hacks - Offline folder on external
            // storage; the public-directory API is used where the platform provides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
            } else {
                directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
            }
            if (!directory.exists()) {
                // Creating the folder first gives the existence checks in buildFileUri and the
                // FileOutputStream in copyAssetToFile a parent directory to work in.
                directory.mkdirs();
            }
            outputDirectory = directory.getAbsolutePath();

            // Find a suitable output filename in the directory
            if (outputDirectory != null ) {
                outputDirectory = buildFileUri(outputDirectory, outputFilename, outputExtension);
            }
            if (outputDirectory != null) {
                result = Uri.parse(outputDirectory);
                if (result != null) {
                    // The Uri path turns back into the File that the asset bytes are written to.
                    outputFile = new File(result.getPath());
                } else {
                    result = null;
                }
            } else {
                result = null;
            }

            // Copy the file
            if (outputFile != null) {
                // A failed copy is logged and removed, and no URI is returned.
                try {
                    // AssetFileDescriptor.openFd throws an IOException for assets stored
                    // compressed in the package; like a failed copy, that leads to the cleanup in
                    // the catch.
                    AssetFileDescriptor fd = getResources().getAssets().openFd(inputPath);
                    copyAssetToFile(fd, outputFile);
                    // The scan request lets MediaStore and gallery apps see the new file;
                    // setAsWallpaper looks the file up in MediaStore right afterwards.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partly written file is removed, so a later call does not find it and
                    // move on to a numbered name.
                    outputFile.delete();
                    result = null;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    private static String buildFileUri(String baseDirectory, String filename, String extension) {
        String outputFilename;
        File outputFile;

        outputFilename = filename + extension;
        outputFile = new File(baseDirectory, outputFilename);
        int counter = 0;
        while (outputFile.exists()) {
            counter++;
            outputFilename = filename + counter + extension;
            outputFile = new File(baseDirectory, outputFilename);
        }
        // We now have a filename that is not already taken
        return "file://" + baseDirectory + File.separator + outputFilename;
    }

    /**
     * Streams the asset into file in 8 KB chunks. Exceptions are logged and rethrown so
     * prepareImageUri can delete the output, and the finally block closes both streams on every
     * path.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int readBytes = -1;
            // read returns -1 at end of stream; only readBytes are written, because the last chunk
            // is usually shorter than the buffer.
            while ((readBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path through R.array.Gallery208271_photo_files, while the
     * thumbnails come from Gallery208271_photo_index_files. Both arrays are indexed by the same
     * adapter position, and index must lie within the array bounds.
     */
    private String photoAssetPath(int index) {
        String[] filenames = getResources().getStringArray(R.array.Gallery208271_photo_files);
        if (!"".equals(filenames[index])) {
            return "" + "Gallery208271/" + "gallery_999032_794668_208271/" + filenames[index];
        } else {
            return "";
        }
    }

    /**
     * Applies the photo at index as wallpaper in one of two ways. It streams the asset directly
     * into WallpaperManager, or it copies the asset out, gets a MediaStore content Uri and lets
     * the user choose an app. If no app can handle the chooser, it uses WallpaperHelper's
     * fallback, or else the direct stream.
     */
    private void setAsWallpaper(int index) {
        WallpaperManager wpm;
        InputStream inputStream;
        String path;
        if (canSetWallpaper) {
            // The direct route is taken only below Gingerbread when WallpaperHelper does not
            // prefer a chooser; every other case uses the chooser branch.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
                // Set the wallpaper directly from the asset
                path = photoAssetPath(index);
                if (path != "") {
                    try {
                        // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast caused by this call is recognised by WallpaperChangeReceiver.
                        awaitingWallpaperResult = true;
                        inputStream = getResources().getAssets().open(path);
                        wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(inputStream);
                        } finally {
                            // The asset stream is closed whether setStream succeeds or throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Let the user pick the app that sets the image

                if (canSetWallpaper) {
                    path = photoAssetPath(index);
                    if (path != "") {
                        // canSetWallpaper is true on this path, so the copy is always named
                        // "wallpaper" with the asset's extension.
                        Uri uri = prepareImageUri(index, canSetWallpaper);
                        Uri imageUri = null;
                        File imageFile = null;

                        // A null uri means prepareImageUri could not copy the asset, which ends in
                        // the failure toast in the else branch.
                        if ((uri != null) && (imageFile = new File(uri.getPath())) != null) {
                            // File to add
                            String imagePath = imageFile.getAbsolutePath();

                            // Check if we already have a MediaStore item for the file
                            Cursor fileCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imagePath}, null);
                            // A row whose DATA column equals the absolute path already exists; its
                            // _ID gives a content Uri such as EXTERNAL_CONTENT_URI/42.
                            if (fileCursor != null && fileCursor.moveToFirst()) {
                                int id = fileCursor.getInt(fileCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (imageFile.exists()) {
                                // Add the image to the system gallery
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);
                                // No row was found, so a new MediaStore row is inserted pointing
                                // at the copied file, giving a content Uri that other apps can
                                // open.
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            if (fileCursor != null) {
                                fileCursor.close();
                            }
                            if (imageUri != null) {
                                // ATTACH_DATA with an image MIME type lists apps that can use the
                                // picture, such as wallpaper setters. The grant flags let the
                                // chosen app access the content Uri.
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setDataAndType(imageUri, "image/*");
                                intent.putExtra("mimeType", "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                                if (chooserIntent != null) {
                                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                                getActivityTitleForAnalytics();
                                if (chooserIntent != null) {
                                    try {
                                        startActivity(chooserIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // No activity could start the chooser, so the helper's
                                        // fallback is used if one exists; otherwise the asset is
                                        // streamed straight into WallpaperManager, as in the
                                        // older-platform branch.
                                        if (WallpaperHelper.hasFallback()) {
                                            WallpaperHelper.startFallback(this);
                                        } else {
                                            try {
                                                if (path != "") {
                                                    try {
                                                        awaitingWallpaperResult = true;
                                                        inputStream = getResources().getAssets().open(path);
                                                        wpm = WallpaperManager.getInstance(this);
                                                        try {
                                                            wpm.setStream(inputStream);
                                                        } finally {
                                                            inputStream.close();
                                                        }
                                                        getActivityTitleForAnalytics();
                                                    } catch (IOException f) {
                                                        awaitingWallpaperResult = false;
                                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } catch (NullPointerException e2) {
                                                // Do nothing
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity by class name and passes the tapped position as "index_position".
     * FLAG_ACTIVITY_CLEAR_TOP brings back an instance already on the stack instead of stacking
     * another. If the class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void onItemClick(int index) {
        try {
            Class<?> aClass = Class.forName("com.SelriDex.Offline.Gallery208271_Content");
            Intent intent = new Intent(this, aClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Intent could not be created
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208271_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the shared ThemeHelper whether the parent screen can be navigated to under the
     * "material" style.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu item id is the adapter position set in onCreateContextMenu, and the group id
     * selects the action: 1 sets the wallpaper, 3 shares, and 2 does nothing. NO_POSITION and
     * unknown groups are passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        boolean result = true;
        Intent shareIntent = null;

        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Set wallpaper context menu option
                    if (canSetWallpaper) {
                        // The position is saved because the permission grant arrives later in
                        // onRequestPermissionsResult, which reads pendingPosition.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // Write access is needed because the wallpaper path copies the asset into
                        // the public Pictures folder before handing it to other apps.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setAsWallpaper(pendingPosition);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Provide an additional rationale to the user. This would happen if the user denied the
                                // request previously, but didn't check the "Don't ask again" checkbox.
                                String permissionDialogMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // One listener serves both buttons; only OK requests the
                                        // permission, and Cancel drops the action without clearing
                                        // pendingPosition.
                                        if (which != android.content.DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery208271.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                };

                                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(permissionDialogMessage)
                                        .setPositiveButton(android.R.string.ok, okListener)
                                        .setNegativeButton(android.R.string.cancel, okListener).create();
                                dialog.show();
                            } else {
                                // Request the permission. The result will be received in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share context menu option
                    if (canShare) {
                        if (canShare) {
                            // Share the image directly
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The MIME type is fixed to image/jpeg whatever the asset's extension.
                            shareIntent.setType("image/jpeg");

                            Uri uri;
                            String path = photoAssetPath(position);
                            if (path != "") {
                                // The asset is shared in place through the app's FileAssetProvider
                                // authority, with the asset path appended; nothing is written to
                                // storage, so this branch skips the permission check.
                                uri = Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + path);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Registers the wallpaper receiver, which onDestroy unregisters. It then sizes the thumbnails
     * and columns from the display, attaches the layout manager, spacing and PhotoAdapter to the
     * recycler, and loads an ad into contentAdLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // -1 means no column count has been calculated yet.
        if (calculatedColumnCount == -1) {
            calculatedColumnCount = ColumnCalculator.calculate(this);
        }

        setToolbarTitle(R.string.Gallery208271_activity_title);

        // Set up the number of columns and the thumbnail size:
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Determine the thumbnail size based on the window size. This is defined to be the entire
            // width divided across the number of three columns.
            WindowManager wm = (WindowManager) (getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();
            // The first estimate is a third of the shorter side; for a 1080x1920 portrait display
            // it is min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Now recalculate the size. The window width is divided by the thumbnail size to determine
            // the number of columns needed. The window width is then divided by the number of columns
            // to get the final thumbnail size. Note that the comparison needs to be done with a real
            // number rather than an integer to provide the necessary precision.
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division truncates, so a column is added when the real quotient has a
            // remainder. On a 1920x1080 landscape display the estimate is 360, 1920/360 gives 5
            // while 5.33 is larger, so 6 columns of 1920/6 = 320 pixels fill the width.
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) columnCount ++;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0:
                    // List view
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Grid view
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // Initialize the PhotoAdapter for the photo gallery screen
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutStyle == 1) {
                // Add spacing between the grid items
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper write-permission request, is handled here; every other code
        // goes to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults array, as when the request is interrupted, is treated like a
        // denial, and nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pendingPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout is expected to hold the views onCreate looks up: R.id.recycler and
     * R.id.contentAdLayout.
     */
    @Override
    protected void setContentView() {
        // Set the main content of the activity
        setContentView(R.layout.photo_index_main);
    }

    protected RecyclerView recyclerView;
    Gallery208271.PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    int calculatedColumnCount = -1;

    /**
     * An implementation of RecyclerView.Adapter that provides access to the gallery photos.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        // Cache variables
        private ImageCache imageCache = null;

        // Internal data
        Resources resources;
        /**
         * Loaded from photo_index_files; its length is the item count, and each entry names a
         * thumbnail asset under the gallery folder.
         */
        String[] photoFileNames;

        int photoArrayId = R.array.Gallery208271_photo_index_files;
        private ItemClickListener clickListener;
        private final LayoutInflater inflater;
        private int thumbnailSize;

        /**
         * Gets the shared ImageCache, reads the file name array once and keeps the thumbnail size
         * and click listener for new view holders.
         */
        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);

            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFileNames = resources.getStringArray(photoArrayId);
            thumbnailSize = thumbSize;

            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
                // Built from the same folder prefix that photoAssetPath uses, but with the index
                // array's file name.
                String path = "Gallery208271/gallery_999032_794668_208271/" + photoFileNames[position];
                ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, path);
                // While a load is pending, the view's tag holds the path it is waiting for; the
                // tag is cleared once a cached drawable is set directly below.
                photoHolder.thumbnail.setTag(path);
                // Check if the image is already in the cache
                BitmapDrawable cachedImage = imageCache.loadDrawable(path, callback);
                // A non-null result is a cache hit shown at once; otherwise the drawable is
                // expected through the callback.
                if (cachedImage != null) {
                    photoHolder.thumbnail.setImageDrawable(cachedImage);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the thumbnail size and the activity's click listener, so every cell
            // is sized alike and reports taps the same way.
            PhotoViewHolder photoViewHolder = new PhotoViewHolder(v, thumbnailSize, clickListener);
            return photoViewHolder;
        }

        /**
         * A view holder is a View object that represents a single element of the RecyclerView
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its two actions is
                // enabled.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail a square of thumbSize pixels, such as 320 x 320 in the
                    // six-column landscape case.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                // Handles the click event of the item
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // not bound to a position; that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            // Set up the context menu
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and groups 1 and 3 match the cases in
                // onContextItemSelected.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Create the menu items
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * This class receives a broadcast from the system that indicates that the wallpaper has been
     * changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the
            // toast to changes this activity started; clearing it gives one toast per request.
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }

}
