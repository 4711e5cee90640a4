/*
 * Fills the activity's track-info fields from a TrackInfo result for one audio item and then shows
 * dialog 2. Dialog 3 is removed first and the old track info is cleared, and the title and
 * description always come from the item.
 */
package com.mivorio.dev468896.app507361;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
  TrackInfoLoadedCallback(Audioplayer_1585088761_e6e8d5ff9a activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  final Audioplayer_1585088761_e6e8d5ff9a activity;
  final AudioItem item;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.trackInfoTitle = item.title;
    // A null result still shows the dialog, with artist, album and year blank.
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.refreshTrackInfoViews();
    activity.showingTrackInfo = true;
    // Unlike the fallback runnable, this prepares the dialog after the views are refreshed and the
    // flag is set, just before showDialog.
    activity.prepareTrackInfoDialog();
    activity.showDialog(2);
  }
}
