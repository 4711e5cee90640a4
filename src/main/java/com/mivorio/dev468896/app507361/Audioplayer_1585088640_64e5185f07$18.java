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
		Audioplayer_1585088640_64e5185f07.access$4900(this.outer);
		Audioplayer_1585088640_64e5185f07.access$5100(this.outer);
		// Only the item's title and description are known here. Every other field is blanked so
		// stale values from an earlier track cannot appear.
		this.outer.trackInfoTitle = this.val$item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.val$item.description;
		Audioplayer_1585088640_64e5185f07.access$4700(this.outer);
		// showingTrackInfo is set before dialog 2 opens.
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
