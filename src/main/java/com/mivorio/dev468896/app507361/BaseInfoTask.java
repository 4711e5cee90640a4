/*
 * Same signature as Future.cancel, so a FutureTask subclass satisfies it directly.
 */
package com.mivorio.dev468896.app507361;

/**
 * A running track-info lookup, which the screens cancel when they go away.
 */
public interface BaseInfoTask
{
    boolean cancel(boolean mayInterruptIfRunning);
}
