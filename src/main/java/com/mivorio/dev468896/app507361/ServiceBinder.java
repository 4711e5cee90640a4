/*
 * Binder holding only a weak reference to the service, so a client holding the binder does not
 * keep the service in memory; the reference's get() returns null once the service is collected.
 */
package com.mivorio.dev468896.app507361;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself.
 */
public class ServiceBinder<T> extends Binder
{
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service)
    {
        serviceReference = new WeakReference<>(service);
    }
}
