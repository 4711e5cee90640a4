/*
 * Plays a fixed set of audio tracks in a list with play, pause, skip, seek, shuffle and repeat
 * controls. Playback runs in a bound AudioService, and downloaded copies are tracked by a bound
 * AudioCacheService. The list is built here from resource arrays, or it is loaded and expanded by
 * the playlist manager service, which hands it back through a static slot and local broadcasts.
 * The player service reports state, position, titles and errors by local broadcast, and a
 * one-second runnable polls the position during playback. Bindings and receivers are made in
 * onStart and undone in onStop. Row context menus show track info, set ringtones, share and drive
 * the cache.
 */
package com.mivorio.dev468896.app507361;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the control buttons and also the adapter's row-click and
 * context-menu listener, so it is passed to PlaylistAdapter in more than one role when the adapter
 * is created.
 */
public class Audioplayer_1585088761_e6e8d5ff9a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.OnItemContextMenuListener, PlaylistAdapter.OnItemClickListener {

    private static boolean enabledFlag = true;
    /**
     * Static, so every instance of this screen shares one checker; isAccessAllowed passes it this
     * activity and the tag "none".
     */
    private static MivorioActivity.AccessChecker sharedHelper = new MivorioActivity.AccessChecker();

    /**
     * The list shown in the recycler. A loaded or expanded list can replace it, and so can the
     * service's own instance when both hold the same list, so the adapter must be given the new
     * object each time.
     */
    private Playlist playlist;
    /**
     * True when the track resources can be expanded by the playlist manager. The list is then
     * loaded or expanded through that service and saved in onStop, instead of being built directly
     * in onCreate.
     */
    private boolean playlistExpandable;
    private boolean retainedInstance;

    int selectedIndex = -1;
    /**
     * Holds the last text given to setTrackTitle. It survives recreation, and the state broadcasts
     * check it to see whether the title currently reads "no track".
     */
    private String statusText;
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before onServiceConnected arrives. onStart then does
     * not bind twice, and onStop still unbinds a connection that is on its way.
     */
    private boolean serviceBindPending = false;
    /**
     * Taken from the binder's weak-style reference on connect. It is null before that and again
     * after onDestroy, so every use checks it first.
     */
    private AudioService audioService;
    private boolean pendingAutoPlay;
    /**
     * Comes from the launching intent's "AutoPlayTrack" extra, and -1 means none. It is used up
     * and reset to -1 either on service connect or in setupAdapter, whichever first finds both a
     * list and a service.
     */
    private int autoPlayTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is kept and reused so that quick successive messages replace each other instead of
     * queueing.
     */
    private Toast toast = null;

    /**
     * Decides whether the options menu keeps its refresh item; it is true only for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    private MenuItem refreshMenuItem;

    /**
     * Remembers a requested refresh indicator while no menu item exists yet; onCreateOptionsMenu
     * replays it once the item is there.
     */
    private boolean refreshInProgress;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Track info dialog state: whether it is showing, its scroll offset and its texts. All of
     * these are saved in onSaveInstanceState and read back in onCreate so the dialog returns after
     * recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while progress dialog 3 is up. A saved non-null value
     * makes onCreate treat track info as being restored.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;
    /**
     * An address equal to this is not fetched for stream metadata again; the info dialog opens
     * with empty metadata instead. Declared volatile so reads see the latest write from any
     * thread.
     */
    volatile String lastBadHtml;
    /**
     * The running info fetch. It is cancelled by the progress dialog's cancel listener and in
     * onDestroy.
     */
    BaseInfoTask trackInfoTask;

    /**
     * A ringtone request parked across permission dialogs. The type is 1 for ringtone, 2 for
     * notification and 3 for alarm, matching both the context menu groups and the permission
     * request codes. Both fields use -1 for no request.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Switches that decide which row context menu entries and which share action are offered.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareContext = true;
    private boolean showShareAction = true;

    /**
     * True only when the service is connected, a list exists and the service holds the same list
     * by isSamePlaylist, which is not a reference check. Most broadcasts, seeks and skip buttons
     * are gated on it.
     */
    private boolean isServicePlayingPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Mirrors the service's playback broadcasts in the controls. Every broadcast is ignored while
     * the service plays some other list, so playback from another screen never moves this screen's
     * seek bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isServicePlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // A new track is loading. Its title is shown, the pause button appears, and
                    // the position is zeroed so the old track's time does not linger.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // refreshPlaybackUi sets the bar's maximum and position and starts the
                        // one-second updater.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        // The play button returns, and the blinking current time marks the pause.
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    case Stopped:
                        // The title is cleared, but a "no track" title or a null one is left as it
                        // is.
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows show per-track playback state, so every state change redraws the whole
                // list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED".equals(action)) {

                if (seekBar != null) {
                    // A missing extra counts as 0. The value goes into the bar unchanged and is
                    // also formatted for the time text.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app507361.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }

            } else if ("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is shown as "no track".
                if ((text != null) && (text.length() != 0)) {
                    // A stopped player keeps an empty title unless it already shows "no track".
                    if ((audioService != null)
                            && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);

            } else if (!"com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app507361.broadcast.ERROR".equals(action)) {

                // Only the ERROR action reaches this branch. The service's message replaces the
                // title when one is sent; TRACK_CHANGED broadcasts lead to no change.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }

            }
        }
    }

    /**
     * Registered in onStart for the set-ringtone service's result and error actions, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app507361.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Takes over lists that the playlist manager service has loaded or expanded. The list itself
     * arrives through the manager's static loaded-playlist slot, not in the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Worked out before the list is swapped. The service may take the new list only if
                // it holds no list or holds the same list as the old one, so another screen's
                // playback is left alone.
                boolean serviceReady = (audioService != null) &&
                        ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                // The saved modes override whatever modes the loaded file carried.
                Playlist.RepeatMode loadedRepeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode loadedShuffleMode = getShuffleModeOrDefault();
                Playlist newPlaylist = Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = loadedRepeatMode;
                    playlist.shuffleMode = loadedShuffleMode;
                    // Carries the service's playing position onto the new list before the adapter
                    // shows it.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateModeIcons();
                    // A loaded list is written back at once under the same file name.
                    savePlaylist();
                    if (serviceReady) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    // Resumes the paused blink when the service is paused on this list.
                    if ((audioService != null) && isServicePlayingPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }

            } else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // When no list could be loaded, it is rebuilt by expansion instead, and
                // PLAYLIST_EXPANDED or ERROR follows.
                expandPlaylist();

            } else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same handover as for a loaded list, but there is no save here, because
                // expandPlaylist asks the manager to save after expanding.
                boolean serviceReady = (audioService != null) &&
                        ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode loadedRepeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode loadedShuffleMode = getShuffleModeOrDefault();
                Playlist newPlaylist = Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = loadedRepeatMode;
                    playlist.shuffleMode = loadedShuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateModeIcons();
                    if (serviceReady) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The refresh indicator stops even when no list came back.
                stopRefreshProgress();

            } else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.ERROR".equals(action)) {

                // Only an ERROR_EXPANDING status ends the refresh indicator. valueOf throws on an
                // unknown status name.
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    if (PlaylistStatus.valueOf(statusString) == PlaylistStatus.ERROR_EXPANDING) {
                        stopRefreshProgress();
                    }
                }

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * On connect the service is adopted and the controls redrawn, then the two lists are
     * reconciled. If the service already plays the same list, its instance replaces ours so both
     * share one current index. If it holds no list or an empty one, ours is handed over. If it
     * holds a different non-empty list, both are left as they are.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {

            // The binder must be a ServiceBinder whose reference holds the AudioService. The
            // reference may already be empty, which leaves audioService null and skips the steps
            // below.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            if ((audioService != null) && isServicePlayingPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Sharing one object means index and order changes made by either side are
                        // seen by both.
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // A track named in the launching intent wins over a generic autoplay of track 0.
                // Both only run here when a list already exists; otherwise setupAdapter runs them
                // later.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            updateModeIcons();
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connect the cache is pointed at the shared "audio_cache.dat" file, and this player's own
     * older cache file is merged into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1585088761_e6e8d5ff9a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheHelper = null;
        }
    };

    /**
     * Asks the playlist manager service to expand the resource arrays into a full list and then
     * save it to the json file. The expander built here goes into the manager's static slot before
     * the service starts. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audioplayer_1585088761_e6e8d5ff9a/playlist_25";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleModeOrDefault();
        expander.repeatMode = getRepeatModeOrDefault();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1585088761_e6e8d5ff9a_track_files);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1585088761_e6e8d5ff9a_track_titles);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1585088761_e6e8d5ff9a_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1585088761_e6e8d5ff9a_track_types);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088761_e6e8d5ff9a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The indicator runs until the expanded or error broadcast stops it.
        startRefreshProgress();
    }

    /**
     * With a menu item present, the action view is expanded and the flag cleared. Without one the
     * flag stays true, and onCreateOptionsMenu calls this again once the item exists.
     */
    private void startRefreshProgress() {
        refreshInProgress = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        }
    }

    private void stopRefreshProgress() {
        refreshInProgress = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
    }

    /**
     * Rebuilds the controls from the service. With the service on this list, the bar is enabled,
     * set to the duration and position, given a seek listener, and updated each second while
     * playing. Otherwise everything reads idle with "no track". The bar is looked up again each
     * time because onStop drops it.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if ((audioService != null) && isServicePlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The service's title is taken only when the view was dropped (by onStop or
                // playTrack) or still shows "no track". Otherwise the current text, such as an
                // error message, stays.
                if (((trackTitleView == null) || (statusText == null)) ||
                        statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getCurrentPosition();
                String timeString;
                // -1 means no position yet, so the bar and text show zero.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    timeString = TimeFormatter.format(pos);
                } else {
                    seekBar.setProgress(0);
                    timeString = "0:00";
                }
                setCurrentTimeText(timeString);
                int duration = audioService.getDuration();
                if (duration != -1) {
                    timeString = TimeFormatter.format(duration);
                } else {
                    timeString = "0:00";
                }
                setTotalTimeText(timeString);
                if (audioService.isPlaying()) {
                    // Started only while playing; the updater then reposts itself for as long as
                    // playback goes on.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. setProgress calls from broadcasts also reach here, but
                    // with fromUser false, and are ignored.
                    if ((fromUser) && (audioService != null)) {
                        if (isServicePlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        // The time text follows the drag even when the service is on another list.
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

            });
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dropped in onStop and looked up again by refreshPlaybackUi or resetSeekBar.
     */
    private SeekBar seekBar;

    /**
     * Polls the service once a second while it plays. It posts itself through the seek bar, so a
     * null bar after onStop ends the chain, and so does playback stopping.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {

            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Puts the current list in the manager's static slot and asks the manager service to write it
     * to the json file. The PLAYLIST_SAVED broadcast that follows needs no handling.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.SAVE", null, this, Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088761_e6e8d5ff9a_playlist.json");
        Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    // Keeps the playlist held by the service in step with a newly loaded one.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a connected service and a new list. If the service holds no list,
        // the new one is simply handed over. A service busy with a different list keeps it, and
        // the method returns without handing anything over.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // The check is against the current list, not the new one. When they are equal,
                // only the player state is copied before the handover.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's index is kept if it still points at the service's current
                    // item. Otherwise the item is searched in the new list, first by equality and
                    // then by uri. For example, a current item at index 4 of the old order and
                    // index 2 of the new one makes 2 current.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, which saveListPosition later
                // records.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Flipped on each blink tick, so the time text is shown on one tick and hidden on the next.
     */
    private boolean timeBlinkVisible = false;

    // Toggles the current time text on and off while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            // The blink waits until the time view has been found by setCurrentTimeText.
            if (currentTimeView != null) {
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    private void startTimeBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Leaves the text visible, since stopping on a hidden tick would otherwise keep it hidden.
     * This only acts once the time view is known.
     */
    private void stopTimeBlink() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the bar and the time text. It finds the bar first if onStop dropped it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Exactly one of the two buttons shows when both exist. Pause shows only while playing and
     * with the service on this list, so playback of another list leaves this screen showing play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying && isServicePlayingPlaylist()) {
            if (playButton == null) {
                playButton = (ImageButton)findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton)findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    private CacheItemCallbacks cacheHelper;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    /**
     * True only for a non-empty name whose file exists at the path the cache service gives for it.
     * It is false whenever the cache service is not connected.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Parks the request first. Without storage write permission, it either explains through a
     * dialog when Android says a rationale is due, or asks at once, using the type as the request
     * code for onRequestPermissionsResult. With permission, it sets the sound right away and
     * clears the parked request.
     */
    private void requestWritePermissionThenSet(int type, int index) {

        pendingRequestType = type;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1585088761_e6e8d5ff9a.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;

                            // Cancel, or any other button, drops the parked request.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Type 1 maps to ringtone, 2 to notification and 3 to alarm; any other type sets
            // nothing but still clears the parked request.
            switch (type) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The device counts as a phone unless the telephony service reports PHONE_TYPE_NONE; a missing
     * service also counts as a phone.
     */
    private boolean hasTelephony() {
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            hasPhone = false;
        }
        return hasPhone;
    }

    /**
     * Gives the display name used in toasts. It throws for any type other than the three
     * RingtoneManager types.
     */
    private String getRingtoneTypeName(int type) {

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Checks, in this order: external storage mounted, a playlist present, a valid item, not a
     * live stream, and a phone when the type is ringtone. Each failure shows a long toast and
     * stops. The work itself is done by SetRingtoneService, given the item, the list folder and
     * the type.
     */
    private void setRingtone(int index, int ringtoneType) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // An out-of-range index gives no item rather than an exception.
        AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Devices without telephony can still set notification and alarm sounds, but not a
        // ringtone.
        if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Null or empty text shows nothing; otherwise the shared Toast is retexted and shown again.
     */
    private void showToast(String text) {
        if (text != null) {
            if (text.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Ringtone files need mounted external storage, which is checked before any other step.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Below API 23 there is no runtime check for changing system settings, so this returns true.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
    }

    /**
     * Parks the request and offers to open the system screen where this package can be allowed to
     * change settings. onActivityResult with request code 50 picks the request up again.
     */
    private void requestWriteSettingsPermission(int type, int index) {

        pendingRequestType = type;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app507361"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * One listener serves both OK and Cancel, which it tells apart by the which argument. Back or
     * an outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String question, DialogInterface.OnClickListener buttonListener,
                                   DialogInterface.OnCancelListener cancelListener) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage(question).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create();
        dialog.show();
    }

    /**
     * Modes live in a named preferences file, not getPreferences, so they are not tied to this
     * activity's class name. Both are stored as enum names.
     */
    private static final String AUDIO_ACTIVITY_PREFS = "com.mivorio.dev468896.app507361.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * OFF shows the plain icon in the inactive color, ONE_TRACK the repeat-one icon in the active
     * color, and ALL_TRACKS the plain icon in the active color. Nothing happens without the
     * indicator view.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {

        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int repeatColor;
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatColor = activeColor;
                    indicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatColor = activeColor;
                    indicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and to the current list, redraws the icon and saves it.
     * commit writes synchronously, so the next getSavedRepeatMode sees the new value; a toast
     * follows only for non-empty text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null) {
            if (toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }
    }

    /**
     * Order: the saved preference, then the list's mode, then the service's, then OFF. The saved
     * lookup already gives OFF for a missing key, so the later fallbacks only apply when it
     * returns null.
     */
    private Playlist.RepeatMode getRepeatModeOrDefault() {

        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * valueOf throws if the stored name matches no RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {

        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
                    Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * SHUFFLE keeps the current drawable and tints it in the active color. Any other mode resets
     * the icon and tints it in the inactive color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {

        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int shuffleColor = activeColor;
            switch (shuffleMode) {
                case SHUFFLE:
                    indicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleColor = inactiveColor;
                    indicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleColor = inactiveColor;
                    indicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Redraws both indicators from the saved or fallback modes, for example after a new list or a
     * service connect.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleModeOrDefault());
        updateRepeatIcon(getRepeatModeOrDefault());
    }

    /**
     * Turning shuffle on reshuffles our list. The service's list is reshuffled only when its order
     * then differs from ours, so a list that already shares our order is left as it is. The mode
     * is saved with commit, and a toast follows only for non-empty text.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
            if ((shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                    && ((playlist != null) ? !audioServicePlaylist.hasSameOrder(playlist) : true)) {
                audioServicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null) {
            if (toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }
    }

    /**
     * Same fallback order as the repeat mode: saved, then list, then service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleModeOrDefault() {

        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
    }

    /**
     * valueOf throws if the stored name matches no ShuffleMode constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {

        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    private int displayRotation = -1;

    /**
     * Marks the index current, hands the list to the service and sends its play action with the
     * index. trackTitleView is cleared so the next refresh takes the service's title. Without a
     * binding, the same intent is used to bind, and the connect callback redraws; otherwise the
     * redraw is immediate. Nothing is sent without an adapter item there or a connected service.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem selectedAudioItem = (adapter != null) ? (AudioItem)adapter.getItem(index) : null;
        if ((selectedAudioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Ends the pending fetch, then on the main thread swaps progress dialog 3 for info dialog 2,
     * filled from the item and any metadata. The dialog work goes through the handler, so this can
     * be called from any thread.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    // A new info dialog opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * With real stream metadata, the title gets the current song after a blank line, and the
     * stream block lists status, listeners, peak, maximum and bitrate on separate lines. Otherwise
     * only the item's title is used. Artist, album and year are always emptied, so onPrepareDialog
     * hides their rows.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        // Compared by reference against the shared empty metadata. For example, title "Radio" with
        // song "Tune" gives "Radio", a blank line, then "Tune".
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String newLine = System.getProperty("line.separator");
            trackInfoTitle = (metadata.getSongTitle().length() > 0)
                    ? (item.title + newLine + newLine + metadata.getSongTitle()) : item.title;
            // A non-zero status reads as online.
            shoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newLine + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                    + newLine + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                    + newLine + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                    + newLine + getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /** A finished lookup is no longer pending, so a recreation does not start it again. */
    void clearTrackInfo() {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /** A new info dialog opens scrolled to the top. */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /** The info dialog is built anew for the next track, with no views of the last one. */
    void prepareTrackInfoDialog() {
        removeDialog(2);
    }

    /**
     * A null address never counts as new.
     */
    private boolean isNewBadHtml(String htmlAddress) {
        return (htmlAddress != null) && !htmlAddress.equals(lastBadHtml);
    }

    /**
     * Created with the activity on the main thread, so posted work runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Brings the cache service's per-track entries in line with the files on disk and with the
     * playback state, in the background. It returns true when any entry changed, so onPostExecute
     * redraws the rows. The activity field must be set before execute, because doInBackground
     * reads it straight away.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1585088761_e6e8d5ff9a activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            Playlist currentPlaylist = activity.playlist;
            boolean result = false;
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                // Files count as usable only on Wi-Fi. Queued downloads start only when
                // downloading is allowed.
                boolean isOnWifi = NetworkChecker.isOnWifi();
                boolean downloadAllowed = NetworkChecker.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean isPlaylistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, the empty item is compared instead, and
                    // it matches no row.
                    AudioItem audioServiceAudioItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            boolean isServiceItem = audioItem.matches(audioServiceAudioItem);
                            if (activity.audioCacheService.isTracked(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(audioUri);
                                // A cached flag is kept only on Wi-Fi with the file present;
                                // otherwise it is cleared.
                                if (cacheItem.cached) {
                                    if (!(isOnWifi && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setEntryFlag(audioUri, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isOnWifi && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setEntryFlag(audioUri, true);
                                    } else {
                                        activity.audioCacheService.setEntryStatus(audioUri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                // This is the state read before the updates above, because
                                // cacheItem is not read again.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries start downloading only for downloadable items
                                // that are not live streams.
                                if (downloadAllowed && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                        && (!isPlaylistPlaying || !isServiceItem)) {
                                    activity.audioCacheService.setEntryStatus(audioUri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // The service's current item gets STREAMING, PLAYING or PAUSED from
                            // the player. Any other player state leaves the entry unchanged.
                            if (isPlaylistPlaying && isServiceItem) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setEntryStatus(audioUri, state);
                                result = true;
                            }
                        }
                    }
                } else {
                    // With no player service, only the cached flags and downloaded states are
                    // checked, and every tracked row counts as a change.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String audioUri = audioItem.uri;
                            if (activity.audioCacheService.isTracked(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(audioUri);
                                if (cacheItem.cached) {
                                    if (isOnWifi && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setEntryFlag(audioUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isOnWifi && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setEntryFlag(audioUri, true);
                                    } else {
                                        activity.audioCacheService.setEntryStatus(audioUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return result;
        }

        /**
         * Only a task that was not cancelled and saw a change redraws the list. The result is a
         * boxed boolean from doInBackground.
         */
        @Override
        protected final void onPostExecute(Object result) {

            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private CacheSyncTask cacheTask;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private TextView trackTitleView;
    private int backgroundColor;
    /**
     * Both colors start from the same value until applyThemeColors sets them in onCreate.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    private TextView currentTimeView;
    private TextView totalTimeView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Records the text in statusText even when the view is missing, so the state checks and the
     * saved state still see it.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * The view is found on first use and then reused until onStop.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Gives "audio_event": "Audio" lower-cased plus "_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reads "listIndex" from this activity's own preferences, where 0 is the top row.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible (-1). It also saves the
     * list's player state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use and only swaps its list later, so the row layout and
     * listeners are set once. It then restores the scroll position and, with a connected service,
     * runs any waiting autoplay.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1585088761_e6e8d5ff9a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // The requested track plays only if the service is stopped, or paused on a
                // different list, so reopening the screen never interrupts playback that is
                // running.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!pendingAutoPlay) {
                    return;
                }
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            // The autoplay request is used up whether or not it played.
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        analyticsEventName();
        getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
    }

    /**
     * The group id picks the action and the item id carries the row position, which
     * onContextItemSelected reads back. Invalid rows get no menu. The info entry needs a real
     * item, and the ringtone entry needs telephony.
     */
    @Override
    public final void onItemContextMenu(ContextMenu contextMenu, int position) {
        if ((playlist == null) || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);

        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneMenu && hasTelephony()) {
            contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationMenu) {
            contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmMenu) {
            contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareContext) {
            contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // The content ad is reloaded into the same layout that onCreate fills.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isDetailActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
    }

    @Override
    protected final boolean isAccessAllowed() {
        return sharedHelper.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final void applyColors(int themeColor, int accentColor) {
        // White means no theme color, so the controls keep their layout background. The accent
        // then goes to applyThemeColors, where white means the color is taken from the toolbar
        // theme.
        if (themeColor != Color.WHITE) {
            backgroundColor = themeColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(accentColor);
    }

    /**
     * The active color is used for the buttons and texts, and the inactive one for the shuffle and
     * repeat indicators. Without a toolbar theme, white leaves activeColor unchanged, and
     * inactiveColor then equals it.
     */
    private void applyThemeColors(int newActiveColor) {
        if (newActiveColor == Color.WHITE) {
            // Take the color from the toolbar theme.
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                newActiveColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.wrapContext(this, toolbarTheme));
                activeColor = newActiveColor;
            }
        } else {
            activeColor = newActiveColor;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            // The secondary text color is worked out from the toolbar theme with the active color
            // passed in.
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.wrapContext(this, toolbarTheme), activeColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(activeColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen. If settings may now be written and a
        // request is parked, it continues to the storage permission step; otherwise it is dropped.
        // The superclass gets the result in every case.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1)) {
                    requestWritePermissionThenSet(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The controls are inflated and wired before the list is set up. Saved state is read before
     * the launching intent, and both are read before the list is loaded, because the allowed age
     * of a saved list depends on whether track info is being restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The controls layout is inflated into the stub's place.
            controlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id that the controls declare in their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            // If inflation gives no view, the stub is hidden.
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The list's size does not change with its content, so RecyclerView can skip relayout of
        // the whole view on item changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo;
        // Restores dialog texts, title and refresh flags. A fetch that was under way also counts
        // as restoring track info.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            // -1 when the extra is absent, which means no autoplay.
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // While the manager is loading or expanding, no new request starts, and its broadcast will
        // deliver the list. Otherwise an expandable list is loaded from file, and a plain one is
        // built here from the resource arrays at once.
        if (!Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1585088761_e6e8d5ff9a_track_types,
                    R.array.Audioplayer_1585088761_e6e8d5ff9a_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A saved playlist may be up to a day old unless track info is being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A plain list uses the same folder, modes and owner as an expanded one, so both
                // kinds look alike to the service and the info dialog.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audioplayer_1585088761_e6e8d5ff9a/playlist_25";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_files,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_titles,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_descriptions,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_types);
                resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleModeOrDefault();
                resourceExpander.repeatMode = getRepeatModeOrDefault();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                setupAdapter();
            }
        } else {
            // After recreation the saved flags are kept; only a fresh start works out
            // expandability here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_types,
                        R.array.Audioplayer_1585088761_e6e8d5ff9a_track_files);
                refreshNeeded = playlistExpandable;
            }
            // An expansion already under way shows the refresh indicator.
            if (Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // The volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // White tells applyThemeColors to take the active color from the toolbar theme.
        applyThemeColors(Color.WHITE);
    }

    /**
     * Asks the manager to load the json file, accepting it only if no older than maxAgeMillisecs;
     * 86400000 ms is 24 × 60 × 60 × 1000, one day. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.action.LOAD", null, this, Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088761_e6e8d5ff9a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Dialog 2 is the info dialog, built around a freshly inflated view kept in trackInfoView.
     * Dialog 3 is an indeterminate progress dialog whose cancel stops the fetch. Managed dialogs
     * come back after recreation, so their content is filled in onPrepareDialog from the saved
     * fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // OK and cancel both clear the flag, so a later recreation does
                                // not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and removes the dialog, so the next
                        // showDialog(3) builds and prepares it afresh.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For dialog 2 it fills the info view; for dialog 3
     * it starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section (artist, album, year, stream and description) shows its heading,
                // rule and text only when the text is non-empty, and hides all three otherwise.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the "no title" string.
                        titleText.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout, when the text's height
                            // is known; the saved offset restores the reading place after
                            // rotation.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                AudioItem thisItem = pendingTrackInfoItem;
                if (thisItem != null) {
                    // Live streams are asked for stream metadata unless their address is the one
                    // recorded as bad.
                    if (thisItem.type.isLiveStream()) {
                        if (isNewBadHtml(thisItem.uri)) {
                            pendingTrackInfoItem = thisItem;
                            trackInfoTask = new StreamMetadataTask(new TrackInfoDownloadCallback(this, thisItem));
                            ((StreamMetadataTask)trackInfoTask).execute(new String[]{thisItem.uri});
                        } else {
                            // This address already failed; show the info without stream metadata.
                            showTrackInfo(thisItem, StreamMetadata.empty());
                        }
                    } else {
                        // Non-stream items stay pending while the file or stream tags are read.
                        pendingTrackInfoItem = thisItem;
                        final AudioItem pendingItem = thisItem;
                        // Assets are read through an asset file descriptor; other items are read
                        // from their uri by StreamTrackInfoTask.
                        if (pendingItem.isAsset()) {
                            trackInfoTask = new MetadataTask(new TrackInfoLoadedCallback(this, pendingItem));
                            try {
                                String audioFilePath = pendingItem.uri;
                                String audioFolderPath = playlist != null ? playlist.folder : "Audioplayer_1585088761_e6e8d5ff9a/playlist_25";
                                // With folder "music" and uri "a.mp3" the asset path is
                                // "music/a.mp3". A null or empty folder uses the uri as it is.
                                // Until a recreated screen has its list again, the folder is the
                                // list's own path.
                                if ((audioFolderPath != null) && !"".equals(audioFolderPath)) {
                                    // The folder and uri are joined with a slash.
                                    audioFilePath = audioFolderPath + "/" + audioFilePath;
                                }
                                ((MetadataTask)trackInfoTask).execute(new AssetFileDescriptor[]{getAssets().openFd(audioFilePath)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the progress dialog is swapped
                                // for the info dialog with the item's own title and description.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackRunnable(this, thisItem));
                                }
                            }
                        } else {
                            trackInfoTask = new StreamTrackInfoTask(new TrackInfoLoadedCallback(this, pendingItem));
                            ((StreamTrackInfoTask)trackInfoTask).execute(new String[]{pendingItem.uri});
                        }
                    }
                } else {
                    // With no pending item, for example after a fetch finished or was cancelled,
                    // the progress dialog is removed right away and the failure told.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Request codes 1, 2 and 3 are the parked ringtone types. A grant sets that sound for the
     * parked index; a denial or an empty result, which Android gives when the request is
     * interrupted, does nothing. The parked request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The item id is the row position set in onItemContextMenu, and -1 goes to the superclass.
     * Groups 1 to 3 first need permission to write system settings, then storage write permission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        boolean consumeEvent = true;
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (!showRingtoneMenu) {
                    break;
                }
                if (canWriteSettings()) {
                    requestWritePermissionThenSet(1, position);
                } else {
                    requestWriteSettingsPermission(1, position);
                }
                break;
            case 2:
                if (!showNotificationMenu) {
                    break;
                }
                if (canWriteSettings()) {
                    requestWritePermissionThenSet(2, position);
                } else {
                    requestWriteSettingsPermission(2, position);
                }
                break;
            case 3:
                if (!showAlarmMenu) {
                    break;
                }
                if (canWriteSettings()) {
                    requestWritePermissionThenSet(3, position);
                } else {
                    requestWriteSettingsPermission(3, position);
                }
                break;
            // Shares a text for this row, with the app name given by AppConfig when the built text
            // is empty.
            case 4:
                if (showShareContext) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String s = buildNowPlayingText(audioItem);
                            if (s.length() == 0) {
                                s = getString(R.string.listening_to, AppConfig.getAppName(this, selectedIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, s);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Only parks the item and opens dialog 3; the fetch itself starts in onPrepareDialog.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Downloads the track and then plays it. A pending play intent with the index, list id
            // and manager prefix, holding a pending load intent so the list can be reloaded, goes
            // to the cache, directly or through a DOWNLOAD intent when the cache is not connected.
            // Each PendingIntent gets its own request code, so they do not replace each other.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev468896.app507361.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev468896.app507361.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1585088761_e6e8d5ff9a_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent preparePlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (preparePlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, preparePlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT", preparePlayIntent);
                                startService(downloadIntent);
                            }
                            analyticsEventName();
                            getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads without playing, directly through the cache or through a DOWNLOAD intent
            // when it is not connected.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a connected cache service.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                analyticsEventName();
                getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
                break;
            // Pause and stop act only on the row the service is currently playing from this list.
            case 16:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Restarts from the beginning. The playing row is sought to 0 and its saved progress
            // zeroed; any other row only has its saved progress zeroed, which needs the cache. The
            // rows are redrawn only when something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playlistPlaying) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setEntryProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setEntryProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, directly or through a DELETE intent when the cache is not
            // connected.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                consumeEvent = super.onContextItemSelected(menuItem);
                break;
        }
        return consumeEvent;
    }

    /**
     * The share item, when kept, always shows as an action. The refresh item is kept only when
     * refreshNeeded, and a refresh requested earlier now shows its progress view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Ticks the submenu items that match the current shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem childItem;
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                childItem = subMenu.findItem((shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (childItem != null) {
                    childItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu subMenu = repeatModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                int repeatItemResId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatItemResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemResId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItemResId = R.id.repeat_mode_off;
                        break;
                }
                childItem = subMenu.findItem(repeatItemResId);
                if (childItem != null) {
                    childItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu items by id; each branch below returns its own result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // With a prepared service, the text is "listening to" plus the now-playing text,
            // followed by the uri for web items. Without one, the current row of our list is used.
            // An empty result falls back to the app name.
            case R.id.share:
                String s = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                        s = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.isUrl()) {
                        if (s.length() > 0) {
                            s = s + " ";
                        }
                        s = s + audioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    s = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (s.length() == 0) {
                    s = getString(R.string.listening_to, AppConfig.getAppName(this, selectedIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, s);
                startActivity(intent);
                return true;
            // Shuffle items still return the superclass result after setting the mode.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                return super.onOptionsItemSelected(item);
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                return super.onOptionsItemSelected(item);
            // Repeat items are handled here only when a list exists; otherwise the superclass
            // decides.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            case R.id.refresh:
                // Remember where to scroll after reload
                saveListPosition();
                // Expansion ends with a PLAYLIST_EXPANDED broadcast, whose handler calls
                // setupAdapter and so restores the saved position.
                expandPlaylist();
                analyticsEventName();
                getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
                return true;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            default:
                boolean consumeEvent = super.onOptionsItemSelected(item);
                return consumeEvent;
        }
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, and adds a space and the uri
     * for web items. It uses the bare uri when there is no title. For example, title "Song",
     * artist "A", year "Y" and no album give "Song (A, Y)". The result is wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // The title is non-empty on this path, so the space is always added before the
                // uri.
                if (audioItem.isUrl()) {
                    text = ((title.length() > 0) ? title + " " : title) + audioItem.uri;
                } else {
                    text = title;
                }
            } else {
                String uri = audioItem.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * For expandable lists, a list last expanded by the manager is expanded again, and a list last
     * saved is reloaded from file with a one-day limit. Any other status leaves the current list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the cache and player services and registers the three receivers. Each step is guarded,
     * so a repeated onStart does not double up. refreshPlaybackUi runs last, often before the
     * connection arrives, so the controls read idle until onServiceConnected redraws them.
     */
    @Override
    public void onStart() {

        super.onStart();
        // The audio cache keeps the tracks downloaded from the web; its connection sets the
        // shared cache file and merges this player's old one.
        if (!cacheServiceBound) {
            bindService(new Intent("com.mivorio.dev468896.app507361.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        playerType = PodcastPreferences.getPlayerType(this);
        // playerType is read fresh from preferences on each start.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev468896.app507361.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev468896.app507361.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088761_e6e8d5ff9a.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * The scroll offset is read from the live dialog only while it shows; otherwise no offset is
     * written, and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * The flag is set for a configuration change and cleared again in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the scroll position and current track whenever the screen loses focus.
     */
    @Override
    public void onPause() {

        super.onPause();

        saveListPosition();

        retainedInstance = false;
    }

    /**
     * Undoes onStart and drops the cached views, so the next onStart looks them up afresh.
     */
    @Override
    public void onStop() {

        super.onStop();
        // The cache is bound in each onStart, so it is unbound even while still connecting.
        unbindService(cacheServiceConnection);
        // Cleared at once, so the next onStart binds again.
        cacheServiceBound = false;

        // An expandable list is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audioplayer_1585088761_e6e8d5ff9a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // A running cache sync would otherwise keep reading a service that is being unbound.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // A bind still connecting is undone as well.
        if (serviceBound || serviceBindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping seekBar also ends the progress updater chain on its next tick.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Cancels any info fetch so its callback does not reach a destroyed activity, and drops the
     * service reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Play hands our list to the service and plays its current index, or 0 without a list. Pause
     * and stop go to the service whatever list it holds.
     */
    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                startService(intent);
                analyticsEventName();
                getString(R.string.Audioplayer_1585088761_e6e8d5ff9a_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it plays this list. Otherwise they
            // only move our list's current index and redraw, without starting playback.
            if (isServicePlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.TrackAdvance.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between the two modes, with a toast each time.
            if (getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // each time.
            Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }
}
