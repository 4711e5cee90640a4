/*
 * Shows a swipeable gallery of bundled image assets listed in a string array, one
 * PhotoViewerFragment per page, built by the inner pager adapter from parallel arrays of paths,
 * titles and captions. The options and context menus offer caption toggling, setting a wallpaper
 * and sharing, each shown only when its feature flag allows. Setting a wallpaper first secures the
 * write-storage permission, then either streams the asset into WallpaperManager or copies it into
 * public Pictures, resolves a MediaStore URI and offers an ATTACH_DATA chooser. Sharing copies the
 * asset into app-private files and exposes it through a FileProvider URI. Caption visibility is
 * one shared flag, kept across instance state and pushed to the fragments the adapter tracks
 * through weak references. A receiver for WALLPAPER_CHANGED shows a success toast only when this
 * activity started the change.
 */
package com.mivorio.dev468896.app507361;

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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager so that caption visibility on the visible pages keeps matching
 * captionsShown while the user swipes.
 */
public class Gallery68124 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager at the index_position extra. Nothing in this class sets
     * it, so the pager starts at page 0.
     */
    private boolean useIndexExtra = false;
    /**
     * Feature flags that decide which menu entries appear and whether the matching actions run.
     * All three start false, and no code in this class assigns them.
     */
    private boolean wallpaperAllowed = false;
    private boolean shareAllowed = false;
    private boolean captionsAllowed = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared when that write fails or when
     * WallpaperReceiver reports the change. The success toast therefore follows only a change this
     * activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Takes captionsAllowed's value because that field is declared earlier and so is already
     * initialized. onCreate and onRestoreInstanceState replace it from saved state, where a
     * missing key defaults to true.
     */
    private boolean captionsShown = captionsAllowed;
    /**
     * Created in onCreate and handed to every page fragment the adapter builds.
     */
    private AssetImageLoader adManager = null;
    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AccessChecker accessChecker = new AccessChecker();
    /**
     * Request code used by the rationale dialog's permission request; onRequestPermissionsResult
     * handles code 2.
     */
    private int storageRequestCode;

    final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Ignores wallpaper changes made elsewhere, because the flag is only raised by this
            // activity's direct writes.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    private Uri saveToPictures(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);

        if (!photoPath.isEmpty()) {

            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                File file;
                String path;
                Uri savedUri;
                String name = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png", so it can be appended straight
                // to a base name.
                String extension = name.substring(name.lastIndexOf("."));
                if (isWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }

                // From API 8 the platform's public Pictures directory is used; older versions
                // build the equivalent path under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Tilawati Jilid 1-6 Lengkap");
                } else {
                    file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Tilawati Jilid 1-6 Lengkap");
                }
                // The folder must exist before uniqueFileName probes it and before the copy opens
                // an output stream inside it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getAbsolutePath();
                String savedPath = null;
                if (path != null) {
                    savedPath = uniqueFileName(path, name, extension);
                }

                // file is reused to hold the final target, so it is reset here and only set again
                // when a saved path was produced.
                savedUri = null;
                file = null;
                if (savedPath != null) {
                    savedUri = Uri.parse(savedPath);
                    if (savedUri != null) {
                        file = new File(savedUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        // The scan broadcast lets the media database index the copy, which
                        // findOrInsertMediaUri later looks up by path.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedUri));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // A partial copy is removed, so findOrInsertMediaUri offers no file.
                        file.delete();
                    }
                }
                return savedUri;
            }

        }
        return null;
    }

    /**
     * Returns the MediaStore image URI whose _data column equals the file's absolute path. If no
     * row exists, it inserts one for a file that exists on disk, and it returns null for a missing
     * file. For example, a row with _id 42 yields the external images URI with "/42" appended.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri_QueryBase = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri_QueryBase, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        // The cursor is closed on both the found and not-found paths before anything else happens.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!file.exists()) {
            return null;
        } else {

            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    // Appends a running number to the name until no file with that name exists.
    private static String uniqueFileName(String parentDir, String fileName, String extension) {
        String filePath = fileName + extension;
        File file = new File(parentDir, filePath);
        for (int num = 1; file.exists(); num++) {
            filePath = fileName + num + extension;
            file = new File(parentDir, filePath);
        }
        return "file://" + parentDir + File.separator + filePath;
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown so the caller can react, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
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

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery68124_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Access for this screen is decided by the shared checker with the key "none".
     */
    @Override
    protected final boolean isAccessAllowed() {
        return accessChecker.check(this, "none");
    }


    @Override
    public final String[] getActivityClasses() {
        // The navigation's activity list comes from a string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isDetailActivity() {
        // Marks this as a detail screen rather than the home screen, which getThemeStyle's pinned
        // variants build on.
        return true;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    /**
     * The same listener is bound to both buttons, so the listener must tell them apart by its
     * which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into app-private files, naming it with the millisecond clock plus the
     * asset's extension. It returns a SEND intent whose stream is a FileProvider URI carrying a
     * read grant. It returns null when sharing is off, when the position has no photo, or when any
     * exception occurs during the copy.
     */
    private Intent createShareIntent(int position) {
        if (shareAllowed) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String photo = getPhotoPath(position);
            if (photo != "") {
                String extension = photo.substring(photo.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                try {
                    InputStream inputStream = getAssets().open(photo);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(file);
                    while (true) {
                        int bytesRead = inputStream.read(buffer, 0, 1024);
                        // The copy stops at the first read that returns zero or -1; only then are
                        // both streams closed and the intent completed.
                        if (bytesRead > 0) {
                            fos.write(buffer, 0, bytesRead);
                        } else {
                            fos.close();
                            inputStream.close();
                            // The authority is the package name plus ".provider", and the file
                            // must lie within the paths that provider serves.
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            return intent;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled from resources, or returns null when no share
     * intent could be built.
     */
    private Intent createShareChooser(int position) {
        if (shareAllowed) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path by adding the gallery folder prefix, e.g. entry a.jpg at
     * index 0 becomes Gallery68124/gallery_4/a.jpg. Out-of-range indexes and blank entries give an
     * empty string, which callers treat as no photo.
     */
    private String getPhotoPath(int index) {
        String[] photoPaths = getResources().getStringArray(R.array.Gallery68124_photo_files);
        if (index < 0 || index >= photoPaths.length || photoPaths[index].isEmpty()) {
            return "";
        }
        return "Gallery68124/gallery_4/" + photoPaths[index];
    }

    /**
     * Below API 9, when WallpaperSupport reports no chooser, the asset is streamed straight into
     * WallpaperManager. In every other case the work goes to attachAsWallpaper.
     */
    private void setWallpaper(int position) {
        if (!wallpaperAllowed) {
            return;
        }
        if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsChooser()) {
            String photo = getPhotoPath(position);
            if (photo != "") {
                try {
                    // Raised before the write so that the WALLPAPER_CHANGED broadcast it causes is
                    // recognized as this activity's own.
                    wallpaperPending = true;
                    InputStream imageStream = getResources().getAssets().open(photo);
                    WallpaperManager.getInstance(this).setStream(imageStream);
                    imageStream.close();
                    getString(R.string.Gallery68124_activity_title);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            attachAsWallpaper(position);
        }
    }

    /**
     * Saves a copy to Pictures, resolves it to a MediaStore content URI and launches an
     * ATTACH_DATA chooser with read and write grants, so that another app can apply the image. If
     * no activity handles the chooser, a WallpaperSupport fallback runs when one exists; otherwise
     * the asset is written directly, as in setWallpaper.
     */
    private void attachAsWallpaper(int position) {
        if (wallpaperAllowed) {
            String photo = getPhotoPath(position);
            if (photo != "") {
                Uri wallpaperUri = saveToPictures(position, wallpaperAllowed);
                // Receiving apps get the MediaStore content URI, not the file URI.
                Uri mediaUri = findOrInsertMediaUri(this, new File(wallpaperUri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    int permission = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(permission);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getString(R.string.Gallery68124_activity_title);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.runFallback(this);
                            return;
                        }
                        try {
                            if (photo != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream imageStream = getResources().getAssets().open(photo);
                                    WallpaperManager.getInstance(this).setStream(imageStream);
                                    imageStream.close();
                                    getString(R.string.Gallery68124_activity_title);
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException np) {
                        }
                    }
                }
            }
        }
    }

    /**
     * With write-storage permission already granted, it sets the wallpaper for the current page at
     * once. Otherwise it either shows a rationale dialog whose OK button requests the permission,
     * or requests it directly. Either way the grant comes back through onRequestPermissionsResult.
     */
    private void ensureStorageAndSetWallpaper() {
        storageRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener is bound to both buttons, so the negative one does
                        // nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery68124.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storageRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 resumes the wallpaper action on whatever page is current when the grant arrives.
        // Other codes go to the superclass.
        switch (requestCode) {
            case 2:
                // A denial simply ends the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Swaps each unpinned detail theme for its pinned counterpart and passes any other theme
     * through unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        int themeId = super.getThemeStyle();
        if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeId;
    }

    /**
     * While swiping, both the page at position and the one to its right are partly visible, so
     * both get the current caption state without animation. An index past the end is ignored by
     * applyCaptionState.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the top ad into the same container that onCreate fills.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }


    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        // The newly selected page gets the current caption state without animation.
        applyCaptionState(position, captionsShown, false);
    }

    /**
     * Out-of-range indexes are ignored, so position + 1 past the last page is harmless.
     */
    private void applyCaptionState(int index, boolean captionShown, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // The adapter's instantiateItem returns the fragment already held for this page or
            // builds one through getItem, and in both cases it records a weak reference in
            // pageFragments.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionShown, animate);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Both wallpaper and share act on the page currently shown in the pager.
        int currentItem = pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without action, and any other group goes to the superclass.
        switch (menuItem.getGroupId()) {
            case 1:
                if (wallpaperAllowed) {
                    ensureStorageAndSetWallpaper();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (shareAllowed) {
                    Intent shareChooser = createShareChooser(currentItem);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                    break;
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery68124_activity_title);

        // A saved bundle wins over the feature flag, and a bundle without the key gives true.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        adManager = AssetImageLoader.create(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp, e.g. 32 px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter must be attached before setCurrentItem below, or there would be no pages to
        // move to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle arguments = getIntent().getExtras();
            // Without extras, or without the key, the value is -1 and the pager stays on its first
            // page.
            int startIndex = arguments != null ? arguments.getInt("index_position", -1) : -1;
            if (startIndex != -1) {
                pager.setCurrentItem(startIndex, false);
            }
        }
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        MenuItem shareMenuItem;
        if (shareAllowed) {
            shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                // Always shown, keeping share in the app bar.
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is dropped when the activity is
        // destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates its change. Every other page still reachable through
                // pageFragments switches at once. Pages whose reference was cleared or collected
                // pick up captionsShown when getItem builds them again.
                captionsShown = !captionsShown;
                int currentPosition = pager.getCurrentItem();
                applyCaptionState(currentPosition, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> mapped = pagerAdapter.pageFragments.get(i);
                    if (mapped != null) {
                        pageFragment = mapped.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                ensureStorageAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the caption flag before the superclass restores the view state.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds one fragment per entry of the photo files array. pageFragments maps each position to
     * a weak reference to its current fragment, so the activity can reach live pages without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // After the superclass removes the page, the stale weak reference is cleared so that
            // the caption toggle skips that position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> aWeakHeld = pageFragments.get(position);
            if (aWeakHeld != null) {
                aWeakHeld.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo files array. The titles and captions
            // arrays are indexed with the same position, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery68124_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photos = resources.getStringArray(R.array.Gallery68124_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery68124_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery68124_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    // Each new fragment starts with the caption state current at creation time.
                    fragment = PhotoViewerFragment.newInstance("Gallery68124/gallery_4/" + photos[position], titles[position], captions[position], captionsShown, adManager);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Any older reference for this position is cleared before the fresh one is stored,
                // so each position points to at most one fragment.
                WeakReference<Fragment> aWeakHeld = pageFragments.get(position);
                if (aWeakHeld != null) {
                    aWeakHeld.clear();
                }
                pageFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

}
