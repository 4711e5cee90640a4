package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the audio players' outside hosts, on this machine: a live stream (/live) with its
 * Shoutcast-style status page (/7.html: current listeners, on the air, peak, maximum, unique
 * listeners, bitrate, song), an M3U playlist (/podcast.m3u) and the audio files it and the players
 * name (/tracks/...). The audio is a generated tone, 8 kHz 16-bit mono WAV (128 kbit/s).
 */
public final class AudioStandIn
{
    private static final int RATE = 8000;
    private static final int MAX_LISTENERS = 100;
    private static final String SONG = "Tone Generator - Live Tone";
    /** The podcast's episode files, which its M3U playlist lists. */
    static final String[] EPISODES = {"/tracks/episode1.wav", "/tracks/episode2.wav"};

    private final HttpServer server;
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> uniqueListeners = Collections.synchronizedSet(new HashSet<String>());

    private AudioStandIn(HttpServer server)
    {
        this.server = server;
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free port). */
    public static AudioStandIn start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AudioStandIn standIn = new AudioStandIn(server);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    /** The address that stands in for the players' outside hosts, for Playlist's setting. */
    public String address()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/7.html"))
        {
            String status = listeners.get() + ",1," + peak.get() + "," + MAX_LISTENERS + "," + uniqueListeners.size()
                    + "," + (RATE * 16 / 1000) + "," + SONG;
            send(exchange, 200, "text/html", ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        else if (path.equals("/live"))
        {
            live(exchange);
        }
        else if (path.equals("/podcast.m3u"))
        {
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            for (int i = 0; i < EPISODES.length; i++)
            {
                m3u.append("#EXTINF:5,Episode ").append(i + 1).append('\n').append(EPISODES[i]).append('\n');
            }
            send(exchange, 200, "audio/x-mpegurl", m3u.toString().getBytes(StandardCharsets.UTF_8));
        }
        else if (path.startsWith("/tracks/"))
        {
            send(exchange, 200, "audio/wav", wav(5, 200 + Math.abs(path.hashCode()) % 600));
        }
        else
        {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The stream: a minute of tone, sent in real time, counted as a listener while it runs. */
    private void live(HttpExchange exchange) throws IOException
    {
        peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
        uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("icy-name", SONG);
        try
        {
            byte[] audio = wav(60, 440);
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                for (int offset = 0; offset < audio.length; offset += RATE * 2)
                {
                    out.write(audio, offset, Math.min(RATE * 2, audio.length - offset));
                    out.flush();
                    Thread.sleep(1000);
                }
            }
        }
        catch (IOException | InterruptedException e)
        {
            // The listener went away.
        }
        finally
        {
            listeners.decrementAndGet();
            exchange.close();
        }
    }

    /** A sine tone as a WAV file. */
    static byte[] wav(int seconds, int hertz)
    {
        int samples = RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(out, 36 + samples * 2);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE * 2);
        int16(out, 2);
        int16(out, 16);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        int32(out, samples * 2);
        for (int i = 0; i < samples; i++)
        {
            int16(out, (int) (Math.sin(2 * Math.PI * hertz * i / RATE) * 8000));
        }
        return out.toByteArray();
    }

    private static void int16(ByteArrayOutputStream out, int value)
    {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void int32(ByteArrayOutputStream out, int value)
    {
        int16(out, value & 0xffff);
        int16(out, (value >> 16) & 0xffff);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        YouTubeStandIn.send(exchange, status, type, body);
    }
}
