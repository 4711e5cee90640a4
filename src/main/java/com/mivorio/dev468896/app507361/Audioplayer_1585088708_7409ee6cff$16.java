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
	public final void onMetadata(StreamMetadata m) {
		audioplayer.showTrackInfo(item, m);
	}

	@Override
	public final void onError(String s, int code) {
		// Only codes -1 and -3 record the message in streamErrorMessage. Every other error code is
		// ignored here.
		if (code == -1 || code == -3) {
			audioplayer.streamErrorMessage = s;
		}
	}
}
