/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string arrays, and lets the user toggle captions, share the current
 * photo or set it as wallpaper when the matching flags allow it. Sharing copies the asset into
 * private app storage and hands a FileProvider Uri to a chooser. Setting wallpaper first checks
 * the external-storage write permission. It then either streams the asset straight to
 * WallpaperManager, or exports it to the public Pictures folder, registers it with the media store
 * and opens the system "Set as" chooser. The wallpaperPending flag is shared between the direct
 * wallpaper path and a receiver registered in onCreate and unregistered in onDestroy. Caption
 * visibility is kept in the saved instance state and pushed to the live page fragments that the
 * adapter tracks through weak references.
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
import android.support.v4.content.ContextCompat;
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

public class Gallery68136 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker serves every instance of this activity; isAccessAllowed passes it the
     * key "none".
     */
    private static AccessChecker sharedHelper = new AccessChecker();

    int selectedIndex = -1;
	/**
	 * When true, onCreate jumps the pager to the "index_position" intent extra.
	 */
	private boolean restoreIndexFromExtras = false;

	/**
	 * Gates the wallpaper context item, the wallpaper options item and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = false;
    /**
     * Gates the share context item, the share options item and both share-intent builders.
     */
    private boolean shareEnabled = false;

    /**
     * When false, onCreateOptionsMenu removes the captions toggle; it also seeds captionsVisible
     * below.
     */
    private boolean captionsAvailable = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct setStream call and cleared on failure or by WallpaperReceiver, so
     * only changes made through that path raise the success toast.
     */
    private boolean wallpaperPending = false;
	/**
	 * This initializer can read captionsAvailable because that field is declared, and so assigned,
	 * earlier; a saved state overrides it in onCreate and onRestoreInstanceState.
	 */
	private boolean captionsVisible = captionsAvailable;

	PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Null until onCreate creates it; getItem hands it to every page fragment, so no page may be
     * built before onCreate runs.
     */
    private AssetImageLoader adController = null;

	private Uri exportPhotoToPictures(int photoIndex, boolean useFileNameForWallpaper)
	{
        String assetPath = getPhotoAssetPath(photoIndex);
        if (assetPath != "")
        {
            // Figure out the destination file name...
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {

                String fileName = assetUri.getLastPathSegment();
                String baseName = fileName;
                // The extension keeps its dot: "beach.png" gives ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (useFileNameForWallpaper) {
                    baseName = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    baseName = "image";
                    fileExt = ".jpg";
                }

                // Define the target directory..
                File targetDir;
                // Environment.getExternalStoragePublicDirectory exists from API 8; older builds
                // assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tilawati Jilid 1-6 Lengkap");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tilawati Jilid 1-6 Lengkap");
                }
                // mkdirs also creates any missing parent folders.
                if (!targetDir.exists()) targetDir.mkdirs();
                String targetDirPath = targetDir.getAbsolutePath();

                // Generate an absolute, unique file path...
                String uniqueFilePath = null;
                if (targetDirPath != null)
                    uniqueFilePath = uniqueFilePath(targetDirPath, baseName, fileExt);

                // Export the file
                File targetFile = null;
                Uri uniqueFileUri = null;

                if (uniqueFilePath != null) {
                    uniqueFileUri = Uri.parse(uniqueFilePath);
                    if (uniqueFileUri != null)
                        targetFile = new File(uniqueFileUri.getPath());
                }

                if (targetFile != null) {
                    try {
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the package; that failure lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, targetFile);

                        // Add the exported file to the Android gallery
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uniqueFileUri);
                        // The scan broadcast asks the media scanner to index the new file so
                        // gallery apps can show it.
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the media lookup offers no file.
                        targetFile.delete();
                    }
                }

                return uniqueFileUri;
            }
        }
		return null;
	}

	/**
	 * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
	 * a content Uri ending in its _ID, for example ".../images/media/42" for id 42. With no
	 * matching row it inserts one holding only DATA, but only if the file exists; otherwise it
	 * returns null. The cursor is closed on both paths.
	 */
	private static Uri findOrInsertMediaUri(Context context, File imageFile)
	{
        final String kMediaColumns[] = { MediaStore.Images.Media._ID };

        Uri media_uri = null;
        String absolutePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , kMediaColumns,

                MediaStore.Images.Media.DATA + "=? ",

                new String[] {absolutePath}, null);

        // query may return null when the provider cannot run it; that case falls through to the
        // insert branch.
        if (cursor != null && cursor.moveToFirst())
        {
            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            media_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        }
        else
        {

            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);

                media_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                        values);
            }

        }

        if (cursor != null)
        {
            cursor.close();
        }
        return media_uri;
	}

    private static String uniqueFilePath(String rootPath, String baseFileName, String fileExt)
    {
        String fileName = baseFileName + fileExt;
        int fileNum = 0;
        File probeFile = new File(rootPath, fileName);
        while (probeFile.exists())
        {
            ++fileNum;
            fileName = baseFileName + fileNum + fileExt;
            probeFile = new File(rootPath, fileName);
        }
        return "file://" + rootPath + File.separator + fileName;
    }

	/**
	 * Calling instantiateItem outside a pager update returns the fragment the adapter already
	 * holds for index, or builds one through getItem, and records it in fragmentRefs either way.
	 */
	private void refreshPhotoFragment(int index, boolean showCaption, boolean animateCaptionChange)
	{
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, index);

			if (pvf != null)
				pvf.setCaptionsVisible(showCaption, animateCaptionChange);
		}
	}

    /**
     * Runs on every ACTION_WALLPAPER_CHANGED broadcast, including changes made by other apps or
     * through the chooser. Toasting only while wallpaperPending is set, then clearing it, gives
     * one toast per direct request.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies in 8 KB chunks. Any IOException is logged and rethrown so exportPhotoToPictures can
     * delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File toFile) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(toFile));

            int count;
            while ((count = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) input.close();
                // Closing the buffered output flushes its last partial buffer; without the close
                // the tail of the file would be lost.
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons report to the same listener, so it must check which; ensureStoragePermission
     * acts only on BUTTON_POSITIVE, leaving Cancel as a no-op.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okClickListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okClickListener)
            .setNegativeButton(android.R.string.cancel, okClickListener)
            .create()
            .show();
    }

    /**
     * Copies the asset into getFilesDir() under the current time in milliseconds plus the asset's
     * extension, for example "1234567890123.png", then returns an ACTION_SEND intent whose stream
     * is a FileProvider Uri with authority <package>.provider. It returns null when sharing is
     * off, the index has no asset, or any exception occurs during the copy.
     */
    private Intent createShareIntent(int sourceIndex)
    {
        if (!shareEnabled) return null;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        String assetPath = getPhotoAssetPath(sourceIndex);
        if (assetPath != "") {

            // Copy the asset into the app's files so the file provider can share it
            String extension = assetPath.substring(assetPath.lastIndexOf("."));
            String fileName = String.valueOf(System.currentTimeMillis()) + extension;
            File file = new File(getFilesDir(), fileName);
            try {
                InputStream inputStream = getAssets().open(assetPath);

                byte[] buffer = new byte[1024];
                int bytesRead;
                FileOutputStream fos = new FileOutputStream(file);
                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0)
                    fos.write(buffer, 0, bytesRead);
                fos.close();
                inputStream.close();

                Uri sharedUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                // The read grant lets the receiving app open this private file through the
                // provider Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                return intent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Callers check for null before startActivity; null means sharing is off or the intent could
     * not be built.
     */
    private Intent createShareChooser(int index)
    {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Maps an index to "Gallery68136/gallery_2/<name>" using the photo_files array; index 0
     * holding "a.jpg" gives "Gallery68136/gallery_2/a.jpg". An out-of-range index returns "",
     * which callers test for.
     */
    private String getPhotoAssetPath(int index)
    {
        Resources res = getResources();

        String[] fileNames = res.getStringArray(R.array.Gallery68136_photo_files);
        if (index >= 0 && index < fileNames.length) {
            String filePart = fileNames[index];
            if (filePart != "") {
                return ("Gallery68136" + "/" + "gallery_2" + "/" + filePart);
            }
        }
        return "";
    }

    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled) return;

        // Below SDK 9, unless WallpaperSupport supports the chooser, set the wallpaper directly.
        // Otherwise, use the "Set as" chooser.
        if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsChooser())
        {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "")
            {
                try {

                    // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast that
                    // setStream triggers finds it set.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                    wpm.setStream(inputStream);
                    inputStream.close();

                    getString(R.string.Gallery68136_activity_title);

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsWithChooser(index);
        }
    }

    /**
     * Exports the photo, turns the exported file into a media-store content Uri, and offers it
     * through an ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it uses the
     * WallpaperSupport fallback when one exists, or else sets the wallpaper directly from the
     * asset.
     */
    private void setAsWithChooser(int index)
    {
        if (!wallpaperEnabled)
            return;

        // Define the source...
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "")
        {
            //--- Export the asset bitmap to an external file
            Uri uri = exportPhotoToPictures(index, wallpaperEnabled);

            File destinationFile = new File(uri.getPath());
            // Apps offered by ACTION_ATTACH_DATA get a content Uri from the media store rather
            // than a raw file path.
            Uri contentUri = findOrInsertMediaUri(this, destinationFile);

            //--- Promote the exported image into a media Uri
            if (contentUri != null)
            {
                // Show the global, "Set image as" dialog
                Intent dataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                dataIntent.setDataAndType(contentUri, "image/*");
                dataIntent.putExtra("mimeType", "image/*");
                // Grants let the chosen app read and write the media Uri without holding storage
                // permission itself.
                dataIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(dataIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK makes the chosen app start in its own task.
                chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                getString(R.string.Gallery68136_activity_title);

                try
                {
                    startActivity(chooserIntent);
                    // On success the method ends here; the fallback paths run only when the
                    // chooser cannot start.
                    return;
                }
                catch (ActivityNotFoundException notFoundEx) {

                    // The chooser can't be shown... only use this if WallpaperSupport says so
                    if (WallpaperSupport.hasFallback())
                    {
                        WallpaperSupport.runFallback(this);
                        return;
                    }

                    // Otherwise set the wallpaper directly from the asset
                    try {

                        if (assetPath != "") {
                            try {

                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(assetPath);
                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                wpm.setStream(inputStream);
                                inputStream.close();

                                getString(R.string.Gallery68136_activity_title);

                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (NullPointerException npEx) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Wallpaper actions pass through here first. With the write permission already granted it
     * calls setAsWallpaper on the current page right away; otherwise it requests the permission,
     * and onRequestPermissionsResult continues the work under request code 2.
     */
    private void ensureStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Kept in a field so the dialog listener below can pass the same code; it must match
            // case 2 in onRequestPermissionsResult.
            this.permissionRequestCode = 2;

            // True when the user has already declined once; the request is then made only if they
            // tap OK in the explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                showMessageDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery68136.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                });
            }
            else
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
        }
        else
        {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    private int permissionRequestCode;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Refreshes pages position and position+1 without animation; refreshPhotoFragment ignores
        // position+1 past the last page.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public final void onPageSelected(int position)
    {
        this.photoPager.activeView = null;

        refreshPhotoFragment(position, captionsVisible, false);
    }

    /**
     * FragmentStatePagerAdapter over the photo arrays. fragmentRefs maps each position to a weak
     * reference to the last fragment instantiated there, so the caption toggle can reach live
     * pages without keeping destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res == null)
                return null;

            // All three arrays are indexed by the same position, so titles and captions must each
            // be at least as long as photo_files, whose length is getCount.
            String[] fileNames = res.getStringArray(R.array.Gallery68136_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery68136_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery68136_photo_captions);

            if (fileNames == null || titles == null || captions == null)
                return null;

            String path = "Gallery68136" + "/" + "gallery_2" + "/" + fileNames[position];
            // Each page is built with the caption state current at creation time; later toggles
            // reach it only through setCaptionsVisible.
            return PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionsVisible, adController);
        }

        @Override
        public final int getCount()
        {
            Resources res = getResources();

            String[] fileNames = res.getStringArray(R.array.Gallery68136_photo_files);

            // Every page is counted from the photo_files length alone.
            return fileNames.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object objFragment = super.instantiateItem(container, position);
            if (objFragment != null)
            {
				PhotoViewerFragment pvf = (PhotoViewerFragment)objFragment;
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				// The previous reference for this slot is cleared before it is replaced.
				if (oldRef != null) oldRef.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
            }
            return objFragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
			WeakReference<Fragment> refDead = fragmentRefs.get(position);
			// The map entry stays, with a cleared reference, so later lookups for this position
			// yield null rather than a dead fragment.
			if (refDead != null) refDead.clear();
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery68136_activity_title);
    }

    @Override
    protected final boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected final boolean isAccessAllowed()
    {
        // Access is decided by the shared checker using the key "none".
        return sharedHelper.check(this, "none");
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Photo";
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    /*!
        \brief Uses the pinned variants of the detail styles
        */
    @Override
    protected final int getThemeStyle()
    {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style is
        // returned unchanged.
        int style = super.getThemeStyle();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (style == R.style.DetailOverrides_UnpinnedNoImage)
            style = R.style.DetailOverrides_PinnedNoImage;
        return style;
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        // Reloads the ad into contentAdLayout at the UP position, the same call onCreate makes.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    /*!
        \brief Initializes the activity

        This method sets up the photo pager, the wallpaper receiver and
        the content ad layout.
        */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery68136_activity_title);

		if (savedInstanceState != null)
		{
			// A saved state without the key defaults to captions shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

        adController = AssetImageLoader.create(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered once here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver throws.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = (PhotoViewPager)findViewById(R.id.pager);

        float convertPixels = 16;
        // Converts 16 dp to pixels for the current screen: at density 2.0 the page margin is 32
        // px.
        int pgMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, convertPixels, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pgMargin);
        photoPager.setAdapter(pagerAdapter);
        // This activity receives scroll and selection events so page captions stay in step with
        // captionsVisible.
        photoPager.setOnPageChangeListener(this);

		if (this.restoreIndexFromExtras)
		{
			Bundle extras = getIntent().getExtras();

			int newIndex = -1;

			if (extras != null) {
                newIndex = extras.getInt("index_position", -1);
            }

			// The jump happens after setAdapter and without animation; the -1 default leaves the
			// pager on its first page.
			if (newIndex != -1) this.photoPager.setCurrentItem(newIndex, false);
		}

        // Add a potential advertisement to the content ad layout
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The caption state is read before super so it is in place while the superclass restores
        // its state.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*!
        \brief Prepares the context menu

        This method dynamically populates the context menu based on what
        actions the current activity supports.
        */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are told apart by group id, since every item id is 0: 1 is wallpaper and 3 is
        // share.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /*!
        \brief Handles tap events for context menu items

        This method is called back when the user selects one of the items of
        the context menu. Specific instructions for individual menu items are
        handled inside the switch/case block.
        */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = photoPager.getCurrentItem();
        if (index != -1) {
            // Dispatch is on group id, matching the groups added in onCreateContextMenu; group 2
            // is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled)
                        ensureStoragePermission();
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /*!
        \brief Called when the activity is placed in the background
        */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /*!
        Called when the activity will start interacting with the user.
    */
    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu bar)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, bar);

        if (bar != null)
        {
            // Items are removed from the inflated menu when their feature is off; share is added
            // instead, only when enabled.
            if (!captionsAvailable) bar.removeItem(R.id.captions);
            if (!wallpaperEnabled) bar.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // Added with id R.id.share so onOptionsItemSelected can route it to
            // createShareChooser.
            MenuItem shareItem = bar.add(0, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(bar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
            {
                // If sharing is possible...
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null)
                {
                    startActivity(shareChooser);
                }
                break;
            }
			case R.id.captions:
			{
				// The current page animates its caption change. Other live pages found through the
				// adapter's weak references are updated without animation; cleared references give
				// null and are skipped.
				this.captionsVisible = !this.captionsVisible;

				int curPageItem = photoPager.getCurrentItem();
				refreshPhotoFragment(curPageItem, this.captionsVisible, true);

                // Update the other fragments that are still alive
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
					Fragment fragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null)
						fragment = fragmentRef.get();
					PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
					if (i != curPageItem && pvf != null)
						 pvf.setCaptionsVisible(this.captionsVisible, false);
                }
                break;
            }
            case R.id.set_as_wallpaper:
            {
                // If setting as wallpaper is supported
                ensureStoragePermission();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 2, set by ensureStoragePermission, is handled here; a grant
            // resumes setAsWallpaper on the page shown at that moment.
            case 2: // This is the wallpaper + permission check
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(photoPager.getCurrentItem());

                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
