/*
 * Opens the track's web address with MediaMetadataRetriever on the worker thread and builds a
 * TrackInfo from six of its tags. The result goes to the callback on the main thread. Any runtime
 * failure yields an empty TrackInfo rather than null, so the callback always receives an object.
 */
package com.mivorio.dev468896.app507361;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track on the web off the main thread.
 */
public final class StreamTrackInfoTask extends AsyncTask<String, Void, TrackInfo> implements BaseInfoTask
{
    private final TrackInfoCallback callback;

    public StreamTrackInfoTask(TrackInfoCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The overload with a header map takes a network address; the map is empty, so no
            // extra headers are sent.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            // extractMetadata returns null for a tag the track lacks, so that field stays null in
            // the result.
            return new TrackInfo.Builder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        }
        catch (RuntimeException e)
        {
            // Reached when setDataSource or extraction throws, for example on an unreachable or
            // unsupported source; every field is then null.
            return TrackInfo.empty();
        }
        finally
        {
            try
            {
                // Runs on both paths, so the retriever's native resources are freed after every
                // lookup.
                retriever.release();
            }
            catch (IOException e)
            {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo)
    {
        callback.onTrackInfo(trackInfo);
    }
}
