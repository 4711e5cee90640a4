/*
 * Runnable that shows dialog 2 filled only from the audio item's own title and description, after
 * removing dialog 3 and resetting and preparing the activity's track-info state.
 */
package com.mivorio.dev468896.app507361;

final class TrackInfoFallbackRunnable implements Runnable {
  TrackInfoFallbackRunnable(Audioplayer_1585088761_e6e8d5ff9a activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  final Audioplayer_1585088761_e6e8d5ff9a activity;
  final AudioItem item;

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.prepareTrackInfoDialog();
    activity.trackInfoTitle = item.title;
    // Artist, album, year and shoutcast are blanked because the item supplies no values for them.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.refreshTrackInfoViews();
    // The flag is set before showDialog, so it is already true when dialog 2 is shown.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
