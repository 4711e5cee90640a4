package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Googleplay_1585031040_a60c2dd1ee {

    public void runIntent(Context context) {

        Resources res = context.getApplicationContext().getResources();
        String link = res.getString(R.string.Googleplay_1585031040_a60c2dd1ee_sublink);

        // On Amazon devices, open the link in the Amazon store if it has an object name.
        if (IntentUtils.isAmazonDevice()) {
            String objectName = IntentUtils.getAmazonObjectName(link);
            if (objectName.length() > 0)
                IntentUtils.openLink(context, "amzn://apps/" + objectName, "http://www.amazon.com/gp/mas/dl/" + objectName);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        } else if (IntentUtils.isAlternateStore()) {
            String resolvedUrl = IntentUtils.resolveStoreLink(context, link);
            // A null or empty resolved URL opens nothing and shows no message.
            if (resolvedUrl != null && !resolvedUrl.equals(""))
                IntentUtils.openLink(context, resolvedUrl, resolvedUrl);

        } else {
            String marketEntity = link;
            String browserEntity = link;

            if (link.startsWith("details?") || link.startsWith("developer?")) {
                browserEntity = "http://play.google.com/store/apps/" + link;
                marketEntity = "market://" + link;
            } else if (link.startsWith("dev?")) {
                browserEntity = "https://play.google.com/store/apps/" + link;
                marketEntity = "market://" + link;
            } else {
                browserEntity = "http://play.google.com/store/" + link;
                marketEntity = "market://" + link;
            }

            IntentUtils.openLink(context, marketEntity, browserEntity);
        }
    }
}
