/*
 * Runs when a tag lookup ends. It drops the owner's progress dialog, overwrites every track info
 * field on the owner and rebuilds the info dialog. The title and description always come from
 * item, and only artist, album and year come from the lookup.
 */
package com.mivorio.dev468896.app507361;

/**
 * Fills the owner's track info fields from the lookup result for item, then swaps dialog 3 for
 * dialog 2.
 */
final class ShowTrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1585088919_4710f5ee15 owner;
    final AudioItem item;

    ShowTrackInfoCallback(Audioplayer_1585088919_4710f5ee15 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        // A null result blanks artist, album and year so values from a previous track are never
        // shown.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Always blanked on this path.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        // Every field is assigned before the views are refreshed and dialog 2 is prepared and
        // shown, so the dialog reads this track's values.
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
