/*
 * Uses the owner both to host the managed dialog and as the toast's context, so it has to run on
 * the owner's main thread.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class UnableToGetTrackInfoRunnable implements Runnable {

    final Audioplayer_1585088919_4710f5ee15 owner;

    UnableToGetTrackInfoRunnable(Audioplayer_1585088919_4710f5ee15 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Shown after the dialog is removed, so the message isn't covered by the progress dialog.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
