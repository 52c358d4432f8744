/*
 * Shows one gallery's photos in a swipeable pager, with one viewer fragment for each entry of the
 * photo file array, read from a fixed asset folder. Caption visibility is shared state: the
 * options menu toggles it, instance state saves it, it is pushed to live fragments through the
 * adapter's weak map, and new fragments get it from getItem. Sharing sends a content URI built
 * from the asset path. Setting a wallpaper runs a permission check, then setAsWallpaper, then a
 * copy to Pictures and an attach-data chooser, with a direct WallpaperManager fallback; a receiver
 * registered in onCreate and unregistered in onDestroy reports success.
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

public class Gallery208125_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/*
	 * ********* Constants *********
	 */
	private static final int WALLPAPER_PERMISSION_REQUEST = 2;

	/*
	 * ********* Instance Variables *********
	 */
	private static ThemeHelper parentHelper = new ThemeHelper();

	/**
	 * Built in onCreate; the caption toggle in onOptionsItemSelected reads its fragments map
	 * directly.
	 */
	Gallery208125_Content.PhotoPagerAdapter	pagerAdapter;
	PhotoViewPager							pager;
	int selectedIndex = -1;
	/**
	 * While true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean restoreIndexFromExtras = true;
	/**
	 * Set before the rationale dialog is shown, because the dialog's listener runs later and
	 * requests with this value.
	 */
	private int permissionRequestCode;

	/**
	 * Computed once when the activity is constructed; it gates the context menu item, the options
	 * menu item and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED between onCreate and onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before WallpaperManager.setStream so that the change broadcast it causes shows a
	 * success toast; the receiver or an IOException resets it.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Initial value only; onCreate and onRestoreInstanceState overwrite it from the "CaptionState"
	 * key.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Fetched in onCreate and handed to every fragment made in getItem.
	 */
	private ImageCache imageCache = null;

	/*
	 * Copies the photo asset into the public Pictures folder of the app and returns the file URI of the copy,
	 * or null when the copy fails.
	 */
	private Uri copyImageToPictures(int photo_index, boolean isWallpaper)
	{
		// Stays null when the path is empty or the copy throws, and the caller treats null as
		// failure.
		Uri fileUri = null;

	    String photoPath = getPhotoPath(photo_index);
		if (photoPath != "")
		{
			Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null)
			{
				String photoName;
				String photoExt;
				String pathSegmentName = photoUri.getLastPathSegment();
				// The extension keeps its dot, so a segment "beach.png" gives ".png".
				String pathSegmentExt = pathSegmentName.substring(pathSegmentName.lastIndexOf("."));
				// Wallpaper copies are all named "wallpaper", so repeated copies get a counter
				// from uniqueFileUri: wallpaper.png, then wallpaper1.png, and so on.
				if (isWallpaper)
				{
					if (pathSegmentName == null || "".equals(pathSegmentName))
					{
						photoName = "wallpaper";
						photoExt = ".jpg";
					}
					else
					{
						photoName = "wallpaper";
						photoExt = pathSegmentName.substring(pathSegmentName.lastIndexOf("."));
					}
				}
				else // not wallpaper
				{
					if (pathSegmentName == null || "".equals(pathSegmentName))
					{
						photoName = "image";
						photoExt = ".jpg";
					}
					else
					{
						photoName = pathSegmentName;
						photoExt = pathSegmentExt;
					}
				}

				File picturePath;
				// Both branches end in the same subfolder of the shared Pictures directory; the
				// public-directory call is used only from Froyo on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					picturePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Hacks - Offline");
				}
				else
				{
					picturePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Hacks - Offline");
				}
				// The result of mkdirs is not checked; if the folder is missing, opening the
				// output file throws an IOException that is handled below.
				if (!picturePath.exists())
				{
					picturePath.mkdirs();
				}

				String newFilePath = picturePath.getAbsolutePath();
				if (newFilePath != null)
				{
					newFilePath = uniqueFileUri(newFilePath, photoName, photoExt);
				}
				if (newFilePath != null)
				{
					fileUri = Uri.parse(newFilePath);
					if (fileUri != null)
					{
						File newFile = new File(fileUri.getPath());
						if (newFile != null)
						{
							try
							{
								// openFd works only for assets stored uncompressed; for a
								// compressed asset it throws FileNotFoundException, an IOException
								// handled by the catch below.
								AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
								// If the copy throws, the scan broadcast is skipped and no URI is
								// returned.
								copyAssetToFile(afd, newFile);

								// Let the media scanner pick up the newly copied image.
								Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
								sendBroadcast(mediaScannerIntent);
							}
							catch (IOException e)
							{
								e.printStackTrace();
								// The copy is missing or partial: remove it.
								newFile.delete();
								fileUri = null;
							}
						}
					}
				}
			}
		}

		return fileUri;
	}

	private static String uniqueFileUri(String path, String name, String extension)
	{
		String filename = null;
		File file = new File(path, name + extension);
		int num = 0;
		while (file.exists())
		{
			num++;
			String fullName = name + num + extension;
			file = new File(path, fullName);
		}

		// When num is 0, no number is added, so the first copy keeps the plain name.
		filename = "file://" + path + File.separator + name + (num > 0 ? num : "") + extension;
		return filename;
	}

	/*
	 * ********* Instance Methods *********
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Entries are cleared but never removed, so a lookup can give null or a cleared reference;
		 * readers check both.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment result = null;

			Resources resources = getResources();
			if (resources != null)
			{
				// The three arrays are indexed in parallel by position, while getCount uses only
				// the files array, so the titles and captions arrays need at least as many
				// entries.
				String[] fileNames = resources.getStringArray(R.array.Gallery208125_photo_files);
				String[] titleNames = resources.getStringArray(R.array.Gallery208125_photo_titles);
				String[] captionNames = resources.getStringArray(R.array.Gallery208125_photo_captions);

				if (fileNames != null && titleNames != null && captionNames != null)
				{
					// The asset path matches getPhotoPath's prefix; the current caption state and
					// shared cache are passed in so pages recreated later start in the current
					// state.
					result = PhotoViewerFragment.newInstance("Gallery208125" + "/gallery_999032_794668_208125" + '/' + fileNames[position],
							titleNames[position], captionNames[position],captionsVisible, imageCache);

				}
			}

			return result;
		}

		@Override
		public int getCount()
		{
			// Reads the resource array again on each call rather than caching its length.
			return getResources().getStringArray(R.array.Gallery208125_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment it already holds for this position or calls
			// getItem to make one, which lets updateFragmentCaptions use this call to reach any
			// page.
			Object result = super.instantiateItem(container, position);

			if (result != null)
			{
				PhotoViewerFragment viewerItem = (PhotoViewerFragment) result;
				WeakReference<Fragment> reference = fragments.get(position);
				if (reference != null)
				{
					// Clears the old reference before replacing it, so a stale entry can no longer
					// hand out the fragment.
					reference.clear();
				}

				fragments.put(position, new WeakReference<>(viewerItem));
			}

			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Clearing here makes the caption loop skip pages the pager has released.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> reference = fragments.get(position);
			if (reference != null)
			{
				reference.clear();
			}
		}
	}

	private void requestWallpaperPermission()
	{
		this.permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;

		// Only write access to external storage is requested, because copyImageToPictures writes
		// into the shared Pictures folder.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener =
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The user accepted the explanation, request the permission.
								ActivityCompat.requestPermissions(Gallery208125_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// we didn't get the permission, ignore action
								break;
						}
					}
				};

				// The negative button does nothing, so the wallpaper action is dropped until the
				// user picks it again.
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery208125_Content.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener);
				android.support.v7.app.AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WALLPAPER_PERMISSION_REQUEST);

				// WALLPAPER_PERMISSION_REQUEST is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}
		else
		{

			// permission has been granted, proceed.
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults)
	{
		// A grant continues with the current page's wallpaper; a denial or an empty result does
		// nothing.
		switch (requestCode)
		{
			case WALLPAPER_PERMISSION_REQUEST:
			{
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsWallpaper(pager.getCurrentItem());
				}
				return;
			}

			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Keep the caption state of the current and the next page in sync while scrolling.
		Gallery208125_Content.this.updateFragmentCaptions(position, this.captionsVisible, false);
		// On the last page, position + 1 equals the page count and the range check in
		// updateFragmentCaptions skips it.
		Gallery208125_Content.this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.currentPageView =null;
		Gallery208125_Content.this.updateFragmentCaptions(position, this.captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateContextMenu adds items only with group ids 1 and 3 and item id 0, so the switch
		// works on the group id rather than the item id.
		int index = pager.getCurrentItem();
		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 1: // Set As Wallpaper
				{
					if (wallpaperEnabled)
					{
						requestWallpaperPermission();
					}
					break;
				}

				case 3: // Share
				{
					if (shareEnabled)
					{
						Intent intent = createShareIntent(index);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				}

				// Group 2 is consumed and returns true without any action.
				case 2:
				{
					break;
				}

				default:
				{
					return super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery208125_activity_title);

		// A saved state wins over the default; if the key is absent the value is true.
		this.captionsVisible = savedInstanceState != null
				? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;
		// One cache instance is shared by all fragments through getItem.
		imageCache = ImageCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 16 dp to pixels for the gap between pages; on a screen of density 2.0 this
		// gives 32 pixels.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		pager.setAdapter(pagerAdapter);
		// The activity itself listens, so its scroll and select callbacks keep page captions in
		// step.
		pager.setOnPageChangeListener(this);

		if (restoreIndexFromExtras)
		{
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null)
			{
				index = extras.getInt("index_position", -1);
			}

			if (index != -1)
			{	// Moving to the new one immediately
				// An absent extra or -1 leaves the pager on page 0; false jumps to the page
				// without the scroll animation.
				pager.setCurrentItem(index, false);
			}
		}

		// Load the content ad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same key and default as onCreate.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			// The "CaptionState" key must match the readers in onCreate and
			// onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// The captions toggle is kept only when captions are on by default.
			if (!this.captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!this.wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (this.shareEnabled)
		{
			// The share item is added in code rather than from the menu resource and is always
			// shown as a toolbar icon.
			MenuItem item = menu.add(0, R.id.share,
					0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
			{
				// Toggle state.
				this.captionsVisible = !this.captionsVisible;

				// Update the current page, then the other loaded pages
				int position = pager.getCurrentItem();
				// The current page switches at once; other live pages on their next frame. Pages not
				// alive pick up the state from getItem when they are recreated.
				updateFragmentCaptions(position, this.captionsVisible, true);

				// Walks every position but updates only pages with a live weak reference, without
				// the immediate flag; the current page was already done above.
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
					if (reference != null)
					{
						fragment = (PhotoViewerFragment) reference.get();
					}

					if (i != position && fragment != null)
					{
						fragment.setCaptionsVisible(this.captionsVisible, false);
					}
				}
				break;
			}

			case R.id.set_as_wallpaper:
			{
				requestWallpaperPermission();
				break;
			}

			case R.id.share:
			{
				// Builds the share chooser for the page being viewed.
				Intent intent = createShareIntent(pager.getCurrentItem());
				startActivity(intent);
				break;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose stream is the provider authority
	 * followed by the asset path, such as
	 * ".../FileAssetProvider/Gallery208125/gallery_999032_794668_208125/beach.jpg", then wraps it
	 * in a chooser titled from share_using. Returns null when sharing is off or the index has no
	 * photo.
	 */
	private Intent createShareIntent(int index)
	{
		Intent intent = null;
		if (this.shareEnabled)
		{
			if (this.shareEnabled)
			{
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String photoPath = getPhotoPath(index);
				if (photoPath != "")
				{
					// Add the URI through EXTRA_STREAM
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://com.SelriDex.Offline.provider.FileAssetProvider/" + photoPath));
				}
				else
				{
					intent = null;
				}
			}

			if (intent != null)
			{
				CharSequence title = getString(R.string.share_using);
				intent = Intent.createChooser(intent, title);
			}
		}

		return intent;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group ids 1 and 3 here are the cases matched in onContextItemSelected.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}


	/**
	 * Adds the fixed asset folder to the file name at this index. Index 0 with entry "beach.jpg"
	 * gives "Gallery208125/gallery_999032_794668_208125/beach.jpg"; a negative index, one past the
	 * end or an empty entry gives "".
	 */
	private String getPhotoPath(int index)
	{
		// An empty string means there is no photo for this index.
		String result = "";

		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(R.array.Gallery208125_photo_files);
		if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index]))
		{
			result = "Gallery208125/gallery_999032_794668_208125/" + fileNames[index];
		}

		return result;
	}

	/**
	 * On Gingerbread and later, or when the helper prefers a chooser, it copies the asset to a
	 * public file, looks up or adds its media store row and offers an attach-data chooser. If no
	 * app handles that, it uses the helper's fallback or sets the wallpaper straight from the
	 * asset. Older builds always take the direct path.
	 */
	private void setAsWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred())
			{
				if (wallpaperEnabled)
				{
					String photoPath = getPhotoPath(index);
					if (photoPath != "")
					{
						boolean isWallpaper = true;
						// A copy on shared storage is needed because apps picked from the chooser
						// get a media store URI, not an asset.
						Uri fileUri = copyImageToPictures(index, isWallpaper);
						if (fileUri == null)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File file = new File(fileUri.getPath());
						String absPath = file.getAbsolutePath();

						/*
						 * Look up the copied image in the media store, or add it there
						 */
						Uri uri = null;
						ContentResolver cr = getContentResolver();
						// Looks for a row whose DATA column equals the copy's absolute path, which
						// exists once the scanner broadcast sent during the copy has been handled.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]
								{ MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[]
								{ absPath }, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int idindex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(idindex);
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (file.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absPath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// Closed after both branches, since the insert path may run with an open
						// cursor that had no rows.
						if (cursor != null)
						{
							cursor.close();
						}

						if (uri != null)
						{
							Intent attachData = new Intent(Intent.ACTION_ATTACH_DATA);
							attachData.setDataAndType(uri, "image/*");
							attachData.putExtra("mimeType", "image/*");
							// Lets the chosen app read and write the media store row.
							attachData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(attachData, getString(R.string.set_as_chooser_title));
							// The chooser starts in a new task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e)
							{
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.startFallback(Gallery208125_Content.this);
								}
								else if (photoPath != "")
								{
									try
									{
										// Set before setStream so the change broadcast caused by
										// setStream triggers the success toast.
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(photoPath);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try
										{
											manager.setStream(is);
										}
										finally
										{
											// The asset stream is closed even when setStream
											// throws.
											is.close();
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException e2)
									{
										this.wallpaperPending = false;
										CharSequence message = getText(R.string.failed_to_set_wallpaper);
										Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
										toast.show();
									}
									catch (NullPointerException ne)
									{
									}
								}
							}
						}
					}
				}
			}
			else // Set the wallpaper directly from the asset
			{
				String photoPath = getPhotoPath(index);
				if (photoPath != "")
				{
					try
					{
						// As in the fallback above, the pending flag comes first so the change
						// broadcast is reported.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try
						{
							manager.setStream(is);
						}
						finally
						{
							is.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						CharSequence message = getText(R.string.failed_to_set_wallpaper);
						Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();
		// Maps each unpinned detail style to its pinned form; any other style is returned
		// unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage)
		{
			result = R.style.DetailOverrides_PinnedNoImage;
		}

		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Uses the shared static helper with the "material" key.
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		String result = getString(R.string.Gallery208125_activity_title);
		return result;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Loads the ad into the same layout and with the same config as onCreate.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Positions outside 0 to count - 1 are ignored. instantiateItem may create the fragment
	 * through getItem, which also adds it to the adapter's weak map.
	 */
	private void updateFragmentCaptions(int position, boolean visible, boolean immediate)
	{
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

			if (fragment != null)
			{
				fragment.setCaptionsVisible(visible, immediate);
			}
		}
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1, prints and rethrows any IOException,
	 * and closes both streams in finally. Closing the buffered output also flushes it, so a flush
	 * failure is rethrown as well.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File newFile) throws
			IOException
	{
		InputStream is = null;
		OutputStream os = null;
		byte[] buffer = new byte[8192];

		try
		{
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(newFile));

			int nBytesRead = 0;
			// read gives the count of bytes filled, which may be less than 8192, so only that many
			// are written.
			while ((nBytesRead = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, nBytesRead);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			try
			{
				// Flush and close input and output streams
				if (is != null)
				{
					is.close();
				}

				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Reacts to every wallpaper change broadcast, but shows the toast only while a change started
	 * here is pending; other changes are ignored.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				CharSequence message = getText(R.string.wallpaper_set_successfully);
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.show();
				// Reset so that later wallpaper changes, from this app or others, do not show the
				// toast again.
				wallpaperPending = false;
			}
		}
	}
}
