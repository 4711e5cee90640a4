package com.mivorio.dev468896.app507361;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AudioStandIn;

/** The device of the audio players' tests: the stand-in, the player's service and its helpers. */
abstract class AudioTestBase
{
    /**
     * Simple class names in the test's package that open resolves; AudioPlayerTest refers to
     * players by their index here.
     */
    static final String[] PLAYERS = {"Audioplayer_1585088450_2294daacdc", "Audioplayer_1585088640_64e5185f07",
            "Audioplayer_1585088761_e6e8d5ff9a", "Audioplayer_1585088825_a12f71b934", "Audioplayer_1585088708_7409ee6cff",
            "Audioplayer_1585088919_4710f5ee15"};

    Application app;
    AudioStandIn standIn;
    AudioService service;

    @Before
    public void device() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // running is static, so without this the services of the previous test would receive this
        // test's start commands.
        AudioHost.running.clear();
        standIn = AudioHost.install(app);
        service = AudioHost.bindPlayer(app);
    }

    @After
    public void stopStandIn()
    {
        standIn.stop();
        System.clearProperty(Playlist.AUDIO_HOST_PROPERTY);
    }

    /** Runs the main looper for the given time, with the services the app starts. */
    void run(long millis) throws Exception
    {
        // The end is inclusive: run(1000) makes 11 steps, 1100 ms of looper time, and runs started
        // services before each step.
        for (long t = 0; t <= millis; t += 100)
        {
            AudioHost.runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The app's background tasks run on real threads.
            Thread.sleep(10);
        }
    }

    Activity open(String player) throws Exception
    {
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + player).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type).setup().get();
        run(1000);
        return screen;
    }

    static RecyclerView list(Activity screen)
    {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    static void tap(Activity screen, int position)
    {
        RecyclerView list = list(screen);
        // The list must be measured and laid out, here at 480 × 800, before it has view holders; a
        // row that falls outside that area gives null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String titleAt(Activity screen, int position)
    {
        RecyclerView list = list(screen);
        // A fresh holder, created and bound by hand, reads any row, even one that isn't laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }
}
