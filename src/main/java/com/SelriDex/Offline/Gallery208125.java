/*
 * Shows the bundled gallery photos as a grid of square thumbnails, or as a list, and acts on them.
 * A tap opens a detail activity for that position. A long press gives a context menu to set the
 * photo as wallpaper or to share it. For wallpaper, onContextItemSelected checks the storage write
 * permission, then applyWallpaper copies the asset to the public Pictures folder through
 * prepareWallpaperUri and hands it to a "set as" chooser, falling back to WallpaperManager. The
 * selected position and request code carry over to onRequestPermissionsResult. A receiver
 * registered in onCreate reports a finished direct wallpaper write.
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

//Gallery index
public class Gallery208125 extends AndromoActivity implements ItemClickListener {

    /**
     * Both flags are static, so the static nested holder class can read them as well as the
     * activity; wallpaperEnabled is worked out once, when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static AndromoActivity.ThemeHelper reachabilityChecker = new AndromoActivity.ThemeHelper();

    PhotoAdapter photoAdapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Stays -1 until onCreate fills it, so a value computed earlier is kept.
     */
    int calculatedColumnCount = -1;
    /**
     * This and selectedPosition carry the context-menu choice across the permission request,
     * because onRequestPermissionsResult only receives the request code.
     */
    int permissionRequestCode;
    private int selectedPosition;

    private int pendingIndex = -1;
    /**
     * Raised just before a direct WallpaperManager write and cleared by WallpaperReceiver or on
     * failure, so only a change this activity started shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both are derived from the display size in onCreate and stay zero until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    private Uri prepareWallpaperUri(int position, boolean forWallpaper) {

        Uri photoUri = null;

        // Prepare the file path
        String path = getPhotoPath(position);

        if (path != "") {
            // Parse the URI of the media
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {

                // Set the base directory to store the photo
                String baseFileName = assetUri.getLastPathSegment();
                // The suffix includes the dot and comes from the last dot, so "a.b.jpg" yields
                // ".jpg".
                String suffix = baseFileName.substring(baseFileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        baseFileName = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        suffix = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                } else {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        baseFileName = "image";
                        suffix = ".jpg";
                    }
                }

                // Get the picture directory
                File pictureDir;
                // From API 8 the platform provides the public Pictures directory; older versions
                // build the same location by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
                }
                // Create the picture directory if it does not exist
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                // Build a unique photo URL
                String dir = pictureDir.getAbsolutePath();
                String photoUrl = null;
                if (dir != null) {
                    // Picks the first name not yet on disk, so an earlier copy is never
                    // overwritten.
                    photoUrl = uniqueFileUrl(dir, baseFileName, suffix);
                }

                // Copy the image from assets to SD card
                File destFile = null;
                photoUri = null;
                if (photoUrl != null) {
                    photoUri = Uri.parse(photoUrl);
                    if (photoUri != null) {
                        destFile = new File(photoUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd takes the path relative to the assets root, the same string
                        // getPhotoPath built.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, destFile);
                        // The scan broadcast lets the media store index the new file, which
                        // applyWallpaper then looks up by its path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The copy is missing or partial: remove it and return no URI.
                        destFile.delete();
                        photoUri = null;
                    }
                }
            }
        }

        // Null when the path is empty, no destination was built or the copy failed.
        return photoUri;
    }

    private static String uniqueFileUrl(String baseDir, String baseFileName, String suffix) {
        String temp = baseFileName + suffix;
        File f = new File(baseDir, temp);
        int i = 0;

        // Try next substitute filenames until we find one that is free
        while (f.exists()) {
            i++;
            temp = baseFileName + i + suffix;
            f = new File(baseDir, temp);
        }

        return "file://" + baseDir + File.separator + temp;
    }

    /**
     * Streams the asset into destFile, creating or truncating it, and passes any IOException on to
     * the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream src = null;
        OutputStream dst = null;
        try {
            // 8 KB buffer; the loop ends when read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            src = new BufferedInputStream(afd.createInputStream());
            dst = new BufferedOutputStream(new FileOutputStream(destFile));
            for (;;) {
                int read = src.read(buf);
                if (read == -1) {
                    break;
                }
                dst.write(buf,0, read);
            }
        } catch(IOException e) {
            e.printStackTrace();
            // Rethrowing after the trace lets prepareWallpaperUri delete the partial copy and
            // return null.
            throw e;
        } finally {
            // Both streams are closed here even when the copy failed; closing dst flushes its
            // buffered bytes, so an error there is rethrown too.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position into the Gallery208125_photo_files array and prefixes the gallery asset
     * folder. An empty entry yields "", which each caller checks before use. Positions come from
     * the adapter, which reads a different array (photo_index_files), so both arrays must share
     * order and length.
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources().getStringArray(R.array.Gallery208125_photo_files);
        return ("".equals(photos[position]) ? "" : "Gallery208125/gallery_999032_794668_208125/" + photos[position]);
    }

    /**
     * Fires on every wallpaper change but only reacts while wallpaperPending is set, then clears
     * it so later changes stay silent.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery208125.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery208125.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Sets the photo at index as wallpaper. On API 9 and up, or when
     * WallpaperHelper.isChooserPreferred() returns true, it copies the file out and offers a "set
     * as" chooser, with fallbacks if no app can handle it. Otherwise it writes the asset straight
     * through WallpaperManager. Failures show a toast.
     */
    private void applyWallpaper(int index) {

        if (wallpaperEnabled) {

            // Picks the chooser route or the direct write described above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {

                // Check whether wallpaper feature is allowed
                if (wallpaperEnabled) {

                    // Get the photo path
                    String path = getPhotoPath(index);
                    if (path != "") {

                        // Prepare the wallpaper URI
                        Uri imageUri = prepareWallpaperUri(index, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File imageFile = new File(imageUri.getPath());

                        String absPath = imageFile.getAbsolutePath();
                        Cursor c = Gallery208125.this.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.MediaColumns._ID},
                                        MediaStore.MediaColumns.DATA + "=? ",
                                        new String[]{absPath}, null);

                        Uri uri = null;
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absPath);
                            uri = Gallery208125.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (uri != null) {
                            // ATTACH_DATA with an image type makes the system list apps that can
                            // use the picture, such as wallpaper setters; the grant flags let the
                            // chosen app open the content URI.
                            Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            shareIntent.setDataAndType(uri, "image/*");
                            shareIntent.putExtra("mimeType", "image/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(shareIntent, Gallery208125.this.getString(R.string.set_as_chooser_title));
                            // The chooser is started in a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Gallery208125.this.getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                                // Done once the chooser is up; wallpaperPending stays false on
                                // this route, so the receiver shows no toast for it.
                                return;
                            } catch (ActivityNotFoundException e) {
                                // Try to activate the default wallpaper helper
                                // If that fails, try to set the wallpaper using the slow method
                                if (WallpaperHelper.hasFallback()) {
                                    // If no app takes ATTACH_DATA, WallpaperHelper's fallback is
                                    // tried first; only without one does the direct stream write
                                    // below run.
                                    WallpaperHelper.startFallback(Gallery208125.this);
                                } else {
                                    // Failed to set wallpaper - try the old slow method just in case it works
                                    try {

                                        if (path != "") {
                                            // wallpaperPending is raised before setStream so the
                                            // broadcast it triggers is recognised, and lowered
                                            // again on IOException so a later unrelated change
                                            // shows no toast.
                                            try {
                                                // Open the asset input stream
                                                wallpaperPending = true;
                                                InputStream ins = Gallery208125.this.getResources().getAssets().open(path);
                                                // Set the wallpaper
                                                try {
                                                    WallpaperManager.getInstance(Gallery208125.this).setStream(ins);
                                                } finally {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    ins.close();
                                                }

                                                Gallery208125.this.getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery208125.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {

                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Below API 9 without the chooser, use the classic wallpaper API right away
                // Check whether wallpaper feature is allowed
                if (wallpaperEnabled) {

                    // Read the wallpaper image from assets
                    String path = getPhotoPath(index);
                    // Same direct write as the fallback above, used on old versions when the
                    // chooser is not preferred.
                    if (path != "") {
                        try {
                            // Open the asset input stream
                            wallpaperPending = true;
                            InputStream ins = getResources().getAssets().open(path);
                            // Set the wallpaper
                            try {
                                WallpaperManager.getInstance(this).setStream(ins);
                            } finally {
                                ins.close();
                            }

                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            // Failed to set wallpaper
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Resolves the detail activity by class name; if it cannot be found, the tap does nothing.
        Class<?> destination = null;

        try {
            destination = Class.forName("com.SelriDex.Offline.Gallery208125_Content");

            Intent intent = new Intent(this, destination);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen gets the tapped adapter position under "index_position"; CLEAR_TOP
            // reuses an existing instance in the stack.
            intent.putExtra("index_position", index);

            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Required gallery activity not found, do nothing
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208125_activity_title);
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
        // Delegates to the shared static checker, passing "material".
        return reachabilityChecker.isReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stores the adapter position as the item id, and the group id picks
        // the action: 1 for wallpaper, 3 for share.
        int index = item.getItemId();

        // getAdapterPosition gives -1 when the holder is not bound to a position; such items go to
        // the parent instead.
        if (index != -1) {

            switch (item.getGroupId()) {
                case 1: {
                    // Handle wallpaper context menu item
                    if (wallpaperEnabled) {

                        // Code 2 must match the case in onRequestPermissionsResult; the literal 2
                        // in the direct request below uses the same value.
                        this.permissionRequestCode = 2;
                        this.selectedPosition = index;

                        // Saving the wallpaper file needs the external storage write permission
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request write external file permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                //If the user has denied the permission previously your code will come to this block

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                //Ask the permission
                                                ActivityCompat.requestPermissions(Gallery208125.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery208125.this.permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // No button clicked
                                                break;
                                        }
                                    }
                                };

                                // Reached after an earlier denial: a dialog explains the need
                                // first, and only OK starts the request; Cancel leaves without
                                // setting the wallpaper.
                                String promptText = getString(R.string.file_save_permission_request);

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(promptText)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                                // The item counts as handled; the wallpaper is applied later, in
                                // onRequestPermissionsResult, if the user grants.
                                return true;
                            } else {
                                //Ask the permission
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        } else {
                            // Permission already held, so the wallpaper is applied at once.
                            this.applyWallpaper(this.selectedPosition);
                        }
                    }
                    break;
                }
                case 2: {
                    // Consumed without action; onCreateContextMenu only adds groups 1 and 3.
                    break;
                }
                case 3: {

                    // Handle share context menu item
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        String path = getPhotoPath(index);
                        // Sharing copies nothing to storage and makes no permission check; the
                        // receiving app reads the asset through the provider's content URI,
                        // declared as image/jpeg.
                        if (path != "") {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + path));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                        if (shareIntent != null) {
                            // Send share intent to another app so that the user can share the photo
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Handled cases fall through to here and report the item as consumed, even when the
            // feature flag was off.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register a broadcast receiver to receive notifications when the wallpaper has changed
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for wallpaper changes so WallpaperReceiver can confirm a direct write.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // Calculate the column count once
        if (this.calculatedColumnCount == -1) {
            this.calculatedColumnCount = ColumnCalculator.calculate(this);
        }
        super.setToolbarTitle(R.string.Gallery208125_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {

            // Compute the thumbnail size and column count from the display size
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Thumbnails aim at a third of the shorter side, and the column count is rounded up so
            // thumbnails fill the width. Example 1000x1600: min(333, 533) = 333; 1000/333 = 3 but
            // 3 < 3.003, so 4 columns; size = 1000/4 = 250. At 1080x1920 it stays 3 columns of
            // 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            this.thumbnailSize = display.getWidth() / this.columnCount;

            this.recyclerView.setHasFixedSize(true);
            // layoutType defaults to 1, so the grid is used; any other value falls back to a list.
            switch (this.layoutType) {
                case 0: {
                    // use a linear layout manager
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    // use grid layout manager
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // specify an adapter
            this.photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);

            if (this.layoutType == 1) {
                // Spacing is only added in grid mode.
                GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(this, 4.0F);
                this.recyclerView.addItemDecoration(spacingDecoration);
            }

            // Set the adapter
            this.recyclerView.setAdapter(this.photoAdapter);
        }

        // The ad goes into contentAdLayout; onDelayedAdLoad repeats the same call later.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed after the parent's teardown, matching the registration in
        // onCreate.
        super.onDestroy();

        // Unregister the wallpaper changed broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // grantResults is empty when the request was cancelled, so the length is checked
            // first; on denial nothing happens. selectedPosition still holds the item chosen
            // before the request.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with normal operation
                    this.applyWallpaper(this.selectedPosition);
                }
                return;
            }
            default: {
                // Other permission request codes are handled by the parent
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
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
        // onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout; a missing
        // recycler only skips the grid setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds thumbnail file names from a string-array resource to square image cells, loading
     * bitmaps through the shared ImageCache and forwarding clicks to the given listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        // Cache for image thumbnails so that we do not reload them all over
        private ImageCache thumbnailLoader = null;

        /**
         * Holds the string-array resource of thumbnail file names read in the constructor;
         * getItemCount is that array's length.
         */
        int layoutResId = R.array.Gallery208125_photo_index_files;
        Resources resources;
        String[] photoFiles;

        private int thumbnailSize;
        private ItemClickListener listener = null;

        @Override
        public int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Bind the thumbnail for the given position
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {

                    // Built with the same folder prefix as getPhotoPath, but from the index file
                    // array.
                    final String path = "Gallery208125/gallery_999032_794668_208125/" + this.photoFiles[position];

                    ImageLoadCallback cb = new ImageLoadCallback(photoHolder.thumbnail, path);
                    // The tag records which path this recycled view now expects, for the callback
                    // made with the same view and path.
                    photoHolder.thumbnail.setTag(path);

                    final BitmapDrawable thumbDrawable = this.thumbnailLoader.loadDrawable(path, cb);

                    // When the cache returns a drawable right away, it is shown and the tag
                    // cleared; otherwise the tag stays and the view is left to cb.
                    if (thumbDrawable != null) {
                        photoHolder.thumbnail.setImageDrawable(thumbDrawable);
                        photoHolder.thumbnail.setTag(null);
                    }

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            PhotoViewHolder holder = new PhotoViewHolder(photoView, thumbnailSize, this.listener);

            return holder;
        }

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);

            // Each adapter uses the ImageCache instance obtained from the context.
            this.thumbnailLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(layoutResId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        /**
         * Holds one cell's thumbnail view and routes its clicks and long presses to the activity.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener = null;

            @Override
            public void onClick(View v) {
                if (this.listener != null) {
                    // The position is read at click time, so it reflects where the item is now.
                    int pos = getAdapterPosition();
                    this.listener.onItemClick(pos);
                }
            }

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;

                itemView.setOnClickListener(this);
                // The context menu is only attached when at least one action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    // Register a context menu with the options to Share and Wallpaper every photo
                    itemView.setOnCreateContextMenuListener(this);
                }


                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    // Fix thumbnail to square shape
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize);
                    // Every thumbnail gets the same square size, computed in onCreate.
                    this.thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes each entry's item id; the group ids 1 and 3 must match the
                // switch in onContextItemSelected.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Add a wallpaper option
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Add a share option
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }
}
