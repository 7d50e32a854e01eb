package com.aliyun.TigerTally.captcha.core;

/**
 * 提供给用户的结果回调
 */
public interface CaptchaCallback {
	// 成功回调
	void success(String token, String traceId, String sessionId);

	// 验证不通过
	void failed(String msg);

	// 发生错误
	void error(TTError error);
}
