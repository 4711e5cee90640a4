/*
 * Each instance is fixed at construction to one item, so metadata that arrives later is shown for
 * the track that started the load. Unreachable or bad-page errors record their message on
 * Audioplayer_1585088450_2294daacdc.
 */
package com.mivorio.dev468896.app507361;

/**
 * Data callback tied to one AudioItem. Metadata is handed to the player together with that item.
 */
final class Audioplayer_1585088450_2294daacdc_StreamMetadataCallback implements DataCallbacks.DataCallback {
	final Audioplayer_1585088450_2294daacdc player;
	final AudioItem item;

	Audioplayer_1585088450_2294daacdc_StreamMetadataCallback(Audioplayer_1585088450_2294daacdc player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		this.player.showTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only ERROR_BAD_PAGE and ERROR_UNREACHABLE keep the message as lastBadHtml. Any other
		// error code is ignored.
		if (code == DataCallbacks.ERROR_BAD_PAGE || code == DataCallbacks.ERROR_UNREACHABLE)
			this.player.lastBadHtml = message;
	}
}
