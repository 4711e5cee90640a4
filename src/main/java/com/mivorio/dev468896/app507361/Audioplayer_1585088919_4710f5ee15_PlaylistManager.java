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

/**
 * Handles load, expand, save and cancel requests for playlists. Work runs one request at a time on
 * the IntentService worker thread. The current status is written to shared preferences so other
 * components can read it through the static helpers, and results go out as local broadcasts.
 */
public class Audioplayer_1585088919_4710f5ee15_PlaylistManager extends IntentService
{

    /**
     * Mirrors the last value written to preferences. It is volatile because onDestroy reads it on
     * the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status              = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private          LocalBroadcastManager broadcastManager;
    // Will persist across activity restarts, during runtime of app
    private static Playlist lastPlaylist;
    /**
     * Written by onStartCommand on the main thread and read by the worker thread. Nothing here
     * resets it once it is set.
     */
    private volatile boolean cancelled;

    public Audioplayer_1585088919_4710f5ee15_PlaylistManager()
    {
        super("Audioplayer_1585088919_4710f5ee15_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    static Playlist getLoadedPlaylist()
    {
        return lastPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        lastPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so any stored copy is accepted.
     * Without this extra, onHandleIntent would apply its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585088919_4710f5ee15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist from the passed in location
     *
     * @param url The playlist location to load
     * @param maxAgeMilliSecs The max age allowed, in milliseconds
     *
     *@return Returns the requested playlist, otherwise null if not found, too old or unable to load
     */
    private Playlist loadPlaylist(String url, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                long now = System.currentTimeMillis();
                loader.load(this, url);
                if (loader.isCancelled() || loader.isFailed())
                {
                    // bail early if cancelled or error; a file that holds no list is a load error
                    if (loader.isFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else
                {
                    long age = now - loader.timestamp;
                    // A max age of 0 or less disables the check. A negative age, meaning the
                    // timestamp is later than now, also counts as stale. For example, with a
                    // one-day limit of 86400000 and a copy saved 90000000 ms ago, the playlist is
                    // stale.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs))
                    {
                        // got something too old!
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException ex)
            {
                // FileNotFoundException is a subclass of IOException, so this catch has to stay
                // ahead of the general one.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Expands the passed in playlist with the tracks from the given string array resources
     *
     * @param playlist The playlist to expand
     * @param filesResId  The resource ID of the string array of resolved filenames
     * @param titlesResId  The resource ID of the string array of resolved titles
     * @param descriptionsResId  The resource ID of the string array of resolved descriptions
     * @param trackTypesResId  The resource ID of the string array of resolved track types
     *
     * @return Returns the expanded playlist, otherwise null
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
    {
        Playlist answer = null;
        if (playlist != null)
        {
            Resources res = getResources();
            if (res != null)
            {
                // Kept in the field so that a cancel request can reach it
                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                if (this.expander != null)
                {
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // Copy the playlist's values into the expander
                    Playlist.PlaylistExpander expander = this.expander;
                    expander.expandMode = playlist.expandMode;
                    expander.shuffleMode = playlist.shuffleMode;
                    expander.repeatMode = playlist.repeatMode;
                    expander.ownerClassName = playlist.ownerClassName;

                    answer = expander.expand(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        return answer;
    }

    static boolean isExpanding(ContextWrapper wrapper)
    {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = getStatus(wrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = getStatus(wrapper);
        
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Saves the passed in playlist to the specified filename
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String    filename)
    {
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy and onStartCommand act on this loader. onDestroy
            // does not touch it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                    // All done
                    return;
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // If got to here, then an error of some sort happened
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private static final String
            PREFS_NAME = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager",
            ACTION_LOAD = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.action.CANCEL",
            KEY_STATUS = "STATUS",
            EXTRA_FILENAME = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS",
            BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR = "com.mivorio.dev468896.app507361.Audioplayer_1585088919_4710f5ee15.PlaylistManager.broadcast.ERROR",
            EXTRA_STATUS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS",
            EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.PLAYLIST_ID";
    
    public static String getPrefix()
    {
        return PREFS_NAME + ".";
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws on any string that is not a
     * constant name, and saveStatus only ever writes name().
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper)
    {
        PlaylistStatus  status  = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(KEY_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
    
    /**
     * The field is updated before the preference so that broadcastError, which reads the field,
     * reports this status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Persisted so that other components can read the status
        saveStatus(KEY_STATUS, status);
    }

    @SuppressWarnings("ConstantConditions")
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread. The status is therefore stored
                // before the next broadcast, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // broadcastManager is set in onCreate, so these helpers must only run after it.
        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String    playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy()
    {
        // While saving, the loader state is left alone. Only load and expand work is marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if (loader.isPending() || loader.isRunning())
                {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, but the
     * processing happens on a worker thread that runs independently from other application logic. So, if this code takes a long time,
     * it will hold up other requests to the same IntentService, but it will not hold up anything else. When all requests have been
     * handled, the IntentService stops itself, so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}. This may be null if the
     *               service has been restarted after its process has been killed while it was started (and was pending delivery of the Intent)
     *              for its start command.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Ensure non-null and action known
        if ((intent != null) && (intent.getAction() != null))
        {   
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                // Handle load, default max age is one day
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. It applies only when the extra is
                // absent.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAge);
                }
                else
                {
                    // The error broadcast carries no filename extra when the filename is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The check runs after loading, so a cancel that arrives mid-load wins over any
                // result.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast so receivers calling getLastPlaylist see
                        // the new playlist.
                        lastPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on lastPlaylist, so it needs an earlier successful load or
                // setLastPlaylist in this process.
                Playlist playlist = lastPlaylist;
                
                if (playlist != null)
                {
                    String  playlistId  = playlist.id;
                    int     filesResId  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int     titlesResId  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int     descriptionsResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int     trackTypesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String  filename    = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename still passes and reaches
                    // savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedLastPlaylist = null;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        expandedLastPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }

                    if (expander != null && expander.isCancelled())
                    {
                        // Set cancelled status and broadcast
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedLastPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedLastPlaylist);
                        if (expandedLastPlaylist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, and saving happens afterwards, so
                            // SAVING and SAVED always follow EXPANDED.
                            lastPlaylist = expandedLastPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedLastPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedLastPlaylist, filename);
                        }

                        // All done!
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action))
            {
                // Set here as well, because savePlaylist only sets SAVING itself when its inputs
                // are valid.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Don't do anything, should be handled first in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as soon as the intent is delivered, ahead of queued work. This
        // lets a cancel reach a load or expand that is already running.
        if ((intent != null) && (intent.getAction() != null))
        {   
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Handle cancel
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still queued by super, and onHandleIntent ignores it when it comes
        // up.
        return super.onStartCommand(intent, flags, startId);
    }

}
