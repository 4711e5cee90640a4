/*
 * Wraps the task in a self-reposting Runnable on a main-looper Handler. start and stop toggle
 * running, which each tick checks before it runs the task.
 */
package com.mivorio.dev468896.app507361;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every half second on the main thread until stopped, such as blinking the time
 * while playback is paused.
 */
public class BlinkTimer
{
    private static final long INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    public BlinkTimer(final Runnable task)
    {
        tick = new Runnable()
        {
            @Override
            public void run()
            {
                // If the task itself calls stop, the repost below still happens, and this check is
                // what ends the chain on the next tick.
                if (running)
                {
                    task.run();
                    handler.postDelayed(this, INTERVAL_MS);
                }
            }
        };
    }

    public void start()
    {
        // A start while running posts nothing more; the first run comes 500 ms after start, not at
        // once.
        if (!running)
        {
            running = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void stop()
    {
        running = false;
        handler.removeCallbacks(tick);
    }
}
