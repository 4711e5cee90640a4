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
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.AudioStandIn;

/**
 * The device's part for the audio players under Robolectric: its network (Wi-Fi), its storage
 * (mounted), and its media player and tag reader, which are shadows that know only the tracks
 * they are told about. The player learns a track's length from its file when the app sets it: an
 * asset, a file of the audio cache or an address on the web, which must answer as a device's
 * player would need it to; the tag reader learns each asset's tags as its file holds them. Assets
 * are known by their offset in the app's package.
 */
final class AudioHost
{
    /** The length of a track whose format Java can't read. */
    static final int TRACK_MS = 5000;

    private AudioHost() {}

    /** Starts the stand-in, points the players' setting at it and tells the shadows the tracks. */
    static AudioStandIn install(Context context) throws IOException
    {
        // The device's shared storage is mounted, and it is on Wi-Fi.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        AudioStandIn standIn = AudioStandIn.start(0);
        System.setProperty(Playlist.AUDIO_HOST_PROPERTY, standIn.address());
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Map<String, byte[]> assets = new HashMap<>();
        for (String player : context.getResources().getStringArray(R.array.activity_000_classes))
        {
            if (player.startsWith("Audioplayer_"))
            {
                assets(context, player, assets);
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> media(ReflectionHelpers.getField(source, "dataSource"), assets));
        return standIn;
    }

    /**
     * What the device's player finds at a data source: the track's length, or, where the address
     * can't be reached or answers an error, a failure at once.
     */
    static ShadowMediaPlayer.MediaInfo media(String source, Map<String, byte[]> assets)
    {
        try
        {
            byte[] file = assets.get(source);
            if (file == null && source.startsWith("http"))
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try (InputStream in = connection.getInputStream())
                {
                    // A stream goes on for ever: its header is enough.
                    file = in.readNBytes(4096);
                }
                finally
                {
                    connection.disconnect();
                }
            }
            else if (file == null)
            {
                file = Files.readAllBytes(Paths.get(source));
            }
            return new ShadowMediaPlayer.MediaInfo(length(file), 0);
        }
        catch (IOException e)
        {
            ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
            failing.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return failing;
        }
    }

    /** A WAV's or an Ogg Vorbis file's length in milliseconds, as its header and last page give it. */
    static int length(byte[] file)
    {
        try
        {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(file));
            if (format.getFrameLength() > 0)
            {
                return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
            }
        }
        catch (UnsupportedAudioFileException | IOException e)
        {
            // Not a WAV: Ogg, or a format that Java can't read.
        }
        String text = new String(file, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("\u0001vorbis");
        int page = text.lastIndexOf("OggS");
        if (header >= 0 && page >= 0 && page + 14 <= file.length)
        {
            long samples = ByteBuffer.wrap(file, page + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            int rate = ByteBuffer.wrap(file, header + 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return (int) (samples * 1000 / rate);
        }
        return TRACK_MS;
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

    /** Each audio file under the folder: its bytes by its data source, and its Vorbis comments as tags. */
    private static void assets(Context context, String path, Map<String, byte[]> assets) throws IOException
    {
        String[] children = context.getAssets().list(path);
        if (children.length > 0)
        {
            for (String child : children)
            {
                assets(context, path + "/" + child, assets);
            }
            return;
        }
        AssetFileDescriptor asset = context.getAssets().openFd(path);
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        asset.close();
        byte[] file;
        try (InputStream in = context.getAssets().open(path))
        {
            file = in.readAllBytes();
        }
        assets.put(ReflectionHelpers.getField(source, "dataSource"), file);
        // The comment header: "\u0003vorbis", the vendor, then the count of comments and each
        // comment as its length (4 bytes, little-endian) and KEY=value, the key in any case.
        int at = new String(file, StandardCharsets.ISO_8859_1).indexOf("\u0003vorbis");
        if (at < 0)
        {
            return;
        }
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        header.position(at + 7);
        header.position(header.position() + 4 + header.getInt());
        Map<String, Integer> keys = Map.of("TITLE", MediaMetadataRetriever.METADATA_KEY_TITLE,
                "ARTIST", MediaMetadataRetriever.METADATA_KEY_ARTIST, "ALBUM", MediaMetadataRetriever.METADATA_KEY_ALBUM,
                "DATE", MediaMetadataRetriever.METADATA_KEY_YEAR, "GENRE", MediaMetadataRetriever.METADATA_KEY_GENRE);
        for (int count = header.getInt(); count > 0; count--)
        {
            byte[] comment = new byte[header.getInt()];
            header.get(comment);
            String[] pair = new String(comment, StandardCharsets.UTF_8).split("=", 2);
            Integer key = keys.get(pair[0].toUpperCase(Locale.ROOT));
            if (key != null && pair.length == 2)
            {
                ShadowMediaMetadataRetriever.addMetadata(source, key, pair[1]);
            }
        }
    }
}
