/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches LOAD to
 * loadPlaylist, EXPAND to a Playlist.PlaylistExpander fed from string-array resources, and SAVE to
 * savePlaylist. The current playlist lives in a static field, so an EXPAND or SAVE works on the
 * list that an earlier LOAD or setLoadedPlaylist stored. Every phase change is written to
 * SharedPreferences, which lets the static status queries read it from any context. CANCEL is
 * handled on the main thread in onStartCommand by setting volatile fields that the worker checks
 * once a load or expansion returns.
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

/**
 * An {@link IntentService} that handles asynchronous task requests in a service on a separate handler thread.
 */
public class Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager extends IntentService 
{
	/**
	 * SharedPreferences file holding the single "STATUS" key that setStatus writes and getStatus
	 * reads.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager"; //$NON-NLS-1$

	private static final String ACTION_LOAD = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.LOAD"; //$NON-NLS-1$
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.CANCEL"; //$NON-NLS-1$

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

	/**
	 * Static, so it outlives each service instance; it is read by EXPAND, SAVE and
	 * getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

    /**
     * Creates the service.
     */
    public Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager() 
    {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.class.getSimpleName());
    }

	/**
	 * Creates an intent for loading a playlist to be used to start the service.
	 * 
	 * @param context the context.
	 * @param listUrl the file name of the playlist.
	 * @return the Intent.
	 */
	static Intent createLoadIntent(final Context context, final String listUrl)
	{
		// Sets a max age of 0, which turns off the staleness test in loadPlaylist, so any
		// successfully read file counts as FRESH.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, listUrl);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	/**
	 * Initialises the manager.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set before the first queued intent is handled, because every branch of
		// onHandleIntent broadcasts through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels any load/expand operation.
	 */
	@Override
	public void onDestroy()
	{
		// During a save, fileLoader wraps the list being written, so it is left alone rather than
		// marked CANCELLED.
		if (status != PlaylistStatus.SAVING)
		{
			if (fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();

		super.onDestroy();
	}

	/**
	 * Handles intent.
	 * 
	 * @param intent the intent.
	 * @param startFlag status flag.
	 * @param startId				started service id.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int startFlag, final int startId) 
	{
		// This runs on the main thread before super queues the intent, so CANCEL takes effect
		// while an earlier request is still running on the worker.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (fileLoader != null) fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}

		// Queues every intent, CANCEL included; the CANCEL branch in onHandleIntent then does
		// nothing.
		return super.onStartCommand(intent, startFlag, startId);
	}

	/**
     * Handles an intent passed to the service. Actions LOAD, EXPAND and SAVE are acted upon.
     * 
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(final Intent intent) 
    {
		Intent notLoadedIntent, loadedIntent;
		Playlist list;
		String listUrl, listId;
		String[] files, titles, trackTypes, descriptions;
		
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				long maxAgeMillis;
				listUrl = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, the default of 86400000 ms (24 hours) applies. createLoadIntent
				// always supplies 0.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (listUrl != null && !"".equals(listUrl)) //$NON-NLS-1$
				{
					list = loadPlaylist(listUrl, maxAgeMillis);

					// Cancellation is checked before the null result, so a cancelled load sends an
					// ERROR broadcast with CANCELLED_LOADING instead of NOT_LOADED.
					if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(listUrl, null);
					}
					else if (list != null)
					{
						if (list != null)
						{
							loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = list;
							loadedIntent.putExtra(EXTRA_FILENAME, listUrl);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why no list arrived.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, listUrl);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// Reached when the file name is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(listUrl, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				list = Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.loadedPlaylist;

				if (list != null)
				{
					Resources resources;
					listId = list.id;
					files = null;
					titles = null;
					trackTypes = null;
					descriptions = null;
					
					// All four IDs must name string-array resources; the default of 0 names none.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String saveName = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null name passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING after the EXPANDED broadcast.
					boolean save = !"".equals(saveName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); //$NON-NLS-1$
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, list.id);
						return;
					}
					else if (list != null)
					{
						resources = this.getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(list.id, list.name);
							if (expander != null)
							{
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descsResId);
								trackTypes = resources.getStringArray(typesResId);
								// Copies the loaded list's modes and owner onto the expander, so
								// these settings carry over to the built list.
								expander.expandMode = list.expandMode;
								expander.shuffleMode = list.shuffleMode;
								expander.repeatMode = list.repeatMode;
								expander.ownerClassName = list.ownerClassName;
								list = expander.expand(files, titles, descriptions, trackTypes).build();
							}
							else list = null;
						}
						else list = null;
					}
					else list = null;
					
					// The expander may have been cancelled from the main thread while expand ran,
					// so it is checked before the result is published.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, listId);
						return;
					}
					
					if (list != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the new list before the broadcast and before
						// loadedPlaylist is replaced.
						AudioService.onPlaylistExpanded(list);
						if (list != null)
						{
							loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = list;
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						
						if (save)
						{
							savePlaylist(list, saveName);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, listId);
					}
				}
				else
				{
					// EXPAND needs a list stored by an earlier LOAD or by setLoadedPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds. A null list or a missing name produces
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
    }
    
    private Playlist loadPlaylist(final String listUrl, final long maxAgeMillis)
    {
    	Playlist result = null;
    	
    	fileLoader = new Playlist.PlaylistLoader();
    	if (fileLoader != null)
    	{
    		try
    		{
    			// Time is sampled before the load, so the time the load takes does not count
    			// toward the list's age.
    			long dateNow = System.currentTimeMillis();
    			fileLoader.load(this, listUrl);
    			// A cancelled or failed load leaves result null. The caller then reports
    			// cancellation or sends NOT_LOADED, with ERROR_LOADING for a file that holds no list.
    			if (fileLoader.isCancelled() || fileLoader.isFailed())
    			{
    				if (fileLoader.isFailed())
    				{
    					setStatus(PlaylistStatus.ERROR_LOADING);
    				}
    			}
    			else
    			{
    				long listAgeMillis = dateNow - fileLoader.timestamp;
					// For example, with a max age of 86400000 and a timestamp 90000000 ms old, the
					// age exceeds the limit and the status becomes STALE. A negative age, meaning
					// a timestamp in the future, is also treated as stale.
					if (maxAgeMillis > 0L && (listAgeMillis < 0L || listAgeMillis > maxAgeMillis))
					{
    					setStatus(PlaylistStatus.STALE);
					}
    				else
    				{
    					result = fileLoader.getPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    					AudioService.onPlaylistLoaded(result);
    				}
    			}
    		}
    		catch (FileNotFoundException fnf)
    		{
    			// FileNotFoundException is a subclass of IOException, so it must be caught first
    			// to get NOT_FOUND.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
			catch (IOException e)
			{
				e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}    		
    	}
    	
    	return result;
    }
    
    /**
     * Only a successful save returns early. Bad arguments and IOException both fall through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist list, final String filename)
    {
    	if (list != null && filename != null && !"".equals(filename)) //$NON-NLS-1$
    	{
    		setStatus(PlaylistStatus.SAVING);
			// Replaces fileLoader with a loader that wraps the list. onDestroy skips this loader
			// because the status is SAVING.
			fileLoader = new Playlist.PlaylistLoader(list);
	    	if (fileLoader == null) return;
	    	try
	    	{
	    		fileLoader.save(this, filename);
    			setStatus(PlaylistStatus.SAVED);
    			broadcastSaved(filename);
    			return;
	    	}
			catch (IOException e) 
			{
				e.printStackTrace();
			}    		
    	}
    	
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }
    
    /**
     * These queries read the stored status rather than the instance field, so callers need only a
     * context, not a running service.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus getStatus(final ContextWrapper context)
    {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// valueOf throws if the stored string is not a PlaylistStatus name. Only putStatus writes this
    	// key, and always with value.name().
    	if (prefs != null && prefs.contains("STATUS")) result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); //$NON-NLS-1$
    	
    	return result;
    }
    
    /**
     * The field feeds broadcastError and the NOT_LOADED extra, so it must be set before those are
     * sent.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
    	status = newStatus;
    	putStatus("STATUS", newStatus); //$NON-NLS-1$
    }
    
    private void putStatus(final String key, final PlaylistStatus value)
    {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString(key, value.name());
    			// commit writes synchronously, so a getStatus that runs right after sees the new
    			// value.
    			editor.commit();
    		}
    	}
    }
    
    private void broadcastSaved(final String filename)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void broadcastError(final String filename, final String playlistId)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field as it stands, so every caller sets the status before calling
		// this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
    }

	public static String getPrefix()
	{
		// Matches the leading part of the ACTION_ and BROADCAST_ names, but not the EXTRA_ keys.
		return "com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager."; //$NON-NLS-1$
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(final Playlist playlist)
	{
		// Lets another component supply the list that a later EXPAND or SAVE will use, without a
		// LOAD.
		loadedPlaylist = playlist;
	}
}
