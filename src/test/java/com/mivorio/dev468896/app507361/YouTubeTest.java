package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.YouTubeStandIn;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest
{
    private YouTubeStandIn standIn;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = YouTubeStandIn.start(0);
        System.setProperty(FeedLoader.API_ROOT_PROPERTY, standIn.apiRoot());
    }

    @After
    public void stopStandIn()
    {
        standIn.stop();
        System.clearProperty(FeedLoader.API_ROOT_PROPERTY);
    }

    /** Runs the services the app started, as the device would, and delivers their broadcasts. */
    private static void runServices() throws ClassNotFoundException
    {
        AudioHost.runStartedServices(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(YouTubeActivityBase screen)
    {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private static <T extends YouTubeActivityBase> T open(Class<T> screen) throws ClassNotFoundException
    {
        // The screen's controller lives as long as the app's process, here as long as the tests.
        for (java.lang.reflect.Field field : screen.getDeclaredFields())
        {
            if (field.getType() == FeedController.class)
            {
                ReflectionHelpers.setStaticField(field, null);
            }
        }
        T activity = Robolectric.buildActivity(screen).setup().get();
        runServices();
        return activity;
    }

    @Test
    public void everyFeedListsItsFirstPage() throws Exception
    {
        String[][] feeds = {
                {"Youtube_1585031871_f618e2a263", "Nature clip 1"}, {"Youtube_1585032108_25a4b6e232", "Featured show 1"},
                {"Youtube_1585032220_9d43e57c4e", "Guitar lesson 1"}, {"Youtube_1585032268_302ef180d7", "Guitar lesson 1"},
                {"Youtube_1585032337_0cb075c8c3", "Tutorial 1"}, {"Youtube_1585032382_226ab7e12e", "Live session 6"}};
        for (String[] feed : feeds)
        {
            YouTubeActivityBase screen = open(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    getClass().getPackage().getName() + "." + feed[0]).asSubclass(YouTubeActivityBase.class));
            assertEquals(feed[0], 5, list(screen).getAdapter().getItemCount());
            assertEquals(feed[0], feed[1], AudioTestBase.titleAt(screen, 0));
        }
    }

    @Test
    public void pullsReloadAndAppendAndTapOpensVideo() throws Exception
    {
        Youtube_1585032108_25a4b6e232 screen = open(Youtube_1585032108_25a4b6e232.class);
        // A finger drags the list up past its end.
        list(screen).scrollToPosition(4);
        StartApp.layout(screen);
        StartApp.drag(screen, 700, 100);
        assertTrue(((BottomSwipeRefreshLayout) screen.findViewById(R.id.bottom_swipe_container)).refreshing);
        runServices();
        assertEquals(6, list(screen).getAdapter().getItemCount());
        assertEquals("Featured show 6", AudioTestBase.titleAt(screen, 5));

        SwipeRefreshLayout top = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        top.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(top, "mListener")).onRefresh();
        runServices();
        assertEquals(false, top.isRefreshing());
        // A fresh first page drops the rows that it no longer holds.
        assertEquals(5, list(screen).getAdapter().getItemCount());

        RecyclerView list = list(screen);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("vnd.youtube:shvideo2", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private static Intent feed(String url, boolean nextPage)
    {
        return new Intent(RuntimeEnvironment.getApplication(), YouTubeService.class).putExtra("URL", url)
                .putExtra("CHANNEL_ID", 77L).putExtra("NEXT_PAGE", nextPage).putExtra("REMOVE_ITEMS_NOT_IN_FEED", !nextPage);
    }

    private static int rows()
    {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FeedContract.Items.CONTENT_URI, null,
                FeedContract.Items.CHANNEL_ID + " = ?", new String[] {"77"}, null))
        {
            return cursor.getCount();
        }
    }

    @Test
    public void serviceDropsStaleRowsPagesToTheEndAndKeepsRowsOffline()
    {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues stale = new ContentValues();
        stale.put(FeedContract.Items.CHANNEL_ID, 77);
        stale.put(FeedContract.Items.VIDEO_ID, "gone");
        stale.put(FeedContract.Items.LAST_UPDATE, "2000-01-01 00:00:00.000");
        app.getContentResolver().insert(FeedContract.Items.CONTENT_URI, stale);

        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=UUlive&maxResults=4";
        Robolectric.buildIntentService(YouTubeService.class, feed(url, false)).create().handleIntent();
        assertEquals(4, rows());
        Robolectric.buildIntentService(YouTubeService.class, feed(url, true)).create().handleIntent();
        assertEquals(6, rows());
        Robolectric.buildIntentService(YouTubeService.class, feed(url, true)).create().handleIntent();
        assertEquals(6, rows());

        Robolectric.buildIntentService(YouTubeService.class,
                feed("https://www.googleapis.com/youtube/v3/videos?id=x", false)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.youtube_feed_error, 51), ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows());

        standIn.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildIntentService(YouTubeService.class, feed(url, false)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows());
    }
}
