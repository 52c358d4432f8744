/*
 * Shows a grid or list of bundled photo thumbnails and lets the user open one, share it or set it
 * as wallpaper. onCreate sizes square thumbnails from the display and connects a RecyclerView to
 * PhotoGridAdapter. Its view holders send taps back to onItemClick and build a long-press menu in
 * which the group id picks the action and the item id is the adapter position.
 * onContextItemSelected handles that menu; it asks for storage write permission before the
 * wallpaper path and resumes through pendingItemId in onRequestPermissionsResult. For wallpaper,
 * the asset is copied into a public Pictures subfolder, given a media store Uri and offered to a
 * set-as chooser, with direct WallpaperManager calls as fallback; wallpaperPending ties those
 * calls to the wallpaper-changed receiver that shows the success toast.
 */
package com.SelriDex.Offline;

import android.Manifest;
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

/**
 * The activity is also the ItemClickListener handed to its own adapter, so a thumbnail tap ends up
 * in onItemClick.
 */
public class Gallery208154 extends AndromoActivity implements ItemClickListener {

    /**
     * Read by ThumbnailViewHolder to decide whether the share entry is added to the long-press
     * menu, and checked again before sharing.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads; when false, no wallpaper menu entry is added and
     * applyWallpaper does nothing.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    private static ThemeHelper navigationHelper = new ThemeHelper();
    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Read by the rationale dialog's OK button when it requests permission; onContextItemSelected
     * sets it to 2 so the answer reaches the case 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo chosen for wallpaper, kept across the asynchronous permission
     * request so the same photo is applied once permission arrives.
     */
    private int pendingItemId;
    int calculatedColumnCount = -1;

    private int selectedIndex = RecyclerView.NO_POSITION;
    /**
     * Set true just before a WallpaperManager stream call and cleared when that call fails or when
     * WallpaperChangeReceiver reports the change, so the success toast appears only for wallpapers
     * this screen set directly.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail, derived from the display in onCreate and
     * passed to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = single column list, 1 = grid
    private int layoutStyle = 1;

    private Uri copyPhotoToPictures(int itemIdToCopy, boolean forWallpaper) {
        Uri photoUriToCopy;
        Uri imageFileUri = null;
        File destinationFile = null;
        String fullPhotoAssetPath = getPhotoPath(itemIdToCopy);
        if (fullPhotoAssetPath != "") {
            photoUriToCopy = Uri.parse(fullPhotoAssetPath);

            // assume success (known photo path resolved)
            if (null != photoUriToCopy) {
                String filePrefix = photoUriToCopy.getLastPathSegment();
                String fileExtension = filePrefix.substring(filePrefix.lastIndexOf("."));

                if (forWallpaper) {
                    if (null != filePrefix && !"".equals(filePrefix)) {
                        fileExtension = filePrefix.substring(filePrefix.lastIndexOf("."));
                        filePrefix = "wallpaper";
                    } else {
                        filePrefix = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }

                else {
                    // Without a usable last path segment the copy falls back to the name
                    // image.jpg.
                    if (null == filePrefix || "".equals(filePrefix)) {
                        filePrefix = "image";
                        fileExtension = ".jpg";
                    }
                }

                // From API 8 the platform's public Pictures directory is used; older releases
                // build the same path by hand under the external storage root.
                File picturesDir;

                // Get the user's Pictures folder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                }
                else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
                }

                // Make sure pictures directory exists
                if (!picturesDir.exists()) {
                    // mkdirs also creates a missing parent Pictures folder.
                    picturesDir.mkdirs();
                }

                String picturesDirUri = picturesDir.getAbsolutePath();
                String imageFilePath = null;
                if (null != picturesDirUri) {
                    imageFilePath = uniqueFileUri(picturesDirUri, filePrefix, fileExtension);
                }

                if (null != imageFilePath) {
                    // The Uri is set before the copy and cleared again if the copy throws.
                    imageFileUri = Uri.parse(imageFilePath);
                    if (null != imageFileUri) {
                        destinationFile = new File(imageFileUri.getPath());
                    }
                }

                if (null != destinationFile) {
                    // Copy photo asset file to pictures dir.
                    try {
                        // openFd throws an IOException for an asset stored compressed in the
                        // package; that lands in the catch below like any other copy failure.
                        copyAsset(getResources().getAssets().openFd(fullPhotoAssetPath), destinationFile);

                        // make the new image we copied to the SD card immediately available for lookup
                        Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
                        // Asks the media scanner to index the new file; applyWallpaper still
                        // inserts a media store row itself when its lookup misses.
                        sendBroadcast(broadcastIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file and returns null, which applyWallpaper
                        // turns into a failure toast.
                        destinationFile.delete();
                        imageFileUri = null;
                    }
                }
            }
        }

        return imageFileUri;
    }

    private static String uniqueFileUri(String fileDirectoryUri, String filenamePrefix, String filenameExtension) {
        // Returns the first of prefix+extension, prefix1+extension, prefix2+extension, etc. that does
        // not exist yet, so that the user can copy multiple instances of the same image without filename clash.
        int mediaCopyCounter = 0;
        String mediaCopyFilename = filenamePrefix + filenameExtension;
        File mediaCopyFile = new File(fileDirectoryUri, mediaCopyFilename);
        // For prefix "wallpaper" and ".jpg", with wallpaper.jpg and wallpaper1.jpg already
        // present, the loop stops at counter 2 and the result ends in /wallpaper2.jpg.
        while (mediaCopyFile.exists()) {
            mediaCopyCounter++;
            mediaCopyFilename = filenamePrefix + mediaCopyCounter + filenameExtension;
            mediaCopyFile = new File(fileDirectoryUri, mediaCopyFilename);
        }
        String mediaCopyFileUri = "file://" + fileDirectoryUri + File.separator + mediaCopyFilename;
        return mediaCopyFileUri;
    }

    /**
     * Streams an asset to a file in 8 KB chunks; any IOException is logged and rethrown so the
     * caller can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int offset = 0;
            // read returns the count of bytes filled, held in offset, or -1 at the end; only that
            // count is written, so the last short chunk carries no stale buffer bytes.
            while ((offset = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closing in finally releases both handles whether or not the copy threw; closing the
            // buffered output also flushes its last bytes to the file.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps an adapter position to a full-size asset path by indexing the photo_files string array.
     * An empty entry yields the empty string, which callers check before using the path; a
     * position outside the array throws.
     */
    private String getPhotoPath(int itemId) {
        Resources resources = getResources();
        String[] photoFileList = resources.getStringArray(R.array.Gallery208154_photo_files);
        String photoFilename = photoFileList[itemId];
        if (!"".equals(photoFilename)) {
            String photoPath = "Gallery208154/gallery_999032_794668_208154" + "/" + photoFilename;
            return photoPath;
        } else {
            return "";
        }
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper prefers a chooser, the copy-and-chooser
     * path runs; on older releases without that preference, the asset stream goes straight to
     * WallpaperManager.
     */
    private void applyWallpaper(int fileId) {
        // where the wallpaper can't be set from a stream, copy the photo to a
        // file and offer it to a set-as chooser
        if (wallpaperEnabled) {
            // check for stream-based wallpaper setting capabilities and restrictions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                if (wallpaperEnabled) {

                    String fullPhotoAssetPath = getPhotoPath(fileId);

                    // assume success (known photo path resolved)
                    if (fullPhotoAssetPath != "") {

                        // need to copy to SD card to have a file Uri to pass to setAs intent
                        Uri imageFileUri = copyPhotoToPictures(fileId, wallpaperEnabled);
                        // A null Uri means the copy failed, so there is no file to offer and the
                        // user sees a failure toast.
                        if (imageFileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File imageFile = new File(imageFileUri.getPath());
                        String destinationFilePath = imageFile.getAbsolutePath();

                        // Try to find the image in the database of the Media Content Provider
                        Uri imageToSaveAsUri = null;
                        // Looks for a media store row whose DATA column equals the copied file's
                        // absolute path, selecting only its _ID.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{destinationFilePath}, null);
                        if (c != null && c.moveToFirst()) {
                            // If we found the image record in the Media Store, just create an imageUri
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A found row with _ID 42 gives the content Uri EXTERNAL_CONTENT_URI
                            // followed by /42.
                            imageToSaveAsUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (imageFile.exists()) {
                            // Otherwise, create a new entry in the media content database for our target image file
                            ContentValues value = new ContentValues();
                            value.put(MediaStore.Images.Media.DATA, destinationFilePath);
                            // The new row's content Uri becomes the chooser data; if insert gives
                            // none, the null check below skips the chooser.
                            imageToSaveAsUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (null != imageToSaveAsUri) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageToSaveAsUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants go with the media store Uri to whichever
                            // app the user picks.
                            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                            intent.addFlags(flags);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no app handles the set-as chooser; the
                                // WallpaperHelper fallback is tried first, then a direct stream
                                // into WallpaperManager.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.startFallback(this);
                                } else {
                                    try {
                                        //if neither of the setas/picker intents worked, use the default manager
                                        String fileName = fullPhotoAssetPath;

                                        if (fileName != "") {
                                            try {
                                                // Set before setStream so the wallpaper-changed
                                                // broadcast that follows shows the success toast;
                                                // reset on IOException so a later unrelated change
                                                // does not.
                                                wallpaperPending = true;
                                                InputStream wallpaperInputStream = getResources().getAssets().open(fileName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                                                } finally {
                                                    // Closing in finally releases the asset stream even
                                                    // when setStream throws.
                                                    wallpaperInputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ne) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path: the asset stream goes into WallpaperManager with no file copy and
                // no media store entry.
                String fileName = getPhotoPath(fileId);

                if (fileName != "") {
                    try {
                        wallpaperPending = true;
                        InputStream wallpaperInputStream = getResources().getAssets().open(fileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                        } finally {
                            wallpaperInputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // display photo at the clicked position. Load photo detail activity.
        try {
            // The detail activity is looked up by name at runtime; if the class cannot be loaded,
            // the tap does nothing.
            Class<?> activityClass = Class.forName("com.SelriDex.Offline.Gallery208154_Content");
            Intent indexIntent = new Intent(this, activityClass);
            // If the detail activity is already in the task, the activities above it are cleared
            // rather than stacking a second copy.
            indexIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String extraKey = "index_position";
            // The detail screen receives the tapped adapter position under the key index_position.
            indexIntent.putExtra(extraKey, position);

            ActivityLauncher.launch(this, indexIntent);
        } catch (ClassNotFoundException e) {
            // Detail activity can't be loaded
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208154_activity_title);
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

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // onCreateContextMenu stores the adapter position as the item id, so itemId is the photo
        // index while the group id chooses the action.
        int itemId = menuItem.getItemId();

        // NO_POSITION (-1) appears when the holder had no adapter position when the menu was
        // built; such items go to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {

                // received if the user chose wallpaper from the photo context menu. Apply wallpaper
                // for the clicked image.
                case 1:
                    if (wallpaperEnabled) {
                        // Must equal the request code checked in onRequestPermissionsResult, which
                        // applies pendingItemId on grant.
                        permissionRequestCode = 2;
                        pendingItemId = itemId;

                        // need to fetch file save permission
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When the system says a rationale is due, it is explained in a
                                // dialog first and permission is requested only after OK;
                                // otherwise the request is made at once with code 2.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // OK and Cancel share this listener; only the positive
                                            // button requests permission, so Cancel just closes
                                            // the dialog and nothing is applied.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery208154.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };

                                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                                    alertBuilder.setMessage(message)
                                            .setPositiveButton(android.R.string.ok, okListener)
                                            .setNegativeButton(android.R.string.cancel, okListener);
                                    android.support.v7.app.AlertDialog alert = alertBuilder.create();
                                    alert.show();
                                } else {
                                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    ActivityCompat.requestPermissions(this, permissions, 2);
                                }
                        } else {
                            // Permission is already held, so the wallpaper is applied right away.
                            applyWallpaper(pendingItemId);
                        }
                    }

                    // The selection is consumed even when wallpaper is disabled, so the superclass
                    // never sees group 1.
                    return true;

                // Group 2 is consumed without action; onCreateContextMenu adds no items in this
                // group.
                case 2:
                    return true;

                // share the clicked photo
                case 3:
                    // Share a single photo
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The stream Uri is the app's FileAssetProvider authority followed by
                            // the asset path, so no file copy or storage permission is needed for
                            // sharing.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPathToShare = getPhotoPath(itemId);
                            if (assetPathToShare != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + assetPathToShare));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves nothing to share, so no chooser is
                                // started.
                                shareIntent = null;
                            }
                        }
                        if (null != shareIntent) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;

                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity; it only acts while wallpaperPending is set.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        if (calculatedColumnCount == -1) {
            calculatedColumnCount = ColumnCalculator.calculate(this);
        }
        setToolbarTitle(R.string.Gallery208154_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // A third of the shorter display edge fixes the column count, rounded up when the
            // width is not an exact multiple, and the side is then recomputed so the columns fill
            // the width. For 1000x1200: min(333, 400) = 333; 1000/333 = 3, but 3 < 3.003, so 4
            // columns and 1000/4 = 250 pixels each.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // use a grid or list layout manager and fill it with the photo adapter
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives the computed side and this activity as click listener.
            adapter = new PhotoGridAdapter(this, thumbnailSize, this);
            if (layoutStyle == 1) {
                // Spacing is only added in grid mode; the list layout gets no decoration.
                GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
        }

        final int contentAdLayoutId = R.id.contentAdLayout;
        LinearLayout contentAdLayout = (LinearLayout) findViewById(contentAdLayoutId);
        AdLoader.loadAd(this, contentAdLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final int contentAdLayoutId = R.id.contentAdLayout;
        LinearLayout contentAdLayout = (LinearLayout) findViewById(contentAdLayoutId);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // destroyed activity.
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
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // received when the user responded to our permission request for the wallpaper action
            case 2:
                // An empty grantResults array means the request was cancelled; then, and on
                // denial, nothing is applied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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

    @Override
    protected void setContentView() {
        // onCreate looks up recycler and contentAdLayout in this layout; without a recycler view
        // the thumbnail grid is skipped.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter that shows the photo thumbnails of the index and passes thumbnail clicks
     * on to the given listener.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;
        private ImageCache imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        /**
         * Thumbnail asset names. Getting the full-size file in getPhotoPath uses the same
         * position, so this array and photo_files must list photos in the same order.
         */
        int arrayResId = R.array.Gallery208154_photo_index_files;
        Resources resources;
        String[] photoFiles;

        public PhotoGridAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(arrayResId);
            this.thumbSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // One item per thumbnail entry, empty names included.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder tvh = (ThumbnailViewHolder) holder;
            if (null != tvh && null != tvh.thumbnail) {
                String path = "Gallery208154/gallery_999032_794668_208154" + "/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(tvh.thumbnail, path);
                // The tag holds the path while the image may still be loading and is cleared once
                // a drawable is set right away.
                tvh.thumbnail.setTag(path);
                // A non-null result is shown at once; on null the view is left to the callback
                // built with the same view and path.
                BitmapDrawable d = imageLoader.loadDrawable(path, callback);
                if (d != null) {
                    tvh.thumbnail.setImageDrawable(d);
                    tvh.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailViewHolder(View itemView, int thumbSize, ItemClickListener itemClickListener) {
                super(itemView);
                listener = itemClickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is on, so with
                // both off a long press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a thumbSize by thumbSize square; the LinearLayout params type expects
                    // the thumbnail's parent in index_grid_entry to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (null != listener) {
                    // The adapter position is the index used for both asset arrays in the
                    // activity.
                    int clickedPosition = getAdapterPosition();
                    listener.onItemClick(clickedPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and group ids 1 and 3 match the cases in
                // onContextItemSelected.
                int indexPosition = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, indexPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, indexPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner, non-static class so it can read and clear the activity's wallpaperPending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // Only the direct WallpaperManager paths set the flag, so a wallpaper set through the
            // chooser shows no toast here.
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
