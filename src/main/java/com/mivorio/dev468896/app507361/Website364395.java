/*
 * Hosts a WebView that shows a bundled asset page or a configured URL. Links with the tel, sms,
 * mailto, geo, market and vnd.youtube schemes, and internal URIs, are passed to other apps through
 * intents, while other URLs load in the view unless openExternally is set. PageClient routes every
 * navigation through handleUrl and records lastUrl and lastHandledUrl, which the refresh item, the
 * connection-error dialog and the about:blank path reuse. ChromeClient answers geolocation
 * prompts, holding the callback in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult settles it. Lifecycle methods pause and resume the WebView, start and
 * stop cookie sync, and toggle resumed, which gates the error dialog.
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
import android.view.MenuInflater;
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

public class Website364395 extends MivorioActivity {
	/**
	 * Assigned in onCreate and set to null by onRenderProcessGone, so the members that use this
	 * field check it for null first.
	 */
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs; expanding its action view is how a page load in
	 * progress is shown.
	 */
	MenuItem refreshItem;

	/**
	 * -1 means the index has not been looked up yet; onCreate fills it once from AppConfig.
	 */
	int adIndex = -1;
	private int menuId = -1;
	/**
	 * When true, handleUrl opens non-local web URLs in other apps, and sms links skip their own
	 * branch and go through the external path.
	 */
	private boolean openExternally = false;
	/**
	 * True from onPageStarted until onPageFinished, so a menu created during a load can still show
	 * the loading state.
	 */
	private boolean pageLoading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Last non-blank URL whose load started; refresh and the error dialog's Retry reload it, and
	 * showConnectionError compares failing URLs against it.
	 */
	private String lastUrl;
	/**
	 * True between onResume and onPause; the connection-error dialog is only built while it is
	 * true.
	 */
	private boolean resumed;

	private static final int REQUEST_LOCATION = 1;
	/**
	 * Callback and origin of a geolocation prompt waiting for the runtime permission result; both
	 * are cleared once it is answered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static AccessChecker accessChecker = new AccessChecker();
	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing method or a
	 * failed call is ignored, and nothing happens when webView is null.
	 */
	private void callWebViewMethod( String name ) {
		if ( webView != null ) {
			try {
				WebView.class.getMethod(name).invoke( webView );
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Website";
	}

	@Override
	protected final String getActivityTitle() {
		return getString( R.string.Website364395_activity_title );
	}

	@Override
	protected final boolean isAccessAllowed() {
		return accessChecker.check( this, "none" );
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void refreshAds() {
        super.refreshAds();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.AdPosition.NONE);
	}

	final class PageClient extends WebViewClient {
		/**
		 * Most recent URL that handleUrl dealt with, whether loaded in the view or sent to an app;
		 * the about:blank branch replays it.
		 */
		String lastHandledUrl = "";

		/**
		 * Shows an error message for connection if needed.
		 */
		private void showConnectionError(final WebView view, String failingUrl) {
			// Acts only when the failing URL is the page that last started loading, so errors for
			// other URLs are ignored. The blank page that replaces the content does not overwrite
			// lastUrl, because onPageStarted skips about:blank, so Retry reloads the failed page.
			if (lastUrl != null && lastUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// No dialog is built for an activity that is paused or finishing.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website364395.this);
					b.setTitle("No Internet connection");
					b.setMessage("Please check your connection and try again.");
					b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (lastUrl != null) {
								view.loadUrl(lastUrl);
							}
						}
					});
					b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					b.create().show();
				}
			}
		}

		/**
		 * Records the URI before launching so the about:blank branch can launch it again; any
		 * exception shows a toast and returns false, a result the callers ignore.
		 */
		private boolean launchIntent( Uri uri, String failMessage ) {
			lastHandledUrl = uri.toString();
			try {
				Intent i = IntentUtils.createIntent(uri, failMessage);
				startActivity(i);
				return true;
			} catch (Exception exError) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * A failMessageId of 0 suppresses the toast when no activity accepts the intent.
		 */
		private boolean launchIntentAction( String action, Uri uri, int failMessageId ) {
			lastHandledUrl = uri.toString();
			try {
				Intent i = new Intent( action, uri );
				startActivity(i);
				return true;
			} catch (Exception exError) {
				if (failMessageId != 0) {
					Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false to let it load.
		 * Internal URIs and the tel, mailto, geo, market and vnd.youtube schemes are handled
		 * whatever openExternally is, but sms and smsto only when it is false.
		 */
		private boolean handleUrl( WebView view, Uri uri ) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			Uri launchUri;

			// An internal URI is always consumed, even when opening it fails and only a toast is
			// shown.
			if (UriUtils.isInternalUri(uri)) {
				if (!IntentUtils.openInternalUri(Website364395.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastHandledUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// Dialer
				launchUri = UriBuilder.withCode(UriUtils.normalizeUri(uri), 5432 );
				launchIntentAction( Intent.ACTION_DIAL, launchUri, R.string.dialer_not_available );
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// SMS
				launchUri = UriBuilder.withCode(uri, 5432 );
				launchIntent(launchUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				// EMail
				launchUri = UriBuilder.withCode(uri, 5418 );
				launchIntentAction( Intent.ACTION_VIEW, launchUri, R.string.no_email_clients_configured );
				return true;
			} else if ("geo".equals(scheme)) {
				// Map
				launchUri = UriBuilder.withCode(uri, 5418 );
				launchIntentAction( Intent.ACTION_VIEW, launchUri, R.string.no_app_found_to_open_map_location );
				return true;
			} else if ("market".equals(scheme)) {
				// Google Play Store
				launchUri = UriBuilder.withCode(uri, 5432 );
				launchIntentAction( Intent.ACTION_VIEW, launchUri, R.string.no_app_found_to_open_market_link );
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				// YouTube
				launchUri = UriBuilder.withCode(uri, 5383 );
				launchIntentAction( Intent.ACTION_VIEW, launchUri, R.string.no_app_found_to_open_url );
				return true;
			} else if (openExternally) {
				Uri newUri = null;
				try {
					if (UriUtils.isLocalUri(uri)) {
						lastHandledUrl = url;
						return false;
					}

					newUri = UriBuilder.toExternalUri(uri);
					String fixedUrl = newUri.toString();
					try {
						try {
							IntentUtils.openUrl( view.getContext(), fixedUrl );
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT).show();
						}
						lastHandledUrl = fixedUrl;
						return true;
					} catch (Exception err) {
						// Failed to launch
					}
				} catch (Exception err) {
					// Reported by the toast below
				}

				// Reached only after an exception; the toast shows the converted URI when the
				// conversion succeeded before the failure.
				if (UriUtils.isLocalUri(uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
				} else if (newUri != null) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)),
							Toast.LENGTH_SHORT).show();
					lastHandledUrl = newUri.toString();
					return true;
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastHandledUrl = url;
				return true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				Uri backUri = Uri.parse(lastHandledUrl);
				boolean backHandled = false;
				if (backUri != null) {
					String backScheme = backUri.getScheme();
					// Schemes that are handled outside the web view
					backHandled = "mivorio".equals(backScheme) || "tel".equals(backScheme)
							|| "mailto".equals(backScheme) || "geo".equals(backScheme)
							|| "market".equals(backScheme) || "vnd.youtube".equals(backScheme)
							|| "sms".equals(backScheme) || "smsto".equals(backScheme);
				}
				if (backHandled) {
					handleUrl(view, backUri);
				} else {
					view.loadUrl(lastHandledUrl);
				}
				return true;
			} else {
				// Every other URL is recorded and left to the WebView to load.
				lastHandledUrl = url;
				return false;
			}

		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Ends the loading state set in onPageStarted, collapses the refresh indicator and
			// flushes cookies to storage.
			pageLoading = false;
			if (refreshItem != null ) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// When the blank page has loaded, the back history is cleared, so the back key
				// then reaches the activity instead of stepping through pages.
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals( "about:blank" )) {
				lastUrl = url;
			}

			pageLoading = true;
			showRefreshItem();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			showConnectionError(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The error code is read but not used; the failing request URL is all that
			// showConnectionError needs.
			error.getErrorCode();
			showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail d) {
			// Destroys the dead view and drops the reference; returning true tells the WebView
			// framework the app has handled the crash and can keep running.
			if( webView != null ) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The newer overload receives a parsed Uri, while the string overload below must parse
			// the URL itself.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				lastHandledUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
	};

	final class ChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5 MB gives a quota of 10 MB.
			quotaUpdater.updateQuota( 2 * estimatedSize );
		}

		@Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When both location permissions are already granted, the origin is allowed at once.
			// Otherwise the prompt is parked and either the permissions are requested directly or
			// an explanatory dialog comes first.
			if( geolocationEnabled ) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website364395.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Website364395.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// Permissions are requested straight away unless the platform asks for a
					// rationale for either one. In that case OK requests them, while Cancel or
					// dismissing the dialog denies the origin.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website364395.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
							!ActivityCompat.shouldShowRequestPermissionRationale(Website364395.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Website364395.this, locationPermissions, REQUEST_LOCATION);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int id) {
								switch (id) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website364395.this, locationPermissions, REQUEST_LOCATION);
										break;
									default:
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website364395.this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(onCancelListener)
								.create()
								.show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	};

	protected final void showRefreshItem() {
		// Has no effect until the options menu has been created.
		if ( refreshItem != null ) android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( adIndex == -1 ) {
			adIndex = AppConfig.getActivityIndex(this);
		}

		setActivityTitle(R.string.Website364395_activity_title);

		// Creates the sync manager that onResume, onPause and onPageFinished later fetch with
		// getInstance.
		CookieSyncManager.createInstance( this );

		webView = (WebView)findViewById( R.id.webView1 );
		webView.setWebChromeClient( new ChromeClient() );
		// WebView geolocation is switched on only when the flag allows it; prompts are then
		// handled by ChromeClient.
		if ( geolocationEnabled ) {
			webView.getSettings().setGeolocationEnabled( true );
		}
		webView.setWebViewClient( new PageClient() );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
		webView.getSettings().setLightTouchEnabled(true);

	    webView.getSettings().setDatabaseEnabled(true);  //开启database
	    // Points WebView database storage at this app's own databases directory.
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);//开启Local Storage
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies are set only on API 21 and above.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if ( Build.VERSION.SDK_INT > 7 ) {
			webView.getSettings().setPluginState( WebSettings.PluginState.ON );
		}

		// Pinch zoom stays available but the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to an app that can view the MIME type; if none exists, the URL is
		// opened through IntentUtils instead.
		webView.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String url, String userAgent, String contentDisposition,
	                String mimetype, long contentLength) {
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setDataAndType(Uri.parse(url), mimetype);
	            try {
	                startActivity(i);
	            } catch (ActivityNotFoundException e) {
					IntentUtils.openUrl( webView.getContext(), url );
	            }
	        }
	    });

		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev468896.app507361.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			String loadUrl = "file:///android_asset/"+"Website364395"+ page;
			webView.loadUrl(loadUrl);
		} else if( savedInstanceState != null ) {
			webView.restoreState( savedInstanceState );
		} else {
			webView.loadUrl(getString(R.string.Website364395_webview_content));
		}

        // Loads the content ad into the layout once the view is set up, the same way refreshAds
        // does.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.AdPosition.NONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a load began before the menu existed, the loading state is shown now.
		refreshItem = menu.findItem(R.id.refresh);
		if( pageLoading ) {
			showRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's history and only reaches the
		// activity when none is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {
		int resId = item.getItemId();
		if ( resId == R.id.refresh ) {
			if (webView != null) {
				// Reloads lastUrl rather than the current page, so after an error, while the view
				// shows about:blank, refresh returns to the failed page; reload() is used only if
				// no page has started yet.
				if (lastUrl != null) {
					webView.loadUrl(lastUrl);
				} else {
					webView.reload();
				}
			}
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
    }

	@Override 
	public void onPause() {
		super.onPause();
		// Pausing the WebView goes through reflection, so a missing method on the running platform
		// has no effect.
		callWebViewMethod( "onPause" );
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// Counts as granted only when results exist and every one is granted; an empty
					// result array, such as from an interrupted request, counts as a denial.
					granted = grantResults.length > 0;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Clearing the pair sends later results for this request code to the base
					// class.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
                } else {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	@Override 
	public void onResume() {
		super.onResume();
		callWebViewMethod( "onResume" );
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if( webView != null ) {
			// Saves the history that onCreate passes to restoreState when no navigation page is
			// given.
			webView.saveState( outState );
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
