/*
 * Reports a failed track-info lookup on Audioplayer_1585088450_2294daacdc as a long toast; no
 * track-info field changes, and dialog 2 is not shown.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088450_2294daacdc_TrackInfoErrorRunnable
	implements Runnable
{
	final Audioplayer_1585088450_2294daacdc player;

	Audioplayer_1585088450_2294daacdc_TrackInfoErrorRunnable(Audioplayer_1585088450_2294daacdc player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		// Closes dialog 3 first.
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
