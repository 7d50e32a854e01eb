/*
 * Static helpers for an empty check, a short toast, query building, report logging, and a
 * per-install id kept in its own preferences file.
 */
package com.mzqsdk.hx;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 工具
 */
public class CommonUtils {
    public static boolean isNotEmpty(String s) {
        // Both null and "" count as empty; whitespace does not.
        return s != null && !s.isEmpty();
    }

    public static void showToast(Context ctx, String msg) {
        // Needs a thread with a Looper; MzqJtrwWebActivity calls it inside runOnUiThread.
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return url with params appended as its query, e.g. "/list" and {size=10} give "/list?size=10"
     */
    public static String appendQuery(String url, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(url);
        // If the url already has a query, the first pair is joined with '&', so "/list?a=1" with
        // {size=10} gives "/list?a=1&size=10". Keys and values are URL-encoded, and a null value
        // becomes "null".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset on every Java platform, so this is not expected to
                // run.
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * 上报: logs the report under its tag.
     */
    public static void report(Context ctx, String tag, String msg) {
        Log.i("MZQTASK", "report " + tag + ": " + msg);
    }

    /**
     * @return this install's id, kept apart from LocalStore so that no reset changes it
     */
    public static synchronized String getInstallId(Context ctx) {
        // The method is synchronized so two first callers cannot make two ids; commit writes
        // before returning, so the id survives a restart.
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("mzq_install", Context.MODE_PRIVATE);
        String id = sp.getString("mzqId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("mzqId", id).commit();
        }
        return id;
    }
}
