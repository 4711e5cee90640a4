package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev468896.app507361.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app507361.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs one intent at a time on a worker thread. Status is saved to SharedPreferences
 * on every change so getStatus() works from other components without a running instance.
 */
public class Audioplayer_1585088450_2294daacdc_PlaylistManager extends IntentService
{
	/**
	 * These volatile fields are written on the worker thread and read on the main thread in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	private static final String BROADCAST_ACTION_PREFIX = "com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.";
	static final String PACKAGE_PREFIX = "com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.";
	static final String ACTION_LOAD_PLAYLIST = PACKAGE_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST = PACKAGE_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE_PLAYLIST = PACKAGE_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	// Extra params
	static final String EXTRA_PREFIX = "com.mivorio.dev468896.app507361.PlaylistManager.";
	static final String EXTRA_STATUS                       = EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS            = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILENAME                     = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID                  = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

	public Audioplayer_1585088450_2294daacdc_PlaylistManager()
	{
		super("Audioplayer_1585088450_2294daacdc_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Create an intent to load a playlist from the given file, regardless of its age.
	 * @param context     Context to use
	 * @param filename    name of the playlist file
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		Intent intent;
		intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1585088450_2294daacdc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero turns the age check off. Without this extra, onHandleIntent would apply its 24 h
		// default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Load a playlist from the given filename.
	 * @return the playlist, or null if loading was cancelled or failed or the playlist is older than maxAgeMillisecs
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist p = null;
		
		loader = new PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so the time spent loading does not add to the
				// age.
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed())
				{
					// Loading was cancelled or failed; a file that holds no list is a load error
					p = null;		
					if (loader.isFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{					
					// If loaded playlist is older than maxAgeMillisecs return null 
					// 0, -1 or negative for maxAgeMillisecs means we don't care how old playlist is.
					long ageMillisecs = now - loader.timestamp;
					// Ages of zero or below skip the check. A negative age means the timestamp is
					// in the future, which counts as stale. Example: max 86400000, saved 25 h ago,
					// age 90000000 > max gives STALE.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						p = null;
						setStatus(PlaylistStatus.STALE);
					}
					else
					{		
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about fresh playlists. Stale, cancelled or
						// failed loads are not reported to it.
						AudioService.onPlaylistLoaded(p);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
				p = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				p = null;
			}
		}
		return p;	
	}
	
	/**
	 * Get playlist status from SharedPreferences
	 * @param context
	 * @return  PlaylistStatus, or UNKNOWN if none has been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains("STATUS"))
			{
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setLoadedPlaylist(Playlist list)
	{
		currentPlaylist = list;
	}
	
	public static String getPrefix()
	{
		return PACKAGE_PREFIX;
	}

	/**
	 * Broadcasts report this field, so the status must be set before broadcastError or
	 * broadcastPlaylistSaved is called.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	@Override
	public void onDestroy()
	{		
		// Don't cancel saving
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = PlaylistLoader.LoadState.CANCELLED;
		// If we're in middle of expanding we need to cancel it.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms = 24 h. This applies when the sender gives no max age.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist p = loadPlaylist(filename, maxAgeMillisecs);
					// Loading could have taken a while; report a cancellation if the service,
					// the loader or the expander was cancelled meanwhile.
					if ((cancelled) || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (p != null)
						{
							if (p != null)
							{
								Intent result = new Intent();
								result.setAction(BROADCAST_PLAYLIST_LOADED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = p;
								result.putExtra(EXTRA_FILENAME, filename);
								result.putExtra(EXTRA_PLAYLIST_ID, p.id);
								broadcastManager.sendBroadcast(result);
							}
						}
						else
						{
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why no playlist came back: STALE, NOT_FOUND or
							// ERROR_LOADING.
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(result);
						}
					}
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever playlist is current when this intent is handled, not when it
				// was sent.
				Playlist inputPlaylist = currentPlaylist;
				String filename = null;
				if (inputPlaylist != null)
				{
					final String inp = inputPlaylist.id;
					// A missing id stays 0. getStringArray throws Resources.NotFoundException for
					// that id.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so the save is attempted and then reports
					// ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Don't expand if the service was cancelled
					Playlist out = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					}
					else if (inputPlaylist != null)
					{
						Resources res = this.getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
							if (expander != null)
							{
								// Carry the input playlist's properties over to the expanded one
								expander.expandMode = inputPlaylist.expandMode;
								expander.shuffleMode = inputPlaylist.shuffleMode;
								expander.repeatMode = inputPlaylist.repeatMode;
								expander.ownerClassName = inputPlaylist.ownerClassName;
								out = expander
										.expand(res.getStringArray(filesRes),
										   res.getStringArray(titlesRes),
										   res.getStringArray(descrsRes),
										   res.getStringArray(typesRes))
										   .build();
							}
						}
					}
					// The expander can be cancelled from the main thread during expand(). In that
					// case its result is dropped and nothing is broadcast as expanded.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inp);
					}
					else if (out != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(out);
						if (out != null)
						{
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the current one
							currentPlaylist = out;
							result.putExtra(EXTRA_PLAYLIST_ID, out.id);
							broadcastManager.sendBroadcast(result);
						}
						// Saving happens after the expanded broadcast, so listeners get EXPANDED
						// before SAVED.
						if (save)
						{
							savePlaylist(out, filename);
						}
					}
					else// Null playlist means error
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, inp);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,  null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing filename gives ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));			
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Save a playlist to a file
	 * @param p         Playlist to save
	 * @param filename  Name of file to save to.  A null or empty name reports an error.
	 */
	private void savePlaylist(Playlist p, String filename)
	{
		if (p != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);			
			// Reusing the loader field lets CANCEL reach a save in progress, and lets onDestroy
			// see it.
			loader = new PlaylistLoader(p);
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename,  null);
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,  null);
		}
	}

	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy. The cancelled flag stays set for this instance, so a LOAD or EXPAND that the
	 * worker takes up before the service stops reports a cancellation instead; stopSelf() ends the
	 * service, and intents still queued then are dropped with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action))
	        {
	            cancelled = true;
	            if (loader != null)
	            {
	            	loader.state = PlaylistLoader.LoadState.CANCELLED;
	            }
	            if (expander != null)
	            {
	            	expander.cancel();
	            }
	            stopSelf();
	        }
		}
	    // The CANCEL intent is still queued here, and onHandleIntent treats it as a no-op.
	    return super.onStartCommand(intent, flags, startId);
	}

	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
			    editor.putString(key, value.name());
			    // commit() writes synchronously. This is done on the worker thread, so readers see
			    // the new status at once.
			    editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent result = new Intent();
		result.setAction(BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(result);
	}

	/**
	 * The error status is taken from the status field, not passed in. Filename and id are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			result.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(result);
	}

	/**
	 * Get the most recently loaded or expanded playlist
	 * @return the current playlist
	 */
	static Playlist getLoadedPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they reflect the last step recorded by any
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}	

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}
}
