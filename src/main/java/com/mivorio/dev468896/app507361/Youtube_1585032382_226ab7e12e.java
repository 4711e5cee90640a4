/*
 * A detail screen that lists a YouTube feed as 16:9 thumbnails, built on YouTubeActivityBase by
 * supplying the layout, feed URL, adapter, title and an access check. Pulling down at the top
 * refreshes the feed, and pulling up at the bottom calls loadFeed(true, true). The refresh hooks
 * keep both spinners in step with loading. The FeedController is held in a static field, so every
 * instance of this screen, including one recreated after rotation, shares the same feed state.
 */
package com.mivorio.dev468896.app507361;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Youtube_1585032382_226ab7e12e extends YouTubeActivityBase {
	/**
	 * Created lazily by getFeedController and never cleared here, so feed data outlives any single
	 * activity instance.
	 */
	private static FeedController sharedState = null;
	private static final MivorioActivity.AccessChecker sharedHelper = new MivorioActivity.AccessChecker();
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private BottomSwipeRefreshLayout bottomSwipeRefreshLayout = null;
	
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
	public final String [] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "YouTube";
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Youtube_1585032382_226ab7e12e_activity_title);
	}
	
	@Override
	protected final boolean isAccessAllowed()
	{
		return sharedHelper.check(this, "none");
	}
	
	@Override
	protected final void setContentLayout()
	{
		this.setContentView(R.layout.youtube_main);
	}
	
	@Override
	public final FeedControllerBase getFeedController()
	{
		if(sharedState == null)
		{
			sharedState = new FeedController();
		}
		return sharedState;
	}
	
	@Override
	protected final RecyclerView.Adapter createAdapter()
	{
		return new ThumbnailAdapter(this, "16:9");
	}
	
	@Override
	protected final String getFeedUrl()
	{
		return getString(R.string.Youtube_1585032382_226ab7e12e_youtube_feed_url);
	}
	
	@Override
	protected final void onRefreshStarted()
	{
		if(swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setRefreshing(true);
		}
	}
	
	@Override
	protected final void onRefreshFinished()
	{
		if(swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setRefreshing(false);
		}
		// Only a bottom refresh that is in progress needs the delayed step; a top refresh is fully
		// handled above.
		if(bottomSwipeRefreshLayout != null && bottomSwipeRefreshLayout.refreshing && recyclerView != null)
		{
			// Hide the bottom spinner after a short delay and scroll the newly loaded items into view
			recyclerView.postDelayed(new Runnable() {
				@Override
				public final void run()
				{
					// This runs on the UI thread through the RecyclerView's message queue, 350 ms
					// after the load finishes.
					bottomSwipeRefreshLayout.setRefreshing(false);
					recyclerView.smoothScrollBy(0, DensityUtils.dpToPx(Youtube_1585032382_226ab7e12e.this, 64f));
				}
			}, 350);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Youtube_1585032382_226ab7e12e_activity_title);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Both refresh layouts are optional and null-checked, so a layout without either one still
		// works.
		if(swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh()
				{
					refresh();
				}
			});
		}
		
		bottomSwipeRefreshLayout = findViewById(R.id.bottom_swipe_container);
		if(bottomSwipeRefreshLayout != null)
		{
			bottomSwipeRefreshLayout.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.OnBottomRefreshListener() {
				@Override
				public final void onBottomRefresh()
				{
					loadFeed(true, true);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This override and the two below it only call through to the base class.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
