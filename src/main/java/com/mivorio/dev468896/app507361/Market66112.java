/*
 * Opens the store page named by the Market66112_sublink string resource, picking the store from
 * the device: Amazon, an alternate store, or Google Play otherwise. Each branch builds an app link
 * and a web link for IntentUtils.openLink.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.widget.Toast;

public class Market66112 {
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market66112_sublink);
        if (IntentUtils.isAmazonDevice()) {
            String app_id = IntentUtils.getAmazonObjectName(sublink);
            // An empty id shows a toast and returns, so Amazon devices never reach the Google Play
            // branches.
            if (app_id.length() > 0) {
                IntentUtils.openLink(context, "amzn://apps/" + app_id, "http://www.amazon.com/gp/mas/dl/" + app_id);
                return;
            } else {
                // Shown when no app id can be extracted from the sublink.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (IntentUtils.isAlternateStore()) {
            String app_department = IntentUtils.resolveStoreLink(context, sublink);
            // A null or empty resolved link returns silently, with no toast and no Google Play
            // attempt.
            if (app_department != null && !app_department.equals("")) {
                IntentUtils.openLink(context, app_department, app_department);
                return;
            }
            return;
        }
        // Google Play: pick the web fallback path from the sublink's prefix
        String uri;
        String webUri;
        if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
            uri = "market://" + sublink;
            webUri = "http://play.google.com/store/apps/" + sublink;
        } else if (sublink.startsWith("dev?")) {
            uri = "market://" + sublink;
            webUri = "https://play.google.com/store/apps/" + sublink;
        } else {
            uri = "market://" + sublink;
            webUri = "http://play.google.com/store/" + sublink;
        }
        IntentUtils.openLink(context, uri, webUri);
    }
}
