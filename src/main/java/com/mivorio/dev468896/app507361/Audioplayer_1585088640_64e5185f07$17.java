package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07$17
implements TrackInfoCallback
{
	final Audioplayer_1585088640_64e5185f07 outer;
	final AudioItem val$item;
	
	Audioplayer_1585088640_64e5185f07$17(Audioplayer_1585088640_64e5185f07 paramShoutcastBrowser, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastBrowser;
		this.val$item = paramAudioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		this.outer.trackInfoTitle = this.val$item.title;
		// With no track info, artist, album and year are blanked so values from an earlier track
		// do not show.
		if (paramTrackInfo != null)
		{
			this.outer.trackInfoArtist = paramTrackInfo.artist;
			this.outer.trackInfoAlbum = paramTrackInfo.album;
			this.outer.trackInfoYear = paramTrackInfo.year;
		}
		else
		{
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		// The Shoutcast field is always cleared, because this item's info comes from track info,
		// not the stream.
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.val$item.description;
		this.outer.refreshTrackInfoViews();
		this.outer.showingTrackInfo = true;
		this.outer.prepareTrackInfoDialog();
		this.outer.showDialog(2);
	}
}
