package com.mivorio.dev468896.app507361;

final class Audioplayer_1585088825_a12f71b934$16 implements DataCallbacks.DataCallback
{
	final Audioplayer_1585088825_a12f71b934 outer;
 final AudioItem item;

	Audioplayer_1585088825_a12f71b934$16(final Audioplayer_1585088825_a12f71b934 outer, final AudioItem item)
	{
		this.outer = outer;
  this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata result)
	{
	    // On success, the result goes on to showTrackInfo for the same item.
	    outer.showTrackInfo(item, result);
	}

    @Override
    public final void onError(String errorMsg, int errorCode)
    {
        // Only codes -3 and -1 keep the message in lastBadHtml. Other errors are dropped with no
        // change to the UI.
        if (errorCode==-3 || errorCode==-1)
        {
            outer.lastBadHtml = errorMsg;
        }
    }
}
