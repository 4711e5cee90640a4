package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934$17 implements TrackInfoCallback
{
	final Audioplayer_1585088825_a12f71b934 outer;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934$17(final Audioplayer_1585088825_a12f71b934 outer, final AudioItem item)
	{
		this.outer = outer;
  this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of leaving them null. The
        // Shoutcast field is always blanked.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        }
        else
        {
            outer.trackInfoArtist = ""; //$NON-NLS-1$
            outer.trackInfoAlbum = ""; //$NON-NLS-1$
            outer.trackInfoYear = ""; //$NON-NLS-1$
        }
        outer.trackInfoShoutcast = ""; //$NON-NLS-1$
        outer.trackInfoDescription = item.description;
        // Runs only after every field is set, so it sees the final values.
        outer.refreshTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        // Dialog 3 is removed first, then dialog 2 shows the fields set above.
        outer.showDialog(2);
    }
}
