/*
 * Runs one captcha session. The constructor builds a CaptchaDialog around the options and
 * registers itself as that dialog's CaptchaCallback, so the page's results come back through
 * success, failed and error and are passed on to the TTListener. show fills in a missing traceId,
 * checks for a connected network and only then shows the dialog. Cancelling the dialog is reported
 * as TTErrorDismiss. The same TTOption object is shared with the dialog and its bridge, so the
 * fields that show sets are the ones the page reads later.
 */
package com.aliyun.TigerTally.captcha.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.aliyun.TigerTally.captcha.core.CaptchaCallback;
import com.aliyun.TigerTally.captcha.core.CaptchaDialog;
import com.aliyun.TigerTally.captcha.core.TTError;
import com.aliyun.TigerTally.t.B;

/**
 * TTCaptcha 主类
 */
public class TTCaptcha implements CaptchaCallback {
	private final Activity  activity;
	private final TTListener listener;
	private final TTOption   option;
	private final CaptchaDialog dialog;

	// --- 构造
	public TTCaptcha(final Activity activity, TTOption option, TTListener listener) {
		this.activity = activity;
		this.listener = listener;
		// A null option falls back to a default TTOption, so every later read of option fields is
		// on a real object, and the dialog is built with this same instance.
		this.option = option != null ? option : new TTOption();
		this.dialog = new CaptchaDialog(activity, this.option, this);
		// cancelable controls only whether a touch outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(this.option.cancelable); // 对话框外可触
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				error(TTError.TTErrorDismiss);
			}
		});
	}

	// --- 获取 traceId
	public String getTraceId() {
		return option.traceId;
	}

	// --- 启动验证码
	public void show() {
		if (option.customUri == null || option.customUri.isEmpty()) {
			option.customUri = "";
		}
		if (option.traceId == null || option.traceId.isEmpty()) {
			// This is set before dialog.show, so both CaptchaDialog.onCreate (which uses a taller
			// layout when a traceId is shown) and the page's getOption see it.
			option.traceId = B.genericNt7(0);
		}

		// Starts false and becomes true on the first connected network. It is also forced to true
		// when the state can't be read (no ACCESS_NETWORK_STATE permission or no
		// ConnectivityManager), so in those cases the dialog is shown without a check.
		boolean hasNetwork = false;
		if (PackageManager.PERMISSION_GRANTED == activity.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, activity.getPackageName())) {
			// 有网络权限，检查是否有网络
			final ConnectivityManager connMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				// On API levels above LOLLIPOP, each Network is looked up with getNetworkInfo;
				// older levels use getAllNetworkInfo.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					Network[] networks = connMgr.getAllNetworks();
					for (Network network : networks) {
						NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
						if (networkInfo != null) {
							if (networkInfo.isConnected()) {
								hasNetwork = true;
								break;
							}
						}
					}
				} else {
					NetworkInfo[] netInfos = connMgr.getAllNetworkInfo();
					for (NetworkInfo info : netInfos) {
						if (info != null) {
							if (info.isConnected()) {
								hasNetwork = true;
								break;
							}
						}
					}
				}
			} else {
				Log.e("TigerTally-Java", "get connectivity manager failed");
				hasNetwork = true;
			}
		} else {
			Log.e("TigerTally-Java", "no access_network_state permission");
			hasNetwork = true;
		}
		// When offline, the listener receives TTErrorNetwork (code 1002) and the dialog is never
		// shown.
		if (!hasNetwork) {
			// 无网络
			error(TTError.TTErrorNetwork);
			return;
		}

		// 显示验证码
		dialog.show();
	}

	// --- 消失
	public void dismiss() {
		dialog.dismiss();
	}

	// --- 回调接口 Begin

	// --- 接收的成功回调参数
	@Override
	public void success(String token, String traceId, String sessionId) {
		// A null or empty value among the three is treated as a bad reply from the page and is
		// reported as TTErrorJsBack (code 1003) instead of success.
		boolean allGiven = token != null &&
				traceId != null &&
				sessionId != null &&
				!token.isEmpty() &&
				!traceId.isEmpty() &&
				!sessionId.isEmpty();
		if (!allGiven) {
			error(TTError.TTErrorJsBack);
			return;
		}
		B.genericNt6(token, traceId, sessionId);
		if (listener != null) {
			// Only sessionId reaches the listener; token and traceId go solely to B.genericNt6.
			listener.success(this, sessionId);
		}
	}

	// --- 验证未通过
	@Override
	public void failed(String msg) {
		Log.e("TigerTally-Java", "tt captcha failed: " + msg);
		if (listener != null) {
			listener.failed(this, msg);
		}
	}

	// --- 错误回调
	@Override
	public void error(TTError error) {
		Log.e("TigerTally-Java", "tt captcha error: " + error);
		if (listener != null) {
			// The listener receives the enum's code and message as separate values, not the
			// TTError itself.
			listener.error(this, error.code, error.message);
		}
	}
	// --- 回调 End

	// --- 回调接口定义
	public interface TTListener {
		void success(TTCaptcha ttCaptcha, String data);

		void failed(TTCaptcha ttCaptcha, String msg);

		void error(TTCaptcha ttCaptcha, int code, String msg);
	}

	// --- 参数定义
	public static class TTOption {
		public boolean cancelable = true;// 对话框外可触

		// --- 以下为可选参数
		public boolean hideError;  // 隐藏验证码出错提示
		public String traceId;     // 标记参数
		public String language;    // 设置验证码语言
		public String titleText;   // 标题文字
		public String descText;    // 副标题
		public String slideColor;  // 滑动条颜色
		public boolean hideTraceId; // 隐藏 traceid
		public String customUri; // 自定义验证码页面
	}

}
