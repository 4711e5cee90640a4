/*
 * Binds one AudioItem to a pending stream data load for Audioplayer_1585088640_64e5185f07. A later
 * metadata result is shown for that item, and unreachable or bad-page errors leave their message
 * on the player.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07_StreamMetadataCallback
implements DataCallbacks.DataCallback
{
	final Audioplayer_1585088640_64e5185f07 player;
	final AudioItem item;
	
	Audioplayer_1585088640_64e5185f07_StreamMetadataCallback(Audioplayer_1585088640_64e5185f07 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		// Passes the loaded metadata on together with the item this callback was created for.
		this.player.showTrackInfo(this.item, metadata);
	}
	
	@Override
	public final void onError(String message, int code)
	{
		// Only ERROR_BAD_PAGE and ERROR_UNREACHABLE keep the message in lastBadHtml. Other error
		// codes are ignored.
		if (code == DataCallbacks.ERROR_BAD_PAGE || code == DataCallbacks.ERROR_UNREACHABLE) {
			// A later error with either code replaces this message, so only the latest is kept.
			this.player.lastBadHtml = message;
		}
	}
}
