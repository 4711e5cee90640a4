package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest extends AudioTestBase
{
    @Test
    public void everyPlayerListsItsTracksAndControls() throws Exception
    {
        // Expected row counts, index by index with PLAYERS, so a reorder of one array needs the
        // same reorder in the other.
        int[] tracks = {3, 3, 4, 4, 4, 4};
        for (int i = 0; i < PLAYERS.length; i++)
        {
            Activity screen = open(PLAYERS[i]);
            // Each player's titles are looked up by name at run time from a string array named
            // after the player, and titles[0] is what the tapped first row should show.
            String[] titles = app.getResources().getStringArray(app.getResources().getIdentifier(PLAYERS[i] + "_track_titles", "array", app.getPackageName()));
            assertEquals(PLAYERS[i], tracks[i], list(screen).getAdapter().getItemCount());
            assertNotNull(screen.findViewById(R.id.seekbar));
            tap(screen, 0);
            // run(1500) walks t = 0, 100, … 1500, which is 16 steps of 100 ms of looper time with
            // started services run before each step, so playback has time to begin.
            run(1500);
            assertEquals(PLAYERS[i], titles[0], text(screen, R.id.track_title));
            // service is the one bound in AudioTestBase, so every screen opened in this loop
            // drives the same object, and its pause from one pass is the state the next pass
            // starts from.
            assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
            screen.findViewById(R.id.pause).performClick();
            run(200);
            assertEquals(AudioService.PlaybackState.Paused, service.getPlaybackState());
        }
    }

    @Test
    public void playbackControlsAndTheEndOfATrack() throws Exception
    {
        // The controller is kept, unlike with open, so the screen can be paused, stopped and
        // destroyed at the end of the test.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(getClass().getPackage().getName() + "." + PLAYERS[0]).asSubclass(Activity.class)).setup();
        Activity screen = controller.get();
        run(500);
        tap(screen, 1);
        run(1500);
        assertEquals("Middle tone", service.getNowPlayingText());
        // The shadow player takes each track's length from its file through AudioHost.length,
        // falling back to TRACK_MS, and this track's total shows as 0:05.
        assertEquals("0:05", text(screen, R.id.time_total));
        // One notification while a track plays; aTrackThatCannotBeOpenedEndsPlayback expects none
        // after playback has failed.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        screen.findViewById(R.id.next).performClick();
        run(500);
        assertEquals("High tone", service.getNowPlayingText());
        screen.findViewById(R.id.prev).performClick();
        run(500);
        assertEquals("Middle tone", service.getNowPlayingText());
        // Seeking to 4000 ms leaves about 1000 ms of a 5000 ms track, and run(1500) covers that
        // plus the start of the next track.
        service.seekTo(4000);
        run(1500);
        // The track ended and the next one plays.
        assertEquals("High tone", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        // The stop comes through the options menu handler, with a RoboMenuItem that carries only
        // the item id.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        run(200);
        assertTrue(service.isStopped());

        // Playback goes on when the screen is left.
        tap(screen, 0);
        run(1000);
        // The service was created by AudioHost.bindPlayer and not by the screen, so tearing the
        // screen down through the controller leaves it running.
        controller.pause().stop().destroy();
        run(1000);
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackThatCannotBeOpenedEndsPlayback() throws Exception
    {
        Activity screen = open(PLAYERS[0]);
        tap(screen, 0);
        run(1500);
        AudioItem missing = service.getPlaylist().getItem(1);
        // The second item's uri is changed in the service's own playlist, so the next button lands
        // on a track whose file can't be found.
        missing.uri = "missing.ogg";
        screen.findViewById(R.id.next).performClick();
        run(500);
        // After the failure the title line shows the error string formatted with the track's title
        // in place of the title itself.
        assertEquals(app.getString(R.string.error_playing_track, missing.title), text(screen, R.id.track_title));
        assertTrue(service.isStopped());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void shuffleAndRepeatAreSetAndKept() throws Exception
    {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(getClass().getPackage().getName() + "." + PLAYERS[3]).asSubclass(Activity.class)).setup();
        run(500);
        // The toast is checked without a run, so it must already have been shown by the time the
        // click returns.
        controller.get().findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.indicator_repeat).performClick();
        // The repeat indicator is clicked first, then the single-track mode is picked from the
        // menu, and the toast checked belongs to that menu choice.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single));
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

        // A second screen of the same player opens while the first is never destroyed; after a
        // tap, the service reports the modes that were set on the first screen.
        Activity again = open(PLAYERS[3]);
        tap(again, 0);
        run(1000);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    @Test
    public void shareSendsWhatPlays() throws Exception
    {
        Activity screen = open(PLAYERS[1]);
        tap(screen, 1);
        run(1000);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The sent text is also the failure message, so a mismatch prints what was actually
        // shared.
        assertTrue(sent(screen), sent(screen).startsWith("Listening to Jingle"));

        // A track's share names its year, album and number.
        AudioItem playing = service.getCurrentItem();
        // Year, album and number are set on the playing item's fields directly; the expected share
        // puts them in that order, comma-separated, in parentheses after the title.
        playing.year = "1999";
        playing.album = "Best";
        playing.track = "3";
        AudioExtrasTest.choose(screen, 1, 4);
        assertEquals("Listening to Jingle (1999, Best, 3)", sent(screen));
    }

    /** The text of the last share that the screen started. */
    private static String sent(Activity screen)
    {
        Intent send = shadowOf(screen).peekNextStartedActivity();
        // The share can arrive wrapped in a chooser or as the send intent itself, and unwrapping
        // handles both.
        if (Intent.ACTION_CHOOSER.equals(send.getAction()))
        {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void managerExpandsSavesLoadsAndRefreshes() throws Exception
    {
        Activity screen = open(PLAYERS[2]);
        assertEquals("Episode 1", titleAt(screen, 2));
        // The list this screen shows was written to the app's files as <player>_playlist.json, and
        // the manager reports SAVED right after open.
        assertTrue(app.getFileStreamPath(PLAYERS[2] + "_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getStatus(app));

        // A refresh while a track plays keeps its place: the next track is the one after it.
        tap(screen, 2);
        run(1000);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The started service is peeked before run, because run takes every queued start and runs
        // it.
        assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        run(1000);
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getStatus(app));
        assertEquals("Episode 2", titleAt(screen, 3));
        // Next from the tapped row 2 must play row 3, the Episode 2 that the refresh put there.
        screen.findViewById(R.id.next).performClick();
        run(500);
        assertEquals("Episode 2", service.getNowPlayingText());

        // With the web out of reach, a second screen shows the list that was saved.
        standIn.stop();
        Activity again = open(PLAYERS[2]);
        assertEquals(4, list(again).getAdapter().getItemCount());
        assertEquals("Episode 2", titleAt(again, 3));

        again.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWaitingServicePlaysTheExpandedList() throws Exception
    {
        // A play request for a list that the service lacks, whose saved file is missing: the
        // screen expands the list, and the service plays it.
        Intent play = new Intent("com.mivorio.dev468896.app507361.audio.action.PLAY")
                .putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", 1)
                .putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_ID", "Audioplayer_1585088825_a12f71b934/playlist_26")
                .putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_LOAD_INTENT", android.app.PendingIntent.getService(app, 0,
                        Audioplayer_1585088825_a12f71b934_PlaylistManager.createLoadIntent(app, "none.json"), android.app.PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        // open's run(1000) gives the screen's expand and the waiting service their time, after
        // which the service plays index 1 as the request asked.
        open(PLAYERS[3]);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void playlistRulesAtTheEnds()
    {
        // The four arrays run parallel, one entry per track: three asset tracks here.
        Playlist playlist = new Playlist.PlaylistExpander("p", "p").expand(new String[] {"a", "b", "c"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"asset", "asset", "asset"}).build();
        playlist.setCurrentIndex(2);
        // From the last index, a manual next with the starting repeat mode returns false. Then
        // ONE_TRACK keeps index 2 on an automatic advance, ALL_TRACKS wraps 2 → 0 and previous
        // wraps 0 → 2, and with OFF a previous from 0 returns false.
        assertFalse(playlist.next(Playlist.TrackAdvance.MANUAL));
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.next(Playlist.TrackAdvance.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.next(Playlist.TrackAdvance.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());

        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        boolean[] seen = new boolean[3];
        seen[playlist.getCurrentIndex()] = true;
        // After shuffle, manual nexts must visit each of the three tracks exactly once and then
        // return false; seen marks each index as it comes.
        while (playlist.next(Playlist.TrackAdvance.MANUAL))
        {
            assertFalse("a track comes once", seen[playlist.getCurrentIndex()]);
            seen[playlist.getCurrentIndex()] = true;
        }
        assertTrue(Arrays.toString(seen), seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void savedListIsReadBackUnlessStaleOrMissing() throws Exception
    {
        // Two tracks, the second a web address, saved with index 1 current.
        Playlist saved = new Playlist.PlaylistExpander("p", "Saved").expand(new String[] {"a", "http://x/b"},
                new String[] {"A", "B"}, new String[] {"d", ""}, new String[] {"asset", "remote"}).build();
        saved.setCurrentIndex(1);
        new Playlist.PlaylistLoader(saved).save(app, "saved.json");

        Intent load = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088825_a12f71b934.PlaylistManager.action.LOAD",
                null, app, Audioplayer_1585088825_a12f71b934_PlaylistManager.class)
                .putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "saved.json");
        // A max age of 60000 ms against a file written moments before gives FRESH.
        Robolectric.buildIntentService(Audioplayer_1585088825_a12f71b934_PlaylistManager.class, new Intent(load)
                .putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", 60000L)).create().handleIntent();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1585088825_a12f71b934_PlaylistManager.getStatus(app));
        // Both Robolectric's clock (two minutes) and the real clock (5 ms) move on, so whichever
        // one the manager reads, the file is older than the 1 ms max age and the load gives STALE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(5);
        Robolectric.buildIntentService(Audioplayer_1585088825_a12f71b934_PlaylistManager.class, new Intent(load)
                .putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L)).create().handleIntent();
        assertEquals(PlaylistStatus.STALE, Audioplayer_1585088825_a12f71b934_PlaylistManager.getStatus(app));
        // The copy's FILENAME extra replaces saved.json with a file that doesn't exist, which
        // gives NOT_FOUND.
        Robolectric.buildIntentService(Audioplayer_1585088825_a12f71b934_PlaylistManager.class, new Intent(load)
                .putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "none.json")).create().handleIntent();
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1585088825_a12f71b934_PlaylistManager.getStatus(app));
        try (java.io.OutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE))
        {
            // "{}" is valid JSON with none of a playlist's fields, which gives ERROR_LOADING
            // rather than NOT_FOUND.
            out.write("{}".getBytes());
        }
        Robolectric.buildIntentService(Audioplayer_1585088825_a12f71b934_PlaylistManager.class, new Intent(load)
                .putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "broken.json")).create().handleIntent();
        assertEquals(PlaylistStatus.ERROR_LOADING, Audioplayer_1585088825_a12f71b934_PlaylistManager.getStatus(app));
        assertNull(new Playlist.PlaylistExpander("p", "p").expand(new String[] {standIn.address() + "/none.m3u"},
                new String[] {"X"}, new String[] {""}, new String[] {"playlist"}).build());
    }
}
