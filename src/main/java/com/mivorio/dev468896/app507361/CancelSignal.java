/*
 * A one-way flag: once cancel() sets it, isCancelled() stays true, and volatile makes the write
 * visible to the working thread.
 */
package com.mivorio.dev468896.app507361;

/**
 * Asks a running load or save to stop.
 */
public class CancelSignal
{
    private volatile boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
