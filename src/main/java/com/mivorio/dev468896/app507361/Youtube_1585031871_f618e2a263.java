/*
 * Configures one YouTube list screen on top of YouTubeActivityBase. It supplies the feed URL and
 * title from its own string resources, a thumbnail adapter, the youtube_main layout and a
 * controller shared across instances. A pull from the top calls refresh(), and a pull at the
 * bottom calls loadFeed(true, true). The onRefreshStarted and onRefreshFinished hooks then turn
 * the matching spinners on and off.
 */
package com.mivorio.dev468896.app507361;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Youtube_1585031871_f618e2a263 extends YouTubeActivityBase
{
   /**
    * Static, so the controller is created on first request and shared by every instance of this
    * activity.
    */
   private static FeedController feedController;
   
   /**
    * One checker is shared by all instances and is asked with "none" on each access check.
    */
   private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its public refreshing flag tells onRefreshFinished whether the finished load began with a
     * bottom pull.
     */
    private BottomSwipeRefreshLayout bottomSwipeRefreshLayout;

   @Override
   public final String[] getActivityClasses()
   {
      // Read from resources on each call rather than cached.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected final boolean isDetailActivity()
   {
      return true;
   }
   
   @Override
   protected final boolean isHomeActivity()
   {
      return false;
   }
   
   @Override
   protected final String getActivityType()
   {
      return "YouTube";
   }

   @Override
   protected final String getActivityTitle()
   {
      return getString(R.string.Youtube_1585031871_f618e2a263_activity_title);
   }


   @Override
   protected final boolean isAccessAllowed()
   {
      // The "none" argument is passed unchanged, so AccessChecker alone decides the outcome.
      return accessChecker.check(this, "none");
   }

   @Override
   protected final void setContentLayout()
   {
      setContentView(R.layout.youtube_main);
   }


   @Override
   public final FeedControllerBase getFeedController()
   {
      // Created on the first call and reused afterwards, including by a recreated activity,
      // because the field is static.
      if (feedController == null)
      {
         feedController = new FeedController();
      }
      return feedController;
   }


    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube_1585031871_f618e2a263_youtube_feed_url);
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        return new ThumbnailAdapter(this, "16:9");
    }

    @Override
    protected final void onRefreshStarted() {
        // Layouts without swipe_container leave this null, and the top spinner is then never
        // shown.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected final void onRefreshFinished() {
        // The top spinner is cleared on every finish, whichever gesture started the load.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (bottomSwipeRefreshLayout != null) {
            // Only a load started by the bottom pull gets the delayed hide and scroll.
            if (bottomSwipeRefreshLayout.refreshing) {
                if (recyclerView != null) {
                    // Hide the bottom indicator, then scroll to reveal the newly loaded items
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomSwipeRefreshLayout.setRefreshing(false);
                            // Runs on the UI thread 350 ms later. It scrolls 64 dp converted to
                            // pixels, for example 128 px at a density of 2.0.
                            recyclerView.smoothScrollBy(0, DensityUtils.dpToPx(Youtube_1585031871_f618e2a263.this, 64.0F));
                        }
                    }, 350L);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Youtube_1585031871_f618e2a263_activity_title);

        // If the layout lacks swipe_container, findViewById returns null and the top pull stays
        // unwired.
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A top pull reloads through the base class; onRefreshStarted then shows the
                    // spinner.
                    refresh();
                }
            });

        }

        bottomSwipeRefreshLayout  = (BottomSwipeRefreshLayout)findViewById(R.id.bottom_swipe_container);
        if (bottomSwipeRefreshLayout != null) {
            bottomSwipeRefreshLayout.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.OnBottomRefreshListener() {
                @Override
                public void onBottomRefresh() {
                    // A bottom pull calls loadFeed with both flags true, and onRefreshFinished
                    // later hides this indicator.
                    loadFeed(true, true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.youtube_list_options_menu, menu);
        // The list menu is inflated first, then the base call decides the returned value, which
        // controls whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Passes straight through; neither swipe layout's state is saved or restored by this screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
