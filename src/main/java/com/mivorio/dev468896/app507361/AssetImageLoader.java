/*
 * Loads images from the app's assets on background threads, shrinks them through BitmapUtils and
 * hands each result to a listener as a BitmapDrawable through a Handler. load appends a request to
 * a shared list and starts a thread that runs the single QueueWorker. Every worker drains the list
 * while holding the worker's lock, so requests are handled one at a time in the order queued.
 * Decoded bitmaps go into a soft-reference cache keyed by asset path, so a repeated path skips the
 * decode while its bitmap stays in memory.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetImageLoader
{
	private static final String logTag = "com.mivorio.dev468896.app507361.ab";

	public interface ImageLoadListener
	{
		void onImageLoaded(BitmapDrawable drawable);
	}

	final QueueWorker queueWorker = new QueueWorker();

	/**
	 * Created with no looper argument, so it posts to the thread that built the loader, and every
	 * listener call runs there.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Weak, so a queued load does not keep the Context alive; once it is cleared, uncached
	 * requests are dropped with no callback.
	 */
	private WeakReference<Context> contextRef = null;

	final BitmapCache cache;
	/**
	 * Shared with worker threads; every add and remove happens under the QueueWorker's lock.
	 */
	final ArrayList<LoadRequest> pendingRequests;

	private AssetImageLoader(BitmapCache bitmapCache, Context context)
	{
		cache = bitmapCache;
		pendingRequests = new ArrayList<>();
		contextRef = new WeakReference<>(context);
	}

	public static AssetImageLoader create(Context context)
	{
		return new AssetImageLoader(new SoftBitmapCache(), context);
	}

	protected interface BitmapCache
	{
		Bitmap get(String key);
		void put(String key, Bitmap bitmap);
		boolean contains(String key);
	}

	protected static final class SoftBitmapCache implements BitmapCache
	{
		/**
		 * Soft references let bitmaps be reclaimed under memory pressure. The key stays in the
		 * map, so contains can be true while get returns null. The worker thread writes the map
		 * while the main thread reads it, so each access holds the cache's lock.
		 */
		private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<>();

		@Override
		public final synchronized Bitmap get(String key)
		{
			return bitmaps.get(key).get();
		}

		@Override
		public final synchronized void put(String key, Bitmap bitmap)
		{
			bitmaps.put(key, new SoftReference<>(bitmap));
		}

		@Override
		public final synchronized boolean contains(String key)
		{
			return bitmaps.containsKey(key);
		}
	}

	/**
	 * The thread of the last load. Each load starts one; a thread that finds the queue already
	 * drained by another ends at once.
	 */
	Thread workerThread = new Thread(queueWorker);

	/**
	 * Queues the decode of an asset; the listener gets its drawable on the loader's thread.
	 */
	public void load(String assetPath, ImageLoadListener listener)
	{
		synchronized (queueWorker)
		{
			pendingRequests.add(new LoadRequest(assetPath, listener));
		}
		workerThread = new Thread(queueWorker);
		workerThread.start();
	}

	final class LoadRequest
	{
		final String url;
		final ImageLoadListener listener;

		public LoadRequest(String itemUrlPath, ImageLoadListener onImageLoadedListener)
		{
			url = itemUrlPath;
			listener = onImageLoadedListener;
		}
	}

	final class QueueWorker implements Runnable
	{
		public final void run()
		{
			// Holding the lock for the whole drain keeps two workers from taking requests at once.
			synchronized (this)
			{
				while (pendingRequests.size() > 0)
				{
					final LoadRequest request = pendingRequests.remove(0);
					if (request == null)
					{
						break;
					}
					// Both checks are needed because a soft reference can be cleared while its key
					// stays; a cleared entry falls through to a fresh decode.
					if (cache.contains(request.url) && cache.get(request.url) != null)
					{
						mainHandler.post(new Runnable() {
							@Override
							public final void run()
							{
								if(request.listener != null)
								{
									// Read again on the handler thread, because the bitmap can be
									// reclaimed between the check and this post; if it is gone,
									// the listener is skipped.
									final Bitmap bitmap = cache.get(request.url);
									if(bitmap != null)
									{
										// With the context gone, the drawable is built without
										// Resources.
										Context context = contextRef.get();
										request.listener.onImageLoaded(new BitmapDrawable(context != null ? context.getResources() : null, bitmap));
									}
								}
							}
						});
						continue;
					}
					Context context = null;
					if (contextRef != null)
					{
						context = contextRef.get();
					}
					if (context != null)
					{
						try
						{
							InputStream isIcon = context.getResources().getAssets().open(request.url);
							try
							{
								// The size limit is set once, from the preferred image size, and
								// only when that size is positive.
								if (!BitmapUtils.hasMaxSize())
								{
									int size = DisplayUtils.getPreferredImageSize();
									if (size > 0)
									{
										BitmapUtils.maxWidth = size;
										BitmapUtils.maxHeight = size;
									}
								}
								final Bitmap bitmap = BitmapUtils.decodeSampled(isIcon, BitmapUtils.getMaxWidth(), BitmapUtils.getMaxHeight());
								if (bitmap != null)
								{
									// Cached before posting, so a later request for the same path
									// is served from memory.
									cache.put(request.url, bitmap);
									final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
									mainHandler.post(new Runnable() {
										@Override
										public final void run()
										{
											if(request.listener != null)
											{
												request.listener.onImageLoaded(drawable);
											}
										}
									});
								}
							}
							finally
							{
								// Closed on every path, including a failed or null decode, which
								// also gets no callback.
								isIcon.close();
							}
						}
						catch (IOException e)
						{
							// Unreadable asset: skip this request
						}
					}
				}
			}
		}
	}
}
