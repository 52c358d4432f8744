/*
 * Shows a fixed set of photo assets in a swipeable pager with optional captions, and lets the user
 * share the current photo or set it as wallpaper. File names, titles and captions come from
 * parallel string-array resources. The pager adapter builds one viewer fragment per entry and
 * keeps weak references to them, so the caption toggle can reach pages that are still alive.
 * Setting a wallpaper first passes a storage-permission check, then copies the asset to a public
 * pictures folder, registers it with the media store and opens a "set as" chooser, or writes the
 * asset stream through WallpaperManager when no chooser is available. A receiver registered in
 * onCreate and removed in onDestroy shows a success toast when the system confirms a direct
 * wallpaper write that this activity started.
 */
package com.SelriDex.Offline;

import android.Manifest;
import android.app.Dialog;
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
import android.content.res.AssetManager;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.SelriDex.Offline.ads.AdConfig;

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

/**
 * Listens to its own pager's page changes, so caption visibility is pushed to each page as it
 * scrolls into view or is selected.
 */
public class Gallery208186_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance and used only to decide whether the parent screen is reachable.
     */
    private static ThemeHelper navigationChecker = new ThemeHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int currentPosition = -1;
    /**
     * Set to 2 by checkStoragePermission and sent with the request made from the rationale dialog;
     * onRequestPermissionsResult only acts on code 2.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate jumps to the page given by the launching intent's "index_position"
     * extra.
     */
    private boolean applyIntentIndex = true;
    /**
     * Starts true and is then overwritten by the constructor from the device capability check; it
     * gates the menu entries, the context entry and setPhotoAsWallpaper.
     */
    private boolean wallpaperEnabled = true;
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private boolean wallpaperPending = false; //true if waiting for the wallpaper broadcast

    /**
     * Initial copy of captionsAvailable, replaced in onCreate and onRestoreInstanceState by the
     * saved "CaptionState" value.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Obtained once in onCreate and handed to every fragment the adapter builds.
     */
    private ImageCache imageCache = null;

    public Gallery208186_Content() {
        super();
        // Runs before onCreate, so both menus already see the final wallpaper setting when they
        // are built.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    }

    @Override
    protected boolean isParentReachable(){
        return navigationChecker.isReachable(this,"material");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated resource carries the captions and wallpaper items, and they are removed
        // rather than hidden when their feature is off.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code rather than taken from the menu resource, with id
        // R.id.share so onOptionsItemSelected can route it, and it is pinned to the action bar
        // with a share icon.
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Entries are told apart by group id, not item id: group 1 sets the wallpaper and group 3
        // shares, and every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // The action always applies to the page showing now, not to a stored position.
        int position = photoPager.getCurrentItem();
        if (position != -1) {
            switch (groupId) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                break;
            // Group 2 is consumed without doing anything.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent intent = buildShareIntent(position);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Three outcomes: if the permission is already granted, the wallpaper is set at once; if a
     * rationale is due, a dialog is shown and only its OK button sends the request; otherwise the
     * request goes straight out. Requests answer in onRequestPermissionsResult with code 2, which
     * then sets the wallpaper for the page current at that moment.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignore all other buttons
                        switch (which) {
                        case Dialog.BUTTON_NEGATIVE:
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            // Inside the listener, this is the listener itself, so the outer
                            // activity is named explicitly as the one making the request.
                            ActivityCompat.requestPermissions(Gallery208186_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                            break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        } else {
            // Permission has already been granted

            // Do something that requires WRITE_EXTERNAL_STORAGE permission
            int position = photoPager.getCurrentItem();
            setPhotoAsWallpaper(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
            // Toggles the shared flag first, so fragments built later by getItem also pick up the
            // new state.
            captionsVisible = !captionsVisible;
            int currentPhotoPosition = photoPager.getCurrentItem();
            refreshPhotoFragment(currentPhotoPosition, captionsVisible, true);
            // The current page switches at once above, and every other live fragment on its next
            // frame. Entries whose weak reference was cleared come back null and
            // are skipped.
            for (int position = 0; position < pagerAdapter.getCount(); position++) {
                PhotoViewerFragment fragment = null;
                WeakReference<Fragment> fragmentRef = pagerAdapter.photoFragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragment = (PhotoViewerFragment) fragmentRef.get();
                }
                if (position != currentPhotoPosition && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            break;
        case R.id.set_as_wallpaper:
            checkStoragePermission();
            break;
        case R.id.share:
            // Uses the options item routed by the R.id.share id given in onCreateOptionsMenu.
            startActivity(buildShareIntent(photoPager.getCurrentItem()));
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Make sure it's our original WRITE_EXTERNAL_STORAGE request
        switch (requestCode) {
        case 2:
            // An empty result array means the request was cancelled, and then nothing happens.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setPhotoAsWallpaper(photoPager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics(){ return "Photo"; }
    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery208186_activity_title); }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array rather than being fixed in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to showing captions when the key is missing.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass saves its state first, and then the caption flag is added under
        // "CaptionState", the key read back in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery208186_activity_title);

        // A fresh start follows captionsAvailable, while a recreated activity takes the saved
        // value, defaulting to true.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels for the screen density; at density 2.0
        // this gives a 32 px margin.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (applyIntentIndex) {
            Bundle bundle = this.getIntent().getExtras();
            int position = (bundle != null) ? bundle.getInt("index_position", -1) : -1;
            if (position != -1) {
                // Passing false jumps to the page without a scrolling animation.
                photoPager.setCurrentItem(position, false);
            }
        }

        // The same ad slot is loaded again by onDelayedAdLoad.
        AdLoader.loadAd(this,(LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        int detailOverridesId = super.getDetailOverridesResId();
        if (detailOverridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesId;
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //-- refresh the captions state
        refreshPhotoFragment(position, captionsVisible, false);
        // The page at position and the one after it are refreshed, and refreshPhotoFragment ignores
        // positions outside the adapter. On the last page, position+1 is therefore a no-op.
        refreshPhotoFragment(position+1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the pager's currentPageView field before the newly selected page gets its caption
        // state.
        photoPager.currentPageView = null;
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,(LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * instantiateItem hands back the fragment the adapter already holds for that position, or
     * builds one, and also records it in the weak-reference map. Positions below 0 or at or past
     * the count are ignored; with 5 photos, -1 and 5 both do nothing.
     */
    private void refreshPhotoFragment(int position, boolean visible, boolean immediate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, immediate);
            }
        }
    }

    private String getPhotoPath(int position) {
        // Position 0 with file "a.jpg" gives the gallery folder plus "/a.jpg"; an out-of-range
        // position or a blank array entry gives "", which callers treat as "no photo".
        String[] photoFiles = getResources().getStringArray(R.array.Gallery208186_photo_files);
        if ((position >= 0) && (position < photoFiles.length) && !"".equals(photoFiles[position])) {
            return "Gallery208186/gallery_999032_794668_208186/" + photoFiles[position];
        }
        else {
            return "";
        }
    }

    /**
     * On Gingerbread and later, or when the helper prefers a chooser, the asset is exported to the
     * pictures folder and offered to other apps through a chooser. On older releases it is written
     * directly with WallpaperManager.
     */
    private void setPhotoAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {
                        // The export copies the asset to shared storage; null means the copy
                        // failed, so the user gets a failure toast and nothing else runs.
                        Uri photoUri = exportPhotoToGallery(position, wallpaperEnabled);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File photoFile = new File(photoUri.getPath());
                        String photoFileName = photoFile.getAbsolutePath();
                        // Looks up an existing media store row by the file path in the DATA
                        // column. A match such as id 42 gives EXTERNAL_CONTENT_URI followed by
                        // "/42"; without a match, a new row is inserted if the file exists on
                        // disk.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{photoFileName}, null);
                        Uri uri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoFileName);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The receiving app gets read and write access to the content URI
                            // through these grant flags.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Needed for the chooser to be launched as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                //-- now we kick off the wallpaper chooser
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to take the chooser, the helper's fallback is
                                // used if it has one, and otherwise the asset is written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.startFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before writing, so the WALLPAPER_CHANGED
                                                // broadcast caused by this write is recognised and
                                                // produces the success toast.
                                                wallpaperPending = true;

                                                InputStream input = getResources().getAssets().open(assetPath);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                try {
                                                    wpm.setStream(input);
                                                } finally {
                                                    input.close();
                                                }

                                                getActivityTitleForAnalytics();
                                                return;
                                            } catch (IOException io) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older releases with no chooser preference write the asset straight to the
                // wallpaper.
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // As in the chooser fallback, the flag must be set before setStream,
                        // because the broadcast can arrive once the write is done.
                        wallpaperPending = true;

                        InputStream input = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(input);
                        } finally {
                            input.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException io) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND of the photo as a JPEG stream, or null when
     * sharing is off or the position has no photo. The context-menu path checks for null before
     * starting it.
     */
    private Intent buildShareIntent(int position) {
        Intent result = null;
        //-- kick off the share intent
        if (shareEnabled) {
            Intent share = null;
            if (shareEnabled) {
                share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/jpeg");

                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    //-- attach the content uri for the desired photo asset
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + assetPath));
                }
                else {
                    share = null;
                }
            }

            if (share != null) {
                String title = getString(R.string.share_using);
                result = Intent.createChooser(share, title);
            }
        }
        return result;
    }

    private static String uniqueFileUri(String path, String name, String suffix){
        String file = name + suffix;
        File f = new File(path, file);
        int i = 0;
        while (f.exists()) {
            i++;
            file = name + i + suffix;
            f = new File(path, file);
        }

        return "file://" + path + File.separator + file;
    }

    /**
     * Copies the photo asset into a public pictures subfolder and returns a file URI for the copy,
     * or null if there is no photo or the copy fails. For wallpaper use the file is named
     * "wallpaper" plus the asset's extension, for example "wallpaper.png" for a PNG asset. Each
     * call makes a new numbered file rather than overwriting an earlier one.
     */
    private Uri exportPhotoToGallery(int position, boolean forWallpaper) {
        Uri result = null;

        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            final Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                final String name = uri.getLastPathSegment();
                // The suffix keeps the dot, for example ".png".
                String suffix = name.substring(name.lastIndexOf("."));
                String title;

                if (forWallpaper) {
                    title = "wallpaper";
                    suffix = name == null || "".equals(name) ? ".jpg" : name.substring(name.lastIndexOf("."));
                } else {
                    title = name;
                    if (name == null || "".equals(name)) {
                        title = "image";
                        suffix = ".jpg";
                    }
                }

                File destFolder = null;

                // Froyo and later ask the platform for the public pictures directory; older
                // releases build the same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                } else {
                    destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Life Hacks - Offline");
                }

                if (!destFolder.exists()) {
                    // Creates the folder and any missing parent folders.
                    destFolder.mkdirs();
                }
                String path = destFolder.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, title, suffix);
                }

                File destination = null;
                if (path != null) {
                    // The URI is cleared again if the copy below fails.
                    result  = Uri.parse(path);
                    if (result != null){
                        destination = new File(result.getPath());
                    }
                }

                if (destination != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor assetFd = assets.openFd(assetPath);
                        copyAssetToFile(assetFd, destination);

                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(result);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        // A failed copy removes the partly written file, and the null result makes
                        // the caller show the failure toast.
                        e.printStackTrace();
                        destination.delete();
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Streams the asset into the file in 8 KB chunks; a 20000-byte asset is read as 8192, 8192 and
     * 3616 bytes, then -1 ends the loop. Errors are logged and rethrown, and both streams are
     * closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];

            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));

            for (int count = 0; (count = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) { is.close(); }
                // Closing the buffered output stream also flushes its last buffered bytes to the
                // file.
                if (os != null) { os.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Kept in a final field so the same instance that is registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery208186_Content.WallpaperSetReceiver();

    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes not started by a direct write here are ignored, and the flag is
            // cleared so the toast appears once per write.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds a viewer fragment per photo and tracks the live ones so the activity can reach them
     * outside the pager's callbacks.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to a weak reference to its fragment, so a page the pager has
         * dropped can still be garbage collected. Keys are never removed; a destroyed page keeps a
         * cleared reference, whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> photoFragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment result = null;

            Resources res = getResources();
            if (res != null) {
                // The three arrays are read at the same index, so titles and captions must have at
                // least as many entries as the files array, which alone sets the count.
                String[] photoFiles = res.getStringArray(R.array.Gallery208186_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery208186_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery208186_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Each fragment starts with the activity's current caption flag and the shared
                    // image cache.
                    result = PhotoViewerFragment.newInstance("Gallery208186/gallery_999032_794668_208186/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            // The page count is the number of entries in the photo files array.
            return getResources().getStringArray(R.array.Gallery208186_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or creates a
            // new one; any older reference is cleared and replaced by one to this fragment.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> weakRef = photoFragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                photoFragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but leaves the map entry, so later lookups see null and skip
            // the page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = photoFragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }
    }
}
