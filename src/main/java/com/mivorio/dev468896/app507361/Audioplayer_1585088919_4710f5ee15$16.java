package com.mivorio.dev468896.app507361;

/**
 * Passes fetched stream metadata to the owner's track info dialog.
 */
final class TrackMetadataCallback implements DataCallbacks.DataCallback {

    final Audioplayer_1585088919_4710f5ee15 owner;
    final AudioItem item;

    TrackMetadataCallback(Audioplayer_1585088919_4710f5ee15 audioplayer_1585088919_4710f5ee15, AudioItem audioitem) {
        owner = audioplayer_1585088919_4710f5ee15;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
        owner.showTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 keep the text in lastBadHtml. All other error codes are ignored.
        if (i == -3 || i == -1)
            owner.lastBadHtml = s;
    }
}
