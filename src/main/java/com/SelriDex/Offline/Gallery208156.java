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

/**
 * Photo Index class provides thumbnails of photos in the top-level gallery,
 * and allows navigation to Photo Content View screen.
 */
public class Gallery208156 extends AndromoActivity implements ItemClickListener{

	private static boolean canShare = true;

	// The Set As Wallpaper context menu option is only offered when the
	// device is not restricted
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

	/**
	 * -1 means the spacing has not been calculated yet. It is calculated once in onCreate.
	 */
	int calculatedColumnCount = -1;

	// Recycler view and its layout manager
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	PhotoAdapter adapter;

	private static ThemeHelper navChecker = new ThemeHelper();

	private int selectedIndex = -1;

	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	int permissionRequestCode;

	private int pendingPhotoIndex;

	/*
	 * Define an adapter to map from files to views
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		// Need a layout inflater for inflating the views
		private final LayoutInflater inflater;

		// Holds the index file names of all the individual images in the
		// photo index, read from a string array resource
		String[] photoFiles;

		int photoListResId = R.array.Gallery208156_photo_index_files;

		// Resources for obtaining the string array from the .arsc file
		Resources resources;

		private ItemClickListener clickListener;

		private int thumbnailSize;

		private ImageCache imageCache = null;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);

			// Need a reference to the resources
			resources = context.getResources();

			// Get the list that maps each photo index position to the asset
			photoFiles = resources.getStringArray(photoListResId);

			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		/*
		 * Every item has an ImageView to display the photo.This method
		 * identifies the image represented by an index into the list of photo
		 * files
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder photoHolder, int position) {
			// The cast holds because onCreateViewHolder only ever creates ThumbnailHolder.
			ThumbnailHolder pHolder = (ThumbnailHolder) photoHolder;

			if (pHolder != null && pHolder.thumbnail != null) {
				String assetFileName = "Gallery208156/gallery_999032_794668_208156/"
						+ photoFiles[position];

				ImageLoadCallback observer = new ImageLoadCallback(pHolder.thumbnail, assetFileName);

				// The tag names the asset this view is waiting for. It is cleared below when the
				// cache returns the image at once, so no load is pending for the view.
				pHolder.thumbnail.setTag(assetFileName);

				BitmapDrawable loaded = imageCache.loadDrawable(assetFileName, observer);

				if (loaded != null) {
					pHolder.thumbnail.setImageDrawable(loaded);

					pHolder.thumbnail.setTag(null);
				}
			}
		}

		// Get number of items in the RecyclerView
		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View photoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(photoView, thumbnailSize, clickListener);
		}

		/**
		 * Define a ViewHolder to reference individual photo thumbnails
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			private ItemClickListener clickListener;

			public ThumbnailHolder(View thumbnailView, int thumbnailSize, ItemClickListener clickListener) {
				super(thumbnailView); // Recycler view requires super call to view holder constructor

				this.clickListener = clickListener;

				thumbnailView.setOnClickListener(this);

				// Register for context menu creation
				if ((canSetWallpaper || canShare)) {
					thumbnailView.setOnCreateContextMenuListener(this);
				}

				// Save a reference to the thumbnail view
				thumbnail = (ImageView) thumbnailView.findViewById(R.id.thumbnail);

				// Size the thumbnail as a square of thumbnailSize
				if (thumbnail != null) {
					// The thumbnails are square, with the size computed in onCreate from the
					// display width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					int pos = getAdapterPosition();
					clickListener.onItemClick(pos);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				int realPosition = getAdapterPosition();

				// Create the context menu
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				// Group 1: set as wallpaper
				if (canSetWallpaper) {
					// The item id carries the adapter position and the group id picks the action.
					// onContextItemSelected reads both back, with 1 meaning wallpaper and 3
					// meaning share.
					menu.add(1, realPosition, Menu.NONE,
							R.string.photo_context_menu_wallpaper);
				}

				// Group 3: share
				if (canShare) {
					menu.add(3, realPosition, Menu.NONE,
							R.string.photo_context_menu_share);
				}
			}
		}
	}

	// Thumbnail grid layout parameters
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1; // 1=grid, 0=list

	/**
	 * Copies a photo asset in the APK to Pictures/Life Hacks -
	 * Offline. If a file with the same name as the asset already exists, appends a suffix like
	 * '1' before the file extension.
	 *
	 * @param index - the index in the array file of the asset to export
	 * @param isWallpaper - true if the export is being requested in order to
	 *                      set the photo as wallpaper
	 * @return the Uri of the file to which the asset was copied, or null if an
	 *         error occurred
	 */
	private Uri exportPhotoToPictures(int index, boolean isWallpaper) {
		String assetFileName = getPhotoPath(index);

		if (assetFileName != "") {
			// Get a File object for the output file
			Uri source = Uri.parse(assetFileName);
			String assetFile = null;
			String assetExtension = null;
			String segment;
			File outFile;
			Uri out = null;
			if (source != null) {
				segment = source.getLastPathSegment();
				assetFile = segment;
				// The extension keeps its leading dot, so "beach.png" gives ".png".
				assetExtension = segment.substring(segment
						.lastIndexOf("."));

				if (isWallpaper) {
					if (segment != null && !"".equals(segment)) {
						// Wallpaper exports are always named "wallpaper" plus the asset's
						// extension. Repeated exports become wallpaper1.png, wallpaper2.png, and
						// so on.
						assetFile = "wallpaper";
						assetExtension = segment.substring(segment
								.lastIndexOf("."));
					} else {
						assetFile = "wallpaper";
						assetExtension = ".jpg";
					}
				} else {
					if (segment == null || "".equals(segment)) {
						assetFile = "image";
						assetExtension = ".jpg";
					}
				}

				File pictures;
				// getExternalStoragePublicDirectory exists from API 8. Older devices build the
				// Pictures path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(
				            Environment.getExternalStoragePublicDirectory(
				            		Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
				} else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
				}

				// Create the album folder on first export so the output file can be opened.
				if (!pictures.exists()) {
					pictures.mkdirs();
				}

				String outfilename = null;

				String path = pictures.getAbsolutePath();

				if (path != null) {
					outfilename = uniqueFileUri(path, assetFile, assetExtension);
				}

				outFile = null;
				if (outfilename != null) {
					out = Uri.parse(outfilename);

					if (out != null) {
						outFile = new File(out.getPath());
					}
				}

				if (outFile != null) {
					// Copy the asset file to the output file
					try {
						AssetFileDescriptor fd = getResources().getAssets()
								.openFd(assetFileName);
						copyAssetToFile(fd, outFile);

						// Notify the media scanner to index the new file
						Intent scanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, out);
						// Asks the media scanner to index the copy so it appears in gallery apps.
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// The copy is missing or partial: remove it and return no URI.
						outFile.delete();
						out = null;
					}
				}

				return out;
			}
		}

		return null;
	}

	/**
	 * Retrieves a file name based on the asset file name and the given suffix
	 * if the file name has not been already taken
	 *
	 * @param path The path part of the base file name
	 * @param baseName The initial part of the base file name
	 * @param ext The extension part of the base file name
	 * @return a file:// URI string for the first file name not yet taken
	 */
	private static String uniqueFileUri(String path, String baseName, String ext) {
		String filename = baseName + ext;
		File testNewFile = new File(path, filename);
		int suffix = 0;

		// Iterate until a file is available
		while (testNewFile != null && testNewFile.exists()) {
			suffix++;
			filename = baseName + suffix + ext;
			testNewFile = new File(path, filename);
		}

		return ("file://" + path + File.separator + filename);
	}

	/**
	 * Copies the file associated with the given AssetFileDescriptor to the
	 * given output File (Does not recursively copy directories.)
	 *
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile,
			File outputFile) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			// The asset is copied in 8 KB chunks. Only the bytes actually read are written each
			// time.
			final int buffer_size = 8192;
			byte[] buf = new byte[buffer_size];
			bis = new BufferedInputStream(assetFile.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(outputFile));

			int read_amount = 0;

			while ((read_amount = bis.read(buf)) != -1) {
				bos.write(buf, 0, read_amount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrow after logging so exportPhotoToPictures can handle the failure in its own
			// catch.
			throw(e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}

				// Closing the buffered output stream flushes its remaining bytes to the file.
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw(e);
			}
		}
	}

	/**
	 * Builds the asset path of the full-size photo at index under the gallery's asset folder, or
	 * returns "" when the array entry is "".
	 */
	private String getPhotoPath(int index) {
		// Retrieve the string array containing all index photo filenames
		Resources resources = getResources();
		// This is a different array from the adapter's photo_index_files. A grid position is used
		// as an index into both arrays, so both must list the same photos in the same order.
		String[] photoFiles = resources.getStringArray(R.array.Gallery208156_photo_files);

		String photoFileName = "";

		if (!"".equals(photoFiles[index])) {
			photoFileName = "Gallery208156/gallery_999032_794668_208156/" + photoFiles[index];
		}

		return photoFileName;
	}


	/**
	 * Chooses a wallpaper route by platform level. Does nothing when the device is restricted.
	 */
	private void setAsWallpaper(int index) {
		if(canSetWallpaper == false) {
			return;
		}

		// API 9 or later, or a helper that reports a wallpaper API, uses the export-and-chooser
		// route. Otherwise the asset is streamed to WallpaperManager.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isChooserPreferred()) {
			// Use the platform wallpaper support
			setAsWallpaperPlatform(index);
		} else {
			// Use the WallpaperManager directly
			setAsWallpaperCompat(index);
		}
	}

	/**
	 * Extracts the image at the given index in the photo list from the APK,
	 * saves it to a file, registers it with the media store and offers it to
	 * a "Set as" chooser. If no activity can handle the chooser, either the
	 * wallpaper picker is opened or the image is set as wallpaper directly.
	 *
	 * @param index - the index in the photo list of the image to set as
	 *      wallpaper
	 */
	private void setAsWallpaperPlatform(int index) {
		if(canSetWallpaper == false) {
			return;
		}

		String assetFileName = getPhotoPath(index);

		if (assetFileName != "") {
			Uri uri = exportPhotoToPictures(index, canSetWallpaper);
			if (uri == null) {
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				return;
			}
			File assetFile = new File(uri.getPath());
			String path = assetFile.getAbsolutePath();

			Uri imageUri = null;
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=? ",
					new String[] { path }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				imageUri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(id));
			} else if (assetFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);

				imageUri = getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			if (cursor != null) {
				cursor.close();
			}

			if (imageUri != null) {
				Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
				i.setDataAndType(imageUri, "image/*");
				i.putExtra("mimeType", "image/*");
				// Lets the app chosen in the chooser open the MediaStore URI.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					getActivityTitleForAnalytics();

					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					// Used when no app accepts ACTION_ATTACH_DATA. It either shows the system
					// picker or writes the asset straight to WallpaperManager.
					if (WallpaperHelper.hasFallback()) {
						WallpaperHelper.startFallback(this);
					} else {
						try {
							String wallpaperSourcePath = getPhotoPath(index);

							if (wallpaperSourcePath != "") {// Attempt to set as wallpaper
								try {
									// Mark wallpaper pending so broadcast receiver will show a message on
									// success
									wallpaperPending = true;
									InputStream assetStream = getResources().getAssets().open(wallpaperSourcePath);
									try {
										WallpaperManager.getInstance(this).setStream(assetStream);
									} finally {
										assetStream.close();
									}
									getActivityTitleForAnalytics();

								} catch (IOException e1) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException e1) {
						}
					}
				}

			}
		}
	}

	/**
	 * Attempts to set the given image to wallpaper using the Android
	 * WallpaperManager.
	 *
	 * @param index - the index in the file of the image to set to wallpaper
	 */
	private void setAsWallpaperCompat(int index) {
		if(canSetWallpaper == false) {
			return;
		}

		String wallpaperSourcePath = getPhotoPath(index);

		if (wallpaperSourcePath != "") {
			try {
				// Mark wallpaper pending so broadcast receiver will show a message on success
				wallpaperPending = true;

				InputStream assetStream = getResources().getAssets().open(wallpaperSourcePath);

				try {
					WallpaperManager.getInstance(this).setStream(assetStream);
				} finally {
					assetStream.close();
				}

				getActivityTitleForAnalytics();

			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED for any wallpaper change, including changes not started
	 * here.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only wallpaper changes started from this screen produce a message. The flag is then
			// cleared, so one change gives one message.
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy. The two must stay in
		// matching lifecycle methods.
		registerReceiver(wallpaperReceiver, intentFilter);

		if (calculatedColumnCount == -1) {
			calculatedColumnCount = ColumnCalculator.calculate(this);
		}

		setToolbarTitle(R.string.Gallery208156_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Set up the recycler view screen

			// Collect data
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Choose a thumbnail size that gives approximately three columns
			thumbnailSize = Math.min(
					(display.getWidth() / 3),
					(display.getHeight() / 3));

			// Select a columnCount number that makes all the images approximately the same size, and
			// that the total views fit the entire width of the screen.
			columnCount = display.getWidth() / thumbnailSize;
			// Round the column count up whenever the width is not an exact multiple. For example,
			// a 1000x700 display gives min(333, 233) = 233, and 1000 / 233 = 4 < 4.29, so there
			// are 5 columns.
			if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
				columnCount = columnCount + 1;
			}

			// Resize thumbnails so the columns span the whole width. In the example above, 1000 /
			// 5 = 200 px squares, which is smaller than the first estimate of 233.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch(layoutType) {
				case 1:
					layoutManager = new GridLayoutManager(this,columnCount);
					break;
				case 0:
					layoutManager =
							new LinearLayoutManager(this); // Creating a layout Manager
					break;
				default:
					layoutManager =
							new LinearLayoutManager(this); // Creating a layout Manager
					break;
			}

			recyclerView.setLayoutManager(layoutManager); // Setting the layout Manager
			adapter = new PhotoAdapter(this, thumbnailSize, this); // Creating the Adapter Class
			// Spacing is added only to the grid layout. The list layout gets no decoration.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// load the banner ad
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// load the banner ad
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery208156_activity_title);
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
		return navChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Opens the content screen at the grid position that was clicked.
	 */
	@Override
	public void onItemClick(int position) {
		Class<?> destination;
		try {
			// The content screen is looked up by name. If the class is not found, the click does
			// nothing.
			destination = Class.forName("com.SelriDex.Offline.Gallery208156_Content");
			Intent intent = new Intent(this, destination);

			// CLEAR_TOP reuses an existing content screen in the back stack instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Put the pager index in the extras
			intent.putExtra("index_position", position);

			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the Set As Wallpaper and Share context menu items
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;

		int index = item.getItemId();
		// Look at the group ID to select the appropriate handler.
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper == true) {
					// This code must match case 2 in onRequestPermissionsResult, or a granted
					// permission will not start setAsWallpaper.
					permissionRequestCode = 2;
					// Keep the index in a field because the permission result arrives later in
					// onRequestPermissionsResult, not in this call.
					pendingPhotoIndex = index;

					int permissionCheck = ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String rationale = getString(R.string.file_save_permission_request);
							// The listener acts only on BUTTON_POSITIVE, so any other button
							// closes the dialog without asking for the permission.
							DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery208156.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale)
								.setPositiveButton(android.R.string.ok, cl)
								.setNegativeButton(android.R.string.cancel, cl)
								.create()
								.show();
						} else {
							// Uses the same request code 2 as permissionRequestCode above.
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						setAsWallpaper(pendingPhotoIndex);
					}
				}
				handled = true;
				break;
			case 2:
				handled = true;
				break;
			case 3:
				if (canShare == true) {

					Intent intent;

					if (canShare == true) {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("image/jpeg");
						String photoPath = getPhotoPath(index);
						if (photoPath != "") {
							// Shares through the app's file asset provider, using the asset path
							// as the URI path. The MIME type is always image/jpeg.
							i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + photoPath));
							intent = Intent.createChooser(i, getString(R.string.share_using));
						} else {
							intent = null;
						}
					} else {
						intent = null;
					}

					if(intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			default:
				// do nothing, leave handled as false
				break;
			}
		}

		if (handled == false) {
			return super.onContextItemSelected(item);
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Handles requests made from the wallpaper context menu item with code 2.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission was granted
					setAsWallpaper(pendingPhotoIndex);
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}
}
