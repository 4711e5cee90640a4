/*
 * Shows one player's track list, drives the shared playback service from a control bar (play,
 * pause, previous, next, shuffle, repeat, seek bar) and mirrors what that service reports. On
 * create the playlist is either built at once from resource arrays or, when it is expandable,
 * requested from the playlist manager service, whose broadcasts install it, merge it into the
 * playback service and save it. Bindings to the playback and cache services and three local
 * broadcast receivers are set up in onStart and torn down in onStop. Per-track context menus set
 * ringtones, share, download, and open a track-info dialog filled by background lookup tasks.
 */
package com.mivorio.dev468896.app507361;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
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

import com.mivorio.dev468896.app507361.Playlist.ExpandMode;
import com.mivorio.dev468896.app507361.Playlist.RepeatMode;
import com.mivorio.dev468896.app507361.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1585088825_a12f71b934 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.OnItemContextMenuListener, PlaylistAdapter.OnItemClickListener {
    /**
     * Static, so one checker serves every instance of this screen; isAccessAllowed asks it with
     * the key "none".
     */
    private static MivorioActivity.AccessChecker adChecker = new MivorioActivity.AccessChecker();

    /*
     * The player's own things: its playlist manager, resources, files and track-info helpers.
     * The audio players that share this screen's code answer them with their own.
     */

    String playerId() {
        return "Audioplayer_1585088825_a12f71b934";
    }

    /**
     * Used as the expander path for every playlist built here, and as the asset folder in
     * onPrepareDialog while no playlist is loaded yet.
     */
    String playlistPath() {
        return "Audioplayer_1585088825_a12f71b934/playlist_26";
    }

    int titleResId() {
        return R.string.Audioplayer_1585088825_a12f71b934_activity_title;
    }

    /**
     * Row layout handed to PlaylistAdapter when refreshPlaylistView creates the adapter.
     */
    int rowLayout() {
        return R.layout.audio_list_row_audioplayer_1585088825_a12f71b934;
    }

    /** The player's array of track files, titles, descriptions or types. */
    int trackArray(String kind) {
        // getIdentifier returns 0 when no array of that name exists, and that 0 is what reaches
        // Playlist and the manager extras. For example, kind "types" looks up the array named
        // playerId() + "_track_types".
        return getResources().getIdentifier(playerId() + "_track_" + kind, "array", getPackageName());
    }

    /** An action or broadcast of the player's playlist manager. */
    String managerName(String name) {
        // Plain concatenation, so intents sent here and the filter built in onStart match only if
        // both go through this method. For example, "broadcast.ERROR" becomes the package prefix,
        // the player id, ".PlaylistManager." and then "broadcast.ERROR".
        return "com.mivorio.dev468896.app507361." + playerId() + ".PlaylistManager." + name;
    }

    Class<?> managerClass() {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.class;
    }

    /**
     * The manager hands playlists over through this static slot: savePlaylistToFile and
     * launchPlaylistExpand fill it before starting the service, and PlaylistManagerReceiver reads
     * it back when a LOADED or EXPANDED broadcast arrives.
     */
    void managerSetLoadedPlaylist(Playlist playlist) {
        Audioplayer_1585088825_a12f71b934_PlaylistManager.setLoadedPlaylist(playlist);
    }

    Playlist managerGetLoadedPlaylist() {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.getLoadedPlaylist();
    }

    /**
     * onCreate uses this to decide whether to start a load or just wait for the job already
     * running to broadcast its result.
     */
    boolean managerIsLoadingOrExpanding(ContextWrapper context) {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.isLoadingOrExpanding(context);
    }

    boolean managerIsExpanding(ContextWrapper context) {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.isExpanding(context);
    }

    /**
     * onStop checks this so it does not start a save while the manager is already saving or
     * expanding.
     */
    boolean managerIsSavingOrExpanding(ContextWrapper context) {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.isSavingOrExpanding(context);
    }

    /**
     * onRestart reads this status to choose between expanding again and reloading the saved file.
     */
    PlaylistStatus managerGetStatus(ContextWrapper context) {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.getStatus(context);
    }

    String managerGetPrefix() {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.getPrefix();
    }

    Intent managerCreateLoadIntent(Context context, String fileName) {
        return Audioplayer_1585088825_a12f71b934_PlaylistManager.createLoadIntent(context, fileName);
    }

    /**
     * Factory methods for the callbacks that the lookup tasks started in onPrepareDialog report
     * to; each callback gets this activity so it can call showTrackInfo, clearTrackInfo and the
     * other hooks below.
     */
    DataCallbacks.DataCallback streamCallback(AudioItem item) {
        return new Audioplayer_1585088825_a12f71b934_StreamMetadataCallback(this, item);
    }

    TrackInfoCallback trackInfoCallback(AudioItem item) {
        return new Audioplayer_1585088825_a12f71b934_TrackInfoLoadedCallback(this, item);
    }

    Runnable trackInfoFallback(AudioItem item) {
        return new Audioplayer_1585088825_a12f71b934_TrackInfoFallbackRunnable(this, item);
    }

    Runnable trackInfoFailure() {
        return new Audioplayer_1585088825_a12f71b934_TrackInfoErrorRunnable(this);
    }
    /**
     * The screen's own playlist. It may be replaced by a manager result, or by the service's own
     * object when playerConnection finds the same playlist already loaded there.
     */
    private Playlist playlist;
    /**
     * Track index waiting on a permission answer; -1 means nothing is pending. Every result path
     * resets it, so a later answer cannot act on an old index.
     */
    private int pendingItemIndex = -1;
    /**
     * Only passed to AppConfig.getAppName when the share text would otherwise be empty.
     */
    int currentIndex = -1;

    private int lastRotation = -1;
    /**
     * Permission kind 1, 2 or 3 waiting for an answer, also used as the request code. Kinds 1, 2
     * and 3 become ringtone types 1, 2 and 4 in startSetRingtone.
     */
    private int pendingPermissionType = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * When true, refreshPlaylistView or the service connection starts track 0 once both the
     * playlist and the service exist; onCreate clears it.
     */
    private boolean pendingAutoPlay;
    /**
     * Kept across recreation; it decides whether onStop saves the playlist and whether onRestart
     * reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; only expandable
     * playlists get it.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can replay
     * it; it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;

    private int backgroundColor;
    /**
     * Both tint colors are replaced by applyThemeColors during onCreate.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives; onStart binds only when both are false, and onStop unbinds when either is true.
     */
    private boolean serviceBinding = false;
    private boolean serviceBound = false;
    private ImageButton playButton;
    private ImageButton pauseButton;

    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Alternates on each blink tick and decides whether the next tick shows or hides the elapsed
     * time.
     */
    private boolean statusBlinkOn = false;
    private AudioService audioService;

    protected RecyclerView recyclerView;
    /**
     * A receiver field is non-null exactly while that receiver is registered: onStart creates one
     * only when the field is null, and onStop unregisters it and sets the field back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;

    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Cancelled and cleared in onStop so a pass over the list does not outlive the screen's cache
     * binding.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Set when the framework asks for a retained instance during recreation, cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * Last text given to the title view, kept even when the view is missing so onSaveInstanceState
     * can store it under "StatusText".
     */
    private String trackTitle;

    private CacheItemCallbacks cacheHelper;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It is consumed
     * once, by refreshPlaylistView or by the service connection, whichever runs with both playlist
     * and service present.
     */
    private int autoPlayTrack = -1;

    /**
     * A single Toast is reused, so quick successive messages replace each other instead of
     * queueing.
     */
    private Toast toast = null;
    /**
     * All menu flags start true here; the ringtone entry also needs telephony support, checked in
     * onItemContextMenu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Created during construction on the main thread, so lookup callbacks that may run elsewhere
     * post their dialog work through it.
     */
    private final Handler uiHandler = new Handler();

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The request code is the pending permission kind. Only the first result is read because a
     * single permission is requested. Kinds 1 and 2 keep their number as the ringtone type, and
     * kind 3 becomes alarm type 4; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetRingtone(this.pendingItemIndex, 1);
                }

                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetRingtone(this.pendingItemIndex, 2);
                }

                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetRingtone(this.pendingItemIndex, 4);
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Cleared for every request code, including ones passed to super, so no later answer
        // reuses this index.
        this.pendingPermissionType = -1;
        this.pendingItemIndex = -1;
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isDetailActivity() {
        return false;
    }

    /**
     * True only when the service is bound and holds a playlist that isSamePlaylist with the
     * screen's own. The seek bar, the play and pause buttons, previous and next, and the whole
     * AudioServiceReceiver depend on this test.
     */
    private boolean isServicePlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * If the menu is not built yet there is no refresh item to expand, so the request is stored
     * and onCreateOptionsMenu calls this again. For example, a PLAYLIST_NOT_LOADED broadcast that
     * arrives before the menu exists sets startProgressWhenReady to true.
     */
    private void startProgressAnimation() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }

        this.startProgressWhenReady = pending;
    }

    /**
     * Also drops any stored request, so a menu built later does not start the spinner.
     */
    private void stopProgressAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again every time because onStop sets the field to null. With the
     * service on this playlist, it fills bar, times and title from the service; otherwise it puts
     * every control back to its no-track state.
     */
    private void refreshPlaybackUi() {
        String state;
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isServicePlaylistActive()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when the view reference was dropped or no real
                    // title is shown, so text set by a broadcast, such as an error message, is not
                    // overwritten. playTrackAt nulls the view reference on purpose to force this
                    // refresh.
                    if (this.trackTitleView == null || this.trackTitle == null || this.trackTitle.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    // -1 means the service has no position to report, so the bar goes to the start
                    // and the label shows 0:00.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        state = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        state = "0:00";
                    }

                    this.setCurrentTime(state);
                    int duration = this.audioService.getDuration();
                    this.setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        // Starts the once-a-second updater only while playing; progressUpdater
                        // then reposts itself for as long as the service keeps playing.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // Each refresh installs a new listener, which replaces the previous one. Only
                // drags by the user seek, and only when the service still plays this screen's
                // playlist; the time label follows the drag in any case.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1585088825_a12f71b934.this.audioService != null) {
                            if (Audioplayer_1585088825_a12f71b934.this.isServicePlaylistActive()) {
                                Audioplayer_1585088825_a12f71b934.this.audioService.seekTo(progress);
                            }

                            Audioplayer_1585088825_a12f71b934.this.setCurrentTime(formatTime(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                // Disabled and zeroed because the service is missing or playing another list. The
                // list is also redrawn so no row keeps a playing indicator.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.resetStatusBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * The static slot is filled before the service starts so the manager saves this exact object.
     * The file name matches the one given to LOAD and EXPAND.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(managerName("action.SAVE"), (Uri) null, (Context) this, managerClass());
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", playerId() + "_playlist.json");
        managerSetLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stops blinking and forces the elapsed time visible, since a stopped blink could leave it
     * hidden.
     */
    private void resetStatusBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onItemClick(int index) {
        if (index >= 0) {
            this.playTrackAt(index);
            getAnalyticsEventName();
            this.getString(titleResId());
        }

    }

    /**
     * The title comes first, then whichever of album, artist and year are present in brackets,
     * joined by ", ". For example, title "T", album "A", no artist and year "Y" give "T (A, Y)",
     * and year alone gives "T (Y)". A downloadable item gets a space and its uri added. Without a
     * title the uri alone is used, with no uri appended. The result is then placed into the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String titleText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;
            boolean hasTitle = title != null && title.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasTitle) {
                StringBuilder builder;
                StringBuilder header;
                if (hasAlbum || hasArtist || hasYear) {
                    builder = new StringBuilder();
                    builder.append(title);
                    if (hasAlbum) {
                        header = new StringBuilder();
                        header.append(" (");
                        header.append(album);
                        if (hasArtist) {
                            header.append(", ");
                            header.append(artist);
                        }

                        if (hasYear) {
                            header.append(", ");
                            header.append(year);
                        }
                    } else if (hasArtist) {
                        header = new StringBuilder();
                        header.append(" (");
                        header.append(artist);
                        if (hasYear) {
                            header.append(", ");
                            header.append(year);
                        }
                    } else {
                        header = new StringBuilder();
                        header.append(" (");
                        header.append(year);
                    }

                    header.append(")");
                    titleText = header.toString();
                    builder.append(titleText);
                    titleText = builder.toString();
                } else {
                    titleText = title;
                }

                if (audioItem.isDownloadable()) {
                    if (titleText.length() > 0) {
                        titleText = titleText + ' ';
                    }

                    titleText = titleText + audioItem.uri;
                }
            } else {
                title = audioItem.uri;
                if (title != null && title.length() > 0) {
                    titleText = audioItem.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, titleText);
    }

    /**
     * The age limit is sent in milliseconds. onCreate sends 0 after a recreation or while info is
     * shown, and 86400000 otherwise (24 × 60 × 60 × 1000, one day), as does onRestart. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expand.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent(managerName("action.LOAD"), (Uri) null, (Context) this, managerClass());
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", playerId() + "_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * SHUFFLE keeps the current drawable and tints it active. SEQUENTIAL resets the drawable and
     * tints it inactive, and any other value does the same through its own early return.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int colorFilter;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorFilter = this.inactiveColor;
                    break;
                case SHUFFLE:
                    colorFilter = this.activeColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The mode goes on both the screen's playlist and the service's. The service copy is
     * reshuffled only when there is no screen playlist or hasSameOrder reports an order different
     * from the one just shuffled, so a list shared by both is not shuffled twice. The mode is
     * stored under "PLAYLIST_MODE" with a synchronous commit.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toast) {
        Playlist servicePlaylist;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Menu callers pass null to change the mode without a toast; the shuffle button passes a
        // message.
        if (toast != null && toast.length() > 0) {
            this.showToast(toast);
        }

    }

    /**
     * Lookup callbacks may call this off the main thread, so the dialog work is posted to
     * uiHandler. The task fields are cleared at once, before the post runs, so a recreation in
     * between does not start the lookup again.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        this.metadataTask = null;
        this.gettingTrackItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the info dialog is shown.
                    // showingTrackInfo is set first so that onPrepareDialog fills the rows for
                    // dialog 2.
                    Audioplayer_1585088825_a12f71b934.this.removeDialog(3);
                    Audioplayer_1585088825_a12f71b934.this.applyTrackInfo(item, metadata);
                    Audioplayer_1585088825_a12f71b934.this.trackInfoScrollY = 0;
                    Audioplayer_1585088825_a12f71b934.this.showingTrackInfo = true;
                    Audioplayer_1585088825_a12f71b934.this.showDialog(2);
                    Audioplayer_1585088825_a12f71b934.this.differsFromLastBad(item.uri);
                }
            });
        }

    }

    /** A finished lookup is no longer pending, so a recreation does not start it again. */
    void clearTrackInfo() {
        this.metadataTask = null;
        this.gettingTrackItem = null;
    }

    /** A new info dialog opens scrolled to the top. */
    void refreshTrackInfoViews() {
        this.trackInfoScrollY = 0;
    }

    /** The info dialog is built anew for the next track, with no views of the last one. */
    void prepareTrackInfoDialog() {
        this.removeDialog(2);
    }

    /**
     * True only for a non-null source that differs from lastBadHtml. onPrepareDialog uses it to
     * skip the network lookup for the source recorded there and show empty metadata instead.
     */
    boolean differsFromLastBad(String source) {
        return source != null && !source.equals(this.lastBadHtml);
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }

    }

    /**
     * OFF shows the repeat icon tinted inactive. ONE_TRACK shows the repeat-one icon tinted
     * active. ALL_TRACKS shows the plain repeat icon and ends tinted active through the shared
     * SRC_IN filter applied after the switch. Any other value shows the plain icon tinted
     * inactive.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int colorFilter;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorFilter = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorFilter = this.activeColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    colorFilter = this.activeColor;
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            imageView.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pause is shown only while playing on this screen's playlist; otherwise play is shown. One of
     * the two is always visible, and each button is looked up only once.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && this.isServicePlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * -1 means the active color is taken from the toolbar theme's primary text color; any other
     * value is used as given. The inactive color is the theme's secondary text color derived from
     * it, or the active color itself when no theme is found. Shuffle and repeat start inactive
     * until their update methods tint them.
     */
    private void applyThemeColors(int activeColor) {
        if (activeColor == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                this.activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.wrapContext(this, themeId));
            }
        } else {
            this.activeColor = activeColor;
        }

        this.inactiveColor = this.activeColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.wrapContext(this, themeId), this.activeColor);
        }

        ImageView playIcon = (ImageView) this.findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        playIcon = (ImageView) this.findViewById(R.id.pause);
        if (playIcon != null) {
            playIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView view = (TextView) this.findViewById(R.id.track_title);
        if (view != null) {
            view.setTextColor(this.activeColor);
        }

        view = (TextView) this.findViewById(R.id.time_current);
        if (view != null) {
            view.setTextColor(this.activeColor);
        }

        ImageView prevIcon = (ImageView) this.findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        prevIcon = (ImageView) this.findViewById(R.id.next);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        prevIcon = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        prevIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        view = (TextView) this.findViewById(R.id.time_total);
        if (view != null) {
            view.setTextColor(this.activeColor);
        }

    }

    /**
     * The file name does not include playerId, unlike the playlist file name, so the shuffle and
     * repeat modes stored here are not keyed per player.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev468896.app507361.AudioActivity", MODE_PRIVATE);
    }

    /**
     * loadSavedRepeatMode returns null only when getPrefs returns null; otherwise it defaults to
     * OFF, so the playlist and service fallbacks are reached only in that case.
     */
    private RepeatMode getSavedRepeatMode() {
        RepeatMode repeatMode = this.loadSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode shuffleMode = this.loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
     */
    private RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        return prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
    }

    /**
     * Same scheme as the repeat mode, under the key "PLAYLIST_MODE" with SEQUENTIAL as the
     * default.
     */
    private ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        return prefs != null ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Before Android M no runtime check exists, so writing system settings counts as allowed.
     */
    private boolean canWriteSystemSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Only a telephony manager reporting PHONE_TYPE_NONE counts as no phone; a missing manager
     * counts as having one.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService;
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhoneService = false;
        } else {
            hasPhoneService = true;
        }

        return hasPhoneService;
    }

    /**
     * Resolves the name through the cache service's getFilePath and tests whether that file
     * exists. It is false when the cache service is not connected or the name is null or empty.
     */
    private boolean isCachedFile(String uri) {
        File file;
        boolean isCached = false;
        if (this.audioCacheService != null && uri != null && uri.length() > 0) {
            String filePath = this.audioCacheService.getFilePath(uri);
            file = new File(filePath);
            if (file.exists()) {
                isCached = true;
            } else {
                isCached = false;
            }
        }

        return isCached;
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    private static boolean isStorageMounted() {
        // Read-only storage does not pass.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * stored scroll position. An explicit auto-play track takes priority over pendingAutoPlay.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, rowLayout()));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }

        this.restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            boolean isSamePlaylist;
            if (this.autoPlayTrack >= 0) {
                isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Plays only when the service is stopped, or paused on another playlist. For
                // example, a service paused on this very list is left paused, and autoPlayTrack is
                // still reset to -1.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isSamePlaylist) {
                    this.playTrackAt(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else if (this.pendingAutoPlay) {
                isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isSamePlaylist) {
                    this.playTrackAt(0);
                }
            } else {
                // With no auto-play request nothing is consumed; without playlist or service
                // neither flag is touched, so playerConnection can act on them later.
                return;
            }

            this.pendingAutoPlay = false;
        }

    }

    /**
     * Uses the activity's private preferences, separate from getPrefs, with position 0 when
     * nothing was stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, along with the playlist's
     * player state name and current index. Nothing at all is written while the layout manager is
     * null.
     */
    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            int firstVisiblePosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = 0;
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    /**
     * With real metadata the title becomes the item title, two line breaks and the song title (or
     * just the item title when the song title is empty), followed by status, listener counts and
     * bitrate lines. The empty metadata value, compared by reference, gives just the item title
     * and no status text. Artist, album and year are always cleared so onPrepareDialog hides those
     * rows.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        String meta;
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String crlf = System.getProperty("line.separator");
            this.trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + crlf + crlf + metadata.getSongTitle() : item.title;
            StringBuilder sb = new StringBuilder();
            // A status of 0 reads as offline; any other value reads as online.
            sb.append(this.getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            sb.append(crlf);
            sb.append(this.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners));
            sb.append(crlf);
            sb.append(this.getString(R.string.metadata_peak_listeners, metadata.peakListeners));
            sb.append(crlf);
            sb.append(this.getString(R.string.metadata_max_listeners, metadata.maxListeners));
            sb.append(crlf);
            sb.append(this.getString(R.string.metadata_bitrate, metadata.bitrate));
            meta = sb.toString();
        } else {
            this.trackInfoTitle = item.title;
            meta = "";
        }

        this.trackInfoShoutcast = meta;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * The text is kept even when the view cannot be found, so it survives in saved state.
     */
    private void setTrackTitle(String title) {
        this.trackTitle = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    private void setTotalTime(String timeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeText);
        }

    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * telephony for ringtone type 1. Each failure shows a toast and stops. On success
     * SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void startSetRingtone(int itemIndex, int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        if (this.playlist.isValidIndex(itemIndex)) {
            audioItem = this.playlist.getItem(itemIndex);
        }

        if (audioItem != null) {
            if (audioItem.type.isLiveStream()) {
                Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                return;
            }

            if (!this.hasPhoneService() && ringtoneType == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            Intent svc = new Intent(this, SetRingtoneService.class);
            svc.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_ITEM", audioItem);
            svc.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            svc.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            this.startService(svc);
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only types 1, 2 and 4 reach this method; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    private void setCurrentTime(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }

    }

    /**
     * The bar is looked up on demand because onStop drops the field.
     */
    private void resetSeekBarProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. Back or a tap
     * outside goes to the cancel listener, which callers use to clear their pending state.
     */
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    /**
     * The pending kind and index are stored first because both the rationale dialog and the system
     * prompt answer later. The kind doubles as the request code so onRequestPermissionsResult can
     * map the answer back.
     */
    private void requestRingtonePermission(int permissionType, int itemIndex) {
        this.pendingPermissionType = permissionType;
        this.pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any answer other than positive drops the pending request.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1585088825_a12f71b934.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audioplayer_1585088825_a12f71b934.this.pendingPermissionType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                Audioplayer_1585088825_a12f71b934.this.pendingPermissionType = -1;
                                Audioplayer_1585088825_a12f71b934.this.pendingItemIndex = -1;
                            }
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1585088825_a12f71b934.this.pendingPermissionType = -1;
                        Audioplayer_1585088825_a12f71b934.this.pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.pendingPermissionType);
            }
        } else {
            // Already granted: kinds map to ringtone types 1, 2 and 4 at once and the pending
            // state is cleared; any other kind does nothing but clear.
            switch (permissionType) {
                case 1: {
                    this.startSetRingtone(itemIndex, 1);
                    break;
                }
                case 2: {
                    this.startSetRingtone(itemIndex, 2);
                    break;
                }
                case 3: {
                    this.startSetRingtone(itemIndex, 4);
                    break;
                }
            }

            this.pendingPermissionType = -1;
            this.pendingItemIndex = -1;
        }

    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(titleResId());
    }

    /**
     * Callers assign the loaded list to this.playlist first, so the equality test compares the
     * service list with the new list. An equal list skips the index work; a different playlist
     * altogether leaves the service untouched through the early return. Otherwise the service's
     * current track is carried over into the new list before the service receives it.
     */
    private void mergeServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it still points at the service's
                    // current item; otherwise the item is searched in the new list, first by
                    // identity and then by uri. For example, index -1 with current uri "u" at
                    // position 2 of the new list gives current index 2.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        index = -1;
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto the new list, so the UI reads it
                // from either object.
                newPlaylist.playerState = this.audioService.getPlaybackState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.retryCount = 0;
        }

    }

    /**
     * The manager slot is seeded with an empty playlist carrying path, saved modes and owner
     * class, and the four resource array ids are sent. The manager saves after expanding and
     * answers with PLAYLIST_EXPANDED, or ERROR with status ERROR_EXPANDING; both stop the spinner
     * started here.
     */
    private void launchPlaylistExpand() {
        Intent intent = new Intent(managerName("action.EXPAND"), (Uri) null, this.getApplicationContext(), managerClass());
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = playlistPath();
        expander.expandMode = ExpandMode.AUTOMATIC;
        expander.shuffleMode = this.getSavedShuffleMode();
        expander.repeatMode = this.getSavedRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        managerSetLoadedPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID", trackArray("files"));
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID", trackArray("titles"));
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackArray("descriptions"));
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackArray("types"));
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", playerId() + "_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startProgressAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(titleResId());
        boolean hadSavedState = false;

        // The controls are inflated into the stub before any control is looked up, because the
        // buttons found below live in that layout.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id from the controls' own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Every control routes to onClick, which tells them apart by view id.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        // The list size changes only through the adapter, so the fixed-size hint applies to the
        // RecyclerView itself.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // hadSavedState becomes true when the info dialog was showing or a lookup was pending;
        // that makes the load below pass an age limit of 0.
        if (savedInstanceState != null) {
            hadSavedState = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = hadSavedState;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.gettingTrackItem != null) {
                hadSavedState = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackTitle = savedInstanceState.getString("StatusText");
            if (this.trackTitle != null) {
                this.setTrackTitle(this.trackTitle);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.pendingAutoPlay = false;
        // Only when the manager is idle is new work started here. An expandable list is requested
        // asynchronously and arrives by broadcast; any other list is built synchronously from the
        // resource arrays and shown at once.
        if (!managerIsLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, trackArray("types"), trackArray("files"));
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.requestPlaylistLoad(!this.showingTrackInfo && !hadSavedState ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = playlistPath();
                Playlist.PlaylistExpander loadedExpander = expander.fromResources(this, trackArray("files"), trackArray("titles"), trackArray("descriptions"), trackArray("types"));
                loadedExpander.expandMode = ExpandMode.AUTOMATIC;
                loadedExpander.shuffleMode = this.getSavedShuffleMode();
                loadedExpander.repeatMode = this.getSavedRepeatMode();
                loadedExpander.ownerClassName = this.getClass().getName();
                this.playlist = loadedExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            // A job is already running, so this screen waits for its broadcast. Only a fresh start
            // needs to work out expandability again, and a running expand gets the spinner.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, trackArray("types"), trackArray("files"));
                this.needRefreshAction = this.playlistExpandable;
            }

            if (managerIsExpanding(this)) {
                this.startProgressAnimation();
            }
        }

        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        this.applyThemeColors(-1);
    }

    /**
     * The group id encodes the action and the item id carries the list position, which
     * onContextItemSelected reads back. The track-info entry is offered only when the item exists.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int listPosition) {
        if (this.playlist != null && this.playlist.isValidIndex(listPosition)) {
            AudioItem item = this.playlist.getItem(listPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, listPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneMenuEnabled && this.hasPhoneService()) {
                menu.add(1, listPosition, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationMenuEnabled) {
                menu.add(2, listPosition, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmMenuEnabled) {
                menu.add(3, listPosition, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareMenuEnabled) {
                menu.add(4, listPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isAccessAllowed() {
        return adChecker.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Reloads the content ad into its container after the base class has refreshed its own.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request 50 comes from the system write-settings page opened by
     * requestWriteSettingsPermission. If writing is now allowed the stored request moves on to the
     * storage permission step; otherwise it is dropped. Every result also goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSystemSettings()) {
                if (pendingPermissionType != -1 && pendingItemIndex != -1) {
                    this.requestRingtonePermission(pendingPermissionType, pendingItemIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands the screen's playlist to the service and starts it at the current index, or 0
     * without a playlist. Pause and stop just send the service's actions. Previous and next ask
     * the service only when it plays this list; otherwise they move the screen's index and redraw
     * the list.
     */
    @Override
    public final void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.retryCount = 0;
                    // Action and class both come from the bound service object, so the command
                    // reaches that same running service.
                    Intent svc = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
                    svc.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                    this.startService(svc);
                    getAnalyticsEventName();
                    this.getString(titleResId());
                }
            } else if (vid == R.id.pause) {
                if (this.audioService != null) {
                    Intent intIntent = new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intIntent);
                }
            } else if (vid == R.id.stop) {
                if (this.audioService != null) {
                    Intent intStop = new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intStop);
                }
            } else if (vid == R.id.prev) {
                if (this.isServicePlaylistActive()) {
                    Intent intPrev = new Intent(this.audioService.getPreviousAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intPrev);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.next) {
                if (this.isServicePlaylistActive()) {
                    Intent intNext = new Intent(this.audioService.getNextAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intNext);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.TrackAdvance.MANUAL);
                    RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.indicator_shuffle) {
                // The toggle reads the stored mode, not the playlist's, so the preference file is
                // what decides the next state.
                if (this.getSavedShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (vid == R.id.indicator_repeat) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
                RepeatMode repeatMode = this.getSavedRepeatMode();
                String toastText;
                switch (repeatMode) {
                    case OFF:
                        toastText = this.getString(R.string.repeating_current_song);
                        this.setRepeatMode(RepeatMode.ONE_TRACK, toastText);
                        break;
                    case ONE_TRACK:
                        toastText = this.getString(R.string.repeating_all_songs);
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
                        break;
                    case ALL_TRACKS:
                        toastText = this.getString(R.string.repeat_is_off);
                        this.setRepeatMode(RepeatMode.OFF, toastText);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Unlike shuffle, the service gets the mode through its own setter rather than through its
     * playlist. The mode is stored under "REPEAT_MODE" with a synchronous commit.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIcon(repeatMode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            this.showToast(toast);
        }

    }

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
     * Handles the playlist manager's broadcasts: installing a loaded or expanded playlist,
     * starting an expand when nothing was loaded, and stopping the spinner on an expand error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (managerName("broadcast.PLAYLIST_LOADED").equals(action)) {
                boolean updateService;
                // Decided before this.playlist is replaced: the service is updated only if it has
                // no playlist or holds the screen's previous one.
                if (Audioplayer_1585088825_a12f71b934.this.audioService != null && (Audioplayer_1585088825_a12f71b934.this.audioService.getPlaylist() == null || Audioplayer_1585088825_a12f71b934.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1585088825_a12f71b934.this.playlist))) {
                    updateService = true;
                } else {
                    updateService = false;
                }

                // The stored modes override whatever the loaded file carried.
                RepeatMode repeatMode = Audioplayer_1585088825_a12f71b934.this.getSavedRepeatMode();
                ShuffleMode shuffleMode = Audioplayer_1585088825_a12f71b934.this.getSavedShuffleMode();
                Playlist loadedPlaylist = managerGetLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1585088825_a12f71b934.this.playlist = loadedPlaylist;
                    Audioplayer_1585088825_a12f71b934.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1585088825_a12f71b934.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1585088825_a12f71b934.this.mergeServicePlaylist(Audioplayer_1585088825_a12f71b934.this.playlist);
                    Audioplayer_1585088825_a12f71b934.this.refreshPlaylistView();
                    Audioplayer_1585088825_a12f71b934.this.updateShuffleIcon(Audioplayer_1585088825_a12f71b934.this.getSavedShuffleMode());
                    Audioplayer_1585088825_a12f71b934.this.updateRepeatIcon(Audioplayer_1585088825_a12f71b934.this.getSavedRepeatMode());
                    // The loaded list is written back right away, so the file holds the current
                    // modes and index.
                    Audioplayer_1585088825_a12f71b934.this.savePlaylistToFile();
                    if (updateService) {
                        Audioplayer_1585088825_a12f71b934.this.audioService.setPlaylist(Audioplayer_1585088825_a12f71b934.this.playlist);
                        Audioplayer_1585088825_a12f71b934.this.audioService.retryCount = 0;
                    }

                    Audioplayer_1585088825_a12f71b934.this.refreshPlaybackUi();
                    // A service paused on this list starts the blink, as it does when the service
                    // connects.
                    if (Audioplayer_1585088825_a12f71b934.this.audioService != null && Audioplayer_1585088825_a12f71b934.this.isServicePlaylistActive()
                            && Audioplayer_1585088825_a12f71b934.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (Audioplayer_1585088825_a12f71b934.this.blinkTimer != null) {
                            Audioplayer_1585088825_a12f71b934.this.blinkTimer.start();
                        }
                    }
                }
            } else if (managerName("broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                Audioplayer_1585088825_a12f71b934.this.launchPlaylistExpand();
            } else if (managerName("broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Same steps as for a load, but without saving, since the expand intent already
                // asked the manager to save. The spinner stops even when no playlist was
                // delivered.
                boolean updateService;
                if (Audioplayer_1585088825_a12f71b934.this.audioService != null && (Audioplayer_1585088825_a12f71b934.this.audioService.getPlaylist() == null || Audioplayer_1585088825_a12f71b934.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1585088825_a12f71b934.this.playlist))) {
                    updateService = true;
                } else {
                    updateService = false;
                }

                RepeatMode repeatMode = Audioplayer_1585088825_a12f71b934.this.getSavedRepeatMode();
                ShuffleMode shuffleMode = Audioplayer_1585088825_a12f71b934.this.getSavedShuffleMode();
                Playlist expandedPlaylist = managerGetLoadedPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1585088825_a12f71b934.this.playlist = expandedPlaylist;
                    Audioplayer_1585088825_a12f71b934.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1585088825_a12f71b934.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1585088825_a12f71b934.this.mergeServicePlaylist(Audioplayer_1585088825_a12f71b934.this.playlist);
                    Audioplayer_1585088825_a12f71b934.this.refreshPlaylistView();
                    Audioplayer_1585088825_a12f71b934.this.updateShuffleIcon(Audioplayer_1585088825_a12f71b934.this.getSavedShuffleMode());
                    Audioplayer_1585088825_a12f71b934.this.updateRepeatIcon(Audioplayer_1585088825_a12f71b934.this.getSavedRepeatMode());
                    if (updateService) {
                        Audioplayer_1585088825_a12f71b934.this.audioService.setPlaylist(Audioplayer_1585088825_a12f71b934.this.playlist);
                        Audioplayer_1585088825_a12f71b934.this.audioService.retryCount = 0;
                    }
                }

                Audioplayer_1585088825_a12f71b934.this.stopProgressAnimation();
            } else if (!managerName("broadcast.PLAYLIST_SAVED").equals(action) && managerName("broadcast.ERROR").equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1585088825_a12f71b934.this.stopProgressAnimation();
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
     * Background pass that brings each tracked cache entry in line with the files on disk and with
     * what the service is playing, then tells onPostExecute whether any entry changed. isCancelled
     * is checked at each track, so the cancel in onStop ends the loop early.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1585088825_a12f71b934 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                boolean enableUi = NetworkChecker.isAvailable();
                boolean autoFetch = NetworkChecker.isDownloadAllowed();
                boolean isPlaylistActive;
                AudioItem currentItem;
                // With a service bound, entries also get playback states; without one only the
                // flag and file checks below run.
                if (this.activity.audioService != null) {
                    isPlaylistActive = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    if (isPlaylistActive) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    } else {
                        // When the service plays another list, isPlaylistActive is false and the
                        // current-track branch further down never runs.
                        currentItem = AudioItem.empty();
                    }

                    int trackCount = this.activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < trackCount; i++) {
                        if (this.isCancelled()) {
                            break;
                        }

                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String audioSource = item.uri;
                            boolean isCurrentTrack = item.matches(currentItem);
                            if (this.activity.audioCacheService.isTracked(audioSource)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(audioSource);
                                if (cacheItem.cached) {
                                    // A cached flag is cleared unless NetworkChecker.isAvailable()
                                    // is true and the file still exists; a DOWNLOADED entry
                                    // without the flag either gets it or falls back to NONE.
                                    if (!(enableUi && this.activity.isCachedFile(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setEntryFlag(audioSource, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enableUi && this.activity.isCachedFile(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setEntryFlag(audioSource, true);
                                    } else {
                                        this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                // The state comes from the snapshot taken before the updates
                                // above. Queued entries start downloading only when downloads are
                                // allowed and the track is downloadable and not live.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoFetch && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlaylistActive || !isCurrentTrack)) {
                                    this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's entry follows the service: streaming, playing or
                            // paused.
                            if (isPlaylistActive && isCurrentTrack) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.PLAYING);
                                    }

                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int trackCount = this.activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < trackCount; i++) {
                        if (this.isCancelled()) {
                            break;
                        }

                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String audioSource = item.uri;
                            if (this.activity.audioCacheService.isTracked(audioSource)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(audioSource);
                                if (cacheItem.cached) {
                                    if (enableUi && this.activity.isCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }

                                    this.activity.audioCacheService.setEntryFlag(audioSource, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (enableUi && this.activity.isCachedFile(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setEntryFlag(audioSource, true);
                                    } else {
                                        this.activity.audioCacheService.setEntryStatus(audioSource, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws only for a pass that finished uncancelled and changed something.
            Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Every broadcast is ignored unless the service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1585088825_a12f71b934.this.isServicePlaylistActive()) {
                return;
            }

            if ("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the service's title, the pause button and a zeroed bar. The
                    // blink stops because a new track is loading.
                    case Preparing:
                        if (Audioplayer_1585088825_a12f71b934.this.audioService != null) {
                            Audioplayer_1585088825_a12f71b934.this.setTrackTitle(Audioplayer_1585088825_a12f71b934.this.audioService.getNowPlayingText());
                        }

                        Audioplayer_1585088825_a12f71b934.this.updatePlayPauseButtons(true);
                        Audioplayer_1585088825_a12f71b934.this.resetStatusBlink();
                        if (Audioplayer_1585088825_a12f71b934.this.seekBar != null) {
                            Audioplayer_1585088825_a12f71b934.this.seekBar.setProgress(0);
                        }

                        Audioplayer_1585088825_a12f71b934.this.setCurrentTime("0:00");
                        break;
                    // The title is cleared unless it is already the no-track text.
                    case Stopped:
                        Audioplayer_1585088825_a12f71b934.this.resetSeekBarProgress();
                        Audioplayer_1585088825_a12f71b934.this.updatePlayPauseButtons(false);
                        Audioplayer_1585088825_a12f71b934.this.resetStatusBlink();
                        if (Audioplayer_1585088825_a12f71b934.this.trackTitle != null && !Audioplayer_1585088825_a12f71b934.this.trackTitle.equals(Audioplayer_1585088825_a12f71b934.this.getString(R.string.no_track))) {
                            Audioplayer_1585088825_a12f71b934.this.setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi reads duration and position and starts the once-a-second
                    // updater.
                    case Playing:
                        Audioplayer_1585088825_a12f71b934.this.refreshPlaybackUi();
                        Audioplayer_1585088825_a12f71b934.this.updatePlayPauseButtons(true);
                        Audioplayer_1585088825_a12f71b934.this.resetStatusBlink();
                        break;
                    case Paused:
                        Audioplayer_1585088825_a12f71b934.this.updatePlayPauseButtons(false);
                        if (Audioplayer_1585088825_a12f71b934.this.blinkTimer != null) {
                            Audioplayer_1585088825_a12f71b934.this.blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows show per-track play state, so the list is redrawn after every state change.
                RecyclerView.Adapter adapter = Audioplayer_1585088825_a12f71b934.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1585088825_a12f71b934.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app507361.extra.SEEK_POSITION", 0);
                    Audioplayer_1585088825_a12f71b934.this.seekBar.setProgress(position);
                    Audioplayer_1585088825_a12f71b934.this.setCurrentTime(formatTime(position));
                }

            } else if ("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no-track string. While the service is stopped and a real
                // title is shown, the title is blanked instead of set.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audioplayer_1585088825_a12f71b934.this.audioService != null
                            && Audioplayer_1585088825_a12f71b934.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1585088825_a12f71b934.this.trackTitle != null
                            && !Audioplayer_1585088825_a12f71b934.this.trackTitle.equals(Audioplayer_1585088825_a12f71b934.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audioplayer_1585088825_a12f71b934.this.getString(R.string.no_track);
                }

                Audioplayer_1585088825_a12f71b934.this.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app507361.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1585088825_a12f71b934.this.setTrackTitle(errorMessage);
                }
            }

        }
    }

    /**
     * The item id is the list position set in onItemContextMenu; -1 marks items this screen did
     * not add, which go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        } else {
            boolean handled = true;
            String text;
            switch (item.getGroupId()) {
                // Ringtone, notification and alarm entries first ask for the write-settings
                // permission when it is missing; onActivityResult then continues to the storage
                // permission.
                case 1:
                    if (this.ringtoneMenuEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.requestRingtonePermission(1, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationMenuEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.requestRingtonePermission(2, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmMenuEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.requestRingtonePermission(3, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                // Shares the same text as buildNowPlayingText, with the app-name text used only
                // when that text is empty.
                case 4:
                    if (this.shareMenuEnabled) {
                        Intent sharingIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                text = this.buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = this.getString(R.string.listening_to, AppConfig.getAppName(this, this.currentIndex));
                                }

                                sharingIntent = new Intent("android.intent.action.SEND");
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sharingIntent != null) {
                            this.startActivity(sharingIntent);
                        }
                    }
                    break;
                // Only stores the item and opens the progress dialog; onPrepareDialog for id 3
                // starts the actual lookup.
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.gettingTrackItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Download, then play. The play command for AudioService is wrapped in a
                // PendingIntent together with a PendingIntent for the manager's load intent, and
                // handed to the cache service or sent with a DOWNLOAD intent. The two
                // PendingIntents get separate request codes from RequestCodes.next, because
                // intents that differ only in extras would otherwise resolve to the same
                // PendingIntent.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist prevPlaylist = this.playlist;
                            text = audioItem.title;
                            Intent svc = new Intent("com.mivorio.dev468896.app507361.audio.action.PLAY", null, this, AudioService.class);
                            svc.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", trackIndex);
                            svc.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
                            if (prevPlaylist != null) {
                                svc.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_ID", prevPlaylist.id);
                            }

                            svc.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_MANAGER_PREFIX", managerGetPrefix());
                            if (text != null && !text.isEmpty()) {
                                svc.putExtra("com.mivorio.dev468896.app507361.extra.TITLE", text);
                            }

                            Intent loadIntent = managerCreateLoadIntent(this, playerId() + "_playlist.json");
                            svc.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, svc, 0);
                            if (pendingIntent != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT", pendingIntent);
                                    this.startService(downloadIntent);
                                }

                                getAnalyticsEventName();
                                this.getString(titleResId());
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only: the cache service is called directly when connected, otherwise a
                // DOWNLOAD intent with AUTOPLAY false starts it.
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    this.playTrackAt(trackIndex);
                    getAnalyticsEventName();
                    this.getString(titleResId());
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; the retry count is reset and auto-play turned off first.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.retryCount = 0;
                        this.audioService.setAutoPlay(false);
                        Intent svc = new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(svc);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.retryCount = 0;
                        this.audioService.setAutoPlay(false);
                        Intent svc = new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass());
                        this.startService(svc);
                    }
                    break;
                // Rewind: the playing track seeks to 0 and its cache progress resets, while any
                // other track only has its stored progress reset; the list redraws when something
                // changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean refreshCurrent = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.retryCount = 0;
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setEntryProgress(this.playlist.getUri(trackIndex), 0);
                            }
                            refreshCurrent = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setEntryProgress(this.playlist.getUri(trackIndex), 0);
                            refreshCurrent = true;
                        }

                        if (refreshCurrent) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the connected service, or starts the service
                // with a DELETE intent.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                Intent intCachedelete = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                intCachedelete.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
                                this.startService(intCachedelete);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }

            return handled;
        }
    }

    /**
     * Dialog 2 is the track-info dialog. Its view is kept in trackInfoView so onPrepareDialog can
     * fill it and onSaveInstanceState can read its scroll. OK and cancel both clear
     * showingTrackInfo. Dialog 3 is the progress dialog shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1585088825_a12f71b934.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1585088825_a12f71b934.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog aborts the running lookup and removes the
                        // dialog, so it is built fresh next time.
                        if (Audioplayer_1585088825_a12f71b934.this.metadataTask != null) {
                            Audioplayer_1585088825_a12f71b934.this.metadataTask.cancel(true);
                            Audioplayer_1585088825_a12f71b934.this.metadataTask = null;
                            Audioplayer_1585088825_a12f71b934.this.gettingTrackItem = null;
                            Audioplayer_1585088825_a12f71b934.this.removeDialog(3);
                        }

                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (!this.shareActionEnabled) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // starts now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startProgressAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * The running lookup is cancelled and the service reference dropped; unbinding already
     * happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.gettingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Saves the scroll position, then rebuilds the playlist from resources through the
            // manager.
            case R.id.refresh:
                this.saveScrollPosition();
                this.launchPlaylistExpand();
                getAnalyticsEventName();
                this.getString(titleResId());
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle entries leave handled false, so the item also reaches
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.share:
                String shareText = "";
                Intent sharingIntent;
                String title;
                // A prepared service supplies the text: its now-playing title inside listening_to,
                // plus the uri for a downloadable item. Otherwise the playlist's current item is
                // used, and with neither the app name fills the text.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }

                        shareText = shareText + audioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    title = this.buildNowPlayingText(this.playlist.getCurrentItem());
                    shareText = title;
                }

                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, AppConfig.getAppName(this, this.currentIndex));
                }

                sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(sharingIntent);
                handled = true;
                break;
            // Repeat entries count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intStop = new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass());
                    this.startService(intStop);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saving the scroll here lets refreshPlaylistView restore it on the next load.
        super.onPause();
        this.saveScrollPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 shows each of its five sections only when its text is non-empty; otherwise the
     * heading, divider and text are hidden. Dialog 3 starts the lookup that matches the pending
     * item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll waits for layout through post, since the new text has no
                            // height before then.
                            sv.post(new Runnable() {
                                @Override
                                public final void run() {
                                    sv.scrollTo(0, Audioplayer_1585088825_a12f71b934.this.trackInfoScrollY);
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

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams use StreamMetadataTask on the uri, assets use MetadataTask on an asset
            // file descriptor, and anything else uses StreamTrackInfoTask on the uri. Each result
            // comes back through the callbacks made above.
            final AudioItem trackItem = this.gettingTrackItem;
            if (trackItem != null) {
                if (trackItem.type.isLiveStream()) {
                    // A source recorded in lastBadHtml skips the network and shows the info dialog
                    // at once with empty metadata.
                    if (this.differsFromLastBad(trackItem.uri)) {
                        this.gettingTrackItem = trackItem;
                        StreamMetadataTask streamTask = new StreamMetadataTask(streamCallback(trackItem));
                        this.metadataTask = streamTask;
                        streamTask.execute(new String[]{trackItem.uri});
                        return;
                    }

                    this.showTrackInfo(trackItem, StreamMetadata.empty());
                    return;
                }

                this.gettingTrackItem = trackItem;
                if (trackItem.isAsset()) {
                    MetadataTask assetTask = new MetadataTask(trackInfoCallback(trackItem));
                    this.metadataTask = assetTask;

                    // openFd throws IOException for a missing asset and for assets stored
                    // compressed; either way the lookup is abandoned and the fallback runnable is
                    // posted.
                    try {
                        String sourceUrl = trackItem.uri;
                        // Asset paths are relative to the playlist folder when one is set. For
                        // example, folder "f" and source "t.mp3" give "f/t.mp3". Until a recreated
                        // screen has its list again, the folder is the list's own path.
                        String folder = this.playlist != null ? this.playlist.folder : playlistPath();
                        if (folder != null && !"".equals(folder)) {
                            sourceUrl = folder + "/" + sourceUrl;
                        }

                        AssetFileDescriptor descriptor = this.getAssets().openFd(sourceUrl);
                        assetTask.execute(new AssetFileDescriptor[]{descriptor});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.metadataTask = null;
                        this.gettingTrackItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(trackInfoFallback(trackItem));
                        }
                    }
                    return;
                }

                StreamTrackInfoTask infoTask = new StreamTrackInfoTask(trackInfoCallback(trackItem));
                this.metadataTask = infoTask;
                infoTask.execute(new String[]{trackItem.uri});
                return;
            }

            // With no pending item the failure runnable is posted; it is built by
            // trackInfoFailure.
            if (this.uiHandler != null) {
                this.uiHandler.post(trackInfoFailure());
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        MenuItem modeItem;
        SubMenu modeMenu;
        if (item != null) {
            modeMenu = item.getSubMenu();
            if (modeMenu != null) {
                modeItem = modeMenu.findItem(this.getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            modeMenu = menuItem.getSubMenu();
            if (modeMenu != null) {
                Playlist.RepeatMode mode = this.getSavedRepeatMode();
                int modeId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                modeItem = modeMenu.findItem(modeId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists only: EXPANDED status re-expands from resources, SAVED reloads the
     * file with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus = managerGetStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.launchPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * A pending lookup item is saved so the next onCreate treats the state as restored. The scroll
     * offset is read from the live dialog view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.gettingTrackItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.trackTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The audio cache keeps the tracks downloaded from the web; its connection sets the
        // shared cache file and merges this player's old one.
        if (!cacheBound) {
            bindService(new Intent("com.mivorio.dev468896.app507361.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Read on every start so a change made elsewhere applies when the screen comes back.
        this.playerType = PodcastPreferences.getPlayerType(this);
        Intent playerIntent;
        // The bind is skipped while one is connected or still connecting; playerConnection sets
        // serviceBound when it arrives.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            playerIntent = new Intent("com.mivorio.dev468896.app507361.audio.action.START", (Uri) null, this, AudioService.class);
            playerIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
            this.bindService(playerIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }

        // All receivers register with the local broadcast manager, so they only see broadcasts
        // sent inside this app.
        if (this.audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev468896.app507361.broadcast.ERROR");
            serviceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver((BroadcastReceiver) this.audioServiceReceiver, serviceFilter);
            }
        }

        IntentFilter filter;
        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app507361.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver((BroadcastReceiver) this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter(managerName("broadcast.PLAYLIST_LOADED"));
            filter.addAction(managerName("broadcast.PLAYLIST_NOT_LOADED"));
            filter.addAction(managerName("broadcast.PLAYLIST_SAVED"));
            filter.addAction(managerName("broadcast.PLAYLIST_EXPANDED"));
            filter.addAction(managerName("broadcast.ERROR"));
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver((BroadcastReceiver) this.playlistManagerReceiver, filter);
            }
        }

        // Shows the no-service state until playerConnection arrives and calls this again.
        this.refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cache is bound in each onStart, so it is unbound even while still connecting.
        unbindService(cacheConnection);
        cacheBound = false;
        // Saves only for expandable playlists, and only when the manager is not already saving or
        // expanding.
        if (this.playlistExpandable) {
            if (!managerIsSavingOrExpanding(this)) {
                this.savePlaylistToFile();
            }
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // A bind still connecting is undone as well.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver((BroadcastReceiver) this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver((BroadcastReceiver) this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver((BroadcastReceiver) this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // View references are dropped so the next refresh looks them up again, and the spinner
        // stops.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopProgressAnimation();
    }

    /**
     * Opens the system write-settings page for this package with request code 50; onActivityResult
     * continues with the stored kind and index. Declining or cancelling clears them.
     */
    private void requestWriteSettingsPermission(int permissionType, int itemIndex) {
        this.pendingPermissionType = permissionType;
        this.pendingItemIndex = itemIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app507361"));
                        Audioplayer_1585088825_a12f71b934.this.startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Audioplayer_1585088825_a12f71b934.this.pendingPermissionType = -1;
                        Audioplayer_1585088825_a12f71b934.this.pendingItemIndex = -1;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1585088825_a12f71b934.this.pendingPermissionType = -1;
                Audioplayer_1585088825_a12f71b934.this.pendingItemIndex = -1;
            }
        });
    }

    /**
     * -1 as background keeps the current background; the title color goes to applyThemeColors,
     * where -1 means the theme's colors.
     */
    @Override
    protected final void applyColors(int backgroundColor, int titleColor) {
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(this.backgroundColor);
            }
        }

        this.applyThemeColors(titleColor);
    }

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1585088825_a12f71b934.this.currentTimeView != null) {
                int visibility = Audioplayer_1585088825_a12f71b934.this.statusBlinkOn ? View.VISIBLE : View.INVISIBLE;
                Audioplayer_1585088825_a12f71b934.this.currentTimeView.setVisibility(visibility);
                Audioplayer_1585088825_a12f71b934.this.statusBlinkOn = !Audioplayer_1585088825_a12f71b934.this.statusBlinkOn;
            }

        }
    });
    /**
     * Moves bar and label to the service position, then reposts itself after 1000 ms only while
     * the service plays. A null seek bar, as after onStop, ends the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1585088825_a12f71b934.this.audioService != null) {
                if (Audioplayer_1585088825_a12f71b934.this.seekBar != null) {
                    int position = Audioplayer_1585088825_a12f71b934.this.audioService.getCurrentPosition();
                    if (position != -1) {
                        Audioplayer_1585088825_a12f71b934.this.seekBar.setProgress(position);
                        Audioplayer_1585088825_a12f71b934.this.setCurrentTime(formatTime(position));
                    } else {
                        Audioplayer_1585088825_a12f71b934.this.seekBar.setProgress(position);
                        Audioplayer_1585088825_a12f71b934.this.setCurrentTime("0:00");
                    }

                    if (Audioplayer_1585088825_a12f71b934.this.audioService.isPlaying()) {
                        Audioplayer_1585088825_a12f71b934.this.seekBar.postDelayed(Audioplayer_1585088825_a12f71b934.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Text for the info dialog's rows, filled by applyTrackInfo or the callbacks and kept across
     * recreation in saved state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is pending; non-null across a recreation means the lookup starts
     * again when dialog 3 is prepared.
     */
    AudioItem gettingTrackItem;
    /**
     * The running lookup, cancelled when the progress dialog is cancelled and in onDestroy.
     */
    BaseInfoTask metadataTask;
    /**
     * Volatile because lookup callbacks may write it from a background thread while the main
     * thread reads it.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    View trackInfoView;

    /**
     * cacheBound turns true only when the connection arrives; the service reference comes from the
     * binder's serviceReference.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDelete(playerId() + "_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheHelper = null;
        }
    };

    /**
     * On connect the UI is refreshed and the blink starts if paused. A non-empty service list that
     * is the same playlist replaces the screen's copy, so both share one object; otherwise the
     * service gets the screen's list. Any pending auto-play runs after that, and the icons follow
     * the stored modes.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null && isServicePlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }

                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }

            updateShuffleIcon(getSavedShuffleMode());
            updateRepeatIcon(getSavedRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * The item is taken from the adapter, so nothing plays until the list has an adapter and the
     * service is bound. Nulling the title view makes refreshPlaybackUi take the service's title.
     * If the service is not bound yet, it is bound with the play intent, and the connection
     * refreshes the UI.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(index);
        }

        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.retryCount = 0;
            this.audioService.setAutoPlay(false);
            Intent svc = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
            svc.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", index);
            this.startService(svc);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(svc, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }
}
