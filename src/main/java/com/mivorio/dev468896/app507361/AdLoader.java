/*
 * Maps each ad request to a unit name and hands it to the ad network, keeping the container hidden
 * until a fill arrives. A static count of dashboard creations, raised by onActivityCreated and
 * cleared by reset, goes with every request.
 */
package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.adnetwork.AdNetwork;

/**
 * Hands the screens' ad requests to the ad network. A container shows only an ad that was filled.
 */
public final class AdLoader
{
    private static int createdActivities;

    private AdLoader() {}

    public static void load(Activity activity, LinearLayout container, AdConfig.AdPosition position)
    {
        // UP maps to "banner_up"; NONE, and any other position, maps to "banner".
        request(activity, container, position == AdConfig.AdPosition.UP ? "banner_up" : "banner");
    }

    public static void loadContentAd(Activity activity, LinearLayout container)
    {
        request(activity, container, "content");
    }

    /** Counts the dashboard's creations; the network is told the count with each request. */
    public static void onActivityCreated()
    {
        createdActivities++;
    }

    public static void reset()
    {
        createdActivities = 0;
    }

    private static void request(Activity activity, final LinearLayout container, String unit)
    {
        if (container == null)
        {
            return;
        }
        // Hidden first, so an earlier ad stays out of sight while the new request runs. Only
        // onLoaded shows the container again; a failure leaves it hidden and empty.
        container.setVisibility(View.GONE);
        AdNetwork.request(activity, unit, createdActivities, new AdNetwork.Listener()
        {
            @Override
            public void onLoaded(View ad)
            {
                container.removeAllViews();
                container.addView(ad);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String reason)
            {
                container.removeAllViews();
            }
        });
    }
}
