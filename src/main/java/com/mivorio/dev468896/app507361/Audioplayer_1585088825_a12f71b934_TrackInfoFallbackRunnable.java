/*
 * Fallback for Audioplayer_1585088825_a12f71b934 when an item has no looked-up track info: dialog
 * 2 is built only from what the AudioItem carries.
 */
package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934_TrackInfoFallbackRunnable implements Runnable
{
	final Audioplayer_1585088825_a12f71b934 player;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934_TrackInfoFallbackRunnable(final Audioplayer_1585088825_a12f71b934 player, final AudioItem item)
	{
		this.player = player;
  this.item = item;
	}

	@Override
	public final void run()
    {
        // Shows only the item's own title and description. Every other track field is blanked
        // before dialog 3 is replaced by dialog 2.
        player.removeDialog(3);
        player.clearTrackInfo();
        // prepareTrackInfoDialog runs before the fields are set here but after them in the loaded
        // callback; refreshTrackInfoViews follows the assignments.
        player.prepareTrackInfoDialog();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = ""; //$NON-NLS-1$
        player.trackInfoAlbum = ""; //$NON-NLS-1$
        player.trackInfoYear = ""; //$NON-NLS-1$
        player.trackInfoShoutcast = ""; //$NON-NLS-1$
        player.trackInfoDescription = item.description;
        player.refreshTrackInfoViews();
        // Raised before showDialog(2), so the flag is already true when the dialog opens.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
