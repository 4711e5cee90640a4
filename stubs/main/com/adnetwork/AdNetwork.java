package com.adnetwork;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network, which is not rebuilt here: every request is answered with no fill,
 * so the app's ad containers stay empty.
 */
public final class AdNetwork
{
    public interface Listener
    {
        void onLoaded(View ad);

        void onFailed(String reason);
    }

    private AdNetwork() {}

    public static void request(Context context, String unit, int screenCount, Listener listener)
    {
        listener.onFailed("no fill");
    }
}
