/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of file names, titles and captions. A caption toggle is
 * kept in captionState, saved across activity recreation, and pushed to the current page and to
 * any fragment still held in the adapter's weak-reference map, while scroll callbacks reapply it
 * as neighbouring pages come into view. From the options or context menu a photo can be shared
 * through a content URI or set as wallpaper. For wallpaper, once the storage-write permission is
 * granted, the asset is copied into a public Pictures folder, registered with MediaStore and
 * offered through a set-as chooser, or set directly through WallpaperManager on older platform
 * levels and as a fallback. A broadcast receiver registered in onCreate and removed in onDestroy
 * shows a success toast only for wallpaper changes started here.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery208156_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity, and only used by isParentReachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    /**
     * Starts at -1, meaning no page position has been recorded yet.
     */
    int currentPosition = -1;
    private boolean restorePosition = true;
    /**
     * Read once when the activity is created. When it is false, the wallpaper menu entries are
     * removed and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a wallpaper is written from here, and cleared by the receiver or on failure,
     * so that the success toast is tied to this activity's own request.
     */
    private boolean wallpaperPending = false;
    /**
     * The value a new page fragment is created with. It is flipped by the captions menu item and
     * restored from the "CaptionState" key.
     */
    private boolean captionState = captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Set to 2 before any request. The dialog's OK button sends it as the request code, and
     * onRequestPermissionsResult handles code 2.
     */
    private int permissionRequestCode;

    /**
     * Asks for external storage write access before setting the wallpaper, because the newer path
     * copies the photo into the public Pictures folder. If access is already granted, the current
     * page is set at once. Otherwise the result arrives later in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this, writePermission) != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale should be shown, an explanation dialog comes
            // first and the request is made only if the user taps OK. Cancel just closes the
            // dialog, and nothing else happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, writePermission)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int clickedButton) {
                        switch (clickedButton)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery208156_Content.this, new String[]{writePermission}, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create();

                alertDialog.show();
            }
            else {
                // The literal 2 matches the case that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[] {writePermission}, 2);
            }
        }
        else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Catches every wallpaper change on the device, but only shows a toast when wallpaperPending
     * was set by this activity. It then clears the flag, so one request produces at most one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Positions outside 0 to count-1 are ignored. This lets onPageScrolled pass position + 1 on
     * the last page without harm. Going through adapter.instantiateItem also records the fragment
     * in the adapter's weak map.
     */
    private void applyCaptionState(int position, boolean state, boolean immediate) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);

            if (fragment != null) {
                fragment.setCaptionsVisible(state, immediate);
            }
        }
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1. An empty asset gives an empty
     * file. Any IOException is printed and rethrown to the caller, and the streams are closed in
     * finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] streamBuffer = new byte[8192];

            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int bytesRead = 0;

            while ((bytesRead = inputStream.read(streamBuffer)) != -1) {
                outputStream.write(streamBuffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Appends a counter to the file name until no file with that name exists in the directory
    private static String uniqueFileUri(String directory, String fileName, String extension) {
        String fullUri = fileName + extension;
        File file = new File(directory, fullUri);
        int count = 0;

        while (file.exists()) {
            count++;
            fullUri = fileName + count + extension;
            file = new File(directory, fullUri);
        }

        return "file://" + directory + File.separator + fullUri;
    }

    /**
     * Returns a file URI for a fresh copy of the photo in a subfolder of the public Pictures
     * directory, or null when the position has no file or the copy fails. The copy is also
     * announced to the media scanner so it becomes visible in the MediaStore.
     */
    private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
        Uri uri = null;
        String assetPath = getPhotoPath(position);
        File outputFile = null;

        // An empty path from getPhotoPath means the position has no file, and then null is
        // returned.
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                String wallpaperFileName = assetUri.getLastPathSegment();
                // Takes everything from the last dot onward. For example, "sunset.png" gives
                // ".png".
                String wallpaperFileExtension = wallpaperFileName.substring(wallpaperFileName.lastIndexOf("."));

                // For a wallpaper only the extension is kept and the copy is named "wallpaper",
                // giving wallpaper.png, then wallpaper1.png and so on. Otherwise the asset's own
                // name is reused.
                if (forWallpaper){
                    if (wallpaperFileName != null && !"".equals(wallpaperFileName)) {
                        wallpaperFileExtension = wallpaperFileName.substring(wallpaperFileName.lastIndexOf("."));
                        wallpaperFileName = "wallpaper";
                    }
                    else {
                        wallpaperFileName = "wallpaper";
                        wallpaperFileExtension = ".jpg";
                    }
                }
                else {
                    if (wallpaperFileName == null || "".equals(wallpaperFileName)) {
                        wallpaperFileName = "image";
                        wallpaperFileExtension = ".jpg";
                    }
                }

                File offlineDirectory = null;

                // On FROYO and later the platform's public Pictures directory is used. Before
                // that, the Pictures folder is built by hand under external storage. Both lead to
                // the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    offlineDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                }
                else {
                    offlineDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
                }

                // The folder is created on demand. The outcome of mkdirs is not checked here, so a
                // failure only shows up later when the copy throws.
                if (!offlineDirectory.exists()) {
                    offlineDirectory.mkdirs();
                }

                String offlineDirectoryPath = offlineDirectory.getAbsolutePath();
                String offlineFileUri = null;

                if (offlineDirectoryPath != null) {
                    offlineFileUri = uniqueFileUri(offlineDirectoryPath, wallpaperFileName, wallpaperFileExtension);
                }

                if (offlineFileUri != null) {
                    uri = Uri.parse(offlineFileUri);

                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package. A
                        // failure here or in the copy removes the target file and returns no uri.
                        AssetFileDescriptor photoFile = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(photoFile, outputFile);

                        // The scan broadcast lets the MediaStore index the new file.
                        // setAsWallpaper looks the file up there afterwards.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScannerIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed so that no broken copy stays in
                        // Pictures.
                        outputFile.delete();
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts. Any other style from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overrides = super.getDetailOverridesResId();

        if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overrides == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return overrides;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A position of -1 is passed straight to the superclass without looking at the item.
        int position = pager.getCurrentItem();

        switch (position) {
            case -1:
                return super.onContextItemSelected(item);
        }

        // The group ids match those added in onCreateContextMenu: 1 means wallpaper and 3 means
        // share. Group 2 is consumed without any action, and other groups go to the superclass.
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    setWallpaperWithPermission();
                }
                break;

            case 2:
                break;

            case 3:
                if (canShare) {
                    Intent shareIntent = createShareIntent(position);

                    // createShareIntent returns null for a page without a file, and then nothing
                    // is started.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery208156_activity_title);

        // A saved bundle restores the toggle, with true as its default when the key is missing. A
        // fresh start uses captionsDefault.
        captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        // The same cache is handed to every page fragment through getItem.
        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels. For example, at a display density of
        // 2.0 it becomes 32 pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // The "index_position" extra chooses the first page shown. If the extra is missing or is
        // -1, the pager stays on page 0. The change is made without animation.
        if (restorePosition) {
            int position = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // The ad goes into the contentAdLayout container. onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.SelriDex.Offline.ads.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Only the actions this device and configuration allow are offered. Their group ids are
        // what onContextItemSelected switches on.
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions toggle is removed when captions are off by default, and the wallpaper
            // item is removed when the device cannot set wallpaper.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than inflated, and is always shown as an action
        // with a share icon.
        if (canShare) {
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {

                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.SelriDex.Offline.ads.AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                // The toggle is applied to the current page with immediate set to true. Other
                // pages are updated with immediate set to false in the loop below.
                captionState = !captionState;
                int currentItem = pager.getCurrentItem();
                applyCaptionState(currentItem, captionState, true);

                // Only already created fragments are updated; others pick up the state when created
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    // A missing entry or a cleared weak reference gives null, and that page is
                    // skipped. Its fragment gets captionState from getItem when it is created
                    // again.
                    WeakReference<Fragment> fragmentReference = adapter.fragments.get(i);

                    if (fragmentReference != null) {
                        cachedFragment = fragmentReference.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;

                    if (i != currentItem) {
                        if (fragment != null) {
                            fragment.setCaptionsVisible(captionState, false);
                        }
                    }
                }
                return true;

            case R.id.share:
                // Shares the page currently shown in the pager.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;

            case R.id.set_as_wallpaper:
                // Goes through the same permission check as the context menu entry.
                setWallpaperWithPermission();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Request code 2 comes from setWallpaperWithPermission. An empty result array, as
            // happens when the request is interrupted, or a denial leaves the wallpaper unchanged.
            // Other codes go to the superclass.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The toggle is read before the superclass restores the views, so fragments rebuilt during
        // the restore see the saved value.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Uses the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionState);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds the asset path from the fixed gallery folder plus "/" plus the file name at this
     * position. An out-of-range position or an empty array entry gives "", which callers treat as
     * "no photo". For example, the entry "a.jpg" becomes the folder path followed by "/a.jpg".
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery208156_photo_files);

        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            photoPath = "Gallery208156/gallery_999032_794668_208156" + "/" + photoFiles[position];
        }

        return photoPath;
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI under the
     * app's FileAssetProvider authority, followed by the asset path. It is wrapped in a chooser
     * titled with share_using. It returns null when sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (canShare) {
            if (canShare) {
                String photoPath = getPhotoPath(position);
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Chooses between two ways of setting the wallpaper. Before GINGERBREAD, unless
     * WallpaperHelper prefers a chooser, the asset stream is written directly with
     * WallpaperManager. Otherwise the photo is copied to Pictures, resolved to a MediaStore URI
     * and handed to a set-as chooser.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                // Sets the wallpaper directly from the asset
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    try {
                        // The flag is raised before the write so that the WALLPAPER_CHANGED
                        // broadcast it causes shows the success toast. It is lowered again if
                        // opening or writing fails.
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoStream);
                        }
                        finally {
                            photoStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (canSetWallpaper) {
                String photoPath = getPhotoPath(position);
                Uri uri = null;

                if (photoPath != "") {
                    // canSetWallpaper is true in this branch, so the copy is given the "wallpaper"
                    // name.
                    uri = copyPhotoToPictures(position, canSetWallpaper);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File wallpaperFile = new File(uri.getPath());
                    String imagePath = wallpaperFile.getAbsolutePath();

                    // Looks up the MediaStore row whose DATA column equals the copied file's
                    // absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { imagePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // An existing row gives a content URI made of the images base URI and the
                        // row id. For example, id 42 gives the base URI followed by "/42".
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = Uri.withAppendedPath(baseUri, "" + id);
                    }
                    else {
                        // If the scanner has not indexed the file yet, a row is inserted for it.
                        // If the file is gone, uri becomes null and no chooser is started.
                        if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else {
                            uri = null;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type asks apps that can use an
                        // image, such as wallpaper setters, to take it. The grant flags let the
                        // chosen app read and write the content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            // If no activity can handle the chooser, WallpaperHelper's fallback is
                            // tried first. Without one, the asset is written directly, the same
                            // way as the older-platform branch.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.startFallback(this);
                            }
                            else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream photoStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(photoStream);
                                            }
                                            finally {
                                                photoStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same title string that onCreate sets on the toolbar.
        return getString(R.string.Gallery208156_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent can be reached is decided by the shared ThemeHelper with the
        // "material" key.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // During a swipe, both the page at position and the next page can be visible, so both get
        // the current toggle. Out-of-range positions are dropped by applyCaptionState.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's cached currentPageView is cleared whenever the selected page changes.
        pager.currentPageView = null;
        applyCaptionState(position, captionState, false);
    }

    /**
     * Adds a position-to-fragment map on top of FragmentStatePagerAdapter, so the captions toggle
     * can reach fragments that already exist. The weak references do not keep dropped fragments in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but the map entry is kept. Readers of the map therefore get
            // null and skip this position.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentReference = fragments.get(position);

            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The file-name array is the source of truth for the page count and is re-read on each
            // call.
            return getResources().getStringArray(R.array.Gallery208156_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            String caption = null;
            String title = null;
            String fileName = null;

            Resources resources = getResources();

            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery208156_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery208156_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery208156_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The titles and captions arrays are indexed with the same position, so each
                    // must be at least as long as the file-name array. New fragments start with
                    // the current captionState and the shared imageCache.
                    fileName = "Gallery208156/gallery_999032_794668_208156" + "/" + photoFiles[position];
                    caption = photoCaptions[position];
                    title = photoTitles[position];

                    return PhotoViewerFragment.newInstance(fileName, title, caption, captionState, imageCache);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or creates
            // one through getItem.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> fragmentReference = fragments.get(position);

                // Any earlier reference for this position is cleared and replaced, so the map
                // holds at most one entry per position.
                if (fragmentReference != null) {
                    fragmentReference.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return fragment;
        }
    }

}
