/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches by action. LOAD
 * reads a file through Playlist.PlaylistLoader and rejects copies that are too old. EXPAND builds
 * a new playlist from four string-array resources, based on the currently loaded one. SAVE writes
 * the loaded playlist to a file. The loaded playlist lives in a static field that is set when a
 * loaded or expanded broadcast goes out, so EXPAND and SAVE rely on an earlier successful LOAD or
 * EXPAND. Every status change is also written to shared preferences, so the static is* helpers can
 * report progress without a service instance.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

// Manages loading/saving/expanding playlists
public class Audioplayer_1585088708_7409ee6cff_PlaylistManager extends IntentService {
    
    /**
     * IntentService needs a no-argument constructor so the system can create it; the string passed
     * up names its worker thread.
     */
    public Audioplayer_1585088708_7409ee6cff_PlaylistManager() {
      super("Audioplayer_1585088708_7409ee6cff_PlaylistManager");
    }

    protected static final String INTENT_PREFIX = "com.mivorio.dev468896.app507361.";
    /**
     * Action and broadcast names start with this string. Extra keys use INTENT_PREFIX +
     * "PlaylistManager." without the class segment, so they do not.
     */
    public static String getPrefix() { return INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager."; }
    
    protected static final String ACTION_LOAD = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.action.LOAD";
    protected static final String ACTION_SAVE = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.action.SAVE";
    protected static final String ACTION_EXPAND = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.action.EXPAND";
    protected static final String ACTION_CANCEL = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.action.CANCEL";
   
    protected static final String EXTRA_FILENAME = INTENT_PREFIX + "PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_MAX_AGE_MILLISECS = INTENT_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    protected static final String EXTRA_FILES_RES_ID = INTENT_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = INTENT_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = INTENT_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = INTENT_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = INTENT_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries the PlaylistStatus name at the moment of sending, which is how receivers tell the
     * kinds of error or non-load apart.
     */
    protected static final String EXTRA_STATUS = INTENT_PREFIX + "PlaylistManager.extra.STATUS";
    protected static final String EXTRA_PLAYLIST_ID = INTENT_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
    
    protected static final String BROADCAST_ERROR = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.broadcast.ERROR";
    protected static final String BROADCAST_PLAYLIST_LOADED = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_SAVED = INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * setStatus writes the status under this key and getStatus reads it back from the same
     * preferences file.
     */
    protected static final String PREF_STATUS = "STATUS";

    /**
     * A max age of 0 switches off the staleness check in loadPlaylist, so any saved copy is
     * accepted. An intent without this extra gets a one-day limit instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585088708_7409ee6cff_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
    }
    
    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws if the stored name matches no
     * PlaylistStatus constant, so renaming a constant breaks statuses already on disk.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      // The preferences name must match the one in saveStatus, or getStatus will always see
      // UNKNOWN.
      SharedPreferences prefs = context.getSharedPreferences(INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains(PREF_STATUS))
        status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
      return status;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work without
     * a service instance and can report a status left from an earlier run.
     */
    static boolean isExpanding(ContextWrapper context) {
      if (getStatus(context) == PlaylistStatus.EXPANDING)
        return true;
      return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING )
        return true;
      return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING )
        return true;
      return false;
    }
    
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by onStartCommand and checked by the worker between steps. Nothing
     * resets it, so it lasts for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Static so the static getLoadedPlaylist can reach it; it outlives any single service instance
     * in the process.
     */
    private static Playlist currentPlaylist;
    /**
     * The current job's loader and expander are kept in fields so the main thread can cancel them
     * from onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    static Playlist getLoadedPlaylist() {
      return currentPlaylist;
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
    }
    
    /**
     * Updates the field for this instance and the persisted copy for the static helpers.
     */
    private void setStatus(PlaylistStatus status) {
      this.status = status;
      saveStatus(PREF_STATUS, status);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // CANCEL is acted on here, on the main thread, because onHandleIntent handles intents one
      // after another, so a queued CANCEL would only arrive after the work it should stop.
      if (intent != null) {
        String action = intent.getAction();
        if (ACTION_CANCEL.equals(action)) {
          cancelled = true;
          if (playlistLoader != null)
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
          if (playlistExpander != null)
            playlistExpander.cancel();
          stopSelf();
        }
      }
      // Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
      // nothing.
      return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
      // If we're still saving the playlist and we
      // got killed, let's not stop!
      if (status != PlaylistStatus.SAVING) {
        if (playlistLoader != null) {
          if (playlistLoader.isPending() || playlistLoader.isRunning())
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
      }
      // The expander is cancelled whatever the status is; only the loader is spared during SAVING.
      if (playlistExpander != null) { 
        if (playlistExpander.isPending() || playlistExpander.isRunning())
          playlistExpander.cancel();
      }
      super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
      if (intent != null) {
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
          // Set first so that isLoadingOrExpanding is true for the whole load, even when the
          // filename is rejected.
          setStatus(PlaylistStatus.LOADING);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // The default is 86,400,000 ms (one day). With it, a file saved two days ago (age
          // 172,800,000 ms) is reported STALE and not loaded.
          final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
          // An empty or missing filename fails at once with ERROR_LOADING, without creating a
          // loader.
          if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            sendErrorBroadcast(filename, null);
          } else {
            final Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
            // Cancellation is checked after the load returns. It can come from the service flag,
            // the loader or the expander, and any of them turns the result into CANCELLED_LOADING.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
              setStatus(PlaylistStatus.CANCELLED_LOADING);
              sendErrorBroadcast(filename, null);
              return;
            }
            
            // Handle success or failure loading playlist.
            if (playlist == null) {
              // A null playlist leaves its reason in status (STALE, NOT_FOUND or ERROR_LOADING),
              // and the status is sent with the filename.
              final Intent playlistNotLoadedIntent = new Intent();
              playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
              playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(playlistNotLoadedIntent);
            } else {
              // This broadcast also records the playlist as the loaded one, which a later EXPAND
              // or SAVE needs.
              sendPlaylistLoadedBroadcast(playlist, filename);
            }
          }
        } else if (ACTION_EXPAND.equals(action)) {
          setStatus(PlaylistStatus.EXPANDING);
          final Playlist currentPlaylist = getLoadedPlaylist();
          // EXPAND works only on a playlist that an earlier load or expand has recorded.
          if (currentPlaylist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, null);
          } else {
            final String playlistId = currentPlaylist.id;
            // A resource id that is absent from the intent is read as 0.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving happens only when a non-empty filename comes with the flag. A null filename
            // still reads the flag, and savePlaylist then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            // A cancel that arrived before this point skips the expansion entirely.
            if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, currentPlaylist.id);
              return;
            } else if (currentPlaylist != null) {
              expandedPlaylist = expandPlaylist(
                        filesResId,
                        titlesResId,
                        descriptionsResId,
                        trackTypesResId,
                        currentPlaylist
                      );
            }
            // Checked after expanding, because a cancel can reach the expander while it runs.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, playlistId);
            } else if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService hears about the result before the broadcast goes out. The broadcast
              // then makes the expanded playlist the loaded one.
              AudioService.onPlaylistExpanded(expandedPlaylist);
              sendPlaylistExpandedBroadcast(expandedPlaylist);
              // The save runs after the broadcast, so the status moves on from EXPANDED to SAVING
              // and then to SAVED or ERROR_SAVING.
              if (saveAfterExpanding)
                savePlaylist(expandedPlaylist, filename);
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              sendErrorBroadcast(null, playlistId);
            }
          }
        } else if (ACTION_SAVE.equals(action)) {
          setStatus(PlaylistStatus.SAVING);
          // If no playlist has been loaded, savePlaylist gets null and reports ERROR_SAVING.
          final Playlist currentPlaylist = getLoadedPlaylist();
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
          // Cancelling is handled in onStartCommand.
        }
      }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
      Playlist.PlaylistLoader playlistLoader = null;
      // The new loader is stored in the field first, so a cancel can mark its state while load
      // runs.
      this.playlistLoader = playlistLoader = new Playlist.PlaylistLoader();
      if (playlistLoader == null)
        return null;
      Playlist playlist = null;
      try {
        // The time is taken before loading, so the load time itself does not count toward the
        // file's age.
        final long now = System.currentTimeMillis();          
        playlistLoader.load(Audioplayer_1585088708_7409ee6cff_PlaylistManager.this, filename);
        // A cancelled loader sets no status here and returns null; onHandleIntent then reports
        // CANCELLED_LOADING.
        if (playlistLoader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        } else if (!playlistLoader.isCancelled()) {
          long ageMilliSeconds = now - playlistLoader.timestamp;
          // A negative age (timestamp later than now) also counts as stale. With maxAge 0 every
          // age is accepted.
          if (maxAgeMilliSeconds > 0 && (ageMilliSeconds < 0 || ageMilliSeconds > maxAgeMilliSeconds)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = playlistLoader.getPlaylist(Audioplayer_1585088708_7409ee6cff_PlaylistManager.this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before the loaded broadcast goes out.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    
    private Playlist expandPlaylist(
           int filesResId, 
           int titlesResId, 
           int descriptionsResId,
           int trackTypesResId,
           Playlist currentPlaylist
          ) 
    {
      final Resources resources = getResources();
      // Returning null here makes the caller report ERROR_EXPANDING.
      if (resources == null)
        return null;
      // The expanded playlist keeps the current playlist's id and name. It is stored in the field
      // so it can be cancelled during expand.
      playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
      Playlist expandedPlaylist = null;
      if (playlistExpander != null) {
        final String[] files = resources.getStringArray(filesResId);
        final String[] titles = resources.getStringArray(titlesResId);
        final String[] descriptions = resources.getStringArray(descriptionsResId);
        final String[] trackTypes = resources.getStringArray(trackTypesResId);
        // Expand, shuffle and repeat modes and the owner class are carried over from the current
        // playlist.
        playlistExpander.expandMode = currentPlaylist.expandMode;
        playlistExpander.shuffleMode = currentPlaylist.shuffleMode;
        playlistExpander.repeatMode = currentPlaylist.repeatMode;
        playlistExpander.ownerClassName = currentPlaylist.ownerClassName;
        expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes)
                                           .build();
      }
      return expandedPlaylist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
      // A null playlist, or a null or empty filename, fails with ERROR_SAVING and an error
      // broadcast that carries the filename.
      if (playlist == null || filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
        return;
      }
      // Status is set to SAVING again because this is also reached from EXPAND. While SAVING,
      // onDestroy leaves the loader alone.
      setStatus(PlaylistStatus.SAVING);
      // The playlist is wrapped in a loader, which takes the place of any loader from an earlier
      // load in the shared field.
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null)
        return;
      try {
        playlistLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSavedBroadcast(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
      }
    }
    
    private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences prefs = getSharedPreferences(INTENT_PREFIX + "Audioplayer_1585088708_7409ee6cff.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putString(key, value.name());
          // commit writes synchronously, so a getStatus call made right after sees the new value.
          editor.commit();
        }
      }
    }
    
    private void sendErrorBroadcast(String filename, String playlistId) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status name tells receivers which operation failed and how, for example ERROR_SAVING
      // or CANCELLED_EXPANDING.
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
        intent.putExtra(EXTRA_FILENAME, filename);
      if (playlistId != null)
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      broadcastManager.sendBroadcast(intent);
    }
    
    private void sendPlaylistSavedBroadcast(String filename) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
    }
    
    private void sendPlaylistLoadedBroadcast(Playlist playlist, String filename) {
      if (playlist != null) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before sending, so a receiver that calls getLoadedPlaylist gets
        // this playlist.
        setLoadedPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
      }
    }
    
    private void sendPlaylistExpandedBroadcast(Playlist playlist) {
      if (playlist != null) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the loaded one, so a later SAVE writes the expanded
        // version.
        setLoadedPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
      }
    }
}
