/*
 * Handles a completed track-info lookup for one AudioItem of Audioplayer_1585088450_2294daacdc.
 * Artist, album and year come from the result, and title and description come from the item.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088450_2294daacdc_TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1585088450_2294daacdc player;
	final AudioItem item;

	Audioplayer_1585088450_2294daacdc_TrackInfoLoadedCallback(Audioplayer_1585088450_2294daacdc player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	/**
	 * Closes dialog 3, fills the player's track-info fields from the item and the lookup result,
	 * then shows dialog 2.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		this.player.trackInfoTitle = this.item.title;
		// Without track info, artist, album and year become empty, so nothing from the previous
		// track remains.
		if (info != null)
		{
			this.player.trackInfoArtist = info.artist;
			this.player.trackInfoAlbum = info.album;
			this.player.trackInfoYear = info.year;
		}
		else
		{
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		// Shoutcast is blanked whether or not info is null.
		this.player.trackInfoShoutcast = "";
		// Description comes from the item on both paths, never from the lookup result.
		this.player.trackInfoDescription = this.item.description;
		this.player.refreshTrackInfoViews();
		// The flag, the view refresh and prepareTrackInfoDialog all run after the last field is
		// set and before showDialog(2).
		this.player.showingTrackInfo = true;
		this.player.prepareTrackInfoDialog();
		this.player.showDialog(2);
	}
}
