/*
 * Robolectric tests that drive the player screens through their context menus. They check the
 * track info dialog, setting sounds and its refusal toasts, and the audio cache service and map. A
 * menu choice is passed to onContextItemSelected as a RoboMenuItem with an item id and a group id.
 * run then advances the scheduled and background work so callbacks finish before the latest
 * dialog's text is read. Stopping standIn makes the network fetches fail, which leads into the
 * error paths.
 */
package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Track info, set as ringtone, and the audio cache of the players. */
@RunWith(RobolectricTestRunner.class)
public class AudioExtrasTest extends AudioTestBase
{
    /**
     * Makes the choice, then advances 1500 ms so the lookup's callbacks have run before the test
     * asserts.
     */
    void context(Activity screen, int item, int group) throws Exception
    {
        choose(screen, item, group);
        run(1500);
    }

    /**
     * Doesn't wait, so a test can act between the choice and its result, as the recreate test
     * does.
     */
    static void choose(Activity screen, int item, int group)
    {
        RoboMenuItem choice = new RoboMenuItem(item);
        // Here the item id is the track's position in the list, and the group id picks the action:
        // 6 for track info, 1, 2 and 3 for ringtone, notification and alarm, 12 to download and 19
        // to delete.
        choice.setGroupId(group);
        screen.onContextItemSelected(choice);
    }

    static String dialogText()
    {
        // Only the most recent dialog is read, so each check must follow the action that showed
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        StartApp.texts(dialog.getWindow().getDecorView(), texts);
        // Joined with | so a check can match labels and values in order, such as "Artist|Tone
        // Generator".
        return String.join("|", texts);
    }

    @Test
    public void trackInfoOfAnAssetAndOfAStream() throws Exception
    {
        // In this player, item 0 is a bundled asset and item 2 is a live stream.
        Activity screen = open(PLAYERS[1]);
        context(screen, 0, 6);
        assertTrue(dialogText(), dialogText().contains("Station ID|Artist|Tone Generator|Album|Placeholder Tones|Year|2026"));
        // The user closes the dialog. Android prepares a managed dialog each time it shows;
        // Robolectric only when it creates one, so the closed dialog is removed here.
        screen.removeDialog(2);
        context(screen, 2, 6);
        // These lines come from the stream's status page as StreamMetadata parsed it.
        assertTrue(dialogText(), dialogText().contains("Online\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 100\nBitrate: 128 kbit/s"));
    }

    @Test
    public void trackInfoThroughTheHelpersOfTheLastTwoPlayers() throws Exception
    {
        // …088708's dialog names genre, comment and location; …088919's is that of its siblings.
        Activity screen = open(PLAYERS[4]);
        context(screen, 0, 6);
        // This helper's dialog shows the asset's file name as its Location.
        assertTrue(dialogText(), dialogText().startsWith("Episode intro|Artist|Tone Generator|Album|Placeholder Tones|Genre|Podcast|Location|episode_intro.ogg"));
        screen.removeDialog(2);
        // Item 3 is a stream: its dialog shows a Comment row with the parsed status text.
        context(screen, 3, 6);
        assertTrue(dialogText(), dialogText().contains("Live Tone|Comment|Online\n"));
        // The Location row holds the stream's address in the form Playlist.toConfiguredHost gives.
        assertTrue(dialogText(), dialogText().contains("|Location|" + Playlist.toConfiguredHost("http://radio.example.net:8000/live") + "|"));
        // The other helper's dialog has Year and Description rows instead of Genre and Location.
        context(open(PLAYERS[5]), 0, 6);
        assertTrue(dialogText(), dialogText().startsWith("Morning|Artist|Tone Generator|Album|Placeholder Tones|Year|2026|Description|"));
        // A stream whose status page failed opens the dialog empty; the failure is kept in
        // …088708's own field, so that the page is not asked again.
        standIn.stop();
        screen.removeDialog(2);
        context(screen, 3, 6);
        // With the page unreachable, the title and Location rows are still shown, with no status
        // text.
        assertTrue(dialogText(), dialogText().startsWith("Live show|Location|"));
        assertEquals(Playlist.toConfiguredHost("http://radio.example.net:8000/live"),
                ((Audioplayer_1585088708_7409ee6cff) screen).streamErrorMessage);
        // No toast appears: a failed status page still opens the dialog instead of reporting an
        // error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLookupGoesOnWhenTheScreenIsRecreatedBeforeItsListIsBack() throws Exception
    {
        // Built directly rather than through open, so the test holds the controller and can
        // recreate the activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(getClass().getPackage().getName() + "." + PLAYERS[2]).asSubclass(Activity.class)).setup();
        run(1000);
        // Uses choose, not context, so the lookup is still running when the activity is recreated.
        choose(controller.get(), 0, 6);
        controller.recreate();
        // Android shows the saved progress dialog again; Robolectric saves no managed dialog.
        controller.get().showDialog(3);
        // The lookup started on the old instance finishes during this wait, and its result must
        // reach the new instance's dialog.
        run(1500);
        assertTrue(dialogText(), dialogText().startsWith("Intro|"));
    }

    @Test
    public void badStatusPageOpensTheEmptyDialog() throws Exception
    {
        Activity screen = open(PLAYERS[2]);
        // With standIn stopped, the status page fetch fails.
        standIn.stop();
        context(screen, 1, 6);
        // Only the item's own title and description are left when the page can't be read.
        assertTrue(dialogText(), dialogText().startsWith("Live stream|Description|The show on the air"));
        // The failure leaves the stream's address in lastBadHtml.
        assertEquals(Playlist.toConfiguredHost("http://radio.example.net:8000/live"),
                ((Audioplayer_1585088761_e6e8d5ff9a) screen).lastBadHtml);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsSoundsAndTheRefusals() throws Exception
    {
        // Granted so that the paths which set a sound are reached.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(PLAYERS[3]);
        context(screen, 1, 2);
        // Item 1 with group 2 sets the notification sound, so a default notification URI now
        // exists.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        // A web WAV track as the alarm sound.
        context(screen, 3, 3);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // Item 2 of this player is a live stream, which the screen refuses to make a ringtone.
        Activity radio = open(PLAYERS[1]);
        context(radio, 2, 1);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
        // On a device with no phone radio, setting a ringtone is refused with the Wi-Fi message.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        context(radio, 0, 1);
        assertEquals(app.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // Neither refusal set a ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // With the storage removed, a notification sound is refused with the storage message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        context(radio, 0, 2);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheDownloadsAndDeletes() throws Exception
    {
        Activity screen = open(PLAYERS[3]);
        // The cache service the screen started, as AudioHost records it.
        AudioCacheService cache = (AudioCacheService) AudioHost.running.get(AudioCacheService.class);
        String uri = Playlist.toConfiguredHost("http://music.example.net/tracks/rain.wav");
        RoboMenuItem download = new RoboMenuItem(3);
        download.setGroupId(12);
        // Without a network nothing is downloaded.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // A null active network means offline; the previous value is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.onContextItemSelected(download);
        run(500);
        // Offline, the request isn't even tracked.
        assertFalse(cache.isTracked(uri));
        shadowOf(network).setActiveNetworkInfo(wifi);
        screen.onContextItemSelected(download);
        // The download runs in the foreground, with the downloading status as its notification
        // title.
        assertEquals(app.getString(R.string.status_downloading),
                shadowOf(cache).getLastForegroundNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
        run(1500);
        assertTrue(cache.isCached(uri));
        File file = new File(cache.getFilePath(uri));
        // The downloaded file holds more than 40000 bytes.
        assertTrue(file.length() > 40000);
        // The foreground state ends once the download is done.
        assertTrue(shadowOf(cache).isForegroundStopped());
        // The cached track plays from its file, with the web out of reach.
        standIn.stop();
        tap(screen, 3);
        run(1500);
        assertTrue(service.isPlaying());
        // Playing without streaming shows the track comes from the cached file.
        assertFalse(service.isStreaming());
        // A local file is deleted without a network.
        shadowOf(network).setActiveNetworkInfo(null);
        // Deleting a cached file doesn't need a network.
        context(screen, 3, 19);
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void downloadsQueuedBeforeTheFirstCacheFileAreKept()
    {
        // The screens give the network check its context.
        NetworkChecker.context = app;
        // Created on its own, so the cache has no current file yet when the download is queued.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = Playlist.toConfiguredHost("http://music.example.net/tracks/rain.wav");
        assertTrue(cache.startDownload(uri, false, false, null));
        // Setting the first cache file after queueing must keep the queued download.
        cache.setCurrentFile("first.dat");
        assertTrue(cache.isTracked(uri));
    }

    @Test
    public void cacheKeepsItsCapacity()
    {
        List<String> removed = new ArrayList<>();
        // Capacity 2; the listener records each evicted key and appends " deleted" when its flag
        // is true.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, deleted) -> removed.add(key + (deleted ? " deleted" : "")));
        for (String key : new String[] {"http://h/a", "http://h/b", "http://h/c"})
        {
            // Each key gets a pending path and is then flagged, after which it counts as cached.
            map.setPath(key, map.createPendingPath(key));
            map.setFlag(key, true);
        }
        // The third key evicts the oldest, a, and the flag comes back false, so no suffix is
        // added.
        assertEquals("[http://h/a]", removed.toString());
        assertFalse(map.contains("http://h/a"));
        // The newest key stays cached.
        assertTrue(map.isCached("http://h/c"));
    }
}
