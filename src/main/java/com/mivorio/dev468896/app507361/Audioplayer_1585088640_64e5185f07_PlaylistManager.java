/*
 * Loads, expands and saves playlists on the IntentService worker thread, handling one queued
 * intent at a time and reporting each outcome through LocalBroadcastManager. Each state change is
 * kept in a volatile field and also written to private SharedPreferences, so the static query
 * methods can read it from any Context. The loaded playlist sits in a static field that outlives
 * the service: a load stores it, an expand reads it and replaces it with the expanded result, and
 * a save writes it out. An expand or save therefore needs an earlier load or setLoadedPlaylist
 * call. A cancel intent is acted on in onStartCommand on the main thread, before it reaches the
 * queue.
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

public class Audioplayer_1585088640_64e5185f07_PlaylistManager extends IntentService {
	private static final String ACTION_CANCEL = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.SAVE";

	private static final String EXTRA_FILENAME = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev468896.app507361.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS";

	/**
	 * Receivers match on these actions; ERROR always carries EXTRA_STATUS and carries the file
	 * name or playlist id only when one is known.
	 */
	private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * The status is stored in this preferences file as the enum constant's name, under
	 * PREFS_KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Matches the start of the action and broadcast names but not the extra keys, which use a
	 * shorter prefix.
	 */
	public static String getPrefix() {
		return "com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.";
	}
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread. broadcastError and the not-loaded broadcast read this value for
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the current expand job so the main thread can cancel it.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * The same field holds the loader for both loading and saving, which is why onDestroy checks
	 * the status before cancelling through it.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile boolean cancelled;
	/**
	 * Static so the result survives the service stopping once its queue is empty.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1585088640_64e5185f07_PlaylistManager() {
		super("Audioplayer_1585088640_64e5185f07_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1585088640_64e5185f07_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// cancel loading in progress
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		// cancel expanding in progress
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
	            // When the extra is absent, the default is 86,400,000 ms, which is one day.
	            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400 * 1000); 
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a playlist that finished
					// loading after a cancel is dropped and reported as CANCELLED_LOADING.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					    setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast is sent, so receivers that call
							// getLoadedPlaylist see the new playlist.
							loadedPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why loading failed: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(broadcastIntent);
						return;
					}
					return;
				} else {
					// Reached when the file name is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so a concurrent setLoadedPlaylist cannot swap the playlist
				// partway through the expand.
				final Playlist playlistToExpand = loadedPlaylist;
				if (playlistToExpand != null) {
					final String playlistId = playlistToExpand.id;
					boolean saveAfterExpanding = false;
	                // A missing extra leaves the id at 0, and getStringArray throws
	                // Resources.NotFoundException for that id.
	                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
	                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
	                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
	                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
	                final String fileName = intent.getStringExtra(EXTRA_FILENAME); 
	                // A null file name passes this test, but savePlaylist then rejects it and
	                // reports ERROR_SAVING.
	                if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
	                	saveAfterExpanding = true;
	                }
	                Playlist returnPlaylist = null;
	                if (cancelled) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistToExpand.id);
	                    return;
	                } else if (playlistToExpand != null) {
	                	Resources r = getResources();
	                	if (r != null) {
	                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
	                        if (expander != null) {
	                            String[] filesArray = r.getStringArray(filesResId);
	                            String[] titlesArray = r.getStringArray(titlesResId);
	                            String[] descriptionsArray = r.getStringArray(descriptionsResId);
	                            String[] typesArray = r.getStringArray(typesResId);
	                            // The modes are copied so the expanded playlist keeps the source
	                            // playlist's settings.
	                            expander.expandMode = playlistToExpand.expandMode;
	                            expander.shuffleMode = playlistToExpand.shuffleMode;
	                            expander.repeatMode = playlistToExpand.repeatMode;
	                            expander.ownerClassName = playlistToExpand.ownerClassName;
	                            returnPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, typesArray).build();
	                        }
	                	}
	                }
	                // Cancellation takes precedence, so a playlist built before the cancel arrived
	                // is still discarded.
	                if ((expander != null && expander.isCancelled())) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistId);
	                    return;
	                } else if (returnPlaylist != null) {
	                    setStatus(PlaylistStatus.EXPANDED);
	                    // AudioService receives the expanded playlist before any broadcast
	                    // receiver does.
	                    AudioService.onPlaylistExpanded(returnPlaylist);
	                    if (returnPlaylist != null) {
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        loadedPlaylist = returnPlaylist;
	                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, returnPlaylist.id);
	                        broadcastManager.sendBroadcast(broadcastIntent);
	                    }
	                    if (saveAfterExpanding) {
	                        savePlaylist(returnPlaylist, fileName);
	                    }
	                } else {
	                    setStatus(PlaylistStatus.ERROR_EXPANDING);
	                    broadcastError(null, playlistId);
	                    return;
	                }
				} else {
					// Nothing has been loaded yet, so the error broadcast has neither a file name
					// nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// If nothing is loaded, savePlaylist receives null and reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Every change goes to both the field and the preferences, so other components can poll the
	 * state through getStatus.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatusPref(PREFS_KEY_STATUS, status);
	}

	/**
	 * Any null or empty input, or an IOException, falls through to ERROR_SAVING and an error
	 * broadcast; only a successful write returns early after the SAVED broadcast.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String fileName) {
		if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlistToSave);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet. valueOf only succeeds here because
	 * writeStatusPref stores enum names.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PREFS_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void writeStatusPref(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the stored status is current before the
				// broadcast that usually follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns null when the header read is cancelled or failed, or the file is stale, missing or
	 * unreadable. A failed header read sets ERROR_LOADING; a cancelled one leaves the status
	 * unchanged.
	 */
	private Playlist loadPlaylist(String fileName, final long maxAgeMilliSecs) {
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return null;
		}
		try {
			// The time is taken before load runs. For example, with a now of 1,000,000 and a file
			// timestamp of 900,000, the age is 100,000 ms, which is under the one-day default, so
			// the file counts as fresh.
			long lastModified = System.currentTimeMillis();
			playlistFile.load(this, fileName);
			if (playlistFile.isCancelled() || playlistFile.isFailed()) {
				if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			lastModified -= playlistFile.timestamp;
			// A negative age, meaning a timestamp later than now, counts as stale just like one
			// older than the limit, unless the limit is 0 or less.
			if (maxAgeMilliSecs > 0 && (lastModified < 0 || lastModified > maxAgeMilliSecs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			Playlist playlist = playlistFile.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told about the playlist before onHandleIntent stores it in
			// loadedPlaylist.
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException e1) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
}
	
	/**
	 * Sends the current status field, so setStatus has to be called before this.
	 */
	private void broadcastError(String fileName, String playlistId) {
	    Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastSaved(String fileName) {
	    Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels again any loader or
				// expander that is still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Package-level access to the static playlist; it stays null until a load, an expand or
	 * setLoadedPlaylist stores one.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

}
