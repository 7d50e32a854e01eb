package com.mzqsdk.hx;

/**
 * 请求回调: onSuccess for code 200, a(code, msg, data) for any other code, a(-1, msg, "", e) when
 * the request itself fails.
 */
public interface p1 {
    void onSuccess(int backCode, String dataContent);

    void a(int resultCode, String backMsg, String info);

    void a(int resultCode, String backMsg, String info, Exception e);
}
