package com.mivorio.dev468896.app507361;

/**
 * Forwards download results to the activity with the item fixed at construction.
 */
final class TrackInfoDownloadCallback implements DataCallbacks.DataCallback {
  TrackInfoDownloadCallback(Audioplayer_1585088761_e6e8d5ff9a activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  final Audioplayer_1585088761_e6e8d5ff9a activity;
  final AudioItem item;

  @Override
  public final void onMetadata(StreamMetadata result_value) {
    // The item captured here is passed on, not any item the activity holds now.
    activity.showTrackInfo(item, result_value);
  }

  @Override
  public final void onError(String lastBadHtml_value, int status_value) {
    // Only these status codes keep the received text
    if (status_value == -3 ||
        status_value == -1) {
      activity.lastBadHtml = lastBadHtml_value;
    }
  }
}
