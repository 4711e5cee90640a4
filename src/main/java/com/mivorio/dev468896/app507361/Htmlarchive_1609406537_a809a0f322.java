/*
 * Hosts a single WebView that shows either a bundled asset page named by the launching intent, the
 * saved WebView state, or a URL from string resources, with ads loaded below it. The WebView
 * client sends links with app schemes (tel, sms, mailto, geo, market, vnd.youtube and internal
 * URIs) to other activities and keeps other links in the view. When such a link leaves a blank
 * page behind, it re-routes the last URL. The client and the activity share currentUrl, loading
 * and refreshItem: page events set them, and the refresh action and the connection-error dialog
 * read them. The chrome client and onRequestPermissionsResult share the pending geolocation
 * callback and origin across the runtime permission request.
 */
package com.mivorio.dev468896.app507361;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1609406537_a809a0f322 extends MivorioActivity {
    /**
     * Starts at -1 as a "not yet resolved" marker; onCreate looks up the real index only while it
     * is still -1.
     */
    int activityIndex;
    WebView webView;

    private int pendingIndex;
    /**
     * Set false in the constructor and not reassigned in this class, so handleUrl takes its final
     * else branch and sms/smsto links go through launchExternal.
     */
    private boolean useCustomSchemes;
    /**
     * Null until onCreateOptionsMenu runs, so every use of it checks for null first.
     */
    android.view.MenuItem refreshItem;
    /**
     * True from onPageStarted until onPageFinished; lets a menu created mid-load show the loading
     * state at once.
     */
    private boolean loading;
    /**
     * Last page URL the WebView started, excluding about:blank; the error handler, the Retry
     * button and the refresh item all reload from it.
     */
    private String currentUrl;
    /**
     * False from the constructor, so onCreate leaves WebView geolocation off and the chrome client
     * denies every prompt at its final line.
     */
    private boolean geolocationEnabled;
    private boolean zoomEnabled;

    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    /**
     * Holds the WebView's geolocation request while a runtime permission request is outstanding;
     * only one origin can wait at a time, and a later prompt replaces an earlier one.
     */
    private GeolocationPermissions.Callback pendingLocationCallback;
    private String pendingLocationOrigin;

    public Htmlarchive_1609406537_a809a0f322() {
        super();
        this.activityIndex = -1;
        this.pendingIndex = -1;
        this.useCustomSchemes = false;
        this.loading = false;
        this.geolocationEnabled = false;
        this.zoomEnabled = true;
        this.pendingLocationCallback = null;
        this.pendingLocationOrigin = null;
    }

    /**
     * Created once in the static initializer and shared by all instances for the access check.
     */
    private static AccessChecker sharedHelper;

    /**
     * Tracks whether the activity is between onResume and onPause; the error dialog is shown only
     * while this is true.
     */
    private boolean isResumed;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isDetailActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Htmlarchive_1609406537_a809a0f322_activity_title);
    }

    /**
     * Delegates to the shared checker with the fixed argument "none".
     */
    @Override
    protected final boolean isAccessAllowed() {
        return Htmlarchive_1609406537_a809a0f322.sharedHelper.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPosition.NONE);
    }

    /**
     * Expands the refresh item's action view to mark a page load in progress; onPageFinished
     * collapses it again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app receives it. It
     * remembers the last routed URL in lastUrl so that a following about:blank can be redirected.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Set on almost every routing decision; the about:blank branch of handleUrl reads it back
         * to choose between relaunching and reloading.
         */
        String lastUrl;

        private ArchiveWebViewClient() {
            lastUrl = "";
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // A null or empty URL is consumed, returning true, so the WebView never tries to load
            // it.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return this.handleUrl(webView, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
            return this.handleUrl(webView, webResourceRequest.getUrl());
        }

        /**
         * Destroys the activity's WebView and clears the field, which the lifecycle and key
         * handlers check for null. Returning true tells the system the crash was handled, so the
         * app process is not killed.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Returning true means the link was handled here and the WebView must not load it;
         * returning false lets the WebView load it. Branches are checked in order, so internal
         * URIs win over any scheme test.
         */
        private boolean handleUrl(final WebView webView, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            // The URI counts as handled even when opening it fails; the user sees a toast instead.
            if (UriUtils.isInternalUri(uri)) {
                if (!IntentUtils.openInternalUri(Htmlarchive_1609406537_a809a0f322.this, uri)) {
                    Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), Htmlarchive_1609406537_a809a0f322.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            // tel links are normalized before being passed to the dialer, unlike the other
            // schemes.
            if ("tel".equals(scheme)) {
                // The boolean from launchIntent is ignored; the link counts as handled whether or
                // not an app was found.
                this.launchIntent("android.intent.action.DIAL", UriBuilder.withCode(UriUtils.normalizeUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!Htmlarchive_1609406537_a809a0f322.this.useCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchExternal(UriBuilder.withCode(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", UriBuilder.withCode(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", UriBuilder.withCode(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", UriBuilder.withCode(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", UriBuilder.withCode(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (Htmlarchive_1609406537_a809a0f322.this.useCustomSchemes) {
                String externalUrl = null;
                Uri externalUri = null;
                // Hand every non-local link to an outside app
                openExternally: {
                    // Conversion failures jump out of the labelled block to the toast logic below
                    // instead of propagating.
                    try {
                        if (UriUtils.isLocalUri(uri)) {
                            this.lastUrl = url;
                            return false;
                        }
                        externalUri = UriBuilder.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                    }
                    catch (Exception ex) {
                        break openExternally;
                    }
                    try {
                        try {
                            // A missing target app is reported by toast but still counts as
                            // handled; any other exception skips to the message logic below.
                            IntentUtils.openUrl(webView.getContext(), externalUrl);
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = externalUrl;
                        return true;
                    }
                    catch (Exception ex) {
                        // falls through to the error message below
                    }
                }
                final String message;
                if (UriUtils.isLocalUri(uri)) {
                    message = Htmlarchive_1609406537_a809a0f322.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri)));
                }
                else {
                    // When conversion succeeded but opening failed, the toast names the converted
                    // external URI rather than the original link.
                    if (externalUri != null) {
                        Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), Htmlarchive_1609406537_a809a0f322.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = externalUrl;
                        return true;
                    }
                    message = Htmlarchive_1609406537_a809a0f322.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri));
                }
                Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                this.lastUrl = url;
                return true;
            }
            else {
                // This asset URL is loaded directly without touching lastUrl, so a later blank
                // page still refers to the link before it.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                // Ordinary URLs load in the WebView and become the last URL; only about:blank,
                // compared case-insensitively, falls through to the relaunch logic.
                if ("about:blank" != url && !"about:blank".equalsIgnoreCase(url)) {
                    this.lastUrl = url;
                    return false;
                }
                // A blank page follows a link that was handed off; reopen the last URL
                final Uri lastUri = Uri.parse(this.lastUrl);
                // Example: after a mailto link, lastUrl has scheme mailto, so the blank page
                // causes handleUrl to run again on it and reopen the mail app.
                boolean relaunch = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    // This list has to track the schemes the branches above send elsewhere (plus
                    // mivorio). A scheme missing here would be loaded into the WebView instead of
                    // relaunched.
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        relaunch = true;
                    }
                }
                if (relaunch) {
                    this.handleUrl(webView, lastUri);
                    return true;
                }
                // Any other last URL, such as an http page, is loaded back into the WebView in
                // place of the blank page.
                webView.loadUrl(this.lastUrl);
                return true;
            }
        }

        /**
         * Records the URI as lastUrl before starting, so a failed launch still sets what a later
         * blank page will retry.
         */
        private boolean launchIntent(final String action, final Uri uri, final int errorResId) {
            this.lastUrl = uri.toString();
            try {
                Htmlarchive_1609406537_a809a0f322.this.startActivity(new Intent(action, uri));
                return true;
            }
            catch (Exception ex) {
                // A zero resource id suppresses the toast; the caller gets false either way.
                if (errorResId != 0) {
                    Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Uses IntentUtils to build the intent from the URI and scheme, and reports any start
         * failure with a generic toast.
         */
        private boolean launchExternal(final Uri uri, final String scheme) {
            this.lastUrl = uri.toString();
            try {
                Htmlarchive_1609406537_a809a0f322.this.startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(Htmlarchive_1609406537_a809a0f322.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Ends the loading state started in onPageStarted and flushes cookies to storage.
         */
        @Override
        public final void onPageFinished(final WebView webView, final String url) {
            Htmlarchive_1609406537_a809a0f322.this.loading = false;
            if (Htmlarchive_1609406537_a809a0f322.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1609406537_a809a0f322.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank error page keeps the back key from returning to it.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        /**
         * Both error callbacks pass only the failing URL to handleConnectionError; the error code
         * and description are not used.
         */
        @Override
        public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
            this.handleConnectionError(webView, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            this.handleConnectionError(webView, webResourceRequest.getUrl().toString());
        }

        /**
         * Reacts only when the failing URL is the page in currentUrl, so failures of images,
         * scripts and other sub-resources are ignored.
         */
        private void handleConnectionError(final WebView webView, final String failingUrl) {
            if (Htmlarchive_1609406537_a809a0f322.this.currentUrl != null && Htmlarchive_1609406537_a809a0f322.this.currentUrl.equals(failingUrl)) {
                // Replaces the broken page with about:blank; onPageStarted does not store that
                // URL, so currentUrl still names the failed page for Retry and refresh.
                webView.loadUrl("about:blank");
                // Showing a dialog from a paused or finishing activity is skipped; the blank page
                // remains.
                if (Htmlarchive_1609406537_a809a0f322.this.isResumed && !Htmlarchive_1609406537_a809a0f322.this.isFinishing()) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1609406537_a809a0f322.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            if (Htmlarchive_1609406537_a809a0f322.this.currentUrl != null) {
                                webView.loadUrl(Htmlarchive_1609406537_a809a0f322.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onLoadResource(final WebView webView, final String url) {
        }

        @Override
        public final void onPageStarted(final WebView webView, final String currentUrl, final Bitmap bitmap) {
            // about:blank is never stored, so currentUrl keeps the last real page across the error
            // handler's blank load.
            if (currentUrl != "about:blank" && !currentUrl.equals("about:blank")) {
                Htmlarchive_1609406537_a809a0f322.this.currentUrl = currentUrl;
            }
            Htmlarchive_1609406537_a809a0f322.this.loading = true;
            Htmlarchive_1609406537_a809a0f322.this.updateRefreshItem();
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
            return super.shouldInterceptRequest(webView, url);
        }
    }

    /**
     * Grants storage quota growth and connects WebView geolocation prompts to Android runtime
     * permissions.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the estimate each time; for example, a 5 MB estimate sets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Htmlarchive_1609406537_a809a0f322.this.geolocationEnabled) {
                // With both location permissions already granted, the origin is allowed at once;
                // the last argument false means WebView does not remember the decision.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1609406537_a809a0f322.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1609406537_a809a0f322.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // The callback and origin are stored before asking, because the answer arrives
                // later in onRequestPermissionsResult or in the dialog listeners.
                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;

                // With no rationale needed, the system request is made directly; request code 1 is
                // the value onRequestPermissionsResult matches.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1609406537_a809a0f322.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1609406537_a809a0f322.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Htmlarchive_1609406537_a809a0f322.this, locationPermissions, 1);
                    return;
                }
                // Otherwise a rationale dialog appears first; OK starts the system request, and
                // Cancel or dismissing the dialog denies the pending origin.
                String message = getString(R.string.location_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            default: {
                                return;
                            }
                            // Cancelling or declining denies the pending origin.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Htmlarchive_1609406537_a809a0f322.this, locationPermissions, 1);
                            }
                        }
                    }
                };
                final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1609406537_a809a0f322.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                return;
            }
            // Geolocation turned off in this activity means every origin is denied.
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the WebView, applies its settings and clients, picks the first page, then loads the
     * ad banner.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the activity index only on the first call, keeping any value already set.
        if (this.activityIndex == -1) {
            this.activityIndex = AppConfig.getActivityIndex(this);
        }
        this.setActivityTitle(R.string.Htmlarchive_1609406537_a809a0f322_activity_title);

        setupWebView: {
            // Creating the CookieSyncManager here is required before onPageFinished, onPause and
            // onResume call getInstance on it.
            CookieSyncManager.createInstance(this);
            this.webView = (WebView)this.findViewById(R.id.webView1);
            this.webView.setWebChromeClient(new ArchiveChromeClient());

            if (geolocationEnabled) {
                this.webView.getSettings().setGeolocationEnabled(true);
            }
            this.webView.setWebViewClient(new ArchiveWebViewClient());
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.webView.getSettings().setLightTouchEnabled(true);
            this.webView.getSettings().setDatabaseEnabled(true);
            this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
            this.webView.getSettings().setDomStorageEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptFileSchemeCookies(true);
            // API 21 and above get mixed-content compatibility mode and third-party cookies for
            // this WebView.
            if (Build.VERSION.SDK_INT >= 21) {
                this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            }
            if (Build.VERSION.SDK_INT > 7) {
                this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            }
            // The same flag drives zoom support, built-in pinch zoom, overview mode and wide
            // viewport; the on-screen zoom buttons stay hidden.
            this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
            this.webView.getSettings().setDisplayZoomControls(false);
            this.webView.getSettings().setSupportZoom(this.zoomEnabled);
            this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
            this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
            // Offers each download to an app that can view its URL and MIME type, and falls back
            // to opening the plain URL when none exists.
            this.webView.setDownloadListener((DownloadListener)new DownloadListener() {
                @Override
                public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    try {
                        Htmlarchive_1609406537_a809a0f322.this.startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex) {
                        IntentUtils.openUrl(webView.getContext(), url);
                    }
                }
            });
            String page = "";
            final Intent intent = this.getIntent();
            if (intent != null) {
                page = intent.getStringExtra("com.mivorio.dev468896.app507361.NAVIGATION_PAGE");
            }
            // Without a requested page, saved state takes priority over the default URL; the break
            // skips only the loading code, so the ad banner below still loads.
            if (page == null || page.equals("")) {
                if (savedInstanceState != null) {
                    this.webView.restoreState(savedInstanceState);
                    break setupWebView;
                }
                this.webView.loadUrl(this.getString(R.string.Htmlarchive_1609406537_a809a0f322_webview_content));
            }
            else {
                final String pageUrl = "file:///android_asset/Htmlarchive_1609406537_a809a0f322" + page;
                // A path that climbs out of the asset folder is refused and the default URL is
                // loaded instead.
                if (isWithinArchive(pageUrl)) {
                    this.webView.loadUrl(pageUrl);
                }
                else {
                    this.webView.loadUrl(this.getString(R.string.Htmlarchive_1609406537_a809a0f322_webview_content));
                }
            }
        }
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPosition.NONE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu can be created after a load has begun, so the loading state is applied here as
        // well.
        if (this.loading) {
            this.updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back steps through the WebView history first and reaches the normal back handling only when
     * there is nothing left to go back to.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.refresh: {
                if (this.webView != null) {
                    // Reloading currentUrl rather than calling reload() brings back the failed
                    // page instead of the blank page the error handler left in view.
                    if (this.currentUrl != null) {
                        this.webView.loadUrl(this.currentUrl);
                    }
                    else {
                        this.webView.reload();
                    }
                }
                return true;
            }
        }
    }

    /**
     * Pauses the WebView and cookie syncing and clears isResumed so that no error dialog is shown
     * while in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Only request code 1 with a pending geolocation callback is handled here; everything else
        // goes to the superclass.
        if (requestCode == 1 && this.pendingLocationCallback != null
                && this.pendingLocationOrigin != null) {
            boolean success = false;
            // An empty result array, as for an interrupted request, counts as denied; otherwise
            // every entry must be granted, so [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                success = true;
                int[] results;
                for (int length = (results = grantResults).length, i = 0; i < length; ++i) {
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }
            }
            this.pendingLocationCallback.invoke(this.pendingLocationOrigin,
                    success, false);
            // Clearing both fields ends the pending request, so a repeat result for the same code
            // is passed to the superclass.
            this.pendingLocationCallback = null;
            this.pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    /**
     * Saves the WebView history so that onCreate can restore it when no page extra is given.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rejects any URL whose path has a ".." segment, so a page extra such as "/../x.html" cannot
     * leave the archive's asset folder.
     */
    private static boolean isWithinArchive(final String url) {
        for (final String segment : Uri.parse(url).getPathSegments()) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, so a missing method or
     * a failing call is silently skipped; a null webView, for example after the render process is
     * gone, means nothing is called.
     */
    private void callWebViewMethod(final String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            }
            catch (IllegalAccessException ex) {}
            catch (NoSuchMethodException ex) {}
            catch (InvocationTargetException ex) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    static {
        Htmlarchive_1609406537_a809a0f322.sharedHelper = new AccessChecker();
    }
}
