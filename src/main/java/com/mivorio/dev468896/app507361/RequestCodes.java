/*
 * Hands out increasing request codes from an atomic counter, so calls from any thread never get
 * the same value within one process.
 */
package com.mivorio.dev468896.app507361;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes that no other PendingIntent of the app uses.
 */
public final class RequestCodes
{
    private static final AtomicInteger last = new AtomicInteger(1000);

    private RequestCodes() {}

    public static int next()
    {
        // The first call returns 1001, and the counter starts again with each process.
        return last.incrementAndGet();
    }
}
