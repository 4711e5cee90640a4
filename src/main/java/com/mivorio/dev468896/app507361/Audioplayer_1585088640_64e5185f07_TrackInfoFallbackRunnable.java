/*
 * Covers an item of Audioplayer_1585088640_64e5185f07 whose track info cannot be looked up. It
 * closes dialog 3 and shows dialog 2 from the item's own data.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07_TrackInfoFallbackRunnable
implements Runnable
{
	final Audioplayer_1585088640_64e5185f07 player;
	final AudioItem item;
	
	Audioplayer_1585088640_64e5185f07_TrackInfoFallbackRunnable(Audioplayer_1585088640_64e5185f07 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		// Here prepareTrackInfoDialog runs before the fields are filled, while the loaded callback
		// calls it after them; refreshTrackInfoViews runs once they are set.
		this.player.prepareTrackInfoDialog();
		// Only the item's title and description are known here. Every other field is blanked so
		// stale values from an earlier track cannot appear.
		this.player.trackInfoTitle = this.item.title;
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.refreshTrackInfoViews();
		// showingTrackInfo is set before dialog 2 opens.
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
