/*
 * Reads tag metadata from an asset file on an AsyncTask background thread and passes the resulting
 * TrackInfo to a callback when the task completes. Only the first descriptor is used, and any
 * failure yields TrackInfo.empty() instead of an exception.
 */
package com.mivorio.dev468896.app507361;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackInfo>
	implements BaseInfoTask {
	private TrackInfoCallback callback = null;

	public MetadataTask(TrackInfoCallback action) {
		callback = action;
	}

	@Override
	protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
		return extractMetadata(params);
	}

	private static TrackInfo extractMetadata(AssetFileDescriptor... params)
	{
		if(params[0] != null)
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				AssetFileDescriptor afd = params[0];
				// The offset and length are passed because an asset descriptor can point into a
				// larger file, such as the packaged APK.
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// Files without an artist tag fall back to the album artist; both may still be
				// null.
				if (artist == null)
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);

				TrackInfo meta = new TrackInfo.Builder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
				return meta;
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Released on success and failure alike, since the retriever holds native
					// resources.
					retriever.release();
				}
				catch (java.io.IOException e)
				{
					// Nothing is left to free.
				}
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected final void onCancelled()
	{
		// Clearing the callback means a cancelled task never reports, even if onPostExecute were
		// reached.
		callback = null;
	}

	@Override
	protected final void onPostExecute(TrackInfo result) {
		if (!isCancelled()) {
			if (callback != null)
			{
				callback.onTrackInfo(result);
			}
		}
	}
}
