package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088640_64e5185f07$19
implements Runnable
{
	final Audioplayer_1585088640_64e5185f07 outer;

	Audioplayer_1585088640_64e5185f07$19(Audioplayer_1585088640_64e5185f07 paramShoutcastBrowser)
	{
		this.outer = paramShoutcastBrowser;
	}
	
	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		// Dismisses dialog 3 first. A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
