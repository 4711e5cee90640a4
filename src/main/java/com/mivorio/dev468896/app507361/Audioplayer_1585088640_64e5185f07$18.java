package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07$18
implements Runnable
{
	final Audioplayer_1585088640_64e5185f07 outer;
	final AudioItem val$item;
	
	Audioplayer_1585088640_64e5185f07$18(Audioplayer_1585088640_64e5185f07 paramShoutcastBrowser, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastBrowser;
		this.val$item = paramAudioItem;
	}
	
	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		this.outer.prepareTrackInfoDialog();
		// Only the item's title and description are known here. Every other field is blanked so
		// stale values from an earlier track cannot appear.
		this.outer.trackInfoTitle = this.val$item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.val$item.description;
		this.outer.refreshTrackInfoViews();
		// showingTrackInfo is set before dialog 2 opens.
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
