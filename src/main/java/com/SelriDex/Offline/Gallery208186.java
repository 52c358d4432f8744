/*
 * Shows the photo assets listed in a string array as a grid of square thumbnails, opens a detail
 * activity when one is tapped, and offers "set as wallpaper" and "share" from a long-press context
 * menu. A tap reaches onItemClick through ThumbnailHolder, and a menu choice reaches
 * onContextItemSelected with the adapter position carried as the menu item id. The wallpaper
 * action checks the storage permission first, keeping the position in selectedPosition so that
 * onRequestPermissionsResult can resume it. applyWallpaper copies the asset to external storage
 * with prepareImageUri, finds or creates a MediaStore entry, and offers the image to other apps
 * through a chooser; if no app takes it, the asset is written directly through WallpaperManager.
 * The wallpaperPending flag is shared between the direct path and WallpaperChangeReceiver, which
 * is registered in onCreate and unregistered in onDestroy, so that the success toast appears only
 * for changes this activity started.
 */
package com.SelriDex.Offline;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.content.ContextCompat;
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
 * Activity which shows a photo index view.
 */
public class Gallery208186 extends AndromoActivity implements ItemClickListener {

    // Feature support flags
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads, and shared by all instances. ThumbnailHolder also
     * reads it to decide whether to attach a context menu at all.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    // to check parent activity
    private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();

    /**
     * Created in onCreate only when the layout contains the recycler view; otherwise it stays
     * null.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 just before the rationale dialog is shown, because the dialog's OK handler passes
     * it to requestPermissions. That value must match the case handled in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper item was chosen. It is kept here because the
     * permission grant arrives later, in a separate callback.
     */
    private int selectedPosition;

    /**
     * -1 marks the column count as not yet computed; onCreate fills it in once.
     */
    int calculatedColumnCount = -1;

    private int savedIndex = -1;

    /**
     * True only from a direct WallpaperManager.setStream call until the next wallpaper-changed
     * broadcast, so changes made by other apps or through the chooser show no success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * An inner class, so that it can read and reset wallpaperPending on this instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Thumbnail edge length in pixels, computed in onCreate from the display width and then passed
     * to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutMode = 1;

    /**
     * Copies an asset to a new file on device, and returns the file URI.
     */
    private Uri prepareImageUri(int index, boolean forWallpaper) {
        // Stays null, and is returned as null, when the asset path is empty, when no target name
        // can be built, or when the copy throws.
        Uri uri = null;

        // Obtain asset path
        String sourceFile = getAssetPath(index);

        // An empty path means the photo array has an empty entry at this index.
        if (sourceFile != "") {
            uri = Uri.parse(sourceFile);
            if (uri != null) {
                // The last segment is the asset's file name, and the extension runs from its last
                // dot: "dir/cat.png" gives ".png".
                String targetFileName = uri.getLastPathSegment();
                String targetFileExt = targetFileName.substring(targetFileName.lastIndexOf("."));
                String targetBaseName;

                // Wallpaper copies always use the base name "wallpaper" with the asset's
                // extension, so repeated requests produce wallpaper.png, wallpaper1.png and so on
                // through buildUniqueFileUri.
                if (forWallpaper) {
                    if (targetFileName != null && !"".equals(targetFileName)) {
                        targetBaseName = "wallpaper";
                        targetFileExt = targetFileName.substring(targetFileName.lastIndexOf("."));
                    } else {
                        targetBaseName = "wallpaper";
                        targetFileExt = ".jpg";
                    }
                } else {
                    if (targetFileName != null && !"".equals(targetFileName)) {
                        targetBaseName = targetFileName;
                    } else {
                        targetBaseName = "image";
                        targetFileExt = ".jpg";
                    }
                }

                File appFolder;

                // getExternalStoragePublicDirectory exists only from API 8, so older builds put
                // the same Pictures subfolder together by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // FroYo or later: use the public pictures directory
                    appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Life Hacks - Offline");
                } else {
                    // Older SDKs do it this way
                    appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "Life Hacks - Offline");
                }

                // Does this folder exist?
                if (!appFolder.exists()) {
                    // No - attempt to create it
                    appFolder.mkdirs();
                }

                String targetUri = appFolder.getAbsolutePath();
                if (targetUri != null) {
                    targetUri = buildUniqueFileUri(targetUri, targetBaseName, targetFileExt);
                }

                if (targetUri != null) {
                    // Parsed back to a Uri so that getPath yields the plain filesystem path used
                    // for the File.
                    uri = Uri.parse(targetUri);

                    File targetFile = null;
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }

                    if (targetFile != null) {
                        try {
                            // If this copy fails, the file is removed and no URI is returned.
                            copyDescriptorToFile(getResources().getAssets().openFd(sourceFile), targetFile);
                            // Inform any app that might care that our new file is there
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            // The media scanner broadcast lets the copy show up in MediaStore;
                            // applyWallpaper then looks the file up by its path.
                            sendBroadcast(mediaScanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The partial file is removed, and the null URI tells the caller that
                            // the copy failed.
                            targetFile.delete();
                            uri = null;
                        }
                    }
                } else {
                    uri = null;
                }
            }
        }

        return uri;
    }

    private static String buildUniqueFileUri(String targetFolder, String baseName, String fileExt) {
        String testFileName = baseName + fileExt;

        // Try out different file name suffixes until we find a non-clashing file name
        int counter = 0;
        File testFile = new File(targetFolder, testFileName);
        while (testFile.exists()) {
            counter++;
            testFileName = baseName + counter + fileExt;
            testFile = new File(targetFolder, testFileName);
        }

        // Found a name that doesn't clash with existing files.
        return "file://" + targetFolder + File.separator + testFileName;
    }

    /**
     * Streams the asset into targetFile, creating or overwriting it, in 8 KB chunks. Any
     * IOException is logged and rethrown so that prepareImageUri can delete the file and report
     * failure.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        InputStream sourceStream = null;
        OutputStream targetStream = null;

        byte[] byteBuffer;

        try {
            // Assemble byte buffer, streams
            byteBuffer = new byte[8192];
            sourceStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            targetStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            // Copy the file from the asset file descriptor to the data buffer
            int length;
            // read returns -1 at the end of the asset; only length bytes are written, because the
            // last chunk is usually shorter than the buffer.
            while ((length = sourceStream.read(byteBuffer)) != -1)
                targetStream.write(byteBuffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // The output stream is closed after the input stream. Closing the buffered output
                // flushes the final bytes, so a failure there also surfaces as an IOException.
                if (sourceStream != null) {
                    sourceStream.close();
                }
                if (targetStream != null) {
                    targetStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Converts an item index into a photo asset path.
     */
    private String getAssetPath(int index) {
        // Reads the full-size photo array on every call. Adapter positions index this array
        // directly, so it must list the same photos in the same order as the array the adapter
        // displays. The index must also be in range.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery208186_photo_files);
        String sourceFile = "";

        // An empty entry yields an empty path, which every caller treats as "no photo".
        if (!"".equals(photoFiles[index])) {
            sourceFile = "Gallery208186/gallery_999032_794668_208186/" + photoFiles[index];
        }
        return sourceFile;
    }

    /**
     * Sets the specified photo as phone wallpaper.
     */
    private void applyWallpaper(int index) {

        // Three outcomes: nothing when wallpaper is unsupported; on API 9 and later, or when the
        // helper prefers a chooser, copy the file and hand it to another app; otherwise write the
        // asset straight to WallpaperManager.
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.isChooserPreferred())) {

                // Need to write to the SD card
                if (wallpaperEnabled) {
                    String sourcefile = getAssetPath(index);
                    if (sourcefile != "") {
                        // wallpaperEnabled is true on this path, so the copy receives the
                        // "wallpaper" base name.
                        Uri wallpaperUri = prepareImageUri(index, wallpaperEnabled);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File wallpaperFile =  new File(wallpaperUri.getPath());
                        String filePath = wallpaperFile.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{filePath}, null);
                        // A found row gives a content URI built from its id, for example
                        // .../images/media/42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            wallpaperUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            wallpaperUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            wallpaperUri = null;
                        }
                        // The cursor is closed on every branch once its id has been read.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (wallpaperUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user choose an app
                            // that uses the picture, such as a wallpaper setter. The chooser adds
                            // the title and forces a prompt.
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(wallpaperUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // Grant read and write access to the receiving app
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String offerString = getString(R.string.set_as_chooser_title);
                            Intent newIntent = Intent.createChooser(attachIntent, offerString);
                            // NEW_TASK starts the chosen app in its own task.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(newIntent);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no app handles the chooser intent. The helper's
                                // fallback is used if one exists; otherwise the asset is set
                                // directly below.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.startFallback(this);
                                } else {
                                    try {
                                        if (sourcefile != "") {
                                            try {
                                                // Set the activity to make a note of the wallpaper change so the user
                                                // be informed when the wallpaper is set.
                                                wallpaperPending = true;

                                                // Streams the original asset, not the copied file,
                                                // into WallpaperManager. The stream is closed in the
                                                // finally block whether or not setStream succeeds.
                                                InputStream inputStream = getResources().getAssets().open(sourcefile);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // Something didn't work - reset flag.
                                                wallpaperPending = false;

                                                // Display error message to the user
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older SDKs: set the wallpaper directly from the asset stream
                String sourcefile = getAssetPath(index);
                // The same direct WallpaperManager path as the fallback above, used on builds that
                // skip the copy and the chooser.
                if (sourcefile != "") {
                    try {
                        // Set the activity to make a note of the wallpaper change so the user
                        // be informed when the wallpaper is set.
                        wallpaperPending = true;

                        // The flag was set just before this line, so the wallpaper-changed
                        // broadcast that follows shows the success toast.
                        InputStream inputStream = getResources().getAssets().open(sourcefile);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Something didn't work - reset flag.
                        wallpaperPending = false;

                        // Display error message to the user
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int index) {
        Intent newIntent;

        // Locate photo detail class

        Class<?> c = null;
        try {
            // The detail activity is loaded by name; if that class cannot be found, the tap does
            // nothing.
            c = Class.forName("com.SelriDex.Offline.Gallery208186_Content");
            newIntent = new Intent(this, c);
            // Hand over the photo index
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position under the "index_position" key.
            newIntent.putExtra("index_position", index);
            ActivityLauncher.launch(this, newIntent);
        } catch (ClassNotFoundException e) {
            // Ignore if not found
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208186_activity_title);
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
     * Checks whether the parent activity is reachable via the up button.
     *
     * @return True if parent activity can be determined, false if not.
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates the check to the shared static helper.
        return parentChecker.isReachable(this, "material");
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
     * onCreateContextMenu stores the adapter position as the item id and the action as the group
     * id: 1 for wallpaper, 3 for share. Group 2 is handled but does nothing, and -1 is the "no
     * position" value.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ignore items without a valid adapter position
        if (item.getItemId() != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set wallpaper
                    if (wallpaperEnabled) {
                        // Fixed request code 2, matched by case 2 in onRequestPermissionsResult.
                        this.permissionRequestCode = 2;
                        selectedPosition = item.getItemId();

                        final Context context = this;
                        final Activity activity = this;
                        // Write access is needed because prepareImageUri copies the photo into the
                        // public pictures directory.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request permission (may display rationale)

                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // The rationale dialog requests the permission only when OK is
                                // pressed; Cancel just closes it and no wallpaper is set.
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int button) {
                                        switch(button) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        activity,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(context).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                                // Returns at once; the wallpaper is applied later from
                                // onRequestPermissionsResult using selectedPosition.
                                return true;

                            } else {
                                ActivityCompat.requestPermissions(
                                        activity,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        2);
                                return true;
                            }
                        } else {
                            // The permission is already granted, so the wallpaper is applied
                            // synchronously.
                            applyWallpaper(selectedPosition);
                        }
                    }
                    return true;
                case 2:
                    // Take note

                    return true;
                case 3:
                    // Share

                    if (shareEnabled) {

                        Intent shareIntent = null;

                        if (shareEnabled) {
                            // The type is always image/jpeg, whatever the asset's actual
                            // extension.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // Retrieve photo file name
                            String sourcefile = getAssetPath(item.getItemId());

                            // The shared URI names the file asset provider and appends the asset
                            // path, so the image is served from the assets without being copied.
                            // An empty path cancels the share.
                            if (sourcefile != "") {

                                // Configure share intent
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                                   android.net.Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + sourcefile));
                                String shareString;

                                shareString = getString(R.string.share_using);

                                shareIntent = Intent.createChooser(shareIntent, shareString);
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    // Groups other than 1, 2 and 3 go to the base class.
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepare for detecting when the wallpaper change operation completes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration here is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        if (calculatedColumnCount == -1) {
            calculatedColumnCount = ColumnCalculator.calculate(this);
        }

        setToolbarTitle(R.string.Gallery208186_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            // The thumbnail size is first taken as a third of the shorter display side.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Calculate thumbnail display parameters from the display size
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // The column count is rounded up so that the columns fill the width. Example:
            // 1000x1920 gives 333, 1000/333=3, and 3 < 3.003 makes 4 columns; the thumbnails are
            // then 1000/4=250. At 1080x1920 this gives 3 columns of 360.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double)display.getWidth() / (double)thumbnailSize)) {
                columnCount++;
            }
            // Recomputed from the final column count, so columnCount times thumbnailSize never
            // exceeds the width.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is fixed at 1, so the grid manager with columnCount spans is used.
            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter and set it to the recycler view
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing decoration is added only in grid mode.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // onDelayedAdLoad repeats this same load into the same container.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister change receiver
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
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // The requestCode is the one passed to requestPermissions().

        switch (requestCode) {

            case 2: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the action chosen before the permission prompt, using the stored
                    // position. If the permission is denied, nothing happens.
                    applyWallpaper(selectedPosition);

                }

                break;

            }

            default:

                // Other request codes are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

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
     * Sets the activity's layout.
     */
    @Override
    protected void setContentView() {
        // onCreate expects this layout to contain R.id.recycler and R.id.contentAdLayout; without
        // the recycler view, no thumbnails are shown.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail per entry of the index photo array, loading each image asynchronously
     * through a shared ImageCache. Clicks and context menus are handled by ThumbnailHolder, which
     * reports back to the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        // Adapter data
        String[] photoFiles;
        Resources resources;

        // Image cache
        private ImageCache imageCache = null;

        private final LayoutInflater inflater;
        private int thumbSize;
        int photoArrayId;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            photoArrayId = R.array.Gallery208186_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The array is read once, so getItemCount is simply its length.
            this.photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {
                    // The view's tag holds the asset path while a load is outstanding. It is
                    // cleared when the cache returns the drawable immediately.
                    String assetPath = "Gallery208186/gallery_999032_794668_208186" + "/" + photoFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, assetPath);
                    thumbnailHolder.thumbnail.setTag(assetPath);
                    // A non-null result is applied right away; otherwise the callback created for
                    // this view and path receives the image.
                    BitmapDrawable image = imageCache.loadDrawable(assetPath, callback);
                    if (image != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(image);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The grid-entry layout is used for every row, whatever the layout mode.
            View gridEntry = (LayoutInflater.from(parent.getContext())).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(gridEntry, thumbSize, clickListener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu, passing along the item's
         * adapter position in both cases.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener listener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View view, int size, ItemClickListener listener) {
                super(view);
                this.listener = listener;

                // Handle click
                view.setOnClickListener(this);

                // Configure context menu
                if (wallpaperEnabled || shareEnabled) {
                    // A context menu is attached only when at least one of its options is enabled.
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout params make the thumbnail a size-by-size square, so its parent
                    // in the grid-entry layout must be a LinearLayout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be -1 while the adapter is mid-update; that value is
                    // passed to onItemClick unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                    View v, ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Enable Set Wallpaper option
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 match the cases in onContextItemSelected, and the item id
                    // carries the photo's position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                // Enable share option
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Broadcast receiver to wait for wallpaper change completion callback.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by the direct WallpaperManager path shows the toast, and the
            // flag is then reset so the next change stays silent.
            if (wallpaperPending) {
                // Display response to the user
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
