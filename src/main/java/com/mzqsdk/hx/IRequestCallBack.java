package com.mzqsdk.hx;

/**
 * 请求回调: onSuccess for code 200, onError(code, msg, data) for any other code,
 * onException(-1, msg, "", e) when the request itself fails.
 */
public interface IRequestCallBack {
    /**
     * All three methods are called on the thread that ran the request, which for ApiRequest is a
     * RequestPool thread.
     */
    void onSuccess(int backCode, String dataContent);

    void onError(int resultCode, String backMsg, String info);

    void onException(int resultCode, String backMsg, String info, Exception e);
}
