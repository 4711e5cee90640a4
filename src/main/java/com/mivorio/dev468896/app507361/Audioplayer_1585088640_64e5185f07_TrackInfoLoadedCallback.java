/*
 * Handles a completed track-info lookup for one AudioItem of Audioplayer_1585088640_64e5185f07.
 * The result supplies artist, album and year, the item supplies title and description, and dialog
 * 2 then opens on those fields.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07_TrackInfoLoadedCallback
implements TrackInfoCallback
{
	final Audioplayer_1585088640_64e5185f07 player;
	final AudioItem item;
	
	Audioplayer_1585088640_64e5185f07_TrackInfoLoadedCallback(Audioplayer_1585088640_64e5185f07 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		this.player.trackInfoTitle = this.item.title;
		// With no track info, artist, album and year are blanked so values from an earlier track
		// do not show.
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
		// The Shoutcast field is always cleared, because this item's info comes from track info,
		// not the stream.
		this.player.trackInfoShoutcast = "";
		// Taken from the item on both branches, never from the lookup result.
		this.player.trackInfoDescription = this.item.description;
		// The refresh, flag and prepareTrackInfoDialog all come after the last field is set and
		// before showDialog(2), so the dialog never opens on partly filled fields.
		this.player.refreshTrackInfoViews();
		this.player.showingTrackInfo = true;
		this.player.prepareTrackInfoDialog();
		this.player.showDialog(2);
	}
}
