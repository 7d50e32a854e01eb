package com.mzqsdk.hx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: one SharedPreferences file for the SDK's state.
 */
public class r2 {
    private static SharedPreferences d(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("mzq_task_sp", Context.MODE_PRIVATE);
    }

    /**
     * Clears the whole store.
     */
    public static void a(Context ctx) {
        d(ctx).edit().clear().commit();
    }

    public static void b(Context ctx, String key, String value) {
        d(ctx).edit().putString(key, value).commit();
    }

    /**
     * @return the stored string, or "" when none is stored
     */
    public static String c(Context ctx, String key) {
        return d(ctx).getString(key, "");
    }
}
