/*
 * Ensures a key exists before the caller goes on. init answers at once when a token is known;
 * otherwise it posts appId, appSecret, thirdUserId and type to the token path on the pool. It
 * stores the answer's data under "mzq_task_info", where UserInfo reads token and id. hasToken and
 * tokenChecked are static, so every instance shares them, and the store is read only while
 * tokenChecked is false. Answers from a request arrive on a pool thread.
 */
package com.mzqsdk.hx;

import android.content.Context;

import com.telsaria.jtrw.user.UserInfo;

import java.util.HashMap;

/**
 * 获取密钥: answers its IInitCallBack listener once a key (token) is stored, asking the server for
 * one first when none is.
 */
public class UserPresent implements IUserPresent {
    /**
     * A token is stored.
     */
    public static boolean hasToken;
    /**
     * The store has been looked into since the last reset.
     */
    public static boolean tokenChecked;
    public IInitCallBack listener;

    public UserPresent(IInitCallBack listener) {
        this.listener = listener;
    }

    public void init(Context ctx, final String whereAction, int type) {
        if (listener == null) {
            return;
        }
        // The application context is kept so the background request holds no reference to a caller
        // such as an Activity.
        final Context context = ctx.getApplicationContext();
        if (!tokenChecked) {
            hasToken = CommonUtils.isNotEmpty(UserInfo.getInstance().getToken(context));
            tokenChecked = true;
        }
        // Only the flag is checked, so clearing the store later still leaves hasToken true. In
        // this case the listener is called on the caller's own thread.
        if (hasToken) {
            listener.onInitSuccess(whereAction);
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appId", UserInfo.getInstance().getAppId(context));
        paramsMap.put("appSecret", UserInfo.getInstance().getAppSecret(context));
        paramsMap.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
        paramsMap.put("type", type);
        RequestPool.executor.execute(new ApiRequest(ApiUrl.get("/order/api/user/sdk-user/token"), context, paramsMap, new IRequestCallBack() {
            @Override
            public void onSuccess(int backCode, String dataContent) {
                LocalStore.put(context, "mzq_task_info", dataContent);
                hasToken = true;
                // The listener is checked again because MzqJtrwWebActivity clears it in onDestroy
                // while a request may still be running.
                if (listener != null) {
                    listener.onInitSuccess(whereAction);
                }
            }

            @Override
            public void onError(int resultCode, String backMsg, String info) {
                if (listener != null) {
                    listener.onInitError(resultCode, backMsg, info);
                }
            }

            @Override
            public void onException(int resultCode, String backMsg, String info, Exception e) {
                if (listener != null) {
                    listener.onInitFail(e, backMsg);
                }
            }
        }));
    }
}
