/*
 * Ends a failed track-info lookup for Audioplayer_1585088825_a12f71b934; the toast uses the player
 * as its context and LENGTH_LONG, and no track-info field is changed.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088825_a12f71b934_TrackInfoErrorRunnable
	implements Runnable
{
	final Audioplayer_1585088825_a12f71b934 player;
	
	Audioplayer_1585088825_a12f71b934_TrackInfoErrorRunnable(final Audioplayer_1585088825_a12f71b934 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
        // Dialog 3 is closed, and the failure is shown as a toast instead of dialog 2.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
