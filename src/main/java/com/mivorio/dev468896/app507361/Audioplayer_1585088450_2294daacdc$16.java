package com.mivorio.dev468896.app507361;

/**
 * Data callback tied to one AudioItem. Metadata is handed to the player together with that item.
 */
final class Audioplayer_1585088450_2294daacdc$16 implements DataCallbacks.DataCallback {
	final Audioplayer_1585088450_2294daacdc this$0;
	final AudioItem val$a;

	Audioplayer_1585088450_2294daacdc$16(Audioplayer_1585088450_2294daacdc paramAudioplayer_1585088450_2294daacdc, AudioItem paramAudioItem)
	{
		this.this$0 = paramAudioplayer_1585088450_2294daacdc;
		this.val$a = paramAudioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata paramStreamMetadata)
	{
		this.this$0.showTrackInfo(this.val$a, paramStreamMetadata);
	}

	@Override
	public final void onError(String paramString, int paramInt)
	{
		// Only codes -3 and -1 keep the message as lastBadHtml. Any other error code is ignored.
		if ((paramInt == -3) || (paramInt == -1))
			this.this$0.lastBadHtml = paramString;
	}
}
