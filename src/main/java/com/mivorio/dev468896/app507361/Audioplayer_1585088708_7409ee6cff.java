/*
 * Specialises the shared player Audioplayer_1585088825_a12f71b934 for one playlist. Its overrides
 * give the player's name, playlist path, title and row layout, and they route every
 * playlist-manager query to static methods of Audioplayer_1585088708_7409ee6cff_PlaylistManager.
 * Its track-info helpers write the info fields and set infoDialogRequested before calling
 * showDialog(2). onPrepareDialog then copies those six fields into the base's trackInfo fields and
 * relabels three headings. Stream load errors land in streamErrorMessage through
 * AudioplayerDownloadCallback, and differsFromLastBad uses that field as a second filter after the
 * base check.
 */
package com.mivorio.dev468896.app507361;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

/**
 * Audio player of its own playlist (R.array.Audioplayer_1585088708_7409ee6cff_track_*), with its playlist manager and
 * track-info helpers; the player's screen and playback are those of Audioplayer_1585088825_a12f71b934. Its track info
 * shows genre, comment and location.
 */
public class Audioplayer_1585088708_7409ee6cff extends Audioplayer_1585088825_a12f71b934
{
    /** The track info that the helpers fill, shown when they request the dialog. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoLocation;
    /**
     * Set by the helpers just before showDialog(2) and cleared by onPrepareDialog, so each request
     * is copied once; a dialog 2 opened any other way keeps the base's own values.
     */
    boolean infoDialogRequested;
    /** The address of the stream whose status page last failed; it is not asked again. */
    volatile String streamErrorMessage;

    @Override
    String playerId()
    {
        // playlistPath below begins with this same string.
        return "Audioplayer_1585088708_7409ee6cff";
    }

    @Override
    String playlistPath()
    {
        return "Audioplayer_1585088708_7409ee6cff/playlist_24";
    }

    @Override
    int titleResId()
    {
        return R.string.Audioplayer_1585088708_7409ee6cff_activity_title;
    }

    @Override
    int rowLayout()
    {
        return R.layout.audio_list_row_audioplayer_1585088708_7409ee6cff;
    }

    @Override
    Class<?> managerClass()
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.class;
    }

    @Override
    void managerSetLoadedPlaylist(Playlist playlist)
    {
        // Each manager hook forwards to a static method of the class named in managerClass, so the
        // base reaches this player's playlist handling only through these overrides.
        Audioplayer_1585088708_7409ee6cff_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    Playlist managerGetLoadedPlaylist()
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    boolean managerIsLoadingOrExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.isLoadingOrExpanding(context);
    }

    @Override
    boolean managerIsExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.isExpanding(context);
    }

    @Override
    boolean managerIsSavingOrExpanding(ContextWrapper context)
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.isSavingOrExpanding(context);
    }

    @Override
    PlaylistStatus managerGetStatus(ContextWrapper context)
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.getStatus(context);
    }

    @Override
    String managerGetPrefix()
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.getPrefix();
    }

    @Override
    Intent managerCreateLoadIntent(Context context, String fileName)
    {
        return Audioplayer_1585088708_7409ee6cff_PlaylistManager.createLoadIntent(context, fileName);
    }

    @Override
    DataCallbacks.DataCallback streamCallback(AudioItem item)
    {
        // A new callback is made for each item, so a metadata result is shown for the item that
        // started that load.
        return new AudioplayerDownloadCallback(this, item);
    }

    @Override
    TrackInfoCallback trackInfoCallback(AudioItem item)
    {
        // The helpers write the info fields, not the trackInfo ones; onPrepareDialog maps them
        // across when dialog 2 is prepared.
        return new AudioplayerTrackInfoLoadedCallback(this, item);
    }

    @Override
    Runnable trackInfoFallback(AudioItem item)
    {
        return new AudioplayerTrackInfoFallbackRunnable(this, item);
    }

    @Override
    Runnable trackInfoFailure()
    {
        return new AudioplayerTrackInfoErrorRunnable(this);
    }

    @Override
    boolean differsFromLastBad(String source)
    {
        // Both checks must pass, so a source equal to streamErrorMessage is rejected even when the
        // base accepts it. While streamErrorMessage is null, equals returns false and only the
        // base check decides. source.equals needs a non-null source once the base check has
        // passed.
        return super.differsFromLastBad(source) && !source.equals(this.streamErrorMessage);
    }

    /** A live stream's location is its address, as for the helpers' tracks. */
    @Override
    void applyTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Runs before the assignment below, so the uri is the final trackInfoDescription whatever
        // the base wrote there.
        super.applyTrackInfo(item, metadata);
        this.trackInfoDescription = item.uri;
    }

    /**
     * The shared dialog shows the helpers' fields when they request it: genre, comment and location stand in the rows
     * of year, stream and description, under their own headings.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Only dialog 2 with a pending helper request is remapped. Example: a helper sets
        // infoGenre to Rock, which becomes trackInfoYear here, and the heading of that row is then
        // set to the genre text.
        if (id == 2 && this.infoDialogRequested)
        {
            this.infoDialogRequested = false;
            this.trackInfoTitle = this.infoTitle;
            this.trackInfoArtist = this.infoArtist;
            this.trackInfoAlbum = this.infoAlbum;
            this.trackInfoYear = this.infoGenre;
            this.trackInfoShoutcast = this.infoComment;
            this.trackInfoDescription = this.infoLocation;
            this.showingTrackInfo = true;
        }
        // The copy above comes before this call, so anything the base reads from the trackInfo
        // fields here sees the helper's values.
        super.onPrepareDialog(id, dialog);
        // A null trackInfoView leaves the headings alone; they are set after
        // super.onPrepareDialog, so these are the last writes to them in this method.
        if (id == 2 && this.trackInfoView != null)
        {
            ((TextView) this.trackInfoView.findViewById(R.id.year_heading)).setText(R.string.track_info_genre);
            ((TextView) this.trackInfoView.findViewById(R.id.shoutcast_heading)).setText(R.string.track_info_comment);
            ((TextView) this.trackInfoView.findViewById(R.id.description_heading)).setText(R.string.track_info_location);
        }
    }
}
