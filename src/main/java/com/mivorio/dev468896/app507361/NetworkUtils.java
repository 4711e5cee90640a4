/*
 * Answers two separate questions about the network. isOnline asks ConnectivityManager whether an
 * active network is connected, which sends no traffic. isReachable sends a HEAD request and counts
 * any HTTP status as an answer. The two permission flags are shared static values that this class
 * itself never reads or writes.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the device can reach the network.
 */
public final class NetworkUtils
{
    /** Whether ACCESS_NETWORK_STATE was checked yet, and its answer; kept by the callers. */
    public static boolean permissionChecked;
    public static boolean hasNetworkPermission;

    private NetworkUtils() {}

    /**
     * True when the address answers within a few seconds. Where the YouTube API's setting
     * (FeedLoader.API_ROOT_PROPERTY) points elsewhere, a probe of a YouTube address asks that
     * host instead, so that no outside host is reached.
     */
    public static boolean isReachable(String url)
    {
        String root = System.getProperty(FeedLoader.API_ROOT_PROPERTY);
        // The whole address is replaced, path included, so a redirected probe always goes to the
        // root given by the setting.
        if (root != null && url.contains("youtube.com"))
        {
            url = root;
        }
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 3000 ms, so a silent host yields false
            // instead of blocking the caller.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("HEAD");
            try
            {
                // Any status counts, 404 or 500 included, because the host answered;
                // getResponseCode returns -1 for a reply that is not valid HTTP, which gives
                // false.
                return connection.getResponseCode() > 0;
            }
            finally
            {
                // disconnect runs whether or not reading the status threw.
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            // A malformed address (MalformedURLException), a timeout or a refused connection all
            // end here as false.
            return false;
        }
    }

    public static boolean isOnline(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
