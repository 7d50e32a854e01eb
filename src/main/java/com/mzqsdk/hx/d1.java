package com.mzqsdk.hx;

import android.content.Context;

import com.telsaria.jtrw.user.UserInfo;

import java.util.HashMap;

/**
 * 获取密钥: answers its x0 listener once a key (token) is stored, asking the server for one first
 * when none is.
 */
public class d1 implements f1 {
    /**
     * A token is stored.
     */
    public static boolean b;
    /**
     * The store has been looked into since the last reset.
     */
    public static boolean c;
    public x0 a;

    public d1(x0 listener) {
        this.a = listener;
    }

    public void a(Context ctx, final String whereAction, int type) {
        if (a == null) {
            return;
        }
        final Context context = ctx.getApplicationContext();
        if (!c) {
            b = i.d(UserInfo.getInstance().getToken(context));
            c = true;
        }
        if (b) {
            a.onInitSuccess(whereAction);
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appId", UserInfo.getInstance().getAppId(context));
        paramsMap.put("appSecret", UserInfo.getInstance().getAppSecret(context));
        paramsMap.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
        paramsMap.put("type", type);
        k2.b.execute(new o1(l0.a("/order/api/user/sdk-user/token"), context, paramsMap, new p1() {
            @Override
            public void onSuccess(int backCode, String dataContent) {
                r2.b(context, "mzq_task_info", dataContent);
                b = true;
                if (a != null) {
                    a.onInitSuccess(whereAction);
                }
            }

            @Override
            public void a(int resultCode, String backMsg, String info) {
                if (a != null) {
                    a.onInitError(resultCode, backMsg, info);
                }
            }

            @Override
            public void a(int resultCode, String backMsg, String info, Exception e) {
                if (a != null) {
                    a.onInitFail(e, backMsg);
                }
            }
        }));
    }
}
