/*
 * Runs playlist work on a background worker thread: loading a playlist file, expanding the current
 * playlist from string-array resources, and saving it to a file, each chosen by the intent action.
 * onHandleIntent dispatches on the action and records progress through setStatus, which writes the
 * status both to a volatile field and to private shared preferences, so other components can read
 * it through getStatus without binding. Results go out as local broadcasts, and the last loaded or
 * expanded playlist is kept in a static field that all callers share. A CANCEL request is seen in
 * onStartCommand before it is queued, so it can flag the running loader or expander and stop the
 * service while a queued job is still executing.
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

public class Audioplayer_1585088825_a12f71b934_PlaylistManager extends IntentService {

    /**
     * Name of the shared-preferences file that holds the status, so the value outlives this
     * service instance and can be read from any context.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Mirrors the persisted status for this instance; volatile because onDestroy reads it on the
     * main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String ACTION_LOAD = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.action.SAVE";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.broadcast.ERROR";
    /**
     * Category added to every outgoing broadcast; a receiver whose filter lists categories must
     * include this one to match.
     */
    private static final String BROADCAST_CATEGORY_YOURAPP = "android.intent.category.DEFAULT";

    private LocalBroadcastManager broadcastManager;
    /**
     * Static so that a playlist loaded by one service run stays available to a later EXPAND or
     * SAVE after the service is destroyed and recreated, as long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel work in progress, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL and never reset in this instance, so every later LOAD or EXPAND handled
     * by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * The name given to super is used for the IntentService worker thread.
     */
    public Audioplayer_1585088825_a12f71b934_PlaylistManager() {
        super("Audioplayer_1585088825_a12f71b934_PlaylistManager");
    }

    /**
     * Matches the start of the action and broadcast names, so receivers can build or compare them
     * from this value.
     */
    public static String getPrefix() { return "com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager."; }
    /**
     * Reads the persisted status; UNKNOWN when nothing was ever written. Only setStatus writes the
     * key, using name(), so valueOf gets back a valid constant.
     */
    static PlaylistStatus getStatus(ContextWrapper c)
    {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = c.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS))
                retStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return retStatus;
    }

    // Set the current playlist manually, so that actions like ACTION_EXPAND work against it
    static void setLoadedPlaylist(Playlist playlist) { Audioplayer_1585088825_a12f71b934_PlaylistManager.currentPlaylist = playlist; }

    // Convenience method
    static boolean isSavingOrExpanding(ContextWrapper c) {
        // Each of these helpers reads shared preferences again, so the answer reflects the last
        // committed status, not this instance's field.
        PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // Convenience method
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // Convenience method
    static boolean isExpanding(ContextWrapper c) {
        return (getStatus(c) == PlaylistStatus.EXPANDING);
    }

    /**
     * Null until a load, expand or setLoadedPlaylist has stored a playlist in this process.
     */
    static Playlist getLoadedPlaylist() {
        return currentPlaylist;
    }

    /**
     * Creates an intent for a load command that can be passed to startService().
     * The max age is 0, so the loaded file is accepted regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intentResult = new Intent(context, Audioplayer_1585088825_a12f71b934_PlaylistManager.class);
        intentResult.setAction(ACTION_LOAD);
        intentResult.putExtra(EXTRA_FILENAME, filename);
        // The cast matters: getLongExtra only reads a long extra, so an int 0 would be ignored and
        // the one-day default used instead.
        intentResult.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intentResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast method uses it and onCreate runs before any
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Loading is cancelled unless a save is in progress; expansion is always cancelled
        if (status != PlaylistStatus.SAVING) {
            // Only a loader that is still pending or running is touched, so a finished loader
            // keeps its final state.
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing to do without an intent; no status is written for this case.
        if (intent == null) return;

        final String action = intent.getAction();

        //***************  LOAD  ***************************************************************************************
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded before the filename is checked, so observers see the attempt
            // even when it fails at once.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day when the caller passed no max age; a max age of 0 disables the age check
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)86400000);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            //  ********************************
            //  ********** DO THE LOAD *********
            //  ********************************
            Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Cancellation wins over the result: even when loadPlaylist returned a playlist,
            // nothing is stored or announced as loaded. A cancelled expander left from an earlier
            // EXPAND in this instance also counts.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(BROADCAST_CATEGORY_YOURAPP);
                    // The static playlist is replaced only on success, so a failed load keeps the
                    // previous one.
                    Audioplayer_1585088825_a12f71b934_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // Not loaded: tell caller
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(BROADCAST_CATEGORY_YOURAPP);
                // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }

        //***************  EXPAND  *************************************************************************************
        else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Read into a local so a change to the static field during expansion cannot switch the
            // source midway.
            final Playlist sourcePlaylist = Audioplayer_1585088825_a12f71b934_PlaylistManager.currentPlaylist;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = sourcePlaylist.id;
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // True only when the flag is set and the filename is not empty; a null filename passes
            // this test, but savePlaylist then rejects it and reports ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            Playlist playlist = null;

            // A CANCEL that arrived before this job started is caught here, before any resources
            // are read or an expander is created.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {

                    //  ********************************
                    //  ********* DO THE EXPAND ********
                    //  ********************************
                    expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        // Only id and name go through the constructor, so the modes and owner are
                        // copied over to keep the built playlist's settings equal to the source's.
                        expander.expandMode = sourcePlaylist.expandMode;
                        expander.shuffleMode = sourcePlaylist.shuffleMode;
                        expander.repeatMode = sourcePlaylist.repeatMode;
                        expander.ownerClassName = sourcePlaylist.ownerClassName;
                        // Expansion runs synchronously on the worker thread; a CANCEL meanwhile
                        // calls expander.cancel(), which the check below sees afterwards.
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING even
            // if a playlist was built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is told before the broadcast and before the static playlist is
                // replaced, so getLoadedPlaylist still returns the source during this call.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(BROADCAST_CATEGORY_YOURAPP);
                    Audioplayer_1585088825_a12f71b934_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving comes after the EXPANDED broadcast; savePlaylist then moves the status to
                // SAVED or ERROR_SAVING, so EXPANDED is not the final status.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }

        //***************  SAVE  ***************************************************************************************
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Saves whatever the static field holds; when it is null, savePlaylist records
            // ERROR_SAVING and broadcasts an error.
            savePlaylist(Audioplayer_1585088825_a12f71b934_PlaylistManager.currentPlaylist, filename);
        }

        //***************  CANCEL  *************************************************************************************
        else if (ACTION_CANCEL.equals(action)) {
            // Nothing to do (basically we are here only because onStartCommand was called for a CANCEL)
        }
    }

    /**
     * The field is set first so broadcastError, which reads the field, sees the new value; the
     * persisted copy follows.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step of the job runs.
                ed.commit();
            }
        }
    }

    /**
     * Returns a playlist only on the fresh path. A cancelled loader sets no status here, leaving
     * LOADING for the caller to replace with CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                // When the loader is cancelled or failed, the method returns null; a file that
                // holds no list is a load error.
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else if (!loader.isCancelled()) {
                    long elapsed = startTime - loader.timestamp;
                    // A max age of 0 turns the check off; otherwise a negative or too large age is
                    // stale. Example: max age 86,400,000 and a file timestamp 90,000,000 ms before
                    // the start gives elapsed 90,000,000, which exceeds the limit, so STALE.
                    if (maxAgeMilliSecs > 0 && (elapsed < 0 || elapsed > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService learns of the playlist before the LOADED broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException x) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the save and ends with ERROR_SAVING and
     * an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean savedOk = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // create new temp loader for saving
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try {
                    loader.save(this, filename);
                    savedOk = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else
                return;
        }
        if (!savedOk)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // if intent was actually a CANCEL command, set our flags for the calls that are
            // running the loads/expands so that they stop crunching, then stop the service.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                // Stops the service; onDestroy then cancels any loader or expander that is still
                // pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to super and so queued; a queued CANCEL
        // does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(BROADCAST_CATEGORY_YOURAPP);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Attaches the current status field, so callers set the failure status before calling;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(BROADCAST_CATEGORY_YOURAPP);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
