/*
 * Shows a swipeable photo gallery whose pictures are asset files listed in a string-array
 * resource, with titles and captions taken from parallel arrays at the same index. onCreate
 * attaches a PhotoPagerAdapter, which builds one PhotoViewerFragment per asset path, to the
 * PhotoViewPager and jumps to the index passed in the launching intent. The shared captionsVisible
 * flag survives recreation through the saved state bundle and reaches live fragments through weak
 * references that the adapter keeps. The menus offer sharing through a content URI, or setting the
 * wallpaper after a storage-permission check, either by streaming the asset into WallpaperManager
 * or by copying it to the public pictures folder and opening an attach-data chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast while a direct
 * wallpaper write is pending.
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
import android.os.Bundle;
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

public class Gallery208139_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; here it is used only by
     * isParentReachable.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingPosition = -1;

    // Gallery-specific options
    // Show the photo at the index passed in the launching intent.
    private static final boolean COMPONENT_OPTION_RESTORE_INDEX = true;
    /**
     * Instance copy of the compile-time option, which onCreate checks before reading the index
     * extra.
     */
    private boolean restoreIndexEnabled = COMPONENT_OPTION_RESTORE_INDEX;
    // Allow setting a photo as the Android wallpaper.
    private static final boolean COMPONENT_OPTION_SHOW_WALLPAPER = true;
    /**
     * Also false on devices that DeviceCapabilities reports as lacking wallpaper support; it gates
     * both menus and setAsWallpaper.
     */
    private boolean wallpaperEnabled = COMPONENT_OPTION_SHOW_WALLPAPER && !DeviceCapabilities.isWallpaperUnsupported();
    // Allow sharing a photo.
    private static final boolean COMPONENT_OPTION_SHOW_SHARE = true;
    private boolean shareEnabled = COMPONENT_OPTION_SHOW_SHARE;
    // Enable button for toggling the visibility of photo captions.
    private static final boolean COMPONENT_OPTION_SHOW_CAPTIONS = true;
    private boolean captionsEnabled = COMPONENT_OPTION_SHOW_CAPTIONS;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver. Only while it is true does a wallpaper-changed broadcast show the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsEnabled; onCreate and onRestoreInstanceState overwrite it from the
     * "CaptionState" key when a saved bundle exists.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * the same cache.
     */
    private ImageCache imageCache = null;
    /**
     * Always set to 2 by ensureStoragePermission, while onRequestPermissionsResult matches the
     * literal 2; the two values have to change together.
     */
    private int storagePermissionRequestCode;

    @Override protected boolean isDetailActivity()
    {
        return true;
    }

    @Override protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Delegates the up-navigation decision to the theme helper for the "material" theme name.
     */
    @Override protected boolean isParentReachable()
    {
        return themeHelper.isReachable(this, "material");
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts, so UnpinnedNoImage
     * becomes PinnedNoImage; any other style from the base class passes through unchanged.
     */
    @Override protected int getDetailOverridesResId()
    {
        int overridesResId = super.getDetailOverridesResId();
        switch(overridesResId)
        {
        case R.style.DetailOverrides_UnpinnedNoImage:
            return R.style.DetailOverrides_PinnedNoImage;
        case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        default:
            return overridesResId;
        }
    }

    @Override protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery208139_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to true when the key is absent, the same default that onCreate uses, so
            // both read paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the storage request made before setting a wallpaper. Only a granted first
        // result sets the wallpaper for the page now shown; a denial or an empty result array does
        // nothing and shows no message.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(viewPager.getCurrentItem());
            }
        } else {
            // Any other request code belongs to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written after super so the caption flag sits beside the base class state under its
            // own key.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override public String[] getParentClassNamesArray() {
        // Supplies the base activity with the class names held in a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    // Receives a broadcast announcing that a wallpaper has been set successfully.
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * As a non-static inner class it reads and resets the activity's wallpaperPending. The
         * flag is cleared on every broadcast, so a later wallpaper change made elsewhere shows no
         * toast.
         */
        @Override
        public final void onReceive(Context context, Intent data) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
            wallpaperPending = false;
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream extra is a content URI for the
     * asset, then wraps it in a chooser titled with share_using. When getPhotoPath gives no path,
     * the send intent is dropped and null is returned.
     */
    private Intent createShareIntent(int position) {
        Intent imageIntent = null;
        if (shareEnabled
            && shareEnabled)
        {
            imageIntent = new Intent(android.content.Intent.ACTION_SEND);
            imageIntent.setType("image/jpeg");
            String filePath = getPhotoPath(position);
            if (filePath != "") {
                String path = "content://com.SelriDex.Offline.provider.FileAssetProvider";
                // The asset path is appended after the provider authority, so a file "a.jpg"
                // becomes authority + "/Gallery208139/.../a.jpg" and the provider resolves it
                // inside the assets.
                String fileUri = path + "/" + filePath;
                Uri screenshotUri = Uri.parse(fileUri);
                imageIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
            } else {
                imageIntent = null;
            }
        }

        if (imageIntent != null) {
            return Intent.createChooser(imageIntent, getString(R.string.share_using));
        }
        return null;
    }

    // Given a gallery image index, return the relative file path to the corresponding image asset.
    // The caller is responsible for resolving the path using resources.getAssets().
    private String getPhotoPath(int position) {
        // The array is read again on every call, so the bounds check always uses the current
        // resource length.
        String []photoFiles = getResources().getStringArray(R.array.Gallery208139_photo_files);

        // A negative index, an index past the end or an empty entry yields ""; with three entries,
        // position 3 returns "".
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            String path = "Gallery208139/gallery_999032_794668_208139/";
            return path + photoFiles[position];
        }
        return "";
    }

    /**
     * Takes one of two routes. Before Gingerbread, unless the helper prefers a chooser, the asset
     * is streamed straight into WallpaperManager. Otherwise the asset is copied to the pictures
     * folder, located or registered in MediaStore, and offered through an attach-data chooser.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    try {
                        // Set before the write so the wallpaper-changed broadcast that follows it
                        // produces the success toast.
                        wallpaperPending = true;
                        InputStream s = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(s);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            s.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Ends the legacy route whatever happened above, so it never falls through into
                // the chooser route.
                return;
            }

            if (wallpaperEnabled) {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    // The wallpaper label makes the copy's prefix "wallpaper"; a null URI means
                    // the copy failed.
                    Uri imageUri = copyImageToGallery(position, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The file URI's path gives the absolute path that is matched against the
                    // MediaStore DATA column.
                    final File wallpaperFile = new File(imageUri.getPath());
                    final String filesWallpaperPath = wallpaperFile.getAbsolutePath();
                    String[] projection = { android.provider.MediaStore.Images.Media._ID };
                    Cursor cursor = getContentResolver().query(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        android.provider.MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filesWallpaperPath },
                        null);

                    Uri mediaUri;
                    // A matching row's _ID is appended to the images URI, so id 42 gives
                    // .../images/media/42. With no row but an existing file, a new row is inserted
                    // and its URI used. Otherwise mediaUri stays null and no chooser is shown.
                    if (cursor != null && cursor.moveToFirst()) {
                      int columnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID);
                      int id = cursor.getInt(columnIndex);
                      mediaUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                      final ContentValues values = new ContentValues();
                      values.put(android.provider.MediaStore.Images.Media.DATA, filesWallpaperPath);
                      mediaUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                      mediaUri = null;
                    }
                    // Closed after whichever branch ran, since the cursor is only read inside the
                    // first branch.
                    if (cursor != null) {
                      cursor.close();
                    }

                    Intent intent;
                    if (mediaUri != null) {
                      // ACTION_ATTACH_DATA with an image type lets the user choose an app that
                      // sets the image, and the grant flags let that app open the MediaStore URI.
                      intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
                      intent.setDataAndType(mediaUri, "image/*");
                      intent.putExtra("mimeType", "image/*");
                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                      Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                      // NEW_TASK starts the chooser in its own task.
                      chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                      getActivityTitleForAnalytics();
                      try {
                        startActivity(chooserIntent);
                      } catch (ActivityNotFoundException anfe) {
                        // Runs when no activity can handle the chooser: the helper's fallback is
                        // used when it has one, otherwise the asset is written directly as in the
                        // legacy route.
                        if (WallpaperHelper.hasFallback()) {
                          WallpaperHelper.startFallback(this);
                        } else {
                            try {
                                if (filePath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream s = getResources().getAssets().open(filePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(s);
                                        } finally {
                                            s.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {}
                        }
                      }
                    }
                }
            }
        }
    }

    // Given a gallery image index, copy the image asset to the public pictures folder and return the URI of the copy.
    private Uri copyImageToGallery(int position, boolean useWallpaperLabel) {
        // Load the underlying image resource as an input stream.
        String filePath = getPhotoPath(position);

        // An asset path of "" means the index had no file, so nothing is copied.
        if (filePath == "") {
            return null;
        }

        // The asset path is parsed only to take its last segment, so "Gallery208139/.../beach.png"
        // gives "beach.png".
        Uri pictureUri = Uri.parse(filePath);
        if (pictureUri == null) {
            return null;
        }

        // Prepare the output title and extension.
        String uriLastPathSegment = pictureUri.getLastPathSegment();
        // Keeps everything from the last dot, so "beach.png" gives ".png".
        String imageExtension = uriLastPathSegment.substring(uriLastPathSegment.lastIndexOf("."));
        String imagePrefix = uriLastPathSegment;

        // Wallpaper copies always use the prefix "wallpaper" with the original extension, for
        // example wallpaper.png, then wallpaper1.png; without the label the prefix stays the
        // asset's file name.
        if (useWallpaperLabel) {
            if (uriLastPathSegment != null && !"".equals(uriLastPathSegment)) {
                imageExtension = uriLastPathSegment.substring(uriLastPathSegment.lastIndexOf("."));
            } else {
                imageExtension = ".jpg";
            }
            imagePrefix = "wallpaper";
        } else if (uriLastPathSegment == null || "".equals(uriLastPathSegment)) {
            imageExtension = ".jpg";
            imagePrefix = "image";
        }

        // Construct the output file and URI.
        File file = null;
        Uri newFileUri = null;

        File directory;
        // From Froyo on, the public Pictures directory comes from the platform API; older builds
        // join the external storage root and "Pictures" by hand. Both add the same app subfolder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            directory = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
        } else {
            directory = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
        }

        if (!directory.exists()) {
            // The mkdirs result is not checked. If the folder cannot be made, the copy below
            // throws and no URI is returned.
            directory.mkdirs();
        }

        String dir = directory.getAbsolutePath();

        String newFileUriString = null;
        if (dir != null) {
            // The unique name keeps an existing copy from being overwritten.
            newFileUriString = buildUniqueFileUri(dir, imagePrefix, imageExtension);
        }

        if (newFileUriString != null) {
            newFileUri = Uri.parse(newFileUriString);
            if (newFileUri != null) {
                // The file is rebuilt from the URI's path so the copy and the returned URI name
                // the same location.
                file = new File(newFileUri.getPath());
            }
        }

        // Copy the image to the file.
        if (file != null) {
            try {
                // A failed copy is logged, removed and returns no URI.
                copyAssetToFile(getResources().getAssets().openFd(filePath), file);

                // Send out a BroadcastIntent so the Android "Gallery" on the device knows
                // we created an image so it can be easily visible to users.
                Intent mediaScanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri);
                // The scan broadcast is sent only after a successful copy.
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                // A failed copy leaves no partial file, and the null return makes setAsWallpaper
                // show its failure toast.
                e.printStackTrace();
                file.delete();
                newFileUri = null;
            }
        }

        return newFileUri;
    }

    // Generate an appropriate output filename such that the target directory is guaranteed to not already contain the file.
    private static String buildUniqueFileUri(String directory, String prefix, String extension) {
        // Tries prefix + extension, then inserts a counter from 1 upward; if wallpaper.jpg and
        // wallpaper1.jpg exist, the result is wallpaper2.jpg.
        String name = prefix + extension;
        File file = new File(directory, name);

        int counter = 0;
        while (file.exists()) {
            counter++;
            name = prefix + counter + extension;
            file = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }

    // Copy an image asset to the specified file.
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            // Copies in 8 KB chunks so a large asset never has to sit in memory whole.
            byte[] bytes = new byte[8192];

            is = new BufferedInputStream(assetFile.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            int count;
            // read returns -1 at the end of the asset, and only the bytes read in each pass are
            // written, so the last partial chunk is exact.
            while ((count = is.read(bytes)) != -1) {
                os.write(bytes, 0, count);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Rethrown after logging so copyImageToGallery can delete the file and return null.
            throw ioe;
        }
        finally
        {
            try
            {
                if (is != null) { is.close(); }
                // Closing the buffered output stream flushes its remaining bytes into the file; a
                // close error is also rethrown to the caller.
                if (os != null) { os.close(); }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Tracks each created fragment by position through weak references, so the activity can reach
     * live fragments without keeping them from being released.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are cleared but never removed, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment for the position or builds one through getItem;
            // the cast means getItem must only return PhotoViewerFragment. Any older reference at
            // this key is cleared before it is replaced.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
              PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
              WeakReference<Fragment> weakRef = fragmentReferences.get(position);
              if (weakRef != null) {
                weakRef.clear();
              }
              fragmentReferences.put(position, new WeakReference<Fragment>(pvf));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference while leaving the key, so the caption toggle loop skips this
            // page until it is created again.
            WeakReference<Fragment> weakRef = fragmentReferences.get(position);
            if (weakRef != null) {
              weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count comes from the file array alone; getItem indexes the title and caption
            // arrays at the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery208139_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery208139_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery208139_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery208139_photo_captions);
                if (photoFiles != null && titles != null && captions != null) {
                    String path = "Gallery208139/gallery_999032_794668_208139/";
                    // Uses the same folder prefix as getPhotoPath, but without its empty-entry
                    // check.
                    String photoFileUrl = path + photoFiles[position];
                    // The current caption flag is passed at creation, so pages built after a
                    // toggle already match it.
                    return PhotoViewerFragment.newInstance(photoFileUrl, titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }
    }

    @Override
    public final void onPageScrolled(int positionToLeft, float positionOffsetToLeft, int unusedPositionOffset) {
        // While dragging, the page on the left and the one to its right both get the flag;
        // updateFragmentCaptions ignores positionToLeft + 1 once it passes the last page.
        updateFragmentCaptions(positionToLeft, captionsVisible, false);
        updateFragmentCaptions(positionToLeft + 1, captionsVisible, false);
    }


    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's currentPageView on every selection before the new page's captions are
        // updated.
        viewPager.currentPageView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    private void updateFragmentCaptions(int pagePosition, boolean captionsShouldBeShown, boolean immediate) {
        // Positions outside 0 to count-1 are ignored, which covers the neighbour index at the last
        // page.
        if (pagePosition < 0 || pagePosition >= pagerAdapter.getCount()) {
            return;
        }

        // Fetching the fragment through instantiateItem also refreshes the adapter's weak
        // reference for this position.
        PhotoViewerFragment currentFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, pagePosition);
        if (currentFragment != null) {
            currentFragment.setCaptionsVisible(captionsShouldBeShown, immediate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery208139_activity_title);

        // Load the most recent photo viewer caption state.
        captionsVisible = (savedInstanceState == null ? captionsEnabled : savedInstanceState.getBoolean("CaptionState", true));

        imageCache = ImageCache.getInstance(this);

        // Listen for wallpaper changes, then create the photo viewer.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy so the receiver lives as long as the
        // activity.
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, for example 32 px at density 2.0.
        int pageMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);

        viewPager.setAdapter(pagerAdapter);
        // This activity receives page events and keeps captions in step while swiping.
        viewPager.setOnPageChangeListener(this);

        int positionToShow = -1;
        if (restoreIndexEnabled) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing or -1 "index_position" extra leaves the pager at its first page; any
                // other value jumps there without animation.
                positionToShow = bundle.getInt("index_position", -1);
            }

            if (positionToShow != -1) {
                viewPager.setCurrentItem(positionToShow, false);
            }
        }

        LinearLayout containerLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Loads the content ad into its container; onDelayedAdLoad repeats this for the same
        // container.
        AdLoader.loadAd(this, containerLayout, com.SelriDex.Offline.ads.AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu holds every option, and disabled features are removed afterwards.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
        if (!captionsEnabled) {
            menu.removeItem(R.id.captions);
        }
        if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
        }
    }

        if (shareEnabled) {
          // Share is added in code and always shown as an action with the share icon.
          MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
          if (mi != null) {
              mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setIcon(R.drawable.ic_share_black_24dp);
              }
          }
        }

        return super.onCreateOptionsMenu(menu);
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int currentPosition;
        switch (menuItem.getItemId()) {
            case R.id.share:
                // Shares the photo on the page now shown.
                Intent intent = createShareIntent(viewPager.getCurrentItem());
                startActivity(intent);
                return true;

            case R.id.set_as_wallpaper:
                // The wallpaper is set either right away or after the permission result arrives.
                ensureStoragePermission();
                return true;

            case R.id.captions:
                // Toggle the photo view caption state and update data displayed in all fragments.
                captionsVisible = !captionsVisible;

                currentPosition = viewPager.getCurrentItem();
                // The visible page is updated with immediate true, while other pages get false in
                // the loop below.
                updateFragmentCaptions(currentPosition, captionsVisible, true);

                // Pages whose reference is missing or cleared are skipped; a page built later
                // takes the flag from getItem instead.
                for (int position = 0; position < pagerAdapter.getCount(); position++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentReferences.get(position);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (position != currentPosition && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are told apart by group id, 1 for wallpaper and 3 for share, while every item id
        // is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
            }
        if (shareEnabled) {
          menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentPosition = viewPager.getCurrentItem();
        // With no current page the selection is handed to the base class.
        if (currentPosition == -1) {
            return super.onContextItemSelected(menuItem);
        }

        // Dispatch uses the group id that onCreateContextMenu gave each item.
        switch (menuItem.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                return true;

            case 2:
                return true;

            case 3:
              if (shareEnabled) {
                Intent intent = createShareIntent(currentPosition);
                if (intent != null) {
                  startActivity(intent);
                }
              }
                return true;

            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super so the receiver registered in onCreate is released when the
        // activity is destroyed.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.SelriDex.Offline.ads.AdConfig.CONTENT);
    }

    private void ensureStoragePermission() {
        // Sets the code that onRequestPermissionsResult matches as 2.
        storagePermissionRequestCode = 2;
        // Without the permission, the request is made either after an explanation dialog or
        // directly; with it, the wallpaper is set at once.
        if (ContextCompat.checkSelfPermission(Gallery208139_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only OK sends the request; Cancel leaves the wallpaper unchanged
                                // and shows nothing.
                                ActivityCompat.requestPermissions(Gallery208139_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No Button Clicked
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Gallery208139_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);

            }
        } else {
            // The permission is already granted, so the wallpaper is set for the page now shown.
            setAsWallpaper(viewPager.getCurrentItem());
        }

    }
}
