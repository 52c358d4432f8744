/*
 * Shows a set of bundled asset images in a swipeable pager, one fragment per entry of a
 * string-array resource, with menus to toggle captions, share the current image or set it as
 * wallpaper. getPhotoPath turns a page index into an asset path, and the share, save and wallpaper
 * code all start from it. The wallpaper option goes through checkStoragePermission, possibly waits
 * for onRequestPermissionsResult, then runs setAsWallpaper. setAsWallpaper either streams the
 * asset straight to WallpaperManager or copies it into the public Pictures folder and hands a
 * MediaStore Uri to a "set as" chooser. The captionsVisible flag is saved under "CaptionState" and
 * pushed to live fragments through the adapter's weak-reference map. A receiver registered in
 * onCreate and unregistered in onDestroy shows a toast after a direct wallpaper set.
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
import android.support.v7.app.AlertDialog;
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
 * Registers itself as the pager's page-change listener in onCreate, so scrolling and page
 * selection keep each visible fragment's caption state in line with captionsVisible.
 */
public class Gallery208154_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Shared by all instances and created once in the static block; in this class it is only read
     * by isParentReachable.
     */
    private static AndromoActivity.ThemeHelper helper;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager    pager;
    int               selectedIndex             = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean                  restorePosition     = true;
    /**
     * Evaluated once when the instance is built; it gates the wallpaper menu entries and both
     * branches of setAsWallpaper.
     */
    private boolean                  wallpaperEnabled    = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean                  shareEnabled        = true;
    /**
     * Starting caption state; when false, onCreateOptionsMenu removes the captions toggle
     * entirely.
     */
    private boolean                  captionsDefault     = true;
    private final BroadcastReceiver  wallpaperReceiver   = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or by the receiver, so only this activity's own direct sets produce the success toast.
     */
    private boolean                  wallpaperPending    = false;
    /**
     * Overwritten in onCreate and onRestoreInstanceState from the saved bundle, and read by
     * getItem when each new fragment is built.
     */
    private boolean                  captionsVisible     = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache               imageCache          = null;

    /**
     * checkStoragePermission sets this to 2 before the rationale dialog uses it, and
     * onRequestPermissionsResult matches the literal 2, so both must stay equal.
     */
    private int                     permissionRequestCode;

    static {
        helper = new AndromoActivity.ThemeHelper();
    }

    private Uri saveToPictures(final int index, final boolean isWallpaper){
        Uri result = null;
        final String root = Gallery208154_Content.this.getPhotoPath(index);

        if (root != "") {
            final Uri assetUri = Uri.parse(root);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension keeps its dot; for a last segment "beach.png" this gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        extension = ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (!(filename != null && !"".equals(filename))) {
                        extension = ".jpg";
                        filename = "image";
                    }
                }

                File pictures;
                // Both branches end in the same subfolder; only the way the Pictures root is found
                // differs by API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
                }

                // The result of mkdirs is not checked; if the folder still does not exist, the
                // FileOutputStream in copyAssetToFile throws and the catch below returns null.
                if(!pictures.exists()){
                    pictures.mkdirs();
                }

                String path = pictures.getAbsolutePath();

                if(path != null){
                    path = Gallery208154_Content.uniqueFileUrl(path, filename, extension);
                }

                Uri file = null;
                File f = null;

                if(path != null){
                    file = Uri.parse(path);
                    if (file != null) {
                        f = new File(file.getPath());
                    }
                }

                // The Uri is set before the copy and cleared again if the copy throws.
                result = file;

                if (f != null) {
                    try {
                        // openFd throws IOException when the asset cannot be opened as a file
                        // descriptor, which lands in the catch and discards the save.
                        AssetFileDescriptor afd = this.getResources().getAssets().openFd(root);
                        Gallery208154_Content.copyAssetToFile(afd, f);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps; setAsWallpaper then looks the file up in MediaStore by its path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file, so a failed copy leaves nothing behind
                        // for uniqueFileUrl to count.
                        f.delete();
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    private static String uniqueFileUrl(String path, String filename, String extension){
        String newFilename = filename + extension;
        File file = new File(path, newFilename);
        int modifier = 0;

        while(file.exists()){
            modifier++;
            newFilename = filename + modifier + extension;
            file = new File(path, newFilename);
        }

        return "file://" + path + File.separator + newFilename;
    }

    /**
     * If write access is already granted, it sets the current page as wallpaper at once. Otherwise
     * it asks for the permission, first showing an explanation dialog when the platform says one
     * is due. After a request, the flow resumes in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener; only OK requests the permission, so
                        // Cancel just closes the dialog and nothing is set.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery208154_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery208154_Content.this.permissionRequestCode);
                        }
                    }
                };

                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setNegativeButton(android.R.string.cancel, okListener).create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(Gallery208154_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Ignores indexes outside the adapter's range, so callers may pass a neighbour such as
     * position + 1 without checking. instantiateItem hands back the existing fragment for that
     * page or creates one through getItem, and the immediate flag is passed on unchanged.
     */
    private void updateFragmentState(final int index, final boolean captionsVisible, final boolean immediate) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, immediate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Any IOException is
     * logged and rethrown so saveToPictures can delete the file, and both streams are closed in
     * the finally block.
     */
    private static void copyAssetToFile(final AssetFileDescriptor asset, final File file) throws IOException{
        InputStream input     = null;
        OutputStream output    = null;

        try {
            byte[] buf   = new byte[8192];
            int       len;

            input     = new BufferedInputStream(asset.createInputStream());
            output    = new BufferedOutputStream(new FileOutputStream(file));

            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream extra is a content Uri made of
     * the provider authority followed by the asset path. It returns null when sharing is off or
     * the page has no path.
     */
    private Intent createShareIntent(final int index){
        Intent sendIntent = null;

        if(this.shareEnabled){
            if(this.shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String path = "";
                path = this.getPhotoPath(index);
                if(path != ""){
                    String uri = "content://com.SelriDex.Offline.provider.FileAssetProvider/" + path;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                }else{
                    sendIntent = null;
                }
            }

            if(sendIntent != null) {
                Intent chooserIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                return chooserIntent;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery208154_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart; any other style id
     * from the base class is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery208154_Content.helper.isReachable(this, "material");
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
     * Dispatches on the group id that onCreateContextMenu used: 1 is wallpaper and 3 is share.
     * Group 2 is consumed with no action, and group 0 or any other group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int index = this.pager.getCurrentItem();
        boolean result;
        if (index != -1) {
            switch (item.getGroupId()) {
                case 0: {
                    result = super.onContextItemSelected(item);
                    break;
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        // checkStoragePermission acts on the pager's current item, which is the
                        // same page as index here.
                        this.checkStoragePermission();
                    }
                    result = true;
                    break;
                }
                case 2: {
                    result = true;
                    break;
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent sendIntent = this.createShareIntent(index);
                        if (sendIntent != null) {
                            this.startActivity(sendIntent);
                        }
                    }
                    result = true;
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        this.setToolbarTitle(R.string.Gallery208154_activity_title);
        // A restored bundle wins over the default, and a bundle without the key gives true.
        this.captionsVisible = ((icicle != null) ? icicle.getBoolean("CaptionState", true) : this.captionsDefault);
        this.imageCache = ImageCache.getInstance(this);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregister in onDestroy; the receiver only reacts while wallpaperPending
        // is set.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The margin is 16 dp; at density 2.0 that is 32 px.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // Page scroll and selection callbacks from here keep caption state in step across pages.
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            int index = -1;
            final Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // A missing extra leaves -1 and the pager stays on page 0; passing false jumps to the
            // page without a scroll animation.
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        // The same ad load runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Item ids are all 0, so onContextItemSelected must tell the entries apart by group id
            // (1 here, 3 below).
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu is trimmed afterwards, so the captions and wallpaper entries only show
        // when their flags allow.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null){
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than inflated.
        if(this.shareEnabled){
            // Uses group 0 and the id R.id.share, so the tap goes to the share case in
            // onOptionsItemSelected rather than the context-menu dispatch.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(shareItem != null){
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is updated with immediate set to true, while the other live
                // fragments from the weak map get the new state with immediate set to false. Pages
                // not yet created pick the flag up in getItem, and cleared references are skipped.
                this.captionsVisible = !this.captionsVisible;
                final int currentIndex = this.pager.getCurrentItem();

                this.updateFragmentState(currentIndex, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    final WeakReference<Fragment> ref = this.pagerAdapter.fragments.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    final PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                result = true;
                break;
            }
            case R.id.share: {
                // The share item exists only when shareEnabled, so this path runs only with
                // sharing on.
                Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                this.startActivity(shareIntent);
                result = true;
                break;
            }
            case R.id.set_as_wallpaper: {
                // No wallpaperEnabled check is needed here because onCreateOptionsMenu removes
                // this item when wallpaper is off.
                this.checkStoragePermission();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here, and only a granted first result sets the wallpaper; a
     * denial does nothing further. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsVisible);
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
        this.setContentView(R.layout.photo_main);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While dragging, the page at position and the one to its right can both be on screen, so
        // both get the caption state. For example, on the last of 5 pages position is 4, and
        // position + 1 = 5 is dropped by the bounds check in updateFragmentState.
        this.updateFragmentState(position, this.captionsVisible, false);
        this.updateFragmentState(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {
        this.pager.currentPageView = null;
        this.updateFragmentState(position, this.captionsVisible, false);
    }

    /**
     * Shows a toast only when wallpaperPending was set by this activity's direct set path. Other
     * wallpaper changes are ignored, and the flag is cleared so one change gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery208154_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery208154_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Does nothing when wallpaper is off or the page has no asset path. Failures of the direct set
     * and of the save show the failed-to-set toast.
     */
    private void setAsWallpaper(final int imageToSet){
        // Old devices set the wallpaper directly; otherwise the saved image is handed to a "set as" chooser.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
            if (wallpaperEnabled) {
                final String root = this.getPhotoPath(imageToSet);
                if (root != "") {
                    try {
                        // Set before the stream is applied so the WALLPAPER_CHANGED broadcast that
                        // follows finds it and shows the success toast; the catch resets it so a
                        // failed attempt leaves no pending toast.
                        this.wallpaperPending = true;
                        final InputStream image = this.getResources().getAssets().open(root);
                        final WallpaperManager wallpapers = WallpaperManager.getInstance(this);
                        try {
                            wallpapers.setStream(image);
                        } finally {
                            image.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (final IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }else{
            if (wallpaperEnabled) {
                final String path = this.getPhotoPath(imageToSet);
                if (path != "") {
                    // wallpaperEnabled is true in this branch, so the copy is saved under the
                    // "wallpaper" name.
                    Uri imageUri = this.saveToPictures(imageToSet, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File f = new File(imageUri.getPath());
                    String filePath = f.getAbsolutePath();
                    Uri uri = null;
                    // Looks the saved file up in MediaStore by its exact path. If the scanner has
                    // already indexed it, the content Uri is built from its id, for example id 42
                    // gives EXTERNAL_CONTENT_URI/42. Otherwise, if the file exists, a new row
                    // holding only the path is inserted.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        uri = Uri.withAppendedPath(baseUri, "" + id);
                    } else if (f.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whichever branch supplied the Uri.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if(uri != null){
                        // ACTION_ATTACH_DATA with read and write grants lets the chosen app open
                        // the MediaStore item and apply it as wallpaper or another use.
                        final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent =  Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooserIntent);
                        }
                        catch (final ActivityNotFoundException anfe) {
                            // When no activity can take the chooser, a helper fallback is used if
                            // one exists. Otherwise the asset is streamed straight to
                            // WallpaperManager, as in the old-device branch, and the success toast
                            // follows through wallpaperPending.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.startFallback(this);
                            } else {
                                try {
                                    final String root = this.getPhotoPath(imageToSet);
                                    if (root != "") {
                                        try {
                                            this.wallpaperPending = true;

                                            final InputStream image = this.getResources().getAssets().open(root);
                                            final WallpaperManager wallpapers = WallpaperManager.getInstance(this);

                                            try {
                                                wallpapers.setStream(image);
                                            } finally {
                                                image.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (final IOException e) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (final NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "" for an index outside the photo array or an empty entry, otherwise the fixed asset
     * folder joined with that entry; every caller checks for "" before using the path.
     */
    private String getPhotoPath(final int index){
        String path = "";

        final Resources resources = this.getResources();
        final String[] photos = resources.getStringArray(R.array.Gallery208154_photo_files);

        if(index >= 0 && index < photos.length) {
            if (!"".equals(photos[index])) {
                path = "Gallery208154/gallery_999032_794668_208154/" + photos[index];
            }
        }

        return path;
    }

    /**
     * A state-saving pager adapter that also keeps a weak reference to each page's fragment by
     * position, so the activity can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Entries are cleared when their page is destroyed but never removed, so a lookup may
         * return a reference whose target is null.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is dropped, and the key stays in the map; the caption loop in
            // onOptionsItemSelected treats such entries as missing.
            final WeakReference<Fragment> ref = this.fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            final Resources resources = Gallery208154_Content.this.getResources();
            // The page count is the length of the photo file array, read from resources on each
            // call.
            return resources.getStringArray(R.array.Gallery208154_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery208154_Content.this.getResources();
            PhotoViewerFragment fragment = null;
            if (resources != null) {
                final String[] gallery_photo_list = resources.getStringArray(R.array.Gallery208154_photo_files);
                final String[] gallery_photo_titles = resources.getStringArray(R.array.Gallery208154_photo_titles);
                final String[] gallery_photo_captions = resources.getStringArray(R.array.Gallery208154_photo_captions);
                if (gallery_photo_list != null && gallery_photo_titles != null && gallery_photo_captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery208154/gallery_999032_794668_208154/" + gallery_photo_list[position], gallery_photo_titles[position], gallery_photo_captions[position], Gallery208154_Content.this.captionsVisible, Gallery208154_Content.this.imageCache);
                    return fragment;
                }
            }
            fragment = null;
            return fragment;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The base class returns either a retained fragment or a new one from getItem; either
            // way, the map entry for this position is replaced with a fresh weak reference to it.
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                final WeakReference<Fragment> ref = this.fragments.get(position);
                if (ref != null) {
                    ref.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
