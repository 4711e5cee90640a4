package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088450_2294daacdc$17 implements TrackInfoCallback {
	final Audioplayer_1585088450_2294daacdc this$0;
	final AudioItem val$a;

	Audioplayer_1585088450_2294daacdc$17(Audioplayer_1585088450_2294daacdc paramAudioplayer_1585088450_2294daacdc, AudioItem paramAudioItem)
	{
		this.this$0 = paramAudioplayer_1585088450_2294daacdc;
		this.val$a = paramAudioItem;
	}

	/**
	 * Closes dialog 3, fills the player's track-info fields from the item and the lookup result,
	 * then shows dialog 2.
	 */
	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		this.this$0.trackInfoTitle = this.val$a.title;
		// Without track info, artist, album and year become empty, so nothing from the previous
		// track remains.
		if (paramTrackInfo != null)
		{
			this.this$0.trackInfoArtist = paramTrackInfo.artist;
			this.this$0.trackInfoAlbum = paramTrackInfo.album;
			this.this$0.trackInfoYear = paramTrackInfo.year;
		}
		else
		{
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.description;
		this.this$0.refreshTrackInfoViews();
		this.this$0.showingTrackInfo = true;
		this.this$0.prepareTrackInfoDialog();
		this.this$0.showDialog(2);
	}
}
