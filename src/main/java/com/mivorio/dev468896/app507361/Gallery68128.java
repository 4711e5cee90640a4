/*
 * Shows a swipeable pager of photos bundled in the app's assets, with optional captions, sharing
 * and set-as-wallpaper actions. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the
 * photo file array, using matching entries from the title and caption arrays, and keeps weak
 * references by position so the activity can push caption visibility to pages that are alive.
 * Wallpaper requests pass a storage-permission check and then either copy the asset into a
 * Pictures subfolder and open an attach-data chooser, or stream the asset straight into
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy reports
 * success for changes this activity started. Sharing copies the asset into the app's files
 * directory and exposes it through a FileProvider URI.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener, so caption visibility is reapplied to pages while the user
 * swipes.
 */
public class Gallery68128 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentPosition = -1;
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabledByDefault = false;
    /**
     * Shared by getItem, the page callbacks and the captions toggle; it is saved under
     * CAPTIONS_STATE_KEY so it survives recreation.
     */
    private boolean captionsVisible;
    /**
     * Created in onCreate before the adapter is set, because getItem hands it to every new
     * fragment.
     */
    private AssetImageLoader settings = null;
    private static MivorioActivity.AccessChecker licenseChecker = new MivorioActivity.AccessChecker();
    private static final String CAPTIONS_STATE_KEY = "CaptionState";
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast appears only for a change this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Out-of-range positions are ignored; for example, onPageScrolled on the last page asks for
     * position + 1 == getCount and returns here. instantiateItem returns the fragment already
     * attached at that position when one exists, and it also refreshes the adapter's weak
     * reference.
     */
    private void updateFragment(int position, boolean showCaptions, boolean animate) {
        if ((position < 0) || position >= adapter.getCount()) {
            return;
        }
        PhotoViewerFragment frag = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
        if (frag != null) {
            frag.setCaptionsVisible(showCaptions, animate);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at end of stream. Errors are printed and
     * rethrown, including errors from closing, so the caller can treat the target file as
     * incomplete.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File dstFile) throws IOException {

        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

            int len;

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks for an existing MediaStore image row whose DATA column equals the file's absolute
     * path. If one is found, it returns the content URI with that id appended, e.g. id 42 gives
     * .../images/media/42. Otherwise it inserts a row holding only the path and returns the
     * resolver's URI, or null when the file does not exist.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (!file.exists()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private static String uniqueFileUri(String path, String baseName, String ext) {
        String name = baseName + ext;
        File file = new File(path, name);
        int num = 0;
        while (file.exists()) {
            name = baseName + (++num) + ext;
            file = new File(path, name);
        }
        return "file://" + path + File.separator + name;
    }

    /**
     * Copies the photo asset into a subfolder of the public Pictures directory and asks the media
     * scanner to index it. The file URI is built before copying, so it is returned whether or not
     * the copy succeeded; getMediaStoreUri later returns null when no file is left.
     */
    private Uri saveImageToPictures(int position, boolean wallpaper) {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                String name = photoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.png" gives ".png".
                String ext = name.substring(name.lastIndexOf("."));
                File pictures;
                // In wallpaper mode the file is renamed to "wallpaper" and keeps its extension, so
                // "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that name is taken.
                if (wallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }
                // API 8 and above use the platform's public Pictures directory; older builds
                // assemble the same location under the external storage root. Both use the same
                // subfolder name.
                if (Build.VERSION.SDK_INT >= 8) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tilawati Jilid 1-6 Lengkap");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tilawati Jilid 1-6 Lengkap");
                }
                // mkdirs also creates any missing parent directories.
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }

                String path = pictures.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, name, ext);
                }
                Uri uri = null;
                File file = null;
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, file);
                        // The scan broadcast makes the new file visible to gallery apps and to the
                        // MediaStore lookup in getMediaStoreUri.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the media lookup offers no file.
                        file.delete();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Both buttons share one listener, so the listener must check which button was pressed, as
     * checkStoragePermission does with BUTTON_POSITIVE.
     */
    private void showMessageDialog(String message, final DialogInterface.OnClickListener onOkClick) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onOkClick);
        builder.setNegativeButton(android.R.string.cancel, onOkClick);
        builder.create().show();
    }

    /*
    Create an "all apps" image share intent for the image at the given position.
    If no image can be found to share, return null.
     */
    private Intent createShareIntent(int position) {
        // The result is null when sharing is off, when the position has no asset, or when any step
        // of the copy or URI creation throws. The copy goes to the internal files directory under
        // a millisecond-timestamp name with the asset's extension, e.g. "12345.jpg".
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                String ext = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File shareFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    int length;
                    FileOutputStream fos = new FileOutputStream(shareFile);
                    while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.close();
                    is.close();
                    // The authority is the package name plus ".provider". getUriForFile throws
                    // when no FileProvider is declared with that authority, and that exception
                    // turns the result into null.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", shareFile);
                    // The read grant lets the receiving app open the content URI without holding
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                }
                catch (Exception ex) {
                    shareIntent = null;
                }
            }
            else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; a null intent passes
     * through as null.
     */
    private Intent createShareChooser(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Being a FragmentStatePagerAdapter, it destroys fragments that move away from the current
     * page and keeps only their saved state. Its page count is the length of the photo file array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                // The three arrays are indexed by the same position, so the title and caption
                // arrays must be at least as long as the file array.
                String[] files = res.getStringArray(R.array.Gallery68128_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery68128_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery68128_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Uses the same asset folder prefix as getPhotoAssetPath, so sharing and
                    // wallpaper read the same file the page shows.
                    String fileUrl = "Gallery68128/gallery_5/" + files[position];

                    Fragment frag = PhotoViewerFragment.newInstance(fileUrl,
                            titles[position], captions[position], captionsVisible,
                            settings);
                    return frag;
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery68128_photo_files).length;
        }

        @Override
        public final Object instantiateItem(android.view.ViewGroup container, int position) {
            // Whenever a fragment is returned, the weak reference for that position is replaced.
            // Weak references keep the map from holding destroyed fragments in memory.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is cleared but not removed, so the captions loop then gets null from
            // it and skips that position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Keyed by page position; read by the captions toggle in onOptionsItemSelected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    }

    /**
     * Returns the empty string for positions outside the array, e.g. -1 or files.length, and for
     * empty entries.
     */
    private String getPhotoAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery68128_photo_files);
        if ((position >= 0) && (position < files.length)) {
            String fileName = files[position];
            if (fileName != "") {
                return "Gallery68128/gallery_5/" + fileName;
            }
        }
        return "";
    }

    /**
     * When the SDK check or WallpaperSupport.supportsChooser() holds, the work goes to setAsImage.
     * Otherwise the asset bytes are streamed directly into WallpaperManager, and on IOException
     * wallpaperPending is reset and a failure toast is shown.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= 9) || WallpaperSupport.supportsChooser()) {
                setAsImage(position);
            } else {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getString(R.string.Gallery68128_activity_title);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy into Pictures, resolves its MediaStore content URI and launches an
     * ACTION_ATTACH_DATA chooser so the user picks a "set as" target. If no activity can handle
     * it, WallpaperSupport.hasFallback() chooses between WallpaperSupport.runFallback and the
     * direct WallpaperManager path below.
     */
    private void setAsImage(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                Uri fileUri = saveImageToPictures(position, wallpaperEnabled);
                boolean fallBackOnWallPaper = false;
                // A null content URI, meaning the copied file is absent, skips the chooser, and
                // the fallback flag stays false.
                Uri contentUri = getMediaStoreUri(this, new File(fileUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // These grants let the chosen app read and write the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, after wrapping.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getString(R.string.Gallery68128_activity_title);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            fallBackOnWallPaper = true;
                        }
                    }
                }
                // Only set when launching the chooser threw ActivityNotFoundException and no
                // WallpaperSupport fallback exists.
                if (fallBackOnWallPaper) {
                    // Do it the old way.
                    try {
                        try {
                            // Set before setStream so the WALLPAPER_CHANGED broadcast caused by
                            // this write is recognised by the receiver.
                            wallpaperPending = true;
                            InputStream is = getResources().getAssets().open(assetPath);
                            WallpaperManager.getInstance(this).setStream(is);
                            is.close();
                            getString(R.string.Gallery68128_activity_title);
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    } catch (NullPointerException e2) {
                        // Do nothing.
                    }
                }
            }
        }
    }

    /**
     * Holds 2, the same value as the literal used in the direct request and checked in
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;

    /**
     * If write-storage access is already granted, the wallpaper is applied at once to the current
     * page. Otherwise the permission is requested, after a rationale dialog when the system asks
     * for one; cancelling that dialog sends no request. A grant resumes in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        storagePermissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery68128.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Registered dynamically in onCreate, so onReceive runs on the main thread and may show a
     * toast directly.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag is cleared after the toast, so later wallpaper changes made elsewhere show
            // nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first result decides; other request codes go to
        // the superclass.
        if (requestCode == 2) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                applyWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
    protected final boolean isAccessAllowed() {
        return licenseChecker.check(this, "none");
    }

    @Override
    protected final int getThemeStyle() {
        // Maps the unpinned detail styles to their pinned counterparts; any other style is
        // returned unchanged.
        int themeID = super.getThemeStyle();
        if ((themeID == R.style.DetailOverrides_UnpinnedWithBackgroundImage)) {
            themeID = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeID == R.style.DetailOverrides_UnpinnedNoImage) {
            themeID = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeID;
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the banner into contentAdLayout at the UP position after the base refresh.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float percentOffset, int positionOffsetPixels) {
        // Both pages that can be visible during a swipe, position and position + 1, get the
        // current caption state without animation.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery68128_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery68128_activity_title);
        // After recreation the saved value is used, defaulting to true when the key is absent; a
        // fresh start uses captionsEnabledByDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTIONS_STATE_KEY, true) : captionsEnabledByDefault;

        settings = AssetImageLoader.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must be paired with the unregisterReceiver call in onDestroy; otherwise the receiver
        // leaks or unregistering fails.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16 dp in pixels, e.g. 32 px at density 2.0.
        pager.setPageMargin((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // An index of -1 means the extra was absent. setCurrentItem with false jumps to the page
        // without a scroll animation.
        if (useIntentIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the caption flag before the superclass restores state, with the same default of
        // true that onCreate uses.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the caption flag under the same key that onCreate and onRestoreInstanceState
        // read.
        if (outState != null) {
            outState.putBoolean(CAPTIONS_STATE_KEY, captionsVisible);
        }
    }

    /**
     * Actions are told apart by group id (1 for wallpaper, 3 for share) while every item id is 0,
     * and onContextItemSelected switches on the group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        // Group 2 is consumed with no action; unknown groups fall through to the superclass.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The captions item stays only when captionsEnabledByDefault is true, and the wallpaper item
     * only when wallpaper is enabled. The share item is added in code with an icon and is always
     * shown in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE,
                    R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The captions toggle flips the flag and animates the current page, then updates the other
     * live pages without animation through the adapter's weak references. Pages not alive pick up
     * the new flag when getItem creates them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                updateFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragRef = adapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        fragment = fragRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentIndex) {
                        if (frag != null) {
                            frag.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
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
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
