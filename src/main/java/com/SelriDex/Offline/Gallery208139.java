/*
 * Shows a grid of photo thumbnails taken from the app's assets and lets a long press set one as
 * wallpaper or share it. onCreate sizes the thumbnails from the screen width, then builds the
 * layout manager and ThumbnailAdapter. Taps on a thumbnail go back to onItemClick, and long
 * presses open a context menu whose item id is the adapter position. onContextItemSelected turns
 * the menu group into an action: wallpaper first passes a storage-permission check and then
 * reaches setWallpaper, either at once or later through onRequestPermissionsResult. setWallpaper
 * either streams the asset straight to WallpaperManager or copies it into public Pictures and
 * hands a MediaStore URI to a chooser. The wallpaperPending flag, set before a direct set, lets
 * the receiver registered in onCreate show a success toast.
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

public class Gallery208139 extends AndromoActivity implements ItemClickListener {

	/**
	 * Static flags read by ThumbnailHolder to decide whether a context menu is attached and which
	 * entries it gets; wallpaperEnabled is fixed once, when the class loads, from
	 * DeviceCapabilities.isWallpaperUnsupported.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static ThemeHelper parentNavigation = new ThemeHelper();

	/**
	 * -1 means not yet computed; onCreate fills it only while it still holds -1.
	 */
	int calculatedColumnCount = -1;
	private int initialIndex = -1;
	/**
	 * True between starting a direct WallpaperManager set and the next WALLPAPER_CHANGED
	 * broadcast; while it is false the receiver shows no toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	ThumbnailAdapter thumbnailAdapter;
	// Auto-size thumbnail generation
	private int thumbnailSize = 0;
	/**
	 * Both stay 0 until onCreate derives them from the screen width; the adapter gets
	 * thumbnailSize and the GridLayoutManager gets columnCount.
	 */
	private int columnCount = 0;
	// Flag to indicate which layout to use.
	private int layoutMode = 1;// 0 is linear, 1 is grid layout

	/**
	 * Shows one item per entry of the index file array; being static, it reaches the outer static
	 * flags but gets the click listener passed in.
	 */
	public static final class ThumbnailAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;

		private ImageCache imageLoader = null;

		Resources resources;
		/**
		 * Entries are file names relative to the gallery asset folder; onBindViewHolder prefixes
		 * each one with that folder path.
		 */
		int photoArrayRes = R.array.Gallery208139_photo_index_files;
		String[] photoFiles;
		private int thumbnailSize;
		private ItemClickListener clickListener;

		public ThumbnailAdapter(Context context, int _thumbnailSize, ItemClickListener _clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayRes);
			thumbnailSize = _thumbnailSize;
			clickListener = _clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder thumbHolder = (ThumbnailHolder) viewHolder;

			if ((thumbHolder != null) && (thumbHolder.thumbnail != null)) {
				final String filePath = "Gallery208139/gallery_999032_794668_208139/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(thumbHolder.thumbnail, filePath);
				thumbHolder.thumbnail.setTag(filePath);
				BitmapDrawable bitmap = imageLoader.loadDrawable(filePath, callback);

				if (bitmap != null) {
					thumbHolder.thumbnail.setImageDrawable(bitmap);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Inflated against the parent for its layout params but not attached, since
			// RecyclerView attaches item views itself.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(view, thumbnailSize, clickListener);
		}

		/**
		 * Forces each thumbnail into a thumbnailSize square through LinearLayout params, and
		 * attaches the context menu listener only when wallpaper or share is enabled, so with both
		 * off a long press opens no menu.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public ThumbnailHolder(View view, int _thumbnailSize, ItemClickListener _clickListener) {
				super(view);
				clickListener = _clickListener;
				view.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_thumbnailSize, _thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View view) {
				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
					// being removed; the value is passed on unchanged.
					int pos = getAdapterPosition();
					clickListener.onItemClick(pos);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the position and the group picks the action (1 wallpaper, 3
				// share); onContextItemSelected reads both, and a -1 position ends up handed to
				// super there.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, /* itemId */position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, /* itemId */position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Non-static so it can read and clear the activity's wallpaperPending flag.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Saved before a permission request so onRequestPermissionsResult can resume setWallpaper with
	 * the same position.
	 */
	int pendingRequestCode;
	private int selectedPosition;

	private Uri copyImageToGallery(int index, boolean wallpaper) {
		Uri resultUri = null;
		// Get the file URI paths
		String originalUri = getImagePath(index);
		if (originalUri != "") {
			File targetFile = null;
			Uri originalFile = Uri.parse(originalUri);
			if (originalFile != null) {
				String fileName = originalFile.getLastPathSegment();
				// The extension runs from the last dot and includes it, so "a.b.jpg" gives ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if ((fileName == null) || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ((fileName == null) || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				/* From API 8 the public Pictures directory can be requested
				 * directly. On older APIs the path is built from the external
				 * storage directory. */
				File exportDir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
				}
				else {
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
				}
				// If the folder cannot be created, the FileOutputStream in copyAssetToFile throws
				// and the catch below returns null.
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}
				
				String targetFileUri = exportDir.getAbsolutePath();
				if (targetFileUri != null) {
					targetFileUri = buildUniqueFileUri(targetFileUri, fileName, extension);
				}
				if (targetFileUri != null) {
					resultUri = Uri.parse(targetFileUri);
					if (resultUri != null) {
						targetFile = new File(resultUri.getPath());
					}
				}

				// Copying the source bitmap URI into the destination file and add it to the media store
				if (targetFile != null) {
					// Copy original picture from the assets to the photos folder
					try {
						// openFd throws for a missing asset, which lands in the same catch as a
						// failed copy.
						copyAssetToFile(getResources().getAssets().openFd(originalUri), targetFile);
						// Scan media so that he appears in the gallery app.
						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// The copy is missing or partial: remove it and return no URI.
						targetFile.delete();
						resultUri = null;
					}
				}
			}
		}
		return resultUri;
	}

	private static String buildUniqueFileUri(String dir, String fileName, String extension) {
		String filenameTemplate = fileName + extension;
		File targetFile = new File(dir, filenameTemplate);
		int nameIndex = 0;
		while (targetFile.exists()) {
			nameIndex++;
			filenameTemplate = fileName + nameIndex + extension;
			targetFile = new File(dir, filenameTemplate);
		}
		return "file://" + dir + File.separator + filenameTemplate;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, closing the input and then the output in
	 * finally; each IOException is logged and rethrown so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream os = null;
		try {
			byte[] buff = new byte[8192];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(targetFile));
			int len;
			while ((len = in.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
		} catch (IOException e) { // catch exceptions here
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (null != os) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position to a full-size file name from the photo_files array, which is indexed by the
	 * same positions as the thumbnail array; index must lie inside the array, and an empty entry
	 * yields "", which callers treat as no image.
	 */
	private String getImagePath(int index) {
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery208139_photo_files);

		String imageUri = "";
		if (!"".equals(photoFiles[index])) {
			imageUri = "Gallery208139/gallery_999032_794668_208139/" + photoFiles[index];
		}
		return imageUri;
	}

	/**
	 * Does nothing when wallpaper is disabled; otherwise it takes the direct WallpaperManager path
	 * or the copy-and-chooser path described below.
	 */
	private void setWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}

		// The direct path is used only below Gingerbread and when WallpaperHelper does not prefer
		// the chooser.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
			// Set the wallpaper directly using the WallpaperManager.
			final String imagePath = getImagePath(index);
			if (imagePath != "") {
				try {
					// Set before setStream so that the change broadcast which follows finds it
					// true; the catch resets it.
					wallpaperPending = true;
					InputStream imageStream = getResources().getAssets().open(imagePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(imageStream);
					} finally {
						imageStream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					// Only set wallpaperPending to false if an exception occurred.
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			// Returns so the chooser path below does not run as well.
			return;
		}

		// Otherwise let the user pick an app that sets the wallpaper.
		if (wallpaperEnabled) {
			final String imagePath = getImagePath(index);
			if (imagePath != "") {
				// Copy the image into the public Pictures folder
				Uri resultUri = copyImageToGallery(index, wallpaperEnabled);
				if (resultUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File image = new File(resultUri.getPath());
				// Get the content URI value for the target file. This allows the external app to 
				// read the image.
				Uri contentUri = null;
				String copiedFilePath = image.getAbsolutePath();
				// Looks up the copied file's row by its DATA path; a found id of 42 gives
				// EXTERNAL_CONTENT_URI/42.
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { copiedFilePath }, null);
				if (c != null && c.moveToFirst()) {
					int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
					Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
				} else {
					// Not indexed yet, so a row is inserted with the file path, and insert returns
					// that row's content URI.
					if (image.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, copiedFilePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				// Closed after both branches, whether or not a row was found.
				if (c != null) {
					c.close();
				}
				if (contentUri != null) {
					// Hand the content URI to an app chosen by the user
					final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					// ACTION_ATTACH_DATA with a read grant lets the app the user picks open the
					// content URI rather than the raw file path.
					attachIntent.setDataAndType(contentUri, "image/*");
					attachIntent.putExtra("mimeType", "image/*");
					attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
						// Started an image viewer successfully.
						return;
					} catch (ActivityNotFoundException e) {
						// No app could handle the chooser intent.
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.startFallback(this);
							return;
						}
						// Fall back to setting the wallpaper directly using the WallpaperManager.
						try {
							if (imagePath != "") {
								try {
									wallpaperPending = true;
									InputStream imageStream = getResources().getAssets().open(imagePath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(imageStream);
									} finally {
										imageStream.close();
									}
									getActivityTitleForAnalytics();
								} catch (IOException f) {
									// Only set wallpaperPending to false if the exception occurred.
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException f) {
							// Ignore failures of the direct fallback.
						}
					}
				}
			}
		}
	}

	@Override
	@SuppressWarnings({ "deprecation" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks when the activity is destroyed.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// Computed only while still -1, so a count already set is kept.
		if (calculatedColumnCount == -1) {
			calculatedColumnCount = ColumnCalculator.calculate(this);
		}

		setToolbarTitle(R.string.Gallery208139_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Auto-size the thumbnails
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Use screen size to calculate the thumbnail size.
			int width = display.getWidth(); // deprecated
			int height = display.getHeight(); // deprecated
			// With a 1080x1920 screen: min(360, 640) = 360, 1080 / 360 = 3 columns, no remainder,
			// size 360. With 1920x1080: size 360, 1920 / 360 = 5, and 5 < 5.33 rounds up to 6
			// columns, so the size becomes 1920 / 6 = 320 and the thumbnails fill the width.
			thumbnailSize = Math.min(width / 3, height / 3);
			columnCount = width / thumbnailSize;

			if (columnCount < ( (double) width / thumbnailSize)) {
				columnCount++;
			}

			thumbnailSize = width / columnCount;

			recyclerView.setHasFixedSize(true);
			// layoutMode is 1, so the grid is built; 0 and any other value give a linear list.
			switch (layoutMode) {
				case 0:
					//Linear
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					//Grid
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// Specify an adapter.
			thumbnailAdapter = new ThumbnailAdapter(this, thumbnailSize, this);

			// Spacing is added only in grid mode.
			if (layoutMode == 1) { //Swap in gridlayout
				//native spacing decoration
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(thumbnailAdapter);
		}
		
		// The same call is repeated in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery208139_activity_title);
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
	protected boolean isParentReachable() {
		return parentNavigation.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The item id is the adapter position set in onCreateContextMenu; -1 means no position, so
		// the event goes to super.
		final int imageIndex = item.getItemId();
		if (imageIndex == -1) {
			return super.onContextItemSelected(item);
		}

		// The groups match those added in onCreateContextMenu: 1 wallpaper, 3 share; group 2 does
		// nothing and the event counts as handled.
		switch (item.getGroupId()) {
			case 1: // Wallpaper
				if (!wallpaperEnabled) {
					return true;
				}

				// Permission management
				pendingRequestCode = 2;
				selectedPosition = imageIndex;

				// When permission is already granted, the wallpaper is set at once; otherwise
				// either a rationale dialog whose OK requests permission (Cancel does nothing) or
				// a direct request follows, and both deliver code 2 to onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String message = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Uses pendingRequestCode, 2 here, so the result matches
										// case 2 in onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Gallery208139.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
										break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogOnClickListener)
								.setNegativeButton(android.R.string.cancel, dialogOnClickListener)
								.create()
								.show();
					} else {
						// We do not have permission and the user has not checked "don't show again before"
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
					}
				} else {
					setWallpaper(imageIndex);
				}
				break;
			case 2:
				break;
			case 3: // Share
				if (!shareEnabled) {
					return true;
				}

				Intent sendIntent = null;
				if (shareEnabled) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String imagePath = getImagePath(imageIndex);
					if (imagePath != "") {
						// The stream is a content URI under the app's provider authority whose
						// path is the asset path, so sharing copies no file, unlike the wallpaper
						// path.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + imagePath));
						sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
				}

				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				// Returns true even when the path was empty and no chooser started.
				return true; // We fired an intent and consumed this event. Return true
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override 
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Opens the content activity, loaded by class name, with the tapped position as
	 * "index_position"; CLEAR_TOP closes any activities above an existing instance in the task,
	 * and a class that cannot be found makes the tap do nothing.
	 */
	@Override
	public void onItemClick(int position) {
		Class c;
		try {
			c = Class.forName("com.SelriDex.Offline.Gallery208139_Content");
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void onBackPressed(){
	    super.onBackPressed();
	}

	/**
	 * Handles only code 2, the wallpaper request, and re-runs setWallpaper with the stored
	 * selectedPosition when the first result is a grant; every other code goes to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// If request was cancelled result arrays are empty. 
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(selectedPosition);
				}
				return;
		}
		// Other permission requests
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
