/*
 * Shows a swipeable gallery of photos bundled as assets under "Gallery68129/gallery_6/", one
 * PhotoViewerFragment per page, built from three parallel string arrays holding file names, titles
 * and captions. The pager adapter keeps weak references to the fragments it has created, keyed by
 * position, so the caption toggle can reach pages that are not on screen; page-change callbacks
 * push the shared captionsVisible flag to the selected page and its neighbour. Menu and
 * context-menu actions either share a photo through a FileProvider copy in internal storage or set
 * it as wallpaper. For wallpaper, storage permission is checked first; the asset is then streamed
 * straight to WallpaperManager, or exported to public Pictures and offered through an ATTACH_DATA
 * chooser. The caption flag survives recreation under the "CaptionState" bundle key, and a
 * wallpaper-changed receiver lives from onCreate to onDestroy.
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

public class Gallery68129 extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * A single static checker serves every instance of this activity; isAccessAllowed passes it
     * the activity and the string "none".
     */
    private static MivorioActivity.AccessChecker licenseChecker = new AccessChecker();

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak so that fragments the pager has
         * destroyed can still be collected, while the caption toggle in onOptionsItemSelected can
         * reach the fragments that are still alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Clears the reference but keeps the map entry, so a lookup for this position returns a
         * reference whose get() is null until the page is instantiated again.
         */
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> oldRef = fragmentRefs.get(position);
            if(oldRef != null)
                oldRef.clear();
        }

        /**
         * The page count comes from the photo_files array alone; getItem indexes the titles and
         * captions arrays by the same position, so they must be at least as long.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery68129_photo_files).length;
        }

        /**
         * Builds a new fragment for a position using the same asset prefix as getPhotoAssetPath,
         * plus the current caption flag and the shared image loader. It returns null if resources
         * are unavailable.
         */
        public final Fragment getItem(int index)
        {
            Fragment fragment = null;
            Resources resources = getResources();
            if(resources != null)
            {
                String[] photoFiles = resources.getStringArray(R.array.Gallery68129_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery68129_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery68129_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null)
                    fragment = PhotoViewerFragment.newInstance("Gallery68129/gallery_6/" + photoFiles[index],
                                photoTitles[index], photoCaptions[index], captionsVisible, appConfig);
            }
            return fragment;
        }

        /**
         * FragmentStatePagerAdapter returns the fragment it already holds for a position and calls
         * getItem only when it has none; refreshPage relies on this to fetch a page's fragment
         * without creating a duplicate.
         */
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object obj = super.instantiateItem(container, position);
            if(obj != null)
            {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if(oldRef != null)
                    oldRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Pages position and position + 1 both get the current caption state without a forced
     * refresh; refreshPage drops position + 1 past the last page.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        refreshPage(position, captionsVisible, false);
        refreshPage(position + 1, captionsVisible, false);
    }

    protected final boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.activeView = null;
        refreshPage(position, captionsVisible, false);
    }
    public final java.lang.String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    protected final String getActivityType()
    {
        return "Photo";
    }
    protected final java.lang.String getActivityTitle()
    {
        return getString(R.string.Gallery68129_activity_title);
    }
    protected final boolean isAccessAllowed()
    {
        return licenseChecker.check(this, "none");
    }

    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Replaces the two unpinned detail styles with their pinned counterparts and passes every
     * other style through; for example, UnpinnedNoImage becomes PinnedNoImage.
     */
    protected final int getThemeStyle()
    {
        int mStyle = super.getThemeStyle();
        if(mStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            mStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(mStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            mStyle = R.style.DetailOverrides_PinnedNoImage;
        }
        return mStyle;
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        // Reloads the upper content ad into contentAdLayout after the base refresh, matching the
        // load done at the end of onCreate.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }



    /**
     * Set to 2 in setWallpaperAfterPermission and used for the request made from the rationale
     * dialog; onRequestPermissionsResult acts on code 2.
     */
    private int storageRequestCode;
    private Uri exportPhoto(int mCurrentItem, boolean forWallpaper)
    {
        String assetFile = getPhotoAssetPath(mCurrentItem);
        File mediaFile = null;
        if(assetFile != "")
        {
            Uri assetUri = Uri.parse(assetFile);
            Uri result = null;
            if(assetUri != null)
            {
                String filePart = assetUri.getLastPathSegment();
                String extension = filePart.substring(filePart.lastIndexOf("."));
                String filename;
                // In wallpaper mode the base name becomes "wallpaper" and the asset's extension is
                // kept; for example, "beach.png" is exported as "wallpaper.png", or as
                // "wallpaper1.png" if that name already exists.
                if(forWallpaper) {
                    if(filePart == null || "".equals(filePart))
                    {
                        extension = ".jpg";
                        filePart = "wallpaper";
                    } else
                    {
                        extension = filePart.substring(filePart.lastIndexOf("."));
                        filePart = "wallpaper";
                    }
                } else
                if(filePart == null || "".equals(filePart))
                {
                    extension = ".jpg";
                    filePart = "image";
                }
                File mediaDirectory;
                // getExternalStoragePublicDirectory exists from API 8; older devices build the
                // same Pictures path by hand from the storage root.
                if(Build.VERSION.SDK_INT >= 8)
                    mediaDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Tilawati Jilid 1-6 Lengkap");
                else
                    mediaDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tilawati Jilid 1-6 Lengkap");
                // The folder is created on first use so that uniqueFileName and the copy have a
                // directory to work in.
                if(!mediaDirectory.exists())
                    mediaDirectory.mkdirs();
                String path = mediaDirectory.getAbsolutePath();
                if(path != null)
                    filename = uniqueFileName(path, filePart, extension);
                else
                    filename = null;
                Uri mediaUri = null;
                if(filename != null) {
                    mediaUri = Uri.parse(filename);
                    if(mediaUri != null)
                        mediaFile = new File(mediaUri.getPath());
                }
                if(mediaFile != null)
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetFile);
                        copyStream(fd, mediaFile);
                        // The scan broadcast asks MediaStore to index the new file so that gallery
                        // apps can see it.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mediaUri);
                        sendBroadcast(scanIntent);
                    } catch(IOException ex) {
                        ex.printStackTrace();
                        // A partial copy is removed, so findOrInsertMediaUri offers no file.
                        mediaFile.delete();
                    }

                result = mediaUri;
            }
            return result;
        }
        return null;
    }


    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri. If there is no such row, it inserts one when the file exists. The
     * result is null when the file is missing or the insert yields nothing.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] projection = { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { filePath };
        Cursor cur = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        if ((cur != null) && (cur.moveToFirst())) {
            int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
            cur.close();
            // The content Uri is the images collection Uri with the row id appended, for example
            // ".../images/media/42".
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cur != null) {
                cur.close();
            }
            Uri insertUri = null;
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return insertUri;
        }
    }

    /**
     * Utility for coming up with a unique file name
     *
     * @param ext  - This should include the period '.' at the beginning
     */
    private static String uniqueFileName(String path, String file, String ext) {
        String filename = file + ext;
        File targetFile = new File(path, filename);
        int index = 0;
        while (targetFile.exists()) {
            index++;
            filename = file + index + ext;
            targetFile = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = false;

    /**
     * Created in onCreate and handed to every fragment the adapter builds.
     */
    private AssetImageLoader appConfig = null;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before a direct WallpaperManager write; it is cleared on failure or when the
     * receiver shows the success toast.
     */
    private boolean wallpaperPending;
    /**
     * wallpaperEnabled, shareEnabled and captionsAvailable gate the menu entries and the handlers
     * behind them.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsAvailable = false;
    /**
     * Only the starting value; onCreate replaces it from the saved state or from
     * captionsAvailable.
     */
    private boolean captionsVisible = captionsAvailable;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;



    final class WallpaperReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            // The toast appears only for changes this activity started, so wallpaper changes made
            // by other apps are ignored.
            if(wallpaperPending == true)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

        private WallpaperReceiver()
        {
            super();
        }
    }


    /**
     * Ignores positions outside 0..count-1, which lets onPageScrolled pass position + 1 on the
     * last page. It fetches or creates the fragment through instantiateItem and forwards the
     * caption flag; forceRefresh is passed through unchanged.
     */
    private void refreshPage(int position, boolean captionsVisible, boolean forceRefresh)
    {
        if(position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(f != null)
                f.setCaptionsVisible(captionsVisible, forceRefresh);
        }
    }

    /**
     * One listener is attached to both buttons, so the caller must check which button was pressed.
     */
    private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener negativeClicker)
    {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, negativeClicker).setNegativeButton(android.R.string.cancel, negativeClicker).create().show();
    }

    /**
     * Copies the photo asset into getFilesDir under the current time in milliseconds plus the
     * asset's extension, then builds a SEND intent carrying a FileProvider Uri for that copy. It
     * returns null when sharing is off, the index has no asset, or any exception occurs.
     */
    private Intent buildShareIntent(int currentPosition)
    {
        if(shareEnabled)
        {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String assetPath = getPhotoAssetPath(currentPosition);
            if(assetPath != "")
            {
                // At this point assetName is only the extension including the dot, for example
                // ".jpg"; the next line prefixes the millisecond timestamp.
                String assetName = assetPath.substring(assetPath.lastIndexOf("."));
                assetName = System.currentTimeMillis() + assetName;
                File cacheFile = new File(getFilesDir(), assetName);
                try
                {
                    InputStream is = getAssets().open(assetPath);
                    byte buf[] = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    do
                    {
                        // Copies in 1 KB chunks until read reports no more bytes.
                        int count = is.read(buf, 0, 1024);
                        if(count <= 0)
                            break;
                        fos.write(buf, 0, count);
                    } while(true);
                    fos.close();
                    is.close();
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared with that authority.
                    Uri cacheUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", cacheFile);
                    // The receiving app can read the provider Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", cacheUri);
                    return intent;
                } catch(Exception ex)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; it returns null when sharing is
     * off or the copy failed.
     */
    private Intent createShareChooser(int currentPosition)
    {
        Intent intent = null;
        if(shareEnabled == true)
        {
            intent = buildShareIntent(currentPosition);
            if(intent != null)
            {
                String shareMsg = getString(R.string.share_using);
                intent = Intent.createChooser(intent, shareMsg);
            }
        }
        return intent;
    }

    /**
     * Returns "" for an out-of-range index or an empty array entry; every caller tests for ""
     * before touching assets.
     */
    private String getPhotoAssetPath(int photoIndex)
    {
        Resources resources = getResources();
        String photoAssetName = "";
        String photoFiles[] = resources.getStringArray(R.array.Gallery68129_photo_files);
        if(photoIndex >= 0 && photoIndex < photoFiles.length && !photoFiles[photoIndex].isEmpty())
            photoAssetName = "Gallery68129/gallery_6/" + photoFiles[photoIndex];
        return photoAssetName;
    }

    /**
     * Below API 9, and only when WallpaperSupport reports no chooser support, the asset is
     * streamed straight to WallpaperManager and the receiver shows the success toast. In every
     * other case the export-and-chooser path in setAsPhoto is used.
     */
    private void setWallpaper(int photoIndex)
    {
        if(wallpaperEnabled)
            if((android.os.Build.VERSION.SDK_INT < 9) && !WallpaperSupport.supportsChooser())
            {
                String path = getPhotoAssetPath(photoIndex);
                if(path != "")
                    try
                    {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        String setAsTitle = getString(R.string.Gallery68129_activity_title);
                    }
                    catch(IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
            } else
            {
                setAsPhoto(photoIndex);
            }
    }

    /**
     * ATTACH_DATA receivers get a MediaStore content Uri for the exported copy rather than a file
     * path. The flags grant read and write access on that Uri, and the chooser starts in a new
     * task.
     */
    private void setAsPhoto(int currentItem)
    {
        if(wallpaperEnabled) {
            String path = getPhotoAssetPath(currentItem);
            if(path != "") {
                Uri exportUri = exportPhoto(currentItem, wallpaperEnabled);
                // Converts the exported file into a MediaStore content Uri that other apps can
                // open.
                Uri mediaUri = findOrInsertMediaUri(this, new File(exportUri.getPath()));
                if(mediaUri != null) {
                    Intent chooserIntent = new Intent("android.intent.action.ATTACH_DATA");
                    chooserIntent.setDataAndType(mediaUri, "image/*");
                    chooserIntent.putExtra("mimeType", "image/*");
                    chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String chooserTitle = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(chooserIntent, chooserTitle);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String setAsTitle = getString(R.string.Gallery68129_activity_title);
                    try {
                        startActivity(chooser);
                    } catch(ActivityNotFoundException actex) {
                        // If no activity can take the chooser, WallpaperSupport's fallback runs
                        // when available; otherwise the asset is streamed directly, as in
                        // setWallpaper.
                        if(WallpaperSupport.hasFallback() == true) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            try {
                                String assetPath = getPhotoAssetPath(currentItem);
                                if(assetPath != "")
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                        getString(R.string.Gallery68129_activity_title);
                                    }
                                    catch(IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                            } catch(NullPointerException npex) { }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, which the export to public Pictures needs. If it is granted,
     * the current page becomes wallpaper at once. If a rationale is due, a dialog asks first and
     * requests on OK; otherwise the permission is requested directly. Both requests use code 2,
     * and the grant is handled in onRequestPermissionsResult.
     */
    private void setWallpaperAfterPermission() {
        storageRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if(which == android.content.DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery68129.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storageRequestCode);
                                }
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copy the stream.
     * @throws IOException
     */
    private static void copyStream(AssetFileDescriptor fd, File aOut) throws IOException {
        InputStream aIn = null;
        OutputStream aOs = null;
        try {
            aIn = new BufferedInputStream(fd.createInputStream());
            aOs = new BufferedOutputStream(new FileOutputStream(aOut));
            byte b[] = new byte[8 * 1024];
            int rb = 0;
            while ((rb = aIn.read(b)) != -1) {
                aOs.write(b, 0, rb);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (aIn != null) {
                    aIn.close();
                }
                if (aOs != null) {
                    aOs.close();
                }
            } catch (IOException ioefin) {
                ioefin.printStackTrace();
                throw ioefin;
            }
        }
    }


    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without an action, and other groups go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        int currentItem = pager.getCurrentItem();
        if(currentItem != -1)
        {
            switch(item.getGroupId())
            {
                case 1: // '\001'
                    if(wallpaperEnabled)
                        setWallpaperAfterPermission();
                    break;

                case 2: // '\002'
                    break;

                case 3: // '\003'
                    if(shareEnabled)
                    {
                        Intent intent = createShareChooser(currentItem);
                        if(intent != null)
                            startActivity(intent);
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;

            }
        } else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery68129_activity_title);
        // After recreation the saved flag is used, defaulting to true if the key is absent; a
        // fresh start takes captionsAvailable.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        appConfig = AssetImageLoader.create(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver exists only for this
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        final int dpValue = 16; // margin in dips
        float d = this.getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels; at a density of 2.0 the margin between pages is 32 px.
        int margin = (int)(dpValue * d);

        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if(restoreIndexFromIntent)
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // A missing extras bundle or key yields -1, which leaves the pager on its first page.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if(index != -1)
                pager.setCurrentItem(index, false);
        }
        // show the ad in the content ad layout
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    /**
     * Entries are added only for enabled features, using group ids 1 and 3, which
     * onContextItemSelected switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled == true)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled == true)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /**
     * Removes the caption and wallpaper items from the inflated menu when those features are off,
     * and adds a share action pinned to the toolbar when sharing is on.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(captionsAvailable == false) {
                menu.removeItem(R.id.captions);
            }
            if(wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // add a share action button to the toolbar
        if(shareEnabled == true) {
            MenuItem action =menu.add(0, R.id.share, 0 ,R.string.options_menu_share);
            if (action != null)
            {
                action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (action != null) {
                    action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    action.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {

            // Flips the shared flag and force-refreshes the current page. Other live fragments
            // found through the adapter's weak references get the new flag without a forced
            // refresh, and cleared references are skipped.
            case R.id.captions:
                // captions toggle
                captionsVisible = !captionsVisible;

                int currentPage = pager.getCurrentItem();
                refreshPage(currentPage, captionsVisible, true);
                for(int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if(reference != null)
                        fragment = reference.get();
                    PhotoViewerFragment f = (PhotoViewerFragment)fragment;
                    if(i != currentPage && f != null)
                        f.setCaptionsVisible(captionsVisible, false);
                }
                return true;

            case R.id.set_as_wallpaper:
                setWallpaperAfterPermission();
                return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if(shareChooser != null)
                    startActivity(shareChooser);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Code 2 comes from setWallpaperAfterPermission; wallpaper is applied only when the first
     * result is a grant.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to true.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume()
    {
        super.onResume();
    }

    /**
     * Stores the caption flag after the superclass has saved its own state, so onCreate and
     * onRestoreInstanceState can restore it.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null)
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

}
