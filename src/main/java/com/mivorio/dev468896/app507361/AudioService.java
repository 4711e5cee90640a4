/*
 * Runs one MediaPlayer at a time for the current Playlist. Start intents carry play, pause, stop,
 * previous and next. play builds a fresh player for the track, takes its source from assets, the
 * audio cache file or the network, and prepares it asynchronously; onPrepared starts it once audio
 * focus is granted. Every state change is copied to the playlist and broadcast locally, and while
 * playing, a ticker broadcasts the position each second. A play for a list not yet loaded waits
 * until a playlist manager hands that list to onPlaylistLoaded.
 */
package com.mivorio.dev468896.app507361;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the audio players' playlists with the platform's MediaPlayer, in the background, and
 * tells the screens what it does through local broadcasts. Started with the actions below, and
 * bound by the screens, which hand it their playlist.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener
{
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.mivorio.dev468896.app507361.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String CHANNEL = "audio_playback";
    private static final int NOTIFICATION_ID = 1;
    private static final long POSITION_INTERVAL_MS = 1000;

    /** The running service, for the playlist managers' calls. */
    private static AudioService instance;

    /** Reset by the screens each time they hand over a playlist. */
    public int retryCount;

    private Playlist playlist;
    private MediaPlayer player;
    /**
     * setState and setPlaylist copy this into playlist.playerState.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * True only between onPrepared and release. Position, length and seeking are guarded by it,
     * because an unprepared player cannot answer them.
     */
    private boolean prepared;
    /** The track that the player holds. */
    private AudioItem loaded;
    /** Whether the loaded track comes over the network. */
    private boolean streaming;
    private boolean autoPlay;
    /**
     * Set only when a focus loss pauses playback, so a user's pause is not undone when focus
     * returns.
     */
    private boolean resumeOnFocus;
    /**
     * The list id and track index that a PLAY waits for while the list's manager loads it.
     */
    private String pendingPlaylistId;
    private int pendingIndex = -1;
    private AudioFocusHelper focus;
    private LocalBroadcastManager broadcasts;
    private Handler handler;
    private final Runnable positionTicker = new Runnable()
    {
        @Override
        public void run()
        {
            // The ticker stops itself once playback leaves Playing; start and release also remove
            // it, so only one runs.
            if (state == PlaybackState.Playing)
            {
                broadcasts.sendBroadcast(broadcast(BROADCAST_POSITION_CHANGED)
                        .putExtra(PREFIX + "extra.SEEK_POSITION", getCurrentPosition()));
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        broadcasts = LocalBroadcastManager.getInstance(this);
        // Created in onCreate on the main thread, so work posted to it runs there.
        handler = new Handler();
        focus = new AudioFocusHelper(this, this);
    }

    @Override
    public void onDestroy()
    {
        // Releases the player and focus before the static reference is cleared.
        stop();
        // Cleared only if no newer service has replaced this one in the meantime.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action))
        {
            // Without an index, the current track plays again, or track 0 when no list is held.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // Only a missing or different list triggers a load; the held list plays at once.
            if (playlistId != null && load != null && (playlist == null || !playlistId.equals(playlist.id)))
            {
                // The list is not here: its manager loads it and hands it over (onPlaylistLoaded).
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                try
                {
                    load.send();
                }
                catch (PendingIntent.CanceledException e)
                {
                    // A cancelled load intent drops the wait, and the PLAY is then ignored.
                    pendingPlaylistId = null;
                }
            }
            else
            {
                play(index);
            }
        }
        else if (ACTION_PAUSE.equals(action))
        {
            pause();
        }
        else if (ACTION_STOP.equals(action))
        {
            stop();
        }
        else if (ACTION_PREVIOUS.equals(action))
        {
            if (playlist != null && playlist.previous())
            {
                play(playlist.getCurrentIndex());
            }
        }
        else if (ACTION_NEXT.equals(action))
        {
            if (playlist != null && playlist.next(Playlist.TrackAdvance.MANUAL))
            {
                play(playlist.getCurrentIndex());
            }
        }
        // The system does not restart the service after killing it; a new start intent is needed.
        return START_NOT_STICKY;
    }

    /** A playlist manager loaded a list: the service plays it if it was waiting for it. */
    static void onPlaylistLoaded(Playlist loaded)
    {
        AudioService service = instance;
        // Matches by id only, so a list with another id, or one that arrives when nothing waits,
        // is ignored.
        if (service != null && loaded != null && loaded.id != null && loaded.id.equals(service.pendingPlaylistId))
        {
            // The index is read before the wait is cleared. The handover is posted, so it runs on
            // the handler's thread whichever thread calls this.
            final int index = service.pendingIndex;
            service.pendingPlaylistId = null;
            service.handler.post(() -> {
                service.setPlaylist(loaded);
                service.play(index);
            });
        }
    }

    /** A playlist manager expanded a list: a wait for it ends as for a loaded one. */
    static void onPlaylistExpanded(Playlist expanded)
    {
        onPlaylistLoaded(expanded);
    }

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getPreviousAction()
    {
        return ACTION_PREVIOUS;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        if (playlist != null)
        {
            playlist.playerState = state;
            // With autoPlay, a handed-over list starts at its current track unless something
            // already plays.
            if (autoPlay && state != PlaybackState.Playing)
            {
                play(playlist.getCurrentIndex());
            }
        }
    }

    /** Whether a list handed over starts playing at once. */
    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public Playlist.RepeatMode getRepeatMode()
    {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode)
    {
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode()
    {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public PlaybackState getPlaybackState()
    {
        return state;
    }

    public boolean isPlaying()
    {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused()
    {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped()
    {
        return state == PlaybackState.Stopped;
    }

    /** Whether the track that plays comes over the network, not from an asset or the audio cache. */
    public boolean isStreaming()
    {
        return isPlaying() && streaming;
    }

    /** Whether a track is loaded, so that its position and length are known. */
    public boolean isPrepared()
    {
        return prepared;
    }

    /** Milliseconds into the track, or -1. */
    public int getCurrentPosition()
    {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds, or -1 (a live stream has none). */
    public int getDuration()
    {
        int duration = prepared ? player.getDuration() : -1;
        // A length of 0 or less also becomes -1.
        return duration > 0 ? duration : -1;
    }

    public void seekTo(int milliseconds)
    {
        if (prepared)
        {
            player.seekTo(milliseconds);
        }
    }

    public AudioItem getCurrentItem()
    {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public String getNowPlayingText()
    {
        AudioItem item = getCurrentItem();
        // Falls back to the address when the title is null or empty; returns "" when there is no
        // current track.
        return item == null ? "" : item.title != null && item.title.length() > 0 ? item.title : item.uri;
    }

    private void play(int index)
    {
        if (playlist == null || !playlist.isValidIndex(index))
        {
            // Also reached for an out-of-range index on a held list.
            error(getString(R.string.error_no_playlist));
            return;
        }
        // If the player is paused and prepared and holds this very item (the same object), it
        // restarts without reloading.
        if (prepared && state == PlaybackState.Paused && loaded == playlist.getItem(index))
        {
            start();
            return;
        }
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getCurrentItem();
        // The old player goes before the new one is made, which also stops the ticker and clears
        // prepared.
        release();
        loaded = item;
        player = new MediaPlayer();
        streaming = false;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try
        {
            if (item.isAsset())
            {
                // Assets are looked up under the playlist's folder; for example, folder "set1" and
                // uri "a.mp3" give "set1/a.mp3".
                AssetFileDescriptor asset = getAssets().openFd(playlist.folder + "/" + item.uri);
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
            }
            else
            {
                // A track that the audio cache holds plays from its file.
                AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
                String cached = cache != null && cache.isCached(item.uri) ? cache.getFilePath(item.uri) : null;
                // The track counts as streaming unless the index marks it cached and its file
                // still exists. A cached flag with a missing file falls back to the address.
                streaming = cached == null || !new File(cached).exists();
                player.setDataSource(streaming ? item.uri : cached);
            }
            // State and track broadcasts go out before prepareAsync, so screens show Preparing
            // until onPrepared.
            setState(PlaybackState.Preparing);
            broadcasts.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
            broadcasts.sendBroadcast(broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                    .putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
            player.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            // Any failure while setting the source tears down the new player and reports the track
            // by its now-playing text.
            stop();
            error(getString(R.string.error_playing_track, getNowPlayingText()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        prepared = true;
        start();
    }

    private void start()
    {
        // If focus is refused, the prepared track is not played and is marked Paused instead.
        if (!focus.requestFocus(AudioManager.STREAM_MUSIC))
        {
            setState(PlaybackState.Paused);
            return;
        }
        player.start();
        setState(PlaybackState.Playing);
        // The foreground notification keeps the service running while it plays. The ticker is
        // removed and posted again, so exactly one runs.
        startForeground(NOTIFICATION_ID, notification());
        handler.removeCallbacks(positionTicker);
        handler.post(positionTicker);
    }

    private void pause()
    {
        if (state == PlaybackState.Playing)
        {
            player.pause();
            setState(PlaybackState.Paused);
            // false keeps the notification showing while paused but lets the service leave the
            // foreground.
            stopForeground(false);
        }
    }

    private void stop()
    {
        release();
        focus.abandonFocus();
        // Removes the notification entirely.
        stopForeground(true);
        setState(PlaybackState.Stopped);
    }

    private void release()
    {
        handler.removeCallbacks(positionTicker);
        prepared = false;
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // The playlist decides whether a next track follows. When it has none, playback stops and
        // the notification goes.
        if (playlist != null && playlist.next(Playlist.TrackAdvance.AUTOMATIC))
        {
            prepared = false;
            play(playlist.getCurrentIndex());
        }
        else
        {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // The text is read before stop, so the error names the failing track.
        String title = getNowPlayingText();
        stop();
        error(getString(R.string.error_playing_track, title));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onFocusGained()
    {
        if (player != null)
        {
            // Restores full volume after ducking.
            player.setVolume(1f, 1f);
        }
        if (resumeOnFocus && state == PlaybackState.Paused)
        {
            resumeOnFocus = false;
            start();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck)
    {
        if (canDuck && player != null)
        {
            // Ducks to 20% volume when the loss allows it, and keeps playing.
            player.setVolume(0.2f, 0.2f);
        }
        else if (state == PlaybackState.Playing)
        {
            // Set only when this loss actually pauses playback, so onFocusGained restarts only
            // what the focus loss stopped.
            resumeOnFocus = true;
            pause();
        }
    }

    private void setState(PlaybackState newState)
    {
        state = newState;
        if (playlist != null)
        {
            playlist.playerState = newState;
        }
        // Screens receive the state by enum name; PLAYER_TYPE is always 0 from this service.
        broadcasts.sendBroadcast(broadcast(BROADCAST_STATE_CHANGED)
                .putExtra(PREFIX + "extra.STATE", newState.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", 0));
    }

    private void error(String message)
    {
        broadcasts.sendBroadcast(broadcast(BROADCAST_ERROR).putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
    }

    private static Intent broadcast(String action)
    {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /** "Now playing": a tap opens the player whose list plays. */
    private Notification notification()
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_play_circle_outline_black_24dp)
                .setContentTitle(getString(R.string.now_playing))
                .setContentText(getNowPlayingText())
                .setOngoing(true);
        if (playlist != null && playlist.ownerClassName != null)
        {
            // Opens the list's owning screen by class name, marked as coming from the
            // notification. With no owner, a tap does nothing.
            Intent open = new Intent().setClassName(this, playlist.ownerClassName).putExtra("fromNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent whose extras
            // follow the latest list.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
