/*
 * Checks the web screens by calling their WebViewClient, DownloadListener, keys and menus directly
 * and reading what Robolectric recorded. It reads the last URL loaded, the dialogs and toasts
 * shown, and the intents started. Helpers find the screen's WebView and ask its client whether a
 * link is taken over. Each test builds fresh activities. The tests that call checkActivities(true)
 * make starts fail when no activity resolves, which drives the fallback paths. browserResolves
 * then adds the one app that may take them.
 */
package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest
{
    /**
     * The asset base under which the archive screen's pages are loaded. Expected addresses are
     * formed by appending a page path to it.
     */
    private static final String ARCHIVE = "file:///android_asset/Htmlarchive_1609406537_a809a0f322";

    private static WebView webView(Activity activity)
    {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static String loaded(Activity activity)
    {
        // Reads the address most recently passed to loadUrl, not the page history.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static boolean follow(Activity activity, String url)
    {
        WebView view = webView(activity);
        // true means the screen handled the link itself, and false means the WebView should load
        // it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void websiteLoadsRefreshesAndOffersRetryOnError()
    {
        Website364395 website = Robolectric.buildActivity(Website364395.class).setup().get();
        String site = website.getString(R.string.Website364395_webview_content);
        assertEquals(site, loaded(website));

        WebView view = webView(website);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, site, null);
        // The client is told that the load failed. The screen then loads about:blank and shows a
        // dialog, and its positive button reloads the site once the main looper has run.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", site);
        assertEquals("about:blank", loaded(website));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(site, loaded(website));

        // The blank page is loaded first so that the refresh item is seen to load the site address
        // again, rather than leaving the last load unchanged.
        view.loadUrl("about:blank");
        assertTrue(website.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        assertEquals(site, loaded(website));
    }

    @Test
    public void backWalksHistoryAndSurvivesRendererCrash()
    {
        Website364395 website = Robolectric.buildActivity(Website364395.class).setup().get();
        WebView view = webView(website);
        // Two entries make going back possible, so Back is taken by the WebView and counted once.
        shadowOf(view).pushEntryToHistory("https://www.example.com/a");
        shadowOf(view).pushEntryToHistory("https://www.example.com/b");
        assertTrue(website.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // After the renderer is gone, Back leaves the screen without asking the destroyed view.
        shadowOf(view).getWebViewClient().onRenderProcessGone(view, null);
        website.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        website.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The count is still 1, so Back after the renderer's loss never called goBack and finished
        // the screen instead.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(website.isFinishing());
    }

    @Test
    public void archiveOpensIndexLinksAndGivenPages()
    {
        Activity archive = Robolectric.buildActivity(Htmlarchive_1609406537_a809a0f322.class).setup().get();
        assertEquals(ARCHIVE + "/index.html", loaded(archive));
        // A link inside the archive is not taken over, so the WebView loads it in place.
        assertFalse(follow(archive, ARCHIVE + "/page2.html"));

        Intent page = new Intent(RuntimeEnvironment.getApplication(), Htmlarchive_1609406537_a809a0f322.class)
                .putExtra(IntentUtils.NAVIGATION_PAGE, "/page2.html");
        assertEquals(ARCHIVE + "/page2.html", loaded(Robolectric.buildActivity(Htmlarchive_1609406537_a809a0f322.class, page).setup().get()));

        page.putExtra(IntentUtils.NAVIGATION_PAGE, "/../../secret.html");
        // A page path that climbs out of the archive with ".." is refused, and the index is loaded
        // instead.
        assertEquals(ARCHIVE + "/index.html", loaded(Robolectric.buildActivity(Htmlarchive_1609406537_a809a0f322.class, page).setup().get()));
    }

    @Test
    public void linksGoToTheAppsThatHandleThem()
    {
        Activity website = Robolectric.buildActivity(Website364395.class).setup().get();
        assertTrue(follow(website, "tel:+1 555 1234"));
        Intent dial = shadowOf(website).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The spaces in the tel link are gone in the dial intent's data.
        assertEquals("tel:+15551234", dial.getDataString());

        assertTrue(follow(website, "mailto:someone@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(website).getNextStartedActivity().getAction());
        assertTrue(follow(website, "smsto:5551234"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(website).getNextStartedActivity().getAction());

        Activity archive = Robolectric.buildActivity(Htmlarchive_1609406537_a809a0f322.class).setup().get();
        // An address with the app's own scheme names a screen and a page. It opens that screen and
        // passes the page path as an extra.
        assertTrue(follow(archive, "mivorio://Htmlarchive_1609406537_a809a0f322/page2.html"));
        Intent internal = shadowOf(archive).getNextStartedActivity();
        assertEquals(Htmlarchive_1609406537_a809a0f322.class.getName(), internal.getComponent().getClassName());
        assertEquals("/page2.html", internal.getStringExtra(IntentUtils.NAVIGATION_PAGE));

        assertTrue(follow(archive, "mivorio://NoSuchScreen"));
        assertEquals("Failed to open mivorio://NoSuchScreen", ShadowToast.getTextOfLatestToast());

        // From here, a start with no activity to resolve it fails. The geo link therefore finds no
        // maps app and ends in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow(archive, "geo:0,0?q=harbour"));
        assertEquals(archive.getString(R.string.no_app_found_to_open_map_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadGoesToViewerOrBrowser() throws Exception
    {
        Activity archive = Robolectric.buildActivity(Htmlarchive_1609406537_a809a0f322.class).setup().get();
        // With no check of the resolving activities, the viewer intent is started with the file's
        // type.
        shadowOf(webView(archive)).getDownloadListener().onDownloadStart("http://localhost/a.pdf", "", "", "application/pdf", 10);
        Intent viewer = shadowOf(archive).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Now only the browser resolves, and it matches the scheme without a type, so the typed
        // viewer intent is refused. The intent that follows it carries just the address.
        browserResolves("http://localhost/a.pdf");
        shadowOf(webView(archive)).getDownloadListener().onDownloadStart("http://localhost/a.pdf", "", "", "application/pdf", 10);
        Intent browser = last(archive);
        assertNull(browser.getType());
        assertEquals("http://localhost/a.pdf", browser.getDataString());
    }

    /** The last intent started; one refused for want of an app is recorded too. */
    private static Intent last(Activity activity)
    {
        Intent last = null;
        // Drains the whole queue, so the refused viewer intent that came first is passed over and
        // the fallback is returned.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
        {
            last = next;
        }
        return last;
    }

    /** A browser that views web addresses of the given scheme and no other type. */
    private static void browserResolves(String url) throws Exception
    {
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter names a scheme and no MIME type. An intent with a type, such as
        // application/pdf, does not match it, while a plain address does.
        filter.addDataScheme(Uri.parse(url).getScheme());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void storeLinksOpenMarketWithWebFallback() throws Exception
    {
        Activity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Googleplay_1585031040_a60c2dd1ee().runIntent(dashboard);
        // With no check of the resolving activities, the first store intent starts as it is.
        assertEquals("market://details?id=com.mivorio.dev468896.app507361",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browserResolves("https://play.google.com/store/apps/dev?id=5700313618786177705");
        // With activities checked and only the browser able to open https, the screen's web
        // address is the intent started last.
        new Market66112().runIntent(dashboard);
        assertEquals("https://play.google.com/store/apps/dev?id=5700313618786177705", last(dashboard).getDataString());
    }
}
