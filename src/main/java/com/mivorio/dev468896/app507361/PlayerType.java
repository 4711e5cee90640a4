/*
 * Single-value enum: STREAM is the only playing mode, and PodcastPreferences always returns it.
 */
package com.mivorio.dev468896.app507361;

/**
 * How the audio players play their tracks: streamed by the AudioService.
 */
public enum PlayerType
{
    STREAM
}
