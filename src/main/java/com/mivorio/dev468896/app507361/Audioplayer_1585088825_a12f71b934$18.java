package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934$18 implements Runnable
{
	final Audioplayer_1585088825_a12f71b934 outer;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934$18(final Audioplayer_1585088825_a12f71b934 outer, final AudioItem item)
	{
		this.outer = outer;
  this.item = item;
	}

	@Override
	public final void run()
    {
        // Shows only the item's own title and description. Every other track field is blanked
        // before dialog 3 is replaced by dialog 2.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.prepareTrackInfoDialog();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = ""; //$NON-NLS-1$
        outer.trackInfoAlbum = ""; //$NON-NLS-1$
        outer.trackInfoYear = ""; //$NON-NLS-1$
        outer.trackInfoShoutcast = ""; //$NON-NLS-1$
        outer.trackInfoDescription = item.description;
        outer.refreshTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
