package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088450_2294daacdc$18
	implements Runnable
{
	final Audioplayer_1585088450_2294daacdc this$0;
	final AudioItem val$a;

	Audioplayer_1585088450_2294daacdc$18(Audioplayer_1585088450_2294daacdc paramAudioplayer_1585088450_2294daacdc, AudioItem paramAudioItem)
	{
		this.this$0 = paramAudioplayer_1585088450_2294daacdc;
		this.val$a = paramAudioItem;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and description, clearing artist, album, year
		// and shoutcast.
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		this.this$0.prepareTrackInfoDialog();
		this.this$0.trackInfoTitle = this.val$a.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.description;
		this.this$0.refreshTrackInfoViews();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
