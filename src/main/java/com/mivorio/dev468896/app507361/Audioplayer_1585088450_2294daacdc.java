/*
 * Runs an audio playlist screen. It builds or loads a Playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService, with an AudioCacheService bound alongside for
 * downloads and cache state. onStart binds both services and registers three local broadcast
 * receivers, and onStop unbinds and unregisters them, so each start/stop cycle pairs its own binds
 * and registrations. Playback changes come back from the service as broadcasts handled by
 * AudioServiceReceiver, which keeps the seek bar, times, play/pause buttons and a blinking paused
 * time label in step. Loading, saving and expanding the list run in a separate PlaylistManager
 * service whose results arrive through PlaylistManagerReceiver and replace the shared playlist
 * field. Row context menus lead to ringtone setting behind two permission steps, sharing, cache
 * actions and a track info dialog filled by background tasks.
 */
package com.mivorio.dev468896.app507361;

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
 * The activity is its own click listener for the transport buttons and its own row click and row
 * context menu listener for PlaylistAdapter. Every callback therefore reads and writes the same
 * playlist, audioService and cacheService fields.
 */
public class Audioplayer_1585088450_2294daacdc extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.OnItemContextMenuListener, PlaylistAdapter.OnItemClickListener {
    private static boolean sEnabled = true;
    /**
     * One checker is shared by all instances of this screen; isAccessAllowed asks it with the key
     * "none".
     */
    private static MivorioActivity.AccessChecker sAdChecker = new MivorioActivity.AccessChecker();
    /**
     * The running track info lookup. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared as soon as a result is delivered, so at most one lookup
     * is tracked at a time.
     */
    BaseInfoTask infoTask;
    /**
     * The item whose info is being fetched. onSaveInstanceState stores it under
     * "GettingTrackInfo", so a recreated screen can reopen the progress dialog and start the
     * lookup again.
     */
    AudioItem pendingItem;
    /**
     * Cancelled and dropped in onStop, so a sync never outlives the visible screen.
     */
    private Audioplayer_1585088450_2294daacdc.CacheSyncTask cacheTask;
    /**
     * The trackInfo text fields carry the info dialog's content from fillTrackInfo to
     * onPrepareDialog, and across recreation through the saved state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;

    String trackInfoArtist;
    String trackInfoYear;

    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Root view inflated for dialog 2 in onCreateDialog. onPrepareDialog fills its children and
     * onSaveInstanceState reads its scroll offset, so it must exist before either runs.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog. It is saved from the live ScrollView and
     * reapplied by a posted scrollTo once the dialog is laid out.
     */
    int trackInfoScrollY;
    /**
     * Compared by differsFromLastBadHtml. A live stream whose uri equals this value skips the
     * metadata lookup and opens with empty info. Being volatile, any read sees the latest write
     * from any thread.
     */
    volatile String lastBadHtml;
    /**
     * Last text put into the track title, kept even when the view is missing. It is compared
     * against R.string.no_track to decide whether incoming text may overwrite it.
     */
    private String statusText;
    /**
     * True from showTrackInfo until the dialog's OK or cancel. It is saved, so a recreated screen
     * shows the dialog again with the stored fields.
     */
    boolean showingTrackInfo;
    /**
     * Refresh menu item whose action view is expanded to show progress. It is null before the
     * options menu is built and when refresh is not offered.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress is asked for before the menu exists. onCreateOptionsMenu starts the
     * progress once refreshItem is available.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the menu. It is true only for expandable playlists.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    /**
     * Requests that track 0 plays once both the playlist and the service are ready. onCreate
     * resets it to false, and either the service connection or refreshPlaylistView clears it after
     * acting.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Dropped when the cache service disconnects.
     */
    private CacheItemCallbacks adHolder;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the cache connection is up. onStart checks it before binding, and onStop resets
     * it after unbinding.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * Passed to AppConfig.getAppName for the share text used when no track text is available.
     */
    int currentIndex = -1;
    /**
     * pendingRequestCode and pendingPosition remember a ringtone request (1 ringtone, 2
     * notification, 3 alarm) and its row while the user is away granting a permission. -1 in both
     * means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    /**
     * Created lazily by showToast and reused for every message.
     */
    private Toast toast = null;
    /**
     * serviceBound becomes true in onServiceConnected. bindRequested is set the moment a bind is
     * issued, so onStart does not bind twice and onStop can unbind a bind that is still
     * connecting.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Each flag gates one context menu entry or the share action. Both building the menu and
     * handling the choice check the flag.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the blink. When it is true, the next tick shows the label.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity, so its Looper is the UI thread's. Runnables posted from callbacks
     * therefore touch views safely.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    /**
     * Connection to AudioService. It reconciles the service's playlist with this screen's list and
     * runs any autoplay request that waited for the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceReference, and the result may be null.
            // Each use below checks audioService for null first.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // Controls are refreshed before reconciliation, so they reflect whatever the service
            // was already playing.
            updateControls();

            // Reconnecting to a paused session of this playlist resumes the blinking time label.
            if (audioService != null && isPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // If the service already holds a non-empty playlist that isSamePlaylist as ours, the service's
            // instance is adopted so its order and position win. An empty or absent service
            // playlist is replaced by ours. A different non-empty playlist is left untouched.
            if (playlist != null && audioService != null) {
                Playlist served = audioService.getPlaylist();
                if (served != null && served.size() != 0) {
                    if (playlist.isSamePlaylist(served)) {
                        playlist = served;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        // The adapter is switched to the service's instance as well, so rows and
                        // controls read one shared object.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(served);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }

                // An explicit "AutoPlayTrack" row from the launching intent takes precedence over
                // autoPlayPending. Both are cleared, so the request plays once. This only runs
                // with a playlist present; otherwise refreshPlaylistView acts on the request
                // later.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Indicators are redrawn last because the mode getters can fall back to the service's
            // modes.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService. It only publishes the service in cacheService; users of
     * cacheService check it for null, and the non-null path is preferred to starting the service
     * with an intent.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            // The shared cache file is set first. Then the screen's own "_cache.dat" file is
            // passed to mergeAndDelete.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1585088450_2294daacdc_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            adHolder = null;
        }
    };
    // Toggles the current time label on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Until the label has been looked up, ticks do nothing. Starting with timeVisible
            // false, the first tick hides the label and the second shows it again.
            if (currentTimeView != null) {
                int visibility;
                // View.INVISIBLE rather than GONE: the hidden label keeps its space, so the row
                // does not shift on every blink.
                if (timeVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                timeVisible = !timeVisible;
            }
        }
    });

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int backgroundColor;
    private int accentColor = 0xdfffffff;
    private int dimColor = 0xdfffffff;
    private int lastRotation = -1;
    private int autoPlayTrack = -1;
    /**
     * Polls the service's position once a second. It reschedules itself only while the service
     * reports playing, so the loop ends on its own after pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means none is known. The label falls back to "0:00", and
                    // ProgressBar clamps the -1 progress up to its minimum.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * The main gate for service-driven UI. It is true only when the service's playlist
     * isSamePlaylist as this screen's, so another screen's playback never drives these controls.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * From API 23, changing system sounds needs the WRITE_SETTINGS grant. Earlier levels always
     * pass.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        // A missing manager is treated as having telephony, so the ringtone entry stays offered.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Any other state than Environment.MEDIA_MOUNTED, including read-only, counts as
        // not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Progress is shown by expanding the refresh item's action view. Without the item, the request
     * is parked in progressWhenReady.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            // The refresh action is not available yet; start once the menu is built
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Also cancels any parked request, so a later menu build does not start progress.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Re-finds the seek bar on each call because onStop nulls it. When this playlist is active,
     * the bar, times and buttons are synced to the service. Otherwise the whole control row is
     * reset to the idle "no track" state.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                // Before the service is prepared, duration and position are unknown, so only the
                // progress is zeroed.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // Now-playing text replaces the status only when no title view is cached, no
                    // status is set, or the status still shows "no track", so a message set by a
                    // broadcast is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String text;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTime(text);
                    int duration = audioService.getDuration();
                    // A duration of -1 shows as "0:00", the same as an unknown position.
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the once-a-second progressUpdater loop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each call. Only user drags act, and the seek reaches
                // the service only if this playlist is still active when the drag happens.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlaylistActive()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                // The return skips the idle reset below.
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setStatusText(getString(R.string.no_track));
            stopBlinking();
            // The rows are redrawn against the idle state.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The playlist travels to the manager through the static setLoadedPlaylist rather than the
     * intent, which carries only the file name. It is set before startService so it is in place
     * when SAVE is handled.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1585088450_2294daacdc_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585088450_2294daacdc_playlist.json");
        Audioplayer_1585088450_2294daacdc_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds "title (artist, album, year)" with empty parts left out. Example: title "Song",
     * artist "A", no album, year "1999" gives "Song (A, 1999)". Album "B" alone gives "Song (B)".
     * URL items get their uri appended after a space. With no title the uri stands alone. The text
     * is then placed into R.string.listening_to.
     */
    private String buildShareText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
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
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // A URL item's uri is appended after a space. A non-URL item keeps just the built
                // title.
                text = item.isUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * maxAgeMillis goes to the manager with the file name. onCreate passes 86400000 ms (24 × 60 ×
     * 60 × 1000, one day), or 0 while a track info dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1585088450_2294daacdc_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585088450_2294daacdc_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called when a lookup finishes. The pending fields are cleared at once, so a state save
     * during the hand-off does not restart the lookup. The dialog work is posted to the UI thread:
     * the progress dialog is removed, the fields are filled, the scroll is reset, and the info
     * dialog is shown.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * The metadata is compared by reference with the StreamMetadata.empty() sentinel. With real
     * metadata, the title becomes "item title", two line breaks, then the song title, and the
     * status lines fill the shoutcast section. Artist, album and year are always blanked, so those
     * sections stay hidden.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata info) {
        String text;
        if (info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
            text = new StringBuilder()
                    .append(getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    info.peakListeners)).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                    info.maxListeners)).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                    info.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            text = "";
        }
        trackInfoShoutcast = text;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL resets the icon and uses the dim color. SHUFFLE keeps the current icon and uses
     * the accent color. Any other mode gets the dim look and returns early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = dimColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The local list is shuffled first. The service's list is reshuffled only when its order now
     * differs from ours. When both fields hold one shared instance, hasSameOrder is true after the
     * first shuffle, so the order is not shuffled twice. The mode is persisted under
     * "PLAYLIST_MODE", and a toast appears only when a message is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist served;
        if (audioService != null) {
            served = audioService.getPlaylist();
        } else {
            served = null;
        }
        if (served != null) {
            served.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !served.hasSameOrder(playlist) : true)) {
                served.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon. OFF and ALL_TRACKS use the plain repeat icon, dim
     * for OFF and accent for ALL_TRACKS.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = dimColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service is told first, then the local list. The mode is persisted under "REPEAT_MODE",
     * which getRepeatMode reads before any list or service value. Menu callers pass a null message
     * and get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Positive and negative buttons share one listener, so each caller tells them apart by the
     * which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing this activity's own
     * playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The cache service maps the cached name to a full path, and only the file's existence is
     * checked. The result is false while the cache is not connected or the name is empty.
     */
    private boolean isCachedFilePresent(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /** A finished lookup is no longer pending, so a recreation does not start it again. */
    void clearTrackInfo() {
        infoTask = null;
        pendingItem = null;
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
     * A null uri never differs, so it is treated like the bad uri and its metadata lookup is
     * skipped.
     */
    private boolean differsFromLastBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    private void clearPendingRequest() {
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * The request is recorded first, so either permission path can resume it. A result of 0 from
     * checkSelfPermission is PERMISSION_GRANTED. Without the grant, either a rationale dialog asks
     * first or the system request is made directly with requestCode, and
     * onRequestPermissionsResult finishes the job. With the grant, the ringtone is set now and the
     * pending pair is cleared.
     */
    private void setRingtoneWithPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button than the positive one drops the pending request.
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestCode, not the parameter, is sent, so the result
                                // maps to the same ringtone type.
                                ActivityCompat.requestPermissions(Audioplayer_1585088450_2294daacdc.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingRequestCode);
                                return;
                            default:
                                clearPendingRequest();
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        clearPendingRequest();
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * Hands a freshly loaded list to the service. When the service holds a list with different
     * content that is still the same playlist, the current track position is carried over. The
     * service list's own index is used if it still points at the service's current item. Otherwise
     * newPlaylist is searched by item, then by uri. Example: service index 3, but its current item
     * sits at 5 in the new list, so index 5 is used. A service list from another playlist returns
     * without handing anything over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkConsistency();
                if (!current.isEqualTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new list matches what is playing.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // A single Toast is reused. Repeated taps replace its text instead of queuing a
                // row of toasts.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sends the user to the system write-settings screen for this package with request code 50.
     * onActivityResult checks the grant again on return. Declining or cancelling drops the pending
     * request.
     */
    private void requestWriteSettings(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app507361"));
                            startActivityForResult(intent, 50);
                            return;
                        }
                    default:
                        clearPendingRequest();
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                clearPendingRequest();
            }
        });
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid item, not a live stream, then
     * telephony for ringtones. Each failure shows a long toast.
     * SetRingtoneService does the work, and its outcome is broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Notification and alarm sounds are still allowed on devices without a phone.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * A color of -1 (which is also opaque white, so white cannot be passed explicitly) means the
     * toolbar theme's primary text color. If that theme attribute is absent, the previous accent
     * is kept. dimColor is the theme's secondary text color for that accent, or the accent itself
     * without a theme. Play, pause, prev, next, title and both times get the accent; shuffle and
     * repeat get the dim color.
     */
    private void applyAccentColor(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.wrapContext(this, themeId));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        dimColor = accentColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            dimColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.wrapContext(this, themeId), accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still has it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The local cursor moves first. The service is involved only when the adapter has an item at
     * the index and the service is connected. startService keeps playback running after unbinding.
     * If not bound yet, the same intent binds with BIND_AUTO_CREATE, and
     * onServiceConnected refreshes the controls.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the cached title view lets the next updateControls overwrite the status with
            // the service's now-playing text, since that condition checks trackTitleView == null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                // The start intent doubles as the bind intent. onServiceConnected then refreshes
                // the controls, so updateControls is skipped here.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    /**
     * Only the RingtoneManager types RINGTONE, NOTIFICATION and ALARM are valid. Anything else
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Unlike updateControls, it looks up the seek bar only when none is cached.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Paired with stopBlinking, which also makes the label visible again so it never stays hidden.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventCategory() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Seeds the manager with an empty playlist built by PlaylistExpander, carrying the current
     * modes and this class as owner. The intent passes the resource array ids and asks the manager
     * to save after expanding. The manager answers with PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status, and both stop the refresh progress started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1585088450_2294daacdc_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audioplayer_1585088450_2294daacdc/playlist_22";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1585088450_2294daacdc_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1585088450_2294daacdc_track_files);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1585088450_2294daacdc_track_titles);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1585088450_2294daacdc_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1585088450_2294daacdc_track_types);
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585088450_2294daacdc_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * The adapter is created on the first call and only given the new list later. Then the saved
     * scroll position is restored. Autoplay runs only if the service is stopped, or paused on a
     * different playlist, so it never interrupts playback. A paused session of this list still
     * consumes the autoPlayTrack request. When the service is not connected, the request waits for
     * onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1585088450_2294daacdc));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence makes this isStopped() || (isPaused() && !active).
                if (audioService.isStopped() || audioService.isPaused() && !active) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !active) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named preferences file for shuffle and repeat modes. It is separate from getPreferences,
     * which holds the list position.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev468896.app507361.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A saved mode wins over the list's and the service's. getSavedRepeatMode defaults to OFF
     * whenever preferences exist, so the fallbacks apply only if preferences are null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: saved value, then list, then service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getPlayerPreferences();
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = getPlayerPreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * getPreferences(MODE_PRIVATE) is the activity's own private file, separate from the player
     * preferences that hold the modes.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1). The list's player
     * state name and current index are stored too when a list exists. Runs in onPause and before a
     * refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * Negative positions, such as RecyclerView.NO_POSITION (-1) from a row mid-change, are
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventCategory();
        getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
    }

    /**
     * A background of -1 keeps the current one. The foreground goes to applyAccentColor, where -1
     * means the theme color.
     */
    @Override
    protected final void applyColors(int background, int foreground) {
        if (background != -1) {
            backgroundColor = background;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(backgroundColor);
            }
        }
        applyAccentColor(foreground);
    }

    /**
     * Each entry's item id is the row position and its group id selects the action that
     * onContextItemSelected runs. Track info is offered only for a real item. The ringtone entry
     * also needs a phone radio, while notification and alarm do not.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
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
        return getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
    }

    @Override
    protected final boolean isAccessAllowed() {
        return sAdChecker.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the system write-settings screen. If the grant was given,
     * the request resumes at the storage permission step. Otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the transport buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the whole playlist to the service with the current index, or 0 without a
            // list, and PLAYER_TYPE 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventCategory();
                    getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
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
                // While the service plays this list, prev goes through the service. Otherwise only
                // the local cursor moves and the rows are redrawn, without starting playback.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.TrackAdvance.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the saved mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (getRepeatMode()) {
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

    /**
     * The item id carries the row and the group id the action. An id of -1 and unknown groups go
     * to super. Group 6 stores the item and shows dialog 3; onPrepareDialog then starts the
     * lookup. Every handled group returns true, even when its entry is disabled or fails.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1:
                        // Groups 1–3 need two grants in order: WRITE_SETTINGS first (API 23+),
                        // then external storage in setRingtoneWithPermission.
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(1, itemId);
                                break;
                            }
                            requestWriteSettings(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(2, itemId);
                                break;
                            }
                            requestWriteSettings(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(3, itemId);
                                break;
                            }
                            requestWriteSettings(3, itemId);
                        }
                        break;
                    case 4:
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(itemId);
                                if (audioItem != null) {
                                    String text = buildShareText(audioItem);
                                    // When buildShareText yields nothing, the app name for
                                    // currentIndex is shared instead.
                                    String shareText = text.length() == 0
                                            ? getString(R.string.listening_to, AppConfig.getAppName(this, currentIndex)) : text;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    case 11:
                        // Download the track and start playing it once it is cached
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(). PendingIntents with equal intents and the
                                // same request code would otherwise resolve to one shared
                                // instance.
                                int requestCode = RequestCodes.next();
                                Playlist current = playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev468896.app507361.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                                // The play intent carries the row, playlist id, manager prefix,
                                // title and a PendingIntent that reloads the saved playlist file,
                                // so it can be acted on when this screen is gone.
                                if (current != null) {
                                    playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_ID", current.id);
                                }
                                playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1585088450_2294daacdc_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev468896.app507361.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1585088450_2294daacdc_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1585088450_2294daacdc_playlist.json");
                                playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (autoplayIntent != null) {
                                    // A connected cache service takes the play intent directly.
                                    // Otherwise the DOWNLOAD action starts the service with the
                                    // same uri, autoplay flag and intent.
                                    if (cacheService != null) {
                                        cacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT", autoplayIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventCategory();
                                    getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        // Download only, no autoplay. The bound service is used when connected, or
                        // the service is started with AUTOPLAY false.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (cacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    cacheService.download(audioItem.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs a connected cache service. Without one, nothing
                        // happens.
                        if (playlist != null && cacheService != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        playTrack(itemId);
                        getEventCategory();
                        getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
                        break;
                    case 16:
                        // Pause acts only when the row is the current track of the list the
                        // service is playing.
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        // Stop has the same guard as pause: the row must be the service's current
                        // track of this list.
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 18:
                        // Rewind the track to its start and forget its saved position
                        if (audioService != null && playlist != null) {
                            // For the playing row, the service seeks to 0 and the stored progress
                            // is reset. For any other row, only the stored progress is reset,
                            // which needs the cache. Rows redraw only if something was reset.
                            boolean reset = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                                audioService.retryCount = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setEntryProgress(playlist.getUri(itemId), 0);
                                }
                                reset = true;
                            } else if (cacheService != null) {
                                cacheService.setEntryProgress(playlist.getUri(itemId), 0);
                                reset = true;
                            }
                            if (reset) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                // Deletion goes through the bound service when connected, or as a
                                // DELETE start intent otherwise.
                                if (cacheService == null) {
                                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    cacheService.deleteCache(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: the controls stub is inflated before the buttons are looked up, and the list
     * views exist before any playlist is applied. Saved state is read next. Then the playlist
     * source is chosen: the manager's saved file, arrays built directly, or a manager task already
     * running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the inflated layout's own root id. applyThemeColors later finds
            // it as R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Set when an info dialog was showing or a lookup was pending. A restoring screen then
        // loads with a maximum age of 0 instead of one day.
        boolean restoringDialog;
        if (savedInstanceState != null) {
            restoringDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringDialog;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringDialog = true;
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
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringDialog = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // While the manager is already loading or expanding, no new request is made. Its broadcast
        // delivers the list to PlaylistManagerReceiver.
        if (!Audioplayer_1585088450_2294daacdc_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585088450_2294daacdc_track_types,
                    R.array.Audioplayer_1585088450_2294daacdc_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // 86400000 ms is one day.
                loadPlaylist(!showingTrackInfo && !restoringDialog ? 86400000L : 0L);
            } else {
                // A list that cannot expand is built directly from the resource arrays and shown
                // without the manager.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.path = "Audioplayer_1585088450_2294daacdc/playlist_22";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1585088450_2294daacdc_track_files,
                        R.array.Audioplayer_1585088450_2294daacdc_track_titles,
                        R.array.Audioplayer_1585088450_2294daacdc_track_descriptions,
                        R.array.Audioplayer_1585088450_2294daacdc_track_types);
                resourceBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // A fresh start still works out whether the list can expand, so the refresh item
                // and onStop saving behave as usual.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1585088450_2294daacdc_track_types,
                        R.array.Audioplayer_1585088450_2294daacdc_track_files);
            }
            if (Audioplayer_1585088450_2294daacdc_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current display rotation is recorded in lastRotation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        applyAccentColor(-1);
    }

    /**
     * Id 2 is the track info dialog and id 3 the indeterminate "getting track info" progress
     * dialog. Both are managed dialogs, so Activity keeps them across calls until removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface d, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface d) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog cancels any running lookup and removes the
                    // dialog, so the next showDialog(3) builds a new one.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface d) {
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }
                    });
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is pinned to the action bar when enabled, or removed. The refresh item is
     * kept only when refreshNeeded. A progress request parked before the menu existed is started
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Shuffle choices return false, so the superclass also sees them. Repeat choices count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventCategory();
                getString(R.string.Audioplayer_1585088450_2294daacdc_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                {
                    // A prepared service supplies the share text: its now-playing text unless it
                    // shows "no track", plus the uri for URL items. Otherwise the current playlist
                    // item is used, and as a last resort the app name.
                    String text = "";
                    if (audioService != null && audioService.isPrepared()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0
                                && !nowPlaying.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isUrl()) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + currentItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = buildShareText(playlist.getCurrentItem());
                    }
                    String shareText = text.length() == 0
                            ? getString(R.string.listening_to, AppConfig.getAppName(this, currentIndex)) : text;
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", shareText);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved on each pause, so it survives both recreation and a later
     * refresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Dialog 2: each section (artist, album, year, shoutcast, description) shows its heading,
     * divider and text together only when its text is non-empty; the title falls back to
     * R.string.track_has_no_title. Dialog 3 starts the lookup for pendingItem and picks the task
     * by the item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog's layout; scrolling
                            // earlier would be clamped to nothing.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // Live streams query stream metadata, unless the uri matches lastBadHtml, in which
                // case empty info is shown at once.
                if (item.type.isLiveStream()) {
                    if (differsFromLastBadHtml(item.uri)) {
                        this.pendingItem = item;
                        StreamMetadataTask task = new StreamMetadataTask(new Audioplayer_1585088450_2294daacdc_StreamMetadataCallback(this, item));
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                this.pendingItem = item;
                // Assets are read through an AssetFileDescriptor. Any other item is read from its
                // uri by StreamTrackInfoTask.
                if (item.isAsset()) {
                    MetadataTask task = new MetadataTask(new Audioplayer_1585088450_2294daacdc_TrackInfoLoadedCallback(this, item));
                    infoTask = task;
                    try {
                        String uri = item.uri;
                        // Asset paths are relative to the playlist's asset folder when one is set:
                        // "folder/uri". Until a recreated screen has its list again, the folder is
                        // the list's own path.
                        String folder = playlist != null ? playlist.folder : "Audioplayer_1585088450_2294daacdc/playlist_22";
                        // Example: folder "x" and uri "a.mp3" give "x/a.mp3". A null or empty
                        // folder leaves the uri unchanged.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1585088450_2294daacdc_TrackInfoFallbackRunnable(this, item));
                        }
                        return;
                    }
                }
                StreamTrackInfoTask task = new StreamTrackInfoTask(new Audioplayer_1585088450_2294daacdc_TrackInfoLoadedCallback(this, item));
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item there is nothing to look up. Removal is posted so it runs after
            // showDialog(3) has finished showing the dialog, and the failure is told.
            if (handler != null) {
                handler.post(new Audioplayer_1585088450_2294daacdc_TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Check marks are recomputed each time the menu opens, from the same getters the indicators
     * use, so they follow mode changes made from the buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1–3 match the requests from setRingtoneWithPermission. Only a grant acts, on the
     * stored pendingPosition. The pending pair is cleared for every code, including codes passed
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * Only expandable lists react. An EXPANDED status runs the expansion again. A SAVED status
     * reloads the file, accepting it if it is up to one day old. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1585088450_2294daacdc_PlaylistManager.getStatus(this);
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
     * Marks a configuration change in progress. onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live dialog only while it shows. Otherwise the key is not
     * written and restore defaults to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Receivers are registered only when their field is null. onStop unregisters them and nulls
     * each field, so registration happens once per start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The audio cache keeps the tracks downloaded from the web; its connection sets the
        // shared cache file and merges this player's old one.
        if (!cacheBound) {
            bindService(new Intent("com.mivorio.dev468896.app507361.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app507361.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app507361.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app507361.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs last, so the controls show whatever the service already holds even before the
        // connection callback.
        updateControls();
    }

    /**
     * Mirrors onStart: the services are unbound and the receivers unregistered, so broadcasts stop
     * reaching a stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The cache is bound in each onStart, so it is unbound even while still connecting.
        unbindService(cacheConnection);
        cacheBound = false;
        // An expandable list is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audioplayer_1585088450_2294daacdc_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // A bind still connecting is undone as well.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are nulled, so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions.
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
     * Applies results from the PlaylistManager service. LOADED and EXPANDED swap in the manager's
     * list, keeping the saved shuffle and repeat modes, and update the service, view and
     * indicators. NOT_LOADED falls back to expanding from resources. An ERROR broadcast with
     * status ERROR_EXPANDING stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean reassign = true;
            if ("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist field is replaced. The list is handed to the service
                // only if the service has no list or holds the same playlist as the old one, and
                // never when the service is missing.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    reassign = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1585088450_2294daacdc_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // A loaded list is saved back at once, with its modes overridden by the saved
                    // ones.
                    savePlaylist();
                    if (reassign) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateControls();
                    // The blinking label resumes if the service is paused on this list.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    reassign = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audioplayer_1585088450_2294daacdc_PlaylistManager.getLoadedPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // No save here, since the expand request already asked the manager to save
                    // after expanding.
                    if (reassign) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // Progress stops even when no expanded list was delivered.
                stopRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev468896.app507361.Audioplayer_1585088450_2294daacdc.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status name is not a PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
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
     * Mirrors the service's broadcasts into the controls. Anything arriving while the service
     * plays another list is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                // The state extra is a PlaybackState name. A missing or unknown name makes valueOf
                // throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already shows the pause button and zeroes progress before audio
                    // starts.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Stopped clears the status, unless it still reads "no track".
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    // Playing runs a full updateControls, which also restarts the once-a-second
                    // progress loop.
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows redraw after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app507361.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes "no track". While the service is stopped, incoming
                // text clears a status that is already set, instead of replacing it.
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setStatusText(text);
                return;
            }
            if (!"com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app507361.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, since doInBackground dereferences it without a null check.
         */
        Audioplayer_1585088450_2294daacdc activity;

        /**
         * Returns whether any cache entry changed. With a service, each tracked item's cached flag
         * is matched to its file on disk, queued downloads are started when allowed, and stale
         * PLAYING or STREAMING entries become STOPPED. The item playing from this list is marked
         * STREAMING, PLAYING or PAUSED. Without a service, only the flags are reconciled. The loop
         * stops early on cancel.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist current = activity.playlist;
            boolean changed = false;
            if (current != null && activity.cacheService != null) {
                boolean storageReady = NetworkChecker.isAvailable();
                boolean downloadAllowed = NetworkChecker.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean active = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When another list is playing, AudioItem.empty() stands in, so no row matches
                    // as the playing item.
                    AudioItem playing = active ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.matches(playing);
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A cached entry whose file is gone, or whose storage is
                                // unavailable, loses its flag. Example: cached true but the file
                                // is missing gives flag false.
                                if (cacheItem.cached) {
                                    if (!(storageReady && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.cacheService.setEntryFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setEntryFlag(uri, true);
                                    } else {
                                        activity.cacheService.setEntryStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                        && (!active || !isPlayingItem)) {
                                    activity.cacheService.setEntryStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (active && isPlayingItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // A stopped current item keeps whatever status it had.
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setEntryStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setEntryFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setEntryFlag(uri, true);
                                    } else {
                                        activity.cacheService.setEntryStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean autoboxed by doInBackground. Rows redraw only when something changed and
            // the task was not cancelled.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
