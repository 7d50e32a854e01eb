/*
 * Configures a WebView for the captcha page and turns load failures into TTErrorWebView calls on
 * the CaptchaCallback given to the public constructor. The private constructor sets scrolling,
 * zoom and JavaScript settings and installs the two client classes. The clients reach the callback
 * by casting the view they are handed back to CaptchaWebView, so they work only on views of this
 * class. destroy detaches the bridge before the base teardown.
 */
package com.aliyun.TigerTally.captcha.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 验证展示 webView
 */
public final class CaptchaWebView extends WebView {
	/**
	 * Set right after the private constructor returns; the clients read it only when a load error
	 * occurs.
	 */
	private CaptchaCallback callback;

	private CaptchaWebView(Context context) {
		super(context);
		setWebViewClient(new CaptchaViewClient());
		setWebChromeClient(new CaptchaChromeClient());
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		setScrollContainer(false);
		setLongClickable(false);
		// Removing these interface names means none of them stays reachable from the page's
		// JavaScript.
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
		WebSettings settings = getSettings();
		// JavaScript is required for the page to call TTJsBridge, including getOption.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setAppCacheEnabled(false);
		// LOAD_NO_CACHE, together with the app cache being off, makes each load fetch the page
		// fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		settings.setBuiltInZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
	}

	public CaptchaWebView(Context context, CaptchaCallback callback) {
		this(context);
		this.callback = callback;
	}

	@Override
	public final void destroy() {
		// Removing the bridge and turning off JavaScript first means no page script can call back
		// into TTJsBridge while the view is being destroyed.
		removeJavascriptInterface("TTJsBridge");
		getSettings().setJavaScriptEnabled(false);
		super.destroy();
	}

	static final class CaptchaViewClient extends WebViewClient {
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("TigerTally-Java", "page received error: " + errorCode + ", " + description + ", " + failingUrl);
			CaptchaWebView webView = (CaptchaWebView) view;
			TTError error = TTError.TTErrorWebView;
			// The message takes the form "code:description"; for example, errorCode -2 with "host
			// lookup failed" gives "-2:host lookup failed".
			error.message = errorCode + ":" + description;
			webView.callback.error(error);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Only the captcha page itself failing is an error; a failed icon or image is not.
			if (!request.isForMainFrame()) {
				return;
			}
			CaptchaWebView webView = (CaptchaWebView) view;
			TTError error = TTError.TTErrorWebView;
			// Above LOLLIPOP the message is "status:reason", for example "404:Not Found"; on older
			// levels it is the response's toString.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				error.message = errorResponse.getStatusCode() + ":" + errorResponse.getReasonPhrase();
			} else {
				error.message = errorResponse.toString();
			}
			Log.e("TigerTally-Java", "page received http error:" + error);
			webView.callback.error(error);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Cancelling the handler stops the load, so a page with a certificate error is never
			// shown; the failure is reported as TTErrorWebView carrying the SslError text.
			handler.cancel();
			Log.e("TigerTally-Java", "page received ssl error: " + error.toString());
			CaptchaWebView webView = (CaptchaWebView) view;
			TTError sslError = TTError.TTErrorWebView;
			sslError.message = error.toString();
			webView.callback.error(sslError);
		}
	}

	static final class CaptchaChromeClient extends WebChromeClient {
		@Override
		public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
