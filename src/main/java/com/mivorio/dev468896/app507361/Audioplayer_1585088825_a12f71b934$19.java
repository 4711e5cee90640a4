package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class Audioplayer_1585088825_a12f71b934$19
	implements Runnable
{
	final Audioplayer_1585088825_a12f71b934 outer;
	
	Audioplayer_1585088825_a12f71b934$19(final Audioplayer_1585088825_a12f71b934 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
        // Dialog 3 is closed, and the failure is shown as a toast instead of dialog 2.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
