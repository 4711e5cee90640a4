/*
 * Base for feed screens. On creation it registers a receiver for the service's start and finish
 * broadcasts, shows the rows already stored for this screen's channel id and asks YouTubeService
 * for the feed. Subclasses supply the controller, the feed's address and the reactions to a
 * refresh starting or finishing. The list's adapter must be a ThumbnailAdapter by the time
 * super.onCreate returns, because showFeed casts to it. onDestroy unregisters the receiver and
 * closes the cursor on display.
 */
package com.mivorio.dev468896.app507361;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * A screen that lists the videos of one YouTube feed. YouTubeService loads the feed into
 * FeedContract.Items; the screen lists that feed's rows and follows the service's broadcasts.
 */
public abstract class YouTubeActivityBase extends MivorioRecyclerActivity
{
    /**
     * The broadcast intents carry the feed's address in the extra "URL", which the receiver
     * compares with getFeedUrl().
     */
    static final String FEED_STARTING = "com.mivorio.dev468896.app507361.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev468896.app507361.intent.action.FEED_PROCESSED";

    public abstract FeedControllerBase getFeedController();

    protected abstract String getFeedUrl();

    protected abstract void onRefreshStarted();

    protected abstract void onRefreshFinished();

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each open feed screen reacts only to its own feed; a broadcast without a URL extra
            // is ignored too, because equals(null) is false.
            if (!getFeedUrl().equals(intent.getStringExtra("URL")))
            {
                return;
            }
            if (FEED_STARTING.equals(intent.getAction()))
            {
                onRefreshStarted();
            }
            else
            {
                // With this filter, any action other than FEED_STARTING is FEED_PROCESSED; the
                // rows are queried again before the subclass is told the refresh ended.
                showFeed();
                onRefreshFinished();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The flags argument exists from API 33 onward; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(feedReceiver, filter);
        }
        // Stored rows are shown before the load is requested, so the list is filled while the
        // service works.
        showFeed();
        loadFeed(false, false);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered first, so no broadcast can run showFeed after the cursor is closed.
        unregisterReceiver(feedReceiver);
        ((ThumbnailAdapter) recyclerView.getAdapter()).swapCursor(null);
        super.onDestroy();
    }

    /** The feed's id among the app's feeds: the screen's place in activity_000_classes. */
    protected long getChannelId()
    {
        return AppConfig.getActivityIndex(this);
    }

    /** Reloads the feed from its first page; rows no longer in it are dropped. */
    void refresh()
    {
        loadFeed(true, false);
    }

    /**
     * Asks YouTubeService for the feed: its first page, or with nextPage the page after those
     * loaded. Without force, a feed already asked for since the app started is not asked again.
     */
    void loadFeed(boolean force, boolean nextPage)
    {
        FeedControllerBase controller = getFeedController();
        // The flag is set before the request, whether the load later succeeds or not, so a failed
        // load is repeated only with force.
        if (!force && controller.loaded)
        {
            return;
        }
        controller.loaded = true;
        // A next-page request sends REMOVE_ITEMS_NOT_IN_FEED false and keeps the loaded rows; a
        // first-page request sends true.
        startService(new Intent(this, YouTubeService.class)
                .putExtra("URL", getFeedUrl())
                .putExtra("CHANNEL_ID", getChannelId())
                .putExtra("NEXT_PAGE", nextPage)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", !nextPage));
    }

    /**
     * Queries this channel's rows ordered by POSITION and hands the cursor to the adapter, which
     * closes the previous cursor.
     */
    private void showFeed()
    {
        ((ThumbnailAdapter) recyclerView.getAdapter()).swapCursor(getContentResolver().query(
                FeedContract.Items.CONTENT_URI, null, FeedContract.Items.CHANNEL_ID + " = ?",
                new String[] {String.valueOf(getChannelId())}, FeedContract.Items.POSITION));
    }
}
