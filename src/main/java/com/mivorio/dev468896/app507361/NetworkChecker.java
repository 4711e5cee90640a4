/*
 * Offers static checks of connectivity and external storage, all made through the static context
 * that the screens fill in. isOnline hands off to NetworkUtils, isOnWifi asks ConnectivityManager
 * directly, and the download check looks only at storage.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The device's network state, and whether the audio cache can be used: its files live in the
 * app's folder on external storage.
 */
public final class NetworkChecker
{
    /** The app's context, kept by the screens when they are created. */
    static Context context;

    private NetworkChecker() {}

    /** Whether the device has a connected network. */
    public static boolean isOnline()
    {
        return NetworkUtils.isOnline(context);
    }

    /** Whether the device's connected network is Wi-Fi. */
    public static boolean isOnWifi()
    {
        // context must be set before any network check, since a null context throws
        // NullPointerException here and in isOnline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A connected mobile or other non-Wi-Fi network gives false, and so does no active network
        // or a missing ConnectivityManager.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the cache's storage is mounted, so that cached files can be read and written. */
    public static boolean isAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether tracks may be downloaded into the cache: whenever its storage can be written. */
    public static boolean isDownloadAllowed()
    {
        // The network state is not consulted, so this is true with no connection or on mobile
        // data, as long as storage is mounted.
        return isAvailable();
    }
}
