/*
 * Lists the codes passed to TTListener.error as code and message pairs: 1001 to 1005 for
 * parameter, network, bad page reply, web view and page-reported errors, and 1100 for a cancelled
 * dialog.
 */
package com.aliyun.TigerTally.captcha.core;

/**
 * error 定义
 */
public enum TTError {
	TTErrorSuccess(0, ""),
	TTErrorParam(1001, "input param error"),
	TTErrorNetwork(1002, "no internet"),
	TTErrorJsBack(1003, "js callback data is abnormal"),
	TTErrorWebView(1004, "web view throw error"),
	TTErrorCaptcha(1005, "captcha return error"),
	TTErrorDismiss(1100, "active dismiss");

	public int    code;
	public String message;

	TTError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public final String toString() {
		return "TTError{" +
				"code=" + code +
				", message='" + message + '\'' +
				'}';
	}

}
