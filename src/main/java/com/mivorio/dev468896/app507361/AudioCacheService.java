/*
 * Runs an Android service that keeps one current audio cache map in memory, starts downloader,
 * saver, loader and updater services for it, and turns their local broadcasts into entry states
 * and its own AudioCache broadcasts. Maps are registered in a static registry keyed by cache file
 * name before a saver starts, and are looked up there after a loader replies, so those services
 * are sent only file names. setCurrentFile saves the outgoing map and then switches to or loads
 * the new one, and mergeAndDelete folds another file's map into the current one. Each download
 * started by startDownload raises activeOperations and keeps a foreground notification up; when
 * the count returns to zero, changed entries are saved. savingFileName and loadingFileName allow
 * one save and one load per name at a time, and the receivers clear them when the matching reply
 * arrives.
 */
package com.mivorio.dev468896.app507361;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheItemCallbacks {

	/**
	 * Capacity passed to every AudioCacheMap this service creates, and exposed to other classes
	 * through getDefaultCapacity.
	 */
	private static final int DEFAULT_CAPACITY = 1024;
	/**
	 * Static registry from cache file name to map, shared by every instance of the service.
	 * registerCache creates it lazily, so getCache returns null until the first registration.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;

	/**
	 * Name of the file the current map belongs to. The empty string means no file has been chosen
	 * yet, which setCurrentFile treats as a first selection and merges into.
	 */
	private String currentFileName = "";
	/**
	 * savingFileName and loadingFileName each hold the one file whose save or load is in flight.
	 * startSaver and startLoader refuse a second request for the same name until a receiver clears
	 * it.
	 */
	private String savingFileName;
	private String loadingFileName;
	/**
	 * A file to load once the running save has replied. Each saver outcome starts this load and
	 * resets the field to empty, and startLoader clears it when it loads that file itself.
	 */
	private String pendingFileName = "";
	/**
	 * When not null, receives every status change after the STATUS_CHANGE broadcast has been sent.
	 */
	private OnCacheItemCallback externalStatusListener;
	/**
	 * Change and save times in milliseconds, compared by hasPendingChanges. For example, a change
	 * stamped at 5000 after a save stamped at 4000 counts as unsaved.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	/**
	 * Given to every map created or adopted here. A removal whose file was deleted is reported as
	 * DELETED; otherwise it is reported as ERROR with the formatted unable_to_delete_file message
	 * and the path.
	 */
	private AudioCacheMap.EntryRemovalListener removalListener = new AudioCacheMap.EntryRemovalListener() {
		@Override
		public void onEntryRemoved(String key, String filePath, boolean deleted) {
			if (deleted) {
				broadcastDeleted(key, filePath);
			} else {
				broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filePath));
			}
		}
	};
	/**
	 * Created without a status listener because cacheStatusListener is initialized later in field
	 * order; onCreate attaches it.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CAPACITY, removalListener);
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	/**
	 * Source URIs of downloads in flight. The set is created lazily as an ArraySet and set back to
	 * null whenever it empties, so every check must allow for null.
	 */
	private Set<String> pendingUrls;
	LocalBroadcastManager localBroadcastManager;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Number of started downloads holding the foreground notification. Each finish, cancel or
	 * error that applies lowers it, and at zero the service saves and leaves the foreground.
	 */
	private int activeOperations;

	static int getDefaultCapacity() {
		return DEFAULT_CAPACITY;
	}

	/**
	 * Counts the operation before going foreground. Every start uses the same notification id, so
	 * further downloads replace the one notification instead of adding more.
	 */
	private void startForegroundNotification(Notification notification) {
		++activeOperations;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * A null or empty name is ignored. A null map removes the name's entry, and a non-null map
	 * replaces whatever was registered under that name.
	 */
	public static void registerCache(String fileName, AudioCacheMap cacheMap) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<>();
			}
			if (cacheMaps != null) {
				if (cacheMap != null) {
					cacheMaps.put(fileName, cacheMap);
				} else {
					cacheMaps.remove(fileName);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before any registration, or when nothing is
	 * registered under the name.
	 */
	public static AudioCacheMap getCache(String fileName) {
		AudioCacheMap map = null;
		if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
			map = cacheMaps.get(fileName);
		}
		return map;
	}

	/**
	 * This writes the same "notfound_" key that mergeAndDelete reads, so a file that is missing or
	 * already merged is not loaded again for merging.
	 */
	private static void markNotFound(Context context, String fileName) {
		// Writes true with apply, which saves asynchronously. Nothing in this class clears the
		// flag, so mergeAndDelete skips that name from then on.
		if (fileName != null && fileName.length() > 0) {
			SharedPreferences sharedPrefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
			if (sharedPrefs != null) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				if (editor != null) {
					String key = "notfound_" + fileName;
					editor.putBoolean(key, true);
					editor.apply();
				}
			}
		}
	}

	// Hands the downloaded file of another cache to the updater service.
	private void startUpdater(String cacheFileName, String key, String path, Intent sourceIntent) {
		// The cache file name, key and path must all be non-empty, or nothing is started.
		if (cacheFileName != null && !cacheFileName.isEmpty() && key != null && !key.isEmpty() && path != null && !path.isEmpty()) {
			Intent intent = new Intent("com.mivorio.dev468896.app507361.AudioCacheUpdater.action.SET_DOWNLOADED", null,
					getApplicationContext(), AudioCacheUpdater.class);
			// Copying the downloader broadcast's extras first carries AUTOPLAY and AUTOPLAY_INTENT
			// along. The three extras set afterwards overwrite any copied values of the same name.
			if (sourceIntent != null) {
				intent.putExtras(sourceIntent.getExtras());
			}
			intent.putExtra("com.mivorio.dev468896.app507361.extra.AUDIO_CACHE_FILENAME", cacheFileName);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.KEY", key);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.PATH", path);
			// ContextCompat uses startForegroundService on API 26 and later and plain startService
			// below that.
			ContextCompat.startForegroundService(this, intent);
		}
	}

	public final void setCurrentFile(String fileName) {
		// fileName must not be null, because its length is read first. An empty name does nothing.
		if (fileName.length() > 0) {
			if (currentCache != null) {
				// Selecting the current file again is a no-op, so no save or reload is started.
				if (fileName.equals(currentFileName)) {
					return;
				}
				// With no file chosen yet, entries gathered so far are carried into the new file's
				// map by merging, instead of being saved under an empty name.
				if ((currentFileName == null || currentFileName.length() <= 0)) {
					switchCurrent(fileName, true);
					return;
				}
				// The outgoing map stays registered under its old name, so switching back finds it
				// through getCache without a reload. saveCache reads currentCache, so it must run
				// before switchCurrent replaces it.
				registerCache(currentFileName, currentCache);
				saveCache(currentFileName);
			}
			// Also reached when currentCache is null; then nothing is saved and the new file is
			// switched to without merging.
			switchCurrent(fileName, false);
		}
	}

	// Loads the given cache file to merge it into the current one, unless it was already found missing.
	public final void mergeAndDelete(String fileName) {
		if (fileName.length() > 0) {
			boolean notFound = false;
			SharedPreferences sharedPrefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
			if (sharedPrefs != null) {
				notFound = sharedPrefs.getBoolean("notfound_" + fileName, false);
			}
			// The current file is never merged into itself. AudioCacheLoaderReceiver reads
			// MERGE_AND_DELETE from the reply and routes a LOADED result to mergeMap and a
			// FILE_NOT_FOUND result to markNotFound.
			if (!notFound && !fileName.equals(currentFileName)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", fileName);
				intent.putExtra("com.mivorio.dev468896.app507361.extra.MERGE_AND_DELETE", true);
				startService(intent);
			}
		}
	}

	/**
	 * Always saves currentCache, whatever name is given. A SAVE_CACHE request naming another file
	 * therefore registers and saves the current map under that name.
	 */
	private void saveCache(String fileName) {
		startSaver(fileName, currentCache);
	}

	private void startSaver(String fileName, AudioCacheMap cacheMap) {
		// Null or empty names and a null map are ignored. So is a second save of the file already
		// being saved, until AudioCacheSaverReceiver clears savingFileName.
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		if (cacheMap == null) {
			return;
		}
		if (fileName.equals(savingFileName)) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheSaver.class);
		// Registering before starting the saver places the map in the static registry under the
		// same name that is sent as FILENAME.
		AudioCacheService.registerCache(fileName, cacheMap);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", fileName);
		savingFileName = fileName;
		ContextCompat.startForegroundService(this, intent);
	}

	/**
	 * Called from setCurrentFile, and with mergeExists true from the LOADED reply for the current
	 * file. In that second case the first call has already registered the name: if getCache
	 * returns currentCache, nothing merges; if it returns another map, that map absorbs
	 * currentCache and replaces it.
	 */
	private void switchCurrent(String fileName, boolean mergeExists) {
		AudioCacheMap cacheMap = AudioCacheService.getCache(fileName);
		// When no map is registered under this name yet, an empty one is registered and made
		// current at once, and the file is loaded in the background. With mergeExists the
		// current map is kept instead, so its entries are merged when the file has loaded.
		if (cacheMap == null) {
			if (!mergeExists || currentCache == null) {
				currentCache = new AudioCacheMap(DEFAULT_CAPACITY, removalListener);
			}
			currentCache.statusListener = cacheStatusListener;
			AudioCacheService.registerCache(fileName, currentCache);
			startLoader(fileName);
		} else {
			// Both listeners are set on the found map, so its status changes and removals reach
			// this service's broadcasts just as those of maps created here do.
			cacheMap.removalListener = removalListener;
			cacheMap.statusListener = cacheStatusListener;
			if (mergeExists) {
				if (currentCache != null && cacheMap != currentCache) {
					cacheMap.mergeFrom(currentCache);
				}
			}
			currentCache = cacheMap;
		}
		// Set last, so during the calls above currentFileName still names the previous file.
		currentFileName = fileName;
	}

	final void startLoader(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		// Only one load per name runs at a time. The loader receiver clears loadingFileName on
		// LOADED for the current file, on CANCELLED, and on a non-merge FILE_NOT_FOUND or ERROR.
		if (fileName.equals(loadingFileName)) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", fileName);
		loadingFileName = fileName;
		startService(intent);
		// A deferred request for the same file is covered by this load, so the saver receiver will
		// not start it again.
		if (fileName.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}

	/**
	 * These setters act on the current map only and do nothing while there is none, for example
	 * after onDestroy has set it to null.
	 */
	public final void setEntryProgress(String key, int progress) {
		if (currentCache != null) {
			currentCache.setProgress(key, progress);
		}
	}

	public final void setEntryProgressAndStatus(String key, int progress, CacheItem.CacheState status) {
		if (currentCache != null) {
			currentCache.setProgressAndState(key, progress, status);
		}
	}

	public final void setEntryStatus(String key, CacheItem.CacheState status) {
		if (currentCache != null) {
			currentCache.setState(key, status);
		}
	}

	public final void setEntryFlag(String key, boolean flagValue) {
		if (currentCache != null) {
			currentCache.setFlag(key, flagValue);
		}
	}

	/**
	 * Returns true when the download was started, was already in flight, or its file already
	 * exists in the cache. Returns false when offline, when fromUri is null or empty, or when
	 * there is no current map.
	 */
	public final boolean startDownload(String fromUri, boolean overwriteExisting, boolean autoplay, PendingIntent autoplayPendingIntent) {
		// Checked first, so a repeated request for an in-flight URI neither restarts the download
		// nor raises activeOperations.
		if (isPending(fromUri)) {
			return true;
		}
		if (currentCache != null && fromUri != null && fromUri.length() > 0) {
			// An entry counts as present only while its file still exists. If the file is gone,
			// the entry falls through and is downloaded again.
			if (!overwriteExisting && currentCache.isCached(fromUri)) {
				String filePath = currentCache.getFilePath(fromUri);
				File file = new File(filePath);
				if (file.exists()) {
					currentCache.setState(fromUri, CacheItem.CacheState.READY);
					broadcastAlreadyInCache(fromUri, filePath);
					return true;
				}
			}
			// Offline returns false before any state change, so the entry keeps its previous
			// state.
			if (!NetworkChecker.isOnline()) {
				return false;
			}
			currentCache.setState(fromUri, CacheItem.CacheState.QUEUED);
			// The cache directory is created if needed before a temporary path is reserved for the
			// entry with setPendingPath.
			File cacheDirectory = new File(currentCache.getDirectory());
			cacheDirectory.mkdirs();
			String tmpFilePath = currentCache.createPendingPath(fromUri);
			currentCache.setPendingPath(fromUri, tmpFilePath);
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
			// TO_PATH is the entry's final file path. The temporary path from createPendingPath is
			// recorded only in the map.
			intent.putExtra("com.mivorio.dev468896.app507361.extra.TO_PATH", currentCache.getFilePath(fromUri));
			String acceptHeaderValue = "audio/*";
			intent.putExtra("com.mivorio.dev468896.app507361.extra.ACCEPT_HEADER", acceptHeaderValue);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", autoplay);
			// Names the cache file the download belongs to. FileDownloaderReceiver compares it
			// with currentFileName when the result arrives, and hands results for another file to
			// the updater.
			intent.putExtra("com.mivorio.dev468896.app507361.extra.AUDIO_CACHE_FILENAME", currentFileName);
			long now = System.currentTimeMillis();
			intent.putExtra("com.mivorio.dev468896.app507361.extra.TIMESTAMP", now);
			if (autoplayPendingIntent != null) {
				intent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
			}
			// OVERWRITE is sent as false in every case; overwriteExisting only decides whether the
			// existing-file check above runs.
			intent.putExtra("com.mivorio.dev468896.app507361.extra.OVERWRITE", false);
			ArrayList<String> notAcceptable = new ArrayList<>();
			notAcceptable.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev468896.app507361.extra.UNACCEPTABLE_MIME_TYPES", notAcceptable);
			// The foreground notification and count start only for a download that runs, so the
			// early returns above leave no notification behind.
			startForegroundNotification(getNotificationBuilder().setContentText("").build());
			startService(intent);
			// The URI is recorded as pending only on this path, alongside the foreground count, so
			// each later result that finds it pending releases exactly that count.
			addPending(fromUri);
			return true;
		}
		return false;
	}

	private void addPending(String fromUri) {
		if (pendingUrls == null) {
			pendingUrls = new ArraySet<>();
		}
		pendingUrls.add(fromUri);
	}

	/**
	 * False while the set is null, so a missing set means nothing is pending.
	 */
	final boolean isPending(String fromUri) {
		return pendingUrls != null && fromUri != null && pendingUrls.contains(fromUri);
	}

	/**
	 * Plain download: keeps an existing cached file and does not autoplay.
	 */
	public final boolean download(String fromUri) {
		return startDownload(fromUri, false, false, null);
	}

	public final void cancelDownload(String fromUri) {
		if (currentCache == null || fromUri == null || fromUri.length() <= 0) {
			return;
		}
		CacheItem.CacheState state = currentCache.getState(fromUri);
		// Only QUEUED or DOWNLOADING entries get a cancel request. The downloader's CANCELLED
		// broadcast then sets the state and releases the foreground count in
		// FileDownloaderReceiver.
		if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
			long timestamp = System.currentTimeMillis();
			Intent intent = new Intent("com.mivorio.dev468896.app507361.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.TIMESTAMP", timestamp);
			intent.putExtra("com.mivorio.dev468896.app507361.extra.AUDIO_CACHE_FILENAME", currentFileName);
			startService(intent);
		}
	}

	/**
	 * Returns true once the entry is cached, even though the file delete runs later in a
	 * FileDeleteTask whose outcome arrives as a DELETED or ERROR broadcast. A missing file resets
	 * the entry without any broadcast, and an empty path returns true with nothing changed.
	 */
	public final boolean deleteCache(final String fromUri) {
		if (currentCache == null || fromUri == null || fromUri.length() <= 0) {
			return false;
		}
		if (!currentCache.isCached(fromUri)) {
			return false;
		}
		final String filePath = currentCache.getFilePath(fromUri);
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file.exists()) {
				FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
					@Override
					public void onDeleteResult(boolean deleted) {
						if (deleted) {
							currentCache.setFlag(fromUri, false);
							currentCache.setState(fromUri, CacheItem.CacheState.READY);
							broadcastDeleted(fromUri, filePath);
						} else {
							broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, filePath));
						}
					}
				});
				deleteTask.execute(filePath);
			} else {
				currentCache.setFlag(fromUri, false);
				currentCache.setState(fromUri, CacheItem.CacheState.READY);
			}
		}
		return true;
	}

	/**
	 * Falls back to CacheItem.empty() rather than null when there is no current map.
	 */
	public final CacheItem getCacheItem(String key) {
		if (currentCache != null) {
			return currentCache.getItem(key);
		}
		return CacheItem.empty();
	}

	/**
	 * Every AudioCache broadcast goes through LocalBroadcastManager, so only receivers in this app
	 * process see it, and each one carries CATEGORY_DEFAULT.
	 */
	private void broadcastAlreadyInCache(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * A generic error with an empty FILE extra and no ERROR_MESSAGE, used where no message text is
	 * available.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * isTracked is true for any entry the map holds, whatever its state, while isCached defers to
	 * the map's own notion of a cached entry.
	 */
	public final boolean isTracked(String fromUri) {
		if (currentCache != null) {
			return currentCache.contains(fromUri);
		}
		return false;
	}

	public final boolean isCached(String fromUri) {
		if (currentCache != null) {
			return currentCache.isCached(fromUri);
		}
		return false;
	}

	/**
	 * These lookups return an empty string rather than null when there is no current map.
	 */
	public final String getFilePath(String key) {
		if (currentCache != null) {
			return currentCache.getFilePath(key);
		}
		return "";
	}

	public final String getCacheKey(String filePath) {
		if (currentCache != null) {
			return currentCache.getKey(filePath);
		}
		return "";
	}

	public final String getCacheDirectory() {
		if (currentCache != null) {
			return currentCache.getDirectory();
		}
		return "";
	}

	/**
	 * True only after a status change or load newer than the last confirmed save. Both times start
	 * at zero, so a new service has nothing to save until something changes.
	 */
	private boolean hasPendingChanges() {
		return (lastChangeTime > lastSaveTime);
	}

	/**
	 * Built once and reused, so progress updates change the same builder. Its channel id matches
	 * the channel created in onCreate.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder<>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on. This one has low importance, is hidden on
		// the lock screen, and shows no badge, lights or vibration.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("audio_cache",
					getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
		// Replaces a null current map or AudioCacheMap.EMPTY_CACHE with a fresh map before the
		// status listener is attached.
		if (currentCache == null || currentCache == AudioCacheMap.EMPTY_CACHE) {
			currentCache = new AudioCacheMap(DEFAULT_CAPACITY, removalListener);
		}
		currentCache.statusListener = cacheStatusListener;
		// Each receiver is registered at most once, guarded by its field, and onDestroy
		// unregisters it and sets the field to null.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app507361.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app507361.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app507361.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app507361.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				// Resetting the guard here and in onDestroy means a save or load that an earlier
				// instance never saw finish does not block new requests.
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				loadingFileName = "";
			}
		}
		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are removed first, so the results of work started from here, including the
		// final save, are not seen by this instance.
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// Runs after savingFileName was reset, so the save guard cannot block it, and before
		// currentCache is set to null, because startSaver ignores a null map.
		saveIfChanged();
		if (currentCache != null) {
			// Detaching the listeners stops a map still held in the static registry from calling
			// back into this destroyed service.
			currentCache.statusListener = null;
			currentCache.removalListener = null;
		}
		currentCache = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START and SET_ITEM only start the service. For SAVE_CACHE and LOAD_CACHE, a missing or
		// empty FILENAME falls back to the current file name.
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.START")) {
			// Do nothing
		} else if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
			if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
				fileName = currentFileName;
			}
			// With ONLY_IF_CHANGED true, the save runs only when hasPendingChanges reports unsaved
			// changes.
			boolean onlyIfModified = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.ONLY_IF_CHANGED", false);
			if (!onlyIfModified || hasPendingChanges()) {
				saveCache(fileName);
			}
		} else if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
			if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
				fileName = currentFileName;
			}
			startLoader(fileName);
		} else if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.SET_ITEM")) {
			// Do nothing
		} else if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
			PendingIntent pendingAutoPlay = intent.getParcelableExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT");
			startDownload(fromUri, overwrite, autoPlay, pendingAutoPlay);
		} else if (action.equals("com.mivorio.dev468896.app507361.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
			deleteCache(fromUri);
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it unless start
		// commands are still pending.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Saves the current map under currentFileName only when the last change is newer than the last
	 * confirmed save.
	 */
	private void saveIfChanged() {
		if (hasPendingChanges()) {
			long now = System.currentTimeMillis();
			startSaver(currentFileName, currentCache);
		}
	}

	/**
	 * Attached to current maps as their status listener. Every change stamps lastChangeTime, which
	 * is what later lets saveIfChanged and ONLY_IF_CHANGED saves run.
	 */
	private OnCacheItemCallback cacheStatusListener = new OnCacheItemCallback() {
		@Override
		public void onCacheItem(String key, CacheItem.CacheState status) {
			lastChangeTime = System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status is sent as its enum constant name, so receivers compare it against
			// CacheState names.
			intent.putExtra("com.mivorio.dev468896.app507361.extra.STATUS", status.name());
			intent.putExtra("com.mivorio.dev468896.app507361.extra.FILE", key);
			localBroadcastManager.sendBroadcast(intent);
			if (externalStatusListener != null) {
				externalStatusListener.onCacheItem(key, status);
			}
		}
	};

	/**
	 * Translates FileDownloader broadcasts into map states and AudioCache broadcasts. A result
	 * applies to the current map when it names the current cache file or when the map already
	 * holds the URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final boolean isCurrentFile;
			String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.AUDIO_CACHE_FILENAME");
			// A null cache file name never matches, so such results depend on the contains check
			// alone.
			isCurrentFile = cacheFileName != null && cacheFileName.equals(currentFileName);
			if ("com.mivorio.dev468896.app507361.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || currentCache.contains(fromUri))) {
					String toUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.TO_PATH");
					currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
					// Marking the URI pending here also covers downloads this service did not
					// start, so the DOWNLOADED, CANCELLED and ERROR branches treat it as pending.
					addPending(fromUri);
					Intent downloadingIntent = new Intent();
					downloadingIntent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.DOWNLOADING");
					downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
					downloadingIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", fromUri);
					downloadingIntent.putExtra("com.mivorio.dev468896.app507361.extra.TO_PATH", toUri);
					localBroadcastManager.sendBroadcast(downloadingIntent);
				}
			}
			if ("com.mivorio.dev468896.app507361.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (isCurrentFile || currentCache.contains(fromUri)) {
						String toUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.TO_PATH");
						currentCache.setFlag(fromUri, true);
						currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
						if (autoplay) {
							// The pending intent comes back in the downloader's broadcast. A
							// cancelled intent is skipped without affecting the download result.
							PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT");
							if (autoplayIntent != null) {
								try {
									autoplayIntent.send();
								} catch (PendingIntent.CanceledException e) {
									// Nothing to do
								}
							}
						}
						// Computed before the URI is removed from pendingUrls; checked afterwards,
						// it would be false for other cache files and the count would never drop.
						boolean removeActive = isCurrentFile || isPending(fromUri);
						if (pendingUrls != null) {
							pendingUrls.remove(fromUri);
							if (pendingUrls.isEmpty()) {
								pendingUrls = null;
							}
						}
						broadcastDownloaded(fromUri, toUri);
						// Trace: two downloads raise the count to 2. The first DOWNLOADED lowers
						// it to 1 and the notification stays; the second reaches 0, saves changed
						// entries and removes the notification. The clamp keeps extra results from
						// pushing it below zero.
						if (removeActive) {
							--activeOperations;
							if (activeOperations <= 0) {
								activeOperations = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
					// A download for another cache file is handed to the updater even when the
					// current map does not track the URI, so that file's map can record it.
					if (!isCurrentFile) {
						String toUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.TO_PATH");
						startUpdater(cacheFileName, fromUri, toUri, intent);
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || currentCache.contains(fromUri))) {
					// Missing byte counts default to 0, and both values are cast to int for
					// setProgress.
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app507361.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app507361.extra.TOTAL_BYTES", 0);
					String toUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.TO_PATH");
					// The notification shows only the last path segment, found with '/' or else
					// '\\'. For example, "/cache/a/b.mp3" gives "b.mp3", and a path with neither
					// separator is shown whole.
					String filename = "";
					if (toUri != null) {
						filename = toUri;
						int idx = toUri.lastIndexOf('/');
						if (idx < 0) {
							idx = toUri.lastIndexOf('\\');
						}
						if (idx >= 0) {
							filename = toUri.substring(idx + 1);
						}
					}
					NotificationCompat.Builder builder = getNotificationBuilder().setContentText(filename).setProgress((int)totalBytes, (int)progressBytes, false);
					Notification notification = builder.build();
					// Uses the same id as the foreground notification, so progress updates that
					// notification in place.
					notificationManager.notify(R.id.audio_download_notification, notification);
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (isCurrentFile || currentCache.contains(fromUri)) {
						// Unlike DOWNLOADED, this branch sends no AudioCache broadcast of its own;
						// it only sets the state and releases the count.
						currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);
						if (isCurrentFile || isPending(fromUri)) {
							if (pendingUrls != null) {
								pendingUrls.remove(fromUri);
								if (pendingUrls.isEmpty()) {
									pendingUrls = null;
								}
							}
							--activeOperations;
							if (activeOperations <= 0) {
								activeOperations = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (isCurrentFile || currentCache.contains(fromUri)) {
						currentCache.setState(fromUri, CacheItem.CacheState.ERROR);
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE");
						// An error with a message is forwarded with that message; otherwise the
						// generic ERROR broadcast with an empty FILE is sent.
						if (errorMessage != null && errorMessage.length() > 0) {
							broadcastErrorMessage(fromUri, errorMessage);
						} else {
							broadcastError();
						}
						if (isCurrentFile || isPending(fromUri)) {
							if (pendingUrls != null) {
								pendingUrls.remove(fromUri);
								if (pendingUrls.isEmpty()) {
									pendingUrls = null;
								}
							}
							--activeOperations;
							if (activeOperations <= 0) {
								activeOperations = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only a reply naming the file in savingFileName is acted on, so replies to a save this
	 * instance did not start are ignored. Every outcome frees the guard and starts the deferred
	 * pendingFileName load.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					// Only a confirmed save moves lastSaveTime, so a cancelled or failed save
					// leaves the changes counted as unsaved.
					lastSaveTime = System.currentTimeMillis();
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.mivorio.dev468896.app507361.AudioCache.broadcast.SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.mivorio.dev468896.app507361.extra.FILENAME", fileName);
					localBroadcastManager.sendBroadcast(savedIntent);
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastCancelled(fileName);
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				if (fileName != null && fileName.length() > 0) {
					boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.MERGE_AND_DELETE", false);
					// A merge load goes to mergeMap, and only a successful merge stamps a change
					// and broadcasts LOADED. loadingFileName is not involved, because
					// mergeAndDelete starts the loader without startLoader.
					if (mergeAndDelete) {
						if (mergeMap(fileName)) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
						}
					} else if (fileName.equals(currentFileName)) {
						// mergeExists true folds entries recorded while the load was running into
						// the loaded map.
						switchCurrent(fileName, true);
						if (fileName.equals(pendingFileName)) {
							pendingFileName = "";
						}
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(fileName);
						// Cleared only after switchCurrent, so any startLoader call inside it sees
						// the same name and does not start a second load.
						loadingFileName = "";
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				// Only the load currently in flight is reported as cancelled; other cancellations
				// are ignored.
				if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					loadingFileName = "";
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.MERGE_AND_DELETE", false);
				// A merge source that is missing is remembered, so mergeAndDelete skips it from now
				// on. Loader errors during a merge are ignored further down.
				if (mergeAndDelete) {
					markNotFound(AudioCacheService.this, fileName);
				} else {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.MERGE_AND_DELETE", false);
				if (!mergeAndDelete) {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Handles replies from the updater started for downloads of other cache files. When the key is
	 * still pending, the reply removes it and releases one foreground count, in the same way as
	 * the downloader receiver.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String key = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.KEY");
				if (key != null && key.length() > 0) {
					String path = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException e) {
								// Nothing to do
							}
						}
					}
					// DOWNLOADED is broadcast for the key in both branches; only the pending case
					// also releases the count and may save and leave the foreground.
					if (isPending(key)) {
						if (pendingUrls != null) {
							pendingUrls.remove(key);
							if (pendingUrls.isEmpty()) {
								pendingUrls = null;
							}
						}
						broadcastDownloaded(key, path);
						--activeOperations;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else {
						broadcastDownloaded(key, path);
					}
				}
				return;
			}
			// Cancelled and failed updates send no broadcast of their own. They only release the
			// count of a key that is still pending.
			if ("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.KEY");
				if (key != null && key.length() > 0) {
					if (isPending(key)) {
						if (pendingUrls != null) {
							pendingUrls.remove(key);
							if (pendingUrls.isEmpty()) {
								pendingUrls = null;
							}
						}
						--activeOperations;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}
			if ("com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.KEY");
				if (key != null && key.length() > 0) {
					if (isPending(key)) {
						if (pendingUrls != null) {
							pendingUrls.remove(key);
							if (pendingUrls.isEmpty()) {
								pendingUrls = null;
							}
						}
						--activeOperations;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	// Adopts an already loaded cache, merging the current entries into it, then deletes its file.
	private boolean mergeMap(String fileName) {
		// Returns false for a null or empty name, for the current file's own name, or for a name
		// with no registered map; it returns true once the map is adopted.
		if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFileName)) {
			AudioCacheMap cacheMap = AudioCacheService.getCache(fileName);
			if (cacheMap != null) {
				cacheMap.removalListener = removalListener;
				cacheMap.statusListener = cacheStatusListener;
				if (cacheMap != currentCache) {
					if (currentCache != null) {
						cacheMap.mergeFrom(currentCache);
					}
				}
				currentCache = cacheMap;
				// The adopted map is registered under the current file's name, so that name now
				// leads to the merged map while currentFileName stays unchanged.
				AudioCacheService.registerCache(currentFileName, currentCache);
				// getFileStreamPath resolves the name inside the app's private files directory.
				// The delete runs in a FileDeleteTask, and its result is ignored.
				File file = getFileStreamPath(fileName);
				String filePath = file.getAbsolutePath();
				if (file.exists()) {
					FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
						@Override
						public void onDeleteResult(boolean deleted) {
							// Nothing to do
						}
					});
					deleteTask.execute(filePath);
				}
				// Marking the name and dropping its registry entry keep a later mergeAndDelete or
				// getCache from finding it again.
				AudioCacheService.markNotFound(this, fileName);
				if (cacheMaps != null) {
					cacheMaps.remove(fileName);
				}
				return true;
			}
		}
		return false;
	}
}
