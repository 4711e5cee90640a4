/*
 * Runs a playlist audio player screen. It builds a playlist from resource arrays, or gets one
 * through a playlist manager service that loads, expands and saves a JSON file and answers by
 * local broadcast, then shows it in a RecyclerView and sends play, pause, seek and mode changes to
 * a bound AudioService. onStart binds the player and cache services and registers three local
 * receivers, and onStop undoes each of these, so service callbacks and broadcasts carry playback
 * state to the views only while the screen is started. The activity and the service can end up
 * sharing one Playlist object, and the shuffle and repeat modes are kept in preferences and
 * applied to both. Context-menu actions set a track as a ringtone, notification or alarm sound
 * behind a settings-then-storage permission chain, share text, or open a track-info dialog that
 * background metadata tasks fill in.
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

public class Audioplayer_1585088640_64e5185f07 extends MivorioActivity implements
		PlaylistAdapter.OnItemClickListener,
		PlaylistAdapter.OnItemContextMenuListener,
		View.OnClickListener
{
	/**
	 * Shared by every instance; isAccessAllowed asks it with the key "none" each time the base
	 * activity checks access.
	 */
	private static MivorioActivity.AccessChecker adChecker = new MivorioActivity.AccessChecker();

	/**
	 * Static, so it would outlive single instances; nothing in this class reads or changes it.
	 */
	private static boolean firstLaunch = true;

	/**
	 * True when the resource arrays describe a playlist that must be expanded through the playlist
	 * manager; it decides whether onStop saves the list and whether onRestart reloads or
	 * re-expands it, and it is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks refreshPlaylistView or onServiceConnected to start track 0 once both a playlist and a
	 * service exist; onCreate sets it false, so it only starts if something else sets it.
	 */
	private boolean autoPlayPending;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none; it is
	 * consumed, and reset to -1, by whichever of refreshPlaylistView or onServiceConnected first
	 * sees both playlist and service.
	 */
	private int autoPlayIndex = -1;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	
	private int backgroundColor;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receiver and
	 * refreshPlaybackUi compare it with the no_track string to decide whether to replace it.
	 */
	private String trackTitle;
	
	private LocalBroadcastManager broadcastManager;
	
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	
	/**
	 * True while the track-info dialog is open; it is saved in the instance state so a recreated
	 * screen shows the dialog again.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	/**
	 * Vertical scroll of the info dialog's text, saved from the live view in onSaveInstanceState
	 * and put back by onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Track whose info is being looked up; set before the progress dialog opens and read by
	 * onPrepareDialog to start the lookup, and saved as a Parcelable so a recreation can resume
	 * it.
	 */
	AudioItem pendingTrack;
	/**
	 * Running lookup task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	BaseInfoTask trackInfoTask;
	/**
	 * Volatile because lookup callbacks may set it from another thread; isNewHtml compares a
	 * stream URI with it, so a live stream whose URI equals it is shown with empty metadata
	 * instead of being fetched again.
	 */
	volatile String lastBadHtml;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareContextOption = true;
	private boolean showShareAction = true;
	/**
	 * The request code (1 ringtone, 2 notification, 3 alarm) and track index waiting for a
	 * permission answer; -1 means none, and every path that ends the request resets both.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private Toast toast = null;
	private boolean configurationRetained;
	private PlayerType playerType = PlayerType.STREAM;
	
	private MenuItem refreshMenuItem;
	private boolean startProgressOnReady;
	private boolean needRefreshAction;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Tint for active controls; repeatColor is the tint for inactive mode indicators. Both keep
	 * these start values until applyThemeColors replaces them.
	 */
	private int shuffleColor = 0xdfffffff;
	private int repeatColor = 0xdfffffff;
	/**
	 * bindingStarted is set as soon as bindService is called, so onStart does not bind twice
	 * before onServiceConnected sets serviceBound, and onStop can unbind a bind that has not
	 * connected yet.
	 */
	private boolean serviceBound = false;
	private boolean bindingStarted = false;
	private AudioService audioService;
	/**
	 * Stays -1 in this class; it is only passed to AppConfig.getAppName when share text has to
	 * fall back to the app name.
	 */
	int currentTrackIndex = -1;
	private boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, the main thread, so runnables posted to it
	 * may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Moves the seek bar and time label once a second while the service plays; it posts itself
	 * again only while isPlaying is true, so pausing or stopping ends the loop after one more
	 * tick.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if ((audioService != null) && (seekBar != null)) {
				final int position = audioService.getCurrentPosition();
				// The service reports -1 when it has no position; the label then reads 0:00.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	/**
	 * The list this screen shows; after onServiceConnected it may be the very same object the
	 * service plays from.
	 */
	private Playlist playlist;
	
	/**
	 * True only when both the service and the local playlist exist and the playlist says the
	 * service's list is the same playlist; most playback updates are shown only in that case, so a
	 * service busy with another player's list does not drive this screen.
	 */
	private boolean isServicePlayingPlaylist() {
		boolean couldBePlaylist = false;
		if ((audioService != null) && (playlist != null)) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				couldBePlaylist = true;
			}
		}
		return couldBePlaylist;
	}
	
	/**
	 * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so the answer
	 * there is always true.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}
	
	/**
	 * Assumes a phone when no TelephonyManager is returned; only PHONE_TYPE_NONE (for example a
	 * tablet on Wi-Fi only) turns it false, which hides or refuses the ringtone option.
	 */
	private boolean hasPhoneService() {
		boolean phone = true;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				phone = false;
			}
		}
		return phone;
	}
	
	/**
	 * Readable version of the current state of external storage.
	 *
	 * @return <code>true</code> if external storage is mounted, <code>false</code> otherwise
	 */
	private static boolean isExternalStorageMounted() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * The refresh action view can only be expanded once onCreateOptionsMenu has found
	 * refreshMenuItem; until then the request is parked in startProgressOnReady, which
	 * onCreateOptionsMenu turns into a real startRefreshing.
	 */
	private void startRefreshing() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressOnReady = false;
		}
		else {
			startProgressOnReady = true;
		}
	}
		
	/**
	 * Also clears the parked flag so a later menu build does not start a spinner that nobody will
	 * stop.
	 */
	private void stopRefreshing() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressOnReady = false;
	}
	
	/**
	 * Looks the seek bar up again on each call because onStop drops the cached reference. When the
	 * service plays this playlist it shows duration, position and title and installs a seek
	 * listener; otherwise it resets every control to the idle "no track" state.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is only filled from the service when nothing better is showing (no
					// view yet, no title, or the no_track text), so an error or stream title set
					// by a broadcast is not overwritten.
					if ((trackTitleView == null) || (trackTitle == null) 
							|| trackTitle.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// Starts the once-a-second updater; it stops by itself when playback is no
					// longer running.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					// Not prepared yet: duration is unknown, so the bar stays at 0 until a Playing
					// broadcast calls this method again.
					seekBar.setProgress(0);
				}
				// A new listener is set on every refresh; only user drags seek, and only if the
				// service still plays this playlist at that moment, while the label follows the
				// drag in any case.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser && (audioService != null)) {
							boolean currentTrack = isServicePlayingPlaylist();
							if (currentTrack) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				// Rows are redrawn so per-track state icons drop the now-playing marks.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The playlist is handed over through a static field on the manager rather than in the intent,
	 * so setLoadedPlaylist must come before startService; the manager writes it to the named JSON
	 * file and reports PLAYLIST_SAVED.
	 */
	private void savePlaylistToFile() {
		final Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.SAVE", null, 
				this, Audioplayer_1585088640_64e5185f07_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088640_64e5185f07_playlist.json");
		Audioplayer_1585088640_64e5185f07_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Leaves the time label visible, since the blink runnable may have stopped in its hidden
	 * phase.
	 */
	private void stopBlinking() {
		if (blinker != null) {
			if (currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds share text from an item: the title, then the year, album and track number that are
	 * present in parentheses, then the URI for URL items. For example title "Song", year "1999",
	 * album "A", no track number gives "Song (1999, A)". With no title the URI alone is used, and
	 * every result is wrapped in the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String name = item.title;
			if ((name != null) && (name.length() > 0)) {
				String year = item.year;
				String album = item.album;
				String track = item.track;
				boolean hasYear = (year != null) && (year.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasTrack = (track != null) && (track.length() > 0);
				if (hasYear || hasAlbum || hasTrack) {
					name += " (";
					if (hasYear) {
						name += year;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasTrack) {
							name += ", " + track;
						}
					}
					else if (hasAlbum) {
						name += album;
						if (hasTrack) {
							name += ", " + track;
						}
					}
					else if (hasTrack) {
						name += track;
					}
					name += ")";
				}
				if (item.isUrl()) {
					// A URL item always gets its address appended, separated by a space, so the
					// shared text carries a link.
					if (name.length() > 0) name += " ";
					name += item.uri;
				}
				nowPlaying = name;
			}
			else {
				String filename = item.uri;
				if ((filename != null) && (filename.length() > 0)) {
					nowPlaying = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist, passing age as the maximum age in
	 * milliseconds; onCreate and onRestart pass 86400000, that is 24 hours, and onCreate passes 0
	 * when it is restoring an info dialog or a pending lookup. The answer comes back as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFile(long age) {
		final Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.LOAD", null, 
				this, Audioplayer_1585088640_64e5185f07_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088640_64e5185f07_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}
	
	/** A finished lookup is no longer pending, so a recreation does not start it again. */
	void clearTrackInfo() {
		trackInfoTask = null;
		pendingTrack = null;
	}

	/** A new info dialog opens scrolled to the top. */
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	/** The info dialog is built anew for the next track, with no views of the last one. */
	void prepareTrackInfoDialog() {
		// 2 is the value of DIALOG_TRACK_INFO.
		removeDialog(2);
	}

	/**
	 * A null URI never counts as new; while lastBadHtml is null, any non-null URI counts as new.
	 */
	private boolean isNewHtml(String html) {
		boolean newHtml = false;
		if (html != null) {
			newHtml = !html.equals(lastBadHtml);
		}
		return newHtml;
	}
	
	/**
	 * One Toast is reused and only its text changed, so quick repeated mode changes replace the
	 * message on screen instead of queuing several.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Called by the lookup callbacks; the dialog work is posted to the handler so it runs on the
	 * main thread even when the caller is a background task's callback.
	 */
	void showTrackInfo(final AudioItem track, final StreamMetadata metadata) {
		// Reset state
		trackInfoTask = null;
		pendingTrack = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is removed, not just dismissed, so the next lookup
					// builds a fresh one and onPrepareDialog runs again.
					removeDialog(DIALOG_GET_TRACK_INFO);
					final String lineSeparator;
					// Stream metadata counts only when present and not the shared empty instance.
					// The stream's song title goes below the item title after a blank line, and
					// the status reads offline when status is 0.
					if ((metadata != null) && (metadata != StreamMetadata.empty())) {
						lineSeparator = System.getProperty("line.separator");
						if (metadata.getSongTitle().length() > 0) {
							trackInfoTitle = track.title + lineSeparator + lineSeparator + metadata.getSongTitle();
						}
						else {
							trackInfoTitle = track.title;
						}
						trackInfoShoutcast = getString(metadata.status == 0 ? 
								R.string.metadata_status_offline : R.string.metadata_status_online) + lineSeparator +
								getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator +
								getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator +
								getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator +
								getString(R.string.metadata_bitrate, metadata.bitrate);
					}
					else {
						trackInfoTitle = track.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared here, so the dialog built from this call
					// shows only title, stream status and description.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = track.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(track.uri);
				}
			});
		}		
	}
	
	/**
	 * Codes 1, 2 and 3 select ringtone, notification and alarm. With the grant already held the
	 * sound is set at once; otherwise the system dialog is shown, after an explanation dialog when
	 * Android says a rationale is due, and the same code comes back to onRequestPermissionsResult.
	 */
	private void requestStoragePermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showConfirmDialog(getString(R.string.file_save_permission_request), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case Dialog.BUTTON_POSITIVE : {
										// pendingRequestCode is read here, not the parameter,
										// because the listener runs later; it still holds the
										// value stored at the top of the method.
										ActivityCompat.requestPermissions(Audioplayer_1585088640_64e5185f07.this, 
												new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
										break;
									}
									case Dialog.BUTTON_NEGATIVE : {
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
									}
									default : {
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
									}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
			}
		}
		else {
			switch (requestCode) {
				case 1 : {
					setItemAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2 : {
					setItemAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3 : {
					setItemAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				}
				default : {
					break;
				}
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}
	/**
	 * Writing system settings cannot be granted by the runtime dialog, so the user is sent to the
	 * system settings screen for this package; onActivityResult with request code 50 picks the
	 * request up again.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE : {
								final Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								permissionIntent.setData(Uri.parse("package:com.mivorio.dev468896.app507361"));
								startActivityForResult(permissionIntent, 50);
								break;
							}
							case Dialog.BUTTON_NEGATIVE : {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}
							default : {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
			}
	
	/**
	 * The same listener serves both buttons and tells them apart by the which argument; back or an
	 * outside tap goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}
	
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and for ringtones a phone present. Each failure shows its own toast; only when all
	 * pass does SetRingtoneService receive the item, the playlist folder and the ringtone type.
	 */
	private void setItemAsSound(int trackIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						// getSoundTypeName throws for any type other than the three
						// RingtoneManager types; every caller in this class passes one of them.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The view is looked up once and cached; onStop does not clear this cache, unlike the seek bar
	 * and title view.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Passing -1 derives the active tint from the toolbar theme's primary text colour; if no
	 * toolbar theme is set, the previous tint is kept. The inactive tint is then the theme's
	 * secondary text colour, falling back to the active tint.
	 */
	private void applyThemeColors(int themeColor) {
		if (themeColor == -1) {
			int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Context themeContext = ThemeUtils.wrapContext(this, themeId);
				themeColor = ThemeUtils.getPrimaryTextColor(themeContext);
				shuffleColor = themeColor;
			}
		}
		else {
			shuffleColor = themeColor;
		}
		repeatColor = shuffleColor;
		// Toolbar
		int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			Context themeContext = ThemeUtils.wrapContext(this, themeId);
			repeatColor = ThemeUtils.getSecondaryTextColor(themeContext, shuffleColor);
		}
		// Buttons
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
		}
		// Text
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(shuffleColor);
		}
		// A local lookup that shadows the cached field, so this method leaves the field cache as
		// it was.
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(shuffleColor);
		}
		// Indicators
		ImageView prevView = (ImageView) findViewById(R.id.prev);
		if (prevView != null) {
			prevView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextView = (ImageView) findViewById(R.id.next);
		if (nextView != null) {
			nextView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(shuffleColor);
		}
	}
	
	/**
	 * The title text is stored before the view lookup so it survives a missing view and is saved
	 * by onSaveInstanceState.
	 */
	private void setTrackTitle(String title) {
		trackTitle = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * The playlist cursor moves first, so the service, which gets this same playlist object,
	 * agrees on the current track. Nothing plays without a bound service or when the adapter has
	 * no item at that index.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null) {
			audioItem = (AudioItem) adapter.getItem(trackIndex);
		}
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				// The track index travels in the intent; startService also keeps the service alive
				// after the activity unbinds.
				final Intent intent = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Dropping the cached title view makes the next setTrackTitle look it up again
				// after playback changes the layout state.
				trackTitleView = null;
				if (!serviceBound) {
					bindingStarted = true;
					// Binding with the play intent covers the case where the earlier connection
					// went away; onServiceConnected then refreshes the UI.
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts, for example TYPE_ALARM to the
	 * alarm_sound string; any other value throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		int stringId = 0;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE : {
				stringId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION : {
				stringId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM : {
				stringId = R.string.alarm_sound;
				break;
			}
			default : {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return getString(stringId);
	}

	/**
	 * Always returns "audio_event".
	 */
	private static String buildEventName() {
		return "Audio".toLowerCase() + "_event";
	}
	
	/**
	 * The manager receives a skeleton playlist with path, modes and owner class through its static
	 * field, and the resource array ids in the intent, from which it builds the full list.
	 * SAVE_AFTER_EXPANDING asks it to write the JSON file as well, and the spinner runs until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.action.EXPAND", null, 
				this.getApplicationContext(), Audioplayer_1585088640_64e5185f07_PlaylistManager.class);
		final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Audioplayer_1585088640_64e5185f07/playlist_23";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = getEffectiveShuffleMode();
		builder.repeatMode = getEffectiveRepeatMode();
		builder.ownerClassName = this.getClass().getName();
		Audioplayer_1585088640_64e5185f07_PlaylistManager.setLoadedPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1585088640_64e5185f07_track_files);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1585088640_64e5185f07_track_titles);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1585088640_64e5185f07_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1585088640_64e5185f07_track_types);
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.FILENAME", "Audioplayer_1585088640_64e5185f07_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshing();
	}
	
	/**
	 * Does nothing before onCreate has set the RecyclerView. The adapter is created once and later
	 * only given the new playlist, which keeps its listeners and view holders.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1585088640_64e5185f07));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Scroll position comes from the activity's own preferences, written by saveListPosition
		// in onPause and before a refresh.
		restoreListPosition();
		if ((playlist != null) && (audioService != null)) {
			// An explicit auto-play index is used once even if it cannot start: playback only
			// begins when the service is stopped, or paused on some other playlist, so a user's
			// current listening is never replaced.
			if (autoPlayIndex >= 0) {
				boolean servicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylist)) {
					playTrack(autoPlayIndex);
				}
				autoPlayIndex = -1;
			}
			else {
				// Without a pending request the flag is left untouched, so the later
				// onServiceConnected path can still see it.
				if (!autoPlayPending) {
					return;
				}
				boolean servicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylist)) {
					playTrack(0);
				}
			}
			// Reached only when both playlist and service exist; with either missing the request
			// waits for the next call.
			autoPlayPending = false;
		}
	}
	
	/**
	 * Hands a freshly loaded or expanded list to the service. If the service's list is another
	 * playlist, different from both the loaded list and the current one, nothing is replaced. If
	 * it is the same playlist in an older copy, the service's current track is found in the loaded
	 * list, first by item and then by URI, and made current there, so playback keeps its position
	 * in the new object.
	 */
	private void setLoadedPlaylistOnService(Playlist loaded) {
		if ((audioService != null) && (loaded != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkConsistency();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loaded)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The stored index is trusted only when it still points at the item the
					// service is playing; otherwise it is recomputed from the playing item.
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// Locate the service's current track in the loaded playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loaded.indexOf(currentItem);
							if (index == -1) {
								index = loaded.indexOfUri(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The playback state is carried over so the new list reports the same Playing,
				// Paused or Stopped state as the old one.
				loaded.playerState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(loaded);
			audioService.retryCount = 0;
		}
	}
	
	private void updateModeIndicators() {
		updateShuffleIndicator(getEffectiveShuffleMode());
		updateRepeatIndicator(getEffectiveRepeatMode());
	}
	
	/**
	 * Binder callbacks for AudioService. The binder exposes the service through serviceReference,
	 * and once connected the screen is refreshed, the blink restarts if playback is paused, the
	 * playlist is shared with the service, and any queued auto-play is started.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			refreshPlaybackUi();
			if ((audioService != null) && isServicePlayingPlaylist()) {
				AudioService.PlaybackState state = audioService.getPlaybackState();
				if (state == AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}
			if ((playlist != null) && (audioService != null)) {
				final Playlist serviceList = audioService.getPlaylist();
				// An empty or absent service list receives ours, so the service knows the tracks
				// before any play request.
				if (serviceList == null || (serviceList.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				}
				else {
					// When both sides hold the same playlist the activity adopts the service's
					// object and the adapter shows it, so later changes made by the service, such
					// as the current index, appear here without copying.
					if (playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				}
				// Same auto-play rules as in refreshPlaylistView, but without the stopped or
				// paused check: once the service connects, an index from the intent always starts
				// playing.
				if (autoPlayIndex >= 0) {
					playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					autoPlayPending = false;
				}
				else {
					if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
		
	};
	
	/**
	 * Background pass that reconciles the cache service's entries with the files on disk and with
	 * what the player is doing, returning Boolean true when any entry changed. The activity field
	 * must be set before execute, because onPostExecute reads its RecyclerView to redraw the rows.
	 */
	final class CacheSyncTask extends AsyncTask<Object,Void,Object> {
		Audioplayer_1585088640_64e5185f07 activity;
		
		@Override
		protected Object doInBackground(Object... params) {
			boolean changed = false;
			if ((playlist != null) && (audioCacheService != null)) {
				final boolean networkAvailable = NetworkChecker.isAvailable();
				final boolean downloadAvailable = NetworkChecker.isDownloadAllowed();
				// With a player bound, each tracked item is checked for file availability and its
				// playing status; without one only file availability is checked.
				if (audioService != null) {
					final boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, an empty item is used so no track of
					// this list matches as current.
					final AudioItem currentAudioItem = (currentTrack) 
							? audioService.getCurrentItem() : AudioItem.empty();
					final int size = playlist.size();
					for (int i = 0; i < size; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							final String filename = item.uri;
							final boolean currentTrackItem = item.matches(currentAudioItem);
							if (audioCacheService.isTracked(filename)) {
								CacheItem cacheItem = audioCacheService.getCacheItem(filename);
								// A cached entry stays flagged only while the network is reported
								// available and its cache file still exists; otherwise the flag is
								// cleared.
								if (cacheItem.cached) {
									boolean cacheAvailable = false;
									if (networkAvailable && (audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
										cacheAvailable = true;
									}
									if (!cacheAvailable) {
										audioCacheService.setEntryFlag(filename, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean cacheAvailable = false;
									if (networkAvailable && (audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
										cacheAvailable = true;
									}
									if (cacheAvailable) {
										audioCacheService.setEntryFlag(filename, true);
									}
									else {
										audioCacheService.setEntryStatus(filename, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								final CacheItem.CacheState state = cacheItem.state;
								// Queued downloads start only when downloads are allowed and the
								// item is downloadable and not a live stream.
								if (downloadAvailable && (state == CacheItem.CacheState.QUEUED)) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										audioCacheService.download(item.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
									if (!currentTrack || !currentTrackItem) {
										audioCacheService.setEntryStatus(filename, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// The current track's mark follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused; a stopped service leaves it as
							// it is.
							if (currentTrack && currentTrackItem) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										audioCacheService.setEntryStatus(filename, CacheItem.CacheState.STREAMING);
									}
									else {
										audioCacheService.setEntryStatus(filename, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if (audioService.isPaused()) {
									audioCacheService.setEntryStatus(filename, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					final int size = playlist.size();
					for (int i = 0; i < size; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							final String filename = item.uri;
							if (audioCacheService.isTracked(filename)) {
								CacheItem cacheItem = audioCacheService.getCacheItem(filename);
								if (cacheItem.cached) {
									boolean cacheAvailable = false;
									if (networkAvailable && (audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
										cacheAvailable = true;
									}
									// Without a player, entries whose cache is fine are skipped so
									// they do not count as a change.
									if (cacheAvailable) {
										continue;
									}
									audioCacheService.setEntryFlag(filename, false);
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean cacheAvailable = false;
									if (networkAvailable && (audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(audioCacheService.getFilePath(cacheItem.fileName)).exists()) {
										cacheAvailable = true;
									}
									if (cacheAvailable) {
										audioCacheService.setEntryFlag(filename, true);
									}
									else {
										audioCacheService.setEntryStatus(filename, CacheItem.CacheState.NONE);
									}
								}
								else {
									continue;
								}
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}
				
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The background pass returns a Boolean, so this cast holds; rows are redrawn only for
			// a finished, uncancelled pass that changed something.
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && (activity.recyclerView != null)) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Cleared when the cache service disconnects; nothing else in this class reads or sets it.
	 */
	private CacheItemCallbacks adapterTask;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private CacheSyncTask cacheTask;
	
	/**
	 * Binder callbacks for AudioCacheService. On connect the service is pointed at the shared
	 * "audio_cache.dat" file first, and then this player's own older cache file is merged into it
	 * and deleted, so the merge lands in the shared file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Audioplayer_1585088640_64e5185f07_cache.dat");
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			adapterTask = null;
		}
		
	};
	// Blinks the current time while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Dialog ids for showDialog and removeDialog: 2 is the track-info dialog, 3 the progress
	 * dialog shown while info is fetched.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GET_TRACK_INFO = 3;
	
	/**
	 * Gets the player's local broadcasts and ignores all of them unless the service is playing
	 * this screen's playlist, so another player's activity is not shown here.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isServicePlayingPlaylist()) {
				if ("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.STATE");
					// The PLAYER_TYPE extra is read but its value is not used.
					intent.getIntExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or not the name of a
					// PlaybackState, so the service must always send one.
					switch (AudioService.PlaybackState.valueOf(stateName)) {
						case Playing : {
							// Playing refreshes the whole bar, which also sets the duration and
							// starts the once-a-second updater.
							refreshPlaybackUi();
							updatePlayPauseButtons(true);
							stopBlinking();
							break;
						}
						case Paused : {
							updatePlayPauseButtons(false);
							if (blinker != null) {
								blinker.start();
							}
							break;
						}
						case Stopped : {
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							updatePlayPauseButtons(false);
							stopBlinking();
							// On stop the title is emptied rather than set to no_track, except
							// when no_track is already showing.
							if ((trackTitle != null) && !trackTitle.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						}
						case Preparing : {
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopBlinking();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						}
						default : {
							break;
						}
					}
					// Every state change redraws the rows so the per-track play, pause and stop
					// marks follow the service.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev468896.app507361.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.NOW_PLAYING_TEXT");
					// An empty now-playing text means no track; a non-empty one is blanked while
					// the service is stopped and a title other than no_track is showing, matching
					// what a Stopped broadcast leaves.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = getString(R.string.no_track);
					}
					else {
						// Check if stopped
						if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
								&& (trackTitle != null)
								&& !trackTitle.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					setTrackTitle(nowPlayingText);
				}
				else if ("com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev468896.app507361.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("com.mivorio.dev468896.app507361.extra.ERROR_MESSAGE");
					if (error != null) {
						setTrackTitle(error);
					}
				}
			}
		}
		
	}
	
	/**
	 * Defined but empty; onStart registers no instance of it.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	
	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service
	 * plays this playlist, so a service busy with another list leaves play showing here.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean servicePlaylist = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (servicePlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (servicePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with the active colour; SEQUENTIAL and any
	 * other mode restore the shuffle drawable with the inactive tint.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (shuffleMode) {
				case SEQUENTIAL : {
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case SHUFFLE : {
					shuffleView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				default : {
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}
	
	/**
	 * The mode goes to both lists. The local list is reshuffled whenever shuffle is turned on; the
	 * service's list only when hasSameOrder says it does not already match the local order, so one
	 * shared or already-aligned list is not shuffled twice. The mode is then saved under
	 * PLAYLIST_MODE and the toast shown if a message is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so a quick restart still reads the new mode.
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS use the active tint,
	 * OFF and anything else the inactive one.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
				case OFF : {
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ONE_TRACK : {
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ALL_TRACKS : {
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					// The later setColorFilter call in this case replaces this one, so the active
					// tint is what shows.
					repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					repeatView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				default : {
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}

	/**
	 * Unlike shuffle, the service gets the mode through its own setter rather than a field on its
	 * playlist; the mode is saved under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The saved preference wins. getSavedShuffleMode gives null only when no preferences object is
	 * obtained, since a missing key reads as SEQUENTIAL, so the playlist, service and SEQUENTIAL
	 * fallbacks serve only that case.
	 */
	private Playlist.ShuffleMode getEffectiveShuffleMode() {
		Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else {
				if (audioService != null) {
					shuffleMode = audioService.getShuffleMode();
				}
				else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Same order of sources as getEffectiveShuffleMode, ending at OFF.
	 */
	private Playlist.RepeatMode getEffectiveRepeatMode() {
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}
	
	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			if (name != null) {
				// valueOf throws if the stored text is not a ShuffleMode name; setShuffleMode only
				// ever stores name() of a constant.
				shuffleMode = Playlist.ShuffleMode.valueOf(name);
			}
		}
		return shuffleMode;
	}
	
	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			if (name != null) {
				// valueOf throws if the stored text is not a RepeatMode name; setRepeatMode only
				// ever stores name() of a constant.
				repeatMode = Playlist.RepeatMode.valueOf(name);
			}
		}
		return repeatMode;
	}
	
	/**
	 * A named preferences file for the player modes, separate from the activity's own
	 * getPreferences file, which holds the list position.
	 */
	private SharedPreferences getPlayerPreferences() {
		return getSharedPreferences("com.mivorio.dev468896.app507361.AudioActivity", Context.MODE_PRIVATE);
	}
		
	
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// With nothing saved the list scrolls to the first row.
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	private void saveListPosition() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, for example while the list is empty, and is stored
			// as 0 so restoreListPosition always gets a valid start.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// The playlist's player state and current index are stored beside the
						// scroll position; this class itself only reads back listIndex.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * The base activity supplies the colours; -1 for primary keeps the controls' background as it
	 * is, and onPrimary is passed on, where -1 means the tint comes from the toolbar theme.
	 */
	@Override
	protected void applyColors(int primary, int onPrimary) {
		if (primary != -1) {
			backgroundColor = primary;
			final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
		}
		applyThemeColors(onPrimary);
	}

	@Override
	protected boolean isHomeActivity() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Audio";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
	}

	/**
	 * Access is decided by the shared static checker with the key "none".
	 */
	@Override
	protected boolean isAccessAllowed() {
		return adChecker.check(this, "none");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	
	/**
	 * After the base refresh, a content ad is loaded into the contentAdLayout container of this
	 * screen.
	 */
	@Override
	public void refreshAds() {
		super.refreshAds();
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
	 * the grant is now held and a request is still pending, the storage permission step follows;
	 * otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
					requestStoragePermission(pendingRequestCode, pendingTrackIndex);
				}
			}
			else {
				pendingRequestCode = -1;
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
	 * Handles the play, pause, stop, previous and next buttons and the two mode indicators; the
	 * transport buttons act only through the service.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the service this playlist first, then asks for its current index,
					// or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					final Intent intent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
					startService(intent);
					Audioplayer_1585088640_64e5185f07.buildEventName();
					getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// With the service on this playlist, previous and next are its job; otherwise only
				// the local cursor moves and the rows redraw, and nothing plays.
				if (isServicePlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.TrackAdvance.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Each tap moves the repeat mode one step: OFF to ONE_TRACK to ALL_TRACKS and back
				// to OFF.
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				switch (repeatMode) {
					case OFF : {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK : {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS : {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default : {
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(int index) {
		// A negative index means the adapter had no valid position for the click.
		if (index < 0) {
			return;
		}
		else { 
			playTrack(index);
			Audioplayer_1585088640_64e5185f07.buildEventName();
			getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
		}
	}

	/**
	 * The group id of each entry is the action and the item id is the track index, which
	 * onContextItemSelected reads back. An invalid index or a missing playlist leaves the menu
	 * empty; the info entry needs a real item, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onItemContextMenu(ContextMenu menu, int index) {
		Playlist playlist = this.playlist;
		AudioItem item = null;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			else {
				return;
			}
		}
		else {
			return;
		}
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (showRingtoneOption && hasPhoneService()) {
			menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
		}
		if (showNotificationOption) {
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmOption) {
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (showShareContextOption) {
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id -1 carries no track index, so the base class handles such entries.
		final int id = item.getItemId();
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		else {
			switch (item.getGroupId()) {
				case 1 : {
					if (showRingtoneOption) {
						// The write-settings grant is checked first; without it the settings
						// screen is opened, and the storage step follows in onActivityResult.
						if (canWriteSettings()) {
							requestStoragePermission(1, id);
						}
						else {
							requestWriteSettingsPermission(1, id);
						}
					}
					break;
				}
				case 2 : {
					if (showNotificationOption) {
						if (canWriteSettings()) {
							requestStoragePermission(2, id);
						}
						else {
							requestWriteSettingsPermission(2, id);
						}
					}
					break;
				}
				case 3 : {
					if (showAlarmOption) {
						if (canWriteSettings()) {
							requestStoragePermission(3, id);
						}
						else {
							requestWriteSettingsPermission(3, id);
						}
					}
					break;
				}
				case 4 : {
					if (showShareContextOption) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								// buildNowPlayingText wraps even an empty name in the listening_to
								// format.
								String publishText = buildNowPlayingText(audioItem);
								if (publishText.length() == 0) {
									publishText = getString(R.string.listening_to, 
											AppConfig.getAppName(this, currentTrackIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, publishText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
		        		if (intent != null) {
		        			startActivity(intent);
		        		}
					}
					break;
				}
				case 6 : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							// Only the track is stored here; onPrepareDialog for the progress
							// dialog starts the actual lookup, so rotating while it waits restarts
							// it from the saved pendingTrack.
							pendingTrack = audioItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				}
				case 11 : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							// Each PendingIntent gets its own request code from RequestCodes.
							// PendingIntents whose intents differ only in extras are otherwise
							// treated as one and keep the first extras.
							final int requestCode = RequestCodes.next();
							final Playlist aiPlaylist = playlist;
							final String aiDescription = audioItem.title;
							final String aiUrl = audioItem.uri;
							final Intent actionIntent = new Intent("com.mivorio.dev468896.app507361.audio.action.PLAY", null, 
									this, AudioService.class);
							actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.TRACK_INDEX", id);
							actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
							if (aiPlaylist != null) actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_ID", aiPlaylist.id);
							actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_MANAGER_PREFIX", 
									Audioplayer_1585088640_64e5185f07_PlaylistManager.getPrefix());
							if ((aiDescription != null) && !aiDescription.isEmpty()) {
								actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.TITLE", aiDescription);
							}
							// The pending load intent lets the player reload this playlist's JSON
							// file when the download finishes and playback starts without this
							// screen.
							final Intent loadIntent = Audioplayer_1585088640_64e5185f07_PlaylistManager.createLoadIntent(
									this, "Audioplayer_1585088640_64e5185f07_playlist.json");
							actionIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYLIST_LOAD_INTENT", 
									PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
							final PendingIntent autoCachePendingIntent = PendingIntent.getService(this, requestCode, actionIntent, 0);
							if (autoCachePendingIntent != null) {
								// A bound cache service is called directly; otherwise the download
								// is sent as an intent that starts the cache service.
								if (audioCacheService != null) {
									audioCacheService.startDownload(
											aiUrl, 
											false, 
											true,
											autoCachePendingIntent);
								}
								else {
									final Intent cacheIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD", null, 
											this.getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", aiUrl);
									cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", true);
									cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY_INTENT", autoCachePendingIntent);
									startService(cacheIntent);
								}
								Audioplayer_1585088640_64e5185f07.buildEventName();
								getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}
				case 15 :
				case 14 : {
					playTrack(id);
					Audioplayer_1585088640_64e5185f07.buildEventName();
					getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
					break;
				}
				case 12 : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						// Only downloadable, non-live items are fetched; the download carries no
						// auto-play request.
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri);
							}
							else {
								final Intent cacheIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DOWNLOAD", null, 
										this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				}
				case 13 : {
					// Cancelling needs a bound cache service; without one the choice is ignored.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				}
				// Pause, like stop below, acts only on the track the service is currently playing
				// from this playlist.
				case 16 : {
					if (audioService != null) {
						boolean currentTrack = false;
						if (playlist != null) {
							currentTrack = playlist.isSamePlaylist(audioService
									.getPlaylist());
							if (currentTrack) {
								currentTrack = playlist.isCurrentIndex(id);
							}
						}
						if (currentTrack) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							final Intent intent = new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17 : {
					if (audioService != null) {
						boolean currentTrack = false;
						if (playlist != null) {
							currentTrack = playlist.isSamePlaylist(audioService
									.getPlaylist());
							if (currentTrack) {
								currentTrack = playlist.isCurrentIndex(id);
							}
						}
						if (currentTrack) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							final Intent intent = new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 18 : {
					if ((audioService != null) && (playlist != null)) {
						boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						if (currentTrack) {
							currentTrack = playlist.isCurrentIndex(id);
						}
						boolean needUpdate = false;
						// For the current track playback jumps to 0 as well as the stored progress
						// being cleared; for others only the stored progress is reset, which needs
						// the cache service.
						if (currentTrack) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setEntryProgress(playlist.getUri(id), 0);
							}
							needUpdate = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setEntryProgress(playlist.getUri(id), 0);
								needUpdate = true;
							}
						}
						if (needUpdate) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19 : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.uri);
							}
							else {
								final Intent cacheIntent = new Intent("com.mivorio.dev468896.app507361.AudioCache.action.DELETE", null, 
										this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev468896.app507361.extra.FROM_URI", audioItem.uri);
								startService(cacheIntent);
							}
						}
					}
					break;
				}
				default : {
					return super.onContextItemSelected(item);
				}
			}
		}
		return true;
	}

	/**
	 * Inflates the controls, wires the buttons, restores saved state, then gets a playlist:
	 * directly from the resource arrays when no expansion is needed, otherwise by asking the
	 * manager to load the saved file, unless the manager is already loading or expanding, in which
	 * case the broadcast that follows delivers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
		// The music controls are declared as a ViewStub; after inflation, findViewById for the
		// buttons below finds the inflated views.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the root id from the layout's own file rather than one set on the
			// stub.
			musicControlsStub.setInflatedId(View.NO_ID);
			if (musicControlsStub.inflate() == null) {
				musicControlsStub.setVisibility(View.GONE);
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Fixed size lets the RecyclerView skip a full relayout when only row contents change,
		// which happens on every broadcast redraw.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean favorites;
		if (savedInstanceState != null) {
			// Load state
			favorites = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = favorites;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				favorites = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			trackTitle = savedInstanceState.getString("StatusText");
			if (trackTitle != null) {
				setTrackTitle(trackTitle);
			}
			startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			favorites = false;
		}
		
		final Intent intent = this.getIntent();
		if (intent != null) {
			// The launching intent may ask to start a track; refreshPlaylistView or
			// onServiceConnected acts on it once.
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		
		if (!Audioplayer_1585088640_64e5185f07_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585088640_64e5185f07_track_types, 
					R.array.Audioplayer_1585088640_64e5185f07_track_files);
			// An expandable list is loaded from its saved JSON; needRefreshAction keeps the
			// refresh entry in the menu.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylistFile((!showingTrackInfo && !favorites) ? 86400000L : 0L);
			}
			else {
				// A plain list is built at once from the four resource arrays with the saved
				// modes, so it can show before any service answers.
				final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Audioplayer_1585088640_64e5185f07/playlist_23";
				final Playlist.PlaylistExpander loaded = builder.fromResources(this, R.array.Audioplayer_1585088640_64e5185f07_track_files, R.array.Audioplayer_1585088640_64e5185f07_track_titles, 
						R.array.Audioplayer_1585088640_64e5185f07_track_descriptions, R.array.Audioplayer_1585088640_64e5185f07_track_types);
				loaded.expandMode = Playlist.ExpandMode.AUTOMATIC;
				loaded.shuffleMode = getEffectiveShuffleMode();
				loaded.repeatMode = getEffectiveRepeatMode();
				loaded.ownerClassName = this.getClass().getName();
				playlist = loaded.build();
				refreshPlaylistView();
			}
		}
		else {
			// With the manager busy, flags are recomputed only on a fresh start; after recreation
			// the saved values stay.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585088640_64e5185f07_track_types, 
						R.array.Audioplayer_1585088640_64e5185f07_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1585088640_64e5185f07_PlaylistManager.isExpanding(this)) {
				startRefreshing();
			}
		}
		// The hardware volume keys control music volume while this screen is visible.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		applyThemeColors(-1);
	}

	/**
	 * Builds the two dialogs used by showDialog: the info dialog keeps its view in trackInfoView
	 * for onPrepareDialog and onSaveInstanceState, and the progress dialog cancels the running
	 * lookup when the user backs out of it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_TRACK_INFO : {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK or cancel close the info dialog, so it is not shown again
								// after recreation.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			}
			case DIALOG_GET_TRACK_INFO : {
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				final String message = getString(R.string.getting_track_info);
				progress.setMessage(message);
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Only a running task is cancelled and the dialog removed; if the lookup
						// has already finished, showTrackInfo has removed it.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrack = null;
							removeDialog(DIALOG_GET_TRACK_INFO);
						}
						
					}
				});
				break;
			}
			default : {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	
	/**
	 * The share action is always shown on the bar. The refresh entry stays only for expandable
	 * playlists, and a refresh requested before the menu existed starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareAction = menu.findItem(R.id.share);
			if (shareAction != null) {
				shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (shareAction != null) {
				shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareAction.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressOnReady) {
				startRefreshing();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Passes the inflater and menu to the base activity's createOptionsMenu, whose result is
		// returned.
		return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * A running lookup is cancelled so its callback does not show a dialog for a destroyed
	 * activity; dropping audioService also stops stray callbacks from using it.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}
	
	/**
	 * Entries that set actionTaken stop here; the shuffle entries and any entry not matched here
	 * also go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionTaken = false;
		
	    switch (item.getItemId()) {
			// The scroll position is saved first because the expanded list, refreshed through
			// refreshPlaylistView, scrolls back to it.
			case R.id.refresh : {
				saveListPosition();
				expandPlaylist();
				buildEventName();
				getString(R.string.Audioplayer_1585088640_64e5185f07_activity_title);
				actionTaken = true;
				break;
			}
			case R.id.stop : {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				actionTaken = true;
				break;
			}
			case R.id.shuffle_mode_on : {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off : {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off : {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					actionTaken = true;
				}
				break;
			}
			case R.id.repeat_mode_single : {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					actionTaken = true;
				}
				break;
			}
			case R.id.repeat_mode_all : {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					actionTaken = true;
				}
				break;
			}
			case R.id.goto_current_track : {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				actionTaken = true;
				break;
			}
			case R.id.share : {
				String publishText = "";
				// A prepared service supplies the text: its now-playing title and, for URL items,
				// the address. Without one the playlist's current item is used, and with neither
				// the app name fills the listening_to text.
				if ((audioService != null) && audioService.isPrepared()) {
					String trackName = audioService.getNowPlayingText();
					if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track))) {
						publishText = getString(R.string.listening_to, trackName);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if ((audioItem != null) && audioItem.isUrl()) {
						if (publishText.length() > 0) publishText += " ";
						publishText += audioItem.uri;
					}
				}
				else if (playlist != null) {
					if (playlist.getCurrentIndex() != -1) {
						final AudioItem audioItem = playlist.getCurrentItem();
						publishText = buildNowPlayingText(audioItem);
					}
				}
				if (publishText.length() == 0) {
					publishText = getString(R.string.listening_to, 
						AppConfig.getAppName(this, currentTrackIndex));
				}
        		Intent intent = new Intent(Intent.ACTION_SEND);
        		intent.setType("text/plain");
        		intent.putExtra(Intent.EXTRA_TEXT, publishText);
        		startActivity(intent);
        		actionTaken = true;
        		break;
        	}
			default : {
				break;
			}
		}
	    return actionTaken || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		// Cleared on every pause and set again by onRetainCustomNonConfigurationInstance when the
		// pause belongs to a configuration change.
		configurationRetained = false;
	}

	/**
	 * Fills each dialog just before it shows: the info dialog gets its texts, and the progress
	 * dialog starts the lookup for pendingTrack.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO : {
				if (showingTrackInfo && (trackInfoView != null)) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, stream status and description each show their heading,
					// divider and text only when the text is non-empty; otherwise all three are
					// hidden.
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}						
					}
					else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll happens after the dialog has laid out the
								// description; scrolling before layout would be limited by a zero
								// height.
								scrollView.post(new Runnable() {
									
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			}
			case DIALOG_GET_TRACK_INFO : {
				if (pendingTrack != null) {
					final AudioItem audioItem = pendingTrack;
					// Live streams are asked for stream metadata only when their URI differs from
					// lastBadHtml; a URI equal to it is shown straight away with empty metadata.
					if (audioItem.type.isLiveStream()) {
						if (isNewHtml(audioItem.uri)) {
							pendingTrack = audioItem;
							StreamMetadataTask htmlTask = new StreamMetadataTask(new Audioplayer_1585088640_64e5185f07_StreamMetadataCallback(this, audioItem));
							trackInfoTask = htmlTask;
							htmlTask.execute(new String[]{audioItem.uri});
						}
						else {
							showTrackInfo(audioItem, StreamMetadata.empty());
						}
					}
					else {
						pendingTrack = audioItem;
						// Tracks packaged as assets are read through an AssetFileDescriptor; any
						// other track's URI goes to StreamTrackInfoTask.
						if (audioItem.isAsset()) {
							MetadataTask metadataTask;
							metadataTask = new MetadataTask(new Audioplayer_1585088640_64e5185f07_TrackInfoLoadedCallback(this, audioItem));
							trackInfoTask = metadataTask;
							try {
								String filename = audioItem.uri;
								String dir = playlist != null ? playlist.folder : "Audioplayer_1585088640_64e5185f07/playlist_23";
								// Asset paths are relative to the playlist folder, which is the list's
								// own path until a recreated screen has its list again. A null or
								// empty folder means the asset root.
								if ((dir != null) && !"".equals(dir)) {
									filename = dir + "/" + filename;
								}
								AssetFileDescriptor afd = getAssets().openFd(filename);
								metadataTask.execute(new AssetFileDescriptor[]{afd});
							}
							catch (IOException e) {
								e.printStackTrace();
								// A missing asset ends the lookup here; the fallback runnable,
								// posted to the main thread, handles what the dialog then shows.
								trackInfoTask = null;
								pendingTrack = null;
								if (handler != null) {
									handler.post(new Audioplayer_1585088640_64e5185f07_TrackInfoFallbackRunnable(this, audioItem));
								}
							}
						}
						else {
							StreamTrackInfoTask streamTask = new StreamTrackInfoTask(new Audioplayer_1585088640_64e5185f07_TrackInfoLoadedCallback(this, audioItem));
							trackInfoTask = streamTask;
							streamTask.execute(new String[]{audioItem.uri});
						}
					}
				}
				else {
					// With nothing to look up, the progress dialog goes and the failure is told.
					if (handler != null) {
						handler.post(new Audioplayer_1585088640_64e5185f07_TrackInfoErrorRunnable(this));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the effective shuffle and repeat modes each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = null;
		SubMenu subMenu = null;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem selection;
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				int shuffleResourceId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) 
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				selection = subMenu.findItem(shuffleResourceId);
				if (selection != null) {
					selection.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem selection;
				final Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				int repeatResourceId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF : {
						repeatResourceId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK : {
						repeatResourceId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS : {
						repeatResourceId = R.id.repeat_mode_all;
						break;
					}
					default : {
						break;
					}
				}
				selection = subMenu.findItem(repeatResourceId);
				if (selection != null) {
					selection.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The track index comes from pendingTrackIndex, stored when the request was made, because the
	 * system result carries only the request code. An empty grantResults array, which a cancelled
	 * request can deliver, counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1 : {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2 : {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3 : {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default : {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// Cleared after every answer, granted or not, so a later request starts afresh.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	/**
	 * Only expandable playlists are refreshed on return: an EXPANDED status triggers a fresh
	 * expansion and a SAVED status a load of the file with a 24-hour maximum age; any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audioplayer_1585088640_64e5185f07_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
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
	 * Marks that this stop is part of a configuration change.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live view only while the info dialog is open;
		// otherwise the last known value is saved as it is.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", trackTitle);
	}
	
	/**
	 * Binds the cache and player services, reads the player type, registers the three local
	 * receivers, and redraws the controls; onStop reverses each step.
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
		// determine player type
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// bind to audio service
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;
			Intent playIntent = new Intent("com.mivorio.dev468896.app507361.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app507361.extra.PLAYER_TYPE", 0);
			bindService(playIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Local broadcasts reach only receivers in this app; each receiver is created once per
		// start and removed in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app507361.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app507361.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app507361.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app507361.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app507361.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev468896.app507361.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter managerFilter = new IntentFilter("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, managerFilter);
			}
		}
		// Shows the idle state at once; the service connection redraws again when it connects.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cache is bound in each onStart, so it is unbound even while still connecting.
		unbindService(cacheConnection);
		cacheBound = false;
		// An expandable list is written back to its JSON file unless the manager is already saving
		// or expanding it.
		if (playlistExpandable
				&& !Audioplayer_1585088640_64e5185f07_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// unbind from service
		// A bind still connecting is undone as well.
		if (serviceBound || bindingStarted) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingStarted = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These cached views are dropped so they are looked up again after the next start;
		// refreshPlaybackUi also re-finds the seek bar.
		trackTitleView = null;
		seekBar = null;
		// Any spinner is collapsed and a parked spinner request cleared; an expansion still
		// running at the next menu build does not restart it by itself.
		stopRefreshing();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Registered for the ringtone service's success and error broadcasts; both branches currently
	 * leave the screen unchanged.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app507361.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app507361.SetRingtoneService.ERROR".equals(action)) {
			}
		}
		
	}
	
	/**
	 * Takes the playlist manager's answers: loaded and expanded lists replace the local one and go
	 * to the service, a missing saved file leads to an expansion, and an expansion error stops the
	 * spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked before the local playlist is replaced, because afterwards the comparison
				// would be made against the new list.
				boolean audioServicePlaylistEquals = false;
				if (audioService != null) {
					if ((audioService.getPlaylist() == null) || audioService.getPlaylist()
							.isSamePlaylist(playlist)) {
						audioServicePlaylistEquals = true;
					}
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				Playlist managerList = Audioplayer_1585088640_64e5185f07_PlaylistManager
						.getLoadedPlaylist();
				// The new list takes the effective shuffle and repeat modes, so preferences win
				// over what the file held.
				if (managerList != null) {
					playlist = managerList;
					playlist.repeatMode = (repeatMode);
					playlist.shuffleMode = (shuffleMode);
					setLoadedPlaylistOnService(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					// A loaded list is saved back at once; for an expanded list the expand request
					// already asked the manager to save after expanding.
					savePlaylistToFile();
					// A service with no list, or one holding an older copy of this playlist, is
					// moved to the new object even when setLoadedPlaylistOnService returned early.
					if (audioServicePlaylistEquals) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					refreshPlaybackUi();
					if ((audioService != null) && isServicePlayingPlaylist()) {
						AudioService.PlaybackState state = audioService.getPlaybackState();
						if (state == AudioService.PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved file, for example one older than the maximum age, so the list is
				// built again from resources through the manager.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean audioServicePlaylistEquals = false;
				if (audioService != null) {
					if ((audioService.getPlaylist() == null) || audioService.getPlaylist()
							.isSamePlaylist(playlist)) {
						audioServicePlaylistEquals = true;
					}
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				Playlist managerList = Audioplayer_1585088640_64e5185f07_PlaylistManager
						.getLoadedPlaylist();
				if (managerList != null) {
					playlist = managerList;
					playlist.repeatMode = (repeatMode);
					playlist.shuffleMode = (shuffleMode);
					setLoadedPlaylistOnService(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					if (audioServicePlaylistEquals) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				stopRefreshing();
			}
			else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app507361.Audioplayer_1585088640_64e5185f07.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev468896.app507361.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the STATUS extra is not a PlaylistStatus name; only
					// ERROR_EXPANDING changes anything here.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING : {
							stopRefreshing();
							break;
						}
						default : {
						}
					}
				}
			}
		}
	}

}
