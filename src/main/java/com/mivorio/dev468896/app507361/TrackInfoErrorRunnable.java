/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev468896.app507361;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  TrackInfoErrorRunnable(Audioplayer_1585088761_e6e8d5ff9a activity) {
    this.activity = activity;
  }

  final Audioplayer_1585088761_e6e8d5ff9a activity;

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, 
      R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG).show();
  } 
}
