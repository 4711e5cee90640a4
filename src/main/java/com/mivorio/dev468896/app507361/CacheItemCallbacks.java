/*
 * Groups the callback that reports a content ID with its CacheItem state.
 */
package com.mivorio.dev468896.app507361;

public interface CacheItemCallbacks
{
	interface OnCacheItemCallback
	{
		void onCacheItem(String contentId, CacheItem.CacheState state);
	}
}
