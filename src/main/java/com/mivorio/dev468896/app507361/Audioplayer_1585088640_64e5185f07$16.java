package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088640_64e5185f07$16
implements DataCallbacks.DataCallback
{
	final Audioplayer_1585088640_64e5185f07 outer;
	final AudioItem val$item;
	
	Audioplayer_1585088640_64e5185f07$16(Audioplayer_1585088640_64e5185f07 paramShoutcastBrowser, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastBrowser;
		this.val$item = paramAudioItem;
	}
	
	@Override
	public final void onMetadata(StreamMetadata paramStreamMetadata)
	{
		// Passes the loaded metadata on together with the item this callback was created for.
		this.outer.showTrackInfo(this.val$item, paramStreamMetadata);
	}
	
	@Override
	public final void onError(String paramString, int paramInt)
	{
		// Only codes -3 and -1 keep the message in lastBadHtml. Other error codes are ignored.
		if ((paramInt == -3) || (paramInt == -1)) {
			this.outer.lastBadHtml = paramString;
		}
	}
}
