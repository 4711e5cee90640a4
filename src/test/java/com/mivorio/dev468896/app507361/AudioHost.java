package com.mivorio.dev468896.app507361;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AudioStandIn;

/**
 * The device's part for the audio players under Robolectric: its media player and tag reader are
 * shadows that know only the tracks they are told about. This tells them each track of the
 * players' arrays (and of the stand-in's playlist): its length, and an asset's tags as its file
 * holds them. Assets are known by their offset in the app's package.
 */
final class AudioHost
{
    static final int TRACK_MS = 5000;
    static final int STREAM_MS = 60000;

    private AudioHost() {}

    /** Starts the stand-in, points the players' setting at it and tells the shadows the tracks. */
    static AudioStandIn install(Context context) throws IOException
    {
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioStandIn standIn = AudioStandIn.start(0);
        System.setProperty(Playlist.AUDIO_HOST_PROPERTY, standIn.address());
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        String[] players = context.getResources().getStringArray(R.array.activity_000_classes);
        for (String player : players)
        {
            int files = context.getResources().getIdentifier(player + "_track_files", "array", context.getPackageName());
            if (player.startsWith("Audioplayer_") && files != 0)
            {
                String folder = player + "/" + context.getAssets().list(player)[0].split("/")[0];
                for (String file : context.getResources().getStringArray(files))
                {
                    if (file.startsWith("http"))
                    {
                        String uri = Playlist.toConfiguredHost(file);
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri),
                                new ShadowMediaPlayer.MediaInfo(uri.endsWith("/live") ? STREAM_MS : TRACK_MS, 0));
                    }
                    else
                    {
                        asset(context, folder + "/" + file);
                    }
                }
            }
        }
        for (String episode : new String[] {"/tracks/episode1.wav", "/tracks/episode2.wav"})
        {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standIn.address() + episode),
                    new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        }
        return standIn;
    }

    /** The services that run, as the device keeps them between their start commands. */
    static final Map<Class<?>, Service> running = new HashMap<>();

    /**
     * Creates the player's service and the audio cache for the screens that bind them, as the
     * device would on a bind.
     */
    static AudioService bindPlayer(Application app)
    {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        running.put(AudioService.class, service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        running.put(AudioCacheService.class, cache);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev468896.app507361.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        return service;
    }

    /** Runs the services that the app started: a running one gets the start command. */
    static void runStartedServices(Application app) throws ClassNotFoundException
    {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            System.out.println("service: " + type.getSimpleName() + (intent.getAction() != null ? " " + intent.getAction() : ""));
            if (IntentService.class.isAssignableFrom(type))
            {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
            }
            else if (running.containsKey(type))
            {
                running.get(type).onStartCommand(intent, 0, 1);
            }
            else
            {
                running.put(type, Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get());
            }
        }
    }

    private static void asset(Context context, String path) throws IOException
    {
        AssetFileDescriptor asset = context.getAssets().openFd(path);
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        asset.close();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        byte[] file;
        try (InputStream in = context.getAssets().open(path))
        {
            file = in.readAllBytes();
        }
        String[][] tags = {{"TITLE=", null}, {"ARTIST=", null}, {"ALBUM=", null}, {"DATE=", null}, {"GENRE=", null}};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
                MediaMetadataRetriever.METADATA_KEY_GENRE};
        String text = new String(file, StandardCharsets.ISO_8859_1);
        for (int i = 0; i < tags.length; i++)
        {
            // A Vorbis comment is its length (4 bytes, little-endian) and then KEY=value.
            int at = text.indexOf(tags[i][0]);
            if (at >= 4)
            {
                int length = (file[at - 4] & 0xff) | (file[at - 3] & 0xff) << 8 | (file[at - 2] & 0xff) << 16;
                String value = new String(file, at + tags[i][0].length(), length - tags[i][0].length(), StandardCharsets.UTF_8);
                ShadowMediaMetadataRetriever.addMetadata(source, keys[i], value);
            }
        }
    }
}
