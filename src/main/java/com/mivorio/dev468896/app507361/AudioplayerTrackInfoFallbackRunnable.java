/*
 * Gives Audioplayer_1585088708_7409ee6cff a track-info dialog for an item with no lookup result;
 * it writes the info fields, which the player's onPrepareDialog copies into the shared dialog.
 */
package com.mivorio.dev468896.app507361;

/**
 * Shows dialog 2 with only the item's title and location. Artist, album, genre and comment are
 * always empty strings, whatever the item holds.
 */
final class AudioplayerTrackInfoFallbackRunnable implements Runnable {
    final Audioplayer_1585088708_7409ee6cff audioplayer;
    final AudioItem item;

    AudioplayerTrackInfoFallbackRunnable(Audioplayer_1585088708_7409ee6cff audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        // Unlike the loaded callback, prepareTrackInfoDialog runs here before the fields are
        // written, and refreshTrackInfoViews runs after them.
        audioplayer.prepareTrackInfoDialog();
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.uri;
        audioplayer.refreshTrackInfoViews();
        // Must be set before showDialog(2); onPrepareDialog copies the info fields only while this
        // flag is true, and it clears the flag once it has done so.
        audioplayer.infoDialogRequested = true;
        audioplayer.showDialog(2);
    }
}
