/*
 * Completes a track-info lookup for Audioplayer_1585088825_a12f71b934. Dialog 3 is closed, and the
 * trackInfo fields get the item's title and description plus the result's artist, album and year.
 * Dialog 2 is then shown.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934_TrackInfoLoadedCallback implements TrackInfoCallback
{
	final Audioplayer_1585088825_a12f71b934 player;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934_TrackInfoLoadedCallback(final Audioplayer_1585088825_a12f71b934 player, final AudioItem item)
	{
		this.player = player;
  this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        // Runs before any field is assigned, so every value written below comes after it.
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of leaving them null. The
        // Shoutcast field is always blanked.
        if (trackInfo != null)
        {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        }
        else
        {
            player.trackInfoArtist = ""; //$NON-NLS-1$
            player.trackInfoAlbum = ""; //$NON-NLS-1$
            player.trackInfoYear = ""; //$NON-NLS-1$
        }
        player.trackInfoShoutcast = ""; //$NON-NLS-1$
        // Taken from the item on both branches, never from the lookup result.
        player.trackInfoDescription = item.description;
        // Runs only after every field is set, so it sees the final values.
        player.refreshTrackInfoViews();
        // The flag and prepareTrackInfoDialog both come after the view refresh and before
        // showDialog(2).
        player.showingTrackInfo = true;
        player.prepareTrackInfoDialog();
        // Dialog 3 is removed first, then dialog 2 shows the fields set above.
        player.showDialog(2);
    }
}
