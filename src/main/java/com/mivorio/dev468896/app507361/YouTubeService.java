/*
 * Runs feed loads on the IntentService worker thread. Each intent names a channel id and a feed
 * URL. The service broadcasts a starting notice, stores a refresh timestamp, checks connectivity
 * and picks a FeedLoader method from the URL's last path segment. Failures are reported as toasts
 * posted to a Handler created on the main thread. A static counter is raised before each load and
 * lowered after it, and the finished broadcast is sent only when the counter returns to zero.
 */
package com.mivorio.dev468896.app507361;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class YouTubeService extends IntentService {

    /**
     * Shared by every instance of the service and counts loads that have sent FEED_STARTING but
     * not yet reached the end. A single request raises it to 1 and lowers it back to 0, which
     * triggers FEED_PROCESSED.
     */
    private static int activeFeedRequests = 0;

    /**
     * Set from CHANNEL_ID on each intent with extras; Bundle.getLong yields 0 when that extra is
     * absent.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Created in onCreate, which runs on the main thread, so toasts posted to it show on the UI
     * thread even though onHandleIntent runs on a worker thread.
     */
    private Handler handler = null;

    public YouTubeService() {
        // IntentService gives this name to the worker thread it starts.
        super("YouTubeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles one intent on the worker thread. An intent without extras does nothing at all, not
     * even the broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        // Cleared for each intent so the previous intent's URL never carries over.
        feedUrl = "";

        if (extras != null) {
            channelId = extras.getLong("CHANNEL_ID");
            feedUrl = extras.getString("URL");

            // Tell any listeners that we're processing this feed
            Intent feedNotifyIntent = new Intent();
            feedNotifyIntent.setAction("com.mivorio.dev468896.app507361.intent.action.FEED_STARTING");
            feedNotifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            feedNotifyIntent.putExtra("URL", feedUrl);
            feedNotifyIntent.putExtra("STARTING", true);
            sendBroadcast(feedNotifyIntent);

            // Incremented after the starting broadcast and decremented after the load, whatever
            // its result.
            YouTubeService.activeFeedRequests++;

            // A next-page load skips the timestamp below and never deletes stale items.
            final boolean nextPage = extras.getBoolean("NEXT_PAGE", false);
            // The same value is stored as the channel's refresh date and used later as the
            // deletion cutoff, where rows with last_update earlier than it are removed.
            final String now = DateUtils.now();

            // Save timestamp
            if (!nextPage) {
                final String channelIdString = String.valueOf(channelId);
                // The key is the channel id as text; for example, channel 42 is stored under "42".
                // commit writes synchronously, which blocks only this worker thread.
                SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev468896.app507361.YouTubeRefreshDates", MODE_PRIVATE);
                if (sharedPref != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    if (editor != null) {
                        editor.putString(channelIdString, now);
                        editor.commit();
                    }
                }
            }
            final ContentResolver resolver = getContentResolver();
            final String feed = feedUrl;
            String errorMessage = null;

            // Check for network access, abort if unavailable
            boolean isOnline = false;
            // A reachability probe decides first, and the device's network state is consulted only
            // if that probe fails.
            if (NetworkUtils.isReachable("http://www.youtube.com/")) {
                isOnline = true;
            } else {
                // The permission result is kept in static NetworkUtils fields, so it is checked
                // again only while permissionChecked is false.
                if (!NetworkUtils.permissionChecked) {
                    NetworkUtils.hasNetworkPermission = (getApplicationContext().checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED);
                    NetworkUtils.permissionChecked = true;
                }
                // Without ACCESS_NETWORK_STATE the device's state cannot be queried, so the load
                // is treated as offline.
                if (NetworkUtils.hasNetworkPermission) {
                    isOnline = NetworkUtils.isOnline(this);
                } else {
                    isOnline = false;
                }
            }

            if (isOnline) {
                final FeedLoader feedLoader = new FeedLoader(this);
                // This local copy shadows the field, so the loader receives this intent's channel
                // id.
                final long channelId = this.channelId;
                // Stays false when the URL is empty, the loader has no apiService or the path is
                // not recognised, so each of those cases ends in a toast.
                boolean result = false;
                if (feed != null && !feed.equals("") && feedLoader.apiService != null) {
                    Uri uri = Uri.parse(feed);
                    if (uri != null) {
                        // Which function do we have to call?
                        int actionId = -1;
                        if (uri != null) {
                            // For example, a URL ending in ".../playlistItems?part=snippet"
                            // selects 1 and loadPlaylist. Any other final segment leaves actionId
                            // at -1.
                            final String lastPathSegment = uri.getLastPathSegment();
                            if (lastPathSegment != null && !lastPathSegment.equals("")) {
                                if (lastPathSegment.equals("channels")) {
                                    actionId = 0;
                                } else if (lastPathSegment.equals("playlistItems")) {
                                    actionId = 1;
                                } else if (lastPathSegment.equals("search")) {
                                    actionId = 2;
                                }
                            }
                        }
                        switch (actionId) {
                            case 0:
                                result = feedLoader.loadChannel(uri, channelId, resolver, nextPage);
                                break;
                            case 1:
                                result = feedLoader.loadPlaylist(uri, channelId, resolver, nextPage);
                                break;
                            case 2:
                                result = feedLoader.loadSearch(uri, channelId, resolver, nextPage);
                                break;
                            default:
                                // An unknown endpoint records error 51 on the loader, and its
                                // errorMessage is then shown below.
                                feedLoader.reportError(51);
                                break;
                        }
                    }
                }
                // Setting errorMessage here also blocks the stale-item deletion further down.
                if (!result) {
                    errorMessage = feedLoader.errorMessage;
                    showToast(errorMessage);
                }
            } else {
                // No load is attempted offline. The non-null message also keeps cached items from
                // being deleted.
                errorMessage = getString(R.string.no_data_connection);
                showToast(errorMessage);
            }

            // Lowered before the finished check, so the broadcast below fires only when no other
            // load is still counted.
            YouTubeService.activeFeedRequests--;

            // Remove stale items from the database
            boolean deleteOld = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
            // Runs only when the load succeeded (no error message), so a failed or offline load
            // keeps the cached items. Next-page loads never delete items.
            if (deleteOld && !nextPage && errorMessage == null) {
                final String[] whereArgs = {String.valueOf(channelId), now};
                resolver.delete(FeedContract.Items.CONTENT_URI, "channel_id= ? AND last_update < ?", whereArgs);
            }

            // When requests overlap, only the one that brings the counter to 0 sends
            // FEED_PROCESSED, carrying its own URL.
            if (YouTubeService.activeFeedRequests == 0) {
                // Tell any listeners that we're done
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.mivorio.dev468896.app507361.intent.action.FEED_PROCESSED");
                finishIntent.addCategory(Intent.CATEGORY_DEFAULT);
                finishIntent.putExtra("URL", feedUrl);
                finishIntent.putExtra("STARTING", false);
                sendBroadcast(finishIntent);
            }
        }
    }

    /**
     * Called from the worker thread. Nothing is shown if the handler has not been set by onCreate.
     */
    private void showToast(final String message) {
        if (handler != null) {
            handler.post(new ToastRunnable(message, getApplicationContext()));
        }
    }

    /**
     * Static and holding only the application context, so a queued toast keeps no reference to the
     * service.
     */
    static final class ToastRunnable implements Runnable {
        private final String message;
        private final Context appContext;

        public ToastRunnable(final String message, final Context context) {
            this.message = message;
            this.appContext = context.getApplicationContext();
        }

        @Override
        public final void run() {
            if (appContext != null) {
                Toast.makeText(appContext, message,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
