/*
 * Reports a failed track-info lookup on Audioplayer_1585088640_64e5185f07 with a long toast; no
 * track-info field changes, and dialog 2 is not opened.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088640_64e5185f07_TrackInfoErrorRunnable
implements Runnable
{
	final Audioplayer_1585088640_64e5185f07 player;

	Audioplayer_1585088640_64e5185f07_TrackInfoErrorRunnable(Audioplayer_1585088640_64e5185f07 player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		// Dismisses dialog 3 first.
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
