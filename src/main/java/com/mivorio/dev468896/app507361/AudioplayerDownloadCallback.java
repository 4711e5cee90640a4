/*
 * Connects a stream data load for one AudioItem back to Audioplayer_1585088708_7409ee6cff.
 * Metadata goes to the player's showTrackInfo with that item. An unreachable or bad-page error
 * leaves its message in streamErrorMessage, which the player's differsFromLastBad then compares
 * against.
 */
package com.mivorio.dev468896.app507361;

final class AudioplayerDownloadCallback implements DataCallbacks.DataCallback {
	final Audioplayer_1585088708_7409ee6cff audioplayer;
	final AudioItem item;

	AudioplayerDownloadCallback(Audioplayer_1585088708_7409ee6cff audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		audioplayer.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String message, int code) {
		// Only ERROR_UNREACHABLE and ERROR_BAD_PAGE record the message in streamErrorMessage. Every
		// other error code is ignored here.
		if (code == DataCallbacks.ERROR_UNREACHABLE || code == DataCallbacks.ERROR_BAD_PAGE) {
			// Each such error replaces the earlier message, so only the latest is kept.
			audioplayer.streamErrorMessage = message;
		}
	}
}
