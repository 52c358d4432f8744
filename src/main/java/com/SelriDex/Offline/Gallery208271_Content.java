/*
 * Shows one gallery's photos full screen in a swipeable pager and lets the user share the current
 * photo or set it as wallpaper, from the options menu or the long-press menu. Photo names, titles
 * and captions come from three string arrays indexed by the same position. Each page is a
 * PhotoViewerFragment built from the asset path under the gallery's asset folder and the shared
 * ImageCache. The caption toggle flips captionsVisible, which is saved across recreation and
 * pushed to every live page through weak references kept by the adapter. Setting a wallpaper
 * passes through the storage permission check, then either offers a copy registered with
 * MediaStore to other apps or writes the asset to WallpaperManager directly, where a
 * wallpaper-changed broadcast shows a success toast.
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
 * Class for photo flipper
 */

public class Gallery208271_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Built once in the static block and shared by all instances; it keeps no state and only
     * checks the parent intent of the screen passed to it.
     */
    private static final AndromoActivity.ThemeHelper navigationHelper;

    int pendingPosition;

    // Modify this to enable/disable remembering the position of the photo
    private boolean restorePosition = true;

    // Modify this to enable/disable the ability to set the image as wallpaper
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    // Modify this to enable/disable the ability to share the image
    private boolean shareEnabled = true;

    // Modify this to enable/disable the item's caption by default
    // and the ability to show/hide captions (the @+id/captions menu item)
    private boolean captionsEnabledByDefault = true;

    /**
     * Created in the constructor, registered in onCreate and unregistered in onDestroy, so one
     * receiver instance lives for the whole activity.
     */
    private final BroadcastReceiver wallpaperReceiver;

    /**
     * Set just before this screen writes a wallpaper itself and cleared on failure or on the first
     * wallpaper-changed broadcast, so each direct write shows at most one success toast.
     */
    private boolean awaitingWallpaperResult = false;

    /**
     * This initial value is replaced in onCreate by the saved state or the default, and
     * onRestoreInstanceState can replace it again.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * Set in onCreate before the adapter is attached, because getItem passes it to every new page.
     */
    private ImageCache imageCache = null;

    /**
     * Set to 2 by ensureStoragePermission before the dialog's listener reads it;
     * onRequestPermissionsResult matches the same value.
     */
    private int permissionRequestCode;

    private Uri saveImageToPictures(int position, boolean setAsWallpaper) {

        final String photoFilePath = getPhotoAssetPath(position);
        if (photoFilePath == "")
            return null;

        final Uri imageUri = Uri.parse(photoFilePath);
        if (imageUri == null)
            return null;

        String fileName = imageUri.getLastPathSegment();
        // The extension runs from the last dot to the end, so "a.b.jpg" gives ".jpg".
        String fileExtension = fileName
                .substring(fileName.lastIndexOf("."));

        // If not wallpaper, use uri's filename, else 'wallpaper' with the original extension.
        if (!setAsWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExtension = ".jpg";
            }
        }
        else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
            else {
                // The extension must be read from the asset name before fileName is overwritten;
                // in the reverse order lastIndexOf would search "wallpaper", find no dot and
                // substring(-1) would throw.
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        }

        File sdCard;
        // FROYO is API 8, which added getExternalStoragePublicDirectory; older releases build the
        // same Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            sdCard = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
        }
        else {
            sdCard = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
        }

        // Creates the folder and any missing parents on the first save.
        if (!sdCard.exists()){
            sdCard.mkdirs();
        }

        // Get full directory path of SD card.
        String sdcardPath = sdCard.getAbsolutePath();
        String uniqueFileName = null;

        // Get a unique filename to avoid overwriting files.
        if (sdcardPath != null) {
            uniqueFileName = uniqueFileUrl(sdcardPath, fileName, fileExtension);
        }

        //Unique path and filename of the path which will be saved in.
        Uri uniqueUri = null;
        // File to write the image to.
        File javaFile = null;

        if (uniqueFileName != null) {
            uniqueUri = Uri.parse(uniqueFileName);
            if (uniqueUri != null) {
                javaFile = new File(uniqueUri.getPath());
            }
        }

        if (javaFile != null) {
            try {
                // openFd works only on assets stored uncompressed in the package. Otherwise it
                // throws an IOException, which is caught below.
                AssetFileDescriptor afd = getResources().getAssets().openFd(photoFilePath);
                copyAssetToFile(afd, javaFile);
                // Inform impacted apps about the file creation.
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uniqueUri);
                // The scan matters here because setAsWallpaper next looks the copy up in
                // MediaStore by this same path.
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // The copy is missing or partial: remove it and return no URI.
                javaFile.delete();
                uniqueUri = null;
            }
        }

        // Null when no target name could be built or the copy failed.
        return uniqueUri;
    }

    private static String uniqueFileUrl(String sdcardPath, String fileName,
                                        String fileExtension) {
        // Given a path, filename, and file extension, appends a numeric
        // suffix to the filename until no file with that name exists.
        String uniqueName = fileName + fileExtension;
        File fileInfo = new File(sdcardPath, uniqueName);
        int increment = 0;

        while (fileInfo.exists()) {
            increment += 1;
            uniqueName = fileName + increment + fileExtension;
            fileInfo = new File(sdcardPath, uniqueName);
        }

        return "file://" + sdcardPath + File.separator + uniqueName;
    }

    /**
     * Gates wallpaper setting on the write-storage permission in three ways: already granted, it
     * sets the wallpaper at once; if the system wants a rationale, it shows a dialog whose OK asks
     * for the permission; otherwise it asks straight away. Answers arrive in
     * onRequestPermissionsResult with request code 2.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if ( ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                final String dialogText = getString(R.string.file_save_permission_request);
                // One listener serves both buttons. Only OK asks for the permission; Cancel closes
                // the dialog and no wallpaper is set.
                final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery208271_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                // Create dialog.
                final android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(dialogText)
                                .setPositiveButton(android.R.string.ok, positiveClickListener)
                                .setNegativeButton(android.R.string.cancel, positiveClickListener);
                builder.create().show();

            }
            else {
                // The literal 2 here equals permissionRequestCode, so both request paths reach the
                // same case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            // Uses the page shown now, so the wallpaper matches what the user is looking at when
            // the menu item is tapped.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Pushes the caption state to the page at position. Out-of-range positions, such as -1 or
     * getCount(), are ignored, which lets onPageScrolled pass position + 1 while on the last page.
     * instantiateItem returns the adapter's existing fragment for that position or creates one
     * through getItem.
     */
    private void refreshPageFragment(int position,
                                     boolean captionsVisible,
                                     boolean immediate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, immediate);
            }
        }
    }

    /**
     * Copy the assetFileDescriptor object into the targetFile
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor,
                                        final File targetFile) throws IOException {

        // The streams start as null, so the finally block closes only the ones that were actually
        // opened.
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8192-byte chunks. read returns -1 at the end of the asset, and a short
            // read writes only the count bytes it got.
            final byte buffer[] = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
            // Rethrown so that saveImageToPictures deletes the partial file and returns null.
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Runs on every wallpaper-changed broadcast while registered, but toasts only when this screen
     * has just written a wallpaper through WallpaperManager. The chooser path never sets the flag,
     * so a wallpaper applied by another app shows no toast here.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }

    /**
     * Pages are destroyed and recreated as the user swipes away. Weak references to the pages that
     * are currently live let the caption toggle reach them without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. An entry may hold a cleared reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the page from three parallel arrays. Titles and captions must have an entry at
         * every index below getCount(), which counts only the photo files, or the lookup throws.
         * The page receives the current captionsVisible and the shared imageCache.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery208271_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery208271_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery208271_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery208271/gallery_999032_794668_208271/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position],
                            captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        /**
         * Records a weak reference for each page the pager attaches, clearing any old one for that
         * position first. The cast assumes that getItem only produces PhotoViewerFragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> fragmentReference = fragmentReferences.get(position);
                if (fragmentReference != null) {
                    fragmentReference.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }

        /**
         * The map entry stays but its reference is cleared, so the caption loop in
         * onOptionsItemSelected skips destroyed pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentReference = fragmentReferences.get(position);
            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }

        /**
         * Reads the photo files array on every call; its length sets the page count and bounds
         * every position check in this class.
         */
        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery208271_photo_files).length;
        }
    }

    /**
     * Assigned in onCreate; every handler that reads it runs only after onCreate has finished.
     */
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    static {
        navigationHelper = new AndromoActivity.ThemeHelper();
    }

    /**
     * pendingPosition starts at -1, and the receiver is created here so that onCreate can register
     * it.
     */
    public Gallery208271_Content() {
        pendingPosition = -1;
        wallpaperReceiver = new WallpaperReceiver();
    }

    /**
     * Wraps the share intent in a system chooser titled by share_using. Returns null when sharing
     * is off or getShareIntent gives nothing.
     */
    private Intent createShareIntent(int position) {

        if (shareEnabled) {
            Intent shareIntent = getShareIntent(position);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
            return shareIntent;
        }

        return null;

    }

    /**
     * The stream extra is a content URI under the FileAssetProvider authority followed by the
     * asset path, for example
     * ".../FileAssetProvider/Gallery208271/gallery_999032_794668_208271/x.jpg". The type is set to
     * image/jpeg for every photo.
     */
    private Intent getShareIntent(int position) {

        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            final String photoFilePath = getPhotoAssetPath(position);
            if (photoFilePath != "") {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + photoFilePath));
            } else {
                intent = null;
            }
        }

        return intent;
    }

    private String getPhotoAssetPath(int position) {

        String path = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery208271_photo_files);

        // Returns "" for an out-of-range position or an empty array entry, and callers test for
        // "". For example, entry "x.jpg" gives "Gallery208271/gallery_999032_794668_208271/x.jpg",
        // relative to the assets root.
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                path = "Gallery208271/gallery_999032_794668_208271/" + photoFiles[position];
            }
        }

        return path;
    }

    /**
     * Picks one of two routes. Older devices write the asset to WallpaperManager directly. The
     * others copy the asset to external storage, obtain a MediaStore content URI for the copy and
     * offer it through an ACTION_ATTACH_DATA chooser, falling back when no app can take it.
     */
    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {

            // If older than Gingerbread and the chooser is not preferred, set wallpaper using WallpaperManager
            int currentapiVersion = Build.VERSION.SDK_INT;
            // GINGERBREAD is API 9. Below it, unless WallpaperHelper prefers the chooser, the
            // asset bytes go straight to WallpaperManager.
            if ((currentapiVersion < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
                if (wallpaperEnabled) {
                    // Get the path of the current image
                    final String photoFilePath = getPhotoAssetPath(position);
                    if (photoFilePath != "") {

                        // Set the wallpaper
                        InputStream inStream = null;
                        try {
                            // Set before the write so that the broadcast which setStream triggers
                            // shows the success toast; the catch clears it so a later change shows
                            // none.
                            awaitingWallpaperResult = true;
                            inStream = getResources().getAssets().open(photoFilePath);
                            try {
                                WallpaperManager.getInstance(this).setStream(inStream);
                            } finally {
                                // Closed in finally, so the asset stream is released even when
                                // setStream throws.
                                inStream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            awaitingWallpaperResult = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Else, use the ACTION_ATTACH_DATA intent on the full image URI.
            // The URI must be an explicit content:// URI pointing to an image.
            // If we can't find the file path using MediaStore, create a new entry with the file path
            else {
                if (wallpaperEnabled) {
                    // Get the path of the current image
                    final String photoFilePath = getPhotoAssetPath(position);

                    if (photoFilePath != "") {

                        // Save the image in the external storage
                        Uri fileUri = saveImageToPictures(position, wallpaperEnabled);
                        // wallpaperEnabled is true inside this branch, so the copy is always named
                        // "wallpaper" plus the asset's extension. A null URI means no copy exists,
                        // and the method stops after the failure toast.
                        if (fileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(fileUri.getPath());
                        String filePath = file.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        Uri uri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            // A row id of 42, for example, gives the Images content URI with "/42"
                            // appended.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // SetAs file
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grants let the app chosen from the chooser open the MediaStore
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            InputStream inStream = null;
                            try {
                                // Throws ActivityNotFoundException when no app can handle the
                                // chooser, and the fallbacks below then apply.
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException ex) {
                                // No app installed to handle the intent;
                                // try the old fashioned way!
                                if (WallpaperHelper.hasFallback()) {
                                    // When WallpaperHelper reports a fallback it takes over.
                                    // Otherwise the asset is written to WallpaperManager, exactly
                                    // as in the older-device branch.
                                    WallpaperHelper.startFallback(this);
                                }
                                else {
                                    try {
                                        final String photoFilePathTmp = getPhotoAssetPath(position);
                                        if (photoFilePathTmp != "") {
                                            try {
                                                awaitingWallpaperResult = true;
                                                inStream = getResources().getAssets().open(photoFilePathTmp);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inStream);
                                                } finally {
                                                    inStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                awaitingWallpaperResult = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        // no photo Uri, ignore menu item
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Clear the pager's page state and refresh the selected page
    @Override
    public final void onPageSelected(int position) {
        viewPager.currentPageView = null;
        refreshPageFragment(position, captionsVisible, false);
    }

    // Refresh the scrolled page and the one after it
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is not used. During a drag, both the page that is leaving and the one
        // that is entering get the current caption state.
        refreshPageFragment(position, captionsVisible, false);
        refreshPageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group ids match onCreateContextMenu: 1 is wallpaper through the permission check and 3
     * is share. Group 2 is consumed without any action, and other groups go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Context menu item clicked
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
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
        return super.onContextItemSelected(item);
    }

    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the pinned detail style and inflates photo_main through
        // setContentView(), so the pager and the ad layout can be found below.
        super.onCreate(savedInstanceState);

        // Set the toolbar title
        setToolbarTitle(R.string.Gallery208271_activity_title);

        if (savedInstanceState != null) {
            // A saved caption state wins over the default, and a missing key reads as true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Must be set before setAdapter, because getItem passes imageCache to each new page.
        imageCache = ImageCache.getInstance(this);

        // Register the wallpaper receiver
        final IntentFilter changedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so toasts can only appear while this
        // activity exists.
        registerReceiver(wallpaperReceiver, changedFilter);

        // Set up photo pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Set a 16 dip margin between pages
        final int photo_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // 16 dip is converted by screen density, for example 32 px at density 2.0.
        viewPager.setPageMargin(photo_margin);

        // Assign Adapter
        viewPager.setAdapter(pagerAdapter);

        // Use this class for OnPageChangeListener methods
        viewPager.setOnPageChangeListener(this);

        // Load the photo position passed in the intent
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                // -1 marks the absence of a start position, which leaves the pager on its first
                // page.
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(position, false);
            }
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The items are added only for enabled features, and their group ids 1 and 3 are what
        // onContextItemSelected reads back.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Do not change the window color on this detail activity
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // The base class returns DetailOverrides_UnpinnedNoImage, which maps here to
        // PinnedNoImage. Each unpinned variant becomes its pinned counterpart, and any other style
        // passes through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();

        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208271_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() {
        // True only when the first class in activity_000_classes resolves to an activity of this
        // app; the "material" argument does not change the answer.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // AndromoActivity's Up handler starts the first entry with CLEAR_TOP and then finishes
        // this screen.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated resource carries the captions and set_as_wallpaper items; they are removed
        // below when their feature is off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code rather than taken from the menu resource; its id R.id.share is what
            // onOptionsItemSelected matches.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        // The call after super.onDestroy balances the registration in onCreate, so the activity
        // does not leave a receiver registered behind it.
        super.onDestroy();

        // Un-register the wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // Goes through the same permission gate as the context menu's wallpaper item.
                ensureStoragePermission();
                return true;
            case R.id.share:
                int currentPosition = viewPager.getCurrentItem();
                startActivity(createShareIntent(currentPosition));
                return true;
            case R.id.captions:
                // The shared flag is flipped first, so pages created later by getItem also pick up
                // the new state.
                captionsVisible = !captionsVisible;
                final int currentItem = viewPager.getCurrentItem();

                // Only the visible page is refreshed with immediate set to true.
                refreshPageFragment(currentItem, captionsVisible, true);

                // Loop through any other currently instantiated views other than the current position
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment referenced = null;
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentReferences.get(i);
                    if (fragmentReference != null) {
                        referenced = fragmentReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) referenced;
                    // Skips the current page, which was already refreshed, and any position whose
                    // reference was never set or has since been cleared.
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            default:
                // Unmatched items, including Up, go to AndromoActivity.
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 2, the code ensureStoragePermission uses, is handled here; other codes go to
        // the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the page shown when the answer arrives, which may differ from the page
                    // shown when the permission was requested.
                    setAsWallpaper(viewPager.getCurrentItem());
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same CaptionState key that onCreate and onSaveInstanceState use, before super
        // restores the views.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current captions visible value
        if (outState != null) {
            // Saved under CaptionState so that a recreated activity keeps the caption choice the
            // user made.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // photo_main must contain a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both.
        setContentView(R.layout.photo_main);
    }

}
