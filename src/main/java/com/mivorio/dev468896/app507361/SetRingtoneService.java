/*
 * Handles one intent at a time on the IntentService's worker thread. It reads the track, its asset
 * folder and the sound kind from extras, inserts a media-store entry in that kind's public folder,
 * copies the track's bytes into it, and makes the entry the default sound of that kind. Success
 * and failure are both reported through LocalBroadcastManager, with action names built on PREFIX,
 * so only receivers inside the app hear them.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: registers a copy of it with the
 * media store, in the device's sound folder of that kind, and sets it with RingtoneManager.
 */
public class SetRingtoneService extends IntentService
{
    /**
     * Prefixes every extra and broadcast action, so senders and receivers must use the same
     * string.
     */
    private static final String PREFIX = "com.mivorio.dev468896.app507361.SetRingtoneService.";

    public SetRingtoneService()
    {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the sound is set as the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        try
        {
            // Alarm and notification types get their own folders; any other value, ringtone
            // included, uses the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // The MIME type comes from the name's extension, and an unknown extension gives null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            // For the three standard types exactly one flag is true, matching the folder chosen
            // above.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // On API 29 and above, target serves only as the path in the error message.
            File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            Uri sound;
            if (Build.VERSION.SDK_INT >= 29)
            {
                // The media store keeps the file in the shared folder of the sound's kind.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                // Before API 29 the entry names an explicit file path through DATA, so its folder
                // is created first.
                target.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            // insert returns null when the provider adds no row; this becomes an IOException and
            // so an ERROR broadcast.
            if (sound == null)
            {
                throw new IOException(target.getPath());
            }
            // Asset tracks are read from the list's asset folder and others straight from their
            // web address; both streams close when the copy ends or fails.
            try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri) : new URL(item.uri).openStream();
                 OutputStream out = getContentResolver().openOutputStream(sound))
            {
                // Copies in 8192-byte chunks until read returns -1.
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) != -1; )
                {
                    out.write(chunk, 0, n);
                }
            }
            // Reached only after the copy has finished, so a failed copy never becomes the
            // default.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            // The success broadcast carries the sound kind and the new entry's content uri as a
            // string.
            broadcasts.sendBroadcast(new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PREFIX + "RINGTONE_TYPE", type).putExtra(PREFIX + "URI", sound.toString()));
        }
        catch (IOException | RuntimeException e)
        {
            // RuntimeException is caught as well, for instance the NullPointerException of a
            // missing AUDIO_ITEM extra; String.valueOf turns a null message into "null".
            broadcasts.sendBroadcast(new Intent(PREFIX + "ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PREFIX + "RINGTONE_TYPE", type).putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage())));
        }
    }
}
