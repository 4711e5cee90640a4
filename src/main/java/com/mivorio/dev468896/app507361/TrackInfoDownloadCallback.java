/*
 * Receives the data result for one audio item. Metadata is passed to the activity's showTrackInfo.
 * On a bad-page or unreachable error the message is kept in the activity's lastBadHtml field, and
 * other error codes are ignored.
 */
package com.mivorio.dev468896.app507361;

final class TrackInfoDownloadCallback implements DataCallbacks.DataCallback {
  TrackInfoDownloadCallback(Audioplayer_1585088761_e6e8d5ff9a activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  final Audioplayer_1585088761_e6e8d5ff9a activity;
  final AudioItem item;

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    activity.showTrackInfo(item, metadata);
  }

  @Override
  public final void onError(String message, int code) {
    // Only these codes keep the message
    if (code == DataCallbacks.ERROR_BAD_PAGE ||
        code == DataCallbacks.ERROR_UNREACHABLE) {
      activity.lastBadHtml = message;
    }
  }
}
