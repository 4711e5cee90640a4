/*
 * Gives Audioplayer_1585088450_2294daacdc a track-info dialog for an item without a lookup result,
 * built only from what the AudioItem itself carries.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088450_2294daacdc_TrackInfoFallbackRunnable
	implements Runnable
{
	final Audioplayer_1585088450_2294daacdc player;
	final AudioItem item;

	Audioplayer_1585088450_2294daacdc_TrackInfoFallbackRunnable(Audioplayer_1585088450_2294daacdc player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and description, clearing artist, album, year
		// and shoutcast.
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		// prepareTrackInfoDialog runs here before the fields are filled, while the loaded callback
		// calls it after them; refreshTrackInfoViews follows the assignments.
		this.player.prepareTrackInfoDialog();
		this.player.trackInfoTitle = this.item.title;
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.refreshTrackInfoViews();
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
