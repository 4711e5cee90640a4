/*
 * Called by StreamTrackInfoTask from onPostExecute; on failure it receives an empty TrackInfo
 * rather than null.
 */
package com.mivorio.dev468896.app507361;

/**
 * Told the tags of a track when a lookup ends.
 */
public interface TrackInfoCallback
{
    void onTrackInfo(TrackInfo trackInfo);
}
