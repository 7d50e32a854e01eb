package com.mzqsdk.hx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: one SharedPreferences file for the SDK's state.
 */
public class LocalStore {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("mzq_task_sp", Context.MODE_PRIVATE);
    }

    /**
     * Clears the whole store.
     */
    public static void clear(Context ctx) {
        // Also removes the stored key answer. The install id is kept in another file and survives
        // this.
        prefs(ctx).edit().clear().commit();
    }

    public static void put(Context ctx, String key, String value) {
        // commit writes synchronously, so a get right after this sees the value.
        prefs(ctx).edit().putString(key, value).commit();
    }

    /**
     * @return the stored string, or "" when none is stored
     */
    public static String get(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }
}
