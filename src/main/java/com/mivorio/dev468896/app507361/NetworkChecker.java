package com.mivorio.dev468896.app507361;

import android.os.Environment;

/**
 * Whether the audio cache can be used: its files live in the app's folder on external storage.
 */
public final class NetworkChecker
{
    private NetworkChecker() {}

    /** Whether the cache's storage is mounted, so that cached files can be read and written. */
    public static boolean isAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether tracks may be downloaded into the cache: whenever its storage can be written. */
    public static boolean isDownloadAllowed()
    {
        return isAvailable();
    }
}
