/*
 * Exposes the players' settings as static methods; getPlayerType ignores its context and always
 * returns STREAM.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;

/**
 * The audio players' settings.
 */
public final class PodcastPreferences
{
    private PodcastPreferences() {}

    public static PlayerType getPlayerType(Context context)
    {
        return PlayerType.STREAM;
    }
}
