/*
 * This is the object the captcha page calls as TTJsBridge. onSuccess, onFailed and onError pass
 * the page's results on to the CaptchaCallback, and getOption gives the page the option fields as
 * a JSON string. setOptions must run before getOption, which reads option without a null check.
 */
package com.aliyun.TigerTally.captcha.core;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.aliyun.TigerTally.captcha.api.TTCaptcha;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 接口类
 */
public class TTJsBridge {
	private TTCaptcha.TTOption option;
	private CaptchaCallback   callback;

	// --- 设置参数
	public void setOptions(TTCaptcha.TTOption op, CaptchaCallback cb) {
		this.option = op;
		this.callback = cb;
	}

	// --- 成功回调
	@JavascriptInterface
	public void onSuccess(String token, String traceId, String sessionId) {
		if (callback != null) {
			callback.success(token, traceId, sessionId);
		}
	}

	// --- 验证不通过
	@JavascriptInterface
	public void onFailed(String msg) {
		if (callback != null) {
			callback.failed(msg);
		}
	}

	// --- 错误
	@JavascriptInterface
	public void onError(String msg) {
		// A null callback drops the call silently; otherwise the page's text becomes the message
		// of TTErrorCaptcha (code 1005).
		if (callback != null) {
			TTError error = TTError.TTErrorCaptcha;
			error.message = msg;
			callback.error(error);
		}
	}

	// --- 获取配置
	@JavascriptInterface
	public String getOption() {
		return getOptionString();
	}

	// --- 获取配置 (js)
	public String getOptionJsCode() {
		// The JSON is passed as a quoted, escaped string literal, so quotes and backslashes in the
		// values reach the page unchanged.
		return "javascript:ttSetOption(" + JSONObject.quote(getOptionString()) + ")";
	}

	private String getOptionString() {
		// Null strings are sent as "", so the page always gets all seven keys. If put throws, the
		// keys added before the failure are still returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("hideError", option.hideError);
			obj.put("traceId", option.traceId != null ? option.traceId : "");
			obj.put("language", option.language != null ? option.language : "");
			obj.put("titleText", option.titleText != null ? option.titleText : "");
			obj.put("descText", option.descText != null ? option.descText : "");
			obj.put("slideColor", option.slideColor != null ? option.slideColor : "");
			obj.put("hideTraceId", option.hideTraceId);
		} catch (JSONException e) {
			Log.e("TigerTally-Java", e.toString(), e);
			e.printStackTrace();
		}
		return obj.toString();
	}
}
