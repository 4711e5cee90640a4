/*
 * Saves a registered index on the IntentService worker thread while in the foreground. It posts
 * the notification and writes the index AudioCacheService holds under the file name. It then
 * removes the notification and broadcasts SAVED or ERROR with the file name.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes an audio cache index that AudioCacheService registered to its file, with the "Saving"
 * notification while it runs.
 */
public class AudioCacheSaver extends IntentService
{
    private static final String PREFIX = "com.mivorio.dev468896.app507361.";
    private static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Channels exist only from API 26; the builder below must use the same channel id.
            manager.createNotificationChannel(new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_notification_saving))
                .setSmallIcon(R.drawable.ic_save_white_24dp)
                .build());
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        // Starts as ERROR, so a file name with no registered index reports an error without
        // writing anything.
        String result = "ERROR";
        try
        {
            if (map != null)
            {
                map.save(this, fileName, new CancelSignal());
                result = "SAVED";
            }
        }
        catch (IOException e)
        {
            result = "ERROR";
        }
        // true removes the notification as well as leaving the foreground, before the result is
        // broadcast.
        stopForeground(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA_FILENAME, fileName));
    }
}
