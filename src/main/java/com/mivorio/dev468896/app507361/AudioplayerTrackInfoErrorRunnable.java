/*
 * Ends a failed track-info lookup for Audioplayer_1585088708_7409ee6cff with a long toast that
 * uses the player as its context; none of the info fields and no dialog 2 are touched.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1585088708_7409ee6cff audioplayer;

    AudioplayerTrackInfoErrorRunnable(Audioplayer_1585088708_7409ee6cff audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Dismisses dialog 3 and shows a toast.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
