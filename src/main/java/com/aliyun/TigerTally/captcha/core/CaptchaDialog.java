/*
 * Hosts the captcha page in a dialog. The constructor loads either the built-in HTML from
 * B.genericNt7(1) or option.customUri into a CaptchaWebView and exposes a TTJsBridge to it as
 * "TTJsBridge". onCreate sizes the view from the screen and the options, and dismiss tears the
 * view down. The same callback receives both the bridge calls and the web view errors.
 */
package com.aliyun.TigerTally.captcha.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.aliyun.TigerTally.R;
import com.aliyun.TigerTally.captcha.api.TTCaptcha;
import com.aliyun.TigerTally.t.B;

/**
 * 验证 dialog
 */
public final class CaptchaDialog extends Dialog {
	private final CaptchaWebView webView;

	private final TTCaptcha.TTOption option;

	public CaptchaDialog(Context context, TTCaptcha.TTOption option, CaptchaCallback callback) {
		super(context);
		this.option = option;
		TTJsBridge jsBridge = new TTJsBridge();
		jsBridge.setOptions(option, callback);
		this.webView = new CaptchaWebView(context, callback);
		// A URL is loaded only when customUri is non-null and non-empty; otherwise the HTML string
		// is loaded with a null base URL.
		if (!(option.customUri != null && !option.customUri.isEmpty())) {
			webView.loadDataWithBaseURL(null, B.genericNt7(1), "text/html; charset=UTF-8", null, null);
		} else {
			webView.loadUrl(option.customUri);
		}
		webView.addJavascriptInterface(jsBridge, "TTJsBridge");
		webView.buildLayer();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webView);
		// 背景
		getWindow().setBackgroundDrawableResource(R.drawable.ali_tt_dialog_bg);
		// 调整大小
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lps = webView.getLayoutParams();
		// Width is 90% of the shorter screen side; for example, 1080x1920 pixels gives 972.
		if (metrics.widthPixels < metrics.heightPixels) {
			lps.width = (int) (metrics.widthPixels * 0.9);
		} else {
			lps.width = (int) (metrics.heightPixels * 0.9);
		}

		// Height is 215 dp when a traceId will be shown and 190 dp otherwise, plus 20 dp for a
		// descText over 50 characters. At density 3 with both, that is 645 + 60 = 705 pixels.
		if (!option.hideTraceId && option.traceId != null && option.traceId.length() > 0) {
			lps.height = (int) (215 * metrics.density);
		} else {
			lps.height = (int) (190 * metrics.density);
		}
		if (option.descText != null && option.descText.length() > 50) {
			lps.height += (int) (20 * metrics.density);
		}

		webView.setLayoutParams(lps);
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		// Destroy is posted to the main looper so the WebView is torn down after the dismiss has
		// finished, not during it; the view's own queue would wait for a reattach that never comes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public final void run() {
				webView.destroy();
			}
		});
	}
}
