/*
 * Runs on the IntentService worker thread. It builds an empty index at the default capacity and
 * fills it from the named file. It registers the index with AudioCacheService only when loading
 * succeeds, and always broadcasts a LOADED, FILE_NOT_FOUND or ERROR action.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache index file and registers it with AudioCacheService, which it then tells.
 */
public class AudioCacheLoader extends IntentService
{
    private static final String PREFIX = "com.mivorio.dev468896.app507361.";
    private static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        try
        {
            map.load(this, fileName, new CancelSignal());
            AudioCacheService.registerCache(fileName, map);
            result = "LOADED";
        }
        catch (FileNotFoundException e)
        {
            // Caught ahead of IOException, of which it is a subclass, so a missing file is told
            // apart from other failures.
            result = "FILE_NOT_FOUND";
        }
        catch (IOException e)
        {
            // Also reached for malformed lines, which load wraps as IOException; nothing is
            // registered then.
            result = "ERROR";
        }
        // The file name and the caller's merge flag (false when absent) come back on the
        // broadcast, so the receiver knows which load finished and what to do next.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + "AudioCacheLoader.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_FILENAME, fileName)
                .putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)));
    }
}
