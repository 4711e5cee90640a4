package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088450_2294daacdc$19
	implements Runnable
{
	final Audioplayer_1585088450_2294daacdc this$0;

	Audioplayer_1585088450_2294daacdc$19(Audioplayer_1585088450_2294daacdc paramAudioplayer_1585088450_2294daacdc)
	{
		this.this$0 = paramAudioplayer_1585088450_2294daacdc;
	}

	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		// Closes dialog 3 first. Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
