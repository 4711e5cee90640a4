/*
 * Connects a StreamMetadataTask to the owner activity. Every reading, real or empty, goes to
 * showTrackInfo for item. The two fetch errors store the message argument on the owner.
 */
package com.mivorio.dev468896.app507361;

/**
 * Passes fetched stream metadata to the owner's track info dialog.
 */
final class TrackMetadataCallback implements DataCallbacks.DataCallback {

    final Audioplayer_1585088919_4710f5ee15 owner;
    final AudioItem item;

    TrackMetadataCallback(Audioplayer_1585088919_4710f5ee15 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        owner.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        // Only ERROR_BAD_PAGE and ERROR_UNREACHABLE keep the text in lastBadHtml. All other error
        // codes are ignored.
        if (code == DataCallbacks.ERROR_BAD_PAGE || code == DataCallbacks.ERROR_UNREACHABLE)
            owner.lastBadHtml = message;
    }
}
