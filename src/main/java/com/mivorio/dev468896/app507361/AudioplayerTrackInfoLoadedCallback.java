/*
 * Handles a finished track-info lookup for one AudioItem of Audioplayer_1585088708_7409ee6cff. It
 * merges the result with the item's own title and uri into the info fields, which onPrepareDialog
 * copies into dialog 2.
 */
package com.mivorio.dev468896.app507361;

final class AudioplayerTrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1585088708_7409ee6cff audioplayer;
    final AudioItem item;

    AudioplayerTrackInfoLoadedCallback(Audioplayer_1585088708_7409ee6cff audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        audioplayer.infoTitle = item.title;
        // A null track blanks artist, album and genre rather than leaving nulls or an earlier
        // track's values.
        if (track != null) {
            audioplayer.infoArtist = track.artist;
            audioplayer.infoAlbum = track.album;
            audioplayer.infoGenre = track.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        // The comment is always blank on this path.
        audioplayer.infoComment = "";
        // The location is the item's uri, the same value applyTrackInfo uses for live streams.
        audioplayer.infoLocation = item.uri;
        audioplayer.refreshTrackInfoViews();
        // Raised before showDialog(2), whose onPrepareDialog call maps the info fields only while
        // this is true.
        audioplayer.infoDialogRequested = true;
        audioplayer.prepareTrackInfoDialog();
        audioplayer.showDialog(2);
    }
}
