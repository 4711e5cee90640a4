/*
 * When run, resets an Audioplayer_1585088919_4710f5ee15's track info to one AudioItem: it removes
 * dialog 3, clears and prepares the track info, fills the owner's fields, refreshes the views and
 * then shows dialog 2.
 */
package com.mivorio.dev468896.app507361;

/**
 * Shows dialog 2 with only item's title and description. Artist, album, year and shoutcast fields
 * are blanked.
 */
final class ResetTrackInfoRunnable implements Runnable {

    final Audioplayer_1585088919_4710f5ee15 owner;
    final AudioItem item;

    ResetTrackInfoRunnable(Audioplayer_1585088919_4710f5ee15 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.prepareTrackInfoDialog();
        // The fields are set only after clearTrackInfo and prepareTrackInfoDialog, so those calls
        // cannot overwrite them, and before refreshTrackInfoViews, which displays them.
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
