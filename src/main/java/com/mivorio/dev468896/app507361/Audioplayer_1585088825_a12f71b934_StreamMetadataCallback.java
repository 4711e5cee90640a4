/*
 * Serves one stream data load for Audioplayer_1585088825_a12f71b934, the player that
 * Audioplayer_1585088708_7409ee6cff and Audioplayer_1585088919_4710f5ee15 extend. Its item is
 * fixed at construction, so a result arriving later still goes to the track that asked for it.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934_StreamMetadataCallback implements DataCallbacks.DataCallback
{
	final Audioplayer_1585088825_a12f71b934 player;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934_StreamMetadataCallback(final Audioplayer_1585088825_a12f71b934 player, final AudioItem item)
	{
		this.player = player;
  this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
	    // On success, the result goes on to showTrackInfo for the same item.
	    player.showTrackInfo(item, metadata);
	}

    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_BAD_PAGE and ERROR_UNREACHABLE keep the message in lastBadHtml. Other errors
        // are dropped with no change to the UI.
        if (code == DataCallbacks.ERROR_BAD_PAGE || code == DataCallbacks.ERROR_UNREACHABLE)
        {
            // Each such error overwrites the previous message, so only the most recent one is
            // kept.
            player.lastBadHtml = message;
        }
    }
}
