/*
 * Shows a swipeable pager of image assets listed in a string-array resource, with one
 * PhotoViewerFragment per entry built from parallel file, title and caption arrays. The activity
 * keeps a single caption-visibility flag. It pushes that flag to page fragments on scrolls, page
 * selection and menu toggles, and saves and restores it across recreation under the key
 * "CaptionState". A wallpaper request first passes a storage-permission check. It then either
 * streams the asset straight into WallpaperManager or copies it into the public Pictures folder,
 * registers it in MediaStore and offers an ACTION_ATTACH_DATA chooser; a receiver registered in
 * onCreate reports success while wallpaperPending is set. Sharing copies the asset into
 * app-private storage and hands a FileProvider URI to a chooser.
 */
package com.mivorio.dev468896.app507361;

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
import android.support.v4.content.FileProvider;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery68133 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    
    int selectedIndex;
    /**
     * Both the adapter and the pager are created in onCreate, so refreshPhotoFragment, the menu
     * handlers and the permission callbacks assume onCreate has already run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Static, so one checker is shared by every instance of this activity; isAccessAllowed asks it
     * with the argument "none".
     */
    private static AccessChecker settings = new AccessChecker();
    
    /**
     * These final flags are set once in the constructor. They decide which menu entries exist and
     * whether the wallpaper and share methods do anything at all.
     */
    private final boolean useStartIndex;
    private final boolean wallpaperEnabled;
    private final boolean shareEnabled;
    private final boolean captionsAvailable;
    /**
     * Created in the constructor so that the same instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver;
    
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * after the success toast, so the receiver only reports changes this activity started.
     */
    private boolean wallpaperPending;
    
    /**
     * Single source of truth for caption state; new pages read it in getItem and existing pages
     * get it through refreshPhotoFragment.
     */
    private boolean captionsVisible;
    /**
     * Must equal the case 2 handled in onRequestPermissionsResult, otherwise a granted permission
     * would never trigger setAsWallpaper.
     */
    private int storageRequestCode;

    /**
     * Created in onCreate before the adapter is attached, so fragments built by getItem receive
     * the loader made there.
     */
    private AssetImageLoader adController;

    // Called to set gallery to initial state
    public Gallery68133() {
     selectedIndex = -1;
     useStartIndex = false;
     wallpaperEnabled = false;
     shareEnabled = false;
     captionsAvailable = false;
     // Captions start visible only when the feature is available; onCreate then overrides this
     // from saved state when there is any.
     captionsVisible = captionsAvailable;
     wallpaperReceiver = new WallpaperSetReceiver();
     wallpaperPending = false;

     adController = null;
    }
    
    private Uri saveImageToPictures(int imageIndex, boolean wallpaper) {

      // Open asset file
      String assetPath = getPhotoAssetPath(imageIndex);

      // Construct filename for destination file
      String assetBasename = "image";
      // Default name parts: "image" plus ".jpg", used when the asset filename is empty.
      String assetExtension = ".jpg";

      if (assetPath != "") {

        // Get filename from path and dissect for constructing new filename
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri != null) {

          String filename = assetUri.getLastPathSegment();
          // The extension keeps its dot, so "photo.png" yields ".png".
          String assetExt = filename.substring(filename.lastIndexOf("."));

          // In wallpaper mode the basename stays "wallpaper" and only the extension is taken from
          // the asset. Repeated saves therefore become wallpaper.png, wallpaper1.png and so on
          // through uniqueFileUri.
          if (wallpaper) {
            assetBasename = "wallpaper";
            if (filename != null && !"".equals(filename)) {
              assetExtension = assetExt;
            }
          } else {
            if (filename != null && !"".equals(filename)) {
              assetBasename = filename;
              assetExtension = assetExt;
            }
          }

        } else {
          return null;
        }
      } else {
        return null;
      }

      Uri mediaURI = null;
      File destFile = null;

      // Get access to pictures directory
      File picDir = null;
      // From API 8 the public Pictures directory comes from the platform call; on older versions
      // the same path is built by hand under external storage.
      if (Build.VERSION.SDK_INT >= 8) {
        picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tilawati Jilid 1-6 Lengkap");
      } else {
        picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tilawati Jilid 1-6 Lengkap");
      }
      // Creates the subfolder on the first save so that the existence checks in uniqueFileUri and
      // the later FileOutputStream have a parent directory.
      if (!picDir.exists()) {
        picDir.mkdirs();
      }
      String tmpPath = null;
      if (picDir != null) {
        tmpPath = picDir.getAbsolutePath();
      }
      if (tmpPath != null) {
        String tmpUri = uniqueFileUri(tmpPath, assetBasename, assetExtension);
        if (tmpUri != null) {
          mediaURI = Uri.parse(tmpUri);
        }
        if (mediaURI != null) {
          destFile = new File(mediaURI.getPath());
        }
      }

      // Copy asset to destination path
      try {
        if (destFile != null) {
          // openFd reads the asset through a file descriptor; if it throws, the IOException is
          // caught below.
          AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetPath);
          copyAssetToFile(assetFD, destFile);
          // The scan broadcast lets the media store index the new file so that findMediaStoreUri
          // can find its row.
          Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaURI);
          sendBroadcast(scanIntent);
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A partial copy is removed, so the media lookup offers no file.
        if (destFile != null) {
          destFile.delete();
        }
      }

      return mediaURI;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI. If no row exists and the file is on disk, it inserts a row holding
     * only DATA. It returns null when neither applies, and the cursor is closed on both paths.
     */
    private static Uri findMediaStoreUri(Context ctx, File file) {
      String path = file.getAbsolutePath();
      Uri uri = null;
      int id = -1;
      
      ContentResolver resolver = ctx.getContentResolver();
      Cursor c = resolver.query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.ImageColumns._ID},
              MediaStore.Images.ImageColumns.DATA+"=? ",
              new String[]{path}, 
              null
      );
      if (c != null && c.moveToFirst()) {
        // For example, a row with _ID 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
        id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
      if (c != null) {
        c.close();
      }
      return uri;
    }
    
    /**
     * Appends an increasing counter until no file of that name exists. If image.jpg and image1.jpg
     * exist, it returns the URI for image2.jpg. Existence is only checked at call time.
     */
    private static String uniqueFileUri(String parent, String basename, String extension) {
      int unique = 0;
      String name = basename + extension;
      File check = new File(parent, name);
      while (check.exists()) {
        unique++;
        name = basename + unique + extension;
        check = new File(parent, name);
      }
      return "file://" + parent + File.separator + name;
    }
    
    /**
     * The bounds check makes calls for a position past the last page, such as position + 1 on the
     * final page, do nothing. instantiateItem returns the existing fragment or creates one and
     * records it in fragmentRefs.
     */
    private void refreshPhotoFragment(int position, boolean captionsVisible, boolean menuInvalidated) {
      if (position >= 0 && position < pagerAdapter.getCount()) {
        PhotoViewerFragment posFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if (posFragment != null) {
          posFragment.setCaptionsVisible(captionsVisible, menuInvalidated);
        }
      }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, closes both streams in finally, and
     * rethrows any IOException so saveImageToPictures can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File outputFile) throws IOException {
      BufferedInputStream input = null;
      BufferedOutputStream output = null;
      try {
        byte[] data = new byte[8192];
        input = new BufferedInputStream(assetFD.createInputStream());
        output = new BufferedOutputStream(new FileOutputStream(outputFile));
        int count = 0;
        while ((count = input.read(data)) != -1) { output.write(data, 0, count); }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      } finally {
        try {
          if (input != null) { input.close(); }
          if (output != null) { output.close(); }
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
    }
    
    /**
     * The same listener gets both the OK and Cancel clicks, so it must check the button id itself,
     * as the permission dialog does.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
      builder.create().show();
    }

    /**
     * Copies the asset into getFilesDir under a name made of the current time in milliseconds plus
     * the asset's extension, then wraps it in a FileProvider URI whose authority is the package
     * name plus ".provider". It returns null when sharing is off, the path is empty, or any
     * exception occurs.
     */
    private Intent buildShareIntent(int resourceIndex) {
      if (shareEnabled) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");
        String assetPath = getPhotoAssetPath(resourceIndex);
        if (assetPath != "") {
          String assetName = assetPath.substring(assetPath.lastIndexOf("."));

          try {
            String imageName = System.currentTimeMillis() + assetName;
            File imageFile = new File(this.getFilesDir(), imageName);
            InputStream is = getAssets().open(assetPath);
            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(imageFile);
            while (true) {
              // The loop stops once read returns 0 or -1, so the whole asset is written before the
              // streams are closed.
              int count = is.read(buffer, 0, 1024);
              if (count > 0) {
                fos.write(buffer, 0, count);
              } else {
                break;
              }
            }
            fos.close();
            is.close();

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
            // The read grant lets the app chosen in the chooser open the private file through the
            // provider URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            return share;
          } catch (Exception ex) {
            return null;
          }
        }
      }
      return null;
    }

    /**
     * A null share intent propagates as null, and both callers skip startActivity in that case.
     */
    private Intent createShareChooser(int selectedIndex) {
      if (shareEnabled) {
        Intent share = buildShareIntent(selectedIndex);
        if (share != null) {
          return Intent.createChooser(share, getString(R.string.share_using));
        }
      }
      return null;
    }

    /**
     * Maps a page index to "Gallery68133/gallery_8/" plus the entry in photo_files. For example,
     * index 0 with the entry "a.jpg" gives "Gallery68133/gallery_8/a.jpg". Out-of-range indexes
     * and empty entries give "", which callers treat as no image; getItem builds the same prefix,
     * so the two must change together.
     */
    private String getPhotoAssetPath(int selectedIndex) {
      String assetFolderName = "Gallery68133/gallery_8";
      String[] photos = getResources().getStringArray(R.array.Gallery68133_photo_files);
      String result = "";
      
      if (selectedIndex >= 0 && selectedIndex < photos.length) {
        if (!photos[selectedIndex].isEmpty()) {
          result = assetFolderName + "/" + photos[selectedIndex];
        }
      }
      
      return result;
    }

    /**
     * On API 9 and above, or when WallpaperSupport reports chooser support, the work goes through
     * setPhotoAs and its chooser. Otherwise the asset stream is handed directly to
     * WallpaperManager, with wallpaperPending marking the change for the receiver.
     */
    private void setAsWallpaper(int selectedIndex) {
      if (wallpaperEnabled) {
        if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.supportsChooser()) {
          setPhotoAs(selectedIndex);
        } else {
          String assetPath = getPhotoAssetPath(selectedIndex);

          if (assetPath != "") {
              try {
                wallpaperPending = true;
                InputStream bitmapStream = getResources().getAssets().open(assetPath);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                manager.setStream(bitmapStream);
                bitmapStream.close();
                getString(R.string.Gallery68133_activity_title);
              } catch (IOException ex) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              }
          }
        }
      }
    }

    /**
     * Saves the asset in wallpaper mode, resolves a MediaStore content URI for the saved file, and
     * offers an ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it uses
     * WallpaperSupport's fallback when one exists, else sets the wallpaper directly from the asset
     * stream.
     */
    private void setPhotoAs(int selectedIndex) {
      if (wallpaperEnabled) {
        String assetPath = getPhotoAssetPath(selectedIndex);
        if (assetPath != "") {
          // First copy asset to pictures, then generate a URI to the stored file
          Uri mediaURI = saveImageToPictures(selectedIndex, wallpaperEnabled);
          File file = new File(mediaURI.getPath());
          Uri completeUri = findMediaStoreUri(this, file);
          if (completeUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(completeUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Read and write grants let the chosen app open the content URI.
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            intent.addFlags(flags);

            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            getString(R.string.Gallery68133_activity_title);
            try {
              // If no activity handles the request, the wallpaper is set directly instead
              startActivity(chooser);
            } catch (ActivityNotFoundException e) {
              if (WallpaperSupport.hasFallback()) {
                WallpaperSupport.runFallback(this);
              } else {
                try {
                  try {
                    if (assetPath != "") {
                      wallpaperPending = true;
                      InputStream bitmapStream = getResources().getAssets().open(assetPath);
                      WallpaperManager manager = WallpaperManager.getInstance(this);
                      manager.setStream(bitmapStream);
                      bitmapStream.close();
                      getString(R.string.Gallery68133_activity_title);
                    }
                  } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                } catch (NullPointerException ex) {
                  // ignored
                }
              }
            }
          }
        }
      }
    }
    
    /**
     * When the storage permission is already granted, it goes straight to setAsWallpaper for the
     * current page. Otherwise it shows a rationale dialog when the system asks for one and
     * requests the permission only after OK; the answer arrives in onRequestPermissionsResult
     * under request code 2.
     */
    private void requestStoragePermission() {
      storageRequestCode = 2;
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(Gallery68133.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
              }
            }
          });
        } else {
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
      } else {
        setAsWallpaper(pager.getCurrentItem());
      }
    }
    
    /**
     * An inner class, so it reads the activity's resources, captionsVisible and adController.
     * fragmentRefs maps page positions to weak references, letting the caption toggle reach live
     * fragments without keeping them in memory.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      
      Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
      
      public PhotoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
      }
      
      /*
       * Cleanup fragment references
       */
      @Override
      public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The map entry stays after the page is destroyed, but its cleared reference now returns
        // null, which the caption loop skips.
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
      }

      @Override
      public final int getCount() {
        // The page count is the length of photo_files; the title and caption arrays must be at
        // least as long because getItem indexes them with the same position.
        Resources resources = getResources();
        return resources.getStringArray(R.array.Gallery68133_photo_files).length;
      }

      @Override
      public final Fragment getItem(int position) {
        Fragment item = null;
        Resources resources = getResources();
        
        if (resources != null) {
          String[] photoFiles = resources.getStringArray(R.array.Gallery68133_photo_files);
          String[] photoTitles = resources.getStringArray(R.array.Gallery68133_photo_titles);
          String[] photoCaptions = resources.getStringArray(R.array.Gallery68133_photo_captions);
          
          if (photoFiles != null && photoTitles != null && photoCaptions != null) {
            // Passing the current captionsVisible means pages created later match whatever the
            // user last toggled.
            item = PhotoViewerFragment.newInstance("Gallery68133/gallery_8/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, adController);
          }
        }
        return item;
      }

      /*
       * Store a WeakReference to an instantiated fragment so that we may retrieve
       * it by position for future use
       */
      @Override
      public final Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment it already holds for this position, or calls getItem
        // to build a new one.
        Object item = super.instantiateItem(container, position);
        if (item != null) {
          PhotoViewerFragment photoFragment = (PhotoViewerFragment) item;
          WeakReference<Fragment> ref = fragmentRefs.get(position);
          // Clears any older reference before it is replaced, so only the newest fragment for a
          // position is tracked.
          if (ref != null) {
            ref.clear();
          }
          fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
        }
        return item;
      }
    }

    @Override
    protected boolean isHomeActivity() { return false; }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override public String[] getActivityClasses() {
      return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() { return "Photo"; }

    @Override
    protected String getActivityTitle() { return getString(R.string.Gallery68133_activity_title); }

    @Override
    protected boolean isAccessAllowed() {
     // Whether the activity may open depends on the shared checker's answer for "none".
     return settings.check(this, "none");
    }

    @Override
    protected void setContentLayout() { setContentView(R.layout.photo_main); }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and passes every other
     * theme through unchanged.
     */
    @Override
    protected int getThemeStyle() {
      int theme = super.getThemeStyle();
      if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) { theme = R.style.DetailOverrides_PinnedWithBackgroundImage; }
      else if (theme == R.style.DetailOverrides_UnpinnedNoImage) { theme = R.style.DetailOverrides_PinnedNoImage; }
      return theme;
    }

    @Override
    public void refreshAds() {
      // After the base refresh, loads an ad into contentAdLayout at the UP position, the same call
      // made at the end of onCreate.
      super.refreshAds();
      AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    @Override
    public final void onPageScrollStateChanged(int position) { }

    /**
     * During a swipe both the current page and the next one are visible, so both get the caption
     * state; position + 1 past the last page is ignored by the bounds check.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      refreshPhotoFragment(position, captionsVisible, false);
      refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
      pager.activeView = null;
      refreshPhotoFragment(position, captionsVisible, false);
    }
    
    @Override
    public void onBackPressed() {
      super.onBackPressed();
    }
    
    /**
     * Dispatches on the group ids used in onCreateContextMenu: 1 for wallpaper and 3 for share.
     * Group 2 is consumed without action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      int position = pager.getCurrentItem();
      if (position != -1) {
        switch (item.getGroupId()) {
          case 1:
            if (wallpaperEnabled) { requestStoragePermission(); }
            return true;

          case 2:
            return true;

          case 3:
            if (shareEnabled) {
              Intent share = createShareChooser(position);
              if (share != null) { startActivity(share); }
            }
            return true;
            
          default:
            break;
        }
      }
      
      return super.onContextItemSelected(item);
    }

    @Override    
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setActivityTitle(R.string.Gallery68133_activity_title);

      // Reads the caption state before the adapter exists so the first pages are built with it. A
      // bundle without the key yields true.
      captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
      adController = AssetImageLoader.create(this);
      
      IntentFilter mFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Paired with unregisterReceiver in onDestroy; a wallpaper change while the activity is
      // alive reaches WallpaperSetReceiver.
      registerReceiver(wallpaperReceiver, mFilter);
      
      pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      pager = (PhotoViewPager) findViewById(R.id.pager);

      // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that gives 32 px.
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
      pager.setPageMargin(margin);
      pager.setAdapter(pagerAdapter);
      pager.setOnPageChangeListener(this);

      // The "index_position" extra selects the first page shown, and -1, or a missing extra, keeps
      // the default first page.
      if (useStartIndex) {
        // Go to index position passed in the intent extras
        Bundle extras = getIntent().getExtras();
        int pagerIndexPosition = -1;
        if (extras != null) {
          pagerIndexPosition = extras.getInt("index_position", -1);
        }

        if(pagerIndexPosition != -1) {
          pager.setCurrentItem(pagerIndexPosition, false);
        }
      }

      AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.UP);
    }

    /**
     * The group ids given here are the ones onContextItemSelected switches on, so the two methods
     * must change together.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      if (wallpaperEnabled) {
        menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }
      if (shareEnabled) {
        menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }
    }

    /**
     * Removes inflated items whose feature is off and adds the share item at runtime under
     * R.id.share, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
      
      if (menu != null) {
        if(!captionsAvailable) { menu.removeItem(R.id.captions); }
        if(!wallpaperEnabled) { menu.removeItem(R.id.set_as_wallpaper); }
      }

      if (shareEnabled) {
        MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareMenuItem != null) {
          if (shareMenuItem != null) {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (shareMenuItem != null) {
              shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
              shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
          }
        }
      }
       
      return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions case flips the flag, refreshes the current page with menuInvalidated set to
     * true, and then pushes the new state to every other fragment still reachable through
     * fragmentRefs. Cleared references yield null and are skipped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case R.id.share:
          Intent shareChooser = createShareChooser(pager.getCurrentItem());
          if (shareChooser != null) { startActivity(shareChooser); }
          return true;

        case R.id.captions:
          captionsVisible = !captionsVisible;
          final int position = pager.getCurrentItem();
          refreshPhotoFragment(position, captionsVisible, true);
          for (int index = 0; index < pagerAdapter.getCount(); ++index) {
            WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
            PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
            if (index != position && fragment != null) {
              fragment.setCaptionsVisible(captionsVisible, false);
            }
          }
          return true;
          
        case R.id.set_as_wallpaper:
          requestStoragePermission();
          return true;
        default:
          break;
      }
      return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() { super.onPause(); }

    /**
     * Only request code 2 is handled here. An empty grantResults array, which comes from a
     * cancelled request, leaves the wallpaper untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
        case 2:
          // Check if permission has been granted for storage access
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem()); // Do "Set wallpaper" if permission granted
          }
          break;
        default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }

    /**
     * Reads the same key and default as onCreate, so captions match the saved state after
     * recreation.
     */
    @Override    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
        // Restore value of members from saved state
        captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }
      super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() { super.onResume(); }

    /**
     * Writes the key that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      if (savedInstanceState != null) {
        // Save caption visibility
        savedInstanceState.putBoolean("CaptionState", captionsVisible);
      }
    }
    
    @Override
    public void onStart() { super.onStart(); }
    
    @Override
    public void onStop() { super.onStop(); }

    /**
     * Receives every ACTION_WALLPAPER_CHANGED broadcast while registered but shows a toast only
     * when wallpaperPending is set, then clears the flag so each direct request produces one
     * toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
        if (wallpaperPending) {
          Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
          wallpaperPending = false;
        }
      }
    }
}
