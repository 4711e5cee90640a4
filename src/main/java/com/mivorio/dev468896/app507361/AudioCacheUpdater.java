/*
 * Marks one audio cache entry as downloaded. onHandleIntent runs each queued request on the
 * IntentService worker thread. It checks the filename, key and path extras, loads the
 * AudioCacheMap from the named file and sets the entry for that key. It then saves the map and
 * sends a local SAVED, CANCELLED or ERROR broadcast that carries the request's extras.
 * onStartCommand runs on the main thread and shares downloadTask with the worker so a CANCEL can
 * trip the running load or save. isForeground records whether stopForeground is still owed.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("all")
public class AudioCacheUpdater extends IntentService {

    /**
     * Acted on at once in onStartCommand. The queued copy that later reaches onHandleIntent only
     * leads to the final stopForeground check.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev468896.app507361.AudioCacheUpdater.action.CANCEL";
    private static final String EXTRA_KEY = "com.mivorio.dev468896.app507361.extra.KEY";
    private static final String EXTRA_PATH = "com.mivorio.dev468896.app507361.extra.PATH";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev468896.app507361.extra.AUDIO_CACHE_FILENAME";
    private static final String BROADCAST_CANCELLED = "com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.ERROR";
    private static final String BROADCAST_SAVED = "com.mivorio.dev468896.app507361.AudioCacheUpdater.broadcast.SAVED";

    /**
     * Every startForeground call uses this one id, so each new request replaces the same
     * notification instead of stacking another.
     */
    private static final int AUDIO_NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Must match both the channel created in onCreate and the builder in onStartCommand, or the
     * notification has no channel on O and later.
     */
    private static final String AUDIO_NOTIFICATION_CHANNEL_ID = "audio_cache";

    /**
     * The only action for which onHandleIntent loads and saves the map.
     */
    private static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev468896.app507361.AudioCacheUpdater.action.SET_DOWNLOADED";
    /**
     * Set only on O and later, where startForeground is called. Cleared next to each
     * stopForeground call so later paths skip it.
     */
    private boolean isForeground;
    /**
     * Signal of the load or save in progress, shared between the worker thread and the main
     * thread. It is replaced with a fresh signal at the start of each stage.
     */
    private CancelSignal downloadTask;
    private LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Broadcasts go through the local manager, so they reach only receivers registered in this
        // app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Make sure we have a proper notification channel
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from O. Earlier versions get no channel and, in
        // onStartCommand, no foreground notification either.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AUDIO_NOTIFICATION_CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // With low importance and no badge, lights or vibration, the saving notification stays
            // quiet and is hidden on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public void onDestroy() {

        // Cancel any downloads
        if (downloadTask != null) {
            // Trips a load or save still running on the worker thread, which then sees isCancelled
            // and broadcasts CANCELLED.
            downloadTask.cancel();
            downloadTask = null;
        }

        // Get out of foreground notification
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }

        super.onDestroy();

    }

    /**
     * Copies the failed request's extras so receivers can tell which key, path and file the error
     * belongs to.
     */
    private void broadcastError(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastCancelled(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {

                final String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                // All three extras are required. A missing or empty one sends ERROR before the map
                // file is read.
                if ((filename == null) || (filename.length() <= 0)) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // Get the key and file path and move to next stage
                final String key = intent.getStringExtra(EXTRA_KEY);
                if ((key == null) || (key.length() <= 0)) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                final String path = intent.getStringExtra(EXTRA_PATH);
                if ((path == null) || (path.length() <= 0)) {
                    broadcastError(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // Get the audio cache map
                AudioCacheMap acm = new AudioCacheMap();

                // Load the stored map from its file
                CancelSignal signal = downloadTask = new CancelSignal();
                // The load gets the cancel signal, so a CANCEL handled in onStartCommand can stop
                // it. The signal is checked once the load returns, through the local copy, since
                // onDestroy clears the field on the main thread.
                try {
                    // FileNotFoundException is caught ahead of IOException, so a missing file
                    // carries on with the empty map while other read failures send ERROR.
                    acm.load(this, filename, signal);
                    // A cancelled load still returns normally, so the signal must be checked here
                    // before the partly loaded map is used.
                    if (signal.isCancelled()) {
                        broadcastCancelled(intent);
                        downloadTask = null;
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    }
                    downloadTask = null;
                } catch (FileNotFoundException ignored) {
                    // A missing map file is not an error
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(intent);
                    downloadTask = null;
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // Enter the cache item into the map
                acm.setPath(key, path);
                acm.setFlag(key, true);
                acm.setState(key, CacheItem.CacheState.DOWNLOADED);

                // Save the updated map
                if ((filename != null) && (filename.length() > 0)) {
                    // A fresh signal keeps a cancel aimed at the finished load from stopping the
                    // save.
                    signal = downloadTask = new CancelSignal();
                    try {
                        acm.save(this, filename, signal);
                        if (signal.isCancelled()) {
                            broadcastCancelled(intent);
                            if (isForeground) {
                                stopForeground(true);
                                isForeground = false;
                            }
                            return;
                        }
                        downloadTask = null;
                        // SAVED carries the original extras, so listeners learn which key and path
                        // were recorded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_SAVED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            broadcastIntent.putExtras(intent.getExtras());
                        }
                        broadcastManager.sendBroadcast(broadcastIntent);
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    } catch (IOException e) {
                        // Falls through to the ERROR broadcast below.
                        e.printStackTrace();
                    }
                }
                // Reached only when the save throws IOException.
                broadcastError(intent);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }

        // Get out of foreground notification
        if (isForeground) {
            // Final cleanup for CANCEL, a null intent, unknown actions and a failed save.
            stopForeground(true);
            isForeground = false;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            // Run this service in the foreground
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Foreground status is taken for every non-null start, including CANCEL, before
                // the action is looked at.
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), AUDIO_NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                // Set before startForeground so every exit path in onHandleIntent knows to release
                // it.
                isForeground = true;
                startForeground(AUDIO_NOTIFICATION_ID, notification);
            }

            if (action != null) {
                // Handled here rather than in onHandleIntent, because the worker thread is busy
                // with the request being cancelled.
                if (action.equals(ACTION_CANCEL)) {

                    // Cancel the download
                    if (downloadTask != null) {
                        downloadTask.cancel();
                    }
                    stopForeground(true);
                    isForeground = false;
                    // Stopping the service runs onDestroy, which cancels any signal still set.
                    stopSelf();

                }
            }
        }

        // The superclass queues the intent for onHandleIntent, so CANCEL also arrives there after
        // the running request finishes.
        return super.onStartCommand(intent, flags, startId);
    }

}
