/*
 * Specialises Audioplayer_1585088825_a12f71b934 for a second playlist by overriding only its
 * identity, layout, playlist-manager and track-info factory hooks. Every manager hook forwards to
 * the matching static method of Audioplayer_1585088919_4710f5ee15_PlaylistManager. Unlike
 * Audioplayer_1585088708_7409ee6cff, it keeps the base's differsFromLastBad, applyTrackInfo and
 * onPrepareDialog, so dialog 2 keeps the base's fields and headings. Its factories hand out
 * TrackMetadataCallback, ShowTrackInfoCallback, ResetTrackInfoRunnable and
 * UnableToGetTrackInfoRunnable.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Audio player of its own playlist (R.array.Audioplayer_1585088919_4710f5ee15_track_*), with its playlist manager and
 * track-info helpers; the player's screen and playback are those of Audioplayer_1585088825_a12f71b934.
 */
public class Audioplayer_1585088919_4710f5ee15 extends Audioplayer_1585088825_a12f71b934
{
    @Override
    String playerId()
    {
        return "Audioplayer_1585088919_4710f5ee15";
    }

    @Override
    String playlistPath()
    {
        // The path begins with the playerId string, so it starts with this player's own name.
        return "Audioplayer_1585088919_4710f5ee15/playlist_27";
    }

    @Override
    int titleResId()
    {
        return R.string.Audioplayer_1585088919_4710f5ee15_activity_title;
    }

    @Override
    int rowLayout()
    {
        return R.layout.audio_list_row_audioplayer_1585088919_4710f5ee15;
    }

    @Override
    Class<?> managerClass()
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.class;
    }

    @Override
    void managerSetLoadedPlaylist(Playlist playlist)
    {
        // Each manager hook calls a static method of the class that managerClass returns, so the
        // base reaches this player's playlist handling only through these overrides.
        Audioplayer_1585088919_4710f5ee15_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    Playlist managerGetLoadedPlaylist()
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    boolean managerIsLoadingOrExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.isLoadingOrExpanding(context);
    }

    @Override
    boolean managerIsExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.isExpanding(context);
    }

    @Override
    boolean managerIsSavingOrExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.isSavingOrExpanding(context);
    }

    @Override
    PlaylistStatus managerGetStatus(ContextWrapper context)
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.getStatus(context);
    }

    @Override
    String managerGetPrefix()
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.getPrefix();
    }

    @Override
    Intent managerCreateLoadIntent(Context context, String fileName)
    {
        return Audioplayer_1585088919_4710f5ee15_PlaylistManager.createLoadIntent(context, fileName);
    }

    @Override
    DataCallbacks.DataCallback streamCallback(AudioItem item)
    {
        // Each factory call builds a fresh object bound to this player and, where one is given, to
        // the item.
        return new TrackMetadataCallback(this, item);
    }

    @Override
    TrackInfoCallback trackInfoCallback(AudioItem item)
    {
        return new ShowTrackInfoCallback(this, item);
    }

    @Override
    Runnable trackInfoFallback(AudioItem item)
    {
        return new ResetTrackInfoRunnable(this, item);
    }

    @Override
    Runnable trackInfoFailure()
    {
        return new UnableToGetTrackInfoRunnable(this);
    }
}
