/*
 * Holds one audio-cache track's record as plain public fields that callers read and set directly.
 * A new item, including one from empty(), starts in state NONE, not cached, with an empty file
 * name and zero progress.
 */
package com.mivorio.dev468896.app507361;

/**
 * A track of the audio cache: its state, whether its file is there, and the file's name.
 */
public class CacheItem
{
    public enum CacheState { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    public CacheState state = CacheState.NONE;
    /** Whether the file has been downloaded. */
    public boolean cached;
    /** The file's name in the cache's folder. */
    public String fileName = "";
    /** Bytes downloaded so far. */
    public int progress;

    public static CacheItem empty()
    {
        return new CacheItem();
    }
}
