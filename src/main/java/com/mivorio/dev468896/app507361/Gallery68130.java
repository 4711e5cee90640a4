/*
 * Shows the bundled asset photos in a swipeable pager, one fragment for each entry in the photo
 * file, title and caption string arrays, and offers caption toggling, sharing and setting a photo
 * as wallpaper. The adapter builds fragments from those arrays and keeps a weak reference for each
 * position, so menu handlers can reach the live fragments. captionState is the one caption flag
 * that pager callbacks and the options menu push into fragments, and it is kept across recreation
 * in the saved bundle. Setting a wallpaper runs a permission check, then setWallpaper, then
 * attachAsWallpaper, which copies the asset into the public Pictures folder, registers it with
 * MediaStore and offers it to other apps. Sharing copies the asset into app-private storage and
 * exposes it through a FileProvider URI.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery68130 extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by all instances; isAccessAllowed asks it with the argument "none".
   */
  private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();
  /**
   * Asset-relative prefix joined to each name from the photo files array, so an entry "a.jpg"
   * opens as PHOTOS_DIR + "a.jpg".
   */
  private static final String PHOTOS_DIR = "Gallery68130/gallery_7/";
  
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  
  int selectedIndex = -1;
  /**
   * Gates reading the "index_position" extra in onCreate.
   */
  private boolean useIndexExtra = false;
  /**
   * These three flags gate the context menu entries, the options menu items and the wallpaper and
   * share code paths; each is assigned only here.
   */
  private boolean wallpaperEnabled = false;
  private boolean shareEnabled = false;
  private boolean captionsEnabled = false;
  
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set just before a direct setStream and cleared on IO failure or once the receiver shows its
   * toast, so the success toast appears only for a change this activity started.
   */
  private boolean wallpaperPending = false;
  /**
   * Current caption visibility applied to every page; onCreate and onRestoreInstanceState
   * overwrite it from the "CaptionState" bundle key, defaulting to true.
   */
  private boolean captionState = captionsEnabled;
  /**
   * Created in onCreate before the adapter is set, so getItem passes the created loader to each
   * fragment.
   */
  private AssetImageLoader imageLoader = null;

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.photo_main);
  }
  
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps a position to the fragment last instantiated there. References are weak, so this map
     * does not keep alive fragments the state adapter has dropped.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    @Override
    public final int getCount() {
      // The count comes from the files array alone; getItem indexes titles and captions by the
      // same position, so those arrays need at least as many entries.
      Resources res = getResources();
      String[] files = res.getStringArray(R.array.Gallery68130_photo_files);
      return files.length;
    }
    
    @Override
    public final Fragment getItem(int position) {
      Resources res = getResources();
      if(res == null) {
        return null;
      }
      String[] files = res.getStringArray(R.array.Gallery68130_photo_files);
      String[] titles = res.getStringArray(R.array.Gallery68130_photo_titles);
      String[] captions = res.getStringArray(R.array.Gallery68130_photo_captions);
      if (files == null || titles == null || captions == null) {
        return null;
      }
      String assetPath = PHOTOS_DIR + files[position];
      return PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position], captionState, imageLoader);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already attached at this position, or calls getItem to
      // build one, so setFragmentState can use this to reach the live fragment.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment)obj;
        // A re-instantiated position replaces its reference, clearing the old one first.
        WeakReference<Fragment> oldRef = fragments.get(position);
        if (oldRef != null)
          oldRef.clear();
        fragments.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The entry stays in the map but now yields null from get(), so the caption loop skips this
      // position.
      WeakReference<Fragment> oldRef = fragments.get(position);
      if (oldRef != null)
        oldRef.clear();      
    }
  }
  

  private Uri copyToPictures(int position, boolean alternativeFilename) {
    Uri destUri = null;
    String assetPath = photoPath(position);
    if(assetPath == "") {
      return null;
    }
    File destFile = null;
    // The last path segment is the file name, e.g. "Gallery68130/gallery_7/x.png" gives "x.png".
    Uri photoUri = Uri.parse(assetPath);
    if (photoUri != null) {
      String path = photoUri.getLastPathSegment();
      String suffix = path.substring(path.lastIndexOf("."));
      String prefix = path;
      if (alternativeFilename) {
        if (path == null || "".equals(path)) {
          suffix = ".jpg";
          prefix = "wallpaper";
        } else {
          suffix = path.substring(path.lastIndexOf("."));
          prefix = "wallpaper";
        }
      } else {
        if (path == null || "".equals(path)) {
          suffix = ".jpg";
          prefix = "image";
        }
      }
      // Check SDK version to see if we are on Froyo or above
      File picturesFolder;
      // Both branches end in the same named subfolder: API 8 and up asks the platform for the
      // public Pictures directory, older builds compose the path under the external storage root.
      if (android.os.Build.VERSION.SDK_INT >= 8) {
        picturesFolder = new File(android.os.Environment.getExternalStoragePublicDirectory(
        android.os.Environment.DIRECTORY_PICTURES), File.separator + "Tilawati Jilid 1-6 Lengkap");
      } else {
        picturesFolder = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tilawati Jilid 1-6 Lengkap");
      }
      
      // Create the Pictures folder if it does not exist
      if (!picturesFolder.exists()) {
        // If creation fails, opening the output stream in copyStream throws and the catch below
        // handles it.
        picturesFolder.mkdirs();
      }
      
      // Provide a unique picture filename
      String folder = picturesFolder.getAbsolutePath();
      if(folder != null) {
        String destinationPath = uniqueFileUri(folder, prefix, suffix);
        // Create the file uri and file object
        if(destinationPath != null) {
          destUri = Uri.parse(destinationPath);
          if(destUri != null) {
            destFile = new File(destUri.getPath());
          }
        }
      }
      
      if(destFile != null) {
        try {
          // openFd works only on assets stored uncompressed in the package; a compressed asset
          // throws an IOException here and lands in the catch.
          AssetFileDescriptor srcAfd = getResources().getAssets().openFd(assetPath);
          copyStream(srcAfd, destFile);
          // The scan broadcast lets MediaStore index the copy; findMediaUri inserts a row itself
          // if the scan has not finished.
          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
        } catch (IOException e) {
          e.printStackTrace();
          // A partial copy is removed, so findMediaUri offers no file.
          destFile.delete();
        }
      }
    }
    return destUri;
  }
  
  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and builds
   * its content URI from the _ID. With no match and an existing file it inserts a row holding only
   * DATA and returns the insert's URI. It returns null when neither applies, and closes the cursor
   * in both branches.
   */
  private static Uri findMediaUri(Context context, File file) {
    String path = file.getAbsolutePath();
    String id = MediaStore.Images.Media._ID;
    String data = MediaStore.Images.Media.DATA;
    Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    new String[] { id },
    data + "=? ",
    new String[] { path }, null);
    Uri resultUri = null;
    if(mediaCursor != null && mediaCursor.moveToFirst()) {
      int mediaIndex = mediaCursor.getColumnIndex(id);
      int mediaId = mediaCursor.getInt(mediaIndex);
      // An _ID of 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
      resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
    } else {
      if(file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        resultUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    if (mediaCursor != null) {
      mediaCursor.close();
    }
    return resultUri;
  }
  
  /**
   * Probes prefix+suffix, then prefix1+suffix, prefix2+suffix and so on, returning the first name
   * not on disk; with wallpaper.jpg and wallpaper1.jpg present it returns wallpaper2.jpg.
   * Existence is checked only at call time.
   */
  private static String uniqueFileUri(String folder, String prefix, String suffix) {
    String fileName = prefix + suffix;
    int count = 0;
    File file = new File(folder, fileName);
    while (file.exists()) {
      count++;
      fileName = prefix + count + suffix;
      file = new File(folder, fileName);
    }
    return "file://" + folder + File.separator + fileName;
  }
  
  final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Every system wallpaper change reaches this receiver; only one started here, with the flag
      // set, shows the toast, and the flag is then reset.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActivityTitle(R.string.Gallery68130_activity_title);
    // A saved bundle wins; if the key is absent the default is true.
    if (savedInstanceState != null) {
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionState = captionsEnabled;
    }
    
    imageLoader = AssetImageLoader.create(this);

    // Unregistered in onDestroy; the two calls must stay paired, as unregistering a receiver that
    // was never registered throws IllegalArgumentException.
    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
    // Converts 16dp to pixels for the current density, e.g. 32 px at density 2.0.
    int pixelMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    this.pager.setPageMargin(pixelMargin);
    this.pager.setAdapter(pagerAdapter);
    // Scroll and selection callbacks push captionState into the fragments as pages appear.
    this.pager.setOnPageChangeListener(this);
    if (useIndexExtra) {
      Bundle extras = getIntent().getExtras();
      int position = -1;
      if (extras != null) {
        // -1 means no usable extra, so the pager stays on its first page.
        position = extras.getInt("index_position", -1);
      }
      if (position != -1) {
        this.pager.setCurrentItem(position, false);
      }
    }
    LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.load(this, contentAdLayout, AdConfig.AdPosition.UP);
  }

  @Override
  public final void refreshAds() {
    super.refreshAds();
    LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.load(this, contentAdLayout, AdConfig.AdPosition.UP);
  }

  @Override
  protected final String getActivityType() {
    return "Photo";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Gallery68130_activity_title);
  }
  
  @Override
  protected final boolean isDetailActivity() {
    return true;
  }

  @Override
  protected final boolean isHomeActivity() {
    return false;
  }

  @Override
  protected final boolean isAccessAllowed() {
    return accessChecker.check(this, "none");
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final int getThemeStyle() {
    // Maps each unpinned detail theme to its pinned counterpart; any other theme passes through
    // unchanged.
    int theme = super.getThemeStyle();
    if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } 
    else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
      theme = R.style.DetailOverrides_PinnedNoImage;
    }
    return theme;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Items are told apart by group id, 1 for wallpaper and 3 for share, since every item uses id
    // 0; onContextItemSelected switches on the group.
    if(wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if(shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = this.pager.getCurrentItem();
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    switch (groupId) {
      case 1:
        if (wallpaperEnabled) {
          // Goes through the permission flow; setWallpaper runs once write access is held or
          // granted.
          requestWallpaperPermission();
        }
        break;
      case 2:
        break;
      case 3:
        if (shareEnabled) {
          Intent shareIntent = createShareChooser(position);
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }
  
  /**
   * Copies the asset into getFilesDir under a name of the current milliseconds plus the asset's
   * extension, then wraps it in a FileProvider content URI with a read grant. Any exception, such
   * as a missing asset or a path the provider does not cover, turns the result into null, so
   * callers start nothing.
   */
  private Intent createShareIntent(int position) {
    Intent shareIntent = null;
    if (shareEnabled) {
      shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String assetPath = photoPath(position);
      if(assetPath != "") {
        String assetSuffix = assetPath.substring(assetPath.lastIndexOf("."));
        String shareFilename = System.currentTimeMillis() + assetSuffix;
        File shareFile = new File(getFilesDir(), shareFilename);
        try {
          InputStream in = getAssets().open(assetPath);
          byte[] buffer = new byte[1024];
          FileOutputStream out = new FileOutputStream(shareFile);
          int len;
          // Copies in 1 KB chunks until read returns 0 or -1.
          while ((len = in.read(buffer, 0, 1024)) > 0) {
            out.write(buffer, 0, len);
          }
          out.close();
          in.close();
          // The authority must match a provider declared for this package, and the file must sit
          // under one of its configured paths, or getUriForFile throws IllegalArgumentException,
          // caught below.
          Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } catch (Exception e) {
          shareIntent = null;
        }
      } else {
        shareIntent = null;
      }
    }
    return shareIntent;
  }
  
  /**
   * Wraps the share intent in a chooser titled with share_using; a null intent passes through as
   * null.
   */
  private Intent createShareChooser(int position) {
    Intent shareIntent = null;
    if (shareEnabled) {
      shareIntent = createShareIntent(position);
      if (shareIntent != null) {
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return shareIntent;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Same key onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads the key onSaveInstanceState writes, defaulting to true.
    if (savedInstanceState != null)
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Menu items for disabled features are removed from the inflated menu.
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      // Added at runtime with the R.id.share id, so onOptionsItemSelected routes it to the share
      // case.
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {      
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions:
        // Flips the shared flag; the current page then animates its change and every other live
        // fragment is set without animation. A cleared or never-set reference gives null and is
        // skipped.
        captionState = !captionState;
        int selectedPage = this.pager.getCurrentItem();
        setFragmentState(selectedPage, captionState, true);
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
          Fragment fragment = null;
          WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragments.get(i);
          if (fragmentRef != null) {
            fragment = fragmentRef.get();
          }
          PhotoViewerFragment viewFrag = (PhotoViewerFragment)fragment;
          if (i != selectedPage && viewFrag != null) {
            viewFrag.setCaptionsVisible(captionState, false);
          }
        }
        break;
      case R.id.set_as_wallpaper:
        requestWallpaperPermission();
        break;
      case R.id.share:
        // Shares the page shown at the time of the tap.
        int position = this.pager.getCurrentItem();
        Intent shareIntent = createShareChooser(position);
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }
  
  private void requestWallpaperPermission()
  {
    // The stored code is used by the rationale dialog's request; onRequestPermissionsResult
    // matches case 2. With write access already held, the wallpaper is set at once.
    permissionRequestCode = 2;
    boolean hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    
    if (!hasWriteExternalStoragePermission) {
      // When the platform advises a rationale, a dialog explains first, and only its positive
      // button triggers the request; cancelling does nothing.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(
        getString(R.string.file_save_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery68130.this, new String[]{
                  Manifest.permission.WRITE_EXTERNAL_STORAGE
              }, permissionRequestCode);
            }
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 2);
      }
    } else {
      setWallpaper(this.pager.getCurrentItem());
    }
  }
  
  /**
   * Copies the asset descriptor's contents into destFile through 8 KB buffered streams,
   * overwriting any existing file. Both streams are closed in finally, and exceptions are printed
   * and rethrown so copyToPictures can delete the destination.
   */
  private static void copyStream(AssetFileDescriptor srcAfd, File destFile)
  throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      int bytesRead = 0;
      in = new BufferedInputStream(srcAfd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destFile));
      // read returns -1 at end of stream.
      while ((bytesRead = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null )
          out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  @Override
  public final void onPageScrolled(int viewIndex, float positionOffset, int positionOffsetPixels) {
    // While dragging, the pages at viewIndex and viewIndex+1 can both be visible, so both get the
    // current caption state without animation; at the last page the +1 index fails the bounds
    // check and is ignored.
    setFragmentState(viewIndex, captionState, false);
    setFragmentState(viewIndex + 1, captionState, false);
  }

  @Override
  public final void onPageScrollStateChanged(int viewIndex) {
  }

  @Override
  public final void onPageSelected(int viewIndex) {
    
    this.pager.activeView = null;
    setFragmentState(viewIndex, captionState, false);
  }

  /**
   * Out-of-range indexes are ignored. instantiateItem returns the attached fragment or creates one
   * through getItem, so this also records a weak reference for the position.
   */
  private void setFragmentState(int index, boolean showCaption, boolean animate) {
    if (index < 0 || index >= this.pagerAdapter.getCount())
      return;
    PhotoViewerFragment viewFrag = 
    (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, index);
    if (viewFrag != null)
      viewFrag.setCaptionsVisible(showCaption, animate);
  }
  
  /**
   * Copies the asset under a "wallpaper" name, resolves a MediaStore content URI for the copy and
   * offers it through an ACTION_ATTACH_DATA chooser with read and write grants. If no activity can
   * handle the chooser, it uses WallpaperSupport's fallback when one exists, otherwise it writes
   * the asset straight to WallpaperManager.
   */
  private void attachAsWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }
    String assetPath = photoPath(position);
    if(assetPath == "") {
      return;
    }
    
    Uri destUri = copyToPictures(position, wallpaperEnabled);
    Uri mediaUri = findMediaUri(this, new File(destUri.getPath()));
    if(mediaUri != null) {
      Intent wallIntent = new Intent(Intent.ACTION_ATTACH_DATA);
      wallIntent.setDataAndType(mediaUri, "image/*");
      wallIntent.putExtra("mimeType", "image/*");
      wallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      
      Intent choosePickerIntent = Intent.createChooser(wallIntent, getString(R.string.set_as_chooser_title));
      // NEW_TASK lets the chosen app's activity start in its own task.
      choosePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      getString(R.string.Gallery68130_activity_title);
      try {
        startActivity(choosePickerIntent);
      } catch (ActivityNotFoundException ex) {
        if(WallpaperSupport.hasFallback()) {
          WallpaperSupport.runFallback(this);
        } else {
          try {
            if (assetPath != "") {
              try {
                // Set before setStream so the change broadcast finds it true; reset if opening or
                // setting the stream fails.
                wallpaperPending = true;
                InputStream stream = this.getResources().getAssets().open(assetPath);
                WallpaperManager.getInstance(this).setStream(stream);
                stream.close();
                getString(R.string.Gallery68130_activity_title);
              } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              }
            }
          } catch (NullPointerException e) {
          }
        }
      }
    }
  }
  
  /**
   * Returns PHOTOS_DIR plus the file name at pos, or "" when pos is out of range or the entry is
   * empty; callers compare against "" before opening assets. With 5 entries, pos 5 gives "".
   */
  private String photoPath(int pos)
  {
    String path = "";
    Resources res = getResources();
    String[] files = res.getStringArray(R.array.Gallery68130_photo_files);
    if (pos >= 0 && pos < files.length) {
      if(!files[pos].isEmpty()) {
        path = PHOTOS_DIR + files[pos];
      }
    }
    return path;
  }
  
  private void setWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }
    // API 9 and up, or any build where WallpaperSupport reports chooser support, goes through
    // attachAsWallpaper; other builds set the wallpaper straight from the asset stream.
    if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.supportsChooser()) {
      attachAsWallpaper(position);
    } else {
      String assetPath = photoPath(position);
      if(assetPath != "") {
        try {
          wallpaperPending = true;
          InputStream stream = this.getResources().getAssets().open(assetPath);
          WallpaperManager.getInstance(this).setStream(stream);
          stream.close();
          getString(R.string.Gallery68130_activity_title);
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
      case 2:
        // grantResults is empty when the request is cancelled, hence the length check. The page
        // used is the one showing when the result arrives.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setWallpaper(this.pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  /**
   * One listener handles both buttons, so the caller must check which button was pressed.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
    dialogBuilder.setMessage(message);
    dialogBuilder.setPositiveButton(android.R.string.ok, listener);
    dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
    dialogBuilder.create().show();
  }
  
  /**
   * Holds the wallpaper request code, 2, set by requestWallpaperPermission and read by the dialog
   * callback.
   */
  private int permissionRequestCode;
}
