/*
 * UserPresent.init answers through exactly one of these: success, server error, or request
 * exception.
 */
package com.mzqsdk.hx;

/**
 * 获取密钥的结果回调
 */
public interface IInitCallBack {
    void onInitSuccess(String whereAction);

    void onInitError(int code, String backMsg, String dataContent);

    void onInitFail(Exception e, String backMsg);
}
