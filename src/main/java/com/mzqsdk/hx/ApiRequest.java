/*
 * Performs one blocking POST and reports the outcome through IRequestCallBack on whichever thread
 * runs it; UserPresent submits it to RequestPool.executor. The body is the params map written as
 * one JSON object. Any exception while connecting, writing, reading or parsing goes only to
 * onException. Otherwise the answer's "code" chooses between onSuccess and onError.
 */
package com.mzqsdk.hx;

import android.content.Context;

import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 接口请求: POSTs the params as JSON with the stored token as header "token", and hands the
 * answer {"code","msg","data"} to IRequestCallBack.
 */
public class ApiRequest implements Runnable {
    private final String url;
    private final Context context;
    private final Map<String, Object> params;
    private final IRequestCallBack callBack;

    public ApiRequest(String url, Context context, Map<String, Object> params, IRequestCallBack callBack) {
        this.url = url;
        this.context = context;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        JSONObject answer;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // A connect or read timeout, 10 s each, throws and so ends in onException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The token is read from the store on every request and is "" while no key answer is
            // stored, as for the token request itself.
            connection.setRequestProperty("token", UserInfo.getInstance().getToken(context));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(params).toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws here for HTTP statuses of 400 and above, so such answers
            // reach onException, not onError.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            answer = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            callBack.onException(-1, e.getMessage(), "", e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A missing or non-numeric code becomes -1 and goes to onError; a numeric string such as
        // "200" still counts as 200.
        int code = answer.optInt("code", -1);
        // An absent or JSON-null data gives ""; an object gives its JSON text, e.g. {"token":"t"},
        // which UserPresent stores as it is.
        String data = answer.isNull("data") ? "" : String.valueOf(answer.opt("data"));
        if (code == 200) {
            callBack.onSuccess(code, data);
        } else {
            callBack.onError(code, answer.optString("msg"), data);
        }
    }
}
