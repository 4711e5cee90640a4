/*
 * Shows a swipeable pager of photos stored as app assets, one fragment per entry in the
 * photo_files array, with titles and captions taken from parallel arrays at the same index.
 * Page-change callbacks and the captions menu toggle push the shared captionsVisible flag into the
 * live PhotoViewerFragment instances, which the adapter tracks by position through weak
 * references. The wallpaper and share actions are each gated by their own flag. Each resolves the
 * current page to an asset path, copies that asset to a file and hands the file to another app
 * through a chooser. The wallpaper action first passes through the storage permission request. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast when a wallpaper
 * change arrives after this activity set one directly.
 */
package com.mivorio.dev468896.app507361;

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
import android.support.v4.content.FileProvider;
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

public class Gallery68123 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	int pendingIndex = -1;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	private static final String photoSource = "gallery_3";
	/**
	 * When true, onCreate moves the pager to the "index_position" extra of the launching intent;
	 * with false the pager stays on its default first page.
	 */
	private static final boolean useIntentIndex = false;
	/**
	 * Each feature flag controls which menu entries are offered, and every action method checks
	 * its flag again before doing any work.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = false;
	private boolean captionsEnabled = false;
	/**
	 * Static, so it is shared by every instance of this activity; isAccessAllowed asks it with the
	 * key "none".
	 */
	private static MivorioActivity.AccessChecker featureHelper = new MivorioActivity.AccessChecker();
	/**
	 * Set to 2 before a request so the rationale dialog's listener and onRequestPermissionsResult
	 * use the same code.
	 */
	private int permissionRequestCode;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Toasts only when wallpaperPending was set by a direct WallpaperManager.setStream call here,
	 * so wallpaper changes made elsewhere stay silent; clearing the flag limits it to one toast
	 * per attempt.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery68123.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery68123.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * Set just before setStream is called and cleared either on IOException or when the receiver
	 * reports the change.
	 */
	private boolean wallpaperPending = false;


	/**
	 * Both getCount and getItem read the resource arrays again on each call, so the page count
	 * always follows the photo_files array.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			Resources res = Gallery68123.this.getResources();
			String[] files = res.getStringArray(R.array.Gallery68123_photo_files);
			return files.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = Gallery68123.this.getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery68123_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery68123_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery68123_photo_captions);
				if (files != null && titles != null && captions != null) {
					return PhotoViewerFragment.newInstance("Gallery68123/" + photoSource + "/" + files[position], titles[position], captions[position], Gallery68123.this.captionsVisible, Gallery68123.this.settings);
				}
            }
			return null;
		}

		/**
		 * Weak references keyed by page position let the captions toggle reach pages other than
		 * the current one without keeping destroyed fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter hands back the fragment already attached for this position
			// when one exists, and otherwise builds a new one through getItem, so
			// applyFragmentState can use this call to fetch the live page.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> existing = fragments.get(position);
				if (existing != null) {
					// The old reference is cleared before it is replaced so that only one live
					// reference exists per position.
					existing.clear();
				}

				fragments.put(position, new WeakReference<>(fragment));
			}
			return obj;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map key stays after the fragment is destroyed, so later lookups may return a
			// cleared reference whose get() is null; the captions loop checks for that.
			WeakReference<Fragment> existing = fragments.get(position);
			if (existing != null) {
				existing.clear();
			}
		}
	}

	/**
	 * This field initializer sees captionsEnabled as false; onCreate then overwrites the value
	 * from saved state or from captionsEnabled.
	 */
	private boolean captionsVisible = captionsEnabled;

	@Override
	public final void onPageScrollStateChanged(int page) {
	}

	/**
	 * The bounds check rejects -1 and the position+1 neighbour of the last page, so callers can
	 * pass both without checking them first.
	 */
	private void applyFragmentState(int position, boolean captionsVisible, boolean animate) {
		if (position < 0 || position >= pagerAdapter.getCount()) {
			return;
		}
		PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
		if (fragment != null) {
			fragment.setCaptionsVisible(captionsVisible, animate);
		}
	}

	@Override
	public final void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {
		// While a swipe is in progress, pages positionIndex and positionIndex+1 are the two on
		// screen. For example, dragging from page 2 toward page 3 updates pages 2 and 3, so the
		// incoming page already matches the caption state.
		applyFragmentState(positionIndex, captionsVisible, false);
		applyFragmentState(positionIndex + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int positionIndex) {
		pager.activeView = null;
		// No animation is used here because the page is already sliding into view.
		applyFragmentState(positionIndex, captionsVisible, false);
	}

	/**
	 * Copies the asset in 8 KB chunks and rethrows every IOException after printing it, so the
	 * caller sees the failure. Closing the buffered output in the finally block flushes the last
	 * partial buffer; without the close, the tail of the file would be missing. The caller owns
	 * fd.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
		InputStream assetInput = null;
		OutputStream fileOutput = null;
		try {
			byte[] dataBuffer = new byte[8192];

			assetInput = new BufferedInputStream(fd.createInputStream());
			fileOutput = new BufferedOutputStream(new FileOutputStream(file));
			int readBytes = 0;
			// read returns -1 at end of stream, and only readBytes bytes of the buffer are valid
			// on the last pass.
			while ((readBytes = assetInput.read(dataBuffer)) != -1) {
				fileOutput.write(dataBuffer, 0, readBytes);
			}
		}
		catch (IOException exc) {
			if (exc != null) {
				exc.printStackTrace();
				throw exc;
			}
		} finally {
			try {
				if (assetInput != null) {
					assetInput.close();
				}
				if (fileOutput != null) {
					fileOutput.close();
				}
			}
			catch (IOException exc) {
				if (exc != null) {
					exc.printStackTrace();
					throw exc;
				}
			}
		}
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and appends its
	 * _ID; for example, id 42 gives EXTERNAL_CONTENT_URI/42. With no row and an existing file, it
	 * inserts a row with just that path and returns the inserted URI. It returns null when the
	 * file does not exist.
	 */
	private static Uri getMediaUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		String[] fields = new String[] { MediaStore.Images.Media._ID };

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				fields,
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int idColIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int id = cursor.getInt(idColIndex);
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}

		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);

			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return null;
	}

	private static String uniqueFilePath(String directory, String name, String extension) {

		String filename = name + extension;
		int uniqueness = 0;
		File f = new File(directory, filename);
		while (f.exists()) {
			uniqueness++;
			filename = name + uniqueness + extension;
			f = new File(directory, filename);
		}
		return "file://" + directory + File.separator + filename;
	}

	/**
	 * Copies the asset for index into a subfolder of the public Pictures directory. With
	 * setWallpaper the base name becomes "wallpaper" and the extension is kept, so "sunset.png" is
	 * saved as "wallpaper.png", or with a counter if that name is taken; otherwise the asset's own
	 * name is kept. On a copy failure the partial file is deleted, yet the Uri that was chosen is
	 * still returned.
	 */
	private Uri saveToPictures(int index, boolean setWallpaper) {
		Uri outputUri = null;
		File output = null;
		String path = getPhotoAssetPath(index);
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String name = uri.getLastPathSegment();
				String extension = name.substring(name.lastIndexOf("."));
				if (setWallpaper) {
					if (name != null && !"".equals(name)) {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						name = "wallpaper";
						extension = ".jpg";
					}
				} else if (name == null || "".equals(name)) {
					name = "image";
					extension = ".jpg";
				}

				File pathDir;
				// API 8 and later ask the platform for the public Pictures directory; older
				// versions build "Pictures" under the external storage root; both use the same
				// subfolder name.
				if (Build.VERSION.SDK_INT >= 8) {
					pathDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tilawati Jilid 1-6 Lengkap");
				} else  {
					pathDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"   + File.separator + "Tilawati Jilid 1-6 Lengkap");
				}

				// mkdirs also creates missing parents, so the unique-name probe and the copy have
				// a folder to write into.
				if (!pathDir.exists()) {
					pathDir.mkdirs();
				}

				String filepath = pathDir.getAbsolutePath();
				if (filepath != null) {
					filepath = uniqueFilePath(filepath, name, extension);
				}

				if (filepath != null) {
					outputUri = Uri.parse(filepath);
					if (outputUri != null) {
						output = new File(outputUri.getPath());
					}
				}
			}

			if (output != null) {
				AssetFileDescriptor fd = null;
				try {
					fd = getResources().getAssets().openFd(path);
					copyAssetToFile(fd, output);

					// Asks the media scanner to index the new file so that it can appear in
					// MediaStore queries such as getMediaUri.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
					sendBroadcast(intent);
				}
				catch (IOException exc) {
					if (exc != null) {
						exc.printStackTrace();
					}
					//Ignore any failures, no saved image means no wallpaper; a partial copy is removed.
					output.delete();
				}
			}
		}
		return outputUri;
	}

	private void showPermissionDialog(String explanationText, DialogInterface.OnClickListener onOkClick) {
		// The same listener is attached to both buttons, so the listener itself must check which
		// button was pressed.
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanationText).setPositiveButton(android.R.string.ok, onOkClick).setNegativeButton(android.R.string.cancel, onOkClick).create();

		dialog.show();
	}

	/**
	 * With WRITE_EXTERNAL_STORAGE already granted, it applies the current page as wallpaper at
	 * once. Otherwise it requests the permission, first showing the rationale dialog when the
	 * system asks for one. The outcome arrives in onRequestPermissionsResult under code 2. Cancel
	 * in the dialog leaves everything unchanged.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery68123.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			return;
		}
		applyWallpaper(pager.getCurrentItem());
	}

	private void applyWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}
		// On API 9 and later, or when WallpaperSupport reports chooser support, the image goes
		// through a chooser; otherwise the asset is streamed straight into WallpaperManager.
		if (Build.VERSION.SDK_INT >= 9 ||  WallpaperSupport.supportsChooser()) {
			setWallpaperViaChooser(index);
		} else {
			String path = getPhotoAssetPath(index);
			if (path != "") {
				InputStream wallpaperInput = null;
				try {
					// Set before setStream so the receiver can tell that this change came from
					// here.
					wallpaperPending = true;
					wallpaperInput = getResources().getAssets().open(path);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(wallpaperInput);
					wallpaperInput.close();
					getString(R.string.Gallery68123_activity_title);
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this,  R.string.failed_to_set_wallpaper,  Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves a "wallpaper" copy to Pictures, resolves it to a MediaStore content URI and offers it
	 * through an ACTION_ATTACH_DATA chooser with read and write grants. wallpaperEnabled is passed
	 * as setWallpaper, and it is true once the guard has passed.
	 */
	private void setWallpaperViaChooser(int index) {
		if (!wallpaperEnabled) {
			return;
		}
		String path = getPhotoAssetPath(index);
		if (path != "") {
			Uri wallpaperUri = saveToPictures(index, wallpaperEnabled);
			File wallpaperFile = new File(wallpaperUri.getPath());
			Uri wallpaperMediaUri = getMediaUri(this, wallpaperFile);
			if (wallpaperMediaUri != null) {
				Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				chooserIntent.setDataAndType(wallpaperMediaUri, "image/*");
				chooserIntent.putExtra("mimeType", "image/*");
				chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.set_as_chooser_title));
				// NEW_TASK is added to the chooser wrapper returned by createChooser, not to the
				// inner intent.
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getString(R.string.Gallery68123_activity_title);
				try {
					startActivity(chooserIntent);
					return;
				}
				catch (ActivityNotFoundException e) {
					// When no app can take the chooser intent, WallpaperSupport's fallback runs if
					// it has one; otherwise the asset goes straight to WallpaperManager, as in
					// applyWallpaper.
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.runFallback(this);
						return;
					} else {
						try {
							InputStream wallpaperInput = null;
							if (path != "") {
								try {
									wallpaperPending = true;
									wallpaperInput = getResources().getAssets().open(path);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(wallpaperInput);
									wallpaperInput.close();
									getString(R.string.Gallery68123_activity_title);
								} catch (IOException exc) {
									wallpaperPending = false;
									Toast.makeText(this,  R.string.failed_to_set_wallpaper,  Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException n)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the asset into internal storage under "<current millis><extension>", so each share
	 * writes a new file. The file is exposed through the FileProvider authority
	 * "<package>.provider" with a read grant. Any exception during the copy yields null.
	 */
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String path = getPhotoAssetPath(index);
			if (path != "") {
				String fileExt = path.substring(path.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + fileExt;
				File file = new File(getFilesDir(), fileName);
				try {
					InputStream ims = getAssets().open(path);
					byte[] buffer = new byte[1024];
					FileOutputStream fos = new FileOutputStream(file);
					int bytesRead = 0;
					// The loop stops when read returns 0 or -1, then both streams are closed
					// before the Uri is built.
					while((bytesRead = ims.read (buffer, 0, buffer.length)) > 0) {
						fos.write(buffer, 0, bytesRead);
					}
					fos.close();
					ims.close();
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					return shareIntent;
				}
				catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when sharing is off or the copy failed, and both callers check for null before
	 * starting the activity.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(index);
			if (shareIntent != null) {
				Intent shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return shareChooser;
			}
		}
		return null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches requestStoragePermission. On a grant, the wallpaper is applied for the
		// page that is current when the result arrives; a denial does nothing.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

		@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						requestStoragePermission();
					}
				}
				break;
				case 2: {
                }
				break;
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
				}
				break;
				default: {
					handled = super.onContextItemSelected(item);
				}
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Returns "" when the index is outside the array or the entry is empty, and callers check for
	 * that before opening assets. The literal "gallery_3" matches photoSource, so the result
	 * agrees with the adapter's paths.
	 */
	private String getPhotoAssetPath(int index) {
		String path = "";
		String[] files = getResources().getStringArray(R.array.Gallery68123_photo_files);
		if (index >= 0 && index < files.length && !files[index].isEmpty()) {
            return "Gallery68123" + "/" + "gallery_3" + "/" + files[index];
		}
		return path;
	}

	/**
	 * Passed to every fragment that getItem creates, so it must be set before the adapter is
	 * attached in onCreate.
	 */
	private AssetImageLoader settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery68123_activity_title);
		// A recreated activity restores the toggle from "CaptionState", defaulting to true when
		// the key is missing; a fresh start uses captionsEnabled.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		// Created before setAdapter, because the first getItem calls read this field.
		settings = AssetImageLoader.create(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy so the receiver lives exactly as long as the
		// activity.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		// Converts a 16 dp gap between pages to pixels; at density 2.0 that is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				pager.setCurrentItem(position,  false);
			}
		}
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the flag again before super restores the view state.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected final int getThemeStyle() {
		// Swaps each unpinned detail theme for its pinned counterpart and leaves every other theme
		// id unchanged.
		int themeId = super.getThemeStyle();
		if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
			themeId = R.style.DetailOverrides_PinnedNoImage;
		}
		return themeId;
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each entry is added only when its feature flag is on, and its group id selects the
		// action in onContextItemSelected.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// set_as_wallpaper starts the permission flow, which ends in applyWallpaper; captions and
		// share are matched in the nested switch.
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper: {
				requestStoragePermission();
			}
			break;
			default: {
				switch (item.getItemId()) {
					case R.id.captions: {
						// The flag is flipped first, then the current page animates to the new
						// state and every other live fragment is updated without animation.
						captionsVisible = !captionsVisible;
						int currentItem = pager.getCurrentItem();
						applyFragmentState(currentItem, captionsVisible, true);
						for (int index = 0; index < pagerAdapter.getCount(); index++) {
							// Positions whose fragment was destroyed hold a cleared reference or
							// none, so they are skipped; they pick up the flag from getItem when
							// they are built again.
							Fragment current = pagerAdapter.fragments.get(index) != null ? pagerAdapter.fragments.get(index).get() : null;
							if (index != currentItem && current != null) {
								PhotoViewerFragment photo = (PhotoViewerFragment) current;
								photo.setCaptionsVisible(captionsVisible, false);
							}
						}
					}
					break;
					case R.id.share: {
						Intent shareChooser = createShareChooser(pager.getCurrentItem());
						if (shareChooser != null) {
							startActivity(shareChooser);
						}
					}
					break;
					default: {
						handled = super.onOptionsItemSelected(item);
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = null;
		// The inflated menu is trimmed for disabled features, and share is added in code with the
		// R.id.share id so onOptionsItemSelected can match it.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}
	
	@Override
	protected final boolean isDetailActivity() {
		return true;
	}
	
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType() {
		return "Photo";
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery68123_activity_title);
	}
	
	@Override
	protected final boolean isAccessAllowed() {
		// Access is checked against the shared static helper with the key "none".
		return featureHelper.check(this, "none");
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Stores the caption toggle under the key that onCreate and onRestoreInstanceState
			// read back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}
}
