/*
 * Replaces WebView's load and Back so that a screen's WebViewClient and DownloadListener get the
 * calls a device would make. loadUrl either hands a non-page file to the listener or records the
 * address and posts load. goBack steps the history back and posts load for the entry now shown.
 * load then calls the client in page order, adding a history entry only when told to.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLConnection;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView's part for the start command: Robolectric's WebView loads nothing and calls no
 * client. Here each load goes through the screen's WebViewClient as a WebView calls it, after the
 * call that asked for it: the page starts, fails while the device has no network (a web page; the
 * app's own files need none) and finishes, and an address other than the one shown goes into the
 * back history; Back loads the page before. A file that a WebView does not show as a page (not
 * text or an image, by its name) goes to the screen's DownloadListener. The page is not fetched:
 * the start command prints its address.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView
{
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers)
    {
        // The type is guessed from the path's extension alone. "/a.pdf" gives application/pdf and
        // goes to the listener, and "/index.html" gives text/html and is loaded. A path with no
        // known extension gives null and is loaded.
        String type = URLConnection.guessContentTypeFromName(String.valueOf(Uri.parse(url).getPath()));
        if (type != null && !type.startsWith("text/") && !type.startsWith("image/") && getDownloadListener() != null)
        {
            // The page stays, and the file goes to the download listener.
            new Handler(Looper.getMainLooper()).post(() -> getDownloadListener().onDownloadStart(url, "", "", type, -1));
            return;
        }
        // A load of the address shown is a reload: it adds no back-history entry.
        boolean another = !url.equals(getUrl());
        // The comparison above must read getUrl before this call, which records the new address as
        // the one shown; read afterwards, it would always match.
        super.loadUrl(url, headers);
        new Handler(Looper.getMainLooper()).post(() -> load(url, another));
    }

    @Implementation
    @Override
    protected void goBack()
    {
        super.goBack();
        String url = getUrl();
        new Handler(Looper.getMainLooper()).post(() -> load(url, false));
    }

    private void load(String url, boolean intoHistory)
    {
        if (intoHistory)
        {
            pushEntryToHistory(url);
        }
        WebViewClient client = getWebViewClient();
        client.onPageStarted(view, url, null);
        ConnectivityManager network = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (url.startsWith("http") && network.getActiveNetworkInfo() == null)
        {
            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
        }
        // The client always gets onPageFinished, even after an error, as a device's WebView sends
        // it.
        client.onPageFinished(view, url);
    }
}
