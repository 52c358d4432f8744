/*
 * Shows a gallery of bundled photo assets in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Photo file names, titles and captions come from
 * parallel string-array resources indexed by pager position, and getPhotoPath and the adapter both
 * build asset paths from the same file array. Setting a wallpaper first passes a storage
 * permission check, then copies the asset to public pictures storage, resolves a media store URI
 * for the copy and offers an attach-data chooser, with direct WallpaperManager writes as
 * fallbacks. A broadcast receiver, registered in onCreate and unregistered in onDestroy, toasts
 * success only when the wallpaperPending flag was raised by a direct write. Caption visibility
 * lives in one field that is saved across recreation and pushed to live page fragments.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity that listens for changes to wallpaper and shows a toast notification when wallpaper
 * is set successfully from the photos activity, and gives option for sharing pictures
 */
public class Gallery208269_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Both the adapter and the pager are created in onCreate, and the menu, page and permission
     * callbacks use them without null checks, so they rely on onCreate having run first.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Whether the pager is moved to the index_position extra passed in to the activity.
     */
    private boolean shouldRestorePosition = true;
    // Capability flags
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Fixed at true here; it gates the share options item, the share context item and
     * createShareIntent.
     */
    private boolean canShare = true;
    /**
     * Sets both the starting caption state and whether the captions menu item is kept. It is
     * declared before captionsVisible, which copies it during field initialisation, so the order
     * of these declarations matters.
     */
    private boolean captionsAvailable = true;
    // Handler for wallpaper change event receiver
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    // Determines if a wallpaper change is pending
    private boolean wallpaperPending = false;
    // Helper instance for navigation
    private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();

    /**
     * Starts equal to captionsAvailable, then onCreate and onRestoreInstanceState overwrite it
     * from the saved CaptionState key, which defaults to true when it is missing.
     */
    private boolean captionsVisible = captionsAvailable;

    /**
     * Obtained in onCreate and handed to every page fragment that getItem builds.
     */
    private ImageCache imageCache = null;


    /**
     * Export the photo asset to the shared storage directory.
     *
     * @param position        Position in the gallery of the photo
     * @param rootAsWallpaper Use "wallpaper" as the root of the destination filename
     * @return Returns the file URI of the saved image file, or null if it could not be saved
     */
    private Uri exportImage(int position, boolean rootAsWallpaper) {
        // An empty path means the position is out of range or its array entry is blank. In that
        // case nothing is exported and null is returned.
        String filePath = getPhotoPath(position);
        Uri fileUri = null;
        File dstFile = null;
        String dstFilePath = null;
        if (filePath != "") {

            Uri uri = Uri.parse(filePath);
            if (uri != null) {

                String dstRootFileName = "";
                String dstExt = ".jpg";

                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, so for photo12.png this gives .png.
                String ext = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper exports take the root name wallpaper plus the source extension, so
                // photo12.png is saved as wallpaper.png, and as wallpaper1.png if that name is
                // already taken.
                if (rootAsWallpaper) {
                    // Set the root dst filename to wallpaper if flag is set
                    dstRootFileName = "wallpaper";
                    if (fileName != null &&!"".equals(fileName)) {
                        dstExt = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    dstRootFileName = "image";
                    if (fileName != null && !"".equals(fileName)) {
                        dstRootFileName = fileName;
                        dstExt = ext;
                    }
                }

                File photoDirectory = null;
                // FROYO is API 8. From there on the public Pictures directory is requested from
                // the system, while older systems build the same Pictures path under the storage
                // root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDirectory = new File(Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                } else {
                    photoDirectory = new File(Environment.getExternalStorageDirectory() + File
                            .separator + "Pictures" + File.separator + "Life Hacks - Offline");
                }

                if (!photoDirectory.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be made, the copy
                    // below throws an IOException, which is logged and returns no URI.
                    photoDirectory.mkdirs();
                }
                String photoDirectoryPath = photoDirectory.getAbsolutePath();
                if (photoDirectoryPath != null) {
                    dstFilePath = buildUniqueFileUrl(photoDirectoryPath, dstRootFileName, dstExt);
                }

                if (dstFilePath != null) {
                    fileUri = Uri.parse(dstFilePath);
                    if (fileUri != null) {
                        dstFile = new File(fileUri.getPath());
                    }
                }

                if (dstFile != null) {
                    try {
                        // fileUri is already set at this point, and is cleared if the copy throws.
                        copyStream(getResources().getAssets().openFd(filePath), dstFile);
                        // notify about new file via an intent
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written copy is removed so that later exports do not treat
                        // its name as taken and move on to a numbered name.
                        dstFile.delete();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Return a unique filename as a URL with the given parent directory and filename root and
     * extension
     *
     * @param directory      Parent directory
     * @param filenameRoot   Filename prefix for the unique filename
     * @param filenameSuffix File extension
     * @return unique filename
     */
    private static String buildUniqueFileUrl(String directory, String filenameRoot,
                                             String filenameSuffix) {
        // Tries root plus suffix first, then puts a counter from 1 upward between them until no
        // file with that name exists. For example, with wallpaper.jpg and wallpaper1.jpg present,
        // n reaches 2 and wallpaper2.jpg is chosen.
        String slash = File.separator;
        String fullFilename = filenameRoot + filenameSuffix;
        int n = 0;
        File file = new File(directory, fullFilename);
        while (file.exists()) {
            n++;
            fullFilename = filenameRoot + n + filenameSuffix;
            file = new File(directory, fullFilename);

        }
        return "file://" + directory + slash + fullFilename;
    }

    private void setWallpaperChecked() {
        // The stored code is reused by the rationale dialog's request, and
        // onRequestPermissionsResult matches the same value to go on to applyWallpaper.
        permissionRequestCode = PERMISSION_REQUEST_CODE_WALLPAPER;
        // Check if the app has write permissions to SD card
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // show an explanation to the user
                // after the user sees the explanation, try again to request the permission
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new
                        DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery208269_Content.this,
                                                new String[]{Manifest.permission
                                                        .WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                // request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE_WALLPAPER);
                // The callback method gets the result of the request.
            }
        } else {
            // try to set the image as wallpaper here
            applyWallpaper(pager.getCurrentItem());

        }
    }

    /**
     * Updates a page fragment with captions visible or not
     *
     * @param index       view index to update
     * @param captionState Flag specifying caption visibility state
     */
    private void updatePageFragment(int index, boolean captionState, boolean immediate) {
        // Indexes outside the adapter's range are ignored, which lets onPageScrolled pass position
        // + 1 while on the last page. instantiateItem returns the fragment the adapter already
        // holds for that index or creates one, and the call also refreshes the adapter's weak
        // reference.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem
                    (pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionState, immediate);
            }
        }
    }

    /**
     * Copies the file referred to by the AssetFileDescriptor to the
     * destination File object. Overwrites the destination file contents
     * if it already exists.
     *
     * @param src  AssetFileDescriptor object referring to a file
     * @param dest File object specifying destination of new file copy
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyStream(AssetFileDescriptor src, final File dest) throws IOException {
        // Reads the asset through an 8 KB buffer until read returns -1, and writes only the len
        // bytes read each pass, so the last partial chunk is copied exactly.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here whether or not the copy succeeded. An IOException
            // thrown while closing replaces any exception already in flight from the try block.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    private Intent createShareIntent(int position) {

        // Builds a single-image ACTION_SEND whose EXTRA_STREAM is a content URI made of this app's
        // FileAssetProvider authority followed by the asset path from getPhotoPath. It returns
        // null when sharing is off or the position has no photo; otherwise the send intent is
        // wrapped in a chooser titled with the share_using string.
        Intent shareIntent = null;
        // Only supports sharing of one image per activity page
        if (canShare) {

            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String fileName = getPhotoPath(position);
                if (fileName != "") {
                    String shareUriString = "content://com.SelriDex.Offline.provider" +
                            ".FileAssetProvider/" +
                            fileName;
                    Uri uri = Uri.parse(shareUriString);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                } else {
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
     * Maps a pager position to the asset path of its photo by putting the gallery asset folder in
     * front of the name from photo_files. For example, position 0 with entry a.jpg gives
     * Gallery208269/gallery_999032_794668_208269/a.jpg. Negative or too-large positions and blank
     * entries give the empty string, which callers treat as no photo.
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery208269_photo_files);
        String photoPath = "";
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            photoPath = "Gallery208269/gallery_999032_794668_208269/" + photoFiles[position];
        }
        return photoPath;
    }

    /**
     * Applies image at the given position in the gallery as a wallpaper
     *
     * @param position Current position in gallery to apply image as wallpaper
     */
    private void applyWallpaper(int position) {

        if (canSetWallpaper) {
            // GINGERBREAD is API 9. On those systems, or when the helper prefers a chooser, the
            // image is exported to shared storage and offered through an attach-data chooser;
            // otherwise the asset stream is written straight to WallpaperManager in the else
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {

                if (canSetWallpaper) {

                    String filename = getPhotoPath(position);
                    if (filename != "") {
                        // canSetWallpaper is true inside this branch, so the export always uses
                        // the wallpaper file name root.
                        Uri uri = exportImage(position, canSetWallpaper);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        File fileToSet = new File(uri.getPath());
                        Uri setWallpaperUri = null;
                        String filePath = fileToSet.getAbsolutePath();

                        // Looks for a media store row whose DATA column equals the exported file's
                        // absolute path, so that the chooser can be given a content URI instead of
                        // a file path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media
                                        .EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images
                                        .Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns
                                    ._ID));
                            setWallpaperUri = Uri.withAppendedPath
                                    (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(id));
                        } else if (fileToSet.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            setWallpaperUri = getContentResolver().insert(MediaStore.Images.Media
                                    .EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (setWallpaperUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                            intent.setDataAndType(setWallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let whichever app the user picks open the
                            // media store URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            // If no activity can handle the chooser, the helper's fallback is
                            // tried. Without a fallback, the original asset is written to
                            // WallpaperManager directly.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.startFallback(this);
                                } else {
                                    try {
                                        if (filename != "") {
                                            try {
                                                // The flag is raised before the write so that the
                                                // wallpaper-changed broadcast triggers the success
                                                // toast. A failed write lowers it again and shows
                                                // the failure toast instead.
                                                wallpaperPending = true;
                                                InputStream imageStream = getResources().getAssets()
                                                        .open(filename);
                                                try {
                                                    WallpaperManager.getInstance(this)
                                                            .setStream(imageStream);
                                                } finally {
                                                    // Closing sits in finally, so the asset stream is
                                                    // released even when setStream throws.
                                                    imageStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string
                                                        .failed_to_set_wallpaper, Toast
                                                        .LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ne) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Path for systems below API 9 when the chooser is not preferred: the asset goes
                // straight to WallpaperManager, with the same pending flag and failure toast as
                // the fallback above.
                String filename = getPhotoPath(position);
                if (filename != "") {
                    try {
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(filename);
                        try {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }


    @Override
    protected String getActivityTypeForAnalytics() {
        // Type label given to the base activity for analytics.
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208269_activity_title);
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
    protected void onRestoreInstanceState(Bundle state) {
        // Reads the same CaptionState key that onSaveInstanceState writes, defaulting to visible.
        // onCreate also reads it from its bundle, so on recreation both set the same value.
        if (state != null) {
            captionsVisible = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the caption toggle under the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that must contain the pager and contentAdLayout views looked up by
        // id in onCreate.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, the page being left and the page coming in can both be on screen, so
        // both receive the current caption state with immediate set to false.
        updatePageFragment(position, captionsVisible, false);
        updatePageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's currentPageView before the newly selected page gets the caption
        // state.
        pager.currentPageView = null;
        updatePageFragment(position, captionsVisible, false);
    }

    /**
     * Gallery adapter that generates gallery items on the fly based on the photo files in a string
     * resource.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page positions to weak references to the fragments this adapter has handed out, so
         * the captions toggle can reach live pages without keeping them from being collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Builds the page from the three parallel arrays at the same index. The titles and
            // captions arrays must therefore have at least as many entries as photo_files, which
            // sets getCount; a shorter array makes the lookup throw
            // ArrayIndexOutOfBoundsException.
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array
                        .Gallery208269_photo_files);
                String[] photoTitles = resources.getStringArray(R.array
                        .Gallery208269_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array
                        .Gallery208269_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery208269/gallery_999032_794668_208269" +
                                    "/" + photoFiles[index], photoTitles[index],
                            photoCaptions[index], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Release the cached fragment reference
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                // The map entry stays in place and only its referent is cleared, so a later lookup
                // returns a reference whose get yields null.
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            // The page count follows photo_files alone and is read from resources again on each
            // call.
            int photoCount = resources.getStringArray(R.array.Gallery208269_photo_files).length;
            return photoCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragmentObj = super.instantiateItem(container, position);
            if (fragmentObj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentObj;

                // Any older reference for this position is cleared before a fresh one replaces it,
                // so the map holds at most one reference per position.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRef = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, fragmentRef);

            }
            return fragmentObj;
        }

    }


    /**
     * Force overriding of DetailOverrides style for specific configurations of Gallery screens
     * with background images.
     *
     * @return resource ID of detail overrides style
     */
    @Override
    protected int getDetailOverridesResId() {
        // Starts from the base activity's choice and switches only the two unpinned variants;
        // every other style passes through unchanged.
        int themeOverrideResId = super.getDetailOverridesResId();

        // Remap the unpinned detail overrides styles to their pinned variants
        if (themeOverrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeOverrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeOverrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeOverrideResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeOverrideResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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

        // unregister wallpaper change handler
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the material theme name.
        boolean parentIsReachable = navigationHelper.isReachable(this,
                            "material");
        return parentIsReachable;
    }

    // Override to provide resource array of parent class names here
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes array resource.
        String[] classesArray = getResources().getStringArray(R.array
                .activity_000_classes);
        return classesArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery208269_activity_title);
        // Restore caption visibility from the saved state
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }
            // The cache must exist before the pager gets its adapter, because getItem passes it to
            // each new page.
            imageCache = ImageCache.getInstance(this);


        // register a broadcast receiver for wallpaper change event
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered from here until onDestroy, so a wallpaper write finishing
        // while the activity is stopped still reaches it.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Initialise the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // Initialise the view pager
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Set the margin between pages - this value is a margin size of 16dp
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // applyDimension scales by display density; for example, 16dp becomes 32 pixels at density
        // 2.0, and the int cast drops any fraction.
        pager.setPageMargin(margin);

        // The adapter has to be attached before setCurrentItem below, or there would be no page to
        // move to.
        pager.setAdapter(pagerAdapter);
        // The activity itself listens for page changes so that caption state follows the visible
        // pages.
        pager.setOnPageChangeListener(this);

        if (shouldRestorePosition) {
            // Get current position index from intent extras if any are available
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = getIntent().getExtras().getInt("index_position", -1);
            }
            // If index is valid, set the pager to that index
            if (index != -1) {
                // index_position selects the starting photo. A missing extra or -1 leaves the
                // pager on the first page, and false jumps to the target without a scrolling
                // animation.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdBanner = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same call
        // later.
        AdLoader.loadAd(this, contentAdBanner, AdConfig.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdBanner = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdBanner, AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Items for features that are off on this screen are removed from the inflated menu, so
        // onOptionsItemSelected never sees them.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code under the id that onOptionsItemSelected matches, always
        // shown as an action with a share icon.
        if (canShare) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string
                    .options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reacts to the system wallpaper-changed broadcast but shows a toast only when this activity
     * raised wallpaperPending for a direct write. It then lowers the flag, so later changes made
     * elsewhere stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // Wallpaper requests go through the permission check rather than straight to
                // applyWallpaper.
                setWallpaperChecked();
                return true;
            case R.id.captions:
                int index;
                // The current page is updated at once. The loop below updates the other cached
                // pages on their next frame and skips the current index, which was already done.
                captionsVisible = !captionsVisible;
                index = pager.getCurrentItem();
                updatePageFragment(index, captionsVisible, true);
                // Update the other fragments that are still cached by the adapter
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    // Only positions whose weak reference still holds a fragment are touched.
                    // Pages already collected pick up captionsVisible when getItem builds them
                    // again.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != index && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
            menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            // Both context items use item id 0, so onContextItemSelected tells them apart by group
            // id.
            menu.add(PHOTO_GALLERY_SET_AS_WALLPAPER, PHOTO_GALLERY_SET_AS_ID, PHOTO_GALLERY_SET_AS_ID, R.string
                    .photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(PHOTO_GALLERY_SHARE_CONTEXT_MENU_GROUP_ID, PHOTO_GALLERY_SHARE_ID, PHOTO_GALLERY_SHARE_ID, R
                    .string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = pager.getCurrentItem();

        if (index != -1) {

            Intent intent = null;
            // Dispatch is by group id: 1 sets the wallpaper and 3 shares the current photo. Group
            // 2 is consumed with no action, and any other group goes to the superclass.
            switch (item.getGroupId()) {
                case PHOTO_GALLERY_SET_AS_WALLPAPER:
                    if (canSetWallpaper) {
                        setWallpaperChecked();
                    }
                    break;
                case 2:
                    break;
                case PHOTO_GALLERY_SHARE_CONTEXT_MENU_GROUP_ID:
                    if (canShare) {
                        intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);

    }

    /**
     * request code for permission requesting from the dangerous permission group
     */
    private static final int PERMISSION_REQUEST_CODE_WALLPAPER = 2;
    /**
     * Assigned only in setWallpaperChecked, always to PERMISSION_REQUEST_CODE_WALLPAPER, and
     * reused by the rationale dialog's request.
     */
    private int permissionRequestCode;

    // Context menu item id for sharing
    private static final int PHOTO_GALLERY_SHARE_ID = 0;

    // Context menu group id for sharing
    private static final int PHOTO_GALLERY_SHARE_CONTEXT_MENU_GROUP_ID = 3;

    // Context menu item id for setting as wallpaper
    private static final int PHOTO_GALLERY_SET_AS_ID = 0;

    // Context menu group id for setting as wallpaper
    private static final int PHOTO_GALLERY_SET_AS_WALLPAPER = 1;


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only the wallpaper request code is handled here; any other code goes to the superclass.
        // A grant resumes applyWallpaper for whatever page is current when the answer arrives.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_WALLPAPER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, try to set the image as wallpaper here
                    applyWallpaper(pager.getCurrentItem());

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
